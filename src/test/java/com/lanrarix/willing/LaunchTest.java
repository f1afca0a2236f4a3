/*
 * Runs the loading screen with no registered user and checks that it hands over to the intro
 * screen, then builds the intro from the intent it was handed. When the launch.png system property
 * is set, the intro's whole window is drawn into a bitmap and written as a PNG to that path, and
 * native graphics mode lets that drawing produce real pixels.
 */
package com.lanrarix.willing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanrarix.willing.Activities.IntroActivity;
import com.lanrarix.willing.Activities.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher as a new user: past the splash it lands on the intro. With
 * -Dlaunch.png=FILE it saves a picture of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void newUserLandsOnIntro() throws Exception {
        // Called before the loading screen is built, because setup() drives that screen's whole
        // lifecycle at once.
        AppRun.servers();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The test reads the intent the loading screen started rather than following it, then
        // compares only the target class name.
        Intent next = AppRun.nextStarted(loading);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        // Building the intro from the captured intent keeps any extras the loading screen put on
        // it.
        Activity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        assertNotNull(intro.findViewById(R.id.intro_NextBTN));
        String png = System.getProperty("launch.png");
        if (png != null) {
            View screen = intro.getWindow().getDecorView();
            // The size comes from the laid-out decor view, which the qualifier fixes at 360 by 640
            // dp at xhdpi (two pixels per dp).
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
