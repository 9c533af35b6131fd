/*
 * STAND-IN for the Kids Place SDK (com.dalnolor.kidsplace.sdk), the library of the separate
 * Kids Place app, which no registry serves. Only the call the app makes: asking Kids Place (its
 * lock provider, see KidsPlaceLockProvider) to let the child lock open another app.
 */
package com.dalnolor.kidsplace.sdk;

import android.content.Context;
import android.net.Uri;

public final class KPUtility {

    private KPUtility() {
    }

    public static void addAppToWhiteList(Context context, String packageName) {
        try {
            context.getContentResolver().call(Uri.parse("content://com.dalnolor.kidsplace.lock"), "allowPackage", packageName, null);
        } catch (IllegalArgumentException kidsPlaceMissing) {
            // without Kids Place there is no child lock to open
        }
    }
}
