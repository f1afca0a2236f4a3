/*
 * Shows the category grid as the first page of a new request. onCreateView inflates the page,
 * hands the attached activity to the base class and clears any request held in NewRequestData. It
 * defers building the grid until the first layout pass, because the column width and the adapter's
 * height depend on measured sizes. The header is then drawn with the CATEGORY step.
 */
package com.lanrarix.willing.Fragments.NewRequest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrarix.willing.Adapters.RecyclerView.ChooseCategoryAdapter;
import com.lanrarix.willing.Data.DataManger.CategoriesData;
import com.lanrarix.willing.Data.DataManger.NewRequestData;
import com.lanrarix.willing.Data.Models.Category;
import com.lanrarix.willing.Data.Models.Enums.CategoryType;
import com.lanrarix.willing.Fragments.FragmentHandlers.MyFragment;
import com.lanrarix.willing.Fragments.FragmentHandlers.NewRequestPagerHandler;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.GridAutofitLayoutManager;

import java.util.HashMap;

public class FragmentNewRequest_category extends NewRequestPagerHandler implements MyFragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is available
     * when the page is built.
     */
    private Activity mActivity;

    private HashMap<CategoryType, Category> categories;
    private RecyclerView categoryRecyclerView;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_new_request_category, container, false);

        // This must come before setNewRequestStepNumber, whose color lookup uses the base class's
        // activity.
        super.setActivity(mActivity);
        super.outEditTextFocusListener(rootView.findViewById(R.id.newRequestCategory));
        initData();
        initUIViews(rootView);
        setDataToUi();
        super.setNewRequestStepNumber(rootView, NewRequestSteps.CATEGORY);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            mActivity =(Activity) context;
        }

    }

    @Override
    public void initData() {

        categories = CategoriesData.getInstance().getCategories(mActivity);
        // Starting at the category page discards any request in progress, so the flow begins from
        // an empty request.
        NewRequestData.getInstance().setNewRequest(null);
    }

    @Override
    public void initUIViews(View view) {
        categoryRecyclerView = view.findViewById(R.id.newRequest_CategoriesRecyclerView);
    }

    @Override
    public void setDataToUi() {
       // The grid is sized from heights that exist only once the page is laid out.
       rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
           @Override
           public void onGlobalLayout() {
               // Removing the listener first means the grid is built once, not on every later
               // layout.
               rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               initRecycleView();
           }
       });
    }

    private void initRecycleView() {
        GridAutofitLayoutManager layoutManager = new GridAutofitLayoutManager(mActivity,getColumnSize()); //Grid - Colum by width

        categoryRecyclerView.setLayoutManager(layoutManager);

        ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(mActivity, categories, getRecyclerContainerHeight(rootView));

        categoryRecyclerView.setAdapter(adapter);

    }

    /**
     * The column width is a third of the display width in pixels; for example, a display 1080 px
     * wide gives 360.
     */
    private int getColumnSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        return width/3;
    }

    /**
     * Heights come from getHeight(), which stays 0 until a view has been laid out, so this runs
     * from setDataToUi's layout listener.
     */
    private int getRecyclerContainerHeight(View view){

        // The top bar belongs to the activity's layout, not this page, so it is looked up through
        // the activity.
        int topBar      = mActivity.findViewById(R.id.topBar_linearLayout).getHeight();
        int newReqSteps = view.findViewById(R.id.newRequestSteps).getHeight();
        int newReqDesc  = view.findViewById(R.id.newRequest_CategoriesDescription).getHeight();


        // The height the grid does not get, which the adapter takes off the display height. For
        // example, a 400 px top bar, 100 px of steps and a 50 px description give 400 + 100 + 50 +
        // 175 = 725.
        return topBar + newReqSteps + newReqDesc + 175;
    }



}
