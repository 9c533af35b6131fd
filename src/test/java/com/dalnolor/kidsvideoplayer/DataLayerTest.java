/*
 * Checks that DBAdapter and VideoDao read each other's writes of categories, videos and recently
 * played rows. It also checks that the content provider serves videos, categories and recent rows
 * only after setup, that the backup agent finds the database file, and that the bundled category
 * lists load. Each test opens both layers on the Robolectric application in openBoth and closes
 * them in closeBoth.
 */
package com.dalnolor.kidsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import java.io.File;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two database layers (DBAdapter and VideoDao) share one file; Kids Place reads it through the provider. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * The provider's authority. Robolectric registers KidsVideoPlayerProvider under it, and the
     * recent-rows query builds its URI from it.
     */
    private static final String AUTHORITY = "com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider";

    private Application app;
    private DBAdapter adapter;
    private VideoDao dao;

    @Before
    public void openBoth() {
        app = RuntimeEnvironment.getApplication();
        adapter = new DBAdapter(app).open();
        dao = new VideoDao(app).open();
    }

    @After
    public void closeBoth() {
        // GlobalDataHolder is cleared before the layers close, so data it loaded in one test does
        // not show up in the next.
        GlobalDataHolder.cleanGlobadDataHolder();
        adapter.close();
        dao.close();
    }

    @Test
    public void videosAndCategoriesWrittenByOneLayerAreReadByTheOther() {
        long cartoons = dao.insertCategory(new CategoryItem(0, "Cartoons", true));
        long music = adapter.addCategory(new CategoryItem(0, "Music", true));
        // Both layers count three rows, so the database already holds one category before the two
        // inserts.
        assertEquals(3, count(adapter.fetchAllCategories())); // Home, Cartoons, Music
        assertEquals(3, count(dao.getCategoryCursor()));

        // Added through DBAdapter into the category that VideoDao created, then found by
        // VideoDao's per-category query.
        long video = adapter.addMedia(7, "/sdcard/Movies/fox.mp4", "Fox", 2048f, 95, 1000, 1,
                MediaInfo.MediaType.LOCAL.ordinal(), "content://thumb/fox", null, cartoons);
        Cursor byCategory = dao.getVideosByCategory(cartoons);
        assertTrue(byCategory.moveToFirst());
        assertEquals("Fox", byCategory.getString(byCategory.getColumnIndex("title")));
        byCategory.close();

        // GlobalDataHolder reads the DBAdapter projection by position: duration is 4, size is 5
        MediaInfo saved = GlobalDataHolder.GetInstance(app).getSavedApplications().get(0);
        assertEquals(95, saved.duration);
        assertEquals(2048f, saved.mediaSize, 0f);
        // one category's videos leave the shared list whole for the other lookups
        long song = adapter.addMedia(8, "http://example.com/song.mp4", "Song", 0f, 0, 0, 1,
                MediaInfo.MediaType.INTERNET.ordinal(), null, null, music);
        // Each lookup is expected to find one of the two saved videos. The song is deleted right
        // after, so the later counts see the fox video alone.
        assertEquals(1, GlobalDataHolder.GetInstance(app).getSavedApplications(music).size());
        assertEquals(1, GlobalDataHolder.GetInstance(app).getSavedDeviceApplications().size());
        adapter.deleteApp(song);

        // VideoDao's update takes the category just before the last argument; here it moves the
        // fox video from Cartoons to Music.
        assertTrue(dao.updateVideo(video, 7, "/sdcard/Movies/fox.mp4", "Red fox", 2048f, 95, 1000, 1,
                MediaInfo.MediaType.LOCAL.ordinal(), "content://thumb/fox", music, null));
        // The cursor is read without moveToFirst, so the test relies on fetchApp returning it
        // already on its row. Column 3 is the title in DBAdapter's projection.
        Cursor updated = adapter.fetchApp(video);
        assertEquals("Red fox", updated.getString(3));
        assertEquals(music, updated.getLong(updated.getColumnIndex("categoryId")));
        updated.close();

        // the 11-argument update keeps the category and writes only kp_videos' own columns
        assertTrue(adapter.updateMedia(video, 7, "/sdcard/Movies/fox.mp4", "Fox again", 2048f, 95, 1000, 1,
                MediaInfo.MediaType.LOCAL.ordinal(), "content://thumb/fox", null));
        // The same expectation of a cursor already on its row, this time from VideoDao.
        updated = dao.getVideoById(video);
        assertEquals("Fox again", updated.getString(updated.getColumnIndex("title")));
        assertEquals(music, updated.getLong(updated.getColumnIndex("categoryId")));
        updated.close();

        // deleting a category moves its videos to Home (-2)
        assertEquals(1, adapter.deleteCategory(new CategoryItem(music, "Music", true)));
        Cursor home = dao.getVideosByCategory(-2);
        assertEquals(1, count(home));
        // Cartoons has no videos left, and afterwards only Home remains.
        assertEquals(1, dao.deleteCategory(new CategoryItem(cartoons, "Cartoons", true)));
        assertEquals(1, count(adapter.fetchAllCategories()));

        // With the last video gone, DBAdapter's full media list is empty.
        assertTrue(dao.deleteVideo(video));
        assertEquals(0, count(adapter.fetchAllMedia()));
    }

    @Test
    public void recentlyPlayedKeepsVideoAndCategoryApart() {
        dao.insertOrUpdateVideo(4, "https://youtu.be/def", "Other", 0f, 60, 5, 1,
                MediaInfo.MediaType.YOUTUBE.ordinal(), "https://img/def.jpg", null, -2); // so the video's row id is not the recent row's
        long video = dao.insertOrUpdateVideo(3, "https://youtu.be/abc", "Song", 0f, 60, 5, 1,
                MediaInfo.MediaType.YOUTUBE.ordinal(), "https://img/abc.jpg", null, -2);
        // VideoDao takes the category first and the video id last; 42 is stored as
        // rp_last_duration.
        long recent = dao.insertOrUpdateRecentlyPlayed(-2, 3, "https://youtu.be/abc", "Song", 0f, 60, 5f, 1,
                MediaInfo.MediaType.YOUTUBE.ordinal(), 42, "https://img/abc.jpg", null, video);
        assertTrue(recent > 0);
        Cursor row = adapter.fetchAllRecentlyPlayed();
        assertTrue(row.moveToFirst());
        assertEquals(-2, row.getLong(row.getColumnIndex("rp_categoryId")));
        assertEquals(42, row.getInt(row.getColumnIndex("rp_last_duration")));
        row.close();

        // watching it again updates the row and keeps its link to the video
        assertEquals(recent, dao.insertOrUpdateRecentlyPlayed(-2, 3, "https://youtu.be/abc", "Song", 0f, 60, 5f, 1,
                MediaInfo.MediaType.YOUTUBE.ordinal(), 50, "https://img/abc.jpg", null, video));
        // DBAdapter's version takes the video id first and the category last. Both layers return
        // the existing recent row's id instead of adding a second row.
        assertEquals(recent, adapter.addRecentlyPlayed(video, 3, "https://youtu.be/abc", "Song", 0f, 60, 5f, 1,
                MediaInfo.MediaType.YOUTUBE.ordinal(), 50, "https://img/abc.jpg", null, -2));
        // The join shows the updated 50 next to the video's own path.
        Cursor joined = dao.getVideosWithRecent(true);
        assertTrue(joined.moveToFirst());
        assertEquals(50, joined.getInt(joined.getColumnIndex("rp_last_duration")));
        assertEquals("https://youtu.be/abc", joined.getString(joined.getColumnIndex("path")));
        joined.close();
    }

    @Test
    public void providerAnswersKidsPlaceQueries() {
        // With this preference and the thumbnails folder in place, the provider answers queries.
        // The refusal test below sets neither.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTimeValue", false).commit();
        assertTrue(new File(app.getCacheDir(), "thumbnails").mkdirs());
        Robolectric.setupContentProvider(KidsVideoPlayerProvider.class, AUTHORITY);
        long category = dao.insertCategory(new CategoryItem(0, "Cartoons", true));
        long video = dao.insertOrUpdateVideo(1, "https://youtu.be/xyz", "Cat", 0f, 30, 1, 1,
                MediaInfo.MediaType.YOUTUBE.ordinal(), "https://img/xyz.jpg", null, category);
        dao.insertOrUpdateRecentlyPlayed(category, 1, "https://youtu.be/xyz", "Cat", 0f, 30, 1f, 1,
                MediaInfo.MediaType.YOUTUBE.ordinal(), 10, "https://img/xyz.jpg", null, video);

        ContentResolver resolver = app.getContentResolver();
        // Expects one video, two categories (Home and Cartoons) and one recent row. A single row
        // is reached by appending its row id to the content URI.
        assertEquals(1, count(resolver.query(VideoColumns.CONTENT_URI, null, null, null, null)));
        Cursor one = resolver.query(Uri.withAppendedPath(VideoColumns.CONTENT_URI, String.valueOf(video)), null, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("Cat", one.getString(one.getColumnIndex("title")));
        one.close();
        assertEquals(2, count(resolver.query(CategoryColumns.CONTENT_URI, null, null, null, null)));
        Cursor cat = resolver.query(Uri.withAppendedPath(CategoryColumns.CONTENT_URI, String.valueOf(category)), null, null, null, null);
        assertTrue(cat.moveToFirst());
        assertEquals("Cartoons", cat.getString(cat.getColumnIndex("name")));
        cat.close();
        assertEquals(1, count(resolver.query(Uri.parse("content://" + AUTHORITY + "/recent"), null, null, null, null)));
    }

    @Test
    public void providerRefusesContentBeforeSetup() {
        // Without the setup done in the test above, any query fails with this exact message.
        Robolectric.setupContentProvider(KidsVideoPlayerProvider.class, AUTHORITY);
        try {
            app.getContentResolver().query(VideoColumns.CONTENT_URI, null, null, null, null);
            throw new AssertionError("expected IllegalStateException");
        } catch (IllegalStateException expected) {
            assertEquals("Setup KVP before requesting content", expected.getMessage());
        }
    }

    @Test
    public void backupAgentBacksUpTheDatabaseFile() throws Exception {
        // The manifest must name KVPBackupAgent, and the agent, once created, must find the
        // database file in its files directory.
        assertEquals(KVPBackupAgent.class.getName(),
                app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).backupAgentName);
        KVPBackupAgent agent = Robolectric.buildBackupAgent(KVPBackupAgent.class).create().get();
        assertTrue(new File(agent.getFilesDir(), DBHelper.DATABASE_NAME).exists());
    }

    @Test
    public void bundledCategoriesLoadAsListAndTree() {
        // The French list and the English tree are expected to have the same number of categories,
        // and the first category's first playlist sits at level 1.
        ArrayList<CategoryItem> categories = Utility.loadCategories("fr", app);
        assertFalse(categories.isEmpty());
        assertNotNull(categories.get(0).getName());
        assertEquals(categories.size(), Utility.loadCategoryHierarchy("en", app).size());
        assertEquals(1, Utility.loadCategoryHierarchy("en", app).get(0).getSuccessorItemNodes().get(0).getLevel());
    }

    /**
     * Closes the cursor it counts, so each caller passes a fresh cursor that it does not use
     * again.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
