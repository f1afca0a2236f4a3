package com.lanrarix.willing.Fragments.FragmentHandlers;

import android.view.View;

/**
 * Setup steps a fragment calls from onCreateView. setDataToUi reads views found by initUIViews, so
 * initUIViews must run first.
 */
public interface  MyFragment {

    void initData();
    void initUIViews(View view);
    void setDataToUi();

    /*
         * onCreateView (Fragment Class primary method - called every time fragment is created).
         *  onAttach (Used to bind the fragment w/ the mActivity).
         *  initData (Get the data from resources, initialize and prepare original data here).
         *  initUIViews (Find all views mapped to Java files as 'findViewById' context call).
         *  setDataToUi (Set the data you got in initData to the front end / the UI).
         *  getDataFromUi (Get data from the front end / the UI).
     */
}
