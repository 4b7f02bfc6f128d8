package com.mobile.srijain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.calravik.jewelfie.core.TestScreens;
import com.calravik.jewelfie.stubserver.StubApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (not a test; the test run leaves it out): runs the app from its launcher activity
 * under Robolectric, in the real JewelFieApp pointed at the stand-in API server (see
 * TestJewelFieApp). It builds SplashPageActivity, runs the main looper while the app's requests
 * run on their threads until the splash opens the next screen, follows it, and for each screen
 * prints its visible texts and, with native graphics, writes a PNG of it to target/screenshots/.
 * <pre>
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Drobolectric.graphicsMode=NATIVE]
 * </pre>
 * Robolectric's native graphics run on x86_64 Linux, macOS and Windows only, so pictures are asked
 * for with that option; without it (as on Arm Linux) the start prints the texts alone.
 */
@RunWith(RobolectricTestRunner.class)
// a tablet's width: the home screen's category pane and landing page then show side by side
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
public class StartApp {

    private static final int MAX_SCREENS = 3;
    private static final long NEXT_SCREEN_WAIT_MILLIS = 30000;
    private static final long SETTLE_MILLIS = 20000;
    private static final long QUIET_MILLIS = 3000;

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in API server: " + StubApiServer.getInstance().getHttpsUrl());
        Activity activity = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        report(activity, 1);
        Intent next = settle(activity, true);
        for (int screen = 2; next != null && next.getComponent() != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> nextClass =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(nextClass, next).setup().get();
            next = settle(activity, false);
            report(activity, screen);
        }
        if (activity instanceof SplashPageActivity) {
            System.out.println("The splash opened no other screen within " + NEXT_SCREEN_WAIT_MILLIS / 1000 + " s.");
        }
    }

    /**
     * Runs the main looper (and its clock) while the app's background requests run, until the
     * activity starts another one, or (unless waiting for the next screen) its visible texts have
     * not changed for a while; returns the started activity's intent, if any.
     */
    private static Intent settle(Activity activity, boolean untilNextScreen) throws InterruptedException {
        long end = System.currentTimeMillis() + (untilNextScreen ? NEXT_SCREEN_WAIT_MILLIS : SETTLE_MILLIS);
        long quietSince = System.currentTimeMillis();
        List<String> lastTexts = texts(activity);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            List<String> texts = texts(activity);
            if (!texts.equals(lastTexts)) {
                lastTexts = texts;
                quietSince = System.currentTimeMillis();
            } else if (!untilNextScreen && System.currentTimeMillis() - quietSince > QUIET_MILLIS) {
                return null;
            }
        }
        return null;
    }

    private static void report(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("---- screen " + screen + ": " + activity.getClass().getName());
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                System.out.println("    " + text);
            }
        }

        View root = activity.getWindow().getDecorView();
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("  (no picture without -Drobolectric.graphicsMode=NATIVE)");
            return;
        }
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            System.out.println("  (not laid out, no picture)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), screen + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getAbsolutePath());
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Texts of the shown TextViews (buttons, fields) under the view, in layout order, blank ones
     * left out, each on one line.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (String text : TestScreens.texts(view)) {
            if (text.trim().length() > 0) {
                texts.add(text.trim().replace('\n', ' '));
            }
        }
        return texts;
    }
}
