/*
 * Shows the onboarding pages in a swipeable pager and then moves on to RegistryActivity, either
 * when skip is pressed or when next is pressed on the last page. initData builds the page list
 * before setDataToUi hands it to the pager adapter, and the next button reads its size to know
 * where the last page is.
 */
package com.lanrarix.willing.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanrarix.willing.Adapters.PagerView.IntroPagerAdapter;
import com.lanrarix.willing.Data.Models.Intro;
import com.lanrarix.willing.R;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity
{
    // UI variables
    private ViewPager introPager;
    private Button skipBTN;
    private ImageButton nextBTN;

    // Items & Variables
    private List<Intro> details;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        initData();
        initUIViews();
        setDataToUi();
    }

    private void initData()
    {
        // The three arrays are read by the same index, so the descriptions and the image list must
        // have at least as many entries as the titles; the page count follows the titles.
        String[] introTitles = getResources().getStringArray(R.array.introTitles);
        String[] introDescriptions = getResources().getStringArray(R.array.introDescriptions);
        int[] introImages =
                {
                        R.drawable.onboarding_01,
                        R.drawable.onboarding_02,
                        R.drawable.onboarding_03
                };
        details = new ArrayList<>();
        for(int i=0;i<introTitles.length;i++)
        {
            Intro intro = new Intro();
            intro.setTitle(introTitles[i]);
            intro.setDescription(introDescriptions[i]);
            intro.setImageID(introImages[i]);
            details.add(intro);
        }
    }

    private void initUIViews()
    {
        introPager = findViewById(R.id.SwipeableViewPager);
        skipBTN  = findViewById(R.id.intro_SkipBTN);
        nextBTN = findViewById(R.id.intro_NextBTN);
    }

    private void setDataToUi()
    {
        initPagerView();
        setButtonsAction();
    }

    private void initPagerView()
    {
        IntroPagerAdapter adapter = new IntroPagerAdapter(this, details);
        introPager.setAdapter(adapter);
    }

    private void setButtonsAction()
    {
        skipBTN.setOnClickListener(view -> goToRegistryActivity());
        nextBTN.setOnClickListener(view ->
        {
            // Moves forward until the last index, size minus one, then leaves. Example: with three
            // pages, next at 0 goes to 1, at 1 goes to 2, and at 2 opens registration.
            if(introPager.getCurrentItem() < details.size() -1)
            {
                introPager.setCurrentItem(introPager.getCurrentItem() + 1);
            }
            else
            {
                goToRegistryActivity();
            }
        });
    }

    private void goToRegistryActivity()
    {
        // finish removes the intro from the back stack, so back from registration does not return
        // here.
        startActivity(new Intent(this, RegistryActivity.class));
        finish();
    }

}
