/*
 * Lists the videos and playlists of one YouTube channel and lets the user send chosen videos to
 * the Home screen along with a category. onCreate takes the channel from the intent, builds the
 * two tabs and the category spinner, and starts ChannelSearchTask. That task fetches playlists and
 * video details on a background thread into the playlists and videos fields, then shows the
 * videos. The tabs swap the list between a VideoSearchAdapter, whose taps toggle entries in
 * checkedItems, and a PlaylistAdapter, whose taps open YtbListActivity. Back sends the checked
 * videos' thumbnails, URLs and titles with the spinner's category id to Home, and an OK result
 * from the playlist screen is forwarded to Home the same way, without a category.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.base.Joiner;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListActivity;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import youtube.VideoUrls;

public class YoutubeChannelSearchActivity extends KidsVideoPlayerActivity {
    /**
     * Maps list position (Integer) to a selected flag (Boolean); the same map is handed to every
     * VideoSearchAdapter, so selections survive rebuilding the video list when tabs change.
     */
    private HashMap checkedItems;
    /**
     * Both lists stay null until the background search assigns them.
     */
    private List playlists;
    private List videos;
    private ListView listView;
    /**
     * Adapter currently on the list; onBackPressed checks its type to decide whether selections
     * are sent.
     */
    private ArrayAdapter resultAdapter;
    private YouTube youtubeService;
    private ChannelSearchTask searchTask;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private TextView headerText;
    private ImageView youtubeLogo;
    private boolean hasResults;
    private LinearLayout categoryLayout;
    private TextView categoryLabel;
    private Spinner categorySpinner;
    private ArrayList categories;
    private ArrayAdapter categoryAdapter;
    /**
     * Default channel, used only when the intent carries no extras.
     */
    private String channelId = "UC9M7-jzdU8CVrQo1JwmIdWA";
    private String pendingQuery = null;
    /**
     * Read only from the isChildMode extra, so it stays false when a YtbListItem starts the
     * activity; when true it hides the category controls and select all.
     */
    private boolean childMode;

    private int selectedPosition = -1;

    // Updates visibility of the logo based on current results state
    private void updateLogoVisibility() {
        // Hide the logo while results are shown; show it if empty
        youtubeLogo.setVisibility(hasResults ? View.GONE : View.VISIBLE);
    }

    // Sets whether
    // the adapter currently holds results
    private void setHasResults(boolean value) {
        hasResults = value;
    }

    // Handles back button press: saves selected videos to the home page if adapter
    // is VideoSearchAdapter
    @Override
    public void onBackPressed() {
        // Get all selected items
        Set set = checkedItems.keySet();

        // Videos go to Home only when the video adapter is shown and at least one position is
        // selected.
        int size = Collections.frequency(checkedItems.values(), Boolean.TRUE);

        // On the playlist tab the adapter is a PlaylistAdapter, so back only closes the screen
        // even when videos are checked.
        if ((resultAdapter instanceof VideoSearchAdapter)) {
            if (size > 0) {
                // The arrays are sized to the count of TRUE values, so index i fills them exactly;
                // for example {0: true, 3: false, 5: true} gives two entries from positions 0 and
                // 5, in HashMap order rather than list order.
                String[] thumbs = new String[size];
                String[] urls = new String[size];
                String[] titles = new String[size];

                int i = 0;
                for (Object obj : set) {
                    Integer position = (Integer) obj;
                    Boolean selectedVideos = (Boolean) checkedItems.get(position);
                    if (selectedVideos) {
                        // Positions index the current video adapter, which was filled from the
                        // same videos list, so a checked position maps to the same video.
                        Video video = (Video) resultAdapter.getItem(position);

                        String thumb = video.getSnippet().getThumbnails().getDefault().getUrl();
                        String url = VideoUrls.getVideoUrl(video);
                        String title = video.getSnippet().getTitle();
                        thumbs[i] = thumb;
                        urls[i] = url;
                        titles[i] = title;
                        i++;
                    }
                }

                Intent returnIntent = new Intent(this, Home.class);
                returnIntent.putExtra("thumbs", thumbs);
                returnIntent.putExtra("urls", urls);
                returnIntent.putExtra("titles", titles);
                // The category adapter reports each CategoryItem's id as its item id, so this is
                // the selected category's id, not its position.
                long catID = categorySpinner.getSelectedItemId();
                returnIntent.putExtra("categoryId", catID);
                // Home is started as a new activity and also set as this activity's result before
                // finishing.
                startActivity(returnIntent);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
        // This runs on every path, including after the finish above, so the default back behaviour
        // always follows.
        super.onBackPressed();
    }

    // Called when device configuration changes (rotation, keyboard, etc.)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Called when the activity is first created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.youtube_channel_search);
        listView = (ListView) findViewById(android.R.id.list);
        progressBar = (ProgressBar) findViewById(ResourceIds.progress_bar);
        tabLayout = (TabLayout) findViewById(ResourceIds.tabLayoutChannel);
        headerText = (TextView) findViewById(ResourceIds.text1);
        youtubeLogo = (ImageView) findViewById(ResourceIds.imgYoutubeLogo);
        categoryLayout = (LinearLayout) findViewById(ResourceIds.ytb_vg_categories);
        tabLayout.addTab(tabLayout.newTab().setText("VIDEOS"));
        tabLayout.addTab(tabLayout.newTab().setText("PLAYLIST"));

        checkedItems = new HashMap();
        // A YtbListItem extra takes priority over the separate channelID and channelTitle extras.
        YtbListItem listItem = (YtbListItem) getIntent().getSerializableExtra("YtbListItem");

        if (listItem != null) {
            channelId = listItem.getId();
            setTitle(listItem.getTitle());
        } else if (getIntent().getExtras() != null) {
            channelId = getIntent().getStringExtra("channelID");
            setTitle(getIntent().getStringExtra("channelTitle"));
            childMode = getIntent().getBooleanExtra("isChildMode", false);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Handle tab selection
                if (tab.getPosition() == 0) {
                    if (videos != null) {
                        // Show video results; clear adapter if empty
                        if (videos.isEmpty()) {
                            setHasResults(false);
                            listView.setAdapter(null);
                            Toast.makeText(YoutubeChannelSearchActivity.this,
                                    StringResources.youtube_search_no_videos, Toast.LENGTH_LONG).show();
                        } else {
                            setHasResults(true);
                            showVideoResults(videos);
                        }
                    }
                } else {
                    if (playlists != null) {
                        // Show playlist results; clear adapter if empty
                        if (playlists.isEmpty()) {
                            setHasResults(false);
                            listView.setAdapter(null);
                            Toast.makeText(YoutubeChannelSearchActivity.this,
                                    StringResources.youtube_search_no_playlist, Toast.LENGTH_LONG).show();
                        } else {
                            setHasResults(true);
                            showPlaylistResults(playlists);
                        }
                    }
                }
                // Update logo visibility based on current results
                updateLogoVisibility();
            }
        });

        // Tints the indeterminate spinner with the app's progressBar colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBar),
                android.graphics.PorterDuff.Mode.SRC_IN);
        youtubeService = Utility.buildApiService();
        categoryLabel = (TextView) findViewById(ResourceIds.ytb_category_txt_select);
        categorySpinner = findViewById(ResourceIds.ytb_spinner_category);

        // The spinner adapter wraps this same list, so its positions match the session's entries.
        categories = PlaybackSession.getInstance(this).getEntries();

        categoryAdapter = new ArrayAdapter<CategoryItem>(this, android.R.layout.simple_spinner_item, categories) {
            @Override
            public CategoryItem getItem(int position) {
                return (CategoryItem) categories.get(position);
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            // Stable ids equal to the category id let getSelectedItemId in onBackPressed return
            // the category id.
            @Override
            public long getItemId(int position) {
                CategoryItem item = getItem(position);
                return item.getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Forces white text on the closed spinner view only; the dropdown rows keep the
                // default dropdown layout.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getResources().getColor(android.R.color.white));
                return view;
            }
        };

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label shows the chosen category's name inserted into a formatted string and
                // parsed as HTML.
                categoryLabel.setText(Html.fromHtml(getResources().getString(StringResources.ytb_category_assignment,
                        ((CategoryItem) parent.getItemAtPosition(position)).getName())));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (childMode) {
            categoryLabel.setVisibility(View.GONE);
            categorySpinner.setVisibility(View.GONE);
        }

        // Starts loading the channel in the background and keeps the task in searchTask.
        searchTask = (ChannelSearchTask) new ChannelSearchTask().execute(new String[]{channelId});

    }

    /**
     * Shows the given videos in the list.
     *
     * @param videos videos to show
     */
    private void showVideoResults(List videos) {
        // A fresh adapter is built on each call, but it shares checkedItems, so earlier selections
        // carry over.
        final VideoSearchAdapter videoAdapter = new VideoSearchAdapter(this, checkedItems, childMode);
        resultAdapter = videoAdapter;
        listView.setAdapter(videoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping a row flips its selection and redraws the list.
                videoAdapter.toggleSelection(position);
                videoAdapter.notifyDataSetChanged();
            }
        });
        if (!videos.isEmpty()) {
            videoAdapter.addItems(videos);
            setHasResults(true);
        } else {
            Toast.makeText(this, StringResources.youtube_search_no_videos, Toast.LENGTH_LONG).show();
            setHasResults(false);
        }
    }

    /**
     * Shows the given playlists in the list; selecting one opens its videos.
     *
     * @param playlists playlists to show
     */
    private void showPlaylistResults(List playlists) {
        final PlaylistAdapter playlistAdapter = new PlaylistAdapter(this);
        resultAdapter = playlistAdapter;
        listView.setAdapter(playlistAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped playlist becomes a YtbListItem carrying only its title and id, passed
                // with the child-mode flag to the playlist screen.
                Playlist playlistItem = (Playlist) adapterView.getItemAtPosition(position);
                YtbListItem listItem = new YtbListItem(null, playlistItem.getSnippet().getTitle(),
                        playlistItem.getId());
                Intent requestIntent = new Intent(YoutubeChannelSearchActivity.this, YtbListActivity.class);
                requestIntent.putExtra("YtbListItem", listItem);
                requestIntent.putExtra("isChildMode", childMode);
                // Request code 9956 is matched in onActivityResult to forward that screen's picks.
                startActivityForResult(requestIntent, 9956);
            }
        });
        playlistAdapter.addItems(playlists);
    }

    // Called when returning from YtbListActivity with result
    // Starts Home activity with received video data
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the playlist screen is handled; its three arrays go to Home
        // unchanged and this screen closes, with no category id sent.
        if (requestCode == 9956 && resultCode == RESULT_OK) {
            Intent returnIntent = new Intent(this, Home.class);
            returnIntent.putExtra("thumbs", data.getStringArrayExtra("thumbs"));
            returnIntent.putExtra("urls", data.getStringArrayExtra("urls"));
            returnIntent.putExtra("titles", data.getStringArrayExtra("titles"));
            startActivity(returnIntent);
            finish();
        }
    }

    /**
     * AsyncTask that loads the playlists and videos of a channel
     */
    private class ChannelSearchTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Asynchronously loads the playlists and videos of a specific Channel
         *
         * @return the loaded videos, or null if an error has occurred
         * @params channelId Unique YouTube Channel identifier
         */
        protected Object searchChannel(String... channelId) {
            try {
                // First request: up to 50 of the channel's playlists, with no further pages
                // fetched.
                YouTube.Playlists.List playlistRequest = youtubeService.playlists().list("snippet");
                playlistRequest.setChannelId(channelId[0]);
                playlistRequest.setKey("YOUR_YOUTUBE_API_KEY");
                playlistRequest.setMaxResults(50L);
                PlaylistListResponse playlistListResponse = playlistRequest.execute();
                List<Playlist> playlistItems = playlistListResponse.getItems();
                // Stored before the video requests run, so a later failure still leaves the
                // playlists available to the PLAYLIST tab.
                playlists = new ArrayList<>(playlistItems);

                List<Video> videoList = new ArrayList<>();
                // Second request: a channel search with the API's default page size, which can
                // return videos, channels and playlists.
                YouTube.Search.List search = youtubeService.search().list("id,snippet");
                search.setChannelId(channelId[0]);
                search.setKey("YOUR_YOUTUBE_API_KEY");
                SearchListResponse searchListResponse = search.execute();
                List<SearchResult> searchResults = searchListResponse.getItems();
                // Collect video IDs for fetching full details
                List<String> videoIds = new ArrayList<String>();
                for (SearchResult item : searchResults) {
                    // Results that are not videos carry no video id and are skipped.
                    if (item.getId().getVideoId() != null) {
                        videoIds.add(item.getId().getVideoId());
                    }
                }
                // The third request takes the ids as one comma-separated string, for example [a,
                // b] becomes a,b, and fetches snippet and content details for all of them in one
                // call.
                String videoIdArray = Joiner.on(',').join(videoIds);

                YouTube.Videos.List listVideosRequest = youtubeService.videos()
                        .list("snippet,contentDetails").setId(videoIdArray);
                listVideosRequest.setKey("YOUR_YOUTUBE_API_KEY");

                VideoListResponse listResponse = listVideosRequest.execute();

                List<Video> videoItems = listResponse.getItems();
                videoList.addAll(videoItems);

                if (videoList != null) {
                    for (Video temp : videoList) {
                        temp.setKind("");
                    }
                }
                videos = videoList;
            } catch (Exception e) {
                Utility.logException("Exception", "YTb", e);
                // Any failure in the three requests ends here; the caller receives null and leaves
                // the list unchanged.
                return null;
            }
            return videos;
        }

        @Override
        protected Object doInBackground(Object[] searchId) {
            // The cast holds because onCreate passes a String[] to execute, and that array arrives
            // here as it is.
            return searchChannel((String[]) searchId);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The progress bar is hidden on both success and failure.
            progressBar.setVisibility(View.GONE);
            // A null result means the search failed, so the list and logo are left as they were.
            if (result != null) {
                // On successful search, show videos and update logo visibility
                if (videos.isEmpty()) {
                    setHasResults(false);
                    listView.setAdapter(null);
                    Toast.makeText(YoutubeChannelSearchActivity.this, StringResources.youtube_search_no_videos,
                            Toast.LENGTH_LONG).show();
                } else {
                    setHasResults(true);
                    showVideoResults(videos);
                }
                updateLogoVisibility();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuIds.ytb_playlist, menu);
        android.view.MenuItem item = menu.findItem(ResourceIds.ytb_playlist_menu_select_all);
        // Select all is hidden in child mode.
        item.setVisible(!childMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The Home/Up button acts like the back button
        int id = item.getItemId();

        // Up behaves like back, so it may send the checked videos to Home.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
