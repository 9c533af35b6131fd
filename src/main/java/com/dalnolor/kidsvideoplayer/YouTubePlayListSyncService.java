/*
 * Mirrors the configured YouTube playlists into the local media database, at most once per
 * calendar day, as a background intent handler. It first loads every stored user-playlist row,
 * then pages through each configured playlist's items and fetches the matching video details.
 * Fetched videos that match a stored row spare that row; the rest are queued for insertion.
 * Unmatched stored rows are deleted unless their playlist failed this run, new rows are added, and
 * then a local ACTION_SYNC broadcast is sent and the sync time saved.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.common.base.Joiner;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.dalnolor.kidsvideoplayer.youtube.YoutubeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YouTubePlayListSyncService extends IntentService {
    /**
     * Action of the local broadcast sent at the end of every run that gets past the daily check,
     * even when some playlists failed.
     */
    public static final String ACTION_SYNC = YouTubePlayListSyncService.class.getName() + ".YouTubePlayListSyncService";
    /**
     * Action broadcast each time a playlist request fails with a Google JSON error response; the
     * loop then moves on to the next playlist.
     */
    public static final String ACTION_REFRESH = YouTubePlayListSyncService.class.getName() + ".YouTubePlayListRefresh";

    public YouTubePlayListSyncService() {
        super("YouTubePlayListSyncService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date(Utility.getLastSyncMillis(this)));
        Calendar cal2 = Calendar.getInstance();
        // True when the last sync falls on an earlier day of the same year or in another year,
        // e.g. last sync on day 40 with today day 41 gives true, while two runs on day 41 give
        // false and the method returns.
        boolean sameDay = cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR)
                || cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR);
        if (!sameDay) {
            // We already synced for today
            return;
        }
        // Copied into a HashMap so that it.remove() below only touches this local map; entries
        // still left after the loop are the playlists whose fetch threw.
        Map<CharSequence, Long> playLists = new HashMap<>(Utility.getYouTubePersonalPlaylistSyncLists(this));
        Iterator<Map.Entry<CharSequence, Long>> it = playLists.entrySet().iterator();
        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();

        // Starts as every stored user-playlist row and loses each row matched by a fetched video,
        // so what remains are deletion candidates.
        ArrayList<MediaInfo> dbList = new ArrayList<>();
        ArrayList<MediaInfo> insertList = new ArrayList<>();
        Cursor cursor = null;
        try {
            dbAdapter.open();
            cursor = dbAdapter.fetchAllMediaOfMediaType(
                    MediaInfo.MediaType.USER_PLAYLIST);
            dbList = new ArrayList<>(cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                dbList.clear();
                cursor.moveToFirst();
                // Columns 0 to 7 are read by position and the rest by name; any exception while
                // reading leaves dbList empty, so no row is deleted this run.
                while (!cursor.isAfterLast()) {
                    MediaInfo media = new MediaInfo();
                    media.rowId = cursor.getLong(0);
                    media.id = cursor.getInt(1);
                    media.path = cursor
                            .getString(2);
                    media.title = cursor.getString(3);
                    media.mediaSize = cursor
                            .getFloat(4);
                    media.duration = cursor
                            .getLong(5);
                    media.dateModified = cursor.getLong(6);
                    media.setMediaType(cursor
                            .getInt(7));
                    media.thumbnailUrl = cursor
                            .getString(cursor.getColumnIndex("thumbnail_url"));
                    media.categoryId = cursor.getLong(cursor.getColumnIndex("categoryId"));
                    media.playlistId = cursor.getString(cursor.getColumnIndex("playlistId"));
                    media.isSelected = true;
                    cursor.moveToNext();
                    dbList.add(media);
                }
            } else {
                dbList = new ArrayList<>(0);
            }
        } catch (Exception e) {
            dbList = new ArrayList<>(0);
        } finally {
            if (dbList == null) {
                dbList = new ArrayList<>();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        YouTube youtube = Utility.buildApiService();

        List<Video> youTubeVideos;

        while (it.hasNext()) {
            try {
                // Reset for each playlist so videos of one playlist never get the playlistId or
                // categoryId of another.
                youTubeVideos = new ArrayList<>();
                Map.Entry<CharSequence, Long> pairs = it.next();


                String pageToken = null;
                YouTube.PlaylistItems.List playlistItemRequest;
                // Fetches up to 50 items per page until no next page token comes back, e.g. a
                // playlist of 120 items takes pages of 50, 50 and 20, with one videos.list call
                // per page.
                do {
                    playlistItemRequest =
                            youtube.playlistItems().list("contentDetails,status");

                    // Uses the stored access token when there is one, otherwise falls back to an
                    // API key.
                    if (Utility.getYouTubeAccessToken(this) != null) {
                        playlistItemRequest.setOauthToken(Utility.getYouTubeAccessToken(this));

                    } else {
                        playlistItemRequest.setKey("YOUR_YOUTUBE_API_KEY");
                    }
                    playlistItemRequest.setMaxResults(50L);
                    playlistItemRequest.setPlaylistId(pairs.getKey().toString());
                    // Requests only each item's video id and the next page token, which is all the
                    // loop reads.
                    playlistItemRequest.setFields(
                            "items(contentDetails/videoId),nextPageToken");
                    playlistItemRequest.setPageToken(pageToken);

                    PlaylistItemListResponse playlistItemResponse = playlistItemRequest.execute();
                    pageToken = playlistItemResponse.getNextPageToken();
                    Iterator<PlaylistItem> iterator = playlistItemResponse.getItems().iterator();

                    List<String> videoIds = new ArrayList<String>();

                    while (iterator.hasNext()) {
                        PlaylistItem playlistItem = iterator.next();
                        videoIds.add(playlistItem.getContentDetails().getVideoId());
                    }

                    Joiner stringJoiner = Joiner.on(',');
                    // One comma-separated id string, such as "a,b,c", lets a single videos.list
                    // call cover the whole page.
                    String videoId = stringJoiner.join(videoIds);

                    // Call the YouTube Data API's youtube.videos.list method to
                    // retrieve the resources that represent the specified videos.
                    YouTube.Videos.List listVideosRequest = youtube.videos().list("snippet,contentDetails").setId(videoId);
                    listVideosRequest.setKey("YOUR_YOUTUBE_API_KEY");
                    VideoListResponse listResponse = listVideosRequest.execute();

                    youTubeVideos.addAll(listResponse.getItems());
                } while (pageToken != null);
                for (Video video : youTubeVideos) {
                    String thumbnailUrl = video.getSnippet().getThumbnails().getDefault().getUrl();
                    String videoUrl = YoutubeUtils.getYouTubeUrl_v3(video);
                    String title = video.getSnippet().getTitle();
                    // Built with id 0, size -1, duration -1 and the current time as modification
                    // date; the playlist and category come from the map entry.
                    MediaInfo media = new MediaInfo(0, title, videoUrl, -1.0F, System.currentTimeMillis(), -1L);
                    media.thumbnailUrl = thumbnailUrl;
                    media.playlistId = pairs.getKey().toString();
                    media.isSelected = true;
                    media.categoryId = pairs.getValue();
                    media.setMediaType(MediaInfo.MediaType.USER_PLAYLIST);
                    // Matching relies on MediaInfo.equals; a matched row is taken out of dbList so
                    // it escapes deletion and is not inserted a second time.
                    if (dbList.contains(media)) {
                        dbList.remove(media);
                    } else {
                        insertList.add(media);
                    }
                }
                // Reached only after every page succeeded; removing the entry marks the playlist
                // as synced so its unmatched rows can be deleted below.
                it.remove(); // avoids a ConcurrentModificationException
            } catch (GoogleJsonResponseException e) {
                // The entry stays in playLists, so this playlist's stored rows are kept this run;
                // the IOException branch has the same effect.
                Intent resultIntent = new Intent(ACTION_REFRESH);
                LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // we have the list of items which were not in youtube so now we need
        // to delete them from the db
        for (MediaInfo deleteMedia : dbList) {
            if (dbList.size() != 0) {
                // Rows without a playlistId are never deleted, and rows whose playlist is still a
                // key of playLists, meaning it failed this run, are kept.
                if (deleteMedia.playlistId != null && !playLists.containsKey(deleteMedia.playlistId)) {
                    dbAdapter.deleteApp(deleteMedia.rowId, deleteMedia.playlistId);
                }
            }
        }

        if (insertList.size() != 0) {
            for (MediaInfo insertMedia : insertList) {
                // Passes 1 as the selected flag and narrows the duration to int, so the -1 set
                // above is stored as -1.
                dbAdapter.addMedia(insertMedia.id, insertMedia.path, insertMedia.title, insertMedia.mediaSize,
                        (int) insertMedia.duration,
                        insertMedia.dateModified, 1, insertMedia.getMediaType().ordinal(),
                        insertMedia.thumbnailUrl, insertMedia.playlistId, insertMedia.categoryId);

            }
        }

        dbAdapter.close();
        Intent resultIntent = new Intent(ACTION_SYNC);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        // Saved even when some playlists failed, so those playlists wait until the next day's run.
        Utility.setLastSyncMillis(this);

    }


}
