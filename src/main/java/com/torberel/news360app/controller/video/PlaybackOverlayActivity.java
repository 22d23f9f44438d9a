/*
 * Runs full-screen video playback for a headline, driven by a leanback playback-controls fragment
 * that calls back through onFragmentPlayPause and onFragmentSeekTo. The activity owns the
 * VideoView and a small state field (IDLE, PLAYING, PAUSED). The play/pause callback and the
 * MediaPlayer listeners both read and write that field, so the prepared, error and completion
 * callbacks act on whatever state the last control call left. Errors stop playback, reset the
 * state to IDLE and show one of two overlays, with a retry action held in tryAgainRunnable. On
 * back, the current headline and the grid row index go back to the caller as the activity result.
 */
package com.torberel.news360app.controller.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.mediaservice.MediaService;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;

/**
 * Plays a headline video with playback controls and error overlays.
 */
public class PlaybackOverlayActivity extends BaseActivity
        implements PlaybackOverlayFragment.PlaybackControlListener {

    public static final String NOTIFICATION_ID = "NotificationId";
    public static final String MOVIES = "MOVIES";
    public static final String CURRENT_MOVIE = "CURRENT_MOVIE";
    /**
     * Key for the grid row index in the launching intent, the saved instance state and the result
     * intent, so the caller gets back the same row it sent.
     */
    public static final String ROW_INDEX = "ROW_INDEX";
    public static final String SELECTED_MOVIE_INDEX = "SELECTED_MOVIE_INDEX";

    /**
     * Fractions of the display size used by overScan; with zero margins and a width and height of
     * 1, the video fills the whole screen.
     */
    private static final double MEDIA_BOTTOM_MARGIN = 0;
    private static final double MEDIA_TOP_MARGIN = 0;
    private static final double MEDIA_RIGHT_MARGIN = 0;
    private static final double MEDIA_LEFT_MARGIN = 0;
    private static final double MEDIA_WIDTH = 1;
    private static final double MEDIA_HEIGHT = 1;
    public static final int PLAYBACK_REQUEST_CODE = 2;
    private static final String TAG = "PlaybackOverlayActivity";
    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE};

    /**
     * Comes from the launching intent (0 when absent), survives recreation through the saved
     * state, and is only handed back on back press.
     */
    private int gridRowIndex;

    /**
     * Starts as IDLE and returns to IDLE after an error or a completion, which makes the next
     * play/pause call reinstall the callbacks and restart the media service.
     */
    private PlaybackState mPlaybackState = PlaybackState.IDLE;
    private VideoView mVideoView;
    private View videoProgress;
    private PlaybackOverlayFragment playbackFragment;
    private ViewGroup connectionErrorView;
    private ViewGroup playbackErrorView;
    /**
     * Retry action for the visible error overlay; handleTryAgain runs it at most once and then
     * drops it.
     */
    private Runnable tryAgainRunnable;
    /**
     * Tracks the controls' fade state so onKeyDown knows whether a key should first reveal the
     * controls.
     */
    private boolean isControlsVisible = true;

    public void setGridRowIndex(int gridRowIndex) {
        this.gridRowIndex = gridRowIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        gridRowIndex = getIntent().getIntExtra(ROW_INDEX, 0);

        playbackFragment = (PlaybackOverlayFragment) getFragmentManager().findFragmentById(R.id.playback_controls_fragment);
        playbackErrorView = (ViewGroup) findViewById(R.id.playback_error);
        playbackErrorView.setBackgroundColor(getResources().getColor(R.color.error_overlay));
        connectionErrorView = (ViewGroup) findViewById(R.id.connection_error);
        connectionErrorView.setBackgroundColor(getResources().getColor(R.color.error_overlay));

        loadViews();
        overScan();
        setListeners();
        // The fade callbacks keep isControlsVisible in step with the controls overlay.
        playbackFragment.setFadeCompleteListener(new androidx.leanback.app.PlaybackFragment.OnFadeCompleteListener() {
            @Override
            public void onFadeInComplete() {
                super.onFadeInComplete();
                isControlsVisible = true;
            }

            @Override
            public void onFadeOutComplete() {
                super.onFadeOutComplete();
                // Once the controls are gone, focus moves to the video so the next key press
                // reaches onKeyDown's reveal branch, which requires the video to be focused.
                mVideoView.requestFocus();
                isControlsVisible = false;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity still returns the right row.
        outState.putInt(ROW_INDEX, gridRowIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            gridRowIndex = savedInstanceState.getInt(ROW_INDEX);
        }
    }

    private void setListeners() {
        connectionErrorView.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTryAgain();
            }

        });

        View errorButton = playbackErrorView.findViewById(R.id.error_button);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close playback after an error
                onBackPressed();
            }
        });
        // Left and right on the error button are forwarded to the fragment on key down only, but
        // both down and up are consumed, so one press moves exactly once and focus does not leave
        // the button.
        errorButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        playbackFragment.onKeyLeftPressed();
                    }
                    handled = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        playbackFragment.onKeyRightPressed();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent backToDetails = new Intent();
        // The fragment's current headline is cast to Parcelable, so the headline object must be
        // parcelable or this cast throws ClassCastException.
        backToDetails.putExtra(CURRENT_MOVIE, (Parcelable) playbackFragment.getCurrentMovie());
        backToDetails.putExtra(ROW_INDEX, gridRowIndex);
        setResult(RESULT_OK, backToDetails);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the video view's player and stops the media service started from
        // onFragmentPlayPause.
        mVideoView.suspend();
        stopService(new Intent(this, MediaService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Escape are never used to reveal the controls, so they always fall through to
        // the default handling and close the activity.
        boolean shouldPassEvent = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE;
        // The media play/pause key always goes to the fragment, whatever the focus or fade state.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            playbackFragment.onPlayPauseKeyEvent();
        } else if (mVideoView.isFocused() && !isControlsVisible && event.getAction() == KeyEvent.ACTION_DOWN && shouldPassEvent) {
            // we should trigger fade in and show controls
            // Enable fading in order to show the rows
            playbackFragment.setFadingEnabled(false);
            // The key that brought the controls back is consumed by the return true below, so it
            // is not also handled as a normal key press.
            playbackFragment.setFadingEnabled(true);
            playbackFragment.restoreLastFocus();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    // implementation of PlaybackControlListener

    @Override
    public void onFragmentPlayPause(Headline movie, int position, Boolean playPause) {
        hideErrors();

        // The path is set on every call, so even a resume reloads the stream; the seek further
        // down restores the position.
        String videoUrl = movie.getVideo().getStreamUrl();
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setVideoPath(videoUrl);
        // Position 0 or an IDLE state marks a fresh start or a restart after an error or
        // completion. In that case the media service gets the headline, the MediaPlayer listeners
        // are installed, and the spinner shows until onPrepared or a buffering-end or first-frame
        // info hides it. Example: after an error at 5000 ms the state is IDLE, so this block runs
        // even though the position is 5000.
        if (position == 0 || mPlaybackState == PlaybackState.IDLE) {
            // The media service publishes the playing headline's title and art as the media session.
            startService(new Intent(this, MediaService.class).putExtra(MediaService.MEADIA_BROWSER_SERVICE_HEADLINE, (Parcelable) movie));
            setupCallbacks();
            mPlaybackState = PlaybackState.IDLE;
            videoProgress.setVisibility(View.VISIBLE);
        }

        if (playPause) {
            if (mPlaybackState != PlaybackState.PLAYING) {
                // Playing video
                mPlaybackState = PlaybackState.PLAYING;
                // At position 0 the start is left to onPrepared, which starts only if the state is
                // still PLAYING; a resume from a later position seeks and starts at once. Example:
                // resuming at 12000 ms seeks to 12000 and starts, while a first play at 0 waits
                // for preparation.
                if (position > 0) {
                    mVideoView.seekTo(position);
                    mVideoView.start();
                }
            } else {
                // Pausing video
                mPlaybackState = PlaybackState.PAUSED;
                mVideoView.pause();
            }
        } else {
            // Pausing video
            mPlaybackState = PlaybackState.PAUSED;
            mVideoView.pause();
        }
    }

    /**
     * Acts only when the connection overlay is not already shown, so repeated calls neither
     * replace the retry action nor count the error twice.
     */
    private void showPlaybackConnectionError() {
        if (connectionErrorView.getVisibility() != View.VISIBLE) {
            tryAgainRunnable = new Runnable() {
                @Override
                public void run() {
                    playbackFragment.getView().requestFocus();
                    playbackFragment.onPlayPauseKeyEvent();
                }
            };
            showConnectionError();
            playbackFragment.onPlayPauseKeyEvent();

            N360StatisticsDispatcher.getProxy(this).showError(N360Statistics.ErrorType.ErrorTypeConnection);
        }
    }

    @Override
    public void onFragmentSeekTo(Headline movie, int position) {
        mVideoView.seekTo(position);
    }

    private void loadViews() {
        mVideoView = (VideoView) findViewById(R.id.videoView);
        videoProgress = findViewById(R.id.video_progress);
    }

    private void overScan() {

        // Size and margins of the video are fractions of the display size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: on a 1920x1080 display the video gets 1920x1080 with all margins 0; a
        // MEDIA_WIDTH of 0.9 would give 1728 pixels, truncated by the int cast.
        int mediaOverScanWidth = (int) (metrics.widthPixels * MEDIA_WIDTH);
        int mediaOverScanHeight = (int) (metrics.heightPixels * MEDIA_HEIGHT);
        int mediaOverScanLeft = (int) (metrics.widthPixels * MEDIA_LEFT_MARGIN);
        int mediaOverScanTop = (int) (metrics.heightPixels * MEDIA_TOP_MARGIN);
        int mediaOverScanRight = (int) (metrics.widthPixels * MEDIA_RIGHT_MARGIN);
        int mediaOverScanBottom = (int) (metrics.heightPixels * MEDIA_BOTTOM_MARGIN);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mediaOverScanWidth,
                mediaOverScanHeight);
        params.setMargins(mediaOverScanLeft, mediaOverScanTop, mediaOverScanRight,
                mediaOverScanBottom);
        mVideoView.setLayoutParams(params);

    }

    private void setupCallbacks() {

        // The listeners are reinstalled on each fresh start from onFragmentPlayPause. Each one
        // reads mPlaybackState at the moment the player reports, not at the moment it was
        // installed.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mPlaybackState == PlaybackState.PLAYING) {
                    playbackFragment.onPlayPauseKeyEvent();
                }
                videoProgress.setVisibility(View.INVISIBLE);
                playbackFragment.onError();
                showError(what, extra, new Runnable() {
                    @Override
                    public void run() {
                        playbackFragment.getView().requestFocus();
                        // The retry runs after the state below has been set to IDLE, so on a retry
                        // this condition holds and the play/pause event is sent.
                        if (mPlaybackState != PlaybackState.PLAYING)
                            playbackFragment.onPlayPauseKeyEvent();
                    }
                });

                // Playback is stopped and the state is reset to IDLE, so the next play/pause call
                // reinstalls the callbacks and reloads the stream. Returning true marks the error
                // as handled, so MediaPlayer does not go on to call the completion listener.
                mVideoView.stopPlayback();
                mPlaybackState = PlaybackState.IDLE;
                return true;
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoProgress.setVisibility(View.INVISIBLE);

                // Preparation alone starts nothing: playback begins here only if the state was set
                // to PLAYING first, and the total time and progress updates reach the fragment
                // before the start.
                if (mPlaybackState == PlaybackState.PLAYING) {
                    playbackFragment.setTotalTime(mVideoView.getDuration());
                    playbackFragment.startProgressAutomation();
                    mVideoView.start();
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // IDLE after completion makes the next play/pause call take the fresh-start path.
                mPlaybackState = PlaybackState.IDLE;
                playbackFragment.onVideoCompleted();
            }
        });

        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d("video", "onInfo: " + what + ", extra: " + extra);
                // Buffering start shows the spinner; buffering end and first-frame rendering hide
                // it.
                switch (what) {
                    // Buffering is over, playback resumes
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        videoProgress.setVisibility(View.INVISIBLE);
                        break;
                    // Playback is paused for buffering
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        videoProgress.setVisibility(View.VISIBLE);
                        break;
                    // The first video frame has been rendered
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        videoProgress.setVisibility(View.INVISIBLE);
                }
                // Returning false leaves the info unmarked as handled; this listener only drives
                // the spinner.
                return false;
            }
        });
    }

    private void handleTryAgain() {
        // The null check means a second click does nothing once the retry has run, and nothing
        // happens when no error has set a retry.
        if (tryAgainRunnable != null) {
            hideErrors();
            tryAgainRunnable.run();
            tryAgainRunnable = null;
        }
    }

    public void showError(int what, int extra, Runnable tryAgain) {
        // hide video
        mVideoView.setVisibility(View.INVISIBLE);
        // The retry replaces any earlier one, so only the latest error's action runs.
        tryAgainRunnable = tryAgain;

        N360Statistics.ErrorType errorType;
        // A connection error is either an offline device or a timeout code in extra, whatever the
        // value of what; anything else counts as a server error for statistics. Example: an online
        // device with extra equal to MEDIA_ERROR_TIMED_OUT gets the connection overlay, while an
        // online device with any other extra gets the playback overlay.
        if (isConnectionError(what, extra)) {
            showConnectionError();
            errorType = N360Statistics.ErrorType.ErrorTypeConnection;
        } else {
            showPlaybackError();
            errorType = N360Statistics.ErrorType.ErrorTypeServer;
        }

        N360StatisticsDispatcher.getProxy(this).showError(errorType);
    }

    public void hideErrors() {
        playbackErrorView.setVisibility(View.INVISIBLE);
        // Focus is cleared as well as visibility, so a hidden error button does not keep the D-pad
        // focus.
        playbackErrorView.clearFocus();
        connectionErrorView.setVisibility(View.INVISIBLE);
        connectionErrorView.clearFocus();
    }

    private boolean isConnectionError(int what, int extra) {
        return !ConnectivityManager.getInstance().isDeviceOnline()
                || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT;
    }

    private void showPlaybackError() {
        // Showing one overlay always hides the other, and the shown one takes focus so its button
        // receives D-pad keys.
        playbackErrorView.setVisibility(View.VISIBLE);
        playbackErrorView.requestFocus();
        connectionErrorView.setVisibility(View.INVISIBLE);
    }

    private void showConnectionError() {
        connectionErrorView.setVisibility(View.VISIBLE);
        connectionErrorView.requestFocus();
        playbackErrorView.setVisibility(View.INVISIBLE);
    }
}
