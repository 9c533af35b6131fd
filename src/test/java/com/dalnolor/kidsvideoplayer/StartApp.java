/*
 * Runs the app from its launcher intent as one long test and prints what it shows instead of
 * asserting anything. start builds LaunchActivity, then for up to three hops idles the main
 * looper, prints the visible texts of the current activity and builds the activity it started with
 * that intent, stopping when nothing was started or the intent has no component. The last
 * activity's decor view is laid out at 480 by 800 pixels and saved as target/start-screen.png,
 * with native graphics mode giving the drawing real pixels.
 */
package com.dalnolor.kidsvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host here (the README's start command, not a test of the app): builds
 * LaunchActivity from a launcher intent as a phone would, follows the activity that it starts,
 * prints what each screen shows and saves a screenshot of the last one in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // The hop count caps the walk, so a screen that keeps starting others ends it after three.
        for (int hop = 0; hop < 3; hop++) {
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An implicit intent such as a chooser has no component and ends the walk here.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The class named by the component is loaded and built with the same intent, so its
            // extras reach the new activity.
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(started, next).setup().get();
        }
        screenshot(activity.getWindow().getDecorView());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with text are printed, buttons inside square brackets; children keep the
        // same indent, so the output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            boolean button = view instanceof android.widget.Button;
            System.out.println(indent + (button ? "[" : "") + ((TextView) view).getText() + (button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(View root) {
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            // Measuring at exactly 480 by 800 and laying out at that size gives the view tree its
            // bounds before it is drawn into the bitmap.
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        } catch (Throwable noNativeGraphics) {
            System.out.println("no screenshot here: " + noNativeGraphics);
        }
    }
}
