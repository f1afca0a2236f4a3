/*
 * Loads the FAQ list for the device language on a worker thread and shows it in a RecyclerView
 * under a top bar with a menu button. The swipe layout acts only as a loading spinner. It is
 * started from initData, then stopped and disabled once the list is set. initUIViews must run
 * first, because initData posts to swipeContainer.
 */
package com.lanrarix.willing.Fragments.SideMenu;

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

import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Adapters.RecyclerView.FaqAdapter;
import com.lanrarix.willing.Data.DataManger.FaqData;
import com.lanrarix.willing.Data.Models.Faq;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.Location.MyLocation;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;

import java.util.List;

public class FragmentFaq extends Fragment implements MyFragment {
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView questionsRecyclerView;
    private String screenTitle;
    private List<Faq> questions;
    private Activity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq,
                container, false);
        initUIViews(view);
        // initData runs on this thread, and the UI work is posted back to the main thread.
        new Thread(() -> {
            initData();
            mActivity.runOnUiThread(this::setDataToUi);
        }).start();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    /**
     * Only colours are set here. No refresh listener is attached, so pulling down does not reload.
     */
    private void initSwipeRefreshLayout() {
        swipeContainer.setColorSchemeResources(R.color.BlueLight,
                R.color.SeafoamBlue,
                R.color.Blueberry);
    }

    @Override
    public void initData() {
        // initData runs on the worker thread, so starting the spinner is posted to the UI thread.
        mActivity.runOnUiThread(() -> swipeContainer.setRefreshing(true));
        screenTitle = getResources().getString(R.string.nav_faq);
        // The language code of the current locale, such as "en", picks which FAQ list to fetch.
        String currentLanguage = new MyLocation(mActivity).getCurrentLocale().getLanguage();
        questions = FaqData.getInstance().getFaqList(currentLanguage);
    }

    @Override
    public void initUIViews(View view) {
        questionsRecyclerView = view.findViewById(R.id.faqRecyclerView);
        swipeContainer = view.findViewById(R.id.faqSwipeContainer);

        // Colours are applied as soon as the view is found, before loading starts.
        initSwipeRefreshLayout();
    }

    @Override
    public void setDataToUi() {
        initTopBar();
        initRecyclerView();
        // After this one load the spinner stops and swiping is turned off. The list is fixed for
        // the life of the view.
        swipeContainer.setRefreshing(false);
        swipeContainer.setEnabled(false);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        questionsRecyclerView.setLayoutManager(layoutManager);

        // The loaded list is passed to the adapter as is.
        FaqAdapter faqAdapter = new FaqAdapter(mActivity, questions);
        questionsRecyclerView.setAdapter(faqAdapter);

    }

    private void initTopBar() {
        TopBarHandler topBarHandler = new TopBarHandler(mActivity);
        topBarHandler.setCenterText(screenTitle);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.START);
        topBarHandler.setUnVisibleButton(TopBarHandler.Buttons.END);
        topBarHandler.setButtonImage(TopBarHandler.Buttons.START, R.drawable.ic_menu, true);

        topBarHandler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                new MainActivity().openMenu(mActivity);
            }

            @Override
            public void onEndButton() {

            }
        });
    }
}
