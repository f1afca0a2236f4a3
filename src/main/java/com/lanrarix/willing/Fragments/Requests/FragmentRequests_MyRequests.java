/*
 * Lists the user's own requests with pull-to-refresh. Each resume and each swipe loads the list
 * from RequestsData on a background thread. Then, on the UI thread, it either refills the current
 * adapter or rebuilds the recycler view with a new requests adapter or an empty-state adapter. The
 * requests list, the current adapter and the empty adapter are fields shared between these steps.
 */
package com.lanrarix.willing.Fragments.Requests;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrarix.willing.Activities.LoadingActivity;
import com.lanrarix.willing.Adapters.RecyclerView.EmptyRecyclerViewAdapter;
import com.lanrarix.willing.Adapters.RecyclerView.RequestsAdapter;
import com.lanrarix.willing.Data.DataManger.RequestsData;
import com.lanrarix.willing.Data.Models.Enums.HttpRequests;
import com.lanrarix.willing.Data.Models.Request;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentRequests_MyRequests extends Fragment implements MyFragment {
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView requestsRecyclerView;
    private List<Request> requests;
    private RequestsAdapter requestsAdapter;
    private String emptyDataMessage;
    private EmptyRecyclerViewAdapter emptyRecyclerViewAdapter;
    private Activity mActivity;



    public static FragmentRequests_MyRequests newInstance(){
        return new FragmentRequests_MyRequests();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_recylerview_fullscreen, container, false);
        initUIViews(rootView);
        initSwipeRefreshLayout();
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity) this.mActivity = (Activity)context;
    }


    private void initDataAndSetToUI() {
        // The refresh indicator is turned on before the thread starts and off on the UI thread
        // after the data is applied, so it covers the whole load.
        swipeContainer.setRefreshing(true);
        Thread initData = new Thread(() ->{
            initData();
           mActivity.runOnUiThread(()-> {
                setDataToUi();
                swipeContainer.setRefreshing(false);
            });
        });
       initData.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        initDataAndSetToUI();
    }

    private void initSwipeRefreshLayout() {
        swipeContainer.setOnRefreshListener(this::initDataAndSetToUI);
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }


    @Override
    public void initData() {
        // strings
        emptyDataMessage = mActivity.getResources().getString(R.string.noDataMessage_mine);
        // data
        requests = new ArrayList<>();
        // The result can be null or empty; setDataToUi and initRecyclerView treat both as no data.
        requests = RequestsData.getInstance().getMyRequests(mActivity, HttpRequests.FILTERED_REQUESTS);
    }


    @Override
    public void initUIViews(View rootView) {
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        requestsRecyclerView = rootView.findViewById(R.id.recyclerViewFullScreen);
    }

    @Override
    public void setDataToUi() {
        // A new adapter is built the first time, when there is no data (to show the empty state),
        // and when the empty state is showing but data has arrived; only when a requests adapter
        // is already shown and data exists is it cleared and refilled in place.
        if(requestsAdapter == null) initRecyclerView();
        else if(requests == null || requests.isEmpty()) initRecyclerView();
        else if(requestsRecyclerView.getAdapter() == emptyRecyclerViewAdapter) initRecyclerView();
        else {
            requestsAdapter.clear();
            requestsAdapter.addAll(requests);
        }
    }




    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        requestsRecyclerView.setLayoutManager(layoutManager);
        // Null and empty lists both go to the empty-state adapter with the no-data message;
        // requestsAdapter keeps its previous value in that case.
        if(requests == null ) emptyRecyclerView();
        else if(requests.isEmpty()) emptyRecyclerView();
        else {
            requestsAdapter = new RequestsAdapter(mActivity,requests);
            // MY_REQUESTS (2) is this page's index among the three pages set up in FragmentRequests.
            requestsAdapter.setFragmentId(RequestsAdapter.MY_REQUESTS);
            requestsRecyclerView.setAdapter(requestsAdapter);
        }
    }

    private void emptyRecyclerView(){
        emptyRecyclerViewAdapter = new EmptyRecyclerViewAdapter(mActivity,emptyDataMessage);
        requestsRecyclerView.setAdapter(emptyRecyclerViewAdapter);
    }

    @Override
    public String toString(){
        // Returns the string from LoadingActivity instead of the default object description.
        return LoadingActivity.getMyRequests();
    }


}
