/*
 * Drives the device-video pickers of Manage videos, the category naming dialog and the internet
 * pickers under Robolectric. DeviceMediaStore is registered as the media authority, so the
 * device's video list is exactly what putVideo adds. AsyncTasks run inline and idle() drains the
 * main looper, so a tap followed by idle() has finished its database write before the assertions
 * read it through savedTitle or a category cursor. The PlaybackSession and GlobalDataHolder
 * singletons are reset before each test, and the session and the frame shadow are reset after it.
 */
package com.dalnolor.kidsvideoplayer;

import static com.dalnolor.kidsvideoplayer.YouTubePagesTest.savedTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.picker.AppPickerFragment;
import com.dalnolor.kidsvideoplayer.managevideos.CategoryDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The device page of Manage videos and the category picker. */
@RunWith(RobolectricTestRunner.class)
public class DeviceVideosTest {

    /** The device's media store, holding the videos that a test puts on the device. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Shared by every instance and cleared before each test; putVideo appends one row per
         * video.
         */
        static final List<Object[]> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows are added as they are, so the caller's projection must name six columns in the
            // order putVideo writes them. MatrixCursor rejects a row of any other length.
            MatrixCursor rows = new MatrixCursor(projection);
            // Only URIs whose first path segment is "external" get rows. Any other volume gets an
            // empty cursor with the requested columns.
            if (uri.getPathSegments().get(0).equals("external")) {
                for (Object[] video : videos) {
                    rows.addRow(video);
                }
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives back no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Both singletons are reset first, so state from an earlier test cannot reach this test's
        // database reads.
        PlaybackSession.releaseInstance();
        GlobalDataHolder.cleanGlobadDataHolder();
        // AsyncTasks run on the calling thread, so background work finishes before the call that
        // started it returns. idle() then delivers whatever that work posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DeviceMediaStore.videos.clear();
        // Registering under "media" sends MediaStore queries to DeviceMediaStore.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void release() {
        PlaybackSession.releaseInstance();
        // Drops the frames that putVideo registered, so they do not carry into the next test.
        ShadowMediaMetadataRetriever.reset();
    }

    /**
     * Creates an empty .mp4 under the app's external files folder and gives the metadata retriever
     * a 32×18 frame at time 0 for that path. It then adds a store row whose id is the row's
     * position plus one: fox, owl and duck, added in that order, get 1, 2 and 3.
     */
    private void putVideo(String folder, String name) throws Exception {
        File dir = new File(app.getExternalFilesDir(null), folder);
        dir.mkdirs();
        File video = new File(dir, name + ".mp4");
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        DeviceMediaStore.videos.add(new Object[] {DeviceMediaStore.videos.size() + 1, name, video.getAbsolutePath(), 1000L, 1L, 60000L});
    }

    /**
     * Runs every task waiting on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foldersAreListedFilteredAndSavedIntoTheChosenCategory() throws Exception {
        putVideo("Movies", "fox");
        putVideo("Movies", "owl");
        putVideo("Cartoons", "duck");
        // The picks below are expected to land in this category, which is marked as the last saved
        // one.
        long animals = PlaybackSession.getInstance(app).getDatabase().open().insertCategory(new CategoryItem(0, "Animals", true));
        Utility.setLastSavedCategory(app, animals);
        // The manifest itself must request READ_MEDIA_VIDEO, beyond the permission granted to the
        // shadow.
        assertTrue(java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.READ_MEDIA_VIDEO));

        // the parent opens Manage videos from Home's menu, behind the PIN
        Home start = Robolectric.buildActivity(Home.class, new android.content.Intent(app, Home.class)).setup().get();
        start.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(ResourceIds.MENU_APP_PICKER));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // ManageVideosActivity is built from the exact intent Home started, extras included.
        android.content.Intent manage = shadowOf(start).getNextStartedActivity();
        AppCompatActivity host = (AppCompatActivity) Robolectric.buildActivity(
                com.dalnolor.kidsvideoplayer.managevideos.ManageVideosActivity.class, manage).setup().get();
        idle();
        AppPickerFragment picker = null;
        // The picker is found among the screen's fragments; if more than one matched, the last
        // would be used.
        for (androidx.fragment.app.Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof AppPickerFragment) {
                picker = (AppPickerFragment) page;
            }
        }
        RecyclerView folders = host.findViewById(ResourceIds.recyclerFolders);
        assertEquals(2, folders.getAdapter().getItemCount());

        ((EditText) host.findViewById(ResourceIds.edtSearchFolder)).setText("cart");
        // Typing "cart" keeps only Cartoons, so the filter ignores case. Clearing the text brings
        // both folders back.
        assertEquals(1, folders.getAdapter().getItemCount());
        ((EditText) host.findViewById(ResourceIds.edtSearchFolder)).setText("");
        assertEquals(2, folders.getAdapter().getItemCount());

        // the whole Cartoons folder
        List<MediaInfo> shown = PlaybackSession.getInstance(app).getLibraryFolders(app);
        // The folder order is not relied on; each folder is picked out by its title.
        MediaInfo cartoons = shown.get(0).title.equals("Cartoons") ? shown.get(0) : shown.get(1);
        MediaInfo movies = shown.get(0) == cartoons ? shown.get(1) : shown.get(0);
        // Toggling Cartoons on is expected to save its one video, duck. Tapping Movies opens its
        // two videos, fox and owl.
        picker.onFolderToggled(cartoons, true, 0);
        idle();
        // one video of the Movies folder
        picker.onFolderTapped(movies, 1);
        idle();
        RecyclerView videos = host.findViewById(ResourceIds.recyclerViewAllVideos);
        assertEquals(2, videos.getAdapter().getItemCount());
        // Measuring and laying out the list creates its row views; without them
        // findViewHolderForAdapterPosition finds nothing.
        videos.measure(0, 0);
        videos.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder first = videos.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(ResourceIds.layoutFolderVideos).performClick();
        idle();

        Cursor saved = PlaybackSession.getInstance(app).getDatabase().open().getVideosByCategory(animals);
        // Two videos in Animals: duck from the whole folder and the one tapped Movies video.
        assertEquals(2, saved.getCount());
        saved.close();

        // A Home opened on Animals, with empty pick arrays, shows both saved videos in its grid.
        Home home = Robolectric.buildActivity(Home.class, new android.content.Intent(app, Home.class)
                .putExtra("urls", new String[0]).putExtra("titles", new String[0]).putExtra("thumbs", new String[0])
                .putExtra("categoryId", animals)).setup().get();
        assertEquals(2, ((android.widget.GridView) home.findViewById(R.id.home_videos)).getAdapter().getCount());
    }

    @Test
    public void aNewCategoryNeedsAName() {
        AppCompatActivity host = (AppCompatActivity) Robolectric.buildActivity(
                com.dalnolor.kidsvideoplayer.managevideos.ManageVideosActivity.class).setup().get();
        host.findViewById(ResourceIds.imgMenu).performClick();
        // Tapping the menu opens CategoryDialog, whose add entry then shows the naming
        // DialogFragment. That dialog is found as the last DialogFragment among the screen's
        // fragments.
        CategoryDialog categories = (CategoryDialog) ShadowDialog.getLatestDialog();
        categories.findViewById(ResourceIds.tvAddCategory).performClick();
        idle();
        DialogFragment naming = null;
        for (androidx.fragment.app.Fragment shown : host.getSupportFragmentManager().getFragments()) {
            if (shown instanceof DialogFragment) {
                naming = (DialogFragment) shown;
            }
        }
        EditText name = naming.getDialog().findViewById(ResourceIds.home_new_category_et_name);

        // A name made only of spaces is refused: the dialog stays open and the list still holds
        // one entry.
        name.setText("   ");
        naming.getDialog().findViewById(ResourceIds.home_new_cateogry_dialog_ok).performClick();
        idle();
        assertTrue(naming.getDialog() != null && naming.getDialog().isShowing());
        assertEquals(1, PlaybackSession.getInstance(app).getEntries().size()); // Home only

        // A real name is saved as the second entry, becomes the last saved category and shows as
        // the current category on screen.
        name.setText("Animals");
        naming.getDialog().findViewById(ResourceIds.home_new_cateogry_dialog_ok).performClick();
        idle();
        ArrayList<CategoryItem> saved = PlaybackSession.getInstance(app).getEntries();
        assertEquals("Animals", saved.get(1).getName());
        assertEquals(saved.get(1).getId(), Utility.getLastSavedCategory(app));
        assertEquals("Animals", ((android.widget.TextView) host.findViewById(ResourceIds.tvCategory)).getText().toString());
    }
    /** An activity showing fragment, as a screen of the app would host it. */
    static AppCompatActivity hostOf(androidx.fragment.app.Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Each internet picker saves the videos YouTubeSearchActivity returns; a long press edits a saved address. */
    @Test
    public void internetPickersSaveSearchPicksAndEditAnAddress() throws Exception {
        // One internet row saved beforehand sits at position 0 of each picker's list, so the long
        // press below edits it.
        DBAdapter db = new DBAdapter(app);
        db.open();
        db.addMedia(0, "http://example.com/cartoon.mp4", "Cartoon", 0, 0, 0, 1, MediaInfo.MediaType.INTERNET.ordinal(), null, null, 0);
        db.close();
        String[] names = {"one", "two"};
        for (String name : names) { // cached thumbnails already of the rows' size
            try (FileOutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), "httpexamplecom" + name + "jpg"))) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        int i = 0;
        // Both picker classes go through the same steps; i picks a different name for each, so
        // their saves do not collide.
        for (androidx.fragment.app.Fragment picker : new androidx.fragment.app.Fragment[] {new InternetMediaPicker(), new InternetMediaPickerFragment()}) {
            AppCompatActivity host = hostOf(picker);
            picker.requireView().findViewById(ResourceIds.internet_media_picker_btn_from_youtube).performClick();
            assertEquals(YouTubeSearchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            String url = "https://www.youtube.com/watch?v=" + names[i];
            // Request code 9951 with one-element urls, titles and thumbs arrays, in the form
            // YouTubeSearchActivity returns them; the pick is expected to be saved with its title.
            picker.onActivityResult(9951, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("urls", new String[] {url})
                    .putExtra("titles", new String[] {"Video " + names[i]}).putExtra("thumbs", new String[] {"http://example.com/" + names[i] + ".jpg"}));
            idle();
            assertEquals("Video " + names[i], savedTitle(url));

            android.widget.ListView rows = picker.requireView().findViewById(ResourceIds.listViewVideoFolderInternal);
            // The newest row is built and its left drawable checked, to make sure the thumbnail
            // bitmap it shows has not been recycled.
            android.widget.CheckedTextView row = (android.widget.CheckedTextView) rows.getAdapter().getView(rows.getCount() - 1, null, rows);
            assertTrue(!((android.graphics.drawable.BitmapDrawable) row.getCompoundDrawables()[0]).getBitmap().isRecycled());
            rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0); // the cartoon's address
            android.app.AlertDialog edit = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
            ((EditText) edit.findViewById(ResourceIds.internet_media_picker_db_et_title)).setText("Cartoon " + names[i]);
            ((EditText) edit.findViewById(ResourceIds.internet_media_picker_db_et_url)).setText("http://example.com/cartoon.mp4");
            // Confirming the dialog overwrites the cartoon's title while its address stays the
            // same.
            edit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Cartoon " + names[i], savedTitle("http://example.com/cartoon.mp4"));

            // A pick that arrives after the edit is saved under its own address, and row 0 keeps
            // the edited title.
            picker.onActivityResult(9951, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("urls", new String[] {url + "b"})
                    .putExtra("titles", new String[] {"Later " + names[i]}).putExtra("thumbs", new String[] {"http://example.com/b.jpg"}));
            idle();
            assertEquals("Later " + names[i], savedTitle(url + "b")); // a new entry: the edit is over
            assertEquals("Cartoon " + names[i], ((MediaInfo) rows.getItemAtPosition(0)).title);

            // Clicking row 1 unticks it; the rebuilt row's check mark comes from the empty
            // checkbox drawable.
            rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0); // unticked
            idle();
            row = (android.widget.CheckedTextView) rows.getAdapter().getView(1, null, rows);
            assertEquals(R.drawable.checkbox_non, shadowOf(row.getCheckMarkDrawable()).getCreatedFromResId());
            i++;
        }
    }
    /**
     * Waits up to 5 seconds, idling the main looper every 20 ms, until the folder list holds count
     * rows, then asserts the count. The 4000-pixel-tall layout gives every row a child view for
     * getChildAt.
     */
    private static android.widget.ListView rowsOnceShown(AppCompatActivity host, int count) throws InterruptedException {
        android.widget.ListView rows = host.findViewById(ResourceIds.listViewVideoFolder);
        for (long end = System.currentTimeMillis() + 5000; rows.getCount() != count && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals(count, rows.getCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        return rows;
    }

    /** MediaPickerDevice's Folders and Files tabs list the device's videos; a ticked one is saved, its title edited. */
    @Test
    public void devicePickerTabsSaveTickedVideosAndEditATitle() throws Exception {
        putVideo("Movies", "fox");
        putVideo("Cartoons", "duck");
        putVideo("Cartoons", "Red fox");
        // This picker is also granted READ_EXTERNAL_STORAGE, besides the permission granted before
        // each test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaPickerDevice device = new MediaPickerDevice();
        AppCompatActivity host = hostOf(device);

        android.widget.ListView rows = rowsOnceShown(host, 2); // the folders Movies, Cartoons
        // Tapping Movies, the first folder, lists its one video; tapping that video ticks it and
        // saves it under its file name.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        rows = rowsOnceShown(host, 1); // fox
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        idle();
        String fox = new File(app.getExternalFilesDir(null), "Movies/fox.mp4").getAbsolutePath();
        assertEquals("fox", savedTitle(fox));

        // A long press starts MediaInfoMetaDataActivity for a result. The test runs that activity,
        // renames the video, leaves with back, and hands its result to the picker under request
        // code 9987.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        android.content.Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
        MediaInfoMetaDataActivity metaData = Robolectric.buildActivity(MediaInfoMetaDataActivity.class, edit).setup().get();
        ((EditText) metaData.findViewById(ResourceIds.media_info_meta_data_title)).setText("Red fox");
        metaData.onBackPressed();
        device.onActivityResult(9987, shadowOf(metaData).getResultCode(), shadowOf(metaData).getResultIntent());
        idle();
        assertEquals("Red fox", savedTitle(fox));

        ((com.google.android.material.tabs.TabLayout) host.findViewById(ResourceIds.tabLayout)).getTabAt(1).select();
        idle();
        // The Files tab lists all three videos across folders; ticking rows 1 and 2 saves duck and
        // Red fox under their file names.
        rows = rowsOnceShown(host, 3); // all files: fox, duck, Red fox
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        rows.performItemClick(rows.getChildAt(2), 2, 0); // titled as the saved Movies/fox now is
        idle();
        assertEquals("duck", savedTitle(new File(app.getExternalFilesDir(null), "Cartoons/duck.mp4").getAbsolutePath()));
        assertEquals("Red fox", savedTitle(new File(app.getExternalFilesDir(null), "Cartoons/Red fox.mp4").getAbsolutePath()));
    }
    /** AppPickerFragment's storage rationale is restored with a recreated screen, and its OK still asks. */
    @Test
    public void pickersStorageRationaleOutlivesARecreatedScreen() {
        // With the permission denied and a rationale due, the picker is expected to show its
        // rationale. Recreating the activity must leave exactly one such dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO, true);
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The tag lets the recreated fragment be looked up again after recreate().
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AppPickerFragment(), "picker").commitNow();
        idle();
        controller.recreate();
        idle();
        AppPickerFragment picker = (AppPickerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("picker");
        List<androidx.fragment.app.Fragment> shown = new ArrayList<>(controller.get().getSupportFragmentManager().getFragments());
        // Dialogs are searched in both the activity's and the picker's child fragment managers, so
        // the one survivor is found wherever it was shown.
        shown.addAll(picker.getChildFragmentManager().getFragments());
        shown.removeIf(f -> !(f instanceof DialogFragment));
        assertEquals(1, shown.size());
        DialogFragment rationale = (DialogFragment) shown.get(0);
        ((android.app.AlertDialog) rationale.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing OK must request READ_MEDIA_VIDEO from the recreated activity.
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** MediaPickerTabsFragment's Folders tab (AppPickerFragment2) saves a ticked video; its Files tab shows AppPickerFragment. */
    @Test
    public void mediaPickerTabsSaveATickedVideo() throws Exception {
        putVideo("Movies", "fox");
        putVideo("Cartoons", "duck");
        MediaPickerTabsFragment tabs = new MediaPickerTabsFragment();
        AppCompatActivity host = hostOf(tabs);

        android.widget.ListView rows = rowsOnceShown(host, 2); // the folders
        // Opens the second folder, then ticks its single video; the saved path is read back from
        // that row to check the save.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        rows = rowsOnceShown(host, 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        idle();
        String picked = ((MediaInfo) rows.getItemAtPosition(0)).path;
        assertTrue(savedTitle(picked) != null);
        assertTrue(tabs.isSelectionActive()); // back leaves the folder first
        rowsOnceShown(host, 2);

        ((com.google.android.material.tabs.TabLayout) host.findViewById(ResourceIds.tabLayout)).getTabAt(1).select();
        idle();
        // Switching to the Files tab puts AppPickerFragment under the child tag
        // MediaPickerFragment.
        assertTrue(tabs.getChildFragmentManager().findFragmentByTag("MediaPickerFragment") instanceof AppPickerFragment);
    }
}
