/*
 * Pager page indices for the new-request flow, passed to setCurrentItem.
 */
package com.lanrarix.willing.Fragments.NewRequest;

public class NewRequestSteps {
    public static final int CATEGORY = 0;
    public static final int DETAILS = 1;
    public static final int CONTACT = 2;
}
