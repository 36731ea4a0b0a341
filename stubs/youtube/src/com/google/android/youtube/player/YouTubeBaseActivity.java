/*
 * Stand-in for the YouTube Android Player API, which is not served here: the called members only.
 * The player service is not on this machine, so initializing a player always reports
 * SERVICE_MISSING and nothing plays.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity a player view lives in. */
public class YouTubeBaseActivity extends Activity {
}
