/*
 * Starts YouTube playback either inside the app or through an external app, chosen per call from
 * the playback setting that Utility returns. Internal playback sends YTPlayerActivity a
 * YoutubeVideoEntry and a media type under the two extra keys below. External playback resolves an
 * ACTION_VIEW intent through PackageManager and prefers an activity whose package name contains
 * "youtube". A static flag shared by all callers makes the first external request show a
 * confirmation dialog instead, and that dialog's OK button re-enters the external path. A media
 * path may hold several comma-separated URLs, and only the first is used.
 */
package com.dalnolor.kidsvideoplayer.youtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.OnYouTubeInfo;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoPlayerActivity;

import java.util.List;

public class MediaLauncher implements OnYouTubeInfo {
    public static final String YOUTUBE_ITEM = "YOUTUBE_ITEM_EXTRA";
    public static final String TYPE_ITEM = "TYPE_EXTRA";
    /**
     * Only this class can change this private flag, and it only ever sets it to false, so the
     * warning dialog appears at most once while the class stays loaded.
     */
    private static boolean displayYouTubeWarning = true;

    public static void play(Activity context, MediaInfo media) {
        // Any value other than the external constant, including an unknown one, falls through to
        // internal playback.
        if (Utility.getYouTubePlaybackValue(context).equals(Utility.YOUTUBE_PLAYBACK_EXTERNAL))
            playYouTubeVideoExternally(context, media);
        else
            playYouTubeVideoInternally(context, media);
    }

    public static String getYouTubeVideoId(MediaInfo media) {
        // For a path "urlA,urlB" the id is taken from "urlA". A path with no comma yields a
        // one-element array holding the whole path.
        String[] urls = media.path.split(",");
        String url = null;
        url = urls[0];
        return YoutubeUtils.getYouTubeIdFromURL(url);
    }

    private static void play(Context context, String url) {
        Intent ni = new Intent(context, YTPlayerActivity.class);
        ni.putExtra("YOUTUBE_URL", url);
        context.startActivity(ni);
    }


    /**
     * Play the  Youtube video embedded within our appp.
     * YTPlayerActivity is launched to handle this.
     *
     * @param context
     * @param media
     */
    private static void playYouTubeVideoInternally(Activity context, MediaInfo media) {
        Intent intent = new Intent(context, YTPlayerActivity.class);

        String url = null;
        MediaInfo.MediaType type = media.getMediaType();
        url = media.path.split(",")[0];
        String id = YoutubeUtils.getYouTubeIdFromURL(url);
        // The entry carries the stored media's id, while the raw-URL overload below passes 0
        // because it has no stored row.
        YoutubeVideoEntry entry = new YoutubeVideoEntry(media.title, id, false, media.id);
        intent.putExtra(YOUTUBE_ITEM, entry);
        // The media's own type is forwarded here, whereas the raw-URL overload always sends
        // YOUTUBE.
        intent.putExtra(TYPE_ITEM, type);
        context.startActivity(intent);
    }

    public static Uri getYoutubeUri(String url) {
        String url2 = "http://www.youtube.com/api/manifest/dash/id/bf5bb2419360daf1/source/youtube?as=fmp4_audio_clear,webm2_sd_hd_clear&sparams=ip,ipbits,expire,source,id,as&ip=0.0.0.0&ipbits=0&expire=19000000000&signature=249B04F79E984D7F86B4D8DB48AE6FAF41C17AB3.7B9F0EC0505E1566E59B8E488E9419F253DDF413&key=ik0";
        return Uri.parse(url2);
    }

    /**
     * Public entry point for a bare URL and title with no MediaInfo, for example one not saved in
     * the database.
     */
    public static void playYouTubeVideoInternally(Activity context, String url, String title) {
        Intent intent = new Intent(context, YTPlayerActivity.class);

        MediaInfo.MediaType type = MediaInfo.MediaType.YOUTUBE;
        String id = YoutubeUtils.getYouTubeIdFromURL(url);
        YoutubeVideoEntry entry = new YoutubeVideoEntry(title, id, false, 0);
        intent.putExtra(YOUTUBE_ITEM, entry);
        intent.putExtra(TYPE_ITEM, type);
        context.startActivity(intent);
    }


    /**
     * Play the YouTube Video external from the default app.
     *
     * @param context
     * @param media
     */
    private static void playYouTubeVideoExternally(final Activity context, final MediaInfo media) {
        // The first call only shows the dialog and returns. Because the flag is cleared before the
        // dialog opens, the OK handler's call to this method skips this branch and plays the
        // video.
        if (displayYouTubeWarning) {
            displayYouTubeWarning = false;
            displayYouTubePlayExternalWarning(context, media);
            return;
        }
        String url = null;
        MediaInfo.MediaType type = media.getMediaType();
        String[] urls;
        urls = media.path.split(",");
        url = urls[0];

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean isYouTubeFound = false;
        // MATCH_DEFAULT_ONLY limits the list to activities that accept CATEGORY_DEFAULT, which are
        // the ones startActivity could launch for this implicit intent.
        List<ResolveInfo> resolvers = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolvers) {
            // When several packages match, each match overwrites the component, so the last
            // matching resolver in the list is the one launched.
            if (resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.packageName.contains("youtube")) {
                isYouTubeFound = true;
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
        }
        if (isYouTubeFound) {
            context.startActivity(intent);
        } else if (!resolvers.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.home_e_youtube_not_found, Toast.LENGTH_SHORT).show();
            // The fallback intent carries no extras, so the media is stored in the shared holder
            // before VideoPlayerActivity starts so that the player can find it.
            GlobalDataHolder.GetInstance(context.getApplicationContext()).setCurrentRunningMedia(media);
            intent = new Intent(context, VideoPlayerActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onYouTubeInfoRetrieve() {
    }

    /**
     * Cancel only dismisses the dialog. The flag is already false, so the next external request
     * plays the video without asking again.
     */
    private static void displayYouTubePlayExternalWarning(final Activity context, final MediaInfo mediaInfo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(android.R.string.dialog_alert_title);
        alert.setMessage(R.string.home_n_leaving_youtube);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                playYouTubeVideoExternally(context, mediaInfo);
            }
        });
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.show();
    }
}
