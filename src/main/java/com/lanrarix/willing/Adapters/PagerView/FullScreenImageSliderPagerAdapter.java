package com.lanrarix.willing.Adapters.PagerView;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrarix.willing.Utils.ImageHandlers.imageHandler;

import java.util.List;

/**
 * This class
 * <ul><li> The images of a request in the full screen dialog, one page per image url, shown
 * whole</li></ul>
 * <ul><li> Layout => {@link com.lanrarix.willing.R.layout#item_image_slider} </li></ul>
 */
public class FullScreenImageSliderPagerAdapter extends ImageSliderPagerAdapter {

    public FullScreenImageSliderPagerAdapter(Activity mActivity, List<String> images) {

        super(mActivity, images);

    }

    @Override
    protected void showImage(int position, ImageView imageIV, ProgressBar loading) {

        new imageHandler(images.get(position), imageIV, loading, ImageView.ScaleType.FIT_CENTER);

    }

}
