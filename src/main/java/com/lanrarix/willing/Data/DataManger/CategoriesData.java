/*
 * Builds and caches a map of the nine request categories, keyed by CategoryType, each with a
 * numeric id from 0 to 8, a title read from the given activity's string resources and an icon
 * resource. The map is built lazily by getCategories and can be rebuilt by reInitializeCategories,
 * which reads the titles again from whatever activity is passed. getCategoryKeyById is the reverse
 * lookup from numeric id to key and reads the same map, so it needs the map built first.
 */
package com.lanrarix.willing.Data.DataManger;

import android.app.Activity;

import com.lanrarix.willing.Data.Models.Category;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.R;

import java.util.HashMap;

public class CategoriesData {
    private static CategoriesData ourInstance = new CategoriesData();
    /**
     * Stays null until the first getCategories or reInitializeCategories call; every other method
     * reads it as filled.
     */
    private HashMap<CategoryType, Category> myCategories;

    public static CategoriesData getInstance() {
        if (ourInstance == null) {
            ourInstance = new CategoriesData();
        }

        return ourInstance;
    }

    /**
     * Does nothing once the map exists, so titles keep the resources of the activity used the
     * first time unless reInitializeCategories clears the map first. Each id is unique, which is
     * what lets getCategoryKeyById map an id back to exactly one key.
     */
    private void initCategories(Activity activity){
        if (myCategories == null) {

            myCategories = new HashMap<CategoryType, Category>();

            Category category = new Category();
            category.setId(0);
            category.setKey(CategoryType.EMERGENCY);
            category.setTitle(activity.getResources().getString(R.string.Emergency));
            category.setIconID(R.drawable.ic_emergency);
            myCategories.put(category.getKey(), category);

            category = new Category();
            category.setId(1);
            category.setKey(CategoryType.MEDICAL);
            category.setTitle(activity.getResources().getString(R.string.Medical));
            category.setIconID(R.drawable.ic_medical);
            myCategories.put(category.getKey(), category);

            category = new Category();
            category.setId(2);
            category.setKey(CategoryType.RIDE_DELIVER);
            category.setTitle(activity.getResources().getString(R.string.RideDeliver));
            category.setIconID(R.drawable.ic_ridedeliver);
            myCategories.put(category.getKey(), category);

            category = new Category();
            category.setId(3);
            category.setKey(CategoryType.ROAD_ASSIST);
            category.setTitle(activity.getResources().getString(R.string.RoadAssist));
            category.setIconID(R.drawable.ic_roadassist);
            myCategories.put(category.getKey(), category);

            category = new Category();
            category.setId(4);
            category.setKey(CategoryType.ITEM_NEEDED);
            category.setTitle(activity.getResources().getString(R.string.ItemNeeded));
            category.setIconID(R.drawable.ic_itemneeded);
            myCategories.put(category.getKey(), category);

            category = new Category();
            category.setId(5);
            category.setKey(CategoryType.GIVE_AWAY_ITEM);
            category.setTitle(activity.getResources().getString(R.string.GiveAwayItem));
            category.setIconID(R.drawable.ic_giveawayitem);
            myCategories.put(category.getKey(), category);

            category = new Category();
            category.setId(6);
            category.setKey(CategoryType.LOST_AND_FOUND);
            category.setTitle(activity.getResources().getString(R.string.LostAndFound));
            category.setIconID(R.drawable.ic_lostfound);
            myCategories.put(category.getKey(), category);

            category = new Category();
            category.setId(7);
            category.setKey(CategoryType.SOCIAL);
            category.setTitle(activity.getResources().getString(R.string.Social));
            category.setIconID(R.drawable.ic_social);
            myCategories.put(category.getKey(), category);

            category = new Category();
            category.setTitle(activity.getResources().getString(R.string.General));
            category.setId(8);
            category.setKey(CategoryType.GENERAL);
            category.setIconID(R.drawable.ic_general);
            myCategories.put(category.getKey(), category);
        }
    }

    private CategoriesData() {
    }

    /**
     * Synchronized so two first callers cannot both see null and build two maps; the activity is
     * only used on that first build and ignored afterwards.
     */
    public synchronized HashMap<CategoryType, Category> getCategories(Activity activity) {
        if (myCategories == null)
            initCategories(activity);

        return myCategories;
    }

    /**
     * Scans every entry and keeps the key whose category id matches, e.g. 2 gives RIDE_DELIVER and
     * 6 gives LOST_AND_FOUND; an id outside 0 to 8 leaves the result null.
     */
    public CategoryType getCategoryKeyById(int categoryID) {
        CategoryType type = null;
        for (CategoryType key : myCategories.keySet()) {
            if (myCategories.get(key).getId() == categoryID)
                type = key;
        }

        return type;
    }

    /**
     * Clearing the field first is what forces initCategories past its null guard, so the titles
     * are read again from this activity's resources.
     */
    public void reInitializeCategories(Activity activity){
        myCategories = null;
        initCategories(activity);
    }
}
