/*
 * Drives the Home activity and the two players through Robolectric. Videos and categories are
 * written into the database of the shared PlaybackSession, and activities are built from intents.
 * The intent each screen starts is read back from its shadow and used to build the next screen.
 * Preferences and the child-lock setting decide what the player does when a video ends and whether
 * Back asks for the PIN. The PIN tests register the Kids Place lock provider and set the PIN
 * through a content resolver call.
 */
package com.dalnolor.kidsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.VideoView;
import com.dalnolor.kidsplace.KidsPlaceLockProvider;
import com.dalnolor.kidsvideoplayer.youtube.MediaLauncher;
import com.dalnolor.kidsvideoplayer.youtube.YTPlayerActivity;
import com.dalnolor.kidsvideoplayer.youtube.YoutubeVideoEntry;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The kids' home screen, the two players and the parent's PIN. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after every test, so a session left by another test cannot carry
     * database rows or entries into this one.
     */
    @org.junit.Before
    @After
    public void release() {
        PlaybackSession.releaseInstance();
    }

    /**
     * Returns the id that insertCategory gives back, which the tests then use as a video's
     * categoryId.
     */
    private long category(String name) {
        return PlaybackSession.getInstance(app).getDatabase().open().insertCategory(new CategoryItem(0, name, true));
    }

    /**
     * The three arrays are parallel: index i of urls, titles and thumbs describes one picked
     * video, and both picks go under categoryId.
     */
    private Home homeWithPicks(long categoryId) {
        Intent picks = new Intent(app, Home.class)
                .putExtra("urls", new String[] {"https://www.youtube.com/watch?v=aaa", "https://www.youtube.com/watch?v=bbb"})
                .putExtra("titles", new String[] {"Song A", "Song B"})
                .putExtra("thumbs", new String[] {"https://img/a.jpg", "https://img/b.jpg"})
                .putExtra("categoryId", categoryId);
        // setup drives the activity through create, start and resume, so the picks are handled
        // before the grid is read.
        return Robolectric.buildActivity(Home.class, picks).setup().get();
    }

    /**
     * Creates an empty file so the path exists on disk, then stores it as a LOCAL video under the
     * given category.
     */
    private File deviceVideo(String name, long categoryId) throws Exception {
        File file = new File(app.getFilesDir(), name);
        new FileOutputStream(file).close();
        PlaybackSession.getInstance(app).getDatabase().open().insertOrUpdateVideo(0, file.getPath(), name, 1f, 10, 1, 1,
                MediaInfo.MediaType.LOCAL.ordinal(), null, null, categoryId);
        return file;
    }

    @Test
    public void picksAreSavedAndShownUnderTheirCategory() {
        long songs = category("Songs");
        Home home = homeWithPicks(songs);
        GridView grid = home.findViewById(R.id.home_videos);
        // Both picks are shown, in the order they were given in the intent.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Song A", ((MediaInfo) grid.getAdapter().getItem(0)).title);
        assertEquals(songs, ((MediaInfo) grid.getAdapter().getItem(1)).categoryId);
    }

    @Test
    public void tapOnAYouTubeVideoOpensTheYouTubePlayer() {
        Home home = homeWithPicks(-2);
        GridView grid = home.findViewById(R.id.home_videos);
        // Position 1 is the second pick, so the expected YouTube id is bbb, taken from its URL's v
        // parameter.
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(YTPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bbb", ((YoutubeVideoEntry) started.getSerializableExtra(MediaLauncher.YOUTUBE_ITEM)).id);
        // Builds the player from the very intent Home started, to check that it reads the
        // serialized entry.
        Robolectric.buildActivity(YTPlayerActivity.class, started).setup();
        assertEquals("bbb", YTPlayerActivity.currentVideoId);
    }

    @Test
    public void deviceVideoPlaysAndFollowsTheEndPolicy() throws Exception {
        File first = deviceVideo("first.mp4", -2);
        File second = deviceVideo("second.mp4", -2);
        Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup().get();
        ((GridView) home.findViewById(R.id.home_videos)).performItemClick(null, 0, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());

        // The test changes onVideoStop between completions without rebuilding the player, so the
        // setting takes effect on each completion.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("onVideoStop", "3").commit();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        VideoView video = player.findViewById(ResourceIds.videoView);
        assertEquals(first.getAbsolutePath(), shadowOf(video).getVideoPath());
        // The shadow VideoView plays no real media, so a duration is set and onPrepared is called
        // by hand to start playback.
        shadowOf(video).setDuration(10000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());

        shadowOf(video).getOnCompletionListener().onCompletion(null); // next
        assertEquals(second.getAbsolutePath(), shadowOf(video).getVideoPath());
        android.database.Cursor recent = new DBAdapter(app).open().fetchAllRecentlyPlayed(); // the watch, in seconds
        assertTrue(recent.moveToFirst());
        // The stored value is compared with the current epoch time in seconds, within 60, so a
        // value in milliseconds or a zero would fail.
        assertEquals(System.currentTimeMillis() / 1000, recent.getLong(recent.getColumnIndex("rp_last_duration")), 60);
        recent.close();
        shadowOf(video).getOnCompletionListener().onCompletion(null); // next wraps to the first
        assertEquals(first.getAbsolutePath(), shadowOf(video).getVideoPath());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("onVideoStop", "2").commit();
        shadowOf(video).getOnCompletionListener().onCompletion(null); // replay
        assertEquals(first.getAbsolutePath(), shadowOf(video).getVideoPath());

        Utility.setChildLockSetting(app, true); // Back needs the PIN
        // Only ACTION_DOWN is sent; with the lock on, the player shows the PIN dialog instead of
        // finishing.
        player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(!player.isFinishing());
        ShadowAlertDialog.getLatestDialog().dismiss(); // else its 15 s timer closes it during a later test

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("onVideoStop", "1").commit();
        shadowOf(video).getOnCompletionListener().onCompletion(null); // close
        // With the policy set to 1, completion finishes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void theParentLeavesWithTheRightPinOnly() {
        // Registers the lock provider under its authority so the resolver call below reaches it.
        Robolectric.setupContentProvider(KidsPlaceLockProvider.class, KidsPlaceLockProvider.AUTHORITY);
        Bundle hint = new Bundle();
        hint.putString("hint", "year of birth");
        // The hint is stored with the PIN and later shown in the prompt, as checked further down.
        app.getContentResolver().call(pin.PinHelper.KIDS_PLACE_LOCK, "setPin", "1234", hint);
        Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup().get();

        // A RoboMenuItem carrying the exit id acts as the parent choosing that menu entry.
        home.onOptionsItemSelected(new RoboMenuItem(ResourceIds.MENU_EXIT));
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) prompt.findViewById(ResourceIds.pin)).setText("9999");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The PIN check completes on the main looper, so it is idled before the toast and started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(StringResources.incorrect_pin), ShadowToast.getTextOfLatestToast());
        // A wrong PIN starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.onOptionsItemSelected(new RoboMenuItem(ResourceIds.MENU_EXIT));
        prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("year of birth", ((android.widget.TextView) prompt.findViewById(ResourceIds.pin_hintTextView)).getText().toString());
        ((EditText) prompt.findViewById(ResourceIds.pin)).setText("1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The right PIN makes Home start LaunchActivity in EXIT mode.
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals("EXIT", exit.getStringExtra("mode"));
    }

    @Test
    public void backWithTheChildLockAsksForThePin() { // without it: PromptsTest.leavingHomeShowsTheExitTip
        Utility.setChildLockSetting(app, true);
        Home locked = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup().get();
        locked.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(!locked.isFinishing());
        ShadowAlertDialog.getLatestDialog().dismiss(); // else its 20 s timer closes it during a later test
    }

    /** Taps a category button, passes the PIN prompt and returns the category dialog it opens. */
    private android.app.Dialog categoryDialog(Home home, int button) {
        // Confirms the PIN prompt with its field left empty, since this test sets no Kids Place
        // PIN.
        home.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<androidx.fragment.app.Fragment> shown = home.getSupportFragmentManager().getFragments();
        // The newest fragment is taken as the NewCategoryFragment just shown; the cast fails if
        // any other fragment was added after it.
        return ((NewCategoryFragment) shown.get(shown.size() - 1)).getDialog();
    }

    @Test
    public void homeShowsWhatWasSavedMeanwhileAndItsButtonsAddRenameAndDeleteCategories() throws Exception {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup();
        Home home = controller.get();
        Spinner spinner = home.findViewById(ResourceIds.home_spinner_category);
        GridView grid = home.findViewById(R.id.home_videos);
        // Pausing and then resuming checks that Home reloads the spinner and the grid from the
        // database on resume.
        controller.pause();
        category("Animals"); // saved in Manage videos meanwhile
        deviceVideo("meanwhile.mp4", -2);
        controller.resume();
        // Home plus Animals, which was inserted while paused.
        assertEquals(2, spinner.getCount());
        // Only the video saved while paused is in the grid.
        assertEquals(1, grid.getAdapter().getCount());

        android.app.Dialog dialog = categoryDialog(home, ResourceIds.home_btn_add_category);
        // The OK button is clicked before any name is typed.
        dialog.findViewById(R.id.home_new_cateogry_dialog_ok).performClick(); // an empty name is refused
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.home_new_category_et_name)).setText("Birds");
        dialog.findViewById(R.id.home_new_cateogry_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Birds is added to the spinner and selected.
        assertEquals(3, spinner.getCount());
        assertEquals("Birds", spinner.getSelectedItem().toString());

        dialog = categoryDialog(home, ResourceIds.home_btn_edit_category);
        ((EditText) dialog.findViewById(R.id.home_new_category_et_name)).setText("Fish");
        dialog.findViewById(R.id.home_new_cateogry_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fish", spinner.getSelectedItem().toString());
        // Index 2 of the session entries is the renamed category, so the rename reaches the shared
        // session list and not only the spinner.
        assertEquals("Fish", PlaybackSession.getInstance(app).getEntries().get(2).toString());

        // In the edit dialog, cancel deletes the category: the count drops to 2 and the selection
        // returns to Home.
        categoryDialog(home, ResourceIds.home_btn_edit_category).findViewById(R.id.home_new_cateogry_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PlaybackSession.getInstance(app).getEntries().size());
        assertEquals("Home", spinner.getSelectedItem().toString());
        // The grid still shows the one video.
        assertEquals(1, grid.getAdapter().getCount());

        categoryDialog(home, ResourceIds.home_btn_add_category);
        controller.recreate(); // turned: the dialog can't keep its listener, so it closes
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity's fragment manager must hold no category fragment.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof NewCategoryFragment));
    }
}
