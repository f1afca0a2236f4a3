/*
 * Supplies a ViewPager with one page per image URL. Each page is inflated from item_image_slider,
 * filled through showImage, added to the container and returned as its own key. Because the page
 * is its own key, isViewFromObject can compare by identity and destroyItem can remove it by
 * casting the key back to a View. showImage is where subclasses change loading; this version
 * passes the activity, the position and the whole list to imageHandler with CENTER_CROP.
 */
package com.lanrarix.willing.Adapters.PagerView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.ImageHandlers.imageHandler;

import java.util.List;

/**
 * This class
 * <ul><li> The images of a request, one page per image url. A tap on an image opens the full
 * screen pager at that image</li></ul>
 * <ul><li> Layout => {@link R.layout.item_image_slider} </li></ul>
 */
public class ImageSliderPagerAdapter extends PagerAdapter {

    protected Activity mActivity;
    /**
     * getCount and showImage read this list on every call, so after changing it the caller must
     * call notifyDataSetChanged before the pager sees the change.
     */
    protected List<String> images;

    public ImageSliderPagerAdapter(Activity mActivity, List<String> images) {

        this.mActivity = mActivity;
        this.images = images;

    }

    @Override
    public int getCount() {

        return images.size();

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        return view == object;

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // attachToRoot is false because the page is added to the container explicitly below.
        // Inflating with true would give the page a parent, and the later addView would then fail.
        View page = LayoutInflater.from(mActivity).inflate(R.layout.item_image_slider, container, false);

        ImageView imageIV = page.findViewById(R.id.imageSlider_image);
        ProgressBar loading = page.findViewById(R.id.imageSlider_loading);
        showImage(position, imageIV, loading);

        container.addView(page);
        return page;

    }

    /**
     * Called once for each instantiated page, before the page is attached. Subclasses override it
     * to load the same URL in a different way.
     */
    protected void showImage(int position, ImageView imageIV, ProgressBar loading) {

        new imageHandler(mActivity, images.get(position), imageIV, loading, ImageView.ScaleType.CENTER_CROP,
                position, images);

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);

    }

}
