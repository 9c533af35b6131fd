/*
 * Reacts to each onboarding navigation change by moving the MotionLayout, filling the progress bar
 * and storing the step index through Utility.
 */
package com.dalnolor.kidsvideoplayer.onboarding

import android.os.Bundle
import android.widget.ProgressBar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.dalnolor.kidsvideoplayer.ResourceIds
import com.dalnolor.kidsvideoplayer.Utility
import util.ProgressSteps

/**
 * Onboarding navigation listener which updates the progress indicator and motion layout when the
 * onboarding destination changes.
 */
internal class NavProgressListener(
    private val motionLayout: MotionLayout,
    private val progressBar: ProgressBar
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        val context = motionLayout.context
        // On screens that are not large, the lock step uses the start state and every other step
        // uses the end state. The currentState check avoids restarting a transition that has
        // already reached that state.
        if (!ProgressSteps.isLargeScreen(context)) {
            val endStateResource =
                if (destination.id == ResourceIds.lockFragment) ResourceIds.start else ResourceIds.end
            if (motionLayout.currentState != endStateResource) {
                motionLayout.transitionToState(endStateResource)
            }
        }

        // A destination missing from progressMap gets 2, which equals the max set by
        // OnboardingActivity. indexOf gives -1 for an id that is not in stepIds.
        progressBar.progress = ProgressSteps.progressMap()[destination.id] ?: 2
        Utility.setLastOnboardingStep(
            motionLayout.context, ProgressSteps.stepIds().indexOf(destination.id)
        )
    }
}
