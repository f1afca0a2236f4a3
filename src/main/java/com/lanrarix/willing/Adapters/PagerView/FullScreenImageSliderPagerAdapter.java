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
 * <ul><li> The images of a request in the full screen dialog, one page per image url, shown
 * whole</li></ul>
 * <ul><li> Layout => {@link R.layout.item_image_slider} </li></ul>
 */
public class FullScreenImageSliderPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private List<String> images;

    public FullScreenImageSliderPagerAdapter(Activity mActivity, List<String> images) {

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

        View page = LayoutInflater.from(mActivity).inflate(R.layout.item_image_slider, container, false);

        ImageView imageIV = page.findViewById(R.id.imageSlider_image);
        ProgressBar loading = page.findViewById(R.id.imageSlider_loading);
        new imageHandler(images.get(position), imageIV, loading, ImageView.ScaleType.FIT_CENTER);

        container.addView(page);
        return page;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);

    }

}
