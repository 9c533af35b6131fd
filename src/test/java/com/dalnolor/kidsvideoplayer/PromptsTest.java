/*
 * Drives Home and LaunchActivity under Robolectric to check the dialogs and intents around
 * starting and leaving the app, and checks the uncaught-exception handler that
 * MyApplication.onCreate installs. Menu items go through pickBehindThePin, which selects the item,
 * presses the positive button of the latest AlertDialog and idles the main looper. Start tests
 * build LaunchActivity, build the Home it started for a result through homeOf, and give Home's
 * result code back with handBack, which also destroys LaunchActivity. Dialogs are found by a view
 * they hold through shownWith, and ShadowDialog.reset clears the record between two starts.
 */
package com.dalnolor.kidsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home's Help and Invite, the change log of a start, the prompts of the way out, the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        // Releases the PlaybackSession instance after each test so the next test does not start
        // with it.
        PlaybackSession.releaseInstance();
    }

    private Home home() {
        // setup() runs create, start, post-create, resume and visible, so Home's menu and views
        // exist when it returns.
        return Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup().get();
    }

    /** The shown dialog that holds the given view, or null. */
    private static Dialog shownWith(int viewId) {
        // Robolectric records dialogs that were shown, dismissed ones included, so isShowing keeps
        // only those still open; the first match in the order shown wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private void pickBehindThePin(Home home, int menuId) {
        // The item opens a PIN prompt that lets the positive button through here, and idling runs
        // the posted work that opens the chosen screen or dialog.
        home.onOptionsItemSelected(new RoboMenuItem(menuId));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpAndInviteWorkFromHomesMenu() {
        Home home = home();
        pickBehindThePin(home, ResourceIds.MENU_HELP);
        AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The help dialog is the latest AlertDialog once the PIN prompt is passed, and its message
        // must equal help_message exactly.
        assertEquals(app.getString(StringResources.help_message), shadowOf(help).getMessage().toString());

        pickBehindThePin(home, ResourceIds.MENU_INVITE);
        // Invite starts a chooser wrapping a share intent; the share text only has to begin with
        // app_share_message, so anything appended after it still passes.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(StringResources.app_share_message)));
    }

    private static ActivityController<LaunchActivity> launch() {
        return Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** Home as LaunchActivity starts it. */
    private static Home homeOf(LaunchActivity launch) {
        // peek leaves the intent in the queue, so handBack can read the same intent again later.
        return Robolectric.buildActivity(Home.class, shadowOf(launch).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Home's result, handed back to LaunchActivity once Home has finished; LaunchActivity then ends. */
    private static void handBack(ActivityController<LaunchActivity> launch, Home home) {
        assertTrue(home.isFinishing());
        // The result may only arrive once Home is finishing; LaunchActivity then finishes as well,
        // and destroy ends its lifecycle as a device would.
        shadowOf(launch.get()).receiveResult(shadowOf(launch.get()).peekNextStartedActivityForResult().intent,
                shadowOf(home).getResultCode(), null);
        assertTrue(launch.get().isFinishing());
        launch.destroy();
    }

    @Test
    public void aStartShowsOnlyTheChangeLogAndBackShowsTheDueRatingThenTheSharePrompt() {
        Utility.setFirstTimeSetting(app, false);
        // Twenty launches, with the first launch and install six days back (6 × 86,400,000 ms),
        // make the rating prompt due; the first-time flag is off so no onboarding is started.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("app_launch_count", 20)
                .putLong("app_first_launch", System.currentTimeMillis() - 6 * 86400000L)
                .putLong("installDateValue", System.currentTimeMillis() - 6 * 86400000L).commit();
        ActivityController<LaunchActivity> launch = launch();
        Home first = homeOf(launch.get());
        // A start shows exactly one dialog, the change log, known by its title.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(StringResources.changelog_title),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());

        first.onBackPressed();
        // Remind-later closes the rating prompt and Home goes on to finish, which handBack checks.
        shownWith(ResourceIds.rating_remindbtn).findViewById(ResourceIds.rating_remindbtn).performClick();
        handBack(launch, first);

        // Clears the recorded dialogs so the second start is counted from zero.
        ShadowDialog.reset();
        Home again = homeOf(launch().get());
        // The second start shows no change log, and back no longer shows the postponed rating
        // prompt; the share prompt comes instead.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        again.onBackPressed();
        assertEquals(null, shownWith(ResourceIds.rating_remindbtn));
        // Share finishes Home and starts a chooser.
        shownWith(ResourceIds.shareBtn).findViewById(ResourceIds.shareBtn).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoPromptDueLeavingHomeShowsTheExitTip() {
        Utility.setFirstTimeSetting(app, false);
        ActivityController<LaunchActivity> launch = launch();
        Home home = homeOf(launch.get());
        // With neither rating nor share due, back opens the exit tip and Home stays open until it
        // is answered.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // The tip's don't-show button ends Home with RESULT_EXIT, which handBack passes on to
        // LaunchActivity.
        shownWith(ResourceIds.dontShowMwbtn).findViewById(ResourceIds.dontShowMwbtn).performClick();
        handBack(launch, home);
        assertEquals(Home.RESULT_EXIT, shadowOf(home).getResultCode());
    }

    @Test
    public void anUncaughtExceptionIsLoggedAndHandedOn() {
        // The default handler is process-wide, so it is saved here and restored in finally for the
        // tests that follow.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        try {
            // The lambda only records the throwable; onCreate runs after it is set so the app's
            // handler finds it as the one to pass crashes on to.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
            ((MyApplication) app).onCreate();
            IllegalStateException crash = new IllegalStateException("crash for the log");
            // Calling the installed handler directly keeps the test thread alive; its effects are
            // the error-log write and the hand-off to the lambda.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The log under the files directory must contain the message, and the very same
            // throwable object must reach the earlier handler.
            assertTrue(Utility.readErrorLog(app.getFilesDir().getPath()).contains("crash for the log"));
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
