/*
 * Stand-in for the YouTube Android Player API, which is not served here: the called members only.
 * The player service is not on this machine, so initializing a player always reports
 * SERVICE_MISSING and nothing plays.
 */
package com.google.android.youtube.player;

/** A player that plays videos by their id; times are in milliseconds. */
public interface YouTubePlayer {

    /** What a player comes from. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void loadVideo(String videoId, int timeMillis);

    void cueVideo(String videoId, int timeMillis);
}
