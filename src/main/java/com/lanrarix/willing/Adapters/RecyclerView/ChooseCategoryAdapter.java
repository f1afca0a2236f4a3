/*
 * Shows the categories as a grid of icon-and-title tiles sized from the screen, and reacts to taps
 * in one of three modes. Each bind sizes the tile, works out the mode from the host activity's
 * intent extras (or from the constructor's mode string), sets the highlight, attaches that mode's
 * listener, and fills in the icon and title. In new-request and edit mode, a tap stores a fresh
 * Request holding the chosen category in NewRequestData and moves the host NewRequestActivity to
 * the details step. In notification-settings mode, taps toggle each category's selected flag and a
 * selection map that getSelectedCategories reads out.
 */
package com.lanrarix.willing.Adapters.RecyclerView;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarix.willing.Activities.NewRequestActivity;
import com.lanrarix.willing.Data.DataManger.CategoriesData;
import com.lanrarix.willing.Data.DataManger.NewRequestData;
import com.lanrarix.willing.Data.DataManger.NotificationSettingsData;
import com.lanrarix.willing.Data.Models.Category;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Data.Models.NotificationSettings;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Fragments.NewRequest.NewRequestSteps;
import com.lanrarix.willing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class
 * <ul><li> The RecyclerView to the {@link NewRequestActivity} and the notification settings</li></ul>
 * <ul><li> Manges {@link CategoryMode}</li></ul>
 * <ul><li> Layout => {@link R.layout.item_image_title} </li></ul>
 *
 * @see NewRequestActivity
 */


public class ChooseCategoryAdapter extends RecyclerView.Adapter<ChooseCategoryAdapter.ViewHolder> {

    private final Activity mActivity;

    /**
     * The constructor's mode string; checkMode replaces it with the extras' "mode" value whenever
     * the intent has extras.
     */
    private String mode;
    /**
     * The request being edited, read from the extras on every bind in edit mode and used only to
     * decide which tile starts highlighted.
     */
    private Request mRequest;
    /**
     * Keyed by CategoryType, while positions map to keys through CategoriesData. In
     * notification-settings mode, each Category's selected flag is changed in place here.
     */
    private final HashMap<CategoryType, Category> categories;
    /**
     * Stays null until the first bind in notification-settings mode builds it, so
     * getSelectedCategories needs at least one such bind first.
     */
    private HashMap<CategoryType, Category> selectedCategories;
    /**
     * A height in pixels subtracted from the screen height before it is split into three rows.
     */
    private final int containerSize;


    public ChooseCategoryAdapter(Activity mActivity, HashMap<CategoryType, Category> categories, int containerSize) {

        this.containerSize = containerSize;
        this.mActivity = mActivity;
        this.categories = categories;
        // An empty mode means that, with no intent extras, checkMode falls back to new-request
        // mode.
        this.mode = "";

    }

    public ChooseCategoryAdapter(Activity mActivity, HashMap<CategoryType, Category> categories, int containerSize, String mode) {

        this.mode = mode;
        this.containerSize = containerSize;
        this.mActivity = mActivity;
        this.categories = categories;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        View mView = mInflater.inflate(R.layout.item_image_title, parent, false);
        return new ViewHolder(mView);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Runs on every bind, so a recycled tile is resized, re-highlighted and given a new
        // listener for its current position.
        rowSize(holder);
        setItemProperties(holder, position);
        initItemData(holder, position);

    }

    @Override
    public int getItemCount() {

        // There is one tile per map entry, so CategoriesData must map each position from 0 to
        // size-1 to a key present in the map.
        return categories.size();

    }

    private void initItemData(ViewHolder holder, int position) {

        // The position is turned into a key by CategoriesData, not by iterating the HashMap, whose
        // order is not fixed.
        CategoryType categoryKey = CategoriesData.getInstance().getCategoryKeyById(position);

        holder.image.setImageResource(categories.get(categoryKey).getIconID());
        holder.title.setText(categories.get(categoryKey).getTitle());

    }

    private void onItemClickListener(CategoryMode mode, final ViewHolder holder, final int position) {

        // EDIT reuses the new-request touch behaviour, so only the initial highlight differs
        // between those two modes.
        switch (mode){

            case NEW_REQUEST:
                onClickListener_NewRequest(holder, position);
                break;
            case EDIT:
                onClickListener_Edit(holder, position);
                break;
            case NOTIFICATION_SETTINGS:
                onClickListener_NotificationSettings(holder, position);
                break;

        }

    }

    /**
     * ACTION_DOWN only highlights; ACTION_UP clears the highlight, stores the choice and moves the
     * pager to page 1; ACTION_CANCEL (a swipe the parent took over) only clears the highlight.
     * mActivity must be a NewRequestActivity here.
     */
    private void onClickListener_NewRequest(final ViewHolder holder, final int position) {

        holder.itemView.setOnTouchListener((v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_UP) {

                setSelectedItem(holder, false);

                CategoryType categoryKey = CategoriesData.getInstance().getCategoryKeyById(position);

                // A new Request carries only the category and replaces whatever NewRequestData
                // held before, in edit mode as well.
                Request request = new Request();
                request.setCategory(categories.get(categoryKey));
                NewRequestData.getInstance().setNewRequest(request);

                ((NewRequestActivity) mActivity).setCurrentItem(NewRequestSteps.DETAILS);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                setSelectedItem(holder, true);

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                setSelectedItem(holder, false);

            }

            // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
            // coming to this view so ACTION_UP and ACTION_CANCEL arrive.
            return true;
        });

    }

    private void onClickListener_NotificationSettings(final ViewHolder holder, final int position) {

        holder.itemView.setOnClickListener(v -> {

            CategoryType categoryKey = CategoriesData.getInstance().getCategoryKeyById(position);
            boolean itemSelected = categories.get(categoryKey).isSelected();

            // The tile at position 0 cannot be toggled in this mode; tapping it only shows the
            // error toast.
            if (position == 0) {
                String error = mActivity.getResources().getString(R.string.settingsNotification_categoryError);
                Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();

            } else {

                // The steps use the state from before the tap: the tile is redrawn with the new
                // state, the map is updated using the old state (true means remove), and only then
                // is the model flag flipped. Swapping the last two would add and remove the wrong
                // way.
                setSelectedItem(holder, !itemSelected);
                addOrRemoveCategoryFromSelectedList(itemSelected, categoryKey);
                categories.get(categoryKey).setSelected(!itemSelected);

            }

        });

    }

    private void onClickListener_Edit(final ViewHolder holder, final int position) {

        onClickListener_NewRequest(holder, position);

    }

    /**
     * The tile is fitted to three columns across the screen width and three rows in the height
     * left after containerSize, and kept no taller than it is wide. For example, 1080×1920 with
     * containerSize 600 gives a width of 360 and a height of 1320/3=440, so the tile is 360×360.
     * With containerSize 1200 the height is 720/3=240, giving 360×240.
     */
    private void rowSize(ViewHolder holder) {

        //Get screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //Get row width (divide by number of cols)
        int rowWidth = displayMetrics.widthPixels / 3;

        //Get row height (divide to number of rows)
        int rowHeight = (displayMetrics.heightPixels - containerSize) / 3;

        if (rowHeight > rowWidth) {

            holder.itemView.getLayoutParams().width = rowWidth;
            holder.itemView.getLayoutParams().height = rowWidth;

        } else {

            holder.itemView.getLayoutParams().width = rowWidth;
            holder.itemView.getLayoutParams().height = rowHeight;

        }

    }

    private void setItemProperties(ViewHolder holder, int position) {

        Bundle extras = mActivity.getIntent().getExtras();
        switch (checkMode(extras)) {

            case NEW_REQUEST:

                // The highlight is cleared on every bind so a recycled tile does not keep the
                // pressed look from an earlier touch.
                setSelectedItem(holder, false);
                onItemClickListener(CategoryMode.NEW_REQUEST, holder, position);
                break;

            case EDIT:

                // Re-read on each bind; if the extra is absent mRequest becomes null and no tile
                // is highlighted.
                mRequest = extras.getParcelable("editMode_Request");

                setSelectedItem(holder, isRequestSelectedCategory(position));
                onItemClickListener(CategoryMode.EDIT, holder, position);
                break;

            case NOTIFICATION_SETTINGS:

                NotificationSettings notificationSettings = NotificationSettingsData.getInstance().getNotificationSettings();
                List<CategoryType> list = notificationSettings.getCategories();

                // Built from the saved settings when the first item binds; later binds keep the
                // taps made since then.
                if (selectedCategories == null) {
                    selectedCategories = new HashMap<>();
                    for (CategoryType categoryKey : list) {

                        selectedCategories.put(categoryKey, categories.get(categoryKey));
                    }
                }

                CategoryType categoryKey = CategoriesData.getInstance().getCategoryKeyById(position);
                // The highlight comes from the category's own selected flag rather than from
                // selectedCategories, so the two must be kept in step by the click handler.
                setSelectedItem(holder, categories.get(categoryKey).isSelected());
                onItemClickListener(CategoryMode.NOTIFICATION_SETTINGS, holder, position);
                break;
        }

    }

    private void setSelectedItem(ViewHolder holder, boolean selected) {

        if (selected)
            holder.itemBackground.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.shadow12_round10_bluberry));

        else
            holder.itemBackground.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.shadow12_round10_slategrey));

    }

    private boolean isRequestSelectedCategory(int position) {

        CategoryType categoryKey = CategoriesData.getInstance().getCategoryKeyById(position);

        // Categories are matched by id, not by object identity, because the request arrives as a
        // Parcelable copy.
        return mRequest != null && mRequest.getCategory().getId() == categories.get(categoryKey).getId();

    }

    /**
     * With extras, the mode comes only from their "mode" string, and a missing or unknown value
     * means new-request mode. Without extras, the constructor's string is used, but only
     * "notificationSettingsMode" is recognised there; for example, "editMode" passed to the
     * constructor still gives NEW_REQUEST.
     */
    private CategoryMode checkMode(Bundle extras) {

        if (extras != null){

            mode = extras.getString("mode", "");

            switch (mode) {

                case "notificationSettingsMode":
                    return CategoryMode.NOTIFICATION_SETTINGS;

                case "editMode":
                    return CategoryMode.EDIT;

                case "newRequestMode":
                default:
                    return CategoryMode.NEW_REQUEST;
            }

        } else if (mode.equals("notificationSettingsMode"))
            return CategoryMode.NOTIFICATION_SETTINGS;

        else
            return CategoryMode.NEW_REQUEST;

    }

    /**
     * isSelected is the state before the tap. When it is true, the entry is removed only if some
     * entry in the map has the same id as this category. The loop breaks right after removing, so
     * the key set is not iterated again after the change.
     */
    private void addOrRemoveCategoryFromSelectedList(boolean isSelected, CategoryType categoryType) {

        if (isSelected) {

            for (CategoryType key : selectedCategories.keySet()) {

                if (selectedCategories.get(key).getId() == categories.get(categoryType).getId()) {

                    selectedCategories.remove(categoryType);
                    break;
                }
            }

        } else {

            selectedCategories.put(categoryType, categories.get(categoryType));

        }

    }

    /**
     * Returns the keys in the HashMap's iteration order, which is not the grid order.
     */
    public List<CategoryType> getSelectedCategories() {

        List<CategoryType> selectedCategoriesKeys = new ArrayList<>();

        for (CategoryType key : selectedCategories.keySet()) {

            selectedCategoriesKeys.add(key);

        }

        return selectedCategoriesKeys;
    }

    /**
     * Holds the tile background, whose drawable shows selection, together with the icon and title
     * views from item_image_title.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView itemBackground;
        ImageView image;
        TextView title;

        ViewHolder(View itemView) {

            super(itemView);

            itemBackground = itemView.findViewById(R.id.imageTitle_Background);
            image = itemView.findViewById(R.id.imageTitle_image);
            title = itemView.findViewById(R.id.imageTitle_title);

        }
    }

}
