/*
 * Checks the path from the launcher to Home: LaunchActivity starts OnboardingActivity for a result
 * on a first run and Home later, and the onboarding steps, sign-up form, back press, exit mode and
 * privacy links act as expected. onboarding builds OnboardingActivity and idles so the navigation
 * graph reaches its first step, and destination reads the current step from the nav host's
 * NavController. Later runs are reached by turning off the first-time setting or by handing
 * results back with receiveResult, then restarting or rebuilding LaunchActivity to see what it
 * starts. Kids Place is made present by installing its package name in the shadow package manager.
 */
package com.dalnolor.kidsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import androidx.navigation.Navigation;
import com.dalnolor.kidsvideoplayer.onboarding.NewAccountFragment;
import com.dalnolor.kidsvideoplayer.onboarding.OnboardingActivity;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The launcher, the onboarding and the way to Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private ActivityController<OnboardingActivity> onboarding(Intent started) {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class, started).setup();
        // Idling runs the pending navigation so the start destination is set before destination
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static int destination(Activity activity) {
        return Navigation.findNavController(activity, ResourceIds.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void firstRunGoesThroughOnboardingToHomeAndLaterRunsGoStraightHome() {
        ActivityController<LaunchActivity> first = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup();
        LaunchActivity launch = first.get();
        ShadowActivity.IntentForResult onboardingStart = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(OnboardingActivity.class.getName(), onboardingStart.intent.getComponent().getClassName());
        // The onboarding is requested with code 8819 and Home later with 998; the loop further
        // down checks neither is requested twice.
        assertEquals(8819, onboardingStart.requestCode);

        // without Kids Place: the lock step leads to the launch step, which ends the onboarding
        OnboardingActivity steps = onboarding(onboardingStart.intent).get();
        // Without Kids Place the enable-child-lock button only moves on to the launch step, and
        // the lock stays off.
        assertEquals(ResourceIds.lockFragment, destination(steps));
        steps.findViewById(ResourceIds.btnEnableChildLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceIds.launchFragment, destination(steps));
        assertFalse(Utility.isChildLockEnabled(app));
        // The download button starts a chooser whose wrapped intent opens the Kids Place store
        // link.
        steps.findViewById(ResourceIds.downloadKP).performClick();
        Intent store = shadowOf(steps).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, store.getAction());
        assertTrue(((Intent) store.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString()
                .startsWith(Utility.getStoreLink(Utility.kidsPlacePackage, true)));
        // Launching finishes the onboarding with RESULT_OK.
        steps.findViewById(ResourceIds.btnLaunchKVP).performClick();
        assertTrue(steps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());

        // LaunchActivity is paused and stopped before the result and restarted and resumed after
        // it, the order a device uses when another activity covered it.
        first.pause().stop();
        shadowOf(launch).receiveResult(onboardingStart.intent, Activity.RESULT_OK, null);
        first.restart().resume(); // as a phone does after the result: Home opens once, onboarding not again
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult home = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(Home.class.getName(), home.intent.getComponent().getClassName());
        assertEquals(998, home.requestCode);
        // Drains every other queued request; none may be a second onboarding or Home request, so
        // Home is requested exactly once.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(launch).getNextStartedActivityForResult()) != null; ) {
            assertFalse(next.requestCode == 8819 || next.requestCode == 998);
        }

        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup();
        LaunchActivity again = controller.get();
        // Once onboarding is done, a new start goes straight to Home.
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // RESULT_EXIT from Home makes LaunchActivity finish.
        shadowOf(again).receiveResult(home.intent, Home.RESULT_EXIT, null);
        assertTrue(again.isFinishing());
        controller.destroy(); // as a phone does, which clears the exit request for the next start
    }

    @Test
    public void withKidsPlaceTheLockStepEnablesTheChildLockAndEndsOnboarding() {
        // An installed package under the Kids Place name makes the app treat Kids Place as
        // present.
        PackageInfo kidsPlace = new PackageInfo();
        kidsPlace.packageName = Utility.kidsPlacePackage;
        shadowOf(app.getPackageManager()).installPackage(kidsPlace);

        OnboardingActivity steps = onboarding(new Intent(app, OnboardingActivity.class)).get();
        // With Kids Place, the same button turns the child lock on, clears the first-time flag and
        // ends the onboarding with RESULT_OK at once.
        steps.findViewById(ResourceIds.btnEnableChildLock).performClick();
        assertTrue(Utility.isChildLockEnabled(app));
        assertFalse(Utility.isFirstTime(app));
        assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());
    }

    @Test
    public void anEmailSignUpStoresTheAccountAndAFailedOneShowsItsError() {
        OnboardingActivity steps = onboarding(new Intent(app, OnboardingActivity.class)).get();
        // Navigates straight to sign-up; the form's fragment is the nav host's primary navigation
        // fragment.
        Navigation.findNavController(steps, ResourceIds.nav_host_fragment).navigate(ResourceIds.newAccountFragment);
        shadowOf(Looper.getMainLooper()).idle();
        NewAccountFragment signUp = (NewAccountFragment) ((NavHostFragment) steps.getSupportFragmentManager()
                .findFragmentById(ResourceIds.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();

        View form = signUp.requireView();
        com.google.android.material.textfield.TextInputLayout email = form.findViewById(R.id.emailInputLayout);
        com.google.android.material.textfield.TextInputLayout password = form.findViewById(R.id.passwordInputLayout);
        // An incomplete address and a three-letter password each get a field error; the step stays
        // and no email is stored.
        email.getEditText().setText("parent@");
        password.getEditText().setText("abc");
        form.findViewById(R.id.launch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(email.getError() != null && password.getError() != null);
        assertEquals(ResourceIds.newAccountFragment, destination(steps));
        assertNull(Utility.getUserEmail(app));

        Navigation.findNavController(steps, ResourceIds.nav_host_fragment).navigate(R.id.loginFragment);
        shadowOf(Looper.getMainLooper()).idle();
        Navigation.findNavController(steps, ResourceIds.nav_host_fragment).popBackStack(); // back: the form is made anew
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt form has new views, so the input layouts are fetched again from requireView.
        form = signUp.requireView();
        email = form.findViewById(R.id.emailInputLayout);
        password = form.findViewById(R.id.passwordInputLayout);
        email.getEditText().setText("parent@example.com");
        password.getEditText().setText("secret1");
        // A valid sign-up stores the email and a non-empty firebaseUserId and moves on to the
        // launch step.
        form.findViewById(R.id.launch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("parent@example.com", Utility.getUserEmail(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("firebaseUserId", "").length() > 0);
        assertEquals(ResourceIds.launchFragment, destination(steps));

        Navigation.findNavController(steps, ResourceIds.nav_host_fragment).navigate(ResourceIds.newAccountFragment);
        shadowOf(Looper.getMainLooper()).idle();
        signUp = (NewAccountFragment) ((NavHostFragment) steps.getSupportFragmentManager()
                .findFragmentById(ResourceIds.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();
        // Signing up again with the same address shows account_exists in a Snackbar and keeps the
        // sign-up step.
        signUp.signInWithEmail("parent@example.com", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView shown = steps.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.account_exists), shown.getText().toString());
        assertEquals(ResourceIds.newAccountFragment, destination(steps));
    }

    @Test
    public void backOnTheLockStepCancels() {
        OnboardingActivity steps = onboarding(new Intent(app, OnboardingActivity.class)).get();
        // Back on the lock step ends the onboarding with RESULT_CANCELED.
        steps.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(steps).getResultCode());
    }

    @Test
    public void theKotlinTwinStartsOnboardingThenHome() {
        // LaunchActivitynew must request the onboarding with the same code 8819 on a first run,
        // and start Home once the first-time flag is off.
        LaunchActivitynew first = Robolectric.buildActivity(LaunchActivitynew.class, launcherIntent()).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(OnboardingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(8819, started.requestCode);
        Utility.setFirstTimeSetting(app, false);
        LaunchActivitynew later = Robolectric.buildActivity(LaunchActivitynew.class, launcherIntent()).setup().get();
        assertEquals(Home.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitModeShowsTheExitText() {
        Utility.setFirstTimeSetting(app, false);
        // The mode extra EXIT shows the exit text and starts nothing, though onboarding is done.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                launcherIntent().putExtra("mode", "EXIT")).setup().get();
        assertEquals(View.VISIBLE, launch.findViewById(ResourceIds.textViewExit).getVisibility());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void privacyLinksOpenThePolicies() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup().get();
        // Popping the onboarding intent leaves the privacy-link intents next in the queue.
        shadowOf(launch).getNextStartedActivity(); // the onboarding
        launch.findViewById(ResourceIds.textViewYouTubePrivacyPolicy).performClick();
        Intent youTube = shadowOf(launch).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), youTube.getComponent().getClassName());
        // The YouTube policy link opens PrivacyPolicyActivity with the policy URL as its data, and
        // that screen loads the same URL in its WebView.
        assertEquals(app.getString(StringResources.AboutPrivacyPolicyUrlYT), youTube.getDataString());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, youTube).setup().get();
        WebView page = policy.findViewById(ResourceIds.webViewPrivacyPolicy);
        assertEquals(youTube.getDataString(), shadowOf(page).getLastLoadedUrl());

        // The app's own policy link does the same with AboutPrivacyPolicyUrl.
        launch.findViewById(ResourceIds.textViewPrivacyPolicy).performClick();
        PrivacyPolicyActivity own = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(launch).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(StringResources.AboutPrivacyPolicyUrl),
                shadowOf((WebView) own.findViewById(ResourceIds.webViewPrivacyPolicy)).getLastLoadedUrl());
    }
}
