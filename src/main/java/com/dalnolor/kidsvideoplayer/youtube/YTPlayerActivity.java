/*
 * Plays one YouTube video passed in the launching intent, either through the YouTubePlayer API
 * player (received in onInitializationSuccess) or through an embedded YouTubePlayerView, and adds
 * kid-lock behaviour around it. onCreate reads the video entry, shows a blocking loading dialog
 * and, when custom playback control is enabled, builds a transparent controls dialog whose play
 * button, seek bar and time labels drive and mirror the API player. Taps on the player container
 * show that dialog and hide it after 10 seconds, and the back key can demand a PIN before leaving.
 * When a video ends, a stored setting decides between closing, replaying, moving to the next media
 * or picking a random one from the shared PlaybackSession. The last position is kept in
 * CategoryRegistry under the title text so a later start can resume there, and onStart hands the
 * current media to the database with a timestamp.
 */
package com.dalnolor.kidsvideoplayer.youtube;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.dalnolor.kidsvideoplayer.CategoryRegistry;
import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.MediaInfo.MediaType;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.StyleResources;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoPlayerActivity;
import com.dalnolor.kidsvideoplayer.WindowHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pin.PinHelper;

public class YTPlayerActivity extends YouTubeFailureRecoveryActivity {
    private YouTubePlayerView youTubePlayerView;
    private YouTubePlayer youTubePlayer;
    private YouTubePlayerContainerLayout playerContainer;
    private PlayerCallback playerCallback;
    /**
     * Static and public, so other classes can read the active video; onCreate sets it from the
     * intent entry, playCurrentVideo replaces it, and initPlayerControls and both
     * YouTubePlayerView callbacks load whatever it holds.
     */
    public static String currentVideoId = "";
    /**
     * True only while the user drags the seek bar; the once-a-second progress task also calls
     * setProgress, and this flag stops those updates from seeking the player back into itself.
     */
    public static boolean isSeeking;
    private PlaybackSession playlistManager;
    private MediaInfo currentMedia;
    /**
     * Resume point or saved position for the current media; -1 means none, and it is reset to -1
     * whenever another media is chosen.
     */
    private int selectedIndex = -1;
    /**
     * Starts true so the first onResume after creation does not call play; every later resume may
     * restart a paused player.
     */
    private boolean skipResume = true;

    private ProgressDialog loadingDialog;
    private AlertDialog pinDialog;
    /**
     * Last playback position in milliseconds, written by the progress task and stored in the
     * registry by savePlaybackPosition.
     */
    private int currentTime = 0;
    /**
     * Cleared by closeActivity so that onDestroy skips saving the position; plain finish() calls
     * leave it true and the position is saved.
     */
    private boolean keepPosition = true;
    /**
     * Passes the session's current media and the current Unix time in whole seconds (milliseconds
     * divided by 1000) to Utility.updateDatabase; called from onStart and before playNextVideo
     * moves on.
     */
    private void saveWatchedPosition() {
        Utility.updateDatabase(getApplicationContext(), PlaybackSession.getInstance(this).getCurrentMedia(), (int) (System.currentTimeMillis() / 1000));
    }
    /**
     * Created with no looper argument while the activity is built on the main thread, so the icon
     * runnables posted to it run on the UI thread.
     */
    final Handler handler = new Handler();
    public Dialog controlsDialog;
    private Button playButton;
    private SeekBar seekBar;
    private TextView timePlayedView;
    private TextView videoLengthView;
    /**
     * A fresh Timer and TimerTask pair is made on every onPlaying, because a cancelled Timer
     * cannot take new tasks.
     */
    private Timer progressTimer;
    private TimerTask progressTimerTask;
    private TextView titleView;
    private ImageView logoView;
    /**
     * Replaced each time the controls dialog is shown; cancelled either by its own task after the
     * timeout or by a tap that dismisses the dialog early.
     */
    Timer hideTimer = new Timer();
    /**
     * Cancels the task and its timer; either may still be null if playback never reached
     * onPlaying, and the null checks let this run from onPause or onStopped regardless.
     */
    private void stopProgressTimers() {
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }
    /**
     * Converts milliseconds to "m:ss"-style text, adding an hours field only when non-zero; e.g.
     * 3725000 ms gives 3725 s, so 5 seconds, 2 minutes, 1 hour, "1:02:05", while 65000 ms gives
     * "01:05".
     */
    private String formatTime(int time) {
        int totalSeconds = time / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = (totalSeconds / 60) / 60;
        return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes, seconds);
    }
    /**
     * Chooses the starting media for the session: the entry whose id matches the saved last video
     * id, together with its saved position, or else the first entry; returns false only when the
     * list is null or empty.
     */
    private boolean selectInitialMedia() {
        ArrayList<MediaInfo> medias = playlistManager.getMediaList();
        if (medias != null && medias.size() > 0) {
            int savedVideoId = Utility.getLastVideoId(getApplicationContext());
            // -1 from getLastVideoId means nothing was saved, so the search is skipped and the
            // first entry is used.
            if (savedVideoId != -1) {
                for (int i = 0; i < medias.size(); i++) {
                    MediaInfo m = (MediaInfo) medias.get(i);
                    if (m.id == savedVideoId) {
                        currentMedia = m;
                        selectedIndex = Utility.getLastVideoPos(getApplicationContext());
                        break;
                    }
                }
            }
            // Also reached when a saved id exists but is no longer in the list.
            if (currentMedia == null) {
                currentMedia = (MediaInfo)medias.get(0);
            }
            // Stores the choice back in the shared session, so later calls to getCurrentMedia see
            // it.
            playlistManager.setCurrentMedia(currentMedia);
            return true;
        }
        return false;
    }

    /**
     * Used for exits that should not keep a resume position, such as a correct PIN or the end
     * setting 1.
     */
    private void closeActivity() {
        keepPosition = false;
        finish();
    }
     final String youtubePackage = "com.google.android.youtube";
    boolean isYoutubeInstalled = true;
    /**
     * Returns false whatever package name is passed, so onCreate takes its YouTubePlayerView
     * branch.
     */
    private boolean isPackageInstalled(String packagename) {
        return false;
    }


    /**
     * Saves the watched position, then advances the session to the entry after the current one,
     * wrapping around; with three entries, index 1 becomes 2 and index 2 becomes 0.
     */
    private void playNextVideo() {
        try {
            saveWatchedPosition();

            ArrayList<MediaInfo> medias = playlistManager.getMediaList();
            if (medias != null && medias.size() > 0) {
                int currentIndex = medias.indexOf(playlistManager.getCurrentMedia());
                // indexOf returns -1 when the current media is not in the list, which also
                // restarts at the first entry.
                if (currentIndex == medias.size() -1 || currentIndex == -1)
                    currentIndex = 0;
                else
                    currentIndex++;

                playlistManager.setCurrentMedia((MediaInfo) medias.get(currentIndex));
                selectedIndex = -1;
                playCurrentVideo();
            }
        }
        catch (Exception ex) {
            // Any failure while advancing falls back to replaying whatever the session currently
            // holds.
            playCurrentVideo();
        }
    }
    /**
     * Picks a uniformly random entry, which may be the one just played, and plays it; with zero or
     * one entries it simply replays the current media.
     */
    private void playRandomVideo() {
        try {
            ArrayList<MediaInfo> medias = playlistManager.getMediaList();
            if ((medias != null) && (medias.size() > 1)){
                int numMedia = medias.size();
                // nextInt(numMedia) returns a value from 0 to numMedia - 1, so the index always
                // lies inside the list.
                MediaInfo m = (MediaInfo) medias.get(new SecureRandom().nextInt(numMedia));
                if (m != null) {
                    playlistManager.setCurrentMedia(m);
                    selectedIndex = -1;
                }
                playCurrentVideo();
                return;
            }
            playCurrentVideo();
        }
        catch (Exception ex) {
            Utility.logException("playRandomVideo","YTPlayerActivity",ex);
            playCurrentVideo();
        }
    }
    /**
     * Plays the session's current media: if none is set it picks one with selectInitialMedia, or
     * closes when the list is empty. YouTube-backed types play in this activity only when the
     * cached playback value equals Utility.amazonStoreId; any other case starts
     * VideoPlayerActivity and finishes this one. Outside both try blocks it then makes sure the
     * API player is playing.
     */
    private void playCurrentVideo() {
        try {
            currentMedia = playlistManager.getCurrentMedia();
            if (currentMedia == null) {
                if (!selectInitialMedia()) {
                    closeActivity();
                }
            }
            if (currentMedia != null) {
                try {
                    // Records the media id as the last one played before loading, so
                    // selectInitialMedia can find it next time.
                    Utility.setLastVideoId(getApplicationContext(), currentMedia.id);

                    // Four media types count as YouTube content here; PlayerCallback.onError
                    // changes the cached value compared on the next line, which steers later calls
                    // to VideoPlayerActivity.
                    if ((MediaType.YOUTUBE.equals(currentMedia.getMediaType())||
                            MediaType.POPULAR.equals(currentMedia.getMediaType())||
                            MediaType.USER_PLAYLIST.equals(currentMedia.getMediaType())||
                            MediaType.TEATIME.equals(currentMedia.getMediaType()))
                            && Utility.getCachedYouTubePlayback(getApplicationContext()).equals(Utility.amazonStoreId)) {
                        currentVideoId = MediaLauncher.getYouTubeVideoId(currentMedia);
                        youTubePlayer.loadVideo(currentVideoId);
                    }else{
                        Intent intent = new Intent(this, VideoPlayerActivity.class);
                        startActivity(intent);
                        finish();
                        // Returns early so the play call at the end of the method is not reached
                        // after the hand-off.
                        return;
                    }

                } catch (Exception pe) {
                    Utility.logException("playVideo:playing","YTPlayerActivity", pe);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), StringResources.errorPlayingVideo, Toast.LENGTH_LONG).show();
            Utility.logException("playVideo", "YTPlayerActivity",ex);
        }

        if(!youTubePlayer.isPlaying()) {
            youTubePlayer.play();
        }
    }
    /**
     * Wires the API player: attaches the tap listener to the container, loads currentVideoId
     * starting from a time stored under the title text in CategoryRegistry (or from the start when
     * none exists), and registers playback listeners that update the custom controls.
     */
    private void initPlayerControls() {
        playerContainer.setYouTubeTouchListener(touchListener);
        CategoryRegistry.IdTimePair idTime = null;
        if (titleView != null)
            idTime = (CategoryRegistry.IdTimePair) CategoryRegistry.registry.get(titleView.getText());
        if (idTime != null) {
            // The stored time is in milliseconds and is passed as the start offset of loadVideo;
            // e.g. a saved 62400 starts the video at 62.4 s.
            selectedIndex = (int) idTime.time;
            youTubePlayer.loadVideo(currentVideoId, selectedIndex);
        } else
            youTubePlayer.loadVideo(currentVideoId);
        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener()
        {
            // Posted through the handler so the icon change runs on the UI thread.
            public void onPaused() {
                handler.post(showPlayIconTask);
            }

            public void onPlaying() {
                // Everything below only runs when custom controls exist, since the seek bar and
                // labels are only built then.
                if (Utility.isCustomPlaybackControlEnabled(getApplicationContext())) {
                    // The seek bar works in whole seconds; a duration of 185000 ms gives a maximum
                    // of 185.
                    seekBar.setMax(youTubePlayer.getDurationMillis() / 1000);
                    videoLengthView.setText("total time" + formatTime(youTubePlayer.getDurationMillis()));
                    // Stops any timer left from an earlier onPlaying so only one progress task
                    // runs at a time.
                    stopProgressTimers();
                    progressTimer = new Timer();
                    progressTimerTask = new TimerTask() {
                        // Runs once a second, starting right away; for a position of 62400 ms it
                        // sets currentTime to 62400, the bar to 62 and the label to "01:02".
                        public void run() {
                            /* this method runs in non-UI thread, hence we need to
                             * run the UI altering code in runOnUiThread
                             */

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (youTubePlayer != null)
                                        if ((youTubePlayer.getCurrentTimeMillis()) > 1000) // set value only if time > 1 sec
                                        {
                                            currentTime = youTubePlayer.getCurrentTimeMillis();
                                            seekBar.setProgress(currentTime / 1000);

                                            timePlayedView.setText(formatTime(currentTime));
                                        }
                                }
                            });
                        }
                    };
                    if (progressTimer != null && progressTimerTask != null)
                        progressTimer.scheduleAtFixedRate(progressTimerTask, 0, 1000);

                    handler.post(showPauseIconTask);
                    videoLengthView.setText(formatTime(youTubePlayer.getDurationMillis()));
                }
            }

            public void onBuffering(boolean buffering) {
            }

            // The progress task is stopped here and on video end, but not on pause, so the bar
            // keeps polling while paused.
            public void onStopped() {
                stopProgressTimers();
            }

            public void onSeekTo(int arg0) {
            }
        });
    }

    final Runnable showPlayIconTask = new Runnable() {
        public void run() {
            showPlayButton();
        }
    };

    final Runnable showPauseIconTask = new Runnable() {
        public void run() {
            showPauseButton();
        }
    };

    /**
     * On finger up, when the controls dialog exists, applies the hidden or visible controller
     * setting, shows the dialog if it is not showing and schedules its dismissal after 10000 ms;
     * returns true for up events to consume them and false for every other action.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (controlsDialog != null) {
                    if (Utility.isVideoControllerHidden(getApplicationContext())) {
                        applyControlsVisibility(View.INVISIBLE);
                    } else {
                        applyControlsVisibility(View.VISIBLE);
                    }
                    if (!controlsDialog.isShowing()) {
                        controlsDialog.show();
                        hideTimer = new Timer();
                        // hide the controls again after 10 seconds
                        hideTimer.schedule(new TimerTask() {
                            public void run() {
                                try {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                        }
                                    });
                                    // Runs on the Timer thread; any exception from the dismissal
                                    // is printed, and the timer is cancelled either way.
                                    controlsDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                hideTimer.cancel();
                            }
                        }, 10000);
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Shows a PIN prompt pinned to the top of the screen with a masked phone-keypad field and the
     * stored hint; a PIN accepted by PinHelper.verifyPin closes the activity for either type, a
     * wrong one only shows a toast. The dialog is kept in pinDialog so onPause can dismiss it, and
     * it dismisses itself after 15 seconds.
     */
    private void showPinDialog(int type) {
        // Clearing the field first means the focus listener never touches an older dialog while
        // the new one is being built.
        pinDialog = null;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater factory = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(LayoutIds.enter_pin, null);
        alert.setTitle(StringResources.pin_request);

        alert.setMessage(StringResources.pin_message);
        final EditText pinField = textEntryView.findViewById(ResourceIds.pin);
        pinField.setInputType(InputType.TYPE_CLASS_PHONE);
        pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        alert.setView(textEntryView);

        TextView pin_hint = textEntryView.findViewById(ResourceIds.pin_hintTextView);
        pin_hint.setText(PinHelper.getPinHint(getApplicationContext()));
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    String pin = pinField.getText().toString();

                    if (PinHelper.verifyPin(getApplicationContext(), pin)) {
                            if (type != 1) {
                                closeActivity();
                            }else{
                                closeActivity();
                            }
                        } else
                            Toast.makeText(getApplicationContext(), StringResources.incorrect_pin, Toast.LENGTH_SHORT).show();

                } catch (Exception ex) {
                    Utility.logException("showPasswordFields::OK", "YTPlayerActivity", ex);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        pinDialog = alert.create();
        pinDialog.getWindow().setGravity(Gravity.TOP);
        pinField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (null != pinDialog)
                        pinDialog.getWindow().setSoftInputMode(5);
                }
            }
        });
        pinDialog.show();

        final java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the Timer thread after 15000 ms; if onPause has already cleared
                    // pinDialog, the resulting exception is ignored and the timer is still
                    // cancelled.
                    pinDialog.dismiss();
                } catch (Exception exc) {
                }

                timer.cancel(); //this will cancel the timer of the system
            }
        }, 15000L);
    }

    /**
     * Does nothing when playButton is null, which is the case when custom playback control is
     * disabled.
     */
    private void showPauseButton()
    {
        if (playButton != null) {
                playButton.setBackgroundResource(DrawableResources.ic_action_av_pause_over_video);
        }
    }

    private void showPlayButton()
    {
        if (playButton != null) {
            playButton.setBackgroundResource(DrawableResources.ic_action_av_play_over_video);
        }
    }


    /**
     * Shows or hides the four control views together; exceptions, for example from views that were
     * never found, are ignored.
     */
    private void applyControlsVisibility(int visibility)
    {
        try {
            playButton.setVisibility(visibility);
            seekBar.setVisibility(visibility);
            timePlayedView.setVisibility(visibility);
            videoLengthView.setVisibility(visibility);

        }catch (Exception ex) {}

    }
    /**
     * Runs when the API player reports the end. It first removes the title's saved position so a
     * later start begins at zero, then acts on the stop setting: 1 closes, 2 replays, 3 plays the
     * next entry, 4 plays a random one, and any other value does nothing.
     */
    protected void handleVideoEnd(){
        int onVideoStop = Utility.getOnVideoStopSetting(getApplicationContext());

        if (titleView != null) {
            if (CategoryRegistry.registry.containsKey(titleView.getText()))
                CategoryRegistry.registry.remove(titleView.getText());
        }
        switch (onVideoStop) {
            case 1:
                closeActivity();
                break;
            case 2:
                playCurrentVideo();
                break;
            case 3:
                playNextVideo();
                break;
            case 4:
                playRandomVideo();
        }
    }
    /**
     * Keeps the resume point for the current title: a new registry entry gets id 0 and
     * currentTime, and an existing entry has its time overwritten in place; e.g. currentTime 62400
     * is read back by initPlayerControls as a 62.4 s start. Only runs with custom controls
     * enabled, since titleView is only set then.
     */
    public void savePlaybackPosition() {
        if (Utility.isCustomPlaybackControlEnabled(getApplicationContext()) && titleView != null) {
            if (!CategoryRegistry.registry.containsKey(titleView.getText())) {
                CategoryRegistry.registry.put(titleView.getText().toString(), new CategoryRegistry.IdTimePair(0, currentTime));
            } else {
                CategoryRegistry.IdTimePair idTime = (CategoryRegistry.IdTimePair) CategoryRegistry.registry.get(titleView.getText());
                idTime.time = currentTime;
            }
        }
    }
    /**
     * State-change listener for the API player: a video end stops the progress timer and applies
     * the end setting, the start of a video removes the loading dialog, and an error is recorded
     * in state and logged.
     */
    private final class PlayerCallback implements YouTubePlayer.PlayerStateChangeListener {
        String state = "UNINITIALIZED";
          public void onVideoEnded() {
            stopProgressTimers();
            handleVideoEnd();
        }
        public void onLoading() {}
        public void onAdStarted() {}
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            state = "ERROR (" + errorReason + ")";
            // Dropping the player on a service disconnection lets the null checks in the seek,
            // progress and resume code skip it.
            if (errorReason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION)
                youTubePlayer = null;

            // Changes the cached playback value so the next playCurrentVideo no longer matches
            // Utility.amazonStoreId and hands playback to VideoPlayerActivity.
            Utility.setCachedYouTubePlayback(Utility.samsungStoreId);
            Utility.logException("error playing video::" + errorReason, "YTPlayerActivity", null);
        }
        public void onLoaded(java.lang.String response) {}
        @Override
        public void onVideoStarted() {
            loadingDialog.dismiss();
            Utility.logDebug("Video Starred", "YTPlayerActivity");
        }
    }

    /**
     * Stores the API player and, with custom controls enabled, switches it to chromeless so only
     * the controls dialog is shown. The state listener is set before initPlayerControls loads a
     * video, so end and error events of that load reach PlayerCallback.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored)
    {
        youTubePlayer = player;
        if (Utility.isCustomPlaybackControlEnabled(getApplicationContext())) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
        youTubePlayer.setPlayerStateChangeListener(playerCallback);
        initPlayerControls();
        showPauseButton();

    }

    /**
     * Consumes home, call and search on key down and home and search on key up so they do nothing
     * here. Back either opens the PIN dialog, when the child lock is enforced and the back button
     * is locked, or finishes directly, which keeps keepPosition true so onDestroy saves the
     * position. All other keys go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    if (Utility.enforceChildLock(this) && Utility.isBackBtnLocked(getApplicationContext())) {
                        Utility.logDebug("back button locked", "YTPlayerActivity");
                        showPinDialog(1);
                    } else {
                        Utility.logDebug("back button not locked", "YTPlayerActivity");
                        finish();
                    }
                    return true;
                case KeyEvent.KEYCODE_CALL:
                case KeyEvent.KEYCODE_SEARCH:
                    return true;

                default:
                    break;
            }

        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_SEARCH:
                    return true;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);

    }
    /**
     * Only logs the new orientation and the current player time.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (youTubePlayer != null) {
            Utility.logDebug("YTPlayerActivity", "onConfigurationChanged: Orientation: " + configuration.orientation + " Player current time: " + youTubePlayer.getCurrentTimeMillis());
        }
    }
    private MediaType mediaType;
    private YoutubeVideoEntry videoEntry;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.logDebug("onCreate", "YTPlayerActivity");
        // Window features must be requested before setContentView, so this runs first on SDK
        // levels below 35.
        if(Build.VERSION.SDK_INT<35) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(LayoutIds.yt_player_controls);
        WindowHelper.applyInsets(this, ResourceIds.content_root);

        isYoutubeInstalled = isPackageInstalled(youtubePackage);

        videoEntry = ((YoutubeVideoEntry) getIntent().getSerializableExtra("YOUTUBE_ITEM_EXTRA"));
        mediaType = (MediaType) getIntent().getSerializableExtra("TYPE_EXTRA");
        currentVideoId = videoEntry.id;
        loadingDialog = new ProgressDialog(YTPlayerActivity.this);
        loadingDialog.setMessage("Loading Video ...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();
        Log.e("ashdvghasc", "isShowing  "+loadingDialog.isShowing() );

        if(isYoutubeInstalled){
            Log.e("ashdvghasc", "onCreate:if  "  );
            try{
                // Records the entry's kvpId as the last video before any player starts.
                Utility.setLastVideoId(getApplicationContext(), videoEntry.kvpId);
                playerCallback = new PlayerCallback();
                playlistManager = PlaybackSession.getInstance(getApplicationContext());
                // The session is a shared singleton; this resets its static savedAppsChanged flag.
                PlaybackSession.savedAppsChanged = false;

                youTubePlayerView = findViewById(ResourceIds.youtube_view);
                logoView = findViewById(ResourceIds.imgYoutubeLogo);
                playerContainer = (YouTubePlayerContainerLayout) findViewById(ResourceIds.youtube_parent);
                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onStateChange(@androidx.annotation.NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, @androidx.annotation.NonNull PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        Log.e("dshvdgjacvsghdca", "onStateChange:  "+state);
                        // Compares the enum's name; finishing here does not go through
                        // closeActivity, so onDestroy still saves the position.
                        if (state.toString().equals("ENDED")) {
                            finish();
                        }
                    }
                    @Override
                    public void onReady(@androidx.annotation.NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                        loadingDialog.dismiss();
                        // Starts at 0 seconds regardless of any saved position.
                        youTubePlayer.loadVideo(currentVideoId, 0);
                        youTubePlayer.play();
                    }
                });
                if (Utility.isCustomPlaybackControlEnabled(getApplicationContext())) {
                    // A full-size, transparent, undimmed dialog placed at the bottom, so the video
                    // stays visible behind the controls.
                    controlsDialog = new Dialog(this, StyleResources.DialogSlideAnim);
                    controlsDialog.setCanceledOnTouchOutside(true);
                    WindowManager.LayoutParams lp;
                    controlsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    controlsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


                    controlsDialog.setCancelable(true);
                    controlsDialog.setContentView(LayoutIds.mediacontroller);
                    Window window = controlsDialog.getWindow();
                    lp = window.getAttributes();
                    lp.gravity = Gravity.BOTTOM;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;


                    titleView = (TextView) controlsDialog.findViewById(ResourceIds.videoTitle);
                    titleView.setText(videoEntry.title);

                    playButton = (Button) controlsDialog.findViewById(ResourceIds.btnPlay);
                    seekBar = (SeekBar) controlsDialog.findViewById(ResourceIds.seekBar);
                    timePlayedView = (TextView) controlsDialog.findViewById(ResourceIds.textViewTimePlayed);
                    videoLengthView = (TextView) controlsDialog.findViewById(ResourceIds.textViewVideoLength);
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (isSeeking) {
                                if (progress > 0) {
                                    // Progress is in seconds, so dragging to 90 seeks to 90000 ms;
                                    // a progress of 0 is ignored.
                                    if (youTubePlayer != null)
                                        youTubePlayer.seekToMillis(progress * 1000);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            isSeeking = true;
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            isSeeking = false;
                        }
                    });
                    lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(lp);


                    // Tapping the controls background hides them early and cancels the pending
                    // auto-hide.
                    controlsDialog.findViewById(ResourceIds.controllerParent).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (controlsDialog.isShowing()) {
                                hideTimer.cancel();
                                controlsDialog.dismiss();
                            }
                        }
                    });

                    // Toggles the API player and flips the icon to show the action the next tap
                    // performs.
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!youTubePlayer.isPlaying()) {
                                youTubePlayer.play();
                                showPauseButton();
                            } else {
                                youTubePlayer.pause();
                                showPlayButton();
                            }


                        }
                    });
                }
            }catch (Exception ex) {
                Log.e("ashdvghasc", "Exception  "+ex.getLocalizedMessage() );
                Utility.logException("onCreate", "YTPlayerActivity", ex);
            }
        }else{
            Log.e("ashdvghasc", "onCreate:else  "  );

            // Used when isYoutubeInstalled is false; the container for the other player is hidden
            // so only this view shows.
            YouTubePlayerView ytpTest = findViewById(ResourceIds.ytpTest);
            ytpTest.setVisibility(View.VISIBLE);

            playerContainer = (YouTubePlayerContainerLayout) findViewById(ResourceIds.youtube_parent);
            playerContainer.setVisibility(View.GONE);

            ytpTest.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                @Override
                public void onYouTubePlayer(@androidx.annotation.NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {

                    Log.e("dasjbdvahsgdc", "YouTubePlayerCallback:  "+youTubePlayer );
                    // The video starts from 0 seconds once the player becomes available.
                    loadingDialog.dismiss();
                     youTubePlayer.loadVideo(currentVideoId, 0);
                    youTubePlayer.play();
                }
            });


        }
    }
    /**
     * Saves the position unless closeActivity cleared keepPosition, releases the ytpTest view when
     * that path was used, and drops the player, listener and callback references before requesting
     * a collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(keepPosition)
            savePlaybackPosition();
        if (!isYoutubeInstalled) {
            YouTubePlayerView ytpTest = findViewById(ResourceIds.ytpTest);
            if (ytpTest != null)
                ytpTest.release();
        }
        youTubePlayer = null;
        touchListener = null;
        playerCallback = null;
        System.gc();
        Runtime.getRuntime().gc();

    }
    /**
     * Stops the progress task and dismisses both dialogs, clearing pinDialog so its 15-second
     * timer and the focus listener find nothing to act on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopProgressTimers();
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.dismiss();
            pinDialog = null;
        }

        if(controlsDialog!=null){
            if(controlsDialog.isShowing())
                controlsDialog.dismiss();
        }
    }

    /**
     * The first resume after creation only clears skipResume; later resumes restart a paused API
     * player and show the pause icon.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!skipResume && youTubePlayer != null && !youTubePlayer.isPlaying()) {
                youTubePlayer.play();
                showPauseButton();
            }
            else
                skipResume = false;
        } catch (Exception ex) {
            Utility.logException("onPause", "YTPlayerActivity", ex);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on AsyncTask's background executor, so the database work stays off the main thread.
        AsyncTask.execute(() -> saveWatchedPosition());
    }
}
