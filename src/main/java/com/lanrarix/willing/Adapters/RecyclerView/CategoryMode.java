package com.lanrarix.willing.Adapters.RecyclerView;

/**
 * This class
 * <ul><li> The modes in which {@link ChooseCategoryAdapter} handles the categories </li></ul>
 *
 * @see ChooseCategoryAdapter
 */
public enum CategoryMode {

    /**
     * Picked from the intent's "mode" extra; unrecognised values fall back to NEW_REQUEST.
     */
    NEW_REQUEST, EDIT, NOTIFICATION_SETTINGS
}
