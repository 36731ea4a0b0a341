/*
 * Stand-in for the YouTube Android Player API, which is not served here: the called members only.
 * The player service is not on this machine, so initializing a player always reports
 * SERVICE_MISSING and nothing plays.
 */
package com.google.android.youtube.player;

/** Why a player could not be initialized. */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
