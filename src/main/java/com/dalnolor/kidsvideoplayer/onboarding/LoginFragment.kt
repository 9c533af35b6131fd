/*
 * Login screen whose three buttons move through the Navigation component. Login and skip both
 * either finish onboarding or go to the launch screen, decided by Utility.shouldSkipLaunchScreen.
 * Create account moves to the new-account screen. The fragment itself runs no authentication.
 */
package com.dalnolor.kidsvideoplayer.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.dalnolor.kidsvideoplayer.R
import com.dalnolor.kidsvideoplayer.Utility

class LoginFragment : Fragment() {

    /**
     * Resolved on the first click, after onCreateView has returned, since requireView throws
     * before a view exists.
     */
    private val navController: NavController by lazy {
        Navigation.findNavController(requireView())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.onboarding_login, container, false)
        view.findViewById<View>(R.id.btnLogin).setOnClickListener { onLoginClicked(view, it) }
        view.findViewById<View>(R.id.create_new_account).setOnClickListener { onCreateAccountClicked(it) }
        view.findViewById<View>(R.id.skip).setOnClickListener { onSkipClicked(view, it) }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onLoginClicked(view: View, v: View) {
        // Finishing happens only when the host is an OnboardingActivity; otherwise the safe cast
        // gives null and the click does nothing.
        if (Utility.shouldSkipLaunchScreen(view.context)) {
            (activity as? OnboardingActivity)?.finishOnboarding()
        } else {
            navController.navigate(R.id.action_loginFragment_to_launchFragment)
        }
    }

    private fun onCreateAccountClicked(view: View) {
        navController.navigate(R.id.action_loginFragment_to_newAccountFragment)
    }

    /**
     * Same decision as the login button: leave onboarding directly or show the launch screen.
     */
    private fun onSkipClicked(view: View, v: View) {
        if (Utility.shouldSkipLaunchScreen(view.context)) {
            (activity as? OnboardingActivity)?.finishOnboarding()
        } else {
            navController.navigate(R.id.action_loginFragment_to_launchFragment)
        }
    }

}
