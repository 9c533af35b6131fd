/*
 * Exercises the YouTube pages of Manage videos and the older YouTube list screens against a
 * YouTubeDataApiStandIn loaded from stubs/youtube-data.json, checking what they list and what ends
 * up in the video database. Setup saves that server's root URL as youTubeApiRootUrl, runs
 * AsyncTasks inline and reports a connected Wi-Fi network; after each test the server is stopped
 * unless the test already stopped it. Helpers open the YouTube page of ManageVideosActivity, find
 * a shown child fragment by type, lay out lists so their rows are bound, run a search through a
 * chip, and count or read saved rows. Several tests poll with short sleeps because saving and
 * WorkManager work run on other threads.
 */
package com.dalnolor.kidsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.dalnolor.kidsvideoplayer.managevideos.ManageVideosActivity;
import com.dalnolor.kidsvideoplayer.managevideos.youtube.YoutubeHostFragment;
import com.dalnolor.kidsvideoplayer.managevideos.youtube.YoutubePlaylistFragment;
import com.dalnolor.kidsvideoplayer.managevideos.youtube.YoutubeSearchFragment;
import com.dalnolor.kidsvideoplayer.managevideos.youtube.YoutubeVideosFragment;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListActivity;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbPlayListPageViewActivity;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItem;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.youtube.standin.YouTubeDataApiStandIn;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbGoogleAuthActivity;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbMyPlayListPageViewActivity;
import java.io.File;
import java.util.UUID;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The YouTube pages of Manage videos against the YouTube Data API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YouTubePagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built anew for each test; its root URL is what the app's requests are sent to.
     */
    private YouTubeDataApiStandIn youTube;

    @Before
    public void youTubeOverWifi() throws Exception {
        PlaybackSession.releaseInstance();
        // AsyncTask work runs on the calling thread, so results are in place once the main looper
        // idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        youTube = new YouTubeDataApiStandIn(new File("stubs/youtube-data.json"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("youTubeApiRootUrl", youTube.getRootUrl()).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The pages see an active, connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private boolean stopped;

    @After
    public void stop() {
        if (!stopped) {
            youTube.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private YoutubeHostFragment youTubePage(ManageVideosActivity manage) {
        ((ViewPager) manage.findViewById(ResourceIds.viewPager)).setCurrentItem(2);
        idle();
        for (Fragment page : manage.getSupportFragmentManager().getFragments()) {
            if (page instanceof YoutubeHostFragment) {
                return (YoutubeHostFragment) page;
            }
        }
        throw new AssertionError("no YouTube page");
    }

    /**
     * Returns the first fragment of the given type the manager holds, failing the test when there
     * is none.
     */
    private static <T extends Fragment> T shown(FragmentManager fragments, Class<T> type) {
        for (Fragment fragment : fragments.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment fragment, int id) {
        RecyclerView list = fragment.requireView().findViewById(id);
        // A zero spec is UNSPECIFIED; laying out 4000 pixels tall binds enough rows for
        // findViewHolderForAdapterPosition to find them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private void search(YoutubeHostFragment page, int chip, String words) {
        // The chip sets the kind of search (keywords, playlist or channel) before the words are
        // entered and performSearch runs.
        page.requireView().findViewById(chip).performClick();
        ((EditText) page.requireView().findViewById(ResourceIds.edtSearchFolder)).setText(words);
        page.performSearch();
        idle();
    }

    private int savedInCategory(long categoryId) {
        // Counts the rows getVideosByCategory returns for that category id.
        Cursor saved = new VideoDao(app).open().getVideosByCategory(categoryId);
        int count = saved.getCount();
        saved.close();
        return count;
    }

    /** Robolectric keeps WorkManager's instance (and its work) from earlier tests: drop it. */
    private static void freshWorkManager() throws Exception {
        // Clears both static WorkManagerImpl instances by reflection, since WorkManager.initialize
        // throws when an instance already exists.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field instance = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The title saved for path, or null when no saved video has it. */
    static String savedTitle(String path) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Cursor row = db.fetchApp(path);
        // An empty cursor means no row has that path, giving null.
        String title = row.moveToFirst() ? row.getString(row.getColumnIndex("title")) : null;
        row.close();
        db.close();
        return title;
    }

    /** The metadata refresh (MetaDataWorker's work) takes the server's titles and drops what it no longer has. */
    @Test
    public void metaDataRefreshTakesTheServersTitles() throws Exception {
        DBAdapter db = new DBAdapter(app);
        db.open();
        int youTube = MediaInfo.MediaType.YOUTUBE.ordinal();
        // Three saved rows: a video the server retitles, a video the server no longer has, and a
        // channel.
        db.addMedia(0, "https://www.youtube.com/watch?v=vCow", "Old cow", 0, 0, 0, 1, youTube, null, null, 0);
        db.addMedia(0, "https://www.youtube.com/watch?v=vGone", "Removed", 0, 0, 0, 1, youTube, null, null, 0);
        db.addMedia(0, "UCsongs", "Old channel", 0, 0, 0, 1, MediaInfo.MediaType.CHANNEL.ordinal(), null, null, 0);

        Utility.setLastStartTime(app); // the app started since the last refresh
        // Parameters built by hand let the worker run directly through doWork, without
        // WorkManager.
        androidx.work.WorkerParameters params = new androidx.work.WorkerParameters(java.util.UUID.randomUUID(), androidx.work.Data.EMPTY,
                java.util.Collections.emptyList(), null, 0, 0, null, null, null, null, null);
        assertEquals(androidx.work.ListenableWorker.Result.success(), new com.dalnolor.kidsvideoplayer.youtube.MetaDataWorker(app, params).doWork());
        // Titles come from the server, and the video missing there is deleted, so its title reads
        // null.
        assertEquals("The cow says moo", savedTitle("https://www.youtube.com/watch?v=vCow"));
        assertEquals("Sing Along", savedTitle("UCsongs"));
        assertEquals(null, savedTitle("https://www.youtube.com/watch?v=vGone"));
        db.close();
    }

    @Test
    public void keywordSearchPagesAndSelectedVideosAreSavedInTheCategory() throws Exception {
        // The new Songs category is made the last saved one, where selected videos are stored.
        long songs = new VideoDao(app).open().insertCategory(new CategoryItem(0, "Songs", true));
        Utility.setLastSavedCategory(app, songs);
        ManageVideosActivity manage = Robolectric.buildActivity(ManageVideosActivity.class).setup().get();
        YoutubeHostFragment page = youTubePage(manage);
        search(page, ResourceIds.chipKeywords, "https://www.youtube.com/watch?v=vStar"); // a link first
        // A video link in the keyword box lists just that one video.
        assertEquals(1, list(shown(page.getChildFragmentManager(), YoutubeVideosFragment.class), R.id.recyclerViewVideos)
                .getAdapter().getItemCount());
        search(page, ResourceIds.chipKeywords, "a");
        YoutubeVideosFragment videos = shown(page.getChildFragmentManager(), YoutubeVideosFragment.class);
        RecyclerView results = list(videos, R.id.recyclerViewVideos);
        // The first page holds five results; loadMore fetches the rest.
        assertEquals(5, results.getAdapter().getItemCount());
        videos.loadMore();
        idle();
        assertEquals(8, results.getAdapter().getItemCount()); // all 8 videos have an "a"

        // Laid out again so rows are bound after the adapter grew.
        results = list(videos, R.id.recyclerViewVideos);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.layoutFolderVideos).performClick();
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(ResourceIds.layoutFolderVideos).performClick();
        // Saving happens off the main thread, so the count is polled every 20 ms for up to five
        // seconds.
        for (long end = System.currentTimeMillis() + 5000; savedInCategory(songs) < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(2, savedInCategory(songs));

        // Home given empty url arrays and the Songs category id shows that category's saved
        // videos, the two just picked.
        Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("urls", new String[0])
                .putExtra("titles", new String[0]).putExtra("thumbs", new String[0]).putExtra("categoryId", songs)).setup().get();
        assertEquals(2, ((android.widget.GridView) home.findViewById(R.id.home_videos)).getAdapter().getCount());
    }

    @Test
    public void playlistAndChannelSearchesOpenTheirVideos() {
        ManageVideosActivity manage = Robolectric.buildActivity(ManageVideosActivity.class).setup().get();
        YoutubeHostFragment page = youTubePage(manage);
        // A playlist search for "farm" finds one playlist; tapping its row opens its three videos
        // in a YoutubeVideosFragment.
        search(page, ResourceIds.chipPlaylist, "farm");
        YoutubeSearchFragment playlists = shown(page.getChildFragmentManager(), YoutubeSearchFragment.class);
        RecyclerView found = list(playlists, ResourceIds.recyclerViewList);
        assertEquals(1, found.getAdapter().getItemCount());
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.constraintTop).performClick();
        idle();
        YoutubeVideosFragment farm = shown(page.getChildFragmentManager(), YoutubeVideosFragment.class);
        assertEquals(3, list(farm, R.id.recyclerViewVideos).getAdapter().getItemCount());

        // A channel search works the same way and lists the channel's three videos.
        search(page, ResourceIds.chipChannel, "songs");
        YoutubeSearchFragment channels = shown(page.getChildFragmentManager(), YoutubeSearchFragment.class);
        found = list(channels, ResourceIds.recyclerViewList);
        assertEquals(1, found.getAdapter().getItemCount());
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.constraintTop).performClick();
        idle();
        YoutubeVideosFragment channel = shown(page.getChildFragmentManager(), YoutubeVideosFragment.class);
        assertEquals(3, list(channel, R.id.recyclerViewVideos).getAdapter().getItemCount());
    }

    @Test
    public void linkedAccountListsOwnPlaylistsAndSyncImportsTheirVideos() throws Exception {
        freshWorkManager();
        // Single-thread executors let AutoSyncWorker run on a real thread the test can wait on.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(Executors.newSingleThreadExecutor()).build());
        // Bedtime is made the last saved category, so synced videos go there.
        long bedtime = new VideoDao(app).open().insertCategory(new CategoryItem(0, "Bedtime", true));
        Utility.setLastSavedCategory(app, bedtime);
        ManageVideosActivity manage = Robolectric.buildActivity(ManageVideosActivity.class).setup().get();
        YoutubePlaylistFragment own = shown(youTubePage(manage).getChildFragmentManager(), YoutubePlaylistFragment.class);

        // Link starts the sign-in; its result is then given to the fragment by hand with an
        // account built from an Account object.
        own.requireView().findViewById(ResourceIds.btnLinkAccount).performClick();
        Intent signedIn = new Intent().putExtra(GoogleSignIn.ACCOUNT_EXTRA,
                GoogleSignInAccount.fromAccount(new android.accounts.Account("parent@example.com", "com.google")));
        own.onActivityResult(YoutubePlaylistFragment.REQUEST_SIGN_IN, Activity.RESULT_OK, signedIn);
        RecyclerView mine = null;
        // The playlist fetch after sign-in is awaited, idling each round, for up to five seconds
        // until two rows are bound.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            mine = list(own, ResourceIds.recyclerViewList);
            if (mine.getAdapter() != null && mine.getAdapter().getItemCount() == 2) {
                break;
            }
        }
        assertEquals(2, mine.getAdapter().getItemCount()); // Nursery rhymes, Bedtime songs
        // Sign-in leaves a YouTube access token stored.
        assertTrue(Utility.getYouTubeAccessToken(app) != null);

        // sync on for "Bedtime songs": its one video is imported now
        View bedtimeRow = mine.findViewHolderForAdapterPosition(1).itemView;
        // Turning on row 1's switch stores the playlist id in the sync list and imports its one
        // video into Bedtime.
        bedtimeRow.findViewById(ResourceIds.switchAddAllVideos).performClick();
        for (long end = System.currentTimeMillis() + 5000; savedInCategory(bedtime) < 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(1, savedInCategory(bedtime));
        assertTrue(Utility.getYouTubePersonalPlaylistSyncLists(app).containsKey("PLbedtime"));

        // a new video in the playlist comes in with the next AutoSyncWorker run
        youTube.addVideo("vLullaby", "UCsongs", "A lullaby", "PLbedtime");
        // One AutoSyncWorker run should bring in the added video; the wait idles the main looper
        // too, for up to ten seconds.
        OneTimeWorkRequest run = new OneTimeWorkRequest.Builder(AutoSyncWorker.class).build();
        WorkManager.getInstance(app).enqueue(run);
        for (long end = System.currentTimeMillis() + 10000; savedInCategory(bedtime) < 2 && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        // getWorkInfoById returns a future, and get() waits for the state, which must be
        // SUCCEEDED.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(run.getId()).get().getState());
        assertEquals(2, savedInCategory(bedtime));
    }

    /** YtbGoogleAuthActivity signs in through the sign-in stand-in; the own-playlist screens of other versions list the account's playlists and their picks reach Home. */
    @Test
    public void googleAuthScreenSignsInAndTheOwnPlaylistScreensListThePlaylists() throws Exception {
        YtbGoogleAuthActivity cancelled = Robolectric.buildActivity(YtbGoogleAuthActivity.class).setup().get();
        // The auth screen starts the Google sign-in intent for a result at once; a cancelled
        // result finishes it with RESULT_CANCELED.
        Intent signIn = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(cancelled).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        YtbGoogleAuthActivity auth = Robolectric.buildActivity(YtbGoogleAuthActivity.class).setup().get();
        // A successful result makes the screen fetch and store an access token; it is polled until
        // the screen finishes, for up to five seconds.
        shadowOf(auth).receiveResult(shadowOf(auth).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(
                GoogleSignIn.ACCOUNT_EXTRA, GoogleSignInAccount.fromAccount(new android.accounts.Account("parent@example.com", "com.google"))));
        for (long end = System.currentTimeMillis() + 5000; !auth.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("token-parent@example.com", Utility.getYouTubeAccessToken(app));

        // Both fragments are hosted in turn through DeviceVideosTest.hostOf and must behave alike.
        Fragment[] hosts = {new YtbMyPlayListPageViewActivity(), new app.playlist.PlaylistTabFragment()};
        for (Fragment page : hosts) {
            androidx.appcompat.app.AppCompatActivity host = DeviceVideosTest.hostOf(page);
            idle();
            ListView playlists = host.findViewById(ResourceIds.list_playlists);
            assertEquals(2, playlists.getAdapter().getCount()); // Nursery rhymes, Bedtime songs
            // Tapping the first playlist requests YtbListActivity for PLnursery; the category
            // selected in its spinner is the one Home must open with.
            playlists.performItemClick(null, 0, 0);
            Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
            assertEquals("PLnursery", ((YtbListItem) open.getSerializableExtra(YtbListItem.EXTERNAL_TAG)).getId());
            Activity list = Robolectric.buildActivity(YtbListActivity.class, open).setup().get();
            long category = ((android.widget.Spinner) list.findViewById(ResourceIds.ytb_spinner_category)).getSelectedItemId();
            assertEquals(2, pickTwoAndGoHome(list, category));
        }
    }

    /** Taps two rows of a list screen, presses back and opens the Home it starts; returns Home's video count. */
    private int pickTwoAndGoHome(Activity picker, long category) {
        // Rows exist as children only after layout; header rows come first, so the first two rows
        // after them are picked.
        idle();
        ListView rows = picker.findViewById(android.R.id.list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, 0);
        rows.performItemClick(rows.getChildAt(first + 1), first + 1, 0);
        // Back starts Home with the picks; the default -2 of getLongExtra makes a missing
        // categoryId fail the check.
        picker.onBackPressed();
        Intent toHome = shadowOf(picker).getNextStartedActivity();
        assertEquals(Home.class.getName(), toHome.getComponent().getClassName());
        assertEquals(category, toHome.getLongExtra("categoryId", -2));
        Home home = Robolectric.buildActivity(Home.class, toHome).setup().get();
        return ((android.widget.GridView) home.findViewById(R.id.home_videos)).getAdapter().getCount();
    }

    /** A channel's videos are listed; two picked land in the chosen category on Home. */
    @Test
    public void channelScreenListsItsVideosAndTwoPickedReachHome() {
        long songs = new VideoDao(app).open().insertCategory(new CategoryItem(0, "Songs", true));
        Activity channel = Robolectric.buildActivity(YoutubeChannelSearchActivity.class, new Intent(app, YoutubeChannelSearchActivity.class)
                .putExtra("channelID", "UCsongs").putExtra("channelTitle", "Sing Along")).setup().get();
        idle();
        ListView rows = channel.findViewById(android.R.id.list);
        // The channel lists three videos.
        assertEquals(3, rows.getAdapter().getCount()); // Twinkle little star, The wheels on the bus, Goodnight moon
        ((android.widget.Spinner) channel.findViewById(ResourceIds.ytb_spinner_category))
                .setSelection(PlaybackSession.getInstance(app).getEntries().size() - 1);
        // The spinner is set to its last entry, and Home's intent must then carry the Songs id
        // inserted above.
        assertEquals(2, pickTwoAndGoHome(channel, songs));
    }

    /** A playlist's videos are picked through YtbListActivity and reach Home. */
    @Test
    public void playlistScreenPicksItsVideosForHome() {
        Activity playlist = Robolectric.buildActivity(YtbListActivity.class, new Intent(app, YtbListActivity.class)
                .putExtra(YtbListItem.EXTERNAL_TAG, new YtbListItem(null, "Farm animals", "PLfarm"))).setup().get();
        idle();
        ListView rows = playlist.findViewById(android.R.id.list);
        // Playlist PLfarm lists three videos, and the picks go to the category its spinner has
        // selected.
        assertEquals(3, rows.getAdapter().getCount());
        long category = ((android.widget.Spinner) playlist.findViewById(ResourceIds.ytb_spinner_category)).getSelectedItemId();
        assertEquals(2, pickTwoAndGoHome(playlist, category));
    }

    /** YouTubeSearchActivity's keyword search lists the videos; two picked go back to its caller. */
    @Test
    public void searchScreenReturnsThePickedVideos() {
        YouTubeSearchActivity search = Robolectric.buildActivity(YouTubeSearchActivity.class).setup().get();
        // Each submitted query replaces the list: "farm" gives one row and "night" three.
        search.onQueryTextSubmit("farm");
        idle();
        ListView rows = search.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount()); // The cow says moo
        search.onQueryTextSubmit("night");
        idle();
        assertEquals(3, rows.getAdapter().getCount()); // The fox in the forest, The owl at night, Goodnight moon song
        // Positions 0 and 1 are picked; back returns RESULT_OK with their URLs, in that order, as
        // the urls extra.
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 1, 0);
        search.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(java.util.Arrays.asList("https://www.youtube.com/watch?v=vFox", "https://www.youtube.com/watch?v=vOwl"),
                java.util.Arrays.asList(shadowOf(search).getResultIntent().getStringArrayExtra("urls")));
    }

    /** The category tree (YtbPlayListPageViewActivity's and PlaylistTabsFragment's first page) opens a playlist in YtbListActivity and saves the videos it returns. */
    @Test
    public void categoryTreeOpensAPlaylistAndSavesWhatComesBack() {
        GlobalDataHolder.cleanGlobadDataHolder();
        long cartoons = new VideoDao(app).open().insertCategory(new CategoryItem(0, "Cartoons", true));
        String[] videoIds = {"vFox", "vOwl"};
        Fragment[] hosts = {new YtbPlayListPageViewActivity(), new app.playlist.PlaylistTabsFragment()};
        for (int i = 0; i < hosts.length; i++) {
            androidx.appcompat.app.AppCompatActivity host = DeviceVideosTest.hostOf(hosts[i]);
            idle();
            ListView tree = host.findViewById(ResourceIds.list_playlists);
            // Each of the three categories takes one row with one playlist row after it, six rows
            // in all.
            assertEquals(6, tree.getAdapter().getCount()); // three categories (assets/categories_en.json), a playlist each
            tree.measure(0, 0);
            tree.layout(0, 0, 480, 4000);
            // Row 0 holds a category without videos, so tapping it only shows the no-videos toast;
            // row 1 is a playlist and opens YtbListActivity.
            tree.performItemClick(tree.getChildAt(0), 0, 0);
            assertEquals(app.getString(StringResources.e_no_videos_in_category), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            tree.performItemClick(tree.getChildAt(1), 1, 0);
            Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
            assertEquals(YtbListActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("PLkvpCartoons", ((YtbListItem) open.getSerializableExtra(YtbListItem.EXTERNAL_TAG)).getId());

            String url = "https://www.youtube.com/watch?v=" + videoIds[i];
            // The host gets the result straight away with request code 1234; a different video id
            // per host makes each saved title belong to that host alone.
            hosts[i].onActivityResult(1234, Activity.RESULT_OK, new Intent().putExtra("urls", new String[] {url})
                    .putExtra("titles", new String[] {"Video " + videoIds[i]}).putExtra("thumbs", new String[] {"http://example.com/t.jpg"})
                    .putExtra("categoryId", cartoons));
            idle();
            assertEquals("Video " + videoIds[i], savedTitle(url));
        }
    }

    /** The older playlist picker opens a playlist in the v2 screen and saves the videos it gets back. */
    @Test
    public void olderPlaylistPickerSavesWhatThePlaylistScreenReturns() {
        com.dalnolor.kidsvideoplayer.youtube.playlist.YtbPlayListpicker picker =
                Robolectric.buildActivity(com.dalnolor.kidsvideoplayer.youtube.playlist.YtbPlayListpicker.class).setup().get();
        ListView playlists = picker.findViewById(ResourceIds.list_playlists);
        playlists.performItemClick(null, 0, 0);
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The v2 screen reads its feed from youTubeGDataRootUrl, so that is pointed at the same
        // server before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("youTubeGDataRootUrl", youTube.getRootUrl()).commit();
        Activity playlist = Robolectric.buildActivity(com.dalnolor.kidsvideoplayer.youtube.v2.YtvPlayListActivity_v2.class, open).setup().get();
        idle();
        ListView rows = playlist.findViewById(android.R.id.list); // the v2 feed of "Animated Nursery Rhymes"
        assertEquals(2, rows.getAdapter().getCount());
        // Both rows are ticked through views taken from the adapter; back returns them and the
        // result is handed to the picker by hand.
        for (int i = 0; i < 2; i++) {
            ((android.widget.CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(ResourceIds.youtube_search_gallery_item_check)).setChecked(true);
        }
        playlist.onBackPressed();
        picker.onActivityResult(1234, shadowOf(playlist).getResultCode(), shadowOf(playlist).getResultIntent());
        idle();
        // Both picked videos are saved under the titles from the v2 feed.
        assertEquals("Twinkle little star", savedTitle("https://www.youtube.com/watch?v=vStar"));
        assertEquals("Wheels on the bus", savedTitle("https://www.youtube.com/watch?v=vBus"));
    }

    /** The popular videos of a category (the chart mostPopular) are listed; a ticked one is saved. */
    @Test
    public void popularVideosOfACategoryAreListedAndAPickIsSaved() {
        // Start time to compare with the saved row's date_modified.
        long before = System.currentTimeMillis();
        Fragment pages = new com.dalnolor.kidsvideoplayer.youtube.YouTubePopularVideosActivity();
        DeviceVideosTest.hostOf(pages);
        idle();
        Fragment popular = shown(pages.getChildFragmentManager(), com.dalnolor.kidsvideoplayer.youtube.YouTubePopularVideosFragment.class);
        ((android.widget.Spinner) popular.requireView().findViewById(R.id.ytb_popular_spinner_category)).setSelection(2); // Pets & Animals
        // Spinner position 2 loads that category's popular videos, five rows once idle.
        idle();
        ListView rows = popular.requireView().findViewById(android.R.id.list);
        assertEquals(5, rows.getAdapter().getCount());
        // A tap on row 0 saves that video at once, under an http rather than https URL.
        rows.performItemClick(null, 0, 0);
        idle();
        assertEquals("The cow says moo", savedTitle("http://www.youtube.com/watch?v=vCow"));
        DBAdapter db = new DBAdapter(app);
        db.open();
        Cursor row = db.fetchApp("http://www.youtube.com/watch?v=vCow");
        assertTrue(row.getLong(row.getColumnIndex("date_modified")) >= before); // picked now, in milliseconds
        row.close();
        db.close();
    }

    /** A channel row of the older home list (app.search.ui.VideoListAdapter) opens the channel screen, behind the PIN under the child lock. */
    @Test
    public void channelRowOfTheOlderHomeListOpensTheChannelScreenBehindThePin() {
        // Registers the lock provider, sets PIN 1234 through it and turns the child lock on so the
        // channel row asks for the PIN.
        Robolectric.setupContentProvider(com.dalnolor.kidsplace.KidsPlaceLockProvider.class, com.dalnolor.kidsplace.KidsPlaceLockProvider.AUTHORITY);
        app.getContentResolver().call(pin.PinHelper.KIDS_PLACE_LOCK, "setPin", "1234", null);
        Utility.setChildLockSetting(app, true);
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        MediaInfo channel = new MediaInfo(0, "Sing Along", "UCsongs", 0, 0, 0);
        channel.setMediaType(MediaInfo.MediaType.CHANNEL);
        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(host));
        // The adapter gets a single channel item in a bare host activity; laying the list out
        // binds row 0.
        rows.setAdapter(new app.search.ui.VideoListAdapter(host, new java.util.ArrayList<>(java.util.Arrays.asList(channel)), false, false, null, null));
        host.setContentView(rows);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        // The play icon of a channel row opens the PIN prompt; the right PIN lets it start
        // YoutubeChannelSearchActivity.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.imgplayIcon).performClick();
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(ResourceIds.pin)).setText("1234");
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(YoutubeChannelSearchActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(YoutubeChannelSearchActivity.class, open).setup().get();
        idle();
        // The channel screen opened this way lists the same three videos.
        assertEquals(3, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /** A duration without seconds, or of over twelve hours, is shown as it is. */
    @Test
    public void videoLengthsReadWhicheverPartsTheDurationHas() {
        // PT5M has neither hours nor seconds and reads 05:00; PT13H1M2S keeps its 13 hours as
        // 13:01:02.
        assertEquals("05:00", com.dalnolor.kidsvideoplayer.managevideos.youtube.VideoResultAdapter.formatDuration("PT5M"));
        assertEquals("13:01:02", com.dalnolor.kidsvideoplayer.managevideos.youtube.VideoResultAdapter.formatDuration("PT13H1M2S"));
    }

    @Test
    public void withTheServerDownTheSearchShowsItsError() {
        // The server is stopped before the search, and the flag keeps the @After from stopping it
        // again.
        youTube.stop();
        stopped = true;
        ManageVideosActivity manage = Robolectric.buildActivity(ManageVideosActivity.class).setup().get();
        YoutubeHostFragment page = youTubePage(manage);
        search(page, ResourceIds.chipKeywords, "fox");
        YoutubeVideosFragment videos = shown(page.getChildFragmentManager(), YoutubeVideosFragment.class);
        android.widget.TextView message = videos.requireView().findViewById(ResourceIds.tvNoResult);
        assertEquals(View.VISIBLE, message.getVisibility());
        // A failed request shows home_e_no_internet in the visible no-result text.
        assertEquals(app.getString(StringResources.home_e_no_internet), message.getText().toString());
    }
}
