/*
 * Runs one sync change off the main thread against the shared video database. doInBackground opens
 * a VideoDao, hands it to importVideos or removeVideos according to the enable flag, and closes it
 * in every case. An import pages through the channel's search results or the playlist's items, 50
 * ids at a time, fetches those videos' details in one request per page and inserts or updates each
 * row; after the last page it schedules AutoSyncWorker. The result is the number of rows saved or
 * removed, or -1 when any step throws.
 */
package ua;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.dalnolor.kidsvideoplayer.AutoSyncWorker;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoDao;
import com.dalnolor.kidsvideoplayer.youtube.v3.DeveloperKey;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import youtube.VideoUrls;

/**
 * Turns the sync of one YouTube playlist or channel on or off. On: its videos are saved now, in
 * the category picked last, as synced videos (USER_PLAYLIST, playlistId = the playlist or channel
 * id), and the daily AutoSyncWorker adds later ones. Off: its saved videos are removed.
 */
public class PlaylistSyncTask extends AsyncTask<String, Void, Integer> {

    private final Context context;
    private final YouTube youtube;
    private final String accessToken;
    private final String id;
    private final boolean enable;
    private final boolean isChannel;

    public PlaylistSyncTask(Context context, YouTube youtube, String accessToken, String id, boolean enable, boolean isChannel) {
        // Only the application context is kept, so the task holds no reference to a calling
        // activity while it runs.
        this.context = context.getApplicationContext();
        this.youtube = youtube;
        this.accessToken = accessToken;
        this.id = id;
        this.enable = enable;
        this.isChannel = isChannel;
    }

    @Override
    protected Integer doInBackground(String... params) {
        VideoDao dao = new VideoDao(context).open();
        try {
            // Any exception, including a failed YouTube request partway through the pages, ends
            // the task with -1. Rows saved on earlier pages stay, and AutoSyncWorker is not
            // scheduled.
            return enable ? importVideos(dao) : removeVideos(dao);
        } catch (Exception e) {
            Utility.logException("PlaylistSyncTask", "PlaylistSyncTask", e);
            return -1;
        } finally {
            dao.close();
        }
    }

    private int importVideos(VideoDao dao) throws java.io.IOException {
        long categoryId = Utility.getLastSavedCategory(context);
        int saved = 0;
        // A null token asks for the first page. Each response's next-page token drives the loop,
        // which stops when YouTube returns none.
        String pageToken = null;
        do {
            List<String> videoIds = new ArrayList<>();
            if (isChannel) {
                YouTube.Search.List search = youtube.search().list("id").setChannelId(id).setType("video")
                        .setMaxResults(50L).setPageToken(pageToken).setKey(DeveloperKey.DEVELOPER_KEY);
                SearchListResponse page = search.execute();
                for (SearchResult result : page.getItems()) {
                    videoIds.add(result.getId().getVideoId());
                }
                pageToken = page.getNextPageToken();
            } else {
                YouTube.PlaylistItems.List items = youtube.playlistItems().list("contentDetails").setPlaylistId(id)
                        .setMaxResults(50L).setPageToken(pageToken).setKey(DeveloperKey.DEVELOPER_KEY);
                // The playlist request carries the account's OAuth token when one was given. The
                // channel search above is sent with the developer key alone.
                if (accessToken != null) {
                    items.setOauthToken(accessToken);
                }
                PlaylistItemListResponse page = items.execute();
                for (PlaylistItem item : page.getItems()) {
                    videoIds.add(item.getContentDetails().getVideoId());
                }
                pageToken = page.getNextPageToken();
            }
            if (videoIds.isEmpty()) {
                // In a do-while loop, continue jumps to the loop condition, so an empty page still
                // moves on to the next token instead of ending the import.
                continue;
            }
            // One videos.list call per page: up to 50 ids joined by commas, for example "a,b,c",
            // returning the snippet and contentDetails of each video.
            for (Video video : youtube.videos().list("snippet,contentDetails").setId(Joiner.on(',').join(videoIds))
                    .setKey(DeveloperKey.DEVELOPER_KEY).execute().getItems()) {
                // Uses the medium thumbnail when YouTube gives one, and otherwise the default
                // size.
                String thumbnail = video.getSnippet().getThumbnails().getMedium() != null
                        ? video.getSnippet().getThumbnails().getMedium().getUrl()
                        : video.getSnippet().getThumbnails().getDefault().getUrl();
                // A video counts as saved when the DAO returns a non-negative row id. The playlist
                // or channel id is stored with it, which is what removeVideos later matches on.
                if (dao.insertOrUpdateVideo(0, VideoUrls.getVideoUrl(video), video.getSnippet().getTitle(), -1, -1,
                        (int) (System.currentTimeMillis() / 1000), 1, MediaInfo.MediaType.USER_PLAYLIST.ordinal(),
                        thumbnail, id, categoryId) >= 0) {
                    saved++;
                }
            }
        } while (pageToken != null);
        // from now on the daily sync imports its new videos
        AutoSyncWorker.scheduleWork(context);
        return saved;
    }

    private int removeVideos(VideoDao dao) {
        int removed = 0;
        // Walks every synced video and deletes only those whose playlistId equals this id, so
        // videos of other synced playlists or channels stay. The cursor is closed even if a delete
        // throws.
        Cursor synced = dao.getVideosByType(MediaInfo.MediaType.USER_PLAYLIST);
        try {
            while (synced.moveToNext()) {
                if (id.equals(synced.getString(synced.getColumnIndex("playlistId")))
                        && dao.deleteVideo(synced.getLong(synced.getColumnIndex("_id")))) {
                    removed++;
                }
            }
        } finally {
            synced.close();
        }
        return removed;
    }
}
