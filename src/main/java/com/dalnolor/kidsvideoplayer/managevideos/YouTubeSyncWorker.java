/*
 * Background job that brings YouTube playlists and channels chosen for syncing into the local
 * video table. doWork opens VideoDao, builds the API client, then runs syncPlaylists followed by
 * syncChannels. Each of those reads the stored USER_PLAYLIST rows, fetches every video of each
 * source page by page, and appends the ones not already stored to the shared pendingMedia list.
 * Only after both have run does doWork write that list, close the DAO, broadcast
 * PLAYLIST_SYNC_ACTION and record the sync time. An API error response for a source broadcasts
 * PLAYLIST_REFRESH_ACTION instead, and that source is skipped.
 */
package com.dalnolor.kidsvideoplayer.managevideos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.base.Joiner;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import youtube.VideoUrls;

public class YouTubeSyncWorker extends Worker {
    /**
     * database, pendingMedia and youTube are set only in doWork, so the two sync methods must run
     * after that setup.
     */
    public VideoDao database;
    public ArrayList pendingMedia;
    public YouTube youTube;

    public YouTubeSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public void syncChannels() {
        // Keys are channel ids and values are the category ids given to their videos. The map is
        // copied into a new HashMap, so removing entries while iterating changes only this copy.
        Map<String, Long> youtubePlayLists = new HashMap(Utility.getYouTubeChannelSyncLists(getApplicationContext()));
        ArrayList currentDatabase = null;
        Cursor cursor = null;
        // Snapshot of the synced (USER_PLAYLIST) rows already stored, the type that new channel
        // videos are stored as. Any failure reading them leaves an empty list, so every fetched
        // video is then treated as new.
        try {
            database.open();
            cursor = database.getVideosByType(MediaInfo.MediaType.USER_PLAYLIST);
            currentDatabase = new ArrayList(cursor.getCount());
            if (cursor.getCount() > 0) {
                currentDatabase.clear();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MediaInfo item = new MediaInfo();
                    // Each stored row is rebuilt into a MediaInfo so it can be compared with
                    // fetched videos; contains and remove below decide a match through
                    // MediaInfo.equals.
                    item.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    item.id = cursor.getInt(cursor.getColumnIndex("media_id"));
                    item.path = cursor.getString(cursor.getColumnIndex("path"));
                    item.title = cursor.getString(cursor.getColumnIndex("title"));
                    item.mediaSize = cursor.getFloat(cursor.getColumnIndex("media_size"));
                    item.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    item.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    item.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                    item.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
                    item.categoryId = cursor.getLong(cursor.getColumnIndex("categoryId"));
                    item.playlistId = cursor.getString(cursor.getColumnIndex("playlistId"));
                    item.isSelected = true;
                    cursor.moveToNext();
                    currentDatabase.add(item);
                }
            } else {
                currentDatabase = new ArrayList(0);
            }
        } catch (Exception e) {
            currentDatabase = new ArrayList(0);
        } finally {
            if (currentDatabase == null) {
                currentDatabase = new ArrayList();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        Iterator entryIterator = youtubePlayLists.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry<String, Long> entry = (Map.Entry) entryIterator.next();
            List<Video> childVideos = new ArrayList();
            String nextPageToken = null;
            try {
                // One pass per result page: a search call for up to 50 results, then one videos
                // call for their details. With 120 results that is pages of 50, 50 and 20, so six
                // requests in all, ending when nextPageToken comes back null. The first pass sends
                // a null page token.
                do {

                    YouTube.Search.List searchListRequest = this.youTube.search().list("id,snippet");
                    searchListRequest.setChannelId(entry.getKey().toString());
                    searchListRequest.setMaxResults(50L);
                    searchListRequest.setKey("YOUR_YOUTUBE_API_KEY");
                    searchListRequest.setPageToken(nextPageToken);


                    SearchListResponse searchResponse = searchListRequest.execute();
                    nextPageToken = searchResponse.getNextPageToken();
                    List<String> videoIds = new ArrayList();
                    Iterator resultIterator = searchResponse.getItems().iterator();

                    while (resultIterator.hasNext()) {
                        SearchResult searchResult = (SearchResult) resultIterator.next();
                        // Only results that are videos carry a video id; the rest are skipped.
                        if (searchResult.getId().getVideoId() != null) {
                            videoIds.add(searchResult.getId().getVideoId());
                        }
                    }

                    String videoIdsStr = Joiner.on(',').join(videoIds);
                    YouTube.Videos.List videosListRequest = this.youTube.videos().list("snippet,contentDetails").setId(videoIdsStr);
                    videosListRequest.setKey("YOUR_YOUTUBE_API_KEY");

                    // All pages are gathered before anything is compared, so an exception on any
                    // page leaves this source with nothing queued.
                    VideoListResponse videosListResponse = (VideoListResponse) videosListRequest.execute();
                    childVideos.addAll(videosListResponse.getItems());

                } while (nextPageToken != null);

                Iterator current = childVideos.iterator();
                while (current.hasNext()) {
                    Video playlistItem = (Video) current.next();
                    String thumbnailUrl;
                    // Prefers the medium thumbnail and falls back to the default one when the
                    // medium URL is null.
                    if ((playlistItem.getSnippet().getThumbnails().getMedium().getUrl() == null)) {
                        thumbnailUrl = playlistItem.getSnippet().getThumbnails().getDefault().getUrl();
                    } else {
                        thumbnailUrl = playlistItem.getSnippet().getThumbnails().getMedium().getUrl();
                    }
                    String mediaPath = VideoUrls.getVideoUrl(playlistItem);
                    String mediaTitle = playlistItem.getSnippet().getTitle();
                    MediaInfo media = new MediaInfo(0, mediaTitle, mediaPath, -1.0F, System.currentTimeMillis(), -1L);
                    media.thumbnailUrl = thumbnailUrl;
                    // Each video is tagged with its source id as playlistId and the source's
                    // category id, and gets the same type the snapshot was read with.
                    media.playlistId = entry.getKey().toString();
                    media.isSelected = true;
                    media.categoryId = entry.getValue();
                    media.setMediaType(MediaInfo.MediaType.USER_PLAYLIST);
                    // A match is taken out of the snapshot, so each stored row absorbs one fetched
                    // video; only videos with no remaining match are queued.
                    if (currentDatabase.contains(media)) {
                        currentDatabase.remove(media);
                    } else {
                        this.pendingMedia.add(media);
                    }
                }
                // Drop the synced entry from the local copy of the sync list
                entryIterator.remove();
            } catch (GoogleJsonResponseException e) {
                // Caught ahead of IOException, its superclass, as Java requires. An error response
                // broadcasts PLAYLIST_REFRESH_ACTION, leaves the entry in the copy and moves on to
                // the next source.
                LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent(YouTubeSyncService.PLAYLIST_REFRESH_ACTION));
            } catch (IOException e) {
                // Other I/O failures are only printed, and the loop continues with the next
                // source.
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on WorkManager's background thread. The setup lines must come first, because both sync
     * methods use all three fields.
     */
    @NonNull
    @Override
    public Result doWork() {
        database = new VideoDao(getApplicationContext());
        database.open();
        pendingMedia = new ArrayList<>();
        this.youTube = Utility.buildApiService();

        // Both methods take their database snapshot before anything in pendingMedia is written, so
        // videos queued by syncPlaylists are not seen as stored by syncChannels.
        syncPlaylists();
        syncChannels();

        // Each queued video goes in through insertOrUpdateVideo; duration is narrowed to int here.
        if (pendingMedia.size() != 0) {
            for (Iterator<MediaInfo> mediaInfoIterator = pendingMedia.iterator(); mediaInfoIterator.hasNext(); ) {
                MediaInfo media = mediaInfoIterator.next();
                database.insertOrUpdateVideo(media.id, media.path, media.title, media.mediaSize, (int) media.duration,
                        media.dateModified, 1, media.getMediaType().ordinal(), media.thumbnailUrl, media.playlistId, media.categoryId);
            }
        }
        database.close();

        // The completion broadcast and the sync timestamp happen even when some sources failed.
        // Returning success every time means WorkManager does not retry the job.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent(YouTubeSyncService.PLAYLIST_SYNC_ACTION));
        Utility.setLastSyncMillis(getApplicationContext());
        return Result.success();
    }

    private void syncPlaylists() {
        // Same flow as syncChannels, but the sources are the personal playlists saved for syncing,
        // and video ids come from each playlist's items instead of a channel search.
        Map<String, Long> youtubePlayLists = new HashMap(Utility.getYouTubePersonalPlaylistSyncLists(getApplicationContext()));
        ArrayList currentDatabase = null;
        Cursor cursor = null;
        try {

            database.open();
            cursor = database.getVideosByType(MediaInfo.MediaType.USER_PLAYLIST);
            currentDatabase = new ArrayList(cursor.getCount());
            if (cursor.getCount() > 0) {
                currentDatabase.clear();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MediaInfo item = new MediaInfo();
                    item.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    item.id = cursor.getInt(cursor.getColumnIndex("media_id"));
                    item.path = cursor.getString(cursor.getColumnIndex("path"));
                    item.title = cursor.getString(cursor.getColumnIndex("title"));
                    item.mediaSize = cursor.getFloat(cursor.getColumnIndex("media_size"));
                    item.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    item.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    item.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                    item.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
                    item.categoryId = cursor.getLong(cursor.getColumnIndex("categoryId"));
                    item.playlistId = cursor.getString(cursor.getColumnIndex("playlistId"));
                    item.isSelected = true;
                    cursor.moveToNext();
                    currentDatabase.add(item);
                }
            } else {
                currentDatabase = new ArrayList(0);
            }
        } catch (Exception e) {
            currentDatabase = new ArrayList(0);
        } finally {
            if (currentDatabase == null) {
                currentDatabase = new ArrayList();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        Iterator entryIterator = youtubePlayLists.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry<String, Long> entry = (Map.Entry) entryIterator.next();
            List<Video> childVideos = new ArrayList();
            String nextPageToken = null;
            try {
                do {
                    YouTube.PlaylistItems.List playlistItemsListRequest = this.youTube.playlistItems().list("contentDetails,status");
                    // The stored access token is attached only when one exists; otherwise the
                    // request carries just the key.
                    if (Utility.getYouTubeAccessToken(getApplicationContext()) != null) {
                        playlistItemsListRequest.setOauthToken(Utility.getYouTubeAccessToken(getApplicationContext()));
                    }
                    playlistItemsListRequest.setKey("YOUR_YOUTUBE_API_KEY");
                    playlistItemsListRequest.setMaxResults(50L);
                    playlistItemsListRequest.setPlaylistId(entry.getKey().toString());
                    // The fields filter trims each response to the items' video ids and the next
                    // page token, the only parts read below.
                    playlistItemsListRequest.setFields("items(contentDetails/videoId),nextPageToken");
                    playlistItemsListRequest.setPageToken(nextPageToken);

                    PlaylistItemListResponse restultPlaylistItems = (PlaylistItemListResponse) playlistItemsListRequest.execute();
                    nextPageToken = restultPlaylistItems.getNextPageToken();
                    Iterator itemIterator = restultPlaylistItems.getItems().iterator();

                    List<String> videoIds = new ArrayList();
                    while (itemIterator.hasNext()) {
                        PlaylistItem item = (PlaylistItem) itemIterator.next();
                        videoIds.add(item.getContentDetails().getVideoId());
                    }

                    String videoIdsStr = Joiner.on(',').join(videoIds);
                    YouTube.Videos.List videosListRequest = this.youTube.videos().list("snippet,contentDetails").setId(videoIdsStr);
                    videosListRequest.setKey("YOUR_YOUTUBE_API_KEY");

                    VideoListResponse videosListResponse = (VideoListResponse) videosListRequest.execute();
                    childVideos.addAll(videosListResponse.getItems());
                } while (nextPageToken != null);


                // Matching and queueing from here on follow the same rules as in syncChannels.
                Iterator current = childVideos.iterator();
                while (current.hasNext()) {
                    Video playlistItem = (Video) current.next();
                    String thumbnailUrl;
                    if ((playlistItem.getSnippet().getThumbnails().getMedium().getUrl() == null)) {
                        thumbnailUrl = playlistItem.getSnippet().getThumbnails().getDefault().getUrl();
                    } else {
                        thumbnailUrl = playlistItem.getSnippet().getThumbnails().getMedium().getUrl();
                    }
                    String mediaPath = VideoUrls.getVideoUrl(playlistItem);
                    String mediaTitle = playlistItem.getSnippet().getTitle();
                    MediaInfo media = new MediaInfo(0, mediaTitle, mediaPath, -1.0F, System.currentTimeMillis(), -1L);
                    media.thumbnailUrl = thumbnailUrl;
                    media.playlistId = entry.getKey().toString();
                    media.isSelected = true;
                    media.categoryId = entry.getValue();
                    media.setMediaType(MediaInfo.MediaType.USER_PLAYLIST);
                    if (currentDatabase.contains(media)) {
                        currentDatabase.remove(media);
                    } else {
                        this.pendingMedia.add(media);
                    }
                }
                // Drop the synced entry from the local copy of the sync list
                entryIterator.remove();

            } catch (GoogleJsonResponseException e) {
                // Handled as in syncChannels: refresh broadcast, then on to the next playlist.
                LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent(YouTubeSyncService.PLAYLIST_REFRESH_ACTION));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
