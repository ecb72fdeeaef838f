/*
 * Launches the app under Robolectric against a BackendServer, follows it through each activity it
 * starts, then reports on the last one. start does the launch and the follow loop. open builds
 * each activity from its intent through a full lifecycle. printTexts walks the final screen's view
 * tree depth first.
 */
package com.evnenia.superbean;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import beanserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start harness, not a test: starts the backend stand-in on loopback, points the app at it,
 * launches the manifest's launcher activity under Robolectric, runs the main looper through the
 * splash, then prints what the screen shows and writes a screenshot to target/start-screen.png.
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        // Set before any activity is built, so the app's first requests already go to this server.
        System.setProperty("superbean.backend", server.url());
        try {
            // The launcher is resolved from the manifest, so the manifest must declare one in this
            // package. setClassName makes the intent explicit for open.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Activity activity = open(launch);
            // Runs for at least 8 seconds of wall time. Each pass runs due main-looper tasks,
            // moves the looper clock on 50 ms and sleeps 50 ms so background threads can answer. A
            // newly started activity, such as the one after the splash, replaces the current one
            // and pushes the deadline to at least 3 seconds later. So a switch at second 7 ends
            // the loop near second 10.
            long end = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    activity = open(next);
                    end = Math.max(end, System.currentTimeMillis() + 3000);
                }
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Resumed activity: " + activity.getClass().getName());
            System.out.println("Visible texts:");
            printTexts(root);
            // The decor view size comes from the layout done by setup; with the configured xhdpi
            // qualifier each dp is 2 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // Stops the server even when launching or drawing throws.
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
