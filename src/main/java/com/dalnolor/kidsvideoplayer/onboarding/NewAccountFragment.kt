/*
 * Sign-up screen built on AccountFragment. The base class handles the form, validation, progress
 * and Google sign-in. This class creates an email account and adds links to the login screen and
 * to skip. When a non-null user signs in, their settings are stored through KPFirebaseUser, a page
 * view is tracked, and the screen navigates to launch.
 */
package com.dalnolor.kidsvideoplayer.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.google.firebase.auth.FirebaseUser
import com.dalnolor.kidsplace.activities.onboarding.AccountFragment
import com.dalnolor.kidsvideoplayer.R
import com.dalnolor.kidsvideoplayer.Utility
import com.dalnolor.kidsvideoplayer.model.KPFirebaseUser

class NewAccountFragment : AccountFragment() {

    private val navController: NavController by lazy {
        Navigation.findNavController(requireView())
    }

    /**
     * Read by the base onCreateView; besides the base ids it must contain login and skip.
     */
    override val layoutResId: Int
        get() = R.layout.onboardin_new_account

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // super inflates layoutResId and sets the Google listener and the launch button's
        // validate-and-sign-up listener. The !! depends on the base class always returning the
        // inflated view.
        val root = super.onCreateView(inflater, container, savedInstanceState)!!
        root.findViewById<View>(R.id.login).setOnClickListener { onSignInLinkClicked(it) }
        root.findViewById<View>(R.id.skip).setOnClickListener { onSkipClicked(root, it) }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onSignInLinkClicked(view: View) {
        navController.navigate(R.id.action_newAccountFragment_to_loginFragment)
    }

    private fun onSkipClicked(view: View, v: View) {
        // Same rule as on the login screen. If onboarding isn't finished, this screen navigates to
        // launch through its own action id.
        if (Utility.shouldSkipLaunchScreen(view.context)) {
            (activity as? OnboardingActivity)?.finishOnboarding()
        } else {
            navController.navigate(R.id.action_newAccountFragment_to_launchFragment)
        }
    }

    override fun userSignedIn(firebaseUser: FirebaseUser?) {
        // A null user does nothing, so the screen stays where it is.
        firebaseUser?.run {
            KPFirebaseUser.updateFirebaseUserSettings(
                requireContext(),
                this
            )
            Utility.trackPageView("/SSOSuccess", requireContext())
            navController.navigate(R.id.action_newAccountFragment_to_launchFragment)
        }
    }

    override fun userSignedInFailed(e: Exception?) {
    }

    override fun signInWithEmail(email: String, password: String) {
        // Reached only after both fields validate in the base class. The authenticator was built
        // with this fragment as its listener.
        emailAuthenticator.createAccount(email, password)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 10 goes to the launch screen whatever the result code, and the base class
        // and Google authenticator never see it. Any other code takes the base path.
        if (requestCode == 10) {
            navController.navigate(R.id.action_newAccountFragment_to_launchFragment)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
