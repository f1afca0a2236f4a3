/*
 * Fills a ViewPager with onboarding pages built from a list of Intro models, one page per entry in
 * list order. Each page is inflated, bound to its Intro's image resource, title and description,
 * added to the container and returned as its own key. That is why isViewFromObject compares by
 * identity and destroyItem casts the key back to a View.
 */
package com.lanrarix.willing.Adapters.PagerView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lanrarix.willing.Data.Models.Intro;
import com.lanrarix.willing.R;

import java.util.List;

/**
 * This class
 * <ul><li> The onboarding pages, one page per Intro (image, title and description)</li></ul>
 * <ul><li> Layout => {@link R.layout.item_intro_page} </li></ul>
 */
public class IntroPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    /**
     * Read in getCount and instantiateItem. An empty list gives a pager with no pages.
     */
    private List<Intro> details;

    public IntroPagerAdapter(Activity mActivity, List<Intro> details) {

        this.mActivity = mActivity;
        this.details = details;

    }

    @Override
    public int getCount() {

        return details.size();

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        return view == object;

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View page = LayoutInflater.from(mActivity).inflate(R.layout.item_intro_page, container, false);

        ImageView imageIV = page.findViewById(R.id.introPage_image);
        TextView titleTV = page.findViewById(R.id.introPage_title);
        TextView descriptionTV = page.findViewById(R.id.introPage_description);

        Intro intro = details.get(position);
        // The image is a drawable resource id, so it is set at once while the page is built, with
        // no loader or progress bar.
        imageIV.setImageResource(intro.getImageID());
        titleTV.setText(intro.getTitle());
        descriptionTV.setText(intro.getDescription());

        // ViewPager expects instantiateItem to attach the view itself, so the page is added before
        // it is returned.
        container.addView(page);
        return page;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);

    }

}
