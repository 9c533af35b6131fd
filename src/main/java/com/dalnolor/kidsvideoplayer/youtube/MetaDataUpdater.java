/*
 * Refreshes the stored title and thumbnail of YouTube-backed media rows through the YouTube Data
 * API on a background thread. sync queues one job that opens DBAdapter and walks every row of five
 * media types. For a channel row the path is used directly as the channel id. For any other row a
 * video id is parsed out of the path. An empty API result deletes the row; otherwise the row gets
 * the title and the default thumbnail URL. A failure on one row is logged and the loop moves on.
 * After the loop, the cursor and database are closed and the last update time is recorded.
 */
package com.dalnolor.kidsvideoplayer.youtube;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.dalnolor.kidsvideoplayer.DBAdapter;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.Utility;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MetaDataUpdater {
  private static final String TAG = "MetaDataUpdater";
  @NonNull
  private ExecutorService executorService;
  @NonNull
  private Context context;

  public MetaDataUpdater(@NonNull Context context) {
    this.context = context;
    // A single-thread executor runs jobs one after another, so repeated sync calls on one instance
    // queue up instead of overlapping.
    executorService = Executors.newSingleThreadExecutor();

  }


  /**
   * Both catch blocks are inside the job, so the returned Future completes normally even when the
   * update fails, and get() yields null.
   */
  public Future<?> sync() {
    return executorService.submit(new Runnable() {
      @Override
      public void run() {
        try {
          YouTube youtube = Utility.buildApiService();
          DBAdapter dbAdapter = new DBAdapter(context);
          dbAdapter.open();
          Cursor cursor = dbAdapter.fetchAllMediaOfMediaTypes(MediaInfo.MediaType.YOUTUBE, MediaInfo.MediaType.TEATIME, MediaInfo.MediaType.USER_PLAYLIST, MediaInfo.MediaType.POPULAR,
              MediaInfo.MediaType.CHANNEL);
          while (cursor.moveToNext()) {
            try {
              String path = cursor.getString(cursor.getColumnIndex("path"));
              long id = cursor.getLong(cursor.getColumnIndex("_id"));
              // media_type is compared as an enum ordinal, so stored values depend on the
              // declaration order of MediaInfo.MediaType.
              long type = cursor.getLong(cursor.getColumnIndex("media_type"));
              if (type == MediaInfo.MediaType.CHANNEL.ordinal()) {
                YouTube.Channels.List channelsListByIdRequest = youtube.channels().list("snippet");
                channelsListByIdRequest.setKey("YOUR_YOUTUBE_API_KEY");
                // The fields filter trims the response to the title and the default thumbnail,
                // which are the only values read below.
                channelsListByIdRequest.setFields("items(snippet/title, snippet/thumbnails/default)");
                channelsListByIdRequest.setId(path);
                ChannelListResponse channelsListResponse = channelsListByIdRequest.execute();
                List<Channel> channels = channelsListResponse.getItems();
                // No item came back for this id, so the row is removed.
                if (channels.isEmpty()) {
                  dbAdapter.deleteApp(id);
                } else {
                  Channel channel = channels.get(0);
                  // If the snippet or the thumbnails are missing, this chain throws, the inner
                  // catch logs it, and the row stays unchanged.
                  String thumbNailURL = channel.getSnippet().getThumbnails().getDefault().getUrl();
                  dbAdapter.updateMediaMetaData(id, channel.getSnippet().getTitle(), thumbNailURL);
                }
              } else {
                String id2 = YoutubeUtils.getYouTubeIdFromURL(path);

                YouTube.Videos.List videos = youtube.videos().list("snippet");
                videos.setKey("YOUR_YOUTUBE_API_KEY");
                videos.setFields("items(snippet/title, snippet/thumbnails/default)");
                videos.setId(id2);
                VideoListResponse listResponse = videos.execute();
                List<Video> videoResults = listResponse.getItems();
                if (videoResults.isEmpty()) {
                  dbAdapter.deleteApp(id);
                } else {
                  Video video = videoResults.get(0);
                  String thumbNailURL = video.getSnippet().getThumbnails().getDefault().getUrl();
                  dbAdapter.updateMediaMetaData(id, video.getSnippet().getTitle(), thumbNailURL);
                }
              }
            } catch (Exception e) {
              // A per-row failure, such as a network error or a bad path, skips only that row.
              Utility.logErrorMsg("Error updating single video", TAG, e);
            }
          }
          // This step is reached only when the loop ends without an exception escaping it.
          // Otherwise control jumps to the outer catch, and the update time is not recorded.
          cursor.close();
          dbAdapter.close();
          Utility.setLastMetaDataUpdateTime(context);
        } catch (Exception e) {
          Utility.logErrorMsg("Error updating video", TAG, e);
        }
      }
    });
  }
}
