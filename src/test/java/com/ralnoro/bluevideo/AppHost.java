/*
 * Runs the app as a Robolectric test. After the shared reset it starts WelcomeActivity with the
 * launch intent, advances the looper clock past the splash, builds FragmentTabs from the intent
 * the splash started, then selects each tab in turn. Each screen's decor view is drawn into a
 * bitmap, saved as a PNG, and its visible non-empty texts are printed.
 */
package com.ralnoro.bluevideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.bluevideo.activity.FragmentTabs;
import com.ralnoro.bluevideo.activity.WelcomeActivity;
import com.ralnoro.bluevideo.view.MyFragmentTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): the app run under Robolectric as its host. It starts the backend
 * stand-in, launches the manifest's launcher activity, lets the splash pass, follows it to
 * FragmentTabs, opens each tab, writes a screenshot of each screen to target/screens/ and prints
 * the texts it shows. Not picked up as a test; run it with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        TestSupport.reset();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, and makes it visible so it
        // can be drawn.
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        TestSupport.settle(1500);
        show("00-splash", splash);
        // Moving the main looper's clock forward by 2 s runs the splash's delayed start of the
        // next activity, which Robolectric records rather than launching.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, next).setup().get();
        MyFragmentTabHost host = tabs.findViewById(R.id.mytabhost);
        // Covers indices 0 to 8; file names count from 01 and carry the tab's tag, so index 0
        // gives 01 followed by that tab's tag.
        for (int i = 0; i < 9; i++) {
            host.setCurrentTab(i);
            TestSupport.settle(2500);
            show(String.format("%02d-%s", i + 1, host.getCurrentTabTag()), tabs);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes the
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + file + "):" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that isn't visible is skipped together with its subtree, so only texts on screen
        // are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
