/*
 * Tracks onboarding navigation: on non-tablet devices it moves a MotionLayout to its start state
 * for the lock screen and its end state otherwise, then updates a progress bar and saves the
 * destination's position in the step list.
 */
package com.dalnolor.kidsvideoplayer.onboarding

import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.dalnolor.kidsvideoplayer.R
import com.dalnolor.kidsvideoplayer.Utility
import util.ProgressSteps.destinationProgressMap
import util.ProgressSteps.destinations
import util.ProgressSteps.isTablet

private class OnboardingDestinationWatcher(
    private val motionLayout: MotionLayout,
    private val progressBar: ProgressBar
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        val context: Context = motionLayout.context
        if (!isTablet(context)) {
            val state: Int =
                if (destination.id == R.id.lockFragment) R.id.start else R.id.end
            // Skips the call when the layout already rests in the target state.
            if (motionLayout.currentState != state) {
                motionLayout.transitionToState(state)
            }
        }
        // Destinations absent from the map show progress 2.
        progressBar.progress = destinationProgressMap[destination.id] ?: 2
        // indexOf yields -1 for destinations not in the list, and that -1 is what gets saved.
        Utility.setLastOnboardingStep(
            motionLayout.context,
            destinations.indexOf(destination.id)
        )
    }
}
