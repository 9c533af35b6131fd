/*
 * Lists YouTube playlists or channels that can be marked for sync, either from a keyword or
 * address search when the arguments carry lastSearchQuery, or from the ids already stored as
 * synced when they do not. SearchTask and SyncedItemsTask make the YouTube Data API calls on a
 * background thread. They then fill one of two adapters on the main thread, chosen by the
 * SearchType argument. A search first queues matching ids in pendingIds and then serves them in
 * batches of at most ten, with loadMore starting each later batch until noMorePages is set. Check
 * toggles rewrite the stored sync map and start a PlaylistSyncTask, while row clicks open
 * YoutubeVideosFragment through the parent host with this fragment as its target.
 */
package com.dalnolor.kidsvideoplayer.managevideos.youtube;

import com.dalnolor.kidsvideoplayer.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.common.base.Joiner;
import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.PlaylistSyncTask;
import ui.binding.FragmentYoutubeSearchBinding;

/**
 * Both adapters are created with this fragment as their listener, but only the one matching
 * searchType is set on the list.
 */
public class YoutubeSearchFragment extends Fragment implements PlaylistResultAdapter.PlaylistListener, SearchResultAdapter.SearchResultListener {

    /**
     * Request code given with setTargetFragment in showSyncOptions, so that a result from the
     * opened fragment arrives at onActivityResult.
     */
    public static int REQUEST_CODE = 201;
    private YouTube youtube;
    /**
     * Id taken from the "resultIds" argument; when set, every search run queues it again and the
     * channel branch may use it as a channel filter.
     */
    private String resultIds;
    private String lastQuery;
    private PlaylistResultAdapter playlistAdapter;
    private SearchResultAdapter channelAdapter;
    /**
     * Backing lists handed to the adapters in onViewCreated; new results reach the adapters
     * through addResults and addPlaylists rather than through these fields.
     */
    private ArrayList playlistItems;
    private ArrayList channelItems;
    /**
     * Set once a batch takes the last queued ids; no code here clears it, so after that loadMore
     * starts no further search for this fragment instance.
     */
    private boolean noMorePages;

    /**
     * Null for the first keyword search, so page one is requested; each later response overwrites
     * it with that response's token.
     */
    private String nextPageToken = null;
    /**
     * Queue of playlist or channel ids found but not yet fetched in detail; while it is non-empty
     * a run skips the keyword search and only takes the next batch.
     */
    private ArrayList pendingIds;
    private int selectedIndex = -1;
    private YouTubeSearch searchType;
    /**
     * Non-null while a search runs; onPostExecute resets it, and loadMore starts nothing while it
     * is set, so batches never overlap.
     */
    private SearchTask searchTask;
    private SyncedItemsTask syncedTask;
    /**
     * Last exception message from search; both tasks read it after a null result to pick the toast
     * text, and it is never reset.
     */
    private String errorMessage;
    FragmentYoutubeSearchBinding binding;

    public YoutubeSearchFragment() {
    }

    /**
     * Runs on SyncedItemsTask's background thread. For each channel id in the stored sync map it
     * sends one search request limited to that channel and to searchType's type, appending every
     * returned item. A failure for one id is logged and the loop moves on. With two stored
     * channels each returning five items the list holds ten; an empty map gives an empty list.
     */
    private List fetchSyncedChannels() {
        List results = new ArrayList();
        // The map is copied into a new HashMap, so the loop iterates over a snapshot of the stored
        // entries.
        HashMap<String, Long> syncLists = new HashMap<>(Utility.getYouTubeChannelSyncLists(getContext()));
        Iterator iterator = syncLists.entrySet().iterator();
        if (syncLists.size() > 0) {
            while (iterator.hasNext()) {
                try {
                    Map.Entry pair = (Map.Entry) iterator.next();

                    YouTube.Search.List search = youtube.search().list("id,snippet");
                    search.setKey("YOUR_API_KEY");
                    search.setChannelId(pair.getKey().toString());
                    search.setType(searchType.type());

                    SearchListResponse searchResponse = search.execute();
                    results.addAll(searchResponse.getItems());
                } catch (Exception e) {
                    Utility.logException("Error fetching synced channel", "YoutubeSearchFragment", e);
                }
            }
        }
        return results;
    }

    /**
     * Background counterpart for playlists: one playlists.list request per stored playlist id,
     * asking for id, snippet and status, with per-id failures logged and skipped. Results follow
     * the HashMap's iteration order, which is not fixed.
     */
    private List fetchSyncedPlaylists() {
        List results = new ArrayList();
        HashMap<String, Long> syncLists = new HashMap<>(Utility.getYouTubePersonalPlaylistSyncLists(getContext()));
        Iterator iterator = syncLists.entrySet().iterator();
        if (syncLists.size() > 0) {
            while (iterator.hasNext()) {
                try {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    YouTube.Playlists.List search = youtube.playlists().list("id,snippet,status");
                    search.setId(pair.getKey().toString());
                    search.setKey("YOUR_API_KEY");
                    PlaylistListResponse searchResponse = search.execute();
                    results.addAll(searchResponse.getItems());
                } catch (Exception e) {
                    Utility.logException("Error fetching synced playlist", "YoutubeSearchFragment", e);
                }
            }
        }
        return results;
    }

    /**
     * Needs the fragment to be attached, since it reaches the system service through getActivity.
     * A network that is still connecting counts as available; the tasks use this only to choose
     * toast text after a null result.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            boolean isOff = data.getBooleanExtra("isSyncOff",false);
            if(isOff){
                if(searchType == YouTubeSearch.Playlist){
                    playlistAdapter.notifyDataSetChanged();
                }else {
                    channelAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Passed in the "SearchType" argument as a Serializable. Each constant supplies the API's
     * partial-response field mask, the id kind string that result items are checked against, and
     * the type filter for search requests.
     */
    public enum YouTubeSearch {
        Video,
        Playlist,
        Channel;

        /**
         * The mask keeps only the id kind, the type's own id, the title, the default thumbnail URL
         * and the page token. Only the first keyword search in SearchTask sets it, so the later
         * detail requests are not trimmed.
         */
        public String fields() {
            switch (this) {
                case Video:
                    return "items(id/kind," +
                            "id/videoId," +
                            "snippet/title," +
                            "snippet/thumbnails/default/url)," +
                            "nextPageToken";
                case Playlist:
                    return "items(id/kind," +
                            "id/playlistId," +
                            "snippet/title," +
                            "snippet/thumbnails/default/url)," +
                            "nextPageToken";
                case Channel:
                    return "items(id/kind," +
                            "id/channelId," +
                            "snippet/title," +
                            "snippet/thumbnails/default/url)," +
                            "nextPageToken";
            }
            return null;
        }

        /**
         * Compared with each search item's id kind, so items of another type are not queued.
         */
        public String kind() {
            switch (this) {
                case Video:
                    return "youtube#video";
                case Playlist:
                    return "youtube#playlist";
                case Channel:
                    return "youtube#channel";
            }
            return null;
        }

        /**
         * Value sent with setType to limit search requests to one resource type.
         */
        public String type() {
            switch (this) {
                case Video:
                    return "video";
                case Playlist:
                    return "playlist";
                case Channel:
                    return "channel";
            }
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentYoutubeSearchBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The service and all three lists are created before the arguments check, so they are
        // non-null even when the fragment has no arguments.
        youtube = Utility.buildApiService();
        playlistItems = new ArrayList<>();
        channelItems = new ArrayList<>();
        pendingIds = new ArrayList<>();
        // Without arguments nothing else is set up: no adapter is attached, searchType stays null
        // and nothing loads.
        if (getArguments() == null) return;
        searchType = (YouTubeSearch) getArguments().getSerializable("SearchType");

        playlistAdapter = new PlaylistResultAdapter(getActivity(), this, playlistItems);
        channelAdapter = new SearchResultAdapter(getActivity(), this, channelItems);
        // Any other type, including Video, uses the channel adapter.
        if (searchType == YouTubeSearch.Playlist) {
            binding.recyclerViewList.setAdapter(playlistAdapter);
        } else {
            binding.recyclerViewList.setAdapter(channelAdapter);
        }

          // A stored query means search mode; otherwise the fragment lists the items already
          // synced.
          if (getArguments().getString("lastSearchQuery") != null) {
              resultIds = getArguments().getString("resultIds");
              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.relativeTop.getLayoutParams();
              lastQuery = getArguments().getString("lastSearchQuery");
              // These margins are raw pixels, not density-independent units.
              layoutParams.setMargins(70, 20, 70, 30);
              // Both are needed: without a type the search cannot choose a request type or
              // adapter, so nothing is loaded.
              if (searchType != null && lastQuery != null) {
                  binding.tvDescription.setText(lastQuery);
                  if (searchType == YouTubeSearch.Playlist) {
                      binding.tvTitle.setText(getResources().getString(StringResources.playlist_with));
                  } else {
                      binding.tvTitle.setText(getResources().getString(StringResources.channels_with));
                      binding.recyclerViewList.setAdapter(channelAdapter);
                  }
                  // SearchTask reads the lastQuery field, not the string passed here.
                  searchTask = (SearchTask) new SearchTask(false).execute(new String[]{lastQuery});
              }
          } else {
              binding.tvTitle.setVisibility(View.GONE);
              binding.tvDescription.setVisibility(View.GONE);
              // SyncedItemsTask handles only Playlist and Channel; for another type it returns
              // null and at most a toast follows.
              syncedTask = (SyncedItemsTask) new SyncedItemsTask().execute(new String[0]);
          }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requireView() == null) {
            return;
        }
        // The root must be focusable and focused for its key listener to receive the Back key.
        requireView().setFocusableInTouchMode(true);
        requireView().requestFocus();
        requireView().setOnKeyListener((v, keyCode, event) -> {
            return onBackKey(v, keyCode, event);
        });
    }

    @Override
    public void onDestroyView() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the search no
        // longer updates the binding; clearing the field lets loadMore start again on a new view.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Acts only on the key-up of Back, so the matching key-down is not consumed here. It pops the
     * parent's child back stack to leave this screen; without a parent fragment, or for any other
     * key, it returns false and the event passes on.
     */
    private boolean onBackKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getParentFragment() != null) {
                    getParentFragment().getChildFragmentManager().popBackStack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Public entry for fetching the next batch. It runs only with arguments present, no search in
     * progress, ids still queued and noMorePages unset, and shows progressBarLoading. With
     * resultIds null and 25 ids queued, the first run fetches 10 and leaves 15. The next call
     * fetches 10 and leaves 5. The third fetches the last 5 and sets noMorePages, and later calls
     * do nothing.
     */
    public void loadMore() {
        if (getArguments() != null && searchTask == null && !pendingIds.isEmpty()) {
            if (!noMorePages) {
                searchTask = (SearchTask) new SearchTask(true).execute(new String[]{lastQuery});
            }
        }
    }

    @Override
    public void onVideoSelected(SearchResult id, int position, boolean isChecked) {
        if (lastQuery != null) {
            Bundle b = new Bundle();
            b.putString("channelId", id.getSnippet().getChannelId());
            b.putString("channelTitle", id.getSnippet().getChannelTitle());
            b.putBoolean("isChecked", isChecked);
            showSyncOptions(b);
        }
    }

    @Override
    public void onVideoCheckChanged(SearchResult id, boolean isChecked, int position) {
        try {
            HashMap<String, Long> syncLists = new HashMap<>(Utility.getYouTubeChannelSyncLists(getActivity()));
            if (isChecked) {
                new PlaylistSyncTask(getActivity(), youtube, null, id.getSnippet().getChannelId(), isChecked, true).execute(new String[0]);
                // The value stored for each id is the category picked last.
                syncLists.put(id.getSnippet().getChannelId(), Utility.getLastSavedCategory(getActivity()));
                showChannelSnackbar(true, id, getString(StringResources.remote_sync_on));

            } else {
                syncLists.remove(id.getSnippet().getChannelId());
                showChannelSnackbar(false, id, getString(StringResources.remote_sync_off));

            }
            Utility.saveYouTubeChannelSyncLists(getActivity(), syncLists);
        } catch (Exception e) {
            Utility.logException("Error in onCheckChangeYoutubeList", "YoutubeSearchFragment", e);
        }
    }

    /**
     * The cast requires the parent fragment to be a YoutubeHostFragment. The target fragment and
     * REQUEST_CODE tie the opened screen to onActivityResult here.
     */
    private void showSyncOptions(Bundle b) {
        Fragment fragment = new YoutubeVideosFragment();
        fragment.setArguments(b);
        fragment.setTargetFragment(this, REQUEST_CODE);
        ((YoutubeHostFragment) getParentFragment()).replaceFragment(fragment);

    }

    @Override
    public void onPlaylistCheckChanged(Playlist id, boolean isChecked, int position) {
        try {
            HashMap<String, Long> syncLists = new HashMap<>(Utility.getYouTubePersonalPlaylistSyncLists(getActivity()));
            if (isChecked) {

                new PlaylistSyncTask(getActivity(), youtube, null, id.getId(), isChecked, false).execute(new String[0]);
                syncLists.put(id.getId(), Utility.getLastSavedCategory(getActivity()));
                showPlaylistSnackbar(true, id, getString(StringResources.remote_sync_on));

            } else {
                syncLists.remove(id.getId());
                showPlaylistSnackbar(false, id, getString(StringResources.remote_sync_off));
            }
            Utility.saveYouTubePersonalPlaylistSyncLists(getActivity(), syncLists);
        } catch (Exception e) {
            Utility.logException("Error in onCheckChangeYoutubeList", "YoutubeSearchFragment", e);
        }
    }

    @Override
    public void onPlaylistRowClicked(Playlist id, int position, boolean isChecked) {
        if (lastQuery != null) {
            Bundle b = new Bundle();
            b.putString("playlistId", id.getId());
            b.putString("playlistTitle", id.getSnippet().getTitle());
            b.putBoolean("isChecked", isChecked);
            showSyncOptions(b);
        }
    }

    public void showChannelSnackbar(boolean isAdded, SearchResult ytChannel, String message) {
        // The duration argument is in milliseconds, so the bar stays about five seconds; text and
        // action are white and the message may wrap to ten lines.
        Snackbar snackbar = Snackbar.make(binding.rootLayout, message, 5000);
        View view = snackbar.getView();
        TextView tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        snackbar.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        snackbar.setTextMaxLines(10);
        // Only the sync-off message gets an action, and that action runs onClearChannelSync for
        // this channel.
        if (!isAdded) {
            snackbar.setAction(getString(StringResources.clear_sync), (view1) -> {
                onClearChannelSync(ytChannel, snackbar, view1);
            });
        }
        snackbar.show();
    }

    /**
     * Starts PlaylistSyncTask for the channel with the checked flag false and its last argument
     * true, then closes the bar.
     */
    private void onClearChannelSync(SearchResult item, Snackbar snackbar, View view1) {
        new PlaylistSyncTask(getActivity(), youtube, null, item.getSnippet().getChannelId(), false, true).execute(new String[0]);
        snackbar.dismiss();
    }

    /**
     * Playlist twin of showChannelSnackbar; only the sync-off version gets the clear-sync action.
     */
    public void showPlaylistSnackbar(boolean isAdded, Playlist item, String message) {
        Snackbar snackbar = Snackbar.make(binding.rootLayout, message, 5000);
        View view = snackbar.getView();
        TextView tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        snackbar.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        snackbar.setTextMaxLines(10);
        if (!isAdded) {
            snackbar.setAction(getString(StringResources.clear_sync), (view1) -> {
                onClearPlaylistSync(item, snackbar, view1);
            });
        }
        snackbar.show();
    }

    /**
     * Same as onClearChannelSync but with the playlist id and last argument false.
     */
    private void onClearPlaylistSync(Playlist item, Snackbar snackbar, View view1) {
        new PlaylistSyncTask(getActivity(), youtube, null, item.getId(), false, false).execute(new String[0]);
        snackbar.dismiss();
    }

    private void updateChannelAdapter(ArrayList results) {
        channelAdapter.addResults(results);
    }

    private void updatePlaylistAdapter(ArrayList playlists) {
        playlistAdapter.addPlaylists(playlists);
    }


    /**
     * One instance per search run; an AsyncTask runs only once, so loadMore builds a new one for
     * each batch. The network work happens in search, and the spinner and list updates happen on
     * the main thread in onPreExecute and onPostExecute.
     */
    private class SearchTask extends AsyncTask {

        /**
         * true selects progressBarLoading as the spinner. loadMore passes true and the first search
         * from onViewCreated passes false.
         */
        private boolean channelSearch;

        public SearchTask(boolean isChannelSearch) {
            channelSearch = isChannelSearch;
        }

        /**
         * Returns a list of Playlist or SearchResult for searchType. It returns null on any
         * exception or when the keyword search gave no item list. The first run queues ids from a
         * keyword search, and each run then takes up to ten queued ids and fetches them.
         */
        protected Object search(String... queries) {
            try {
                // Every run queues this id again.
                if (resultIds != null) {
                    pendingIds.add(resultIds);
                }
                List<SearchResult> searchResults = new ArrayList<>();
                // Saved before the keyword search overwrites nextPageToken; the channel request
                // below pages with it.
                String detailPageToken = nextPageToken;
                // With resultIds set the queue is never empty here, so no keyword search runs and
                // the given id is fetched directly.
                if (pendingIds.isEmpty()) {
                    YouTube.Search.List search = youtube.search().list("id,snippet");
                    search.setKey("YOUR_API_KEY");
                    search.setQ(lastQuery);
                    search.setType(searchType.type());
                    search.setPageToken(nextPageToken);
                    // Fifty is the largest page size search.list accepts.
                    search.setMaxResults((long) 50);
                    search.setSafeSearch("strict");
                    search.setFields(searchType.fields());

                    SearchListResponse searchResponse = search.execute();
                    nextPageToken = searchResponse.getNextPageToken();
                    searchResults = searchResponse.getItems();
                }

                if (searchResults != null) {
                    if (pendingIds.isEmpty()) {
                        for (SearchResult id : searchResults) {
                            // Items of another kind are dropped; for Video no case matches, so
                            // nothing is queued.
                            if (id.getId().getKind().equals(searchType.kind())) {
                                switch (searchType) {
                                    case Playlist:
                                        pendingIds.add(id.getId().getPlaylistId());
                                        break;
                                    case Channel:
                                        pendingIds.add(id.getId().getChannelId());
                                        break;
                                }
                            }
                        }
                    }

                    // Take the next batch of at most ten pending ids
                    List<String> ids = new ArrayList<>();
                    try {
                        if (!pendingIds.isEmpty()) {
                            // With 23 queued ids this takes the first 10 and removes them, leaving
                            // 13. Clearing the subList view removes those entries from pendingIds
                            // itself.
                            if (pendingIds.size() > 10) {
                                ids.addAll(pendingIds.subList(0, 10));
                                pendingIds.subList(0, 10).clear();
                            } else {
                                // The last ids are copied but stay in the queue; noMorePages is
                                // what stops further runs.
                                ids.addAll(pendingIds);
                                noMorePages = true;
                            }
                        }
                    } catch (Exception e) {
                        // If splitting fails, the whole queue becomes one batch and paging stops.
                        ids.addAll(pendingIds);
                        noMorePages = true;
                    }

                    // Ids are joined by commas, e.g. [a, b] becomes "a,b", the form playlists.list
                    // takes for several ids.
                    String idString = Joiner.on(',').join(ids);

                    if (searchType == YouTubeSearch.Playlist) {
                        YouTube.Playlists.List plrequest = youtube.playlists().list("id,snippet,status");
                        // The keyword search's token is not sent to this by-id request; every
                        // execute overwrites nextPageToken with the latest response's token.
                        plrequest.setId(idString);
                        plrequest.setKey("YOUR_API_KEY");
                        plrequest.setMaxResults((long) 10);
                        PlaylistListResponse response = plrequest.execute();
                        nextPageToken = response.getNextPageToken();
                        List<Playlist> result = new ArrayList<>();
                        result.addAll(response.getItems());
                        return result;
                    } else {
                        // This branch does not use idString: it repeats the keyword search ten
                        // items at a time.
                        List<SearchResult> result = new ArrayList<>();
                        YouTube.Search.List request = youtube.search().list("id,snippet");
                        request.setKey("YOUR_API_KEY");
                        request.setQ(lastQuery);
                        // The channel filter applies only when resultIds is set and the query
                        // contains neither "/c/" nor "/user".
                        if (resultIds != null && !lastQuery.contains("/c/") && !lastQuery.contains("/user")) {
                          request.setChannelId(resultIds);
                        }
                        request.setType(searchType.type());
                        // On the first run this token is null, so page one of ten comes back and
                        // its token is saved. The next loadMore then asks for the following ten,
                        // giving pages of ten in order.
                        request.setPageToken(detailPageToken);
                        request.setMaxResults((long) 10);

                        SearchListResponse response = request.execute();
                        nextPageToken = response.getNextPageToken();

                        List<SearchResult> tempList = response.getItems();

                        // Search through URL
                        final Pattern URL_PATTERN = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");
                        Matcher matcher = URL_PATTERN.matcher(lastQuery);

                        // A plain query keeps every item. A matching query containing
                        // "youtube.com" keeps only the first item. Any other matching query
                        // returns an empty list, which shows the no-data view.
                        if (tempList.size() != 0) {
                            if (!matcher.find()) {
                                result.addAll(tempList);
                            } else if (lastQuery.contains("youtube.com")) {
                                result.add(tempList.get(0));
                                return result;
                            }
                        }
                        return result;
                    }
                }


            } catch (Exception e) {
                // The message is kept for onPostExecute, which shows it in a toast when this
                // returns null.
                errorMessage = e.getLocalizedMessage();
                Utility.logException("Exception", "YoutubeSearchFragment", e);
            }
            return null;
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return search((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!channelSearch) {
                if (binding.progressBar.isShown())
                    binding.progressBar.setVisibility(View.GONE);
            } else {
                if (binding.progressBarLoading.isShown())
                    binding.progressBarLoading.setVisibility(View.GONE);
            }

            searchTask = null;
            if (isCancelled()) {
                return;
            }

            if (o != null) {
                if (searchType == YouTubeSearch.Playlist) {
                    // Every non-null return from search is an ArrayList, so this cast holds.
                    ArrayList<Playlist> playlists = (ArrayList<Playlist>) o;
                    if (playlists.size() != 0) {
                        binding.recyclerViewList.setVisibility(View.VISIBLE);
                        binding.layoutNoData.setVisibility(View.GONE);
                        updatePlaylistAdapter(playlists);
                    } else {
                        binding.layoutNoData.setVisibility(View.VISIBLE);
                        binding.recyclerViewList.setVisibility(View.GONE);
                    }

                } else {
                    ArrayList<SearchResult> results = (ArrayList<SearchResult>) o;
                    if (results.size() != 0) {
                        binding.recyclerViewList.setVisibility(View.VISIBLE);
                        binding.layoutNoData.setVisibility(View.GONE);
                        updateChannelAdapter(results);
                    } else {
                        binding.layoutNoData.setVisibility(View.VISIBLE);
                        binding.recyclerViewList.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getActivity(), errorMessage != null ? errorMessage : getString(StringResources.home_e_no_internet), Toast.LENGTH_LONG).show();
                } else {
                    if (errorMessage != null) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!channelSearch) {
                if (!binding.progressBar.isShown())
                    binding.progressBar.setVisibility(View.VISIBLE);
            } else {
                if (!binding.progressBarLoading.isShown())
                    binding.progressBarLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the items already stored as synced when no query was given; it uses progressBar only.
     */
    private class SyncedItemsTask extends AsyncTask {

        /**
         * Dispatches on searchType to the matching fetch; a Video or null type returns null. Each
         * fetch catches failures per id, so only an error outside them reaches this catch, and
         * unlike search it leaves errorMessage unset.
         */
        protected Object fetchSynced(String... queries) {
            try {
                if (searchType == YouTubeSearch.Playlist) {
                    List<Playlist> result = new ArrayList<>();
                    List<Playlist> searchResults = fetchSyncedPlaylists();
                    result.addAll(searchResults);
                    return result;
                } else if (searchType == YouTubeSearch.Channel) {
                    List<SearchResult> result = new ArrayList<>();
                    List<SearchResult> searchResults = fetchSyncedChannels();
                    result.addAll(searchResults);
                    return result;
                }

            } catch (Exception e) {
                Utility.logException("Exception", "YoutubeSearchFragment", e);
            }
            return null;
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchSynced((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (binding.progressBar.isShown())
                binding.progressBar.setVisibility(View.GONE);
            syncedTask = null;
            if (isCancelled()) {
                return;
            }
            if (o != null) {
                if (searchType == YouTubeSearch.Playlist) {
                    ArrayList<Playlist> playlists = (ArrayList<Playlist>) o;
                    if (playlists.size() != 0) {
                        binding.recyclerViewList.setVisibility(View.VISIBLE);
                        binding.layoutNoData.setVisibility(View.GONE);
                        updatePlaylistAdapter(playlists);
                    } else {
                        binding.layoutNoData.setVisibility(View.VISIBLE);
                        binding.recyclerViewList.setVisibility(View.GONE);
                    }

                } else {
                    ArrayList<SearchResult> syncedItems = (ArrayList<SearchResult>) o;
                    if (syncedItems.size() != 0) {
                        binding.recyclerViewList.setVisibility(View.VISIBLE);
                        binding.layoutNoData.setVisibility(View.GONE);
                        updateChannelAdapter(syncedItems);
                    } else {
                        binding.layoutNoData.setVisibility(View.VISIBLE);
                        binding.recyclerViewList.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getActivity(), errorMessage != null ? errorMessage : getString(StringResources.home_e_no_internet), Toast.LENGTH_LONG).show();
                } else {
                    if (errorMessage != null) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!binding.progressBar.isShown())
                binding.progressBar.setVisibility(View.VISIBLE);
        }
    }

}
