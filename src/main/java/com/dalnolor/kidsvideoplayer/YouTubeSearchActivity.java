/*
 * Lets the user search YouTube by keyword, playlist title, pasted link or channel, list the
 * results, and hand chosen items back to the screen that opened it. Submitting a query starts
 * SearchTask off the main thread. The task picks a YouTubeSearch type from the spinner or from the
 * link, runs the API requests and returns a list of Video, Playlist or SearchResult objects.
 * onPostExecute passes that list to one of three show methods, and each installs its own adapter
 * and tap handler. nextPageToken, scrollPosition and searchTask are shared by the task and
 * onScroll to fetch further pages when the list end is reached. Rows checked in checkedItems leave
 * as three parallel string-array extras on back, and playlist-screen results are forwarded in the
 * same form.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListActivity;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItem;
import youtube.VideoUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeSearchActivity extends KidsVideoPlayerActivity implements
        SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        AbsListView.OnScrollListener {

    /**
     * Each constant supplies three strings for a request. fields() trims the response to the id,
     * title, default thumbnail URL and next-page token. type() is the search type filter. kind()
     * is the id kind a result must carry to be kept. SearchTask indexes values() by spinner
     * position, so the constant order matters.
     */
    enum YouTubeSearch {
        Video, Playlist, Channel;

        public String fields() {
            switch (this) {
                case Video:
                    return "items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url),nextPageToken";
                case Playlist:
                    return "items(id/kind,id/playlistId,snippet/title,snippet/thumbnails/default/url),nextPageToken";
                case Channel:
                    return "items(id/kind,id/channelId,snippet/title,snippet/thumbnails/default/url),nextPageToken";
                default:
                    return null;
            }
        }

        public String type() {
            switch (this) {
                case Video:
                    return "video";
                case Playlist:
                    return "playlist";
                case Channel:
                    return "channel";
                default:
                    return null;
            }
        }

        public String kind() {
            switch (this) {
                case Video:
                    return "youtube#video";
                case Playlist:
                    return "youtube#playlist";
                case Channel:
                    return "youtube#channel";
                default:
                    return null;
            }
        }
    }

    /**
     * Null before the first page of a query and when the last response had no further page.
     * onScroll loads more only while it is non-null, and SearchTask overwrites it from each
     * response.
     */
    private String nextPageToken = null;

    /**
     * Matches the playlist screen's reply in onActivityResult.
     */
    private static final int PLAYLIST_REQUEST_CODE = 9956;
    private YouTube youTubeService;
    private ListView listView;
    /**
     * Its runtime class tells onBackPressed how to read checked rows and tells showVideoResults
     * whether to append or rebuild.
     */
    private ArrayAdapter resultsAdapter;
    /**
     * Non-null while a search runs, so it acts as the busy flag that blocks a second submit or
     * scroll load. onPostExecute and onBackPressed set it back to null.
     */
    private SearchTask searchTask;
    private SearchView searchView;
    private Spinner searchTypeSpinner;
    private ImageView youtubeLogo;
    private ProgressBar progressBar;
    private String searchQuery;
    private ActionBar ab;
    /**
     * -1 for a fresh query. onScroll sets it to the number of rows seen when it starts a page
     * load, so a value above zero marks the running task as a follow-up page.
     */
    private int scrollPosition = -1;
    private TextView headerText;
    private LinearLayout spinnerLayout;
    /**
     * Keyed by list position, true when the row is chosen. The same map object is given to the
     * video and channel adapters, and each submit clears it.
     */
    private HashMap<Integer, Boolean> checkedItems;
    private SearchResult selectedResult;
    private List searchResults;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(LayoutIds.youtube_search);
        listView = (ListView) findViewById(android.R.id.list);
        progressBar = (ProgressBar) findViewById(ResourceIds.progress_bar);
        searchTypeSpinner = (Spinner) findViewById(ResourceIds.search_spinner);
        headerText = (TextView) findViewById(ResourceIds.text1);
        spinnerLayout = (LinearLayout) findViewById(ResourceIds.spinner_layout);
        youtubeLogo = (ImageView) findViewById(ResourceIds.imgYoutubeLogo);
        checkedItems = new HashMap<>();

        // This listener only changes the hint. SearchTask reads the spinner position again when
        // the query runs: 0 keyword, 1 playlist, 2 link, 3 channel.
        searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position == 0) {
                    searchView.setQueryHint("YouTube keyword");
                } else if (position == 1) {
                    searchView.setQueryHint("Playlist title");
                } else if (position == 2) {
                    searchView.setQueryHint("URL to video");
                } else {
                    searchView.setQueryHint("Channel");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBar), PorterDuff.Mode.SRC_IN);
        listView.setOnScrollListener(this);

        // The one service instance is reused by every SearchTask.
        youTubeService = Utility.buildApiService();

        // The search field lives in a custom action bar view, so every later use of searchView
        // depends on an action bar being present.
        ab = getSupportActionBar();
        if (ab != null) {
            LayoutInflater inflator = LayoutInflater.from(ab.getThemedContext());
            View v = inflator.inflate(LayoutIds.youtube_search_actionbar, null);
            ab.setDisplayHomeAsUpEnabled(true);
            searchView = (SearchView) v.findViewById(ResourceIds.search_view);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(StringResources.youtube_search_keywords));
            // Expanding the field at once lets the user type without first tapping the search
            // icon.
            searchView.setIconified(false);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
            searchView.setSubmitButtonEnabled(true);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            ab.setCustomView(v, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.FILL_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));
            ab.setDisplayShowCustomEnabled(true);
        }
        // Text shared in from another app is submitted at once, because setQuery with submit true
        // routes it through onQueryTextSubmit.
        String address = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (address != null) {
            searchView.setQuery(address, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listeners stops callbacks into a destroyed activity.
        searchView.setOnQueryTextListener(null);
        searchTypeSpinner.setOnItemSelectedListener(null);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, is treated as back, so up navigation also
        // returns any checked rows.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A search starts only when none is running and Utility.isInternetOn reports a connection.
        // Resetting the token, scroll position and selections makes the results build a fresh
        // adapter instead of appending. A submit while a task runs and the device is online does
        // nothing.
        if (searchTask == null && Utility.isInternetOn(getApplicationContext())) {
            nextPageToken = null;
            scrollPosition = -1;
            checkedItems.clear();
            searchTask = (SearchTask) new SearchTask().execute(new String[]{query});
            Utility.trackPage("/YouTubeSearchExecuted", getApplicationContext());
        } else if (!isOnline()) {
            Toast.makeText(this, StringResources.home_e_no_internet, Toast.LENGTH_LONG).show();
        }
        // False tells SearchView the listener did not fully handle the submit, so the view may
        // still run its default action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Reports true while the active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Checks run in this order. A running search is cancelled and the screen stays. Otherwise, if
     * any row is checked, those rows become the result and the activity finishes. The default back
     * handling then runs.
     */
    @Override
    public void onBackPressed() {

        Set<Integer> ks = checkedItems.keySet();
        // Only true values count, and deselected rows stay as false entries. For example, {0:true,
        // 3:false, 5:true} gives f = 2.
        int f = Collections.frequency(checkedItems.values(), Boolean.TRUE);
        if (searchTask != null) {
            // cancel(true) interrupts the background work, and a cancelled AsyncTask does not
            // deliver to onPostExecute. So searchTask and the progress views are reset here by
            // hand, or later submits would stay blocked.
            searchView.setQuery("", false);
            searchTask.cancel(true);
            searchTask = null;
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }if (f > 0) {

            Intent i = new Intent();
            // The arrays are sized by the number of keys mapped to true, so every slot is filled.
            String[] thumbs = new String[f];
            String[] titles = new String[f];
            String[] urls = new String[f];
            int e = 0;
            // Keys are list positions, so each row is read back from the current adapter. The
            // HashMap key order sets the order of the entries, and e keeps the three arrays
            // aligned. Video rows yield a link from VideoUrls.getVideoUrl, and channel rows yield
            // VideoUrls.getChannelId2.
            if (resultsAdapter instanceof VideoSearchAdapter) {

                for (Integer key : ks) {
                    if (checkedItems.get(key)) {
                        Video item = (Video) resultsAdapter.getItem(key);
                        thumbs[e] = item.getSnippet().getThumbnails().getDefault().getUrl();
                        urls[e] = VideoUrls.getVideoUrl(item);
                        titles[e] = item.getSnippet().getTitle();
                        e++;
                    }
                }
            } else if (resultsAdapter instanceof YouTubev3ChannelListAdapter) {

                for (Integer key : ks) {
                    if (checkedItems.get(key)) {
                        SearchResult item = (SearchResult) resultsAdapter.getItem(key);
                        thumbs[e] = item.getSnippet().getThumbnails().getDefault().getUrl();
                        urls[e] = VideoUrls.getChannelId2(item);
                        titles[e] = item.getSnippet().getTitle();
                        e++;
                    }

                }
            }

            // Index n of thumbs, titles and urls always describes the same item.
            i.putExtra("thumbs", thumbs);
            i.putExtra("titles", titles);
            i.putExtra("urls", urls);
            setResult(RESULT_OK, i);
            finish();

        }
        if (resultsAdapter instanceof VideoSearchAdapter) {
            super.onBackPressed();
        } else {
            super.onBackPressed();

        }


    }


    /**
     * Only a successful reply from the playlist screen is relayed. Its three arrays are copied
     * into a new Intent and this activity finishes, so the choice goes straight back to whoever
     * opened the search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLAYLIST_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent();
                i.putExtra("thumbs", data.getStringArrayExtra("thumbs"));
                i.putExtra("urls", data.getStringArrayExtra("urls"));
                i.putExtra("titles", data.getStringArrayExtra("titles"));
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    /**
     * The first alternative matches a youtu.be or youtube.com link that has v=, list= or channel=
     * and captures up to the next & or the end into group 1. For example,
     * youtube.com/watch?v=abc&t=5 gives abc. The second alternative matches a link with no = and
     * captures the text after the last slash into group 2. For example, youtu.be/abc gives abc,
     * and youtube.com/c/name gives name. lookingAt anchors the match at the start of the text.
     */
    private String parseYoutubeId(String videoUrl) {
        Pattern p = Pattern.compile("^(?:https?:\\/\\/)?(?:www\\.)?youtu\\.?be(?:\\.com)?.*?(?:v|list|channel)=(.*?)(?:&|$)|^(?:https?:\\/\\/)?(?:www\\.)?youtu\\.?be(?:\\.com)?(?:(?!=).)*\\/(.*)$");
        Matcher m = p.matcher(videoUrl);
        if (m.lookingAt()) {
            String regexYoutubeId = m.group(1);
            if (regexYoutubeId != null) {
                return regexYoutubeId;
            } else {
                regexYoutubeId = m.group(2);
                if (regexYoutubeId != null) {
                    return regexYoutubeId;
                }
                regexYoutubeId = m.group(3);
                return regexYoutubeId;
            }
        }
        return null;
    }


    /**
     * Decides from substrings alone. For example, youtu.be/abc gives Video, and
     * youtube.com/playlist?list=PL1 gives Playlist. youtube.com/watch?v=a&list=PL1 gives Video,
     * because v= marks a video played inside a playlist. youtube.com/user/name gives Channel.
     */
    private YouTubeSearch detectSearchType(String query) {
        if (!(query.contains("list") || query.contains("channel") || query.contains("c/") || query.contains("user/"))) {
            return YouTubeSearch.Video;
        } else if ((query.contains("list"))) {
            if (query.contains("v="))
                return YouTubeSearch.Video;
            else
                return YouTubeSearch.Playlist;
        } else if (query.contains("channel") || query.contains("c/") || query.contains("user/")) {
            return YouTubeSearch.Channel;
        }
        return null;
    }

    private void setResultsVisible(boolean visible) {
        resultsVisible = visible;
    }

    /**
     * Written by the show methods and by the empty-playlist branch. onPostExecute hides the
     * YouTube logo while it is true.
     */
    private boolean resultsVisible = true;

    /**
     * Used for channel results and builds a new YouTubev3ChannelListAdapter on every call. A tap
     * opens YoutubeChannelSearchActivity for that channel's id with plain startActivity, so
     * nothing comes back from that screen to this one.
     */
    private void showSearchResults(List searchResultList) {
        // The shared checkedItems map is handed to every adapter, so selections are keyed by list
        // position across the pages of one query.
        YouTubev3ChannelListAdapter adapter = new YouTubev3ChannelListAdapter(this, checkedItems);
        resultsAdapter = adapter;
        listView.setAdapter(resultsAdapter);
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                selectedResult = (SearchResult) parent.getItemAtPosition(pos);
                YtbListItem item = new YtbListItem(null, selectedResult.getSnippet().getTitle(), selectedResult.getSnippet().getChannelId());
                Intent intent = new Intent(YouTubeSearchActivity.this, YoutubeChannelSearchActivity.class);
                intent.putExtra("YtbListItem", item);
                startActivity(intent);
            }
        };
        listView.setOnItemClickListener(itemListener);

        // A null list leaves the new adapter empty with no message. An empty list shows the
        // no-videos toast.
        if (searchResultList != null) {
            if (searchResultList.isEmpty()) {
                Toast.makeText(this, StringResources.youtube_search_no_videos, Toast.LENGTH_LONG).show();
                setResultsVisible(false);
            } else {
                adapter.addItems(searchResultList);
                setResultsVisible(true);

            }
        }
    }

    /**
     * Taps toggle the row's entry in the shared selection map instead of opening anything, so
     * videos are picked here and returned on back.
     */
    private void showVideoResults(List videos) {
        // A page loaded by scrolling is appended to the current list so positions stay valid.
        if (scrollPosition > 0 && resultsAdapter instanceof VideoSearchAdapter) {
            ((VideoSearchAdapter) resultsAdapter).addItems(videos);
            resultsAdapter.notifyDataSetChanged();
            return;
        }
        final VideoSearchAdapter adapter = new VideoSearchAdapter(this, checkedItems, false);
        resultsAdapter = adapter;
        listView.setAdapter(resultsAdapter);

        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                adapter.toggleSelection(pos);
                adapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(itemListener);

        if (videos.isEmpty()) {
            Toast.makeText(this, StringResources.youtube_search_no_videos, Toast.LENGTH_LONG).show();
            setResultsVisible(false);
        } else {
            adapter.addItems(videos);
            setResultsVisible(true);
        }
    }

    /**
     * Playlists are not selectable here because the adapter gets no selection map. A tap opens
     * YtbListActivity for the playlist id with PLAYLIST_REQUEST_CODE, and onActivityResult
     * forwards that screen's reply. The caller has already handled the empty case.
     */
    private void showPlaylistResults(List playlists) {
        final PlaylistAdapter adapter = new PlaylistAdapter(this);
        resultsAdapter = adapter;
        listView.setAdapter(resultsAdapter);

        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Playlist item = (Playlist) parent.getItemAtPosition(pos);
                YtbListItem listItem = new YtbListItem(null, item.getSnippet().getTitle(), item.getId());
                Intent intent = new Intent(YouTubeSearchActivity.this, YtbListActivity.class);
                intent.putExtra("YtbListItem", listItem);
                startActivityForResult(intent, PLAYLIST_REQUEST_CODE);
            }
        };
        listView.setOnItemClickListener(itemListener);

        adapter.addItems(playlists);

    }

    /**
     * Returns a List of Playlist, Video or SearchResult, depending on searchType. It returns null
     * after a validation failure, with errorMessage set, and null after any exception. It writes
     * searchQuery and nextPageToken on the activity, and onScroll reads these to request the
     * following page.
     */
    private class SearchTask extends AsyncTask {
        private YouTubeSearch searchType;
        private String errorMessage;

        @Override
        protected Object doInBackground(Object[] objectArray) {
            String[] strings = (String[]) objectArray;

            // Stored on the activity so scroll loads repeat the same text.
            searchQuery = strings[0];

            try {
                String queryId = null;
                int position = searchTypeSpinner.getSelectedItemPosition();
                if (position == 2) {
                    if (!searchQuery.contains("youtu")) {
                        errorMessage = getString(StringResources.ytb_search_invalid_url);
                        return null;
                    }

                    queryId = parseYoutubeId(searchQuery);

                    if (queryId == null) {
                        errorMessage = getString(StringResources.ytb_search_invalid_url);
                        return null;
                    }

                    searchType = detectSearchType(searchQuery);
                    if (searchType == null) {
                        errorMessage = getString(StringResources.ytb_search_invalid_url);
                        return null;
                    }
                } else {
                    // The spinner has no entry for the URL type at index 3, so "Channel" maps back one slot
                    if (position == 3) {
                        // Position 3 reads values()[2], Channel, while positions 0 and 1 index
                        // Video and Playlist directly.
                        searchType = YouTubeSearch.values()[position - 1];
                    } else {
                        searchType = YouTubeSearch.values()[position];
                    }
                }

                List<SearchResult> items;
                List<String> ids = new ArrayList<String>();
                // Captured before the first request overwrites nextPageToken, so the channel
                // search below asks for the page this call was started for.
                String requestPageToken = nextPageToken;

                // A link id skips the keyword search and is looked up directly.
                if (queryId != null) {
                    ids.add(queryId);
                }

                if (ids.isEmpty()) {
                    // Returns up to 50 ids and snippets of the chosen type with strict safe
                    // search.
                    YouTube.Search.List request = youTubeService.search().list("id,snippet");
                    request.setKey("YOUR_YOUTUBE_API_KEY");
                    request.setQ(searchQuery);
                    request.setType(searchType.type());
                    request.setPageToken(nextPageToken);
                    request.setMaxResults(50L);
                    request.setSafeSearch("strict");
                    request.setFields(searchType.fields());
                    SearchListResponse searchResponse = (SearchListResponse) request.execute();

                    // A cancelled task leaves the token alone, so its page is not skipped.
                    if (!isCancelled()) {
                        nextPageToken = searchResponse.getNextPageToken();
                    }
                    items = searchResponse.getItems();
                } else {
                    items = new ArrayList<SearchResult>();
                }

                if (items != null) {
                    if (ids.isEmpty()) {
                        // Only rows whose id kind matches the requested type give an id, and ids
                        // are collected in result order.
                        for (SearchResult row : items) {
                            if (row.getId().getKind().equals(searchType.kind())) {
                                switch (searchType) {
                                    case Channel:
                                        ids.add(row.getId().getChannelId());
                                        break;
                                    case Playlist:
                                        ids.add(row.getId().getPlaylistId());
                                        break;
                                    case Video:
                                        ids.add(row.getId().getVideoId());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }

                    // Joins ids into one filter. For example, [a, b, c] gives "a,b,c".
                    com.google.common.base.Joiner joiner = com.google.common.base.Joiner.on(',');
                    String idString = joiner.join(ids);
                    if (searchType == YouTubeSearch.Playlist) {
                        // Fetches full playlist records, status included, for the gathered ids.
                        YouTube.Playlists.List request = youTubeService.playlists().list("id,snippet,status");
                        // The token from the keyword search is not sent here; it is replaced by
                        // this response's token.
                        request.setId(idString);
                        request.setKey("YOUR_YOUTUBE_API_KEY");
                        request.setMaxResults(50L);
                        PlaylistListResponse videoResponse = (PlaylistListResponse) request.execute();
                        nextPageToken = videoResponse.getNextPageToken();
                        List<Playlist> resultList = new ArrayList<Playlist>();
                        resultList.addAll(videoResponse.getItems());
                        return resultList;
                    } else if (searchType == YouTubeSearch.Video) {
                        // Fetches snippet and contentDetails for the ids. In link mode that is the
                        // single parsed id.
                        YouTube.Videos.List request =
                                youTubeService.videos().list(
                                        "snippet,contentDetails"
                                ).setId(idString);
                        request.setKey("YOUR_YOUTUBE_API_KEY");
                        VideoListResponse videoResponse = (VideoListResponse) request.execute();
                        List<Video> resultList = new ArrayList<Video>();
                        resultList.addAll(videoResponse.getItems());
                                // Look up category titles for the returned videos and store them in each video's kind
                                HashSet<String> ss = new HashSet<String>();
                                for (Video video : resultList) {
                                    ss.add(video.getSnippet().getCategoryId());
                                }
                                String sixthInc = joiner.join(ss);
                                YouTube.VideoCategories.List requestx = youTubeService.videoCategories().list("snippet").setId(sixthInc);
                                requestx.setKey("YOUR_YOUTUBE_API_KEY");
                                VideoCategoryListResponse crespx = (VideoCategoryListResponse) requestx.execute();
                                List<VideoCategory> inc = crespx.getItems();
                                // Videos whose category id did not come back keep their existing
                                // kind.
                                if (!inc.isEmpty()) {
                                    Map<String, String> travs = new HashMap<String, String>();
                                    for (VideoCategory vc : inc) {
                                        travs.put(vc.getId(), vc.getSnippet().getTitle());
                                    }
                                    for (Video video : resultList) {
                                        String id = video.getSnippet().getCategoryId();
                                        if (travs.containsKey(id)) {
                                            video.setKind(travs.get(id));
                                        }
                                    }
                                }
                        return resultList;
                    } else {
                        // Channel mode runs a second search with the saved page token. It is
                        // limited to the parsed id only for /channel/ links, because /c/ and
                        // /user/ names are not channel ids and are searched as text.
                        List<SearchResult> resultList = new ArrayList<SearchResult>();
                        YouTube.Search.List request = youTubeService.search().list("id,snippet");
                        request.setKey("YOUR_YOUTUBE_API_KEY");
                        request.setQ(searchQuery);
                        if (queryId != null && !searchQuery.contains("/c/") && !searchQuery.contains("/user") ) {
                            request.setChannelId(queryId);
                        }
                        request.setType(searchType.type());
                        request.setPageToken(requestPageToken);
                        request.setMaxResults(50L);
                        SearchListResponse searchResponse = (SearchListResponse) request.execute();
                        nextPageToken = searchResponse.getNextPageToken();
                        List<SearchResult> searchResultList = searchResponse.getItems();


                        String pattern = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
                        Pattern r = Pattern.compile(pattern);
                        Matcher m = r.matcher(searchQuery);
                        if (searchResultList.size() != 0) {
                            if (m.find()) {
                                if (searchQuery.contains("youtube.com"))
                                    resultList.add(searchResultList.get(0));
                            } else {
                                resultList.addAll(searchResultList);

                            }
                        }
                        return resultList;
                    }
                }


            } catch (Exception e) {
                // Network, parsing and cast failures all end here and fall through to null. No
                // toast follows unless the device is offline.
                Utility.logException("Exception", "YouTubeSearchActivity", e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            listView.setEnabled(true);
            listView.setAlpha(1.0f);
            searchTask = null;


            if (isCancelled()) {
                return;
            }

            // When offline, a validation message still beats the generic no-internet text. When
            // online, only errorMessage is shown.
            if (result == null || !isOnline()) {
                if (!isOnline()) {
                    System.out.println("OFFLINE!!!!");
                    Toast.makeText(YouTubeSearchActivity.this, errorMessage != null ? errorMessage : getString(StringResources.home_e_no_internet), Toast.LENGTH_LONG).show();
                } else {
                    if (errorMessage != null) {
                        Toast.makeText(YouTubeSearchActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (searchType == YouTubeSearch.Playlist) {
                    final List<Playlist> playlists = (List<Playlist>) result;
                    if (!playlists.isEmpty()) {
                        showPlaylistResults(playlists);
                        setResultsVisible(true);
                    } else {
                        Toast.makeText(YouTubeSearchActivity.this, StringResources.youtube_search_no_videos, Toast.LENGTH_LONG).show();
                        setResultsVisible(false);
                    }
                } else if (searchType == YouTubeSearch.Video) {
                    final List<Video> videos = (List<Video>) result;
                    showVideoResults(videos);
                } else {
                    searchResults = (List<SearchResult>) result;
                    showSearchResults(searchResults);
                }

                // The channel and playlist paths set a new adapter, which starts at the top. This
                // returns the list to the row reached before the load.
                if (scrollPosition > 0) {
                    listView.smoothScrollToPosition(scrollPosition);
                }
            }

            // Once hidden, the logo is never shown again on this screen.
            if (resultsVisible) {
                youtubeLogo.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
            listView.setAlpha(0.6f);
        }

    }

    @Override
    public boolean onClose() {
        return true;
    }

    /**
     * Runs on every scroll callback, and a null token means there are no more pages. For example,
     * with 50 rows and rows 42 to 49 visible, 42 + 8 = 50 equals the total, so a load triggers and
     * scrollPosition becomes 50. After that, 50 > 50 is false, so nothing repeats until the list
     * grows.
     */
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (nextPageToken != null) {
            boolean triggered = firstVisibleItem + visibleItemCount == totalItemCount;

            boolean scrollingDown = firstVisibleItem + visibleItemCount > scrollPosition;

            // Load the next page once the end of the list is reached
            if (triggered && scrollingDown) {
                scrollPosition = firstVisibleItem + visibleItemCount;
                if (searchTask == null)
                    searchTask = (SearchTask) new SearchTask().execute(new String[]{searchQuery});

            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
