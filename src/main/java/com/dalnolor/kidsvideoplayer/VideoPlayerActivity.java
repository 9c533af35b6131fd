/*
 * Plays one media item from the shared PlaybackSession full screen in a VideoView and locks the
 * device keys while it plays. onResume picks the item through playCurrentVideo, which falls back
 * to selectPlayableMedia to restore the last saved item and position; the prepared listener then
 * starts playback. onPlaybackCompleted follows the on-stop setting to repeat, play the next or a
 * random item, or close. Playback errors lead to showExternalPlayerPrompt and
 * launchExternalPlayer, which hand the item to another app, and a PIN dialog guards leaving and
 * the external player when child lock is on. onPause stores the position, and a later onResume
 * seeks back to it.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.dalnolor.kidsvideoplayer.MediaInfo.MediaType;

import pin.PinHelper;
import com.dalnolor.kidsvideoplayer.youtube.MediaLauncher;

public class VideoPlayerActivity extends Activity {

    /**
     * Codes returned by Utility.getOnVideoStopSetting; onPlaybackCompleted maps each one to an
     * action, and any other value repeats the current item.
     */
    private static final int ONVIDEOSTOP_EXITAPP = 1;
    private static final int ONVIDEOSTOP_REPEAT = 2;
    private static final int ONVIDEOSTOP_PLAYNEXT = 3;
    private static final int ONVIDEOSTOP_PLAYRANDOM = 4;
    private static final int ONVIDEOSTOP_GOTONEXTVIDEO = 5;
    /**
     * Request codes passed to showPinDialog; after a correct PIN they decide whether to launch the
     * external player or close the activity.
     */
    private static final int ONLOAD_EXTERNAL_PLAYER_REQUEST = 2;
    private static final int ON_EXIT_PIN_REQUEST = 1;
    private String currentPath;
    /**
     * Milliseconds to seek to on the next playCurrentVideo; -1 means start from the beginning, and
     * the value is reset to -1 once applied.
     */
    private int seekPosition = -1;
    private MediaController mediaController;
    /**
     * True while a MediaController is attached; detachMediaController clears it so the next touch
     * builds a fresh controller.
     */
    private boolean controllerShown = false;
    private boolean isReady = true;
    /**
     * Set once an external app has been asked to play the item, so the next onResume closes this
     * activity instead of playing again.
     */
    private boolean externalPlayerLaunched = false;
    /**
     * Keeps overlapping player errors from stacking prompts; the external-player dialog buttons
     * and onResume clear it.
     */
    private boolean handlingError = false;
    /**
     * Limits the child-lock warning toast in onResume to one showing for each activity instance.
     */
    private boolean kpNotRunningShown = false;
    private AlertDialog pinDialog;

    private PlaybackSession playbackSession;

    private VideoDao mediaDatabase;

    private MediaInfo currentMedia;

    private VideoView videoView;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Home, call and search are swallowed on key down, and home and search also on key up, so
        // that none of them reaches the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keycode = event.getKeyCode();
            if (keycode == KeyEvent.KEYCODE_HOME) {
                //Home button is blocked here.
                return true;
            } else if (keycode == KeyEvent.KEYCODE_BACK) {
                // With child lock enforced and the back button locked, back opens the PIN dialog,
                // and only a correct PIN closes the player.
                if (Utility.enforceChildLock(this) && Utility.isBackBtnLocked(getApplicationContext())) {
                    Utility.logDebug("back button locked", "VideoPlayerActivity");
                    showPinDialog(ON_EXIT_PIN_REQUEST);
                    return true;
                } else {
                    Utility.logDebug("back button not locked", "VideoPlayerActivity");
                    return super.dispatchKeyEvent(event);
                }
            } else if ((keycode == KeyEvent.KEYCODE_CALL) || (keycode == KeyEvent.KEYCODE_SEARCH)) {
                //Call button and search button are blocked here.
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            int keycode = event.getKeyCode();
            if ((keycode == KeyEvent.KEYCODE_HOME) || (keycode == KeyEvent.KEYCODE_SEARCH)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.logDebug("onCreate", "VideoPlayerActivity");
        // PlaybackSession is shared across the app and holds the media list and the current item
        // that this activity plays.
        playbackSession = PlaybackSession.getInstance(getApplicationContext());
        setContentView(LayoutIds.video_player);
        WindowHelper.applyInsets(this, ResourceIds.content_root);
        videoView = (VideoView) findViewById(ResourceIds.videoView);
        // When a clip ends, the on-stop setting decides what happens next.
        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoPlayerActivity.this.onPlaybackCompleted();
            }
        });
        videoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int arg2) {
                // A prompt is already open for an earlier error, so this one is reported as
                // handled and nothing more is shown.
                if (handlingError) {
                    return true;
                }
                // Unknown and server-died errors are reported as handled and offer an external
                // player; any other error shows a toast and returns false, leaving the VideoView's
                // own error handling in place.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                        try {
                            handlingError = true;
                            showExternalPlayerPrompt(StringResources.errorPlayingVideo3);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }

                    }
                    default: {

                        Toast.makeText(getApplicationContext(), StringResources.errorPlayingVideo1, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
        });
        videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts here, not in playCurrentVideo, because the VideoView is only
                // ready once it has prepared.
                if (videoView != null) {
                    try {
                        // A local item that reports no duration is treated as unplayable and gets
                        // the external-player prompt instead of starting.
                        if ((videoView.getDuration() <= 0) && (currentMedia.getMediaType() == MediaType.LOCAL)) {
                            if ((currentMedia.getMediaType() != MediaType.YOUTUBE) && (currentMedia.getMediaType() != MediaType.USER_PLAYLIST)) {
                                showExternalPlayerPrompt(StringResources.errorPlayingVideoYouTube);
                            } else {
                                showExternalPlayerPrompt(StringResources.errorPlayingVideo);
                            }
                        } else {
                            videoView.start();
                        }
                    } catch (Exception ex) {
                        Utility.logException("onPrepared", "VideoPlayerActivity", ex);
                    }
                }
            }
        });
        if (PlaybackSession.sdkVersion >= 11) {
            getWindow().getDecorView().setSystemUiVisibility(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.logDebug("onDestroy", "VideoPlayerActivity");
        // Playback is stopped and the view reference dropped, and the DAO opened by RemoveAppTask
        // is closed if one was created.
        if ((videoView != null) && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        videoView = null;
        if (mediaDatabase != null) {
            try {
                mediaDatabase.close();
                mediaDatabase = null;
            } catch (Exception ex) {
                Utility.logException("onDestroy::dbAdapter", "VideoPlayerActivity", ex);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Utility.logDebug("onPause", "VideoPlayerActivity");
            // Position and item id are saved only while the clip is playing, both in memory and
            // through Utility. A clip paused at 42,000 ms resumes there on the next onResume, or
            // through selectPlayableMedia after a restart.
            if ((videoView != null) && videoView.isPlaying()) {
                seekPosition = videoView.getCurrentPosition();
                videoView.pause();
                currentMedia = playbackSession.getCurrentMedia();
                if (currentMedia != null) {
                    Utility.setLastVideoId(getApplicationContext(), currentMedia.id);
                    Utility.setLastVideoPos(getApplicationContext(), seekPosition);
                }
            }
            // The controller is detached so that it is not left attached while the activity is in
            // the background, and an open PIN dialog is dismissed.
            detachMediaController();
            if ((pinDialog != null) && pinDialog.isShowing()) {
                pinDialog.dismiss();
                pinDialog = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handlingError = false;
        Utility.logDebug("onResume", "VideoPlayerActivity");
        // Returning from an external player ends this activity rather than starting the item again
        // here.
        if (externalPlayerLaunched) {
            closeActivity();
            return;
        }
        try {
            // With child lock enabled and no loading in progress, Utility.handleKpIntegration runs
            // when PinHelper's running check reports false.
            if (!PlaybackSession.isLoading() && Utility.isChildLockEnabled(getApplicationContext()) && !PinHelper.isKidsPlaceRunning(this)) {
                Utility.handleKpIntegration(this);
            }
            boolean isKPRunning = PinHelper.isKidsPlaceRunning(this);
            // The session's loading flag ends up true exactly when PinHelper's running check
            // reports false, and that state triggers the one-time warning toast below.
            PlaybackSession.setLoading(isKPRunning != true);
            if (PlaybackSession.isLoading() && Utility.isChildLockEnabled(getApplicationContext()) && !kpNotRunningShown) {
                kpNotRunningShown = true;
                Toast.makeText(getApplicationContext(), StringResources.KPNotRunningMsg, Toast.LENGTH_LONG).show();
            }
            // The keep-screen-on window flag follows the user setting each time the activity
            // resumes.
            if (Utility.getKeepScreenOnSetting(getApplicationContext())) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) {
            Utility.logException("onResume::KPUtility.isKidsPlaceRunning", "VideoPlayerActivity", ex);
        }
        // Runs even if the setup above threw, so playback always resumes or restarts on each
        // visible return.
        playCurrentVideo();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The current item and a timestamp are written through Utility off the main thread.
        AsyncTask.execute(() -> saveLastPlayed());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-down events are consumed; they show a new controller unless one is already
        // shown or the setting hides controls.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                if ((!controllerShown) && (!Utility.isVideoControllerHidden(getApplicationContext()))) {
                    Utility.logDebug("Showing Media Controller", "VideoPlayerActivity");
                    showMediaController();
                }
                return true;
            } catch (Exception ex) {
                Utility.logException("onTouchEvent", "VideoPlayerActivity", ex);
                return false;
            }
        } else {
            return false;
        }
    }

    protected void onPlaybackCompleted() {
        // Called from the VideoView completion listener; the go-to-next code does nothing and
        // leaves the finished clip on screen.
        switch (Utility.getOnVideoStopSetting(getApplicationContext())) {
            case ONVIDEOSTOP_EXITAPP: {
                closeActivity();
                break;
            }
            case ONVIDEOSTOP_REPEAT: {
                playCurrentVideo();
                break;
            }
            case ONVIDEOSTOP_PLAYNEXT: {
                playNextVideo();
                break;
            }
            case ONVIDEOSTOP_PLAYRANDOM: {
                playRandomVideo();
                break;
            }
            case ONVIDEOSTOP_GOTONEXTVIDEO:
                break;
            default:
                playCurrentVideo();
                break;
        }
    }

    private void saveLastPlayed() {
        // The timestamp is in whole seconds: currentTimeMillis of 5,000 ms gives 5, and the cast
        // to int keeps it as an int.
        Utility.updateDatabase(getApplicationContext(), PlaybackSession.getInstance(this).getCurrentMedia(), (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * Picks the item to play when the session has none. It looks for the item whose id matches
     * Utility's last video id and restores its saved position, otherwise it takes the first item.
     * It returns false only for a null or empty list, and callers then close the activity.
     */
    private boolean selectPlayableMedia() {
        ArrayList<MediaInfo> medias = playbackSession.getMediaList();
        if (medias != null && medias.size() > 0) {
            int lastVideo = Utility.getLastVideoId(getApplicationContext());
            // -1 is the id value that skips the search for a previously played item.
            if (lastVideo != -1) {
                for (int i = 0; i < medias.size(); i++) {
                    MediaInfo temp = medias.get(i);
                    if (temp.id == lastVideo) {
                        currentMedia = temp;
                        seekPosition = Utility.getLastVideoPos(getApplicationContext());
                        break;
                    }
                }
            }
            // The field is null when this runs from playCurrentVideo, so a failed search falls
            // back to the first item.
            if (currentMedia == null) {
                currentMedia = medias.get(0);
            }
            playbackSession.setCurrentMedia(currentMedia);
            return true;
        }
        return false;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Setting a null controller removes it from the VideoView, and the shown flag is reset to
     * match.
     */
    private void detachMediaController() {
        mediaController = null;
        videoView.setMediaController(mediaController);
        controllerShown = false;
    }

    /**
     * Shown when a local item's file is missing. Remove deletes the entry through RemoveAppTask,
     * which closes the activity when it finishes, while Cancel closes the activity at once.
     */
    private void showRemoveAppDialog() {
        new AlertDialog.Builder(this)
                .setTitle(StringResources.remove_app)
                .setMessage(StringResources.error_app_launch)
                .setPositiveButton(StringResources.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            MediaInfo currentMedia = PlaybackSession.getInstance(getApplicationContext()).getCurrentMedia();
                            if (currentMedia != null) {
                                Toast.makeText(getApplicationContext(), StringResources.remove_app_msg, Toast.LENGTH_LONG).show();
                                new RemoveAppTask().execute(currentMedia, null, null);
                            }
                        } catch (Exception e) {
                            Utility.logException("openOptionsDeleteAppDialog", "VideoPlayerActivity", e);
                        }
                    }
                })
                .setNegativeButton(StringResources.cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                                closeActivity();
                            } catch (Exception e) {
                            }
                        }
                    }
                }).show();
    }

    /**
     * Advances by row id through the session's selected items, wrapping around. With ids [7, 9, 4]
     * and the current item 4 at index 2, the next index 3 passes the last index 2, so playback
     * wraps to index 0, id 7. An item that is not among the selected items moves through the full
     * media list instead.
     */
    private void playNextVideo() {
        // Records the finished item before the current item changes.
        saveLastPlayed();
        long currentVideoId = playbackSession.getCurrentMedia().rowId;
        ArrayList<Long> savedVideos = playbackSession.getSelectedItems();
        int index = savedVideos.indexOf(currentVideoId);
        if (index >= 0) {
            int nextVideoIndex = index + 1;
            if (nextVideoIndex > (savedVideos.size() - 1)) {
                nextVideoIndex = 0;
            }
            MediaInfo nextMedia = playbackSession.getMediaById(savedVideos.get(nextVideoIndex));
            playbackSession.setCurrentMedia(nextMedia);
            // The next item starts from zero, not from any position saved for the previous one.
            seekPosition = -1;
            playCurrentVideo();
        } else {
            try {
                //not playing a saved video, play the next one in current list
                ArrayList<MediaInfo> videos = playbackSession.getMediaList();
                if ((videos != null) && (videos.size() > 0)) {
                    int currentIndex = videos.indexOf(playbackSession.getCurrentMedia());
                    // An item that is not in the list (index -1) restarts at the first entry, the
                    // same as wrapping past the end.
                    if ((currentIndex == (videos.size() - 1)) || (currentIndex == -1)) {
                        //current video is the last one, play the first one
                        currentIndex = 0;
                    } else {
                        //start playing next video
                        currentIndex += 1;
                    }
                    MediaInfo nextMedia = videos.get(currentIndex);
                    playbackSession.setCurrentMedia(nextMedia);
                    seekPosition = -1;
                    playCurrentVideo();
                }
            } catch (Exception e) {
                // If the list lookup fails, the current item is played again rather than stopping.
                playCurrentVideo();
            }
        }
    }

    private void playRandomVideo() {
        try {
            ArrayList<MediaInfo> videos = playbackSession.getMediaList();
            // A list of one item skips the draw and replays it; with more items the draw can pick
            // the current item again.
            if ((videos != null) && (videos.size() > 1)) {
                int size = videos.size();
                SecureRandom secureRandomGenerator = new SecureRandom();
                int randomIndex = secureRandomGenerator.nextInt(size);
                MediaInfo randomMedia = videos.get(randomIndex);
                if (randomMedia != null) {
                    playbackSession.setCurrentMedia(randomMedia);
                    seekPosition = -1;
                }
                playCurrentVideo();
            } else {
                playCurrentVideo();
            }
        } catch (Exception e) {
            Utility.logException("playRandomVideo", "VideoPlayerActivity", e);
            playCurrentVideo();
        }
    }

    /**
     * Loads the session's current item into the VideoView, or closes the activity when none can be
     * chosen. Local items need an existing file, streaming types take a field of the
     * comma-separated path, and any other type uses the path as a URI. The prepared listener
     * starts playback after this returns.
     */
    private void playCurrentVideo() {
        try {
            currentMedia = playbackSession.getCurrentMedia();
            if (currentMedia == null) {
                boolean videoPlayable = selectPlayableMedia();
                if (!videoPlayable) {
                    // After closing, currentMedia is still null, so the load below is skipped.
                    closeActivity();
                }
            }
            if (currentMedia != null) {
                try {
                    if (currentMedia.getMediaType() == MediaType.LOCAL) {
                        File file = new File(currentMedia.path);
                        if (!file.exists()) {
                            showRemoveAppDialog();
                            return;
                        }
                        currentPath = file.getAbsolutePath();
                        videoView.setVideoPath(currentPath);
                    } else if (MediaType.YOUTUBE.equals(currentMedia.getMediaType()) ||
                            MediaType.POPULAR.equals(currentMedia.getMediaType()) ||
                            MediaType.USER_PLAYLIST.equals(currentMedia.getMediaType()) ||
                            MediaType.TEATIME.equals(currentMedia.getMediaType())) {
                        // When the store id equals Utility.amazonStoreId, playback is handed to
                        // MediaLauncher and this activity finishes. Otherwise the fourth
                        // comma-separated field of the path is the stream address, and a path with
                        // fewer than four fields throws and is caught below.
                        if (Utility.getStoreId(getApplicationContext()).equals(Utility.amazonStoreId)) {
                            MediaLauncher.play(this, currentMedia);
                            finish();
                        } else {
                            String[] splits = currentMedia.path.split(",");
                            currentPath = splits[3];
                            videoView.setVideoURI(Uri.parse(currentPath));
                        }
                    } else {
                        currentPath = currentMedia.path;
                        videoView.setVideoURI(Uri.parse(currentPath));
                    }
                    // A saved position is applied once and then cleared, so a later repeat or next
                    // item starts from zero.
                    if (seekPosition > 0) {
                        videoView.seekTo(seekPosition);
                        seekPosition = -1;
                    }
                    videoView.requestFocus();
                } catch (Exception e) {
                    Utility.logException("playVideo:playing", "VideoPlayerActivity", e);
                    // A failure while loading stops the player but leaves the activity open.
                    if (videoView != null) {
                        videoView.stopPlayback();
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    StringResources.errorPlayingVideo,
                    Toast.LENGTH_LONG).show();
            Utility.logException("playVideo", "VideoPlayerActivity", e);
        }
    }

    /**
     * Shows the given message with a single OK button that closes the activity; it is used when
     * the external player cannot be launched.
     */
    private void showPlaybackErrorDialog(int error_resourceId) {
        Utility.trackPage("/ErrorPlayingVideoMsg", getApplicationContext());
        new AlertDialog.Builder(this)
                .setTitle(StringResources.errorPlayingVideoTitle)
                .setMessage(error_resourceId)
                .setNeutralButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                                closeActivity();
                            } catch (Exception e) {
                            }
                        }
                    }
                }).show();
    }

    private void showMediaController() {
        // A new controller is built on every show; after detachMediaController the old one is not
        // reused.
        MediaController controller = new MediaController(this);
        videoView.setMediaController(controller);
        controller.show();
        controllerShown = true;
    }

    /**
     * Offers to play the current item in another app after the built-in player fails. OK launches
     * it, going through the PIN dialog first when child lock is on and PinHelper reports a PIN
     * status other than -1, while No closes the activity. Both buttons clear handlingError in
     * finally, so a later error can prompt again.
     */
    private void showExternalPlayerPrompt(int message) {
        try {
            Utility.trackPage("/ShowOtherVideoPlayerMsg", this);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(LayoutIds.external_videoplayer_prompt, null);
            alertDialog.setTitle(StringResources.errorPlayingVideoTitle);
            alertDialog.setMessage(message);
            alertDialog.setView(layout);
            alertDialog.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            try {
                                dialog.dismiss();
                                if (Utility.isChildLockEnabled(getApplicationContext()) && (PinHelper.getPinStatus(getApplicationContext()) != -1)) {
                                    showPinDialog(ONLOAD_EXTERNAL_PLAYER_REQUEST);
                                } else {
                                    launchExternalPlayer();
                                }
                            } catch (Exception e2) {
                                Utility.logException("failed to play video", "VideoPlayerActivity", e2);
                                // If the launch throws, for example because no app handles the
                                // intent, the error dialog offers only to close.
                                showPlaybackErrorDialog(StringResources.errorPlayingVideo2);
                            }
                        } finally {
                            handlingError = false;
                        }
                    } else {
                        handlingError = false;
                    }
                }
            });
            alertDialog.setNegativeButton(StringResources.noBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                            closeActivity();
                            Utility.trackPage("/DeclinedOtherVideoPlayerMsg", getApplicationContext());
                        } catch (Exception e2) {
                        } finally {
                            handlingError = false;
                        }
                    } else {
                        handlingError = false;
                    }
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Utility.logException("showOtherVideoPlayerMsg:", "VideoPlayerActivity", e);
        }
    }

    protected void launchExternalPlayer() {
        if (currentMedia.getMediaType().equals(MediaType.YOUTUBE) || currentMedia.getMediaType().equals(MediaType.USER_PLAYLIST)) {
            String[] splits = currentMedia.path.split(",");
            String url = splits[0];
            Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            boolean youtubeFound = false;
            List<ResolveInfo> launchables = getPackageManager().queryIntentActivities(youtubeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : launchables) {
                String packageName = resolveInfo.activityInfo.packageName;
                if ((packageName != null) && packageName.contains("youtube")) {
                    youtubeFound = true;
                    youtubeIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                }
            }
            if (youtubeFound) {
                startActivity(youtubeIntent);
            } else {
                Toast.makeText(this, StringResources.home_e_youtube_not_found, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(currentMedia.path), "video/*");
                startActivity(intent);
                externalPlayerLaunched = true;
                Utility.trackPage("/AcceptedOtherVideoPlayerMsg", getApplicationContext());
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(currentMedia.path), "video/*");
            startActivity(intent);
            externalPlayerLaunched = true;
            Utility.trackPage("/AcceptedOtherVideoPlayerMsg", getApplicationContext());
        }
    }

    /**
     * Builds a masked numeric PIN prompt. On a correct PIN, the request code picks the action, and
     * any unknown code closes the activity. A wrong PIN only shows a toast, and Cancel does
     * nothing further. A timer dismisses the dialog after 15,000 ms, and onPause dismisses it as
     * well.
     */
    private void showPinDialog(int requestCode) {
        pinDialog = null;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(LayoutIds.enter_pin, null);
        alertDialog.setTitle(StringResources.pin_request);
        alertDialog.setMessage(StringResources.pin_message);
        final EditText pinEditText = (EditText) layout.findViewById(ResourceIds.pin);
        // The phone input type brings up a digit keypad, and the password transformation masks
        // what is typed.
        pinEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        pinEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        alertDialog.setView(layout);
        TextView hintTextView = (TextView) layout.findViewById(ResourceIds.pin_hintTextView);
        hintTextView.setText(PinHelper.getPinHint(getApplicationContext()));
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String confirmation = pinEditText.getText().toString();
                    if (PinHelper.verifyPin(getApplicationContext(), confirmation)) {
                        switch (requestCode) {
                            case ON_EXIT_PIN_REQUEST: {
                                closeActivity();
                                break;
                            }
                            case ONLOAD_EXTERNAL_PLAYER_REQUEST: {
                                launchExternalPlayer();
                                break;
                            }
                            default: {
                                closeActivity();
                                break;
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), StringResources.incorrect_pin, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Utility.logException("showPasswordFields::OK", "VideoPlayerActivity", ex);
                }
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        pinDialog = alertDialog.create();
        // The dialog sits at the top of the screen, and the focus listener keeps the soft keyboard
        // visible while the PIN field has focus.
        pinDialog.getWindow().setGravity(Gravity.TOP);
        pinEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && pinDialog != null) {
                    pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        pinDialog.show();
        // close the PIN dialog automatically after 15 seconds
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    pinDialog.dismiss();
                } catch (Exception e) {
                }
                // The timer is cancelled after it fires so that its thread does not outlive the
                // dialog.
                timer.cancel();
            }
        }, 15000);
    }

    /**
     * Deletes the given item from the video database off the main thread and then closes the
     * activity. Only the first argument is used, and the session's saved list is updated only when
     * the delete succeeds. The DAO is created lazily, and onDestroy closes it.
     */
    private class RemoveAppTask extends AsyncTask<MediaInfo, Integer, Long> {

        protected Long doInBackground(MediaInfo... currentMedias) {
            try {
                if (mediaDatabase == null) {
                    mediaDatabase = new VideoDao(getApplicationContext());
                }
                mediaDatabase.open();
                boolean deleted = mediaDatabase.deleteVideo(currentMedias[0].rowId);
                if (deleted) {
                    PlaybackSession.getInstance(getApplicationContext()).removeFromSaved(currentMedias[0]);
                }
            } catch (Exception ex) {
                Utility.logException("RemoveAppTask:doInBackground:", "VideoPlayerActivity", ex);
            }
            // The result carries no meaning; onPostExecute closes the activity whether or not the
            // delete worked.
            return -1L;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            closeActivity();
        }
    }

}
