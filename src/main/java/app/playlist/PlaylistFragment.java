/*
 * Lists the signed-in account's YouTube playlists in a paged ListView and saves videos picked from
 * one playlist as selected media. When the view is created, it reads a stored access token. If
 * there is no token, a dialog opens the Google auth screen; otherwise a PlaylistFetchTask asks for
 * up to 50 playlists per page, and onScroll requests the next page once the last row is visible.
 * Tapping a playlist opens a video list activity. That activity's result arrives in
 * onActivityResult, which adds each returned video to the shared selected list and stores it
 * through SaveMediaTask and updateDatabase. A null fetchTask means no request is running, and the
 * scroll handler and fetch task coordinate through it, nextPageToken and lastRequestedPosition.
 */
package app.playlist;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.YouTubev3PlaylistAdapter;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoDao;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbGoogleAuthActivity;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListActivity;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItem;
import com.dalnolor.kidsvideoplayer.youtube.v2.YtvPlayListActivity_v2;
import com.dalnolor.kidsvideoplayer.youtube.v3.YtbAccessToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements AbsListView.OnScrollListener {
    private static final String TAG = "g";
    /**
     * Nothing in this class assigns it, so the comparison in the item click always opens
     * YtbListActivity.
     */
    private static int minVersion = 3;
    /* global variable to hold list of playlists */
    private List playlists;
    /* Global adapter for displaying playlists */
    private YouTubev3PlaylistAdapter adapter;
    private ListView listView;
    private TextView messageView;
    // This object is used to make YouTube Data API requests.
    private YouTube youtubeService;
    /**
     * OAuth token sent with every playlist request and passed to the list activity; it is null
     * until onViewCreated reads it or onAuthResult sets it.
     */
    private String accessToken = null;
    /**
     * Page token from the last response, reset to null in onViewCreated for the first page; a
     * response with no further pages leaves it null, which stops onScroll from loading more.
     */
    private String nextPageToken = null;
    /**
     * Holds the running fetch, or null; showPlaylists clears it so onScroll may start the next
     * page.
     */
    private PlaylistFetchTask fetchTask;
    /**
     * Row count at which the last page was requested, or -1 if none; it keeps one bottom-of-list
     * position from triggering repeated requests and is the scroll target once the page arrives.
     */
    private int lastRequestedPosition = -1;
    private PlaybackSession mediaRepository;
    private VideoDao mediaDatabase;
    /**
     * List returned by PlaybackSession.getTeatimeItems; addMediaInfo checks it for duplicates and
     * appends to it.
     */
    private ArrayList selectedMedia;

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Matches the request code used in onItemClick. The extras are parallel arrays where index
        // i describes one video; the loop runs over titles.length, so urls and thumbs must be at
        // least as long. categoryId falls back to -3 when absent.
        if (i == 1234 && i2 == Activity.RESULT_OK) {
            String[] urls = intent.getStringArrayExtra("urls");
            String[] titles =intent.getStringArrayExtra("titles");
            String[] thumbs = intent.getStringArrayExtra("thumbs");
            long categoryId = intent.getLongExtra("categoryId", -3);
            String playlist = intent.getStringExtra("playlist");
            String playlist_name = intent.getStringExtra("playlist_name");

            for (int index = 0; index < titles.length; index++) {
                addMediaInfo(titles[index], urls[index], thumbs[index], MediaInfo.MediaType.USER_PLAYLIST, playlist, playlist_name, categoryId);
            }
        }

        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The playlist list and the API service are built once per fragment instance, before any
        // view exists.
        super.onCreate(savedInstanceState);
        playlists = new ArrayList();
        youtubeService = Utility.buildApiService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaRepository = PlaybackSession.getInstance(requireAppContext());
        View root = inflater.inflate(LayoutIds.act_tab_playlist, container, false);
        listView = (ListView) root.findViewById(ResourceIds.list_playlists);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Playlist selectedPlaylist = adapter.getItem(position);
                // Only the activity launch depends on Wi-Fi; the page tracking below runs either
                // way.
                if (Utility.isWifiOn(requireAppContext())) {

                    YtbListItem youtubePlaylistItem = new YtbListItem(null, selectedPlaylist.getSnippet().getTitle(), selectedPlaylist.getId());
                    Intent intent = new Intent(getActivity(),
                            minVersion < 3 ?  YtvPlayListActivity_v2.class: YtbListActivity.class);
                    intent.putExtra("YtbListItem", youtubePlaylistItem);
                    intent.putExtra("ACCESS_TOKEN", accessToken);
                    // Private playlists may need different handling by the list activity, so their
                    // privacy status is passed along with the token.
                    intent.putExtra("privacy_status", selectedPlaylist.getStatus().getPrivacyStatus());
                    // The result comes back to onActivityResult with this same request code.
                    startActivityForResult(intent, 1234);
                } else {
                    Toast.makeText(getActivity(), StringResources.home_e_no_internet, Toast.LENGTH_LONG).show();
                }

                // Any exception from tracking is swallowed so a tap can't fail on analytics.
                try
                {
                    Utility.trackPage("/YtbMyPlayListPageViewActivity/" + selectedPlaylist.getSnippet().getTitle(), requireAppContext());
                }
                catch(Exception e){
                }
            }
        });

        // A new adapter starts empty each time the view is built; showPlaylists appends pages to
        // it.
        adapter = new YouTubev3PlaylistAdapter(getActivity());
        listView.setAdapter(adapter);
        messageView = (TextView) root.findViewById(ResourceIds.textViewMsg);
        // The database is opened once and closed in onDestroy; the null check keeps a repeated
        // onCreateView from opening a second one.
        if (mediaDatabase == null) {
            mediaDatabase = new VideoDao(getActivity());
            mediaDatabase.open();
        }
        selectedMedia = mediaRepository.getTeatimeItems();
        listView.setOnScrollListener(this);

        return root;
    }

    /**
     * Returns false only when the title or url is empty; it returns true whether the video is
     * added or skipped, including when selectedMedia is null. Duplicates are found with
     * List.contains, so they depend on MediaInfo.equals. The in-memory add happens before the
     * asynchronous save, so a repeated video in the same batch is already caught by contains
     * before its save finishes.
     */
    private boolean addMediaInfo(String path, String url, String thumb, MediaInfo.MediaType mediaType, String playlsit, String playlsit_name, long categoryId) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url))
            return false;
        //set the selected flag on the video selected, so that it is visible to the child node
        var videoInfo = new MediaInfo(0, path, url, -1, System.currentTimeMillis(), -1);
        if (selectedMedia == null || selectedMedia.contains(videoInfo)) //already exists
            return true;
        videoInfo.thumbnailUrl = thumb;
        videoInfo.isSelected = true;
        videoInfo.setMediaType(mediaType);
        videoInfo.playlistId = playlsit;
        videoInfo.categoryId = categoryId;
        selectedMedia.add(videoInfo);
        // saveInBackground reads only the first argument; the two nulls are ignored.
        new SaveMediaTask().execute(videoInfo, null, null);
        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared so the guard in onCreateView would open a fresh connection.
        if (mediaDatabase != null) {
            mediaDatabase.close();
            mediaDatabase = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paging restarts from the first page each time the view is created.
        accessToken = Utility.getYouTubeAccessToken(getActivity());
        nextPageToken = null;
        lastRequestedPosition = -1;
        if (accessToken == null)
            showAuthPrompt();
        else {
            fetchTask = new PlaylistFetchTask();
            // Only this first fetch sends the user back to auth on an API error; later page loads
            // and the fetch after onAuthResult leave the flag false.
            fetchTask.setShowAuthOnError(true);
            fetchTask.execute(accessToken);
        }
    }

    protected void onAuthResult(Intent result) {
        int nAccessTokenResultCode = result.getIntExtra("KEY_YTB_ACCESS_TOKEN_RESULT", 0);
        // Proceeds only when the result code equals Activity.RESULT_OK; the default of 0 fails the
        // test. The new fetch uses the current nextPageToken, which is null after onViewCreated
        // when no token was stored.
        if (nAccessTokenResultCode != 0 && nAccessTokenResultCode == Activity.RESULT_OK) {
            YtbAccessToken youtubeAccessToken = (YtbAccessToken) result.getSerializableExtra("KEY_YTB_ACCESS_TOKEN");
            if (youtubeAccessToken != null) {
                accessToken = youtubeAccessToken.getAccessToken();
                fetchTask = (PlaylistFetchTask) new PlaylistFetchTask().execute(accessToken);
            }
        }
    }

    /**
     * The dialog can't be dismissed by back or an outside tap. Continue registers the parent's
     * access-token receiver before starting the auth activity. Cancel only closes the dialog,
     * leaving the list empty with no request made.
     */
    private void showAuthPrompt() {
        var builder = new AlertDialog.Builder(getContext());
        builder.setIcon(DrawableResources.ic_launcher_home).setMessage(StringResources.GoogleAuth).setTitle(StringResources.home_title).setCancelable(false);
        builder.setPositiveButton(StringResources.internet_media_picker_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((PlaylistTabFragment) getParentFragment()).registerAccessTokenReceiver();
                //Verify the user account
                Intent intent = new Intent(getActivity(), YtbGoogleAuthActivity.class);
                startActivity(intent);
            }
        }).setNegativeButton(StringResources.cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 50 rows loaded, first visible 42, 8 visible gives 50 == 50 and 50 > -1, so
        // lastRequestedPosition becomes 50 and a fetch starts. Further callbacks at the bottom
        // give 50 again, which is not > 50. After the second page, the bottom gives 100 > 50.
        if (nextPageToken != null) {
            boolean reachedLastItem = (firstVisibleItem + visibleItemCount) == totalItemCount;
            if (reachedLastItem && (firstVisibleItem + visibleItemCount) > lastRequestedPosition) {
                lastRequestedPosition = firstVisibleItem + visibleItemCount;
                if (fetchTask == null)
                    fetchTask = (PlaylistFetchTask) new PlaylistFetchTask().execute(accessToken);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * onPreExecute shows progress and dims the list on the UI thread, fetchPlaylists loads one
     * page on a background thread, and showPlaylists applies it back on the UI thread.
     */
    private class PlaylistFetchTask extends AsyncTask<String, Void, List> {

        private ProgressDialog progressDialog;
        private boolean showAuthOnError = false;

        /**
         * Makes one request for the id, snippet and status parts of the account's own playlists,
         * at most 50, starting at nextPageToken, which is null for the first page. nextPageToken
         * is written here on the background thread before the result is posted. Any API or IO
         * error, or cancellation, returns null, which showPlaylists treats like an empty page.
         */
        protected List fetchPlaylists(String... params) {
            if (!isCancelled()) {
                try {
                    List<Playlist> lResult = new ArrayList<Playlist>();
                    YouTube.Playlists.List playListRequest = youtubeService.playlists().list("id,snippet,status");
                    playListRequest.setMine(true);
                    playListRequest.setPageToken(nextPageToken);
                    playListRequest.setOauthToken(params[0]);
                    playListRequest.setMaxResults(50L);

                    PlaylistListResponse plResponse = playListRequest.execute();
                    lResult.addAll(plResponse.getItems());
                    // This is null on the last page, which ends paging in onScroll.
                    nextPageToken = plResponse.getNextPageToken();
                    return lResult;

                } catch (GoogleJsonResponseException e) {
                    // Listen to auth failures and push a new auth request to the user if needed.
                    e.printStackTrace();
                    // Starting an activity must happen on the UI thread. getActivity() is checked because
                    // the fragment may no longer be attached.
                    if (showAuthOnError) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((PlaylistTabFragment)getParentFragment()).registerAccessTokenReceiver();
                                    //Verify the user account
                                    Intent intent = new Intent(getActivity(), YtbGoogleAuthActivity.class);
                                    startActivity(intent);
                                }
                            });
                    }
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;

                }
            }
            return null;
        }


        @Override
        protected List doInBackground(String... params) {
            return fetchPlaylists(params);
        }

        @Override
        protected void onPostExecute(List list) {
            showPlaylists(list);
        }

        /**
         * fetchTask is cleared first so scrolling can request another page. The progress dialog is
         * dismissed, ignoring failures if its window is gone, and the list is re-enabled. A
         * non-empty page is appended to the adapter, while the playlists field keeps only that
         * page. A null or empty result shows the message, and any rows already loaded stay.
         */
        protected void showPlaylists(List list) {
            super.onPostExecute(list);
            fetchTask = null;
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    //Ignore exception, didn't matter
                }
                progressDialog = null;
            }
            listView.setEnabled(true);
            listView.setAlpha(1);
            if (list != null && list.size() > 0) {
                PlaylistFragment.this.playlists = list;
                adapter.addItems(list);
                adapter.notifyDataSetChanged();
                messageView.setVisibility(View.GONE);
                // This is -1 on the first load, so there is no scroll; after a page requested at
                // row 50, the list scrolls to row 50.
                if (lastRequestedPosition > 0) {
                    listView.smoothScrollToPosition(lastRequestedPosition);
                }
            } else {
                if (messageView != null) {
                    messageView.setText("Could not fetch any playlist");
                    messageView.setVisibility(View.VISIBLE);
                }
            }

        }

        public void setShowAuthOnError(boolean showAuthOnError) {
            this.showAuthOnError = showAuthOnError;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only while the activity can host a window; otherwise the task
            // cancels itself. The list is dimmed either way, and showPlaylists restores it.
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isRestricted() && !getActivity().isDestroyed()) {
                progressDialog = ProgressDialog.show(getActivity(), getString(StringResources.youtube_search_progress_title),
                        getString(StringResources.youtube_search_progress_title), true, false);

            } else {
                cancel(true);
            }
            listView.setEnabled(false);
            listView.setAlpha(0.6f);
        }
    } // fetchTask

    /**
     * Runs on SaveMediaTask's background thread. For a selected item, a rowId below 1 means it is
     * not yet stored, so it is inserted and the new id is kept. Otherwise the existing row is
     * updated, without a categoryId. Either way the item is then added to PlaybackSession and its
     * rowId is returned. For an unselected item, a stored row is deleted, returning 0 on success
     * and -1 otherwise. Any exception is logged and gives -1.
     */
    private long updateDatabase(MediaInfo mediaInfo) {

        try {

            if (mediaInfo != null) {
                if (mediaInfo.isSelected) {

                    if (mediaInfo.rowId < 1) {
                        // The media type is stored as its enum ordinal, so reordering MediaType
                        // changes what existing rows mean.
                        mediaInfo.rowId = mediaDatabase.insertOrUpdateVideo(mediaInfo.id,
                                mediaInfo.path,
                                mediaInfo.title,
                                mediaInfo.mediaSize,
                                (int) mediaInfo.duration,
                                mediaInfo.dateModified,
                                1, mediaInfo.getMediaType().ordinal(), mediaInfo.thumbnailUrl, mediaInfo.playlistId, mediaInfo.categoryId);
                    } else {
                        mediaDatabase.updateVideoUnassigned(mediaInfo.rowId,
                                mediaInfo.id,
                                mediaInfo.path,
                                mediaInfo.title,
                                mediaInfo.mediaSize,
                                (int) mediaInfo.duration,
                                mediaInfo.dateModified,
                                1,
                                mediaInfo.getMediaType().ordinal(),
                                mediaInfo.thumbnailUrl, mediaInfo.playlistId);
                    }
                    // The video is selected, add it to the global selected collection
                    PlaybackSession.getInstance(requireAppContext()).addMedia(mediaInfo);
                    return mediaInfo.rowId;
                } else {
                    boolean result = false;
                    if (mediaInfo.rowId > 0) {
                        result = mediaDatabase.deleteVideo(mediaInfo.rowId);
                        PlaybackSession.getInstance(requireAppContext()).removeFromSaved(mediaInfo);
                    }
                    return result ? 0 : -1;
                }
            }

        } catch (Exception ex) {
            Utility.logException("updateDatabase", TAG, ex);

        }
        return -1;
    }

    /**
     * Requires getActivity() to be non-null, or this throws NullPointerException.
     */
    private Context requireAppContext() {
        // updateDatabase calls this from a background thread; if the fragment has detached by
        // then, the exception lands in updateDatabase's catch.
        return getActivity().getApplicationContext();
    }


    /**
     * Stores one MediaInfo off the UI thread; the progress and completion hooks do nothing, and
     * the result is a row id or -1.
     */
    private class SaveMediaTask extends AsyncTask<MediaInfo, Integer, Long> {

        @Override
        protected Long doInBackground(MediaInfo... paths) {
            return saveInBackground(paths);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onSaveProgress(values);
        }

        @Override
        protected void onPostExecute(Long status) {
            onSaved(status);
        }

        /**
         * Only the first argument is saved; any exception, including an empty array, yields -1.
         */
        protected Long saveInBackground(MediaInfo... paths) {
            try {
                var mediaInfo = paths[0];
                return updateDatabase(mediaInfo);
            } catch (Exception ex) {
            }
            return -1L;
        }

        protected void onSaveProgress(Integer... values) {
        }

        protected void onSaved(Long result) {
        }

    }
}
