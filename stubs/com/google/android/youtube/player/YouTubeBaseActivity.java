/* STAND-IN for the YouTube Android Player API's base activity (see YouTubePlayer): a plain Activity. */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
