/*
 * An activity that loads one YouTube playlist feed through the GData client and lists its entries
 * in a PlaylistVideoAdapter, which is given checkedStates. On back, the ticked positions in
 * checkedStates are turned into arrays of thumbnails, watch urls and titles, returned as the
 * result. The playlist id comes from the "YtbListItem" extra when present, and an optional
 * "ACCESS_TOKEN" extra is set as the AuthSub token. FetchPlaylistTask shows a progress dialog,
 * fetches the feed, and hands its entries to the adapter. A failed fetch leaves the list empty.
 */
package com.dalnolor.kidsvideoplayer.youtube.v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.gdata.client.youtube.YouTubeQuery;
import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.youtube.PlaylistEntry;
import com.google.gdata.data.youtube.PlaylistFeed;
import com.google.gdata.util.ServiceException;
import com.dalnolor.kidsvideoplayer.KidsVideoPlayerActivity;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import com.dalnolor.kidsvideoplayer.PlaylistVideoAdapter;
import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class YtvPlayListActivity_v2 extends KidsVideoPlayerActivity {

	private YouTubeService googleApi;
	/**
	 * Maps a list position (Integer) to its tick state (Boolean). onBackPressed reads it this way.
	 */
	private HashMap checkedStates;
	private PlaylistVideoAdapter playlistAdapter;
	private ListView listView;
	/**
	 * Default playlist, replaced in onCreate when a YtbListItem extra is given.
	 */
	private String playListID = "ECAE6B03CA849AD332";
	private String accesstoken=null;

    @Override
    public void onBackPressed() {
        Set keys = checkedStates.keySet();
        int count = keys.size();
        // With no recorded ticks, the screen closes without setting a result.
        if(count<=0)
        {
            super.onBackPressed();
            return;
        }
        String[] thumbs;
        String[] urls;
        String[] titles;
        // The arrays are sized by the number of keys, not ticks. For example, 3 keys with 2 ticked
        // give length 3 with the last slot null.
        thumbs = new String[count];
        urls = new String[count];
        titles = new String[count];


        int picked = 0;
        for (Object key : keys) {
            int i = (Integer) key;
            Boolean value = (Boolean) checkedStates.get((Integer) key);
            if (value) {
                PlaylistEntry entry = playlistAdapter.getEntry(i);
                // Uses the first thumbnail's url, or null when the entry has none.
                thumbs[picked] = entry.getMediaGroup().getThumbnails().isEmpty() ? null
                        : entry.getMediaGroup().getThumbnails().get(0).getUrl();
                urls[picked] = youtube.VideoUrls.buildWatchUrl(entry.getMediaGroup().getVideoId());
                titles[picked] = entry.getTitle().getPlainText();
                picked++;
            }
        }

        // Slots of unticked keys stay null; the picker's addVideo skips null titles and urls.
        Intent intent = new Intent();
        intent.putExtra("thumbs", thumbs);
        intent.putExtra("urls", urls);
        intent.putExtra("titles", titles);

        // RESULT_OK and the "urls" and "titles" keys are what YtbPlayListpicker.onActivityResult
        // reads.
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.youtube_playlist);
		listView = (ListView) this.findViewById(android.R.id.list);
		googleApi = new YouTubeService("gdataSample-YouTube-1");
		checkedStates = new HashMap();


        accesstoken = this.getIntent().getStringExtra(
                "ACCESS_TOKEN");
         // The same key that YtbPlayListpicker uses when starting this activity.
         YtbListItem ytbListItem =(YtbListItem) getIntent().getSerializableExtra("YtbListItem");
         if(ytbListItem!=null) {

             playListID = ytbListItem.getId();
             this.setTitle(ytbListItem.getTitle());
         }


		playlistAdapter = new PlaylistVideoAdapter(this,
                checkedStates);

		listView.setAdapter(playlistAdapter);


	    // The fetch starts after the adapter is attached, so loaded entries have a list to show
	    // in.
	    new FetchPlaylistTask().execute(playListID);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including Up, goes through onBackPressed, so the same result is built
        // either way.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private class FetchPlaylistTask extends
            AsyncTask<String, Integer, PlaylistFeed> {

        private ProgressDialog progressDialog;

        @Override
        protected PlaylistFeed doInBackground(String... uri) {
            return fetchFeed(uri);
        }

        protected PlaylistFeed fetchFeed(String... paramsId) {

            try {
                // the feed's root: the setting "youTubeGDataRootUrl", by default Google's
                String feed = PreferenceManager.getDefaultSharedPreferences(YtvPlayListActivity_v2.this)
                        .getString("youTubeGDataRootUrl", "https://gdata.youtube.com/") + "feeds/api/playlists/";
                new YouTubeQuery(new URL(
                        feed
                                + playListID));

                URL url = new URL(
                        feed
                                + playListID);

                // The AuthSub token is set only when a non-empty token came with the intent.
                if (accesstoken != null && !accesstoken.isEmpty()) {
                    googleApi.setAuthSubToken(accesstoken);
                }

                PlaylistFeed searchFeed = googleApi.getFeed(url,
                        PlaylistFeed.class);

                return searchFeed;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Any failure is printed and yields null, which onFeedLoaded treats as nothing to
            // show.
            return null;
        }

        protected void onFeedLoaded(PlaylistFeed result) {
            super.onPostExecute(result);

            // The dialog is dismissed on both success and failure, before the entries are applied.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result != null) {
                playlistAdapter.setEntries(result.getEntries());
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is indeterminate and not cancelable, and it uses the same string for
            // title and message.
            progressDialog = ProgressDialog.show(YtvPlayListActivity_v2.this,
                    YtvPlayListActivity_v2.this
                            .getString(StringResources.youtube_search_progress_title),
                    YtvPlayListActivity_v2.this
                            .getString(StringResources.youtube_search_progress_title), true, false);

        }

        @Override
        protected void onPostExecute(PlaylistFeed result) {
            onFeedLoaded(result);
        }

    }

    static String getPlaylistId(YtvPlayListActivity_v2 ytvPlayListActivity_v2) {
        return ytvPlayListActivity_v2.playListID;
    }

    static String getAccessToken(YtvPlayListActivity_v2 ytvPlayListActivity_v2) {
        return ytvPlayListActivity_v2.accesstoken;
    }

    static PlaylistVideoAdapter getPlaylistAdapter(YtvPlayListActivity_v2 ytvPlayListActivity_v2) {
        return ytvPlayListActivity_v2.playlistAdapter;
    }

    static YouTubeService getYouTubeService(YtvPlayListActivity_v2 ytvPlayListActivity_v2) {
        return ytvPlayListActivity_v2.googleApi;
    }
}
