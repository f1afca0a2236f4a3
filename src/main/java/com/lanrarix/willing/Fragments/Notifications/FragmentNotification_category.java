package com.lanrarix.willing.Fragments.Notifications;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarix.willing.Adapters.RecyclerView.ChooseCategoryAdapter;
import com.lanrarix.willing.Data.DataManger.CategoriesData;
import com.lanrarix.willing.Data.DataManger.NotificationSettingsData;
import com.lanrarix.willing.Data.Models.Category;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Data.Models.NotificationSettings;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.GridAutofitLayoutManager;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;

import java.util.HashMap;
import java.util.List;

/**
 * Grid of categories to follow for notifications. On exit the picks are written to
 * NotificationSettings and to the selected flag of each locally stored Category.
 */
public class FragmentNotification_category extends Fragment implements MyFragment {

    //////////////////////////
    // all variable declare //
    /////////////////////////
    private RecyclerView categoryRecyclerView;
    private ChooseCategoryAdapter chooseCategoryAdapter;
    private Activity mActivity;
    private String screenTitle;
    private HashMap<CategoryType, Category> categories;
    private NotificationSettings notificationSettings;
    private View rootView;
    //////////////////////////////////////////

    public FragmentNotification_category() {} // Required empty public constructor

    // This method is called to init the fragment visually and logically
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification_category, container, false);
        // Order matters. mActivity is set in onAttach, which runs first. initData reads resources
        // through it, then the views are bound, and setDataToUi needs both.
        initData();
        initUIViews(rootView);
        setDataToUi();
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.mActivity = (Activity) context;
    }

    @Override
    public void initData() {
        screenTitle = mActivity.getResources().getString(R.string.settingsNotification_category);
        categories = CategoriesData.getInstance().getCategories(mActivity);
        notificationSettings = NotificationSettingsData.getInstance().getNotificationSettings();
    }

    @Override
    public void initUIViews(View v) {
        categoryRecyclerView = v.findViewById(R.id.settingsNotification_categoryRecyclerView);
    }

    @Override
    public void setDataToUi() {
        initTopBar();
        // The grid is sized from heights that exist only once the screen is laid out.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initRecycleView();
            }
        });
    }

    /**
     * This method used to set the recycle view with the data from the local storage
     */
    private void initRecycleView() {
        // The column size is derived from the current display width, so it is recalculated each
        // time the view is created.
        GridAutofitLayoutManager gridAutofitLayoutManager =
                new GridAutofitLayoutManager(mActivity, getColumnSize());
        categoryRecyclerView.setLayoutManager(gridAutofitLayoutManager);
        chooseCategoryAdapter = new ChooseCategoryAdapter(mActivity, categories, getRecyclerContainerHeight(rootView),
                "notificationSettingsMode");
        categoryRecyclerView.setAdapter(chooseCategoryAdapter);
    }

    /**
     * This method builds and define the TopBar object, and add actions to the buttons
     */
    private void initTopBar() {
        TopBarHandler topBarHandler = new TopBarHandler(mActivity);
        topBarHandler.setCenterText(screenTitle);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.START);
        topBarHandler.setButtonImage(TopBarHandler.Buttons.START,
                R.drawable.ic_chevron_white_right,true);
        topBarHandler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                // Saves before navigating back, so the picks are stored when the user leaves
                // through the top bar.
                getDataAndSendToServer();
                mActivity.onBackPressed();
            }
            @Override
            public void onEndButton() {}
        });
    }

    /**
     * This method handle the exit from the fragment, update the category to the local storage
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Saves only when the fragment is being removed, not on a detach for any other reason.
        // Both this and the back button write the same adapter state.
        if (isRemoving()) {
            getDataAndSendToServer();
        }
    }
    /**
     * This method used to define the size of the columns to setup to the recycle view
     * @return a int that defined the size of the column
     */
    private int getColumnSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // A third of the display width in pixels, using integer division. For example, 1080 gives
        // 360 and 1081 also gives 360.
        return width / 3;
    }

    /**
     * This method used to calculate the recycler container height: the topBar height, plus the
     * description height and a fixed margin. Heights are 0 until laid out, so it runs from the
     * layout listener in setDataToUi.
     */
    private int getRecyclerContainerHeight(View rootView){
        View description = rootView.findViewById(R.id.settingsNotification_categoryDesc);
        View topBar = mActivity.findViewById(R.id.topBar_linearLayout);
        // The height the grid does not get, which the adapter takes off the display height. For
        // example, 600 + 100 + 175 gives 875.
        return topBar.getHeight() + description.getHeight() + 175;
    }

    /**
     * This method saves all the data from the fragment to the following classes:
     * 1.NotificationSettings
     * 2. Category
     */
    private void getDataAndSendToServer(){
        // Order matters. The settings get the adapter's picks first, then the local categories are
        // updated from that same list, and only then are the settings stored.
        notificationSettings.setCategories(chooseCategoryAdapter.getSelectedCategories());
        updateLocalCategory(notificationSettings.getCategories());
        NotificationSettingsData.getInstance().setNotificationSettings(notificationSettings);
    }

    /**
     * This method sets if the user is attend to the category or not into the local storage
     * @param categoriesSelected the selected categories
     */
    private void updateLocalCategory(List<CategoryType> categoriesSelected){
        HashMap<CategoryType, Category> localHashMap = CategoriesData.getInstance().getCategories(mActivity);
        // Every flag is cleared before the picked ones are set, so a category dropped from the
        // selection ends up unselected. Every type in categoriesSelected must be a key of this
        // map, or get returns null.
        for (CategoryType categoryType : localHashMap.keySet()) {
            Category category = localHashMap.get(categoryType);
            category.setSelected(false);
        }
        for (CategoryType categoryType : categoriesSelected) {
            Category category = localHashMap.get(categoryType);
            category.setSelected(true);
        }
    }
}
