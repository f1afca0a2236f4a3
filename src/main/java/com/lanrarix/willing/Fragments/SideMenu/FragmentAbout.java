/*
 * Shows the static About screen, whose only dynamic part is the top bar. onCreateView loads the
 * title, then sets up the bar with a menu button that opens the side menu through MainActivity.
 */
package com.lanrarix.willing.Fragments.SideMenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanrarix.willing.Activities.MainActivity;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;

public class FragmentAbout extends Fragment implements MyFragment {

    private String screenTitle;

    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about,
                container, false);
        // initData must come before setDataToUi, since the top bar reads screenTitle.
        initUIViews(view);
        initData();
        setDataToUi();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void initData() {
        screenTitle = getResources().getString(R.string.aboutTitleUpperCase);
    }

    /**
     * The layout has no views that need a lookup.
     */
    @Override
    public void initUIViews(View view) {

    }

    @Override
    public void setDataToUi() {
        initTopBar();
    }

    private void initTopBar() {
        TopBarHandler topBarHandler = new TopBarHandler(mActivity);
        topBarHandler.setCenterText(screenTitle);
        topBarHandler.setVisibleButton(TopBarHandler.Buttons.START);
        topBarHandler.setUnVisibleButton(TopBarHandler.Buttons.END);
        // Only the start button is shown, with the menu icon. The end button is hidden above.
        topBarHandler.setButtonImage(TopBarHandler.Buttons.START, R.drawable.ic_menu, true);

        topBarHandler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                // Opens the side menu through a new MainActivity object, passing the attached
                // activity to act on.
                new MainActivity().openMenu(mActivity);
            }

            @Override
            public void onEndButton() {

            }
        });
    }
}
