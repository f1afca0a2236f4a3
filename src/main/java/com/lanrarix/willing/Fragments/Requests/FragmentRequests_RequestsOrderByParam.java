/*
 * Shows a list of requests fetched with a fixed filter string, plus the user's own filter when one
 * is active, and refreshes that list on every resume and on each swipe-down. Loading runs on a
 * worker thread, and the result goes back to the UI thread. There it either fills the
 * RequestsAdapter or shows an empty placeholder adapter. onAttach must run before onCreateView so
 * that mActivity and the arguments are set. initUIViews must run before initSwipeRefreshLayout,
 * because the latter uses swipeContainer. The requests field is written on the worker thread and
 * read only in the UI callback that follows.
 */
package com.lanrarix.willing.Fragments.Requests;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrarix.willing.Adapters.RecyclerView.EmptyRecyclerViewAdapter;
import com.lanrarix.willing.Adapters.RecyclerView.RequestsAdapter;
import com.lanrarix.willing.Data.DataManger.RequestsData;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentRequests_RequestsOrderByParam extends Fragment implements MyFragment {
    /**
     * defaultFilters is always placed before the user's filter string. missingData holds the toast
     * text that is loaded in initData.
     */
    private String defaultFilters, screenTitle, missingData;
    private List<Request> requests;
    private RecyclerView requestsRecyclerView;
    private RequestsAdapter requestsAdapter;
    private SwipeRefreshLayout swipeContainer;
    private Activity mActivity;
    /**
     * Handed to RequestsAdapter when that adapter is built.
     */
    private int fragmentId;

    /**
     * Used when the system recreates the fragment; the fields are then filled from the arguments
     * in onAttach.
     */
    public FragmentRequests_RequestsOrderByParam() {
    }

    public FragmentRequests_RequestsOrderByParam(int fragmentId, String screenTitle, String defaultFilters) {
        this.screenTitle = screenTitle;
        this.defaultFilters = defaultFilters;
        this.fragmentId = fragmentId;
        // Kept as arguments too: the system recreates the fragment with the empty constructor
        // and hands them back, and onAttach reads them.
        Bundle arguments = new Bundle();
        arguments.putInt("fragmentId", fragmentId);
        arguments.putString("screenTitle", screenTitle);
        arguments.putString("defaultFilters", defaultFilters);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_recylerview_fullscreen,
                container, false);
        initUIViews(view);
        // Must follow initUIViews, since it sets a listener on swipeContainer.
        initSwipeRefreshLayout();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        if (getArguments() != null) {
            // On recreation this restores what the three-argument constructor stored. Otherwise it
            // rewrites the same values.
            fragmentId = getArguments().getInt("fragmentId");
            screenTitle = getArguments().getString("screenTitle");
            defaultFilters = getArguments().getString("defaultFilters");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter cleared, the next setDataToUi builds a fresh adapter for the new
        // RecyclerView instead of refilling one tied to the destroyed view.
        requestsAdapter = null;
    }

    private void initDataAndSetToUI() {
        // The spinner shows before the thread starts and is cleared only in the UI-thread callback
        // once data is set.
        swipeContainer.setRefreshing(true);
        new Thread(() -> {
            initData();
            // Views and the adapter must be touched on the UI thread, so the result is posted back
            // here.
            mActivity.runOnUiThread(() -> {
                setDataToUi();
                swipeContainer.setRefreshing(false);
            });
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the data, including the first one after the view is created.
        initDataAndSetToUI();
    }

    private void initSwipeRefreshLayout() {
        swipeContainer.setOnRefreshListener(this::initDataAndSetToUI);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public String toString() {
        return screenTitle;
    }

    @Override
    public void initData() {
        missingData = mActivity.getResources().getString(R.string.filter_missingData);
        requests = new ArrayList<>();
        // The two parts are joined with no separator: defaultFilters "a" and user filters "b" give
        // "ab". With no active filter, only defaultFilters is sent.
        String filters = RequestsData.getInstance().isFiltered() ? RequestsData.getInstance().getFilterOptions() : "";
        requests = RequestsData.getInstance().getRequestsByParams(mActivity, HttpRequests.FILTERED_REQUESTS, defaultFilters + filters);
    }

    @Override
    public void initUIViews(View view) {
        swipeContainer = view.findViewById(R.id.swipeContainer);
        requestsRecyclerView = view.findViewById(R.id.recyclerViewFullScreen);
    }

    @Override
    public void setDataToUi() {
        checkForNewData();
        // The first load after view creation builds the adapter. Later loads clear the existing
        // adapter and refill it with the new list.
        if (requestsAdapter == null) {
            initRecyclerView();
        } else {
            requestsAdapter.clear();
            requestsAdapter.addAll(requests);
        }
    }

    private void checkForNewData() {
        // If the data manager reports no new data, a long toast is shown. The flag is then set
        // back to true, so the toast does not repeat until something sets it false again.
        if (!RequestsData.getInstance().hasNewData()) {
            Toast.makeText(mActivity, missingData, Toast.LENGTH_LONG).show();
            RequestsData.getInstance().setHasNewData(true);
        }
    }


    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        requestsRecyclerView.setLayoutManager(layoutManager);

        // A null list and an empty list are treated alike. requestsAdapter stays null, so the next
        // load comes back here.
        if (requests == null || requests.isEmpty()) {
            emptyRecyclerView();
        } else {
            // The adapter gets a copy, so its clear and addAll calls do not change the requests
            // field.
            requestsAdapter = new RequestsAdapter(mActivity, new ArrayList<>(requests));
            requestsAdapter.setFragmentId(fragmentId);
            requestsRecyclerView.setAdapter(requestsAdapter);
        }
    }

    private void emptyRecyclerView() {
        EmptyRecyclerViewAdapter emptyRecyclerViewAdapter = new EmptyRecyclerViewAdapter(mActivity);
        requestsRecyclerView.setAdapter(emptyRecyclerViewAdapter);
    }
}
