/*
 * Shows the terms and conditions page in a WebView under a top bar whose start button closes the
 * screen. The page language follows the locale reported by MyLocation: Hebrew when the language
 * code contains "iw", English otherwise. Views are found before setDataToUi runs because loading
 * the page needs termsWV.
 */
package com.lanrarix.willing.Activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.Location.MyLocation;
import com.lanrarix.willing.Utils.TopBar.TopBarHandler;
import com.lanrarix.willing.Utils.TopBar.TopBarImageButtons;

import java.util.Locale;

public class TermsActivity extends AppCompatActivity {

    private String screenTitle = "";
    private WebView termsWV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        initData();
        initUIViews();
        setDataToUi();

    }

    private void initData(){
        screenTitle = getResources().getString(R.string.nav_terms_n_conditions);
    }

    private void initUIViews(){
        termsWV = (WebView)findViewById(R.id.termsWebView);
    }

    private void setDataToUi(){
        initTopBar();
        MyLocation locationHandler = new MyLocation(this);
        Locale currentLocale = locationHandler.getCurrentLocale();
        // Java reports Hebrew with the legacy code "iw", so this test selects the Hebrew page;
        // every other language, including an empty one, falls back to English.
        if(currentLocale.getLanguage().contains("iw"))
        {
            termsWV.loadUrl("https://terms.example/he");
        }
        else
            termsWV.loadUrl("https://terms.example/en");
    }

    private void initTopBar() {
        TopBarHandler handler = new TopBarHandler(this);
        handler.setCenterText(screenTitle);
        handler.setVisibleButton(TopBarHandler.Buttons.START);
        handler.setUnVisibleButton(TopBarHandler.Buttons.END);
        handler.setButtonImage(TopBarHandler.Buttons.START, R.drawable.ic_chevron_white_right, true);
        handler.setTopButtonsAction(new TopBarImageButtons() {
            @Override
            public void onStartButton() {
                // Closes the screen directly rather than stepping back through the WebView's own
                // history.
                finish();
            }

            @Override
            public void onEndButton() {

            }
        });
    }

}
