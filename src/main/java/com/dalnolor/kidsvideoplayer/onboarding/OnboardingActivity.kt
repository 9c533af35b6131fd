/*
 * Hosts the onboarding navigation graph and reports its outcome to the caller through the activity
 * result. onCreate sets the layout first, because the lazy NavController, MotionLayout and
 * ProgressBar lookups need it. It then inflates the graph, passes the launch extras as start
 * arguments and attaches a NavProgressListener, which onDestroy removes. Fragments end the flow by
 * calling finishOnboarding.
 */
package com.dalnolor.kidsvideoplayer.onboarding

import com.dalnolor.kidsvideoplayer.OnboardingIds
import android.app.Activity
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.dalnolor.kidsvideoplayer.WindowHelper
import com.dalnolor.kidsvideoplayer.LayoutIds
import com.dalnolor.kidsvideoplayer.ResourceIds
import com.dalnolor.kidsvideoplayer.Utility

/**
 * Onboarding activity which hosts the onboarding navigation graph and links the onboarding
 * progress indicator state through a navigation listener.
 */
class OnboardingActivity : AppCompatActivity() {
    private val navControllerLazy by lazy { createNavController() }
    private val motionLayoutLazy by lazy { findMotionLayout() }
    private val progressBarLazy by lazy { findProgressBar() }
    /**
     * Kept so that onDestroy can remove the same listener instance it added.
     */
    private var destinationListener: NavProgressListener? = null

    private fun createNavController(): NavController {
        return Navigation.findNavController(this, ResourceIds.nav_host_fragment)
    }

    private fun findMotionLayout(): MotionLayout {
        return findViewById(ResourceIds.onboarding_motion_layout)
    }

    private fun findProgressBar(): ProgressBar {
        return findViewById(ResourceIds.progress)
    }

    /**
     * Marks first-time setup as done and returns RESULT_OK to the caller.
     */
    fun finishOnboarding() {
        Utility.setFirstTimeSetting(applicationContext, false)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onBackPressed() {
        val currentDestination = navControllerLazy.currentDestination
        // Going back from the lock step reports RESULT_CANCELED. From other steps, the result is
        // left as it was already set.
        if (currentDestination != null && currentDestination.id == ResourceIds.lockFragment) {
            setResult(Activity.RESULT_CANCELED)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.onboarding_v2)

        // Handle edge-to-edge insets
        WindowHelper.applyInsets(this, ResourceIds.onboarding_motion_layout)

        navControllerLazy.apply {
            val navGraph = navInflater.inflate(OnboardingIds.onboarding)
            // intent.extras become the start destination's arguments. NavController also reports
            // the current destination to a newly added listener right away.
            setGraph(navGraph, intent.extras)
            addOnDestinationChangedListener(NavProgressListener(motionLayoutLazy, progressBarLazy).apply {
                destinationListener = this
            })
        }

        // Matches the fallback progress value 2 used by NavProgressListener.
        progressBarLazy.max = 2
    }

    override fun onDestroy() {
        super.onDestroy()

        destinationListener?.apply {
            navControllerLazy.removeOnDestinationChangedListener(this)
        }
    }

    companion object
}
