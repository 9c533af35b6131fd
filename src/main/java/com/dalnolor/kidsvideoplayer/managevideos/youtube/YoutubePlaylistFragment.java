/*
 * Lets the user link a Google account, lists that account's own YouTube playlists page by page,
 * and records which playlists are synced. Sign-in returns through onActivityResult to
 * handleSignInAccount, which fetches an OAuth token on a worker thread. The token is saved through
 * Utility and passed to PlaylistSearchTask, which requests up to 50 playlists at a time and
 * appends them to the adapter. The scroll listener and the task share nextPageToken,
 * loadedItemCount and searchTask, so reaching the end of the list fetches the next page once.
 * Switch changes update the playlist sync map in preferences, and row clicks open
 * YoutubeVideosFragment in the parent host.
 */
package com.dalnolor.kidsvideoplayer.managevideos.youtube;

import com.dalnolor.kidsvideoplayer.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.youtube.v3.YtbAccessToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.android.gms.tasks.Task;
import ui.binding.FragmentPersonalPlaylistBinding;
import ua.PlaylistSyncTask;

public class YoutubePlaylistFragment extends Fragment implements PlaylistResultAdapter.PlaylistListener, View.OnClickListener {

    FragmentPersonalPlaylistBinding binding;
    private GoogleSignInClient signInClient;
    private YouTube youTubeService;
    private PlaylistResultAdapter playlistAdapter;
    /**
     * Null means no account is linked; onViewCreated then shows the setup panel instead of the
     * list.
     */
    private String accessToken = null;
    /**
     * The end position that triggered the last page load, or -1 before any scroll-triggered load,
     * so any end position qualifies the first time.
     */
    private int loadedItemCount = -1;
    /**
     * Null before the first response and after the last page. While it is null, the scroll
     * listener loads nothing.
     */
    private String nextPageToken = null;
    /**
     * Non-null while a fetch is pending; onPostExecute clears it so that the scroll listener can
     * start the next fetch.
     */
    private PlaylistSearchTask searchTask;
    private long pendingSyncId = -2;
    public static int REQUEST_SIGN_IN = 101;
    private static String TAG = "com.dalnolor.kidsvideoplayer.managevideos.youtube.a";
    private static int REQUEST_PLAYLIST_DETAIL = 201;
    private ArrayList playlists;

    /**
     * Runs on the thread started by handleSignInAccount, because getToken makes a blocking network
     * call. Auth and I/O failures are only printed, so no token is stored and the screen stays as
     * it was.
     */
    private void fetchAccessToken(GoogleSignInAccount account) {
        GoogleAccountCredential credential = null;
        try {
            // Request authorization to make api calls into the user account
            List<String> scopes = Arrays.asList("https://www.googleapis.com/auth/youtube.readonly");
            credential = GoogleAccountCredential.usingOAuth2(getActivity(), scopes).setBackOff(new ExponentialBackOff());
            credential.setSelectedAccount(account.getAccount());
            YtbAccessToken token = new YtbAccessToken();
            token.setAccessToken(credential.getToken());
            onAccessTokenReceived(token);
        } catch (GoogleAuthException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleSignInAccount(GoogleSignInAccount account) {
        Utility.logDebug(TAG, "Signed in");
        ArrayList scopes = new ArrayList(2);

        scopes.add("https://www.googleapis.com/auth/youtube.readonly");

        //Get access token after sign in

        new Thread(() -> fetchAccessToken(account)).start();


    }

    private static void ignoreResult(Task task) {
    }

    private static void logSignInError(Exception exception) {
        Log.e(TAG, "Unable to sign in.", exception);
    }


    /**
     * Forgets the saved token and resets the paging state to how it was before any load. It then
     * swaps in an empty adapter and shows the setup panel.
     */
    private void onUnlinkConfirmed(DialogInterface d, int i) {
        Utility.setYouTubeAccessToken(getActivity(), null);
        accessToken = null;
        nextPageToken = null;
        loadedItemCount = -1;
        playlists = new ArrayList();
        playlistAdapter = new PlaylistResultAdapter(getActivity(), this, playlists);
        binding.recyclerViewList.setAdapter(playlistAdapter);
        binding.relativeSetupAccount.setVisibility(View.VISIBLE);
        binding.relativeListView.setVisibility(View.GONE);
    }

    private static void onUnlinkCancelled(DialogInterface d, int i) {
        d.cancel();
    }

    /**
     * The target fragment and request code send the detail screen's result back to
     * onActivityResult. The parent must be a YoutubeHostFragment, or the cast throws.
     */
    private void openPlaylistDetail(Bundle localBundle) {
        Fragment childFragment = new YoutubeVideosFragment();
        childFragment.setTargetFragment(this, REQUEST_PLAYLIST_DETAIL);
        childFragment.setArguments(localBundle);
        ((YoutubeHostFragment) getParentFragment()).replaceFragment(childFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (requestCode == REQUEST_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(resultIntent)
                    .addOnSuccessListener(result -> handleSignInAccount((GoogleSignInAccount) result))
                    .addOnFailureListener(exception -> logSignInError(exception))
                    .addOnCompleteListener(task -> ignoreResult(task));
        } else if (requestCode == REQUEST_PLAYLIST_DETAIL && resultCode == Activity.RESULT_OK) {
            // Only a result flagged isSyncOff refreshes the rows; any other OK result changes
            // nothing.
            if (resultIntent.getBooleanExtra("isSyncOff", false))
                playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for read-only YouTube access and the email address; the chosen account comes back to
     * onActivityResult under REQUEST_SIGN_IN.
     */
    public void signIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube.readonly"))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(getActivity(), gso);
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_SIGN_IN);
    }

    /**
     * Stores the token for later launches, then starts a first-page fetch that does not retry
     * sign-in on an auth error.
     */
    protected void onAccessTokenReceived(YtbAccessToken ytbAccessToken) {
        if (ytbAccessToken != null) {
            Utility.setYouTubeAccessToken(getActivity(), ytbAccessToken.getAccessToken());
            accessToken = ytbAccessToken.getAccessToken();
            searchTask = new PlaylistSearchTask();
            searchTask.execute(accessToken);
        }
    }

    private void setupList() {
        accessToken = Utility.getYouTubeAccessToken(getActivity());
        playlists = new ArrayList();
        binding.btnLinkAccount.setOnClickListener(this);
        binding.btnUnlinkAccount.setOnClickListener(this);
        playlistAdapter = new PlaylistResultAdapter(getActivity(), this, playlists);
        binding.recyclerViewList.setAdapter(playlistAdapter);
        binding.recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                super.onScrolled(recyclerview, dx, dy);
                // Paging stops for good once a response carries no next page token.
                if (nextPageToken != null) {
                    boolean loadMore = false;
                    // The sum equals the last visible position, e.g. first 10 and last 19 give 10
                    // + 9 = 19. It is then compared with the adapter's last position.
                    boolean isScrolledMax = findFirstVisiblePosition(binding.recyclerViewList) + getRemainingItemCount(binding.recyclerViewList) == binding.recyclerViewList.getAdapter().getItemCount() - 1;
                    // The end position must also have passed the one that triggered the previous
                    // load. With 50 rows loaded and rows 40 to 49 visible, 40 + 9 = 49 equals 50 -
                    // 1 and exceeds -1, so loadedItemCount becomes 49 and the next page is
                    // fetched. Staying at 49 loads nothing more until new rows arrive.
                    boolean hasMoreData = (findFirstVisiblePosition(binding.recyclerViewList) + getRemainingItemCount(binding.recyclerViewList)) > loadedItemCount;

                    if (isScrolledMax && hasMoreData) {
                        loadMore = true;
                    }

                    if (loadMore) {
                        loadedItemCount = findFirstVisiblePosition(binding.recyclerViewList) + getRemainingItemCount(binding.recyclerViewList);
                        // While a fetch is pending no new one starts, even though loadedItemCount
                        // has already moved on.
                        if (searchTask == null) {
                            searchTask = new PlaylistSearchTask();
                            searchTask.execute(accessToken);
                        }

                    }
                }

            }
        });
    }

    /**
     * Returns 0 when the recycler is null or is not laid out by a LinearLayoutManager; for an
     * empty list, LinearLayoutManager itself reports -1.
     */
    public static int findFirstVisiblePosition(RecyclerView recycler) {
        int firstVisiblePosition = 0;
        if(recycler != null){
            RecyclerView.LayoutManager lManager = recycler.getLayoutManager();
            if (lManager instanceof LinearLayoutManager) {
                firstVisiblePosition = ((LinearLayoutManager)lManager).findFirstVisibleItemPosition();
            }
        }

        return firstVisiblePosition;
    }

    public static int findLastVisiblePosition(RecyclerView recycler) {
        int lastVisiblePosition = 0;
        if(recycler != null){
            RecyclerView.LayoutManager lManager = recycler.getLayoutManager();
            if (lManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager)lManager).findLastVisibleItemPosition();
            }
        }

        return lastVisiblePosition;
    }


    /**
     * Last visible position minus first, clamped at 0, e.g. rows 10 to 19 give 9, which is one
     * less than the number of visible rows.
     */
    public static int getRemainingItemCount(RecyclerView recyclerView) {
        return Math.max(0, (findLastVisiblePosition(recyclerView) - findFirstVisiblePosition(recyclerView)));
    }

    private class PlaylistSearchTask extends AsyncTask<String, Void, ArrayList> {
        private ProgressDialog progressDialog;
        private boolean retryOnAuthError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fetch for a finishing, restricted or destroyed activity is cancelled before it
            // starts, and doInBackground then returns null.
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isRestricted() && !getActivity().isDestroyed()) {
                getActivity().runOnUiThread(() -> showProgress());
            } else {
                cancel(true);
            }

        }

        private void showProgress() {
            // Indeterminate and not cancelable by the user; applyResults dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), getString(StringResources.youtube_search_progress_title), getString(StringResources.youtube_search_progress_title), true, false);

        }

        protected ArrayList doInBackground(String... args) {

            if (!isCancelled()) {
                try {
                    ArrayList finalList = new ArrayList();
                    YouTube.Playlists.List request = youTubeService.playlists().list("id,snippet,status");
                    // Asks only for the signed-in user's own playlists, up to 50 per page,
                    // starting from nextPageToken.
                    request.setMine(true);
                    request.setPageToken(nextPageToken);
                    request.setOauthToken(args[0]);
                    request.setMaxResults(new Long(50));

                    PlaylistListResponse response = request.execute();
                    finalList.addAll(response.getItems());

                    // Written on the background thread; a null value here marks the last page.
                    nextPageToken = response.getNextPageToken();
                    return finalList;

                } catch (GoogleJsonResponseException e) {
                    e.printStackTrace();
                    // Only the task started in onViewCreated sets retryOnAuthError, so only a
                    // failure that uses the token stored from an earlier launch sends the user
                    // back to sign-in.
                    if (retryOnAuthError && getActivity() != null)
                        getActivity().runOnUiThread(() -> signIn());
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList results) {
            super.onPostExecute(results);
            // Cleared first, so the scroll listener can start another fetch even when the results
            // below are not applied.
            searchTask = null;
            // Results are applied only while the progress dialog from onPreExecute is still
            // showing and the activity is not finishing.
            if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> applyResults(results));

            }
        }

        private void applyResults(ArrayList results) {
            progressDialog.dismiss();
            // A null result (error or cancel) and an empty page both show the empty view when no
            // playlists are loaded yet.
            if (results != null && results.size() > 0) {
                setEmptyVisible(false);
                playlistAdapter.addPlaylists(results);
                playlistAdapter.notifyDataSetChanged();
                // After a scroll-triggered page, scrolls toward the row that triggered it. The
                // first page is loaded with loadedItemCount at -1, so it skips this step.
                if (loadedItemCount > 0)
                    binding.recyclerViewList.smoothScrollToPosition(loadedItemCount);
            } else {
                //show error
                setEmptyVisible(playlistAdapter.getItemCount() == 0);

            }
        }

        public void setRetryOnAuthError(boolean value) {
            retryOnAuthError = value;
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentPersonalPlaylistBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupList must run first, because it loads the saved token checked below and creates the
        // adapter that the first fetch fills.
        setupList();
        youTubeService = Utility.buildApiService();
        if (accessToken == null) {
            binding.relativeSetupAccount.setVisibility(View.VISIBLE);
            binding.relativeListView.setVisibility(View.GONE);

        } else {
            binding.relativeSetupAccount.setVisibility(View.GONE);
            binding.relativeListView.setVisibility(View.VISIBLE);
            searchTask = new PlaylistSearchTask();
            searchTask.setRetryOnAuthError(true);
            searchTask.execute(accessToken);


        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (requireView() == null) {
            return;
        }

        requireView().setFocusableInTouchMode(true);
        requireView().requestFocus();
    }

    /**
     * Always switches to the list panel; show then chooses between the no-data layout and the list
     * inside that panel.
     */
    public void setEmptyVisible(boolean show) {

        binding.relativeListView.setVisibility(View.VISIBLE);
        binding.relativeSetupAccount.setVisibility(View.GONE);
        if (show) {
            binding.layoutNoData.setVisibility(View.VISIBLE);
            binding.recyclerViewList.setVisibility(View.GONE);
        } else {
            binding.recyclerViewList.setVisibility(View.VISIBLE);
            binding.layoutNoData.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPlaylistRowClicked(Playlist playlist, int clickedPosition, boolean isSynced) {

        Bundle localBundle = new Bundle();
        localBundle.putString("playlistId", playlist.getId());
        localBundle.putString("playlistTitle", playlist.getSnippet().getTitle());
        localBundle.putString("accessToken", accessToken);
        localBundle.putBoolean("isChecked", isSynced);
        openPlaylistDetail(localBundle);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.btnLinkAccount) {
            signIn();
        } else if (view.getId() == ResourceIds.btnUnlinkAccount) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

            alertBuilder.setIcon(DrawableResources.ic_launcher_home);
            alertBuilder.setMessage(StringResources.logout)
                    .setTitle(StringResources.home_title);
            // The dialog can only be closed with its buttons; continue unlinks through
            // onUnlinkConfirmed.
            alertBuilder.setCancelable(false).setPositiveButton(StringResources.internet_media_picker_continue, (dialog, which) -> onUnlinkConfirmed(dialog, which))
                    .setNegativeButton(StringResources.cancelBtn, (dialog, which) -> onUnlinkCancelled(dialog, which));

            AlertDialog alert = alertBuilder.create();
            alert.show();
        }


    }

    @Override
    public void onPlaylistCheckChanged(Playlist playlist, boolean checkedState, int position) {
        try {

            // Edits a new HashMap that holds every saved entry, then writes the whole map back. An
            // exception before the save skips it and is only logged.
            Map<String, Long> listsMap = new HashMap<String, Long>();
            Map<String, Long> preferenceList = Utility.getYouTubePersonalPlaylistSyncLists(getActivity());
            listsMap.putAll(preferenceList);
            if (checkedState) {

                // Turning sync on starts a sync at once and stores the category picked last as the
                // playlist's value. Turning it off only removes the entry.
                PlaylistSyncTask syncTask = new PlaylistSyncTask(getActivity(), youTubeService, accessToken,
                        playlist.getId(), checkedState, false);
                syncTask.execute();
                long timestamp = Utility.getLastSavedCategory(getActivity());
                listsMap.put(playlist.getId(), timestamp);
                showSnackbar(true, playlist, getString(StringResources.remote_sync_on));

            } else {
                // Removing the entry does not run PlaylistSyncTask; the snackbar offers that as
                // its action.
                listsMap.remove(playlist.getId());
                showSnackbar(false, playlist, getString(StringResources.remote_sync_off));
            }
            Utility.saveYouTubePersonalPlaylistSyncLists(getActivity(), listsMap);

        } catch (Exception e) {
            Utility.logException("Error in onCheckChangeYoutubeList", TAG, e);
        }
    }

    /**
     * Message and action text are both white, and up to 10 lines of the message are shown.
     */
    public void showSnackbar(boolean isOn, Playlist playlist, String displayText) {
        Snackbar snackbar = Snackbar.make(binding.rootLayout, displayText, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        snackbar.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        snackbar.setTextMaxLines(10);
        if (!isOn) {
            // The action runs PlaylistSyncTask for this playlist with the sync flag false, then
            // closes the snackbar.
            snackbar.setAction(getString(StringResources.clear_sync), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlaylistSyncTask syncTask = new PlaylistSyncTask(getActivity(), youTubeService, accessToken,
                            playlist.getId(), false, false);
                    syncTask.execute();
                    snackbar.dismiss();
                }
            });
        }
        snackbar.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape uses the setup_account_height dimension and portrait fills the parent; any
        // other orientation keeps the current height.
        ViewGroup.LayoutParams params = binding.relativeSetupAccount.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            params.height = (int) getResources().getDimension(R.dimen.setup_account_height);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        }
        binding.relativeSetupAccount.setLayoutParams(params);
    }

}
