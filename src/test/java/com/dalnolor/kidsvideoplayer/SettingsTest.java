/*
 * Opens Home's settings, contact, wallpaper and folder-chooser screens under Robolectric and
 * checks what each saves or starts. The @Before method releases PlaybackSession, reports external
 * storage as mounted and builds a fresh Home for every test. fromHome selects a menu item, passes
 * the PIN prompt with its positive button, idles and returns the intent Home started, which the
 * settings, contact and wallpaper tests then build into their activity. What a screen saved is
 * read back from the default SharedPreferences or from the video database.
 */
package com.dalnolor.kidsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, contact and wallpaper, each opened from Home's menu behind the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Home home;

    @Before
    public void home() {
        PlaybackSession.releaseInstance();
        // The export tests write under the public Documents directory, which needs the mounted
        // state.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home's menu item, through the PIN prompt (no PIN is set without Kids Place). */
    private Intent fromHome(int item) {
        home.onOptionsItemSelected(new RoboMenuItem(item));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity removes the intent from the queue, so each call returns only what
        // this selection started.
        return shadowOf(home).getNextStartedActivity();
    }

    private KidsMPPrefsActivity.KidsMPPrefsFragment settings() {
        // Idling lets the fragment commit run so findFragmentById finds the preference fragment in
        // the content container.
        KidsMPPrefsActivity screen = Robolectric.buildActivity(KidsMPPrefsActivity.class, fromHome(ResourceIds.MENU_SETTINGS)).setup().get();
        idle();
        return (KidsMPPrefsActivity.KidsMPPrefsFragment) screen.getSupportFragmentManager().findFragmentById(ResourceIds.content);
    }

    private static void click(Preference preference) {
        // Calls the listener directly, so the preference needs no attached view; a preference with
        // no listener would throw here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void theEndPolicySetOnTheSettingsScreenIsThePlayers() {
        ListPreference onStop = settings().findPreference("onVideoStop");
        // The list stores the string "4", and Utility.getOnVideoStopSetting reads it as the int 4,
        // so the screen and the player share the one preference.
        onStop.setValue("4");
        assertEquals(4, Utility.getOnVideoStopSetting(app));
    }

    @Test
    public void exportedSettingsComeBackOnImport() {
        KidsMPPrefsActivity.KidsMPPrefsFragment fragment = settings();
        ((ListPreference) fragment.findPreference("onVideoStop")).setValue("3");
        // Export writes kidsVideoPlayerSettings.json under Documents/KidsVideoPlayerShare while
        // onVideoStop is "3".
        click(fragment.findPreference("exportSettings"));
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "KidsVideoPlayerShare/kidsVideoPlayerSettings.json");
        assertTrue(exported.exists());

        ((ListPreference) fragment.findPreference("onVideoStop")).setValue("5");
        // The manager is kept so the fragment can be looked up again by container id after the
        // import instead of reusing the old reference.
        androidx.fragment.app.FragmentManager screen = fragment.getParentFragmentManager();
        // Request code 1 gives the exported file back as the picked document; onVideoStop, changed
        // to "5" meanwhile, reads "3" again after idling.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        idle();
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("onVideoStop", null));

        // A path inside a folder that does not exist makes the import fail, and the toast names
        // that path.
        File missing = new File(exported.getParentFile(), "gone/kidsVideoPlayerSettings.json");
        fragment = (KidsMPPrefsActivity.KidsMPPrefsFragment) screen.findFragmentById(ResourceIds.content);
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(missing.getPath()));
    }

    @Test
    public void theDatabaseExportRoundTripsASavedVideo() {
        VideoDao dao = new VideoDao(app).open();
        // The returned row id is kept so this video can be deleted before the import.
        long video = dao.insertOrUpdateVideo(0, "https://youtu.be/abc", "Song", 0, 60, 1, 1,
                MediaInfo.MediaType.YOUTUBE.ordinal(), null, null, -2);
        KidsMPPrefsActivity.KidsMPPrefsFragment fragment = settings();
        // The database export copies kidsplace_mediaplayer to the share folder; a non-empty file
        // shows it was written.
        click(fragment.findPreference("exportDatabase"));
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "KidsVideoPlayerShare/kidsplace_mediaplayer");
        assertTrue(exported.length() > 0);

        // The video is gone and the DAO closed before the import, so finding the row afterwards
        // can only come from the imported file.
        assertTrue(dao.deleteVideo(video));
        dao.close();
        // Request code 2 is the database import, which reports success with this exact toast text.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        assertEquals("Database is imported", ShadowToast.getTextOfLatestToast());
        VideoDao reopened = new VideoDao(app).open();
        assertEquals(1, reopened.getVideoByPath("https://youtu.be/abc").getCount());
        reopened.close();
    }

    @Test
    public void theFolderChooserSavesTheChosenFolders() {
        MediaFolderChooserActivity chooser = Robolectric.buildActivity(MediaFolderChooserActivity.class).setup().get();
        // Request code 9961 delivers a chosenDir extra; the list is saved only when the screen is
        // left with back.
        chooser.onActivityResult(9961, Activity.RESULT_OK, new Intent().putExtra("chosenDir", "/mnt/sdcard/Movies"));
        chooser.onBackPressed();
        // Each folder is saved followed by a comma, so one folder gives "/mnt/sdcard/Movies,".
        assertEquals("/mnt/sdcard/Movies,", PreferenceManager.getDefaultSharedPreferences(app).getString("keyMediaFolders", null));
    }

    @Test
    public void theIncludeFolderChooserSavesTheFoldersPickedInTheFilePicker() {
        // The read permission is granted so the add button can open the file picker dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaFolderChooserIncludeActivity chooser = Robolectric.buildActivity(MediaFolderChooserIncludeActivity.class).setup().get();
        chooser.findViewById(ResourceIds.media_folder_chooser_btn_add).performClick();
        // MarkedItemList holds the picker's selection statically; adding an item there acts as
        // ticking that folder before select is pressed.
        com.github.angads25.filepicker.model.FileListItem movies = new com.github.angads25.filepicker.model.FileListItem();
        movies.setLocation("/mnt/sdcard/Movies");
        com.github.angads25.filepicker.model.MarkedItemList.addSelectedItem(movies);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        // Select adds one row to the chooser list, and back saves it under keyMediaFoldersInclude
        // with the same trailing comma.
        assertEquals(1, chooser.getListView().getCount());
        chooser.onBackPressed();
        assertEquals("/mnt/sdcard/Movies,", PreferenceManager.getDefaultSharedPreferences(app).getString("keyMediaFoldersInclude", null));
    }

    @Test
    public void contactMailsSupportAndTheErrorLog() {
        // An exception is logged first so the error-report mail has text to include.
        Utility.logException("failed to play", "Test", new IllegalStateException("no decoder"));
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, fromHome(ResourceIds.MENU_CONTACT_US)).setup().get();
        contact.findViewById(ResourceIds.btnEmail).performClick();
        // The plain email button starts a mailto intent for Utility.supportEmail.
        assertEquals("mailto:" + Utility.supportEmail, shadowOf(contact).getNextStartedActivity().getDataString());

        contact.findViewById(ResourceIds.btnEmailError).performClick();
        // The error-report button starts a chooser; the wrapped mail intent lists the support
        // address first and carries the logged message in its text.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Utility.supportEmail, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("no decoder"));
    }

    @Test
    public void aChosenWallpaperShowsOnHome() {
        Intent chooserIntent = fromHome(ResourceIds.MENU_WALLPAPER);
        WallPaperChooserActivity chooser = Robolectric.buildActivity(WallPaperChooserActivity.class, chooserIntent).setup().get();
        Gallery backgrounds = chooser.findViewById(ResourceIds.bgGallery);
        // Tapping position 2 of the gallery picks a background and sets RESULT_OK on the chooser.
        backgrounds.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // Home gets the chooser's result intent; a Home built afterwards draws the chosen
        // background.
        shadowOf(home).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup();
        Home again = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup().get();
        assertNotNull(again.findViewById(android.R.id.content).getBackground());
        // The saved wallpaperUri ends with a slash and DrawableResources.bg2, the drawable at
        // gallery position 2.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("wallpaperUri", "")
                .endsWith("/" + DrawableResources.bg2));
    }
}
