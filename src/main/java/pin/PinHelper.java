package pin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.dalnolor.kidsvideoplayer.Utility;

/**
 * The parent's PIN and the lock state. Both belong to Kids Place, a separate app; this class asks
 * it through its lock provider (content://com.dalnolor.kidsplace.lock, ContentResolver.call). When
 * Kids Place is missing there is no PIN: getPinStatus answers -1 and any entry is accepted.
 */
public final class PinHelper {

    public static final Uri KIDS_PLACE_LOCK = Uri.parse("content://com.dalnolor.kidsplace.lock");
    /** getPinStatus when no PIN is set (or Kids Place is missing). */
    public static final int NO_PIN = -1;

    private PinHelper() {
    }

    private static Bundle call(Context context, String method, String arg) {
        try {
            return context.getContentResolver().call(KIDS_PLACE_LOCK, method, arg, null);
        } catch (IllegalArgumentException | SecurityException kidsPlaceMissing) {
            return null;
        }
    }

    private static Bundle state(Context context) {
        Bundle state = call(context, "getState", null);
        return state != null ? state : new Bundle();
    }

    public static String getPinHint(Context context) {
        return state(context).getString("pinHint", "");
    }

    /** The PIN's state in Kids Place: NO_PIN, or 1 when a PIN is set. */
    public static int getPinStatus(Context context) {
        return state(context).getInt("pinStatus", NO_PIN);
    }

    public static boolean isKidsPlaceRunning(Context context) {
        return state(context).getBoolean("running", false);
    }

    public static boolean verifyPin(Context context, String pin) {
        if (getPinStatus(context) == NO_PIN) {
            return true;
        }
        Bundle answer = call(context, "verifyPin", pin);
        return answer != null && answer.getBoolean("valid", false);
    }

    /** Lets a permission dialog of the system show while Kids Place locks the device. */
    public static void prepareForPermissionRequest(Context context) {
        call(context, "prepareForPermissionRequest", context.getPackageName());
    }

    /** Lets the child lock open the given app (the store, for a rating). */
    public static void allowPackage(Activity activity, String packageName) {
        call(activity, "allowPackage", packageName);
    }

    /** Ends the child lock so that the parent can leave to the given app. */
    public static void unlockKidsPlace(Activity activity, String packageName) {
        if (call(activity, "unlock", packageName) == null) {
            Utility.logMsg("Kids Place is not installed", "PinHelper");
        }
    }
}
