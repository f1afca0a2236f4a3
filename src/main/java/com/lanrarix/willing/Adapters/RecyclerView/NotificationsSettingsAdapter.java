/*
 * Shows four fixed notification-preference rows (location, category, quiet hours and keywords),
 * each with a title, a summary of the current setting and a chevron that opens that setting's
 * fragment. Every bind reads the current NotificationSettings from NotificationSettingsData, so
 * re-binding the rows shows any changes made in the fragments. Each summary lists at most three
 * entries, joined by ", ", then " +n" for the rest. removeTwoLastChars and shortDescIfNeeded are
 * the shared helpers.
 */
package com.lanrarix.willing.Adapters.RecyclerView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarix.willing.Data.DataManger.CategoriesData;
import com.lanrarix.willing.Data.DataManger.NotificationSettingsData;
import com.lanrarix.willing.Data.Models.Category;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Data.Models.NotificationSettings;
import com.lanrarix.willing.Fragments.Notifications.FragmentNotification_category;
import com.lanrarix.willing.Fragments.Notifications.FragmentNotification_keywords;
import com.lanrarix.willing.Fragments.Notifications.FragmentNotification_location;
import com.lanrarix.willing.Fragments.Notifications.FragmentNotification_quietHours;
import com.lanrarix.willing.Fragments.initRadiusSeekBar;
import com.lanrarix.willing.Fragments.setFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.ImageHandlers.RTLImage;
import com.lanrarix.willing.Utils.Location.MyLocation;

import java.util.HashMap;
import java.util.List;

/**
 * This class
 * <ul><li> RecyclerView of the notification settings</li></ul>
 * <ul><li> Setting all the filtering details for the notifications preference </li></ul>
 * <ul><li> Layout => {@link R.layout.include_title_desc_action} </li></ul>
 */
public class NotificationsSettingsAdapter extends RecyclerView.Adapter<NotificationsSettingsAdapter.ViewHolder> {

    /**
     * Row positions; together with getItemCount returning 4, they fix the order of the rows on
     * screen.
     */
    private final int LOCATION = 0;
    private final int CATEGORY = 1;
    private final int QUIET_HOURS = 2;
    private final int KEY_WORDS = 3;
    /**
     * Values for setItemTextAndAction's action argument, choosing which trailing control of the
     * row becomes visible.
     */
    private final int CHEVRON = 0;
    private final int SWITCH = 1;

    private Activity mActivity;

    /**
     * The description fields hold the resource defaults, loaded only in initStrings. A bind shows
     * a summary in their place while its setting is on, and the default again once it is off.
     */
    private String locationItemTitle,
            locationItemDesc,
            categoryTitle,
            categoryDesc,
            quietHoursTitle,
            quietHoursDesc,
            keyWordsTitle,
            keyWordsDesc,
            distanceOf,
            alsoFrom;

    public NotificationsSettingsAdapter(Activity mActivity) {

        this.mActivity = mActivity;
        initStrings();

    }

    private void initStrings() {

        locationItemTitle = mActivity.getResources().getString(R.string.settingsNotification_location);
        locationItemDesc = mActivity.getResources().getString(R.string.settingsNotification_locationDesc);
        categoryTitle = mActivity.getResources().getString(R.string.settingsNotification_category);
        categoryDesc = mActivity.getResources().getString(R.string.settingsNotification_categoryDesc);
        keyWordsTitle = mActivity.getResources().getString(R.string.settingsNotification_keywords);
        keyWordsDesc = mActivity.getResources().getString(R.string.settingsNotification_keywordsDesc);
        quietHoursTitle = mActivity.getResources().getString(R.string.settingsNotification_quietHours);
        quietHoursDesc = mActivity.getResources().getString(R.string.settingsNotification_quietHoursDesc);
        distanceOf = mActivity.getResources().getString(R.string.settingsNotificationLocation_distanceOf);
        alsoFrom = mActivity.getResources().getString(R.string.settingsNotificationLocation_alsoFrom);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        View mView = mInflater.inflate(R.layout.include_title_desc_action, parent, false);
        return new ViewHolder(mView);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        initItemData(holder, position);

    }

    private void initItemData(ViewHolder holder, int position) {

        NotificationSettings notificationSettings = NotificationSettingsData.getInstance().getNotificationSettings();
        // Both controls are hidden first so a recycled row shows only the one that
        // setItemTextAndAction turns back on.
        holder.itemSwitch.setVisibility(View.GONE);
        holder.itemChevron.setVisibility(View.GONE);

        switch (position) {

            case LOCATION:

                String locationDesc = locationItemDesc;
                // The summary replaces the default text only when distance or city filtering is
                // on.
                if (notificationSettings.isDistanceChecked() || notificationSettings.isCityChecked())
                    locationDesc = getLocationSettingsDesc(notificationSettings);

                setItemTextAndAction(holder, locationItemTitle, locationDesc, CHEVRON);
                setOnClickListener(holder.itemView, new FragmentNotification_location());
                break;

            case CATEGORY:

                setItemTextAndAction(holder, categoryTitle, getCategorySettingsDesc(notificationSettings), CHEVRON);
                setOnClickListener(holder.itemView, new FragmentNotification_category());
                break;

            case QUIET_HOURS:

                String hoursDesc = quietHoursDesc;
                if (notificationSettings.isQuietHoursActive()) {

                    hoursDesc = getQuietHoursSettingsDesc(notificationSettings);
                    // The "start - end" summary is forced left-to-right so the times keep their
                    // order under a right-to-left locale.
                    holder.itemDescTV.setTextDirection(View.TEXT_DIRECTION_LTR);

                }

                setItemTextAndAction(holder, quietHoursTitle, hoursDesc, CHEVRON);
                setOnClickListener(holder.itemView, new FragmentNotification_quietHours());
                break;

            case KEY_WORDS:

                String keywordsDesc = keyWordsDesc;
                if (!notificationSettings.getKeyWords().isEmpty())
                    keywordsDesc = getKeywordsSettingsDesc(notificationSettings);

                setItemTextAndAction(holder, keyWordsTitle, keywordsDesc, CHEVRON);
                setOnClickListener(holder.itemView, new FragmentNotification_keywords());
                break;

        }

    }

    /**
     * Only called when the keyword list is not empty. For example, the keywords a, b, c, d, e give
     * "a, b, c, " then "a, b, c" then "a, b, c +2".
     */
    private String getKeywordsSettingsDesc(NotificationSettings notificationSettings) {

        StringBuilder points = new StringBuilder();

        for (int i = 0; i < notificationSettings.getKeyWords().size(); i++) {

            if (i < 3) {
                points.append(notificationSettings.getKeyWords().get(i));
                points.append(", ");
            }

        }

        String displayPoints = points.toString();
        displayPoints = removeTwoLastChars(displayPoints);
        displayPoints = shortDescIfNeeded(displayPoints, notificationSettings.getKeyWords().size());

        return displayPoints;
    }

    private String getQuietHoursSettingsDesc(NotificationSettings notificationSettings) {

        String start = notificationSettings.getQuietHours().getStartTime();
        String end = notificationSettings.getQuietHours().getEndTime();

        StringBuilder terms = new StringBuilder();
        terms.append(start);
        terms.append(" - ");
        terms.append(end);

        return terms.toString();
    }

    private String getCategorySettingsDesc(NotificationSettings notificationSettings) {

        StringBuilder titles = new StringBuilder();
        List<CategoryType> categoriesKeys = notificationSettings.getCategories();

        // Having as many saved categories as CategoriesData holds is taken to mean all of them,
        // and the default description is shown.
        int size = categoriesKeys.size();
        HashMap<CategoryType, Category> settingsCategories;

        if (size == CategoriesData.getInstance().getCategories(mActivity).size())
            return categoryDesc;

        else {

            // An empty saved list leaves the builder empty, and removeTwoLastChars returns ""
            // unchanged, so the row shows no description. With 5 of 8 categories saved, the result
            // is three titles followed by " +2".
            for (int i = 0; i < size; i++) {

                if (i < 3) {

                    CategoryType categoryKey = categoriesKeys.get(i);
                    settingsCategories = CategoriesData.getInstance().getCategories(mActivity);
                    titles.append(settingsCategories.get(categoryKey).getTitle());
                    titles.append(", ");
                }

            }

            String displayTitles = titles.toString();
            displayTitles = removeTwoLastChars(displayTitles);
            displayTitles = shortDescIfNeeded(displayTitles, size);

            return displayTitles;

        }

    }

    /**
     * Builds the summary from up to three parts in order: the distance phrase when distance is on,
     * then alsoFrom when both options are on and there are cities, then up to three city names. If
     * only the city option is on and the city list is empty, the result is an empty string.
     */
    private String getLocationSettingsDesc(NotificationSettings notificationSettings) {

        StringBuilder terms = new StringBuilder();
        boolean distanceChecked = notificationSettings.isDistanceChecked();
        boolean cityChecked = notificationSettings.isCityChecked();

        if (distanceChecked) {

            // The distance is turned into display text by initRadiusSeekBar.checkDistanceUnit
            // before the distanceOf label is put in front of it.
            String distanceUnit = new initRadiusSeekBar(mActivity).checkDistanceUnit(notificationSettings.getDistance());
            terms.append(distanceOf);
            terms.append(" ");
            terms.append(distanceUnit);

        }

        if (cityChecked && distanceChecked && !notificationSettings.getCities().isEmpty()) {

            terms.append(" ");
            terms.append(alsoFrom);

        }

        if (cityChecked && !notificationSettings.getCities().isEmpty()) {

            StringBuilder cities = new StringBuilder();

            for (int i = 0; i < notificationSettings.getCities().size(); i++) {

                if (i < 3) {

                    cities.append(notificationSettings.getCities().get(i).getName());
                    cities.append(", ");

                }

            }

            String citiesResult = cities.toString();
            citiesResult = removeTwoLastChars(citiesResult);
            citiesResult = shortDescIfNeeded(citiesResult, notificationSettings.getCities().size());
            terms.append(citiesResult);

        }

        return terms.toString();
    }

    /**
     * Removes the trailing ", " added by the summary loops. It is only given builder output that
     * is either empty or ends in those two characters.
     */
    private String removeTwoLastChars(String s) {

        if (s == null || s.length() == 0)  return s;

        return s.substring(0, s.length() - 2);
    }

    private void setOnClickListener(View view, Fragment fragment) {

        // mActivity must be a FragmentActivity. Each bind creates a new fragment instance, and the
        // listener captures the one from the latest bind.
        view.setOnClickListener(v -> new setFragment((FragmentActivity) mActivity, fragment, true));

    }

    private void setItemTextAndAction(ViewHolder holder, String title, String desc, int action) {

        holder.itemTitleTV.setText(title);
        holder.itemDescTV.setText(desc);
        switch (action) {

            case CHEVRON:

                // The current locale is passed to RTLImage together with the chevron view and
                // drawable, so the chevron can follow the layout direction.
                String locale = new MyLocation(mActivity).getCurrentLocale().toString();
                new RTLImage(locale, holder.itemChevron, R.drawable.ic_chevron_black);
                holder.itemChevron.setVisibility(View.VISIBLE);
                break;

            case SWITCH:
                holder.itemSwitch.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Appends the count of entries left out of the three shown: size 5 gives " +2", while any size
     * of 3 or less returns s unchanged.
     */
    private String shortDescIfNeeded(String s, int size) {

        int diff = 0;
        if (size > 3)
            diff = size - 3;

        if (diff > 0) {

            s += " +" + diff;
        }

        return s;
    }

    @Override
    public int getItemCount() {

        // The number of rows is fixed at four, one for each position constant.
        return 4;
    }

    /**
     * Title, description, switch and chevron views from include_title_desc_action. The switch and
     * chevron are shown or hidden per bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView itemTitleTV;
        private final TextView itemDescTV;
        private final SwitchCompat itemSwitch;
        private final ImageView itemChevron;

        ViewHolder(View itemView) {

            super(itemView);

            itemTitleTV = itemView.findViewById(R.id.notification_title);
            itemDescTV = itemView.findViewById(R.id.notification_desc);
            itemSwitch = itemView.findViewById(R.id.notification_switch);
            itemChevron = itemView.findViewById(R.id.notification_chevron);

        }
    }

}
