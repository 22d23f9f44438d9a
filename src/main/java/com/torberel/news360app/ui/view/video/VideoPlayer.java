/*
 * Hosts a SurfaceView and drives one MediaPlayer at a time through a state value, forwarding
 * playback events to a PlayerController and a VideoPlayerListener. createAndPlayVideo needs the
 * surface to exist and a URL to be set. It releases any previous player, builds a new one,
 * registers this object for all callbacks and prepares asynchronously; onPrepared then starts
 * playback, seeking first if a start timestamp is set. Temporary states such as caching push the
 * prior state on a stack so it can be restored, and cleanup requested while preparing is deferred
 * through isObsolete until onPrepared. seekTo and the info and seek callbacks use the progress
 * bar, so setProgressBar must come first.
 */
package com.torberel.news360app.ui.view.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Stack;

public class VideoPlayer extends FrameLayout
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        PlayerController.VideoPlayerControlListener {

    private static final String TAG = "News360VideoPlayer";

    /**
     * Same values as MediaPlayer's buffering start and end info codes, matched in onInfo.
     */
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Values stored in state; STATE_NULL means no player exists, and STATE_PREPARING makes
     * doCleanUp refuse to run.
     */
    private static final int STATE_NULL = -1;
    private static final int STATE_INITIALIZED = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_ERROR = 6;
    private static final int STATE_PREPARING = 7;
    private static final int STATE_CACHING = 8;

    private MediaPlayer         mMediaPlayer;
    private PlayerController    controller;
    private ProgressBar         progressBar;
    private SurfaceView         mPreview;
    private SurfaceHolder 		holder;
    /**
     * Prior states saved by setState with rememberLast. start and pause push as well, so entries
     * collect until doCleanUp clears the stack; onInfo pops one when buffering ends.
     */
    private Stack<Integer> stateStack;
    private String  videoUrl;

    /**
     * Set when cleanup is asked for while preparing; startVideoPlayback then cleans up instead of
     * playing.
     */
    private boolean isObsolete = false;
    private boolean isStartFromTimestamp = false;
    private int     timestamp = 0;

    /**
     * Follows the surface callbacks; createAndPlayVideo does nothing while no surface exists.
     */
    private boolean isSurfaceCreated = false;
    /**
     * True from onPrepared until doCleanUp; toggleFullscreen is ignored while it is false.
     */
    private boolean mIsVideoReadyToBePlayed = false;
    private int state = STATE_NULL;

    private VideoPlayerListener listener;

    // required by the layout inflater
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }
    public VideoPlayer(Context context) {
        super(context);
        initPlayer();
    }

    /**
     * Replaces any earlier preview so only one surface is attached, and starts a fresh state
     * stack.
     */
    private synchronized void initPlayer(){
        if(mPreview != null){
            this.removeView(mPreview);
        }
        mPreview = new SurfaceView(this.getContext());
        mPreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps show the controls only while a video is started or paused.
                if(controller != null && (isStarted() || isPaused())){
                    controller.showForPeriod(3000);
                }
            }
        });
        holder = mPreview.getHolder();
        holder.addCallback(this);
        // The platform ignores this type on newer API levels, where it sets the surface type
        // itself.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setSizeFromLayout();

        this.addView(mPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        stateStack = new Stack<Integer>();
    }

    public void setProgressBar(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    public ProgressBar getProgressBar(){
        return progressBar;
    }

    public void setController(PlayerController controller){
        this.controller = controller;
    }

    public PlayerController getController(){
        return controller;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public MediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }

    /**
     * A false return from doCleanUp means a prepare is in flight: that cleanup is deferred and no
     * new player is made, so this call does nothing further.
     */
    public void createAndPlayVideo(){
        if(doCleanUp()){
            if (isSurfaceCreated){
                mMediaPlayer = new MediaPlayer();
                initializePlayer();
                // initializePlayer releases the player when the data source can't be set
                if (mMediaPlayer == null) {
                    return;
                }
                // Listeners are attached before prepareAsync so onPrepared and any early error
                // reach this object.
                mMediaPlayer.setDisplay(holder);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.setOnInfoListener(this);

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);

                preparePlayer();
                requestLayout();
                invalidate();
            }
        }
    }

    private void initializePlayer(){
        try {
            // A bad URL or unreachable source lands here; doCleanUp releases the fresh player and
            // nulls it, which createAndPlayVideo checks. Cleanup goes ahead because the state is
            // STATE_NULL, not preparing.
            mMediaPlayer.setDataSource(this.getContext(), Uri.parse(videoUrl));
        }catch (Exception e) {
            Log.e(TAG, "error occured: " + e.getMessage(), e);
            doCleanUp();
            return;
        }
        setState(STATE_INITIALIZED, false);
    }

    private void preparePlayer(){
        // prepareAsync returns at once; the state stays PREPARING until onPrepared or onError
        // changes it.
        mMediaPlayer.prepareAsync();
        setState(STATE_PREPARING, false);
    }

    public synchronized int getState(){
        return state;
    }

    /**
     * With rememberLast the outgoing state is pushed: if the state is STARTED, a buffering start
     * pushes STARTED and sets CACHING, and the buffering end pops STARTED back.
     */
    public synchronized void setState(int state, boolean rememberLast) {
        if (rememberLast) {
            stateStack.push(this.state);
        }
        this.state = state;
    }

    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        Log.d(TAG, "onBufferingUpdate percent:" + percent);
        if(controller != null) {
            controller.setBufferingProgress(percent);
        }
    }

    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekCompleted called");
        progressBar.setVisibility(View.GONE);
    }

    public boolean onInfo(MediaPlayer mp, int what, int arg2){
        Log.d(TAG, "onInfo called");
        switch (what) {
            case MEDIA_INFO_BUFFERING_START:
                progressBar.setVisibility(View.VISIBLE);
                setState(STATE_CACHING, true);
                if(controller != null) {
                    controller.stopControllerUpdateTask();
                }
                break;
            case MEDIA_INFO_BUFFERING_END:
                progressBar.setVisibility(View.GONE);
                // Restores only while still caching; if pause ran during buffering the state stays
                // PAUSED.
                if(state == STATE_CACHING && stateStack.size() > 0){
                    state = stateStack.pop();
                }
                if(controller != null) {
                    controller.restartControllerUpdateTask(1000);
                }
                break;
        }
        // False reports the info as not handled.
        return false;
    }

    public boolean onError(MediaPlayer arg0, int what, int extra) {
        Log.e(TAG, "onError called!");
        setState(STATE_ERROR, false);
        if(listener != null){
            listener.onVideoPlayerError(this, what, extra);
            // Returning true marks the error handled; returning false makes MediaPlayer call
            // onCompletion, which with no listener releases the player.
            return true;
        }
        return false;
    }

    public void onCompletion(MediaPlayer arg0) {
        Log.d(TAG, "onCompletion called");
        setState(STATE_PLAYBACK_COMPLETED, false);
        if(listener != null){
            listener.onVideoPlayerCompletion(this);
        }
        else{
            // With no listener the finished player is released right away.
            doCleanUp();
        }
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.d(TAG, "onVideoSizeChanged called");
        // Zero sizes are logged but still passed to the listener.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
        }
        if(listener != null){
            listener.onVideoPlayerSizeChanged(this, width, height);
        }
    }

    public void onPrepared(MediaPlayer arg0) {
        Log.d(TAG, "onPrepared called");
        setState(STATE_PREPARED, false);
        if(controller != null) {
            // The controller gets this object as its listener only once the player is prepared.
            controller.setListener(this);
        }

        mIsVideoReadyToBePlayed = true;
        // Playback begins automatically as soon as preparation ends.
        startVideoPlayback();
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.d(TAG, "surfaceChanged called, new size: " + j + "x" + k);
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
        // createAndPlayVideo waits for surfaceCreated to set this back to true.
        isSurfaceCreated = false;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
        isSurfaceCreated = true;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void start() {
        if(mMediaPlayer != null) {
            mMediaPlayer.start();
            // Pushes the prior state so a buffering pause can return to it; the controller's
            // button and update task follow the new state.
            setState(STATE_STARTED, true);

            if (controller != null) {
                controller.updatePlayPauseButton(true);
                controller.restartControllerUpdateTask(1000);
            }

            if(listener != null){
                listener.onVideoPlayerPlaying(this);
            }
        }
    }

    @Override
    public void pause() {
        if(mMediaPlayer != null) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED, true);

            if (controller != null) {
                controller.updatePlayPauseButton(false);
                controller.stopControllerUpdateTask();
            }

            if (listener != null) {
                listener.onVideoPlayerPause(this);
            }
        }
    }

    @Override
    public int getDuration() {
        if(mMediaPlayer!=null){
            int duration = mMediaPlayer.getDuration();
            // MediaPlayer gives -1 when no duration is known, and callers see 0 instead.
            if((duration!=-1)){
                return duration;
            }
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if(mMediaPlayer!=null){
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mMediaPlayer != null){
            // The progress bar stays visible until onSeekComplete hides it.
            progressBar.setVisibility(View.VISIBLE);
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        if(mMediaPlayer!=null){
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    public void toggleFullscreen(){
        if(mIsVideoReadyToBePlayed){
            if(listener != null){
                listener.onVideoPlayerToggleFullscreen(this);
            }
        }
    }

    /**
     * Sets STATE_NULL even when no player existed, so doCleanUp always ends in that state.
     */
    private void releaseMediaPlayer(){
        if (mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setState(STATE_NULL, false);
    }

    public synchronized boolean doCleanUp(){
        // Releasing during prepareAsync is refused and remembered in isObsolete.
        // startVideoPlayback carries it out after onPrepared, when the state is PREPARED and
        // cleanup can run.
        if(isPreparing()){
            isObsolete = true;
            return false;
        }
        if(controller != null) {
            controller.stopControllerUpdateTask();
            controller.reset();
        }
        releaseMediaPlayer();

        mIsVideoReadyToBePlayed = false;
        stateStack.clear();

        isObsolete = false;
        return true;
    }

    private void startVideoPlayback(){
        Log.d(TAG, "startVideoPlayback");

        // Preparation has ended, so the loading indicator is hidden before deciding whether to
        // play.
        if(progressBar!=null) {
            progressBar.setVisibility(View.GONE);
        }

        if(isObsolete){
            Log.d(TAG, "Player is obsolete, perform cleanup...");
            doCleanUp();
        }
        else{
            // seekTo is asynchronous, so start runs right away and the seek completes while
            // playing.
            if(isStartFromTimestamp) {
               seekTo(timestamp);
            }
            start();
        }
    }

    public boolean isPaused(){
        return state == STATE_PAUSED;
    }

    public boolean isStarted(){
        return state == STATE_STARTED;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public boolean isNull(){
        return state == STATE_NULL;
    }

    public boolean isCaching() {
        return state == STATE_CACHING;
    }

    public boolean isStopped(){
        return state == STATE_STOPPED;
    }

    public boolean isError(){
        return state == STATE_ERROR;
    }

    public void setObsolete(boolean isObsolete){
        this.isObsolete = isObsolete;
    }

    public boolean isObsolete(){
        return isObsolete;
    }

    /**
     * Stored for startVideoPlayback and never reset there, so it applies to every later playback
     * until changed.
     */
    public void setStartFromTimestamp(int timestamp, boolean startFromTimestamp){
        isStartFromTimestamp = startFromTimestamp;
        this.timestamp = timestamp;
    }

    public boolean isStartFromTimestamp(){
        return isStartFromTimestamp;
    }

    public void setListener(VideoPlayerListener listener){
        this.listener = listener;
    }

    /**
     * Receives playback events; setting a listener also makes onError report errors as handled.
     */
    public interface VideoPlayerListener{

        void onVideoPlayerPlaying(VideoPlayer player);
        void onVideoPlayerPause(VideoPlayer player);
        void onVideoPlayerCompletion(VideoPlayer player);
        void onVideoPlayerError(VideoPlayer player, int what, int extra);
        void onVideoPlayerSizeChanged(VideoPlayer player, int width, int height);
        void onVideoPlayerToggleFullscreen(VideoPlayer player);

    }

}
