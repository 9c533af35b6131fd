/*
 * Handles a tap on a row's play icon according to the item's media type. LOCAL items play at once
 * through the adapter. CHANNEL items open the channel search unless the child lock is enforced and
 * YouTube search is not allowed; in that case a PIN dialog with request code 100 is shown first.
 * Every other type plays only while Wi-Fi is on. Otherwise an alert offers OK, Cancel and a Wi-Fi
 * settings button, whose PinPromptListener asks for the PIN before the settings screen opens.
 */
package app.search.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.Utility;

class ItemClickListener implements View.OnClickListener {
    /**
     * The adapter supplies the context and the static bridges used below, and info is the row this
     * listener was bound to.
     */
    final VideoListAdapter adapter;
    final MediaInfo info;

    ItemClickListener(VideoListAdapter adapter, MediaInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View x) {
        if (info.getMediaType() == MediaInfo.MediaType.LOCAL) {
            VideoListAdapter.playItem(adapter, info);
        } else if (info.getMediaType() == MediaInfo.MediaType.CHANNEL) {
            // enforceChildLock receives the adapter's context cast to Activity, so channel rows
            // need the adapter to be built with an Activity context.
            if (Utility.enforceChildLock((Activity) adapter.context) && !Utility.isYouTubeSearchAllowed(adapter.context)) {
                VideoListAdapter.requestPinForChannel(adapter, 100, info.path, info.title);
            } else {
                VideoListAdapter.openChannel(adapter, info.path, info.title);
            }
        } else {
            if (Utility.isWifiOn(adapter.context)) {
                VideoListAdapter.playItem(adapter, info);
            } else {
                if (info.getMediaType() != MediaInfo.MediaType.LOCAL) {
                    Intent intent = new Intent();
                    // An explicit component points the intent at the system Wi-Fi settings screen;
                    // PinOkListener starts it only after the PIN is accepted.
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.context);
                    alertDialogBuilder.setTitle(android.R.string.dialog_alert_title);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.setMessage(StringResources.home_e_no_internet);
                    // OK and Cancel have null listeners, so either one just closes the alert.
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
                    alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                    alertDialogBuilder.setNeutralButton(StringResources.home_dg_wifi_settings, new PinPromptListener(this, intent));
                    alertDialogBuilder.create().show();
                }
            }
        }
    }
}
