/*
 * Shows the final onboarding step. One button ends onboarding through the hosting
 * OnboardingActivity, and the other opens a store page for the companion app. onCreateView
 * inflates the layout and wires each button to its handler, so the handlers only run once the view
 * exists.
 */
package com.dalnolor.kidsvideoplayer.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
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
 * Onboarding screen which lets the user either finish onboarding or build a store link
 * for downloading Kids Place.
 */
class LaunchFragment : Fragment() {

    private val navController by lazy { createNavController() }

    private fun createNavController() = Navigation.findNavController(requireView())

    /**
     * When the fragment is not hosted by OnboardingActivity, the as? cast yields null and the
     * click does nothing.
     */
    private fun onLaunchKvpClicked(view: View) {
        (activity as? OnboardingActivity)?.finishOnboarding()
    }

    private fun onDownloadKpClicked(v: View) {
        // The & joins the UTM parameters tagged kp_launcher_tab onto the store link's query
        // string.
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse(
                Utility.getStoreLink(Utility.kidsPlacePackage, true) + "&"
                        + Utility.getUtmParams("kp_launcher_tab")
            )
        )
        // The chooser lets the user pick the app that opens the link, titled with the download_kp
        // string.
        val chooser = Intent.createChooser(intent, getString(StringResources.download_kp))
        startActivity(chooser)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutIds.onboarding_launch, container, false)
        view.findViewById<View>(ResourceIds.btnLaunchKVP).apply {
            setOnClickListener {
                onLaunchKvpClicked(it)
            }
        }
        view.findViewById<View>(ResourceIds.downloadKP).apply {
            setOnClickListener {
                onDownloadKpClicked(it)
            }
        }
        return view
    }
}
