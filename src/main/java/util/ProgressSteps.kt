package util

import android.content.Context
import android.content.res.Configuration
import com.dalnolor.kidsvideoplayer.ResourceIds

/**
 * The onboarding's steps: the lock screen is step 1 of 2, every later screen step 2. Large
 * screens keep the onboarding's layout still.
 */
object ProgressSteps {

    @JvmStatic
    fun isLargeScreen(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    @JvmStatic
    fun progressMap(): Map<Int, Int> = mapOf(
        ResourceIds.lockFragment to 1,
        ResourceIds.launchFragment to 2,
        ResourceIds.loginFragment to 2,
        ResourceIds.newAccountFragment to 2
    )

    /** The destinations in the order of their steps; a step is its index here. */
    @JvmStatic
    fun stepIds(): List<Int> = listOf(
        ResourceIds.lockFragment,
        ResourceIds.loginFragment,
        ResourceIds.newAccountFragment,
        ResourceIds.launchFragment
    )

    fun isTablet(context: Context): Boolean = isLargeScreen(context)

    val destinationProgressMap: Map<Int, Int>
        get() = progressMap()

    val destinations: List<Int>
        get() = stepIds()
}
