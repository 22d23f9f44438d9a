/*
 * Sets out the two-way link between a video player and its on-screen controls. The player pushes
 * buffering percent, play state and visibility timing into the controller, and the controller
 * reaches back into the player only through the listener given to setListener.
 */
package com.torberel.news360app.ui.view.video;

/**
 * The controls shown over a VideoPlayer; the player drives them and they call back through
 * VideoPlayerControlListener.
 */
public interface PlayerController {

    void setBufferingProgress(int percent);

    void updatePlayPauseButton(boolean isPlaying);

    void reset();

    void restartControllerUpdateTask(long timeOffset);

    void stopControllerUpdateTask();

    void showForPeriod(long period);

    void setListener(VideoPlayerControlListener listener);

    /**
     * The can-queries report what the player allows, the getters and is-queries read its state,
     * and the rest command playback or fullscreen.
     */
    interface VideoPlayerControlListener {

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        boolean isPaused();

        boolean isCaching();

        void toggleFullscreen();
    }
}
