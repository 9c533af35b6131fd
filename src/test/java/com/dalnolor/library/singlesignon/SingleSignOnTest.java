/*
 * Drives SingleSignOnActivity under Robolectric the way a caller would. Each test starts it with a
 * Params under "extra_params" and idles the main looper so posted work runs. It then goes through
 * the sign-in methods list to the email form, or taps a button, and checks the activity's result
 * code, result intent, field errors or latest dialog. start runs before every test, and one test
 * calls it again to get a fresh screen.
 */
package com.dalnolor.library.singlesignon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolor.kidsvideoplayer.R;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sign-on screen, started for a result with Params as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {

    private SingleSignOnActivity screen;

    @Before
    public void start() {
        // Only the title is set; every other field keeps its default (null, 0 or false).
        Params params = new Params();
        params.title = "Sign in";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSignOnActivity.class)
                .putExtra("extra_params", params);
        // setup() takes the activity through create, start and resume, so the fragment container
        // already holds its first fragment when a test begins.
        screen = Robolectric.buildActivity(SingleSignOnActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // The main looper is paused, so posted runnables and fragment transactions wait until this
        // drains them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the email form from the sign-in methods list (its first row). */
    private void openEmailForm() {
        ListView list = screen.findViewById(R.id.list);
        // Lays out the rows from the adapter; without it getChildAt(0) would find no child.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        idle();
    }

    private void submit(String email, String password, int button) {
        ((TextView) screen.findViewById(R.id.sso_email_address)).setText(email);
        ((TextView) screen.findViewById(R.id.sso_password)).setText(password);
        // The button id picks which form action runs on the same two fields.
        screen.findViewById(button).performClick();
        idle();
    }

    @Test
    public void emailSignUpReturnsTheUser() {
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SignInMethodsFragment);
        openEmailForm();
        submit("viewer@example.com", "secret1", R.id.sso_manual_sign_in_button_2);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        FirebaseUser user = shadowOf(screen).getResultIntent().getParcelableExtra("user");
        assertEquals("viewer@example.com", user.getEmail());
    }

    @Test
    public void badAddressOrShortPasswordIsRefused() {
        openEmailForm();
        submit("not-an-address", "123", R.id.sso_manual_sign_in_button_1);

        assertEquals(screen.getString(R.string.invalid), ((TextView) screen.findViewById(R.id.sso_email_address)).getError().toString());
        assertEquals(screen.getString(R.string.invalid), ((TextView) screen.findViewById(R.id.sso_password)).getError().toString());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void forgotPasswordAndCancelResults() {
        openEmailForm();
        screen.findViewById(R.id.sso_forgot_password_btn).performClick();
        // Checked right after the click with no idle, so the result must already be set by the
        // click itself.
        assertEquals(2, shadowOf(screen).getResultCode());

        // Replaces screen with a newly built activity, so the result from the first half cannot
        // carry over.
        start();
        // Finishing with no result set leaves the Activity default, RESULT_CANCELED.
        screen.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void privacyButtonOpensThePolicy() {
        screen.findViewById(R.id.sso_privacy_btn).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.privacy_policy), shadowOf(dialog).getTitle().toString());
    }
}
