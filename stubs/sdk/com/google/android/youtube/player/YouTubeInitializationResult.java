/*
 * Stand-in for the YouTube Android Player API (not served; it needs the YouTube app as its host).
 * Why a player could not be initialised.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    SERVICE_MISSING,
    SERVICE_DISABLED
}
