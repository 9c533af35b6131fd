/*
 * Pages YouTube videos from the Data API into a two-column grid from one of three sources chosen
 * by the fragment arguments: a single result id, a playlist, or a channel or keyword search.
 * onViewCreated reads the arguments, builds the API client and the adapter, and starts the first
 * PageTask, and loadMore starts the later ones. Each task turns its page into video ids, then
 * fetches their snippet and content details in one videos call and appends them to the adapter.
 * nextPageToken, noMorePages and pageTask are shared between the UI thread and the task, and
 * loadMore checks them so that one page loads at a time and none is requested past the last.
 * Removing a video from a playlist or channel listing drops that list from the stored sync lists
 * and sends the target fragment a result with isSyncOff set.
 */
package com.dalnolor.kidsvideoplayer.managevideos.youtube;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.Utility;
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
import java.util.Map;

import ui.binding.FragmentYoutubeVideosBinding;

/**
 * The videos of a keyword search or a linked video (SearchType, lastSearchQuery, resultIds), of a
 * playlist (playlistId, playlistTitle, accessToken, isChecked) or of a channel (channelId,
 * channelTitle, isChecked), a page at a time. Selecting a video saves it (VideoResultAdapter);
 * removing one from a synced playlist or channel turns its sync off, which the target fragment
 * hears as "isSyncOff".
 */
public class YoutubeVideosFragment extends Fragment implements VideoResultAdapter.VideoRemovalListener {

    /**
     * Each playlist or search request asks for at most five items, so one page adds up to five
     * videos.
     */
    private static final long PAGE_SIZE = 5;
    FragmentYoutubeVideosBinding binding;
    private YouTube youtube;
    private VideoResultAdapter adapter;
    private String query;
    private String resultIds;
    private String playlistId;
    private String channelId;
    private String accessToken;
    private String nextPageToken;
    /**
     * Set from each response: true once a page comes back without a next-page token, which stops
     * loadMore.
     */
    private boolean noMorePages;
    /**
     * Non-null while a page is loading; onPostExecute clears it.
     */
    private PageTask pageTask;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentYoutubeVideosBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments every field below is null, so the search branch is taken and the title
        // falls to the default heading.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        youtube = Utility.buildApiService();
        query = args.getString("lastSearchQuery");
        resultIds = args.getString("resultIds");
        playlistId = args.getString("playlistId");
        channelId = args.getString("channelId");
        accessToken = args.getString("accessToken");
        // Tells the adapter whether this list is synced; defaults to false.
        boolean synced = args.getBoolean("isChecked", false);
        // The title follows the same order of precedence as the loading: playlist first, then
        // channel, then the search query shown under a fixed heading.
        if (playlistId != null) {
            binding.tvTitle.setText(args.getString("playlistTitle"));
        } else if (channelId != null) {
            binding.tvTitle.setText(args.getString("channelTitle"));
        } else {
            binding.tvTitle.setText(com.dalnolor.kidsvideoplayer.R.string.videos_with);
            binding.tvDescription.setText(query);
        }
        // The adapter starts empty and gets this fragment as its removal listener, so
        // onVideoRemoved runs when it drops a video.
        adapter = new VideoResultAdapter(getActivity(), new ArrayList(), synced, playlistId != null, this);
        binding.recyclerViewVideos.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        binding.recyclerViewVideos.setAdapter(adapter);
        // The first page uses the full-screen progress bar because more is false; later pages use
        // the smaller loading bar.
        pageTask = new PageTask(false);
        pageTask.execute();
    }

    /** The next page, unless one is loading or the last one came. */
    public void loadMore() {
        if (pageTask == null && !noMorePages) {
            pageTask = new PageTask(true);
            pageTask.execute();
        }
    }

    @Override
    public void onVideoRemoved(Video model) {
        // A playlist id takes precedence over a channel id, matching which sync list is edited
        // below.
        String syncedId = playlistId != null ? playlistId : channelId;
        if (syncedId != null) {
            // The stored sync map is keyed by playlist or channel id; removing the key ends
            // syncing for this list, and the map is written back to the store it came from.
            Map<String, Long> lists = playlistId != null ? Utility.getYouTubePersonalPlaylistSyncLists(getActivity())
                    : Utility.getYouTubeChannelSyncLists(getActivity());
            lists.remove(syncedId);
            if (playlistId != null) {
                Utility.saveYouTubePersonalPlaylistSyncLists(getActivity(), lists);
            } else {
                Utility.saveYouTubeChannelSyncLists(getActivity(), lists);
            }
        }
        // The target is told even when no sync entry existed, and isSyncOff is always true.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("isSyncOff", true));
        }
    }

    /** Loads one page of videos; an error leaves the list as it was and shows the message. */
    private class PageTask extends AsyncTask<Void, Void, List<Video>> {
        private final boolean more;
        /**
         * Set on the background thread and read in onPostExecute to pick the no-internet message
         * over the no-result one.
         */
        private Exception error;

        PageTask(boolean more) {
            this.more = more;
        }

        @Override
        protected void onPreExecute() {
            (more ? binding.progressBarLoading : binding.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Video> doInBackground(Void... params) {
            try {
                List<String> ids = new ArrayList<>();
                // A result id is used only when neither a playlist nor a channel is given; it
                // needs no list request, and clearing the token makes this the only page.
                if (resultIds != null && playlistId == null && channelId == null) {
                    ids.add(resultIds);
                    nextPageToken = null;
                } else if (playlistId != null) {
                    // Only contentDetails is requested, because only each item's video id is
                    // needed here; the full details come from the videos call below.
                    YouTube.PlaylistItems.List request = youtube.playlistItems().list("contentDetails")
                            .setPlaylistId(playlistId).setMaxResults(PAGE_SIZE).setPageToken(nextPageToken)
                            .setKey(DeveloperKey.DEVELOPER_KEY);
                    // An OAuth token is added next to the API key when one was passed in.
                    if (accessToken != null) {
                        request.setOauthToken(accessToken);
                    }
                    PlaylistItemListResponse page = request.execute();
                    for (PlaylistItem item : page.getItems()) {
                        ids.add(item.getContentDetails().getVideoId());
                    }
                    nextPageToken = page.getNextPageToken();
                } else {
                    // Only video results under strict safe search are returned; a channel id
                    // limits the search to that channel, otherwise the query text is used.
                    YouTube.Search.List request = youtube.search().list("id").setType("video")
                            .setSafeSearch("strict").setMaxResults(PAGE_SIZE).setPageToken(nextPageToken)
                            .setKey(DeveloperKey.DEVELOPER_KEY);
                    if (channelId != null) {
                        request.setChannelId(channelId);
                    } else {
                        request.setQ(query);
                    }
                    SearchListResponse page = request.execute();
                    for (SearchResult result : page.getItems()) {
                        ids.add(result.getId().getVideoId());
                    }
                    nextPageToken = page.getNextPageToken();
                }
                // A null token, whether from the response or from the single-id case, marks the
                // last page.
                noMorePages = nextPageToken == null;
                // An empty page skips the videos call and adds nothing.
                if (ids.isEmpty()) {
                    return new ArrayList<>();
                }
                // One request fetches details for all ids of the page, joined by commas, so ids a
                // and b become "a,b".
                return youtube.videos().list("snippet,contentDetails").setId(Joiner.on(',').join(ids))
                        .setKey(DeveloperKey.DEVELOPER_KEY).execute().getItems();
            } catch (Exception e) {
                // Any failure is logged and becomes null, which onPostExecute treats as no new
                // videos.
                error = e;
                Utility.logException("YoutubeVideosFragment", "YoutubeVideosFragment", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Video> videos) {
            // Cleared first so that loadMore can start another page even when the view is gone.
            pageTask = null;
            if (binding == null) {
                return;
            }
            binding.progressBar.setVisibility(View.GONE);
            binding.progressBarLoading.setVisibility(View.GONE);
            if (videos != null) {
                adapter.addVideos(new ArrayList(videos));
            }
            // The message shows only when the adapter holds nothing, so a failed later page keeps
            // the earlier videos on screen without a message.
            if (adapter.getItemCount() == 0) {
                binding.tvNoResult.setText(error != null ? StringResources.home_e_no_internet : StringResources.no_result);
                binding.tvNoResult.setVisibility(View.VISIBLE);
            }
        }
    }
}
