/*
 * Binds MediaInfo rows into a RecyclerView and turns taps into playback, channel search, PIN
 * prompts or changes to the saved library. Each bind attaches ItemClickListener to the play icon,
 * and that listener calls back into private methods here through static package-private bridges. A
 * tap elsewhere on the row flips a per-bind selection flag and saves the change off the UI thread.
 * That save writes through VideoDao and updates the PlaybackSession singleton to match. pinDialog
 * holds the one PIN dialog that this class and its helper listeners share, and each new prompt
 * replaces it.
 */
package app.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.VideoPlayerActivity;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoDao;
import com.dalnolor.kidsvideoplayer.YoutubeChannelSearchActivity;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;
import com.dalnolor.kidsvideoplayer.youtube.MediaLauncher;
import com.dalnolor.kidsvideoplayer.youtube.YoutubeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import pin.PinHelper;

/**
 * The context is cast to Activity for YouTube launches, child-lock checks and the PIN dialog's
 * buttons, so those paths need an Activity context.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ta.h";
    /**
     * Static, so one value is shared by every adapter instance; playMedia sets it to true before
     * each launch attempt.
     */
    protected static boolean sAllowLaunch = true;
    boolean isPlaylist;
    /**
     * When true, every bound row starts checked and shrunk. Tapping a checked row that has a
     * playlistId then asks for confirmation before its sync is removed.
     */
    boolean selectionMode;
    Context context;
    /**
     * Raw list of saved entries, read once from PlaybackSession in the constructor.
     */
    ArrayList savedItems;
    /**
     * The adapter's own list; the constructor and addItems copy element references into it from
     * the caller's lists.
     */
    ArrayList<MediaInfo> items = new ArrayList<>();
    LongClickListener longClickListener;
    RemoveListener removeListener;
    private PlaybackSession dbHelper;
    GoogleAnalyticsTracker tracker;
    /**
     * The single PIN dialog shared with PinPromptListener, PinFocusListener and PinTimeoutTask
     * through getPinDialog and setPinDialog; every new prompt overwrites it.
     */
    private AlertDialog pinDialog;
    /**
     * The OK handler in showPinDialog reads this flag: when it is true, a correct PIN finishes the
     * activity instead of opening the channel.
     */
    private boolean pinVerified = false;

    public VideoListAdapter(Context context, ArrayList<MediaInfo> videoList, boolean selectionMode, boolean isPlaylist, RemoveListener removeListener, LongClickListener longClickListener) {
        items.addAll(videoList);
        this.context = context;
        this.removeListener = removeListener;
        this.longClickListener = longClickListener;
        this.selectionMode = selectionMode;
        this.isPlaylist = isPlaylist;
        // Saved entries and the session helper both come from the PlaybackSession singleton for
        // this context.
        this.savedItems = PlaybackSession.getInstance(context).getEntries();
        this.dbHelper = PlaybackSession.getInstance(context);
        // Analytics setup runs inside its own try block, so a failure is only logged. tracker may
        // then be left null, which the guarded call at the end of playMedia tolerates.
        try {
            tracker = GoogleAnalyticsTracker.getInstance();
            tracker.startNewSession(PlaybackSession.trackingId, 60, context);
            Utility.setTracker(tracker);
            tracker.trackPageView("/HomeScreen");
        } catch (Exception e) {
            Utility.logException("onCreate", TAG, e);
        }
    }

    /**
     * These static accessors let the listener classes in this package reach private state and
     * methods without widening their access.
     */
    static AlertDialog getPinDialog(VideoListAdapter adapter) {
        return adapter.pinDialog;
    }

    static void setPinDialog(VideoListAdapter adapter, AlertDialog dialog) {
        adapter.pinDialog = dialog;
    }

    static void playItem(VideoListAdapter adapter, MediaInfo media) {
        adapter.playMedia(media);
    }

    static void openChannel(VideoListAdapter adapter, String channelId, String channelTitle) {
        adapter.openChannelSearch(channelId, channelTitle);
    }

    /**
     * requestCode is passed unchanged to showPinDialog, whose OK handler opens the channel only
     * when the code equals 100.
     */
    static void requestPinForChannel(VideoListAdapter adapter, int requestCode, String channelId, String channelTitle) {
        adapter.showPinDialog(requestCode, channelId, channelTitle);
    }

    static boolean isPinVerified(VideoListAdapter adapter) {
        return adapter.pinVerified;
    }

    /**
     * Appends the videos, keeping duplicates as given, and redraws the whole list.
     */
    public void addItems(ArrayList<MediaInfo> videoList) {
        items.addAll(videoList);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the RecyclerView, so the view refreshes only at a later
     * notifying change such as addItems.
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same item layout, and viewType is not consulted.
        View layout = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_all_videos, parent, false);
        return new VideoViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A fresh flag is made on each bind and captured by the click lambda, so a recycled holder
        // starts from selectionMode and not from the previous row's state.
        AtomicBoolean selected = new AtomicBoolean(false);
        final MediaInfo info = items.get(position);
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;

        // LOCAL rows hide the badge icon and load their own thumbnail. Other types show the badge
        // and fetch the thumbnail through PendingImageView.
        if (info.getMediaType() == MediaInfo.MediaType.LOCAL) {
            viewHolder.iconView.setVisibility(View.GONE);
            if (info.thumbnailUrl != null) {
                try {
                    // Tries a synchronous decode sized to the view's current height and width. Any
                    // failure falls back to an asynchronous load keyed by the media id, whose
                    // callback sets the drawable later.
                    viewHolder.thumbnailView.setImageDrawable(new BitmapDrawable(context.getResources(), Utility.loadImage(info.thumbnailUrl, viewHolder.thumbnailView.getHeight(), viewHolder.thumbnailView.getWidth())));
                } catch (Exception e) {
                    Utility.loadThumbnailAsync(info.id, info.thumbnailUrl, context, bmp -> setThumbnail(viewHolder, bmp));
                }
            } else {
                // Clears the image a recycled row may still show. A frame is then extracted in the
                // background only if the file exists; a missing file leaves the view empty.
                viewHolder.thumbnailView.setImageDrawable(null);
                File src = new File(info.path);
                if (src.exists()) {
                    new ThumbnailTask(info.path, viewHolder.thumbnailView).execute();
                }
            }
            // A duration of -1 hides the label. LOCAL durations are cast to int and divided by
            // 1000 before formatting, so 90500 becomes 90.
            if (info.duration != -1) {
                String duration = Utility.formatDuration((int) info.duration / 1000);
                viewHolder.durationView.setText(duration);
                viewHolder.durationView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.durationView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            if (info.thumbnailUrl != null) {
                // The placeholder background shows while PendingImageView caches the remote image
                // under its URL.
                viewHolder.thumbnailView.setBackgroundResource(DrawableResources.placeholder);
                viewHolder.thumbnailView.setRemoteUrl(info.thumbnailUrl);
                Log.d(getClass().getSimpleName(), info.thumbnailUrl);
                viewHolder.thumbnailView.setCacheName(info.thumbnailUrl);
                viewHolder.thumbnailView.startCaching();
            }
            if (info.duration != -1) {
                // Non-local durations are formatted as stored, without the division by 1000
                // applied to LOCAL rows.
                String duration = Utility.formatDuration((int) info.duration);
                viewHolder.durationView.setText(duration);
                viewHolder.durationView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.durationView.setVisibility(View.GONE);
            }
        }

        // In selection mode each row starts checked and scaled to 0.8; otherwise it starts
        // unchecked at full size.
        if (selectionMode) {
            selected.set(true);
            viewHolder.checkBox.setChecked(selected.get());
            viewHolder.folderLayout.animate().scaleX((float) (0.8)).scaleY((float) (0.8));
        } else {
            selected.set(false);
            viewHolder.checkBox.setChecked(selected.get());
            viewHolder.folderLayout.animate().scaleX(1).scaleY(1);
        }

        viewHolder.categoryView.setVisibility(View.VISIBLE);
        viewHolder.categoryView.setText(info.title);
        // The play icon plays or opens the item, while a tap on the rest of the row toggles its
        // selection.
        viewHolder.playIcon.setOnClickListener(new ItemClickListener(this, info));
        viewHolder.folderLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only LOCAL rows consume a long press and report it with the position they were
                // bound at. Returning false for other rows lets the press fall through.
                if (info.getMediaType() == MediaInfo.MediaType.LOCAL) {
                    longClickListener.onItemLongClick(info, position);
                    return true;
                }
                return false;
            }
        });
        viewHolder.folderLayout.setOnClickListener(view -> onItemSelected(selected, viewHolder, info, view));
    }

    /**
     * Toggles a row. An unchecked row becomes checked and is saved. A checked row becomes
     * unchecked and is removed, except in selection mode for a row with a playlistId, where a
     * non-cancelable dialog first asks the user to confirm removing the playlist or channel sync.
     */
    private void onItemSelected(AtomicBoolean selected, VideoViewHolder viewHolder, MediaInfo info, View x) {
        if (!selected.get()) {
            selected.set(true);
            viewHolder.checkBox.setChecked(selected.get());
            updateSelectionAsync(info, true);
            viewHolder.folderLayout.animate().scaleX((float) (0.8)).scaleY((float) (0.8));
        } else {
            if (selectionMode) {
                if (info.playlistId != null) {
                    // isPlaylist is worked out again from the sync list that holds the id. If
                    // neither list holds it, the value left by an earlier row or by the
                    // constructor stays.
                    if (Utility.getYouTubePersonalPlaylistSyncLists(context).containsKey(info.playlistId)) {
                        this.isPlaylist = true;
                    } else if (Utility.getYouTubeChannelSyncLists(context).containsKey(info.playlistId)) {
                        this.isPlaylist = false;
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setIcon(DrawableResources.ic_launcher_home);
                    if (isPlaylist) {
                        alert.setMessage(StringResources.remove_playlist_sync).setTitle(StringResources.home_title);
                    } else {
                        alert.setMessage(StringResources.remove_channel_sync).setTitle(StringResources.home_title);
                    }
                    // Only the confirm button unchecks the row; Cancel closes the dialog and
                    // leaves the row checked.
                    alert.setCancelable(false).setPositiveButton(StringResources.internet_media_picker_continue,
                            (dialog, e) -> confirmRemove(info, selected, viewHolder, dialog, e)
                    ).setNegativeButton(StringResources.cancelBtn,
                            (dialog, e) -> cancelDialog(dialog, e));
                    alert.create().show();
                } else {
                    selected.set(false);
                    viewHolder.checkBox.setChecked(selected.get());
                    updateSelectionAsync(info, false);
                    viewHolder.folderLayout.animate().scaleX(1).scaleY(1);
                }
            } else {
                selected.set(false);
                viewHolder.checkBox.setChecked(selected.get());
                updateSelectionAsync(info, false);
                viewHolder.folderLayout.animate().scaleX(1).scaleY(1);
            }
        }
    }

    private static void cancelDialog(DialogInterface dialog, int e) {
        dialog.cancel();
    }

    /**
     * Passes the removal to the caller's RemoveListener with the current isPlaylist, then
     * unselects the row both in storage and on screen.
     */
    private void confirmRemove(MediaInfo info, AtomicBoolean selected, VideoViewHolder viewHolder, DialogInterface dialog, int e) {
        removeListener.onRemoveRequested(info, isPlaylist);
        updateSelectionAsync(info, false);
        selected.set(false);
        viewHolder.checkBox.setChecked(selected.get());
        viewHolder.folderLayout.animate().scaleX(1).scaleY(1);
    }

    /**
     * Callback for the asynchronous thumbnail load; it sets the decoded bitmap on the holder's
     * view, and its null return is the callback's result.
     */
    private Object setThumbnail(VideoViewHolder viewHolder, Bitmap bmp) {
        viewHolder.thumbnailView.setImageDrawable(new BitmapDrawable(context.getResources(), bmp));
        return null;
    }

    /**
     * The current media is stored before any launch. LOCAL and INTERNET open VideoPlayerActivity with
     * the path as data. The YouTube-backed types go through ActivityNavigator, which needs context
     * to be an Activity. Any launch failure is logged, not thrown.
     */
    private void playMedia(MediaInfo media) {
        sAllowLaunch = true;
        try {
            // The current media is recorded before the switch, so it stays stored even if the
            // launch below throws.
            PlaybackSession.getInstance(context).setCurrentMedia(media);
            switch (media.getMediaType()) {
                case INTERNET:
                case LOCAL: {
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    // The same path is sent both as the intent's data URI and as the ad_tag_uri
                    // extra.
                    intent.setData(Uri.parse(media.path));

                    intent.putExtra("ad_tag_uri", media.path);

                    intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                    dbHelper.setCurrentMedia(media);
                    context.startActivity(intent);
                    // The page view is recorded only after startActivity returns without throwing.
                    if (media.getMediaType() == MediaInfo.MediaType.LOCAL) {
                        Utility.trackPage("/DeviceVideoPlayed", context);
                    } else {
                        Utility.trackPage("/InternetVideoPlayed", context);
                    }
                }
                break;
                case YOUTUBE:
                case TEATIME:
                case USER_PLAYLIST:
                case POPULAR:
                case SYNCED: {
                    // Only the first comma-separated entry is used, so a path "A,B" passes "A" to
                    // getYouTubeIdFromURL.
                    String[] ids = media.path.split(",");
                    String videoId = YoutubeUtils.getYouTubeIdFromURL(ids[0]);
                    launchExternalPlayer(media, videoId);
                    Utility.trackPage("/YoutTubeVideoPlayed/" + media.getMediaType(), context);
                }
                break;
                // Types not listed, CHANNEL among them, launch nothing, although the current media
                // has already been stored.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logException("Failed to launch this app", TAG, e);
        }

        // This call has its own try block, so a failing or null tracker cannot affect the launch
        // above.
        try {
            tracker.trackPageView("/launchedVideo");
        } catch (Exception e) {
        }
    }

    /**
     * Opens the channel search screen for one channel, with isChildMode set to true in every case.
     */
    private void openChannelSearch(String channelId, String channelTitle) {
        Intent searchIntent = new Intent(context, YoutubeChannelSearchActivity.class);
        searchIntent.putExtra("channelID", channelId);
        searchIntent.putExtra("channelTitle", channelTitle);
        searchIntent.putExtra("isChildMode", true);
        context.startActivity(searchIntent);
    }

    /**
     * Builds the PIN prompt for a channel row. OK with a correct PIN finishes the activity when
     * pinVerified is set; otherwise it opens the channel, but only for request code 100. A wrong
     * PIN shows a toast. Cancel finishes the hosting activity.
     */
    private void showPinDialog(final int requestCode, final String channelId, final String channelTitle) {
        // The field is cleared first, so the focus listener sees no dialog until the new one is
        // created.
        pinDialog = null;
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View pin_entry_layout = layoutInflater.inflate(LayoutIds.enter_pin, null);
        alert.setTitle(StringResources.pin_request);
        alert.setMessage(StringResources.pin_message);
        final EditText pin = (EditText) pin_entry_layout.findViewById(ResourceIds.pin);
        // Phone keypad for the digits; the next line masks them.
        pin.setInputType(InputType.TYPE_CLASS_PHONE);
        pin.setTransformationMethod(PasswordTransformationMethod.getInstance()); // display dots instead of clear text
        alert.setView(pin_entry_layout);
        TextView hint = (TextView) pin_entry_layout.findViewById(ResourceIds.pin_hintTextView);
        String hintVal = PinHelper.getPinHint(context);
        hint.setText(hintVal);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pinStr = pin.getText().toString();
                if (PinHelper.verifyPin(context, pinStr)) {
                    if (isPinVerified(VideoListAdapter.this)) {
                        ((Activity) context).finish();
                    } else {
                        if (requestCode == 100) {
                            openChannel(VideoListAdapter.this, channelId, channelTitle);
                        }
                    }
                } else {
                    Toast.makeText(context,
                            StringResources.incorrect_pin, Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((Activity) context).finish();
            }
        });
        // The dialog is stored in the field before it is shown, because the focus listener reads
        // it back through getPinDialog to force the keyboard.
        pinDialog = alert.create();
        pinDialog.getWindow().setGravity(Gravity.TOP);
        pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus && getPinDialog(VideoListAdapter.this) != null) {
                    getPinDialog(VideoListAdapter.this).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }

        });
        pinDialog.show();
        // TimerTask runs on the timer's own thread. It dismisses the dialog created by this
        // call. Its errors are swallowed, and the
        // timer is cancelled after one run so the thread ends. 20000 ms is 20 s.
        final AlertDialog shownDialog = pinDialog;
        final Timer timer = new Timer();

        // Dismiss the PIN dialog automatically after 20 seconds
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    shownDialog.dismiss();
                } catch (Exception e) {
                }
                timer.cancel();
            }
        }, 20000);
    }

    private void launchExternalPlayer(MediaInfo media, String videoId) {
        // The whole MediaInfo goes to MediaLauncher.play, with the context cast to Activity.
        MediaLauncher.play((Activity) context, media);
    }

    /**
     * Runs updateSelection on AsyncTask's shared background executor, so the database work stays
     * off the UI thread; callers update the checkbox without waiting.
     */
    private void updateSelectionAsync(MediaInfo media, boolean isSelected) {
        AsyncTask.execute(() -> updateSelection(isSelected, media));
    }

    /**
     * Selecting builds a new MediaInfo from the row's title, path, thumbnail and duration, stamped
     * with the current time, the last sync time and the last saved category. Unselecting looks up
     * the saved entry by path and drops it from PlaybackSession. Both cases then go to
     * saveSelection, and any exception is logged.
     */
    private void updateSelection(boolean isSelected, MediaInfo info) {
        try {
            MediaInfo media;
            if (isSelected) {
                media = new MediaInfo(0, info.title, info.path, -1, System.currentTimeMillis(), -1L, Utility.getLastSyncMillis(context));
                media.isSelected = true;
                media.thumbnailUrl = info.thumbnailUrl;
                media.categoryId = Utility.getLastSavedCategory(context);
                media.duration = info.duration;
                if (info.path.contains("youtu")) {
                    media.setMediaType(MediaInfo.MediaType.YOUTUBE);
                } else {
                    media.setMediaType(MediaInfo.MediaType.LOCAL);
                }
            } else {
                media = PlaybackSession.getInstance(context).getMediaByPath(info.path);
                media.isSelected = false;
                PlaybackSession.getInstance(context).removeFromSaved(media);
            }
            saveSelection(media);
        } catch (Exception e) {
            Utility.logException("UpdateDBTask:doInBackground:", TAG, e);
        }
    }

    /**
     * Writes one selection change through VideoDao and then updates PlaybackSession to match. It
     * returns 0 after a successful delete and the row id after an insert or update. It returns -1
     * for a failed delete, for a row that was never stored, for null info or on any error.
     */
    private long saveSelection(MediaInfo info) {
        VideoDao videoDataSource = new VideoDao(context);
        long res = -1;
        if (info != null) {
            try {
                long result;
                if (!info.isSelected) {
                    // A rowId of 0 or below means the row was never stored, so nothing is deleted
                    // and the result is -1.
                    if (info.rowId > 0) {
                        videoDataSource.open();
                        boolean bDeleted = videoDataSource.deleteVideo(info.rowId);
                        videoDataSource.close();
                        result = bDeleted ? 0 : -1;
                        PlaybackSession.getInstance(context).removeFromSaved(info);
                        // Every library file with the same id is unmarked, so all duplicates by id
                        // are cleared together.
                        for (MediaInfo mediaFile : PlaybackSession.getInstance(context).libraryFiles) {
                            if (mediaFile.id == info.id) {
                                mediaFile.isSelected = false;
                            }
                        }
                    } else {
                        result = -1;
                    }
                } else {
                    // A rowId of 1 or more is updated in place. Otherwise insertOrUpdateVideo
                    // runs, and its return value becomes the new rowId that this method returns.
                    if (info.rowId >= 1) {
                        videoDataSource.open();
                        videoDataSource.updateVideo(info.rowId, info.id, info.path, info.title, info.mediaSize, (int) info.duration, info.dateModified, 1, info.getMediaType().ordinal(), info.thumbnailUrl, info.categoryId, null);
                    } else {
                        videoDataSource.open();
                        info.rowId = videoDataSource.insertOrUpdateVideo(info.id, info.path, info.title, info.mediaSize, (int) info.duration, info.dateModified, 1, info.getMediaType().ordinal(), info.thumbnailUrl, null, info.categoryId);
                    }
                    videoDataSource.close();
                    result = info.rowId;
                    PlaybackSession.getInstance(context).addMedia(info);
                    for (MediaInfo mediaFile : PlaybackSession.getInstance(context).libraryFiles) {
                        if (mediaFile.id == info.id) {
                            mediaFile.isSelected = true;
                        }
                    }
                }
                // Both global flags are set after every successful change, whether the row was
                // selected or unselected.
                GlobalDataHolder.flagS = true;
                GlobalDataHolder.flagR = true;
                return result;
            } catch (Exception e) {
                // The data source is closed on failure as well, and the method then falls through
                // to return -1.
                videoDataSource.close();
                e.printStackTrace();
                Utility.logException("updateDatabase", TAG, e);
            }
        }
        return res;
    }

    /**
     * Called only for LOCAL rows on a long press, with the position the row was bound at.
     */
    public interface LongClickListener {
        public void onItemLongClick(MediaInfo info, int position);
    }

    /**
     * Called once the user confirms removing a synced item; isPlaylist tells whether it was
     * treated as a playlist or as a channel.
     */
    public interface RemoveListener {
        public void onRemoveRequested(MediaInfo info, boolean isPlaylist);
    }

    /**
     * Finds each row's views once when the holder is created; the play icon is made visible for
     * every row.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView durationView;
        PendingImageView thumbnailView;
        AppCompatCheckBox checkBox;
        FrameLayout folderLayout;
        ImageView iconView;
        ImageView playIcon;
        TextView categoryView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            durationView = itemView.findViewById(ResourceIds.tvDuration);
            thumbnailView = itemView.findViewById(ResourceIds.imgVideo);
            checkBox = itemView.findViewById(ResourceIds.checkbox);
            folderLayout = itemView.findViewById(ResourceIds.layoutFolderVideos);
            iconView = itemView.findViewById(ResourceIds.imgIcon);
            playIcon = itemView.findViewById(ResourceIds.imgplayIcon);
            playIcon.setVisibility(View.VISIBLE);
            categoryView = itemView.findViewById(ResourceIds.tv_video_category_name);
        }
    }

    /**
     * Extracts a frame from the video file on AsyncTask's background thread. Then, on the UI
     * thread, it sets the frame as the image, or sets the video icon as the background when
     * extraction failed and returned null.
     */
    public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private String path;
        private ImageView imageView;

        ThumbnailTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        protected Bitmap loadBitmap(Void... arg0) {
            Bitmap bmp = null;
            try {
                // Any extraction error is printed and leaves bmp null, which selects the icon
                // fallback.
                bmp = Utility.getVideoFrameBitmap(new File(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        protected void showBitmap(Bitmap bmp) {
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            } else
                imageView.setBackgroundResource(DrawableResources.video_icon);
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            return loadBitmap(arg0);
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            showBitmap(b);
        }
    }

}
