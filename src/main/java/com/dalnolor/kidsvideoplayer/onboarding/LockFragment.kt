/*
 * Shows the onboarding step that asks whether to turn on the child lock, plus two links to policy
 * pages. Both lock buttons end onboarding through OnboardingActivity when Utility reports the
 * companion app installed. Otherwise they move to the launch step through the navigation action.
 * The lazy navController calls requireView, so it is first read from a click handler, after
 * onCreateView has returned the view.
 */
package com.dalnolor.kidsvideoplayer.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.dalnolor.kidsvideoplayer.LayoutIds
import com.dalnolor.kidsvideoplayer.ResourceIds
import com.dalnolor.kidsvideoplayer.StringResources
import com.dalnolor.kidsvideoplayer.Utility

/**
 * Onboarding fragment which allows the user to either enable the child lock or continue without
 * enabling.
 */
class LockFragment : Fragment() {

    private val navController by lazy { createNavController() }

    private fun createNavController() = Navigation.findNavController(requireView())

    /**
     * Sets the child lock setting only when the companion app is present. Any exception is printed
     * and swallowed, so a failed check or write leaves the user on this screen.
     */
    private fun onEnableChildLockClicked(parentView: View, v: View) {
        try {
            if (Utility.isKidsPlaceInstalled(parentView.context)) {
                Utility.setChildLockSetting(parentView.context, true)
                (activity as? OnboardingActivity)?.finishOnboarding()
            } else {
                navController.navigate(ResourceIds.action_lockFragment_to_launchFragment)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Branches the same way as the enable button but leaves the child lock setting unchanged.
     */
    private fun onContinueClicked(parentView: View, v: View) {
        if (Utility.isKidsPlaceInstalled(parentView.context)) {
            (activity as? OnboardingActivity)?.finishOnboarding()
        } else {
            navController.navigate(ResourceIds.action_lockFragment_to_launchFragment)
        }
    }

    /**
     * Prefers the companion app's package when it is installed and can resolve the URL, then falls
     * back to any handler. If resolveActivity finds nothing, the failure is only logged.
     */
    private fun onPrivacyPolicyClicked(parentView: View, v: View) {
        try {
            val policyUrl = parentView.resources.getString(StringResources.AboutPrivacyPolicyUrl)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl))
            
            // First try to open in Kids Place if it's installed
            if (Utility.isKidsPlaceInstalled(parentView.context)) {
                // Check if Kids Place can handle this URL
                intent.setPackage("com.dalnolor.kidsplace")
                // Checking resolveActivity first lets the no-handler case be logged instead of
                // thrown from startActivity.
                if (intent.resolveActivity(parentView.context.packageManager) != null) {
                    startActivity(intent)
                } else {
                    // Fallback to any app that can handle the URL
                    intent.setPackage(null)
                    if (intent.resolveActivity(parentView.context.packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Log.e("LockFragment", "No app found to handle URL: $policyUrl")
                    }
                }
            } else {
                // No specific app required, try to open with any app
                if (intent.resolveActivity(parentView.context.packageManager) != null) {
                    startActivity(intent)
                } else {
                    Log.e("LockFragment", "No app found to handle URL: $policyUrl")
                }
            }
        } catch (e: android.content.ActivityNotFoundException) {
            Log.e("LockFragment", "ActivityNotFoundException: " + e.message)
            e.printStackTrace()
        } catch (e: Exception) {
            Log.e("LockFragment", "Error opening privacy policy: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Opens the in-app PrivacyPolicyActivity rather than an external app, passing the policy URL
     * as the intent data.
     */
    private fun onYoutubePolicyClicked(parentView: View, v: View) {
        try {
            val policyUrl = parentView.resources.getString(StringResources.AboutPrivacyPolicyUrlYT)
            val intent = Intent(parentView.context, com.dalnolor.kidsvideoplayer.PrivacyPolicyActivity::class.java)
            intent.data = Uri.parse(policyUrl)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e("LockFragment", "Error opening YouTube policy: " + e.message)
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each click lambda captures this inflated root, so the handlers read context and
        // resources from it.
        val view = inflater.inflate(LayoutIds.onboarding_lock, container, false)
        
        view.findViewById<View>(ResourceIds.btnEnableChildLock).apply {
            setOnClickListener {
                onEnableChildLockClicked(view, it)
            }
        }
        
        view.findViewById<View>(ResourceIds.btnContinue).apply {
            setOnClickListener {
                onContinueClicked(view, it)
            }
        }
        
        view.findViewById<View>(ResourceIds.privacy_policy).apply {
            setOnClickListener {
                onPrivacyPolicyClicked(view, it)
            }
        }
        
        view.findViewById<View>(ResourceIds.youtube_policy).apply {
            setOnClickListener {
                onYoutubePolicyClicked(view, it)
            }
        }
        
        return view
    }
}
