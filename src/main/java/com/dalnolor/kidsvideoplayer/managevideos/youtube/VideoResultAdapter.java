/*
 * Shows YouTube Video results as thumbnails with a duration, a play button and a tap-to-select
 * frame, and turns each selection into a saved media entry. A tap on the frame flips a per-row
 * checked flag, animates the frame and hands the change to syncVideoSelection on a background
 * thread, which builds or looks up a MediaInfo and passes it to saveMediaInfo to write or delete
 * the database row and update the PlaybackSession. When the adapter is created with selectAll,
 * every row starts checked, and unchecking asks for confirmation and tells VideoRemovalListener.
 * The constructor copies the given list, so addVideos changes only this adapter's own list.
 */
package com.dalnolor.kidsvideoplayer.managevideos.youtube;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoDao;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dalnolor.kidsvideoplayer.youtube.MediaLauncher;
import youtube.VideoUrls;

public class VideoResultAdapter extends RecyclerView.Adapter {
    ArrayList videos;
    VideoRemovalListener listener;
    Context context;
    /**
     * When true, every bind starts the row checked and unchecking goes through a confirmation
     * dialog; isPlaylist only picks that dialog's message.
     */
    boolean selectAll;
    boolean isPlaylist;

    public VideoResultAdapter(Context context,
                              ArrayList playlist,
                              boolean selectAll,
                              boolean isPlaylist,
                              VideoRemovalListener listener) {
        this.videos = new ArrayList<>();
        this.videos.addAll(playlist);
        this.context = context;
        this.listener = listener;
        this.selectAll = selectAll;
        this.isPlaylist = isPlaylist;
    }

    /**
     * Called only after the user confirms removing a video in selectAll mode, and before the
     * removal is synced.
     */
    public interface VideoRemovalListener {
        void onVideoRemoved(Video model);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_all_videos, parent, false);

        return new VideoViewHolder(itemView);
    }

    private static final String TAG = "com.dalnolor.kidsvideoplayer.managevideos.youtube.m";

    /**
     * Reads the day, hour, minute and second parts of the duration, any of which may be absent.
     * Hours appear only above zero, and each part is padded to two digits. Examples:
     * "PT4M3S" gives "04:03", and "PT1H2M3S" gives "01:02:03".
     */
    public static String formatDuration(String durationString) {
        // Days fold into hours here, so "P1DT2H" gives 26 hours and prints "26:00:00"; hours have
        // no upper cap, and a string the pattern rejects gives 0 and prints "00:00".
        int totalSeconds = parseDurationSeconds(durationString);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        String result = "";
        if (hours > 0) {
            if (String.valueOf(hours).length() == 1)
                result += "0" + hours + ":";
            else
                result +=  hours + ":";
        }
        if (String.valueOf(minutes).length() == 1)
            result += "0" + minutes + ":";
        else
            result += minutes + ":";

        if (String.valueOf(seconds).length() == 1)
            result += "0" + seconds;
        else
            result += seconds;

        return result;
    }

    private void syncVideoAsync(Video model, boolean isSelected) {
        // AsyncTask.execute runs on the serial background executor, so selection changes are
        // applied one at a time in tap order and never on the UI thread.
        AsyncTask.execute(() ->syncVideoSelection(isSelected, model));
    }
    private int durationToSeconds(String duration)
    {
        return parseDurationSeconds(duration);
    }

    private static int parseDurationSeconds(String duration) {
        // matches requires the whole string to fit, so only a day part and the hour, minute and
        // second parts after T are accepted; weeks, months, years or fractional seconds make it
        // fail, while a bare "P" gives 0.
        Matcher matcher = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?").matcher(duration);
        if (!matcher.matches()) {
            return 0;
        }
        int seconds = 0;
        // Each present group adds its unit in seconds, e.g. "PT1H2M3S" gives 3600 + 120 + 3 =
        // 3723.
        if (matcher.group(1) != null) seconds += Integer.parseInt(matcher.group(1)) * 86400;
        if (matcher.group(2) != null) seconds += Integer.parseInt(matcher.group(2)) * 3600;
        if (matcher.group(3) != null) seconds += Integer.parseInt(matcher.group(3)) * 60;
        if (matcher.group(4) != null) seconds += Integer.parseInt(matcher.group(4));
        return seconds;
    }

    private void syncVideoSelection(boolean isSelected, Video singleSnippet) {

        MediaInfo createdMedia = null;
        try {

            if (isSelected) {
                // A selected video becomes a new YOUTUBE MediaInfo built from its title, video URL
                // and duration in seconds, with the medium thumbnail preferred. categoryId is set
                // to the category picked last.
                createdMedia = new MediaInfo(0, singleSnippet.getSnippet().getTitle(), VideoUrls.getVideoUrl(singleSnippet), -1, System.currentTimeMillis(), durationToSeconds(singleSnippet.getContentDetails().getDuration()));
                createdMedia.isSelected = true;
                if (singleSnippet.getSnippet().getThumbnails().getMedium() != null && singleSnippet.getSnippet().getThumbnails().getMedium().getUrl() != null) {
                    createdMedia.thumbnailUrl = singleSnippet.getSnippet().getThumbnails().getMedium().getUrl();
                } else {
                    createdMedia.thumbnailUrl = singleSnippet.getSnippet().getThumbnails().getDefault().getUrl();
                }
                createdMedia.categoryId = Utility.getLastSavedCategory(context);
                createdMedia.title = singleSnippet.getSnippet().getTitle();
                createdMedia.setMediaType(MediaInfo.MediaType.YOUTUBE);
            } else {
                // Deselecting looks the entry up in the session by its video URL and drops it from
                // the saved set; saveMediaInfo below then deletes its database row if it has one.
                createdMedia = PlaybackSession.getInstance(context).getMediaByPath(VideoUrls.getVideoUrl(singleSnippet));
                createdMedia.isSelected = false;
                PlaybackSession.getInstance(context).removeFromSaved(createdMedia);
            }
            saveMediaInfo(createdMedia);
        } catch (Exception e) {
            // Any exception from building, looking up or saving the entry is logged here and not
            // rethrown, so the background task ends quietly.
            Utility.logException("UpdateDBTask:doInBackground:", TAG, e);
        }
    }

    /**
     * Runs from the dialog's positive button: the listener is told first, then the removal is
     * synced in the background, and the row is unchecked and returned to full size.
     */
    private void onRemoveConfirmed(Video videoSnippet, AtomicBoolean isChecked,
                                   VideoViewHolder videoHolder, DialogInterface dialog, int which)
    {
        listener.onVideoRemoved(videoSnippet);
        syncVideoAsync(videoSnippet, false);
        isChecked.set(false);
        videoHolder.checkbox.setChecked(isChecked.get());
        videoHolder.folderLayout.animate().scaleX(1f).scaleY(1f);
    }

    /**
     * Cancelling leaves the flag, the checkbox and the saved entry as they were.
     */
    private static void onRemoveCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * isChecked is the per-row flag created in onBindViewHolder; the checkbox only mirrors it and
     * is set from it after each change.
     */
    private void onCheckClicked(AtomicBoolean isChecked,
                                VideoViewHolder videoHolder,Video videoSnippet,View view) {
        if (!isChecked.get()) {
            isChecked.set(true);
            videoHolder.checkbox.setChecked(isChecked.get());
            syncVideoAsync(videoSnippet, true);
            videoHolder.folderLayout.animate().scaleX(0.8f).scaleY(0.8f);

        } else {
            // In selectAll mode unchecking needs confirmation through a dialog that can only be
            // closed by one of its buttons; otherwise the video is unselected at once.
            if (selectAll) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(DrawableResources.ic_launcher_home);
                if (isPlaylist) {
                    builder.setMessage(StringResources.remove_playlist_sync).setTitle(StringResources.home_title);
                } else {
                    builder.setMessage(StringResources.remove_channel_sync).setTitle(StringResources.home_title);
                }
                builder.setCancelable(false)
                        .setPositiveButton(StringResources.internet_media_picker_continue, (dialog, which) -> onRemoveConfirmed(videoSnippet, isChecked, videoHolder, dialog, which))
                        .setNegativeButton(StringResources.cancelBtn, (dialog, which) -> onRemoveCancelled(dialog, which));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                isChecked.set(false);
                videoHolder.checkbox.setChecked(isChecked.get());
                syncVideoAsync(videoSnippet, false);
                videoHolder.folderLayout.animate().scaleX(1f).scaleY(1f);

            }

        }
    }

    private void onVideoClicked(Video videoSnippet, View view) {
        {
            openInPlayer(VideoUrls.getVideoUrl(videoSnippet), videoSnippet.getSnippet().getTitle());
        }
    }

    /**
     * context must be an Activity here, since it is cast before the internal player is launched.
     */
    private void openInPlayer(String link, String title) {
        MediaLauncher.playYouTubeVideoInternally((Activity) context, link, title);
    }

    // Returns the row id when saved, 0 when removed, -1 otherwise
    private long saveMediaInfo(MediaInfo onlineMediaToSave) {
        // -1 is also returned when the entry is null, when a deselected entry has no row (rowId 0
        // or less), and when any step throws.
        long updateDbResult = -1;
        if (onlineMediaToSave != null) {
            VideoDao videoDao = new VideoDao(context);
            try {
                if (onlineMediaToSave.isSelected) {
                    // An entry that already has a row is updated in place and keeps its row id;
                    // otherwise insertOrUpdateVideo returns the row id, which is stored back on
                    // the entry before it is added to the session.
                    if (onlineMediaToSave.rowId >= 1) {
                        videoDao.open();
                        videoDao.updateVideo(onlineMediaToSave.rowId, onlineMediaToSave.id, onlineMediaToSave.path, onlineMediaToSave.title, onlineMediaToSave.mediaSize, (int) onlineMediaToSave.duration, onlineMediaToSave.dateModified,
                        1, onlineMediaToSave.getMediaType().ordinal(), onlineMediaToSave.thumbnailUrl, onlineMediaToSave.categoryId, null);
                    } else {
                        videoDao.open();
                        onlineMediaToSave.rowId = videoDao.insertOrUpdateVideo(onlineMediaToSave.id, onlineMediaToSave.path, onlineMediaToSave.title, onlineMediaToSave.mediaSize, (int) onlineMediaToSave.duration, onlineMediaToSave.dateModified, 1,
                                onlineMediaToSave.getMediaType().ordinal(), onlineMediaToSave.thumbnailUrl, null, onlineMediaToSave.categoryId);
                    }
                    long savedRowId = onlineMediaToSave.rowId;
                    PlaybackSession.getInstance(context).addMedia(onlineMediaToSave);
                    videoDao.close();
                    return savedRowId;
                } else {
                    // deleteVideo's boolean becomes 0 for success or -1 for failure, and the entry
                    // leaves the session's saved set either way.
                    if (onlineMediaToSave.rowId > 0) {
                        videoDao.open();
                        boolean result = videoDao.deleteVideo(onlineMediaToSave.rowId);
                        long deleteResult = result ? 0 : -1;
                        PlaybackSession.getInstance(context).removeFromSaved(onlineMediaToSave);
                        videoDao.close();
                        return deleteResult;
                    }
                }
            } catch (Exception e) {
                // The DAO is closed on failure as well as on each return path above.
                videoDao.close();
                e.printStackTrace();
                Utility.logException("updateDatabase", TAG, e);
            }
        }
        return updateDbResult;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView durationText;
        PendingImageView thumbnail;
        ImageView playIcon;
        AppCompatCheckBox checkbox;
        FrameLayout folderLayout;

        public VideoViewHolder(View v) {
            super(v);
            durationText = v.findViewById(ResourceIds.tvDuration);
            thumbnail = v.findViewById(ResourceIds.imgVideo);
            playIcon = v.findViewById(ResourceIds.imgplayIcon);
            checkbox = v.findViewById(ResourceIds.checkbox);
            folderLayout = v.findViewById(ResourceIds.layoutFolderVideos);
            // Every row shows the play icon, which starts the video in the internal player.
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    public void addVideos(ArrayList searchResults) {
        // Rebinds all rows; with selectAll, newly added rows also show as checked.
        videos.addAll(searchResults);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new flag per bind, captured by the frame's click handler and the dialog callbacks; a
        // recycled holder gets a fresh one, so state from its previous video does not carry over.
        AtomicBoolean isChecked = new AtomicBoolean(false);
        Video singleSnippet = (Video) videos.get(position);
        VideoViewHolder videoHolder = (VideoViewHolder) holder;

        Thumbnail single = singleSnippet.getSnippet().getThumbnails().getMedium();
        if (single == null) {
            single = singleSnippet.getSnippet().getThumbnails().getDefault();
        }
        if (single != null) {
            videoHolder.thumbnail.setBackgroundResource(DrawableResources.placeholder);
            videoHolder.thumbnail.setRemoteUrl(single.getUrl());
            String cacheName = single.getUrl();
            Log.d(getClass().getSimpleName(), cacheName);
            videoHolder.thumbnail.setCacheName(cacheName);
            videoHolder.thumbnail.startCaching();
        }

        // The starting check state comes from selectAll, not from whether the video is already
        // saved; a 0.8 scale marks a selected row and 1 an unselected one.
        if (selectAll) {
            isChecked.set(true);
            videoHolder.checkbox.setChecked(isChecked.get());
            videoHolder.folderLayout.animate().scaleX(0.8f).scaleY(0.8f);

        } else {
            isChecked.set(false);
            videoHolder.checkbox.setChecked(isChecked.get());
            videoHolder.folderLayout.animate().scaleX(1f).scaleY(1f);
        }

        videoHolder.folderLayout.setOnClickListener((view) -> onCheckClicked(isChecked, videoHolder, singleSnippet, view));

        videoHolder.playIcon.setOnClickListener((view) -> onVideoClicked(singleSnippet, view));

        // Duration text is computed on every bind from the ISO 8601 string in the video's content
        // details, e.g. "PT12M" shows "12:00".
        videoHolder.durationText.setText(formatDuration(singleSnippet.getContentDetails().getDuration()));

    }
}
