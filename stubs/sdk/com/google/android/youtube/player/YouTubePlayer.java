/*
 * Stand-in for the YouTube Android Player API (not served; it needs the YouTube app as its host).
 * Written from the app's callers. No player is ever created here (initialisation fails, see
 * YouTubePlayerSupportFragment), so only the contract is given.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** The app lays out the full-screen player itself. */
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

    void loadVideo(String videoId);

    void setShowFullscreenButton(boolean show);

    void addFullscreenControlFlag(int flag);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void release();

    /** Something that can initialise a player, such as YouTubePlayerSupportFragment. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }
}
