/*
 * Hosts the side drawer and the fragment area, starting with the requests list and swapping
 * fragments as drawer items are picked. Other drawer items rate the app through the Play in-app
 * review flow, share a text invite or open the terms screen, and the drawer closes after any pick.
 * Back first closes an open drawer. When the activity is restored from saved state it relaunches
 * the app's launch intent instead of rebuilding its own state. The drawer header shows the app's
 * version name.
 */
package com.lanrarix.willing.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.lanrarix.willing.Fragments.Requests.FragmentRequests;
import com.lanrarix.willing.Fragments.SideMenu.FragmentAbout;
import com.lanrarix.willing.Fragments.SideMenu.FragmentContactUs;
import com.lanrarix.willing.Fragments.SideMenu.FragmentFaq;
import com.lanrarix.willing.Fragments.SideMenu.FragmentNotifications;
import com.lanrarix.willing.Fragments.setFragment;
import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.UtilPermissions;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as fields between requestReviewFlow and launchReviewFlow in rateUs.
     */
    private ReviewManager manager;
    private ReviewInfo reviewInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        initNavigation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restoring from saved state, for example after the process was killed in the background,
        // starts the app's launch activity again with NEW_TASK and CLEAR_TOP; this activity itself
        // is not finished here.
        super.onRestoreInstanceState(savedInstanceState);
        //Handles restart tasks here
        restartApplication();
    }

    private void initVersionNavBar(View navigationView)
    {
        // On NameNotFoundException the label stays empty rather than showing the prefix without a
        // number.
        String version = "";
        try
        {
            String text = getResources().getString(R.string.version);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = text + " " + pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e){e.printStackTrace();}

        ((TextView) navigationView.findViewById(R.id.navHead_version)).setText(version);
    }

    public void restartApplication() {
        // Uses the same intent a home-screen launch would use, so startup runs through the app's
        // normal entry flow.
        String mPackageName = getPackageName();
        Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(mPackageName);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    private void initNavigation()
    {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The requests list is the first screen; this initial placement passes false where menu
        // picks pass true.
        new setFragment(this, new FragmentRequests(), false);

        // The version text lives in the first header view of the navigation drawer.
        initVersionNavBar(navigationView.getHeaderView(0));
    }

    //Set Fragment
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        displayView(item.getItemId());
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    private void displayView(int id)
    {
        // Ids with no case still reach the drawer close below.
        switch (id)
        {
            //Fragment actions
            case R.id.nav_Requests:
                new setFragment(this, new FragmentRequests(), true);
                break;

            case R.id.nav_About:
                new setFragment(this, new FragmentAbout(), true);
                break;

            case R.id.nav_FAQ:
                new setFragment(this, new FragmentFaq(), true);
                break;

            case R.id.nav_Feedback:
                new setFragment(this, new FragmentContactUs(), true);
                break;

            case R.id.nav_Notifications:
                new setFragment(this, new FragmentNotifications(), true);
                break;

            //Other actions
            case R.id.nav_RateUs:
                rateUs();
                break;

            case R.id.nav_Share:
                sharePost(getResources().getString(R.string.sharePopupTitle),
                        getResources().getString(R.string.shareAppContent),
                        getResources().getString(R.string.shareAppSubject));
                break;

            case R.id.nav_termsAndConditions:
                startActivity(new Intent(MainActivity.this, TermsActivity.class));
                break;

        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a closed drawer lets back reach the default
        // handling.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /********************Side Menu********************************/
    public void openMenu(Activity activity) {
        // Toggles the drawer of the given activity, which must contain a drawer_layout view.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every permission result is forwarded, whatever the request code.
        new UtilPermissions(this).onRequestPermissionsResult(permissions,grantResults);
    }

    //Share App Content
    private void sharePost(String sharePopTitle,String content,String subject)
    {
        // Sends plain text through the system chooser titled by sharePopTitle, so the user picks
        // the target app.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(shareIntent, sharePopTitle));
    }

    private void rateUs(){
        // Two steps: requestReviewFlow fetches a ReviewInfo, then launchReviewFlow shows the
        // review card with it. Success of the second step means only that the flow finished, not
        // that a review was written or the card appeared, so the thanks toast can show either way.
        // Failures of either step are only logged.
        manager = ReviewManagerFactory.create(MainActivity.this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task ->{
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);

                flow.addOnSuccessListener(result -> Toast.makeText(MainActivity.this, getString(R.string.rateUs_thankReview),Toast.LENGTH_SHORT).show())
                        .addOnFailureListener(e -> Log.w("TAG", "Rating failed"));
            }
        }).addOnFailureListener(e -> Log.w("TAG", "Rating failed"));
    }
}
