// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the activity base
// class of a screen holding a YouTubePlayerView. The player service is not available here.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
