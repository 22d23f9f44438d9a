/*
 * Video control overlay that inflates the controller layout into itself and listens for touches on
 * the play/pause button, the fullscreen button layer and the surrounding frame. It forwards the
 * resulting actions to a VideoPlayerControlListener. Two Runnables are posted on the view. The
 * update task refreshes the timeline and time labels every second and reschedules itself until
 * removed. The hide task makes the controller GONE after a show period. Every touch shows the
 * controller again for 3 seconds, and reset() returns the controls to their initial state and
 * hides them.
 */
package com.torberel.news360app.view.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.ui.drawable.PauseButton;
import com.torberel.news360app.ui.drawable.PlayButton;
import com.torberel.news360app.ui.view.video.PlayerController;

public class VideoPlayerController extends LinearLayout implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, PlayerController {

    private View controllerView;
    private View controllerFrame;
    private View btn; // start/stop
    private View bigBtn;
    private View fullscreenBtn;
    private View fullscreenBtnLayer;
    private SeekBar timeline;
    private TextView currentTime;
    private TextView totalTime;

    private PlayerController.VideoPlayerControlListener listener;

    private Runnable controllerUpdateTask;
    private Runnable controllerHideTask;

    /**
     * Uptime of the last single tap on the frame, used to detect a double tap.
     */
    private long lastTapTime;

    /**
     * Play and pause drawables are built once, in small and big variants for btn and bigBtn, and
     * swapped in as backgrounds by updatePlayPauseButton.
     */
    private Drawable playBtnDrawable;
    private Drawable bigPlayBtnDrawable;
    private Drawable pauseBtnDrawable;
    private Drawable bigPauseBtnDrawable;

    public VideoPlayerController(Context context) {
        super(context);

        initVideoPlayerController();
    }

    public VideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVideoPlayerController();
    }

    private void initVideoPlayerController() {
        controllerView = View.inflate(getContext(), R.layout.view_videoplayer_controller, null);
        addView(controllerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        btn = controllerView.findViewById(R.id.video_controller_btn);
        btn.setOnTouchListener(this);
        fullscreenBtn = controllerView.findViewById(R.id.video_controller_fullscreen);
        fullscreenBtnLayer = controllerView.findViewById(R.id.video_controller_fullscreen_btn_layer);
        fullscreenBtnLayer.setOnTouchListener(this);

        timeline = (SeekBar)controllerView.findViewById(R.id.video_timeline);
        timeline.setOnSeekBarChangeListener(this);

        totalTime = (TextView)controllerView.findViewById(R.id.video_total_time);
        currentTime = (TextView)controllerView.findViewById(R.id.video_current_time);

        bigBtn = controllerView.findViewById(R.id.big_video_controller_btn);

        controllerFrame = controllerView.findViewById(R.id.video_controller_frame);
        controllerFrame.setOnTouchListener(this);
        
        playBtnDrawable = new ShapeDrawable(new PlayButton(false));
        bigPlayBtnDrawable = new ShapeDrawable(new PlayButton());
        pauseBtnDrawable = new ShapeDrawable(new PauseButton(false));
        bigPauseBtnDrawable = new ShapeDrawable(new PauseButton());
        
        // Both btn and bigBtn must be found before this call, since it sets both backgrounds.
        setPlayBtnDrawable();

        controllerUpdateTask = new ControllerUpdateTask();
        controllerHideTask = new ControllerHideTask();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch restarts the 3000 ms hide timer, even when no listener is set.
        showForPeriod(3000);

        if (listener != null) {
            // Actions fire only on ACTION_UP; the earlier events of the gesture are just consumed
            // by the final return true.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v.equals(btn)) {
                    if (listener.isCaching()) {
                        // While caching, the button touch is left unconsumed and no play or pause
                        // command is sent.
                        return false;
                    }
                    // A video that is playing but cannot pause, and is not paused, gets no
                    // command.
                    if (listener.isPlaying() && listener.canPause()) {
                        listener.pause();
                    } else if (listener.isPaused()) {
                        listener.start();
                    }
                } else if (v.equals(fullscreenBtnLayer)) {
                    listener.toggleFullscreen();
                } else {
                    // Each frame tap toggles playback, so a double tap pauses and resumes as well
                    // as toggling fullscreen.
                    if (v.equals(controllerFrame)) {
                        if (listener.isPaused()) {
                            listener.start();
                        } else {
                            listener.pause();
                        }
                        
                        // a second tap within 500 ms toggles fullscreen
                        if (SystemClock.uptimeMillis() - lastTapTime < 500) {
                            listener.toggleFullscreen();
                            // Moving the stored time 1000 ms back makes a third quick tap start a
                            // new pair. Taps at 10000 and 10300 toggle fullscreen and store 9000,
                            // so a tap at 10600 sees a gap of 1600 and only records itself.
                            lastTapTime -= 1000;
                        } else {
                            lastTapTime = SystemClock.uptimeMillis();
                        }
                    }
                }
            }
        }

        return true;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // Seek bar progress is treated as a percent of the duration; progress 25 with duration
            // 200000 ms seeks to 50000.
            listener.seekTo(listener.getDuration() * seekBar.getProgress() / 100);
        }
    }

    @Override
    public void setBufferingProgress(int percent) {
        // Buffering percent goes to the secondary progress, on the same percent scale as the
        // playback progress.
        timeline.setSecondaryProgress(percent);
    }

    @Override
    public void updatePlayPauseButton(boolean isPlaying) {
        if (isPlaying) {
            setPauseBtnDrawable();
        } else {
            setPlayBtnDrawable();
        }
    }

    private void setPlayBtnDrawable() {
        //noinspection deprecation
        btn.setBackgroundDrawable(playBtnDrawable);
        //noinspection deprecation
        bigBtn.setBackgroundDrawable(bigPlayBtnDrawable);
    }

    private void setPauseBtnDrawable() {
        //noinspection deprecation
        btn.setBackgroundDrawable(pauseBtnDrawable);
        //noinspection deprecation
        bigBtn.setBackgroundDrawable(bigPauseBtnDrawable);
    }

    public void toggleFullscreenBtnDrawable(boolean isFullscreen) {
        fullscreenBtn.setSelected(isFullscreen);
    }

    public void setFullscreenButtonVisible(boolean visible) {
        fullscreenBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void reset() {
        setPlayBtnDrawable();
        // Clears both progress layers and the labels, and cancels the pending hide before hiding.
        // The update task is stopped separately through stopControllerUpdateTask.
        timeline.setSecondaryProgress(0);
        timeline.setProgress(0);
        totalTime.setText("0:00");
        currentTime.setText("0:00");
        removeCallbacks(controllerHideTask);
        setVisibility(View.GONE);
    }

    @Override
    public void restartControllerUpdateTask(long timeOffset) {
        // Removing first keeps a single pending update chain; otherwise each restart would add
        // another self-rescheduling loop.
        removeCallbacks(controllerUpdateTask);
        postDelayed(controllerUpdateTask, timeOffset);
    }

    @Override
    public void stopControllerUpdateTask() {
        removeCallbacks(controllerUpdateTask);
    }

    @Override
    public void showForPeriod(long period) {
        // Cancelling the previous hide means only the latest period counts. A touch 2 s into a 3 s
        // period keeps the controller visible for 3 s from that touch.
        removeCallbacks(controllerHideTask);
        setVisibility(View.VISIBLE);
        postDelayed(controllerHideTask, period);
    }

    @Override
    public void setListener(PlayerController.VideoPlayerControlListener listener) {
        this.listener = listener;
    }

    class ControllerUpdateTask implements Runnable {

        private static final int PERIOD = 1000;

        @Override
        public void run() {
            if (listener != null) {
                // The +1 in the divisor avoids division by zero before the duration is known.
                // Position 30000 with duration 59999 gives 30000*100/60000 = 50.
                int progress = listener.getCurrentPosition() * 100 / (listener.getDuration() + 1);
                timeline.setProgress(progress);

                int totalTimeInSec = listener.getDuration();
                // Values are treated as milliseconds: minutes are value/60000, and seconds are
                // value/1000%60 padded to two digits, so 125000 gives "2:05".
                totalTime.setText(Integer.toString(totalTimeInSec / 60000) + ":" + ((totalTimeInSec / 1000 % 60) < 10 ? "0" : "")
                        + Integer.toString(totalTimeInSec / 1000 % 60));
                int currentTimeInSec = listener.getCurrentPosition();
                currentTime.setText(Integer.toString(currentTimeInSec / 60000) + ":" + ((currentTimeInSec / 1000 % 60) < 10 ? "0" : "")
                        + Integer.toString(currentTimeInSec / 1000 % 60));
            }

            // The task reposts itself every PERIOD ms whether or not a listener is set, and keeps
            // running until stopControllerUpdateTask or restartControllerUpdateTask removes it.
            postDelayed(this, PERIOD);
        }
    }

    class ControllerHideTask implements Runnable {

        @Override
        public void run() {
            // Runs on the UI thread because it is posted through this view's postDelayed.
            setVisibility(View.GONE);
        }
    }
}
