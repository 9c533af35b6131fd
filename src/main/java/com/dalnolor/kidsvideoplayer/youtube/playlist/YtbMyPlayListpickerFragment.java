/*
 * Lists the signed-in user's own YouTube playlists, 50 per request, and fetches the next page when
 * the list is scrolled to its last row. Without a stored access token, it shows a dialog that
 * registers the parent fragment's token receiver and opens the auth activity; handleAccessToken
 * then starts a new fetch. Tapping a playlist opens a list activity for result, and the videos it
 * returns are added to the shared saved list and written to the database on a background task.
 * GetPlaylistTask, onScroll and the result handlers share nextPageToken, lastSearchedPosition and
 * playlistTask, which is null whenever no fetch is running.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.dalnolor.kidsvideoplayer.DBAdapter;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.YouTubeConstants;
import com.dalnolor.kidsvideoplayer.YouTubev3PlaylistAdapter;
import com.dalnolor.kidsvideoplayer.youtube.v2.YtvPlayListActivity_v2;
import com.dalnolor.kidsvideoplayer.youtube.v3.YtbAccessToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YtbMyPlayListpickerFragment  extends Fragment implements  YouTubeConstants, AbsListView.OnScrollListener {

    private ListView lvTop;
    private TextView msg;
    private DBAdapter dbAdapter;
    private ArrayList<MediaInfo> videos;
    private GlobalDataHolder globalDataHolder;
    private GetPlaylistTask playlistTask;
    /**
     * Also checked by the parent fragment, which forwards results with this code to page 0 on
     * Lollipop and later.
     */
    private static final int YOUYTUBE_PLAYLIST = 1234;
    /**
     * With the value 3, item clicks open YtbListActivity; YtvPlayListActivity_v2 is chosen only
     * for values below 3.
     */
    private static int API_VERSION = 3;
    private List<Playlist> values;
    private YouTubev3PlaylistAdapter adapter;
    private static final String TAG = "YtbMyPlayListpickerFragment";
    private String accessToken;
    /**
     * Null means either that no page has been fetched yet or that the last response had no further
     * page; onScroll only fetches while it is non-null.
     */
    private String nextPageToken =  null;
    /**
     * Item count at which the last load-more fetch was triggered; it stops the same bottom
     * position from starting repeated fetches.
     */
    private int lastSearchedPosition = -1;
    private YouTube youTubeService;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        values = new ArrayList<Playlist>();
        youTubeService = Utility.buildApiService();

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState);
        accessToken = Utility.getYouTubeAccessToken(getActivity());
        // A missing token asks the user to sign in first; otherwise the fetch starts with
        // authentication fallback enabled.
        if(accessToken == null) {
            showAlertForAuth();
        }
        else {
            playlistTask = new GetPlaylistTask();
            playlistTask.setCallAuthenticationIfFailed(true);
            playlistTask.execute(accessToken);
        }

    }

    private void showAlertForAuth() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder( getContext());
        builder1.setIcon(R.drawable.ic_launcher_home);
        builder1.setMessage(R.string.GoogleAuth).setTitle(R.string.home_title);


        builder1.setCancelable(false)
                .setPositiveButton(R.string.internet_media_picker_continue,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((YtbMyPlayListPageViewActivity)getParentFragment()).registerAuthenticationReceiver();
                                Intent noInternetIntent = new Intent(getActivity(), YtbGoogleAuthActivity.class);
                                startActivity(noInternetIntent);
                            }
                        })
                .setNegativeButton(R.string.cancelBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Handle the access token, once it is received. Retry the failed tasks.
     */
    protected void handleAccessToken(Intent intent) {
        int resultCode = intent.getIntExtra("KEY_YTB_ACCESS_TOKEN_RESULT", 0);
        // Only a RESULT_OK carrying a YtbAccessToken starts a new fetch, and that retry does not
        // enable authentication fallback, so a second failure does not reopen the auth activity.
        if (resultCode != 0 && resultCode == Activity.RESULT_OK) {
            YtbAccessToken accessToken = (YtbAccessToken) intent.getSerializableExtra("KEY_YTB_ACCESS_TOKEN");
            if (accessToken != null) {

                this.accessToken = accessToken.getAccessToken();
                playlistTask = (GetPlaylistTask) new GetPlaylistTask().execute(this.accessToken);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The global holder supplies the shared saved-media list that handleURL checks and
        // extends.
        globalDataHolder = GlobalDataHolder.GetInstance(getApplicationContext());


        View rootView = inflater.inflate(R.layout.act_tab_playlist, container, false);

        lvTop = (ListView) rootView.findViewById( R.id.list_playlists);

        lvTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,int pos, long id) {
                // Playlist title, id and privacy status are read from the snippet and status parts
                // requested in doInBackground.
                Playlist item = adapter.getItem(pos);
                if (Utility.isInternetOn(getApplicationContext())) {
                    YtbListItem ytbListItem = new YtbListItem(null, item.getSnippet().getTitle(), item.getId());
                    Intent intent = new Intent(getActivity(), API_VERSION < 3 ? YtvPlayListActivity_v2.class : YtbListActivity.class);
                    intent.putExtra("YtbListItem", ytbListItem);
                    intent.putExtra("ACCESS_TOKEN", accessToken);
                    intent.putExtra("privacy_status", item.getStatus().getPrivacyStatus());
                    // Started from this fragment so that onActivityResult here receives the
                    // selected videos.
                    YtbMyPlayListpickerFragment.this.startActivityForResult(intent, YOUYTUBE_PLAYLIST);

                }  else {
                    Toast.makeText(getActivity(), R.string.home_e_no_internet, Toast.LENGTH_LONG).show();
                }

                // Tracking failures are ignored and do not affect the click.
                try {
                    Utility.trackThings("/YtbMyPlayListPageViewActivity/" + item.getSnippet().getTitle(), getApplicationContext());
                } catch (Exception ignore) {
                }
            }
        });
        adapter = new YouTubev3PlaylistAdapter(getActivity());
        lvTop.setAdapter(adapter);
        msg = (TextView) rootView.findViewById( R.id.textViewMsg);
        // Opened once per instance and closed in onDestroy; updateDatabase writes through it from
        // the background task.
        if (dbAdapter == null) {
            dbAdapter = new DBAdapter(getActivity());
            dbAdapter.open();
        }
        // Kept as a reference to the holder's list, so additions in handleURL show up in the
        // shared list.
        videos = globalDataHolder.getSavedExternalApplications();
        lvTop.setOnScrollListener(this);
        return rootView;
    }

    private Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        if (dbAdapter != null) {
            dbAdapter.close();
            dbAdapter = null;
        }
       
    }

    /**
     * Fetches one page of the user's playlists off the UI thread and appends it to the adapter; a
     * null result means cancelled or failed.
     */
    private class GetPlaylistTask extends AsyncTask<String, Void, List<Playlist>> {

        private ProgressDialog progressDialog;
        private boolean authenticate = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the activity is gone, finishing, restricted or destroyed, the task is cancelled
            // before any dialog is shown, and onCancelled then restores the list.
            if ( getActivity() == null || getActivity().isFinishing() || getActivity().isRestricted() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
                cancel(true);
            } else {
                progressDialog = ProgressDialog.show(getActivity(), getString( R.string.youtube_search_progress_title), getString( R.string.youtube_search_progress_title), true, false);
            }
            // The list is disabled and dimmed to 0.6 alpha while loading; onPostExecute or
            // onCancelled reverses both.
            lvTop.setEnabled(false);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                lvTop.setAlpha((float) 0.6);
            }
        }

        public void setCallAuthenticationIfFailed(boolean value) {
            authenticate = value;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing playlistTask lets onScroll start another fetch.
            playlistTask = null;
            lvTop.setEnabled(true);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                lvTop.setAlpha(1);
            }
        }

        @Override
        protected List<Playlist> doInBackground(String... params) {
            if(!isCancelled()) {
                try {
                    List<Playlist> myPlaylists = new ArrayList<>();
                    // The snippet part is needed for titles and the status part for the privacy
                    // status passed on click.
                    YouTube.Playlists.List playlistList = youTubeService.playlists().list("id,snippet,status");
                    playlistList.setMine(true);
                    // A null token requests the first page; later calls continue from the token
                    // saved by the previous response.
                    playlistList.setPageToken(nextPageToken);
                    playlistList.setOauthToken( params[0]);
                    playlistList.setMaxResults(50L);
                    PlaylistListResponse listResponse =
                            playlistList.execute();
                    myPlaylists.addAll(listResponse.getItems());
                    // Written on the background thread and read by onScroll on the UI thread.
                    nextPageToken = listResponse.getNextPageToken();
                    return myPlaylists;

                } catch (GoogleJsonResponseException ioe) {

                    ioe.printStackTrace();
                    if (authenticate && getActivity() != null) {
                        // Starting the auth activity and registering the receiver are posted to
                        // the UI thread; this happens only for the first fetch, which enables
                        // authentication fallback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((YtbMyPlayListPageViewActivity) getParentFragment()).registerAuthenticationReceiver();
                                Intent noInternetIntent = new Intent(getActivity(), YtbGoogleAuthActivity.class);
                                startActivity(noInternetIntent);
                            }
                        });
                    }

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            // Reached after cancellation or any caught exception, and onPostExecute then shows the
            // error message.
            return null;
        }


        @Override
        protected void onPostExecute(List<Playlist> result) {
            super.onPostExecute(result);
            // Marks the fetch as finished so scrolling can start the next one.
            playlistTask = null;
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    // Dismiss failures are ignored, for example if the window has already been
                    // detached.
                    progressDialog.dismiss();
                } catch (Exception ignore) {
                }
                progressDialog = null;
            }
            lvTop.setEnabled(true);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                lvTop.setAlpha(1);
            }
            if (result != null && result.size() > 0) {

                // values holds only the latest page, while the adapter accumulates every page
                // through addItems.
                values = result;
                adapter.addItems(values);
                adapter.notifyDataSetChanged();
                msg.setVisibility(View.GONE);
                // After a load-more fetch, the list scrolls back to the row count at which the
                // fetch was triggered.
                if(lastSearchedPosition > 0) {
                    lvTop.smoothScrollToPosition(lastSearchedPosition);
                }
            } else {
                // An empty or failed page shows the message, even when earlier pages are already
                // listed.
                if (msg != null) {
                    msg.setText("Could not fetch any playlist");
                    msg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == YOUYTUBE_PLAYLIST && resultCode == Activity.RESULT_OK) {
            // urls, titles and thumbs are parallel arrays indexed by the position in titles;
            // categoryId defaults to -3 when absent.
            String[] urls = data.getStringArrayExtra("urls");
            String[] titles = data.getStringArrayExtra("titles");
            String[] thumbs = data.getStringArrayExtra("thumbs");
            long categoryID =  data.getLongExtra("categoryId", -3);
            String playlist = data.getStringExtra("playlist");
            String playlist_name = data.getStringExtra("playlist_name");
            for (int childCounter = 0; childCounter < titles.length; childCounter++) {
                handleURL(titles[childCounter],
                        urls[childCounter] ,
                        thumbs[childCounter], MediaInfo.MediaType.USER_PLAYLIST,
                        playlist,
                        playlist_name,
                        categoryID);

            }

        }
        // The super call runs for every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean handleURL(String title, String path, String thumbURL,  MediaInfo.MediaType mediaType, String playlist, String playlist_name, long categoryID) {
        // Entries with an empty title or path are rejected with false; any other entry returns
        // true, even when it was already saved.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(path)) {

            MediaInfo info = new MediaInfo(
                    0,
                    title,
                    path,
                    -1.0f,
                    System.currentTimeMillis(),
                    -1
            );
            // Duplicate detection relies on MediaInfo's equals; since the entry is added to videos
            // before the database task runs, a repeated URL in the same batch is skipped.
            if (videos != null && !videos.contains(info)) {
                info.thumbnailUrl = thumbURL;
                info.isSelected = true;
                info.setMediaType(mediaType);
                info.playlistId = playlist;
                info.categoryId = categoryID;
                videos.add(info);
                // Each new entry is persisted by its own UpdateDBTask on a background thread.
                new UpdateDBTask().execute(info, null, null);

            }
            return true;
        }
        return false;

    }
    private class UpdateDBTask extends AsyncTask<MediaInfo, Integer, Long> {

        @Override
        protected Long doInBackground(MediaInfo... params) {
            long result = -1;
            try {
                // Any exception is swallowed and reported as -1.
                result = updateDatabase(params[0]);
            } catch (Exception ignore) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Long result) {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }
    /**
     * Returns the row id after an insert or update, 0 after a successful delete, and -1 when
     * nothing was written or an error occurred.
     */
    private long updateDatabase(MediaInfo info) {
        long dbID = -1;
        try {
            if (info != null) {

                if (info.isSelected) {

                    // A row id below 1 means the entry has no database row yet, so it is inserted
                    // and takes the new id; otherwise the existing row is updated, and the update
                    // call is not given categoryId.
                    if (info.rowId < 1) {
                        info.rowId = dbAdapter.addMedia(
                                info.id,
                                info.path,
                                info.title,
                                info.mediaSize,
                                (int) info.duration,
                                info.dateModified,
                                1, info.getMediaType().ordinal(), info.thumbnailUrl, info.playlistId, info.categoryId);

                    } else {
                        dbAdapter.updateMedia(info.rowId,
                                info.id, //this may contain youtube id
                                info.path,
                                info.title,
                                info.mediaSize,
                                (int) info.duration,
                                info.dateModified,
                                1,
                                info.getMediaType().ordinal(), info.thumbnailUrl, info.playlistId);
                    }
                    dbID = info.rowId;
                    GlobalDataHolder.GetInstance(getApplicationContext()).addToSavedAppsList(info);

                } else {

                    // Unselected entries are deleted only if they already have a row, and they are
                    // then removed from the shared saved list.
                    if (info.rowId > 0) {
                        dbID = dbAdapter.deleteApp(info.rowId) ? 0 : -1;
                        GlobalDataHolder.GetInstance(getApplicationContext()).removeFromSavedAppsList(info);

                    }
                }
            }
        } catch (Exception ex) {
            Utility.logErrorMsg("updateDatabase", TAG, ex);
        }
        return dbID;
    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Called when the list is scrolled to the bottom.
     * It then checks whether next page of the feed is present. If present, make next search using the nextPageToken
     *
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 40 and visibleItemCount 10 with 50 items total gives 50, which
        // equals the total and exceeds lastSearchedPosition -1. It records 50 and fetches if no
        // task is running. Further scroll events at that bottom do not refetch, because 50 is not
        // greater than 50.
        boolean loadMore = nextPageToken != null;

        if(loadMore) {
            int lastWatchedPosition = firstVisibleItem + visibleItemCount;
            boolean lastItem = lastWatchedPosition == totalItemCount;
            if(loadMore && lastItem && lastWatchedPosition > lastSearchedPosition) {
                lastSearchedPosition = lastWatchedPosition;
                // A fetch already in progress is not duplicated, although lastSearchedPosition
                // still advances.
                if(playlistTask == null) {
                    playlistTask = (GetPlaylistTask) new GetPlaylistTask().execute(accessToken);
                }
            }
        }
    }
}
