/*
 * Gives YouTube player activities a shared handler for a player that fails to start, while
 * subclasses still supply onInitializationSuccess.
 */
package com.dalnolor.kidsvideoplayer.youtube;

import android.widget.Toast;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.Utility;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the YouTube player screen: tells the user when the YouTube player can't start.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The failure result is logged, then a long toast tells the user YouTube is unavailable,
        // and the screen stays open.
        Utility.logMsg("YouTube player failed: " + result, "YouTubeFailureRecovery");
        Toast.makeText(this, StringResources.home_e_youtube_unavailable, Toast.LENGTH_LONG).show();
    }
}
