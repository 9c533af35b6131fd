/*
 * On Android 15 (API 35) and later, pads a given root view of an activity by the system bar insets
 * and turns off the light status bar appearance; earlier releases are left unchanged. Any
 * exception during setup is logged and not rethrown.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class WindowHelper {
    public static void applyInsets(Activity activity, int resourceId)
    {
        if (Build.VERSION.SDK_INT >= 35) {
            // Android 15+
            try {// Apply a listener to handle system window insets
                View root = activity.findViewById(resourceId);
                // The listener runs again whenever insets change, so the padding follows rotation
                // or changing bars.
                androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(
                        root,
                        (view, windowInsets) -> applyInsetsPadding(root, view, windowInsets));
                androidx.core.view.WindowCompat.getInsetsController(activity.getWindow(),
                        activity.getWindow().getDecorView())
                        .setAppearanceLightStatusBars(false);
            }catch (Exception e)
            {
                Utility.logException("Failed to apply insets", "EEA", e);
            }
        }
    }
    private static androidx.core.view.WindowInsetsCompat applyInsetsPadding(View root, View view,
            androidx.core.view.WindowInsetsCompat windowInsets) {
        // Pad the root view by the insets
        androidx.core.graphics.Insets insets = windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        // Padding is set on the captured root, the view the listener was attached to, and replaces
        // any padding it already had.
        root.setPadding(insets.left,
                insets.top,
                insets.right,
                insets.bottom);
        // Returning CONSUMED stops the insets from being passed to child views, so they do not add
        // the same padding again.
        return androidx.core.view.WindowInsetsCompat.CONSUMED;
    }
}
