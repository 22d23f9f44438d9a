/*
 * Connects a view to a media browser session and keeps the two in step. It calls connect on the
 * MediaBrowser, registers a MediaControllerCompat callback once connected, and turns playback
 * states into loader, controls or error layouts. Playback commands go out as transport controls or
 * as custom actions carrying Bundles. While visible, a main-thread runnable polls the position
 * every 500 ms to move the seek bar and times. All of this reacts only when the player's current
 * audio URL matches currentHeadline. start must come before the controller can be used; onAppeared
 * and onDisappeared start and stop polling; destroy unregisters and disconnects.
 */
package com.torberel.news360app.controller.tts

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.torberel.news360app.controller.application.GApp
import com.torberel.news360app.controller.application.SettingsManager
import com.torberel.news360app.model.deprecated.model.headline.Headline
import com.torberel.news360app.statistics.N360Statistics
import com.torberel.news360app.statistics.N360StatisticsDispatcher
import com.torberel.news360app.tools.Constants
import com.torberel.news360app.tools.DeviceManager
import com.torberel.news360app.tools.thread.ThreadManager

import java.util.Locale

class AudioPlayerPresenter<T : AudioPlayerContract.View<*>>(
    private val view: T,
    private var mediaBrowser: MediaBrowser,
    private val settingsManager: SettingsManager = SettingsManager.getInstance(GApp.instance),
    private val deviceManager: DeviceManager = DeviceManager.getInstance(GApp.instance),
    private val statistics: N360Statistics = N360StatisticsDispatcher.getProxy(GApp.instance)
) :
    AudioPlayerContract.Presenter, MediaBrowser.Listener {

    /**
     * Set by onRefreshPressed when not connected and cleared in onConnected, which then restarts
     * audio or just shows controls.
     */
    private var isReconnecting: Boolean = false
    /**
     * Null until startPlaylist; while null, isCurrentAudioInPlayer is false, so playback callbacks
     * and polling change nothing.
     */
    private var currentHeadline: Headline? = null
    private var isDragging: Boolean = false
    /**
     * Starts true; changed by open/close, global expand events and by showError collapsing the
     * player.
     */
    private var isExpanded: Boolean = true
    /**
     * Seek bar units for a full track: 1000 means the whole duration.
     */
    private val viewMaxProgress: Int = 1000
    /**
     * True between onViewStarted and onViewStopped; auto-skip to the next item is only forwarded
     * while it is true.
     */
    private var isViewStarted: Boolean = false
    /**
     * One instance is kept so the same callback object can be unregistered in destroy.
     */
    private var mediaControllerCallback: MediaControllerCompat.Callback = createMediaControllerCallback()

    /**
     * Keeps reposting itself every 500 ms, even when the audio is not ours, until removeCallbacks
     * stops it.
     */
    private val updateProgressRunnable = object : Runnable {
        override fun run() {
            if (isCurrentAudioInPlayer()) {
                updateAudioViewProgressWithTimes()
            }
            ThreadManager.getMainHandler().postDelayed(this, 500)
        }
    }

    /**
     * Registers for onConnected and onConnectionError before start triggers a connection.
     */
    init {
        mediaBrowser.listener = this
    }

    /**
     * With no controller or metadata the URL becomes "", which never equals a headline URL or a
     * null one.
     */
    private fun isCurrentAudioInPlayer(): Boolean = (getCurrentAudioPlayerUrl() ?: "").equals(currentHeadline?.audio?.url)

    override fun getCurrentAudioPlayerUrl(): String? = mediaBrowser.mediaController?.metadata?.getString(AudioBriefingService.METADATA_AUDIO_URL)

    override fun isExpanded(): Boolean = isExpanded

    /**
     * Non-smartphones always show times; smartphones only when expanded.
     */
    override fun canDisplayTimes(): Boolean = !deviceManager.isSmartphone() || isExpanded()

    private fun updateAudioViewProgressWithTimes() {
        updateAudioViewProgress()
        mediaBrowser.mediaController?.playbackState?.let {
            updateAudioViewTimes(it.position)
        }
    }


    /**
     * The duration > 0 check avoids dividing by zero. Example: position 30,000 ms of 120,000 ms
     * gives 1000 * 30000 / 120000 = 250.
     */
    private fun updateAudioViewProgress() {
        val audioDuration = audioDuration()

        if (audioDuration > 0L) {
            mediaBrowser.mediaController?.playbackState?.let {
                val position = it.position
                if (view.isViewReady()) {
                    view.setAudioProgress((viewMaxProgress * position / audioDuration).toInt())
                }
            }
        }
    }

    /**
     * Example: position 65,000 ms with duration 200,000 ms shows "01:05" and "-02:15".
     */
    private fun updateAudioViewTimes(position: Long) {
        val audioDuration = audioDuration()
        if (audioDuration != -1L && view.isViewReady()) {
            view.setAudioCurrentTime(formatTime(position / 1000))
            view.setAudioRemainingTime("-" + formatTime((audioDuration - position) / 1000))
        }
    }

    /**
     * Example: 3725 s gives hours 1, minutes 2, seconds 5, so "01:02:05"; under an hour only
     * "mm:ss" is produced, e.g. 65 gives "01:05".
     */
    private fun formatTime(timeInSeconds: Long): String {
        var timeTo = timeInSeconds.toFloat()
        val hours = Math.floor((timeTo / 3600).toDouble()).toFloat()
        val minutes = Math.floor(((timeTo - hours * 60 * 60) / 60).toDouble()).toFloat()
        val seconds = Math.floor((timeTo - hours * 60 * 60 - 60 * minutes).toDouble()).toFloat()

        val timeToString = if (hours >= 1) {
            String.format(Locale.US, "%02.0f:%02.0f:%02.0f", hours, minutes, seconds)
        } else String.format(Locale.US, "%02.0f:%02.0f", minutes, seconds)

        return timeToString
    }

    /**
     * Returns -1 when there is no controller or no metadata; callers test for that value.
     */
    private fun audioDuration(): Long {
        val mediaController = mediaBrowser.mediaController
        val metadata = mediaController?.metadata
        val audioDuration = metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: -1L
        return audioDuration
    }

    private fun setUpdateProgressRunnable() {
        ThreadManager.getMainHandler().post(updateProgressRunnable)
    }

    private fun removeUpdateProgressRunnable() {
        ThreadManager.getMainHandler().removeCallbacks(updateProgressRunnable)
    }

    private fun createMediaControllerCallback(): MediaControllerCompat.Callback {
        return object : MediaControllerCompat.Callback() {
            /**
             * Ignores states for audio that is not this presenter's headline.
             */
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                if (isCurrentAudioInPlayer() && state != null) {
                    updateViewControls(state)

                    if (state.state == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
                        // -1 stands for no controller or no metadata, and blocks the skip.
                        val nextIndexInPlaylist = mediaBrowser.mediaController?.metadata?.getLong(
                            AudioBriefingService.METADATA_NEXT_PLAYLIST_INDEX
                        )?.toInt() ?: -1
                        if (nextIndexInPlaylist != -1 && isViewStarted) {
                            skipAudio(nextIndexInPlaylist)
                        }
                    }
                }
            }
        }
    }

    /**
     * A skip goes to the view only when the shared auto-play flag is set.
     */
    fun skipAudio(indexInPlaylist: Int) {
        if (needAutoPlay())
            view.skipAudio(indexInPlaylist)
    }

    /**
     * The result arrives through onConnected or onConnectionError.
     */
    override fun start() {
        mediaBrowser.connect()
    }

    /**
     * The callback is removed while the controller is still reachable, then the connection is
     * closed.
     */
    override fun destroy() {
        unbindMediaController()
        mediaBrowser.disconnect()
    }

    /**
     * Binding first lets the controls reflect the current state before the view is told the player
     * connected.
     */
    override fun onConnected() {
        bindMediaController()

        view.onPlayerConnected()
        if (isReconnecting) {
            isReconnecting = false
            if (isCurrentAudioInPlayer()) {
                // The start action is sent with an empty bundle, carrying no playlist.
                sendStartAudioAction(null)
            } else {
                showPausePlay()
            }
        }
    }

    override fun onConnectionError() {
        showError()
    }

    /**
     * Does nothing without a controller. If the loaded audio is someone else's, controls are shown
     * in the stopped state.
     */
    private fun bindMediaController() {
        mediaBrowser.mediaController?.let {
            it.registerCallback(mediaControllerCallback)
            if (isCurrentAudioInPlayer()) {
                val playbackState = it.playbackState
                updateViewControls(playbackState)
            } else {
                showPausePlay()
                updatePausePlayState(PlaybackStateCompat.STATE_STOPPED)
            }
        }
    }

    private fun unbindMediaController() {
        mediaBrowser.mediaController?.unregisterCallback(mediaControllerCallback)
    }

    /**
     * States other than the listed ones leave the controls unchanged, but the options are always
     * refreshed without animation.
     */
    private fun updateViewControls(playbackState: PlaybackStateCompat) {
        val state = playbackState.state
        when (state) {
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_STOPPED -> {
                showPausePlay()
                updatePausePlayState(state)
            }
            PlaybackStateCompat.STATE_BUFFERING -> {
                showLoader()
            }
            PlaybackStateCompat.STATE_ERROR -> {
                showError()
            }
        }

        updateOptions(false)
    }

    private fun updateOptions(animated: Boolean) {
        updateSummaryOptionValue(animated)
        updateTextOptionValue(animated)
        updateSpeedValue()
    }

    /**
     * Only a connected controller with no metadata leads to startEmptyPlayer; otherwise the toggle
     * runs, and it does nothing without a controller.
     */
    override fun onPausePlayPressed() {
        val mediaController = mediaBrowser.mediaController
        if (mediaBrowser.isConnected() && mediaController != null && mediaController.metadata == null) {
            view.startEmptyPlayer()
        } else {
            toggleAudioPausePlay()
        }
    }

    /**
     * Options, skip buttons and expanded layout are pushed once the view can take updates.
     */
    override fun onViewReady() {
        updateOptions(false)
        restoreView()
        updateIsExpandedLayout(isExpanded())
    }

    override fun restoreView() {
        view.setForwardButtonEnabled(view.canPlayNextAudio())
        view.setBackwardButtonEnabled(view.canPlayPrevAudio())
    }

    /**
     * Tells the service the player is in the foreground and allows auto-skip.
     */
    override fun onViewStarted() {
        isViewStarted = true
        mediaBrowser.sendCustomAction(AudioBriefingService.PLAYER_IN_FOREGROUND_EVENT, Bundle(), null)
    }

    override fun onViewStopped() {
        isViewStarted = false
        mediaBrowser.sendCustomAction(AudioBriefingService.PLAYER_IN_BACKGROUND_EVENT, Bundle(), null)
    }

    /**
     * Makes this browser's controller the current one and starts polling.
     */
    override fun onAppeared() {
        mediaBrowser.setAsCurrentMediaController()
        setUpdateProgressRunnable()
        updateOptions(false)
    }

    /**
     * Sends a stop carrying the headline id only if a headline was started and playback is not
     * stopped; polling stops in every case.
     */
    override fun onDisappeared() {
        val mediaController = mediaBrowser.mediaController
        currentHeadline?.let {
            if (mediaController != null && mediaController.playbackState.state != PlaybackStateCompat.STATE_STOPPED) {
                val bundle = Bundle()
                bundle.putLong(AudioBriefingService.STOP_AUDIO_HEADLINE_ID_KEY, it.id)
                mediaBrowser.sendCustomAction(AudioBriefingService.STOP_AUDIO_ACTION, bundle, null)
            }
        }
        removeUpdateProgressRunnable()
    }

    /**
     * Polling is halted so it does not move the bar under the user's finger.
     */
    override fun onStartedDragging() {
        isDragging = true
        removeUpdateProgressRunnable()
    }

    override fun onDragged(newProgress: Int) {
        val newPosition = getAudioPosition(newProgress)
        if (newPosition != -1L) {
            updateAudioViewTimes(newPosition)
        }
    }

    /**
     * Seeks, then resumes polling after 1000 ms; if the duration is unknown, no seek happens and
     * polling stays stopped.
     */
    override fun onFinishedDragging(newProgress: Int) {
        isDragging = false
        val newPosition = getAudioPosition(newProgress)
        if (newPosition != -1L) {
            seekTo(newPosition)
            ThreadManager.getMainHandler().postDelayed(updateProgressRunnable, 1000)
        }
    }

    /**
     * Inverse of updateAudioViewProgress: progress 250 with a 120,000 ms duration gives 30,000 ms.
     */
    private fun getAudioPosition(newProgress: Int): Long {
        val audioDuration = audioDuration()
        return if (audioDuration != -1L) audioDuration * newProgress.toLong() / viewMaxProgress.toLong() else -1
    }

    /**
     * When disconnected, reconnects and leaves the restart to onConnected through isReconnecting.
     */
    override fun onRefreshPressed() {
        if (mediaBrowser.isConnected()) {
            sendStartAudioAction(null)
            showLoader()
        } else {
            isReconnecting = true
            mediaBrowser.connect()
            showLoader()
        }
    }

    /**
     * Flips the stored flag and animates the view; the expanded layout is not refreshed here.
     */
    override fun onOpenClosePressed() {
        setPlayerExpanded(!isExpanded, true)
    }

    /**
     * Skips the update when the global state already matches.
     */
    override fun onGlobalExpandedChanged(expanded: Boolean) {
        if (isExpanded != expanded) {
            updateIsExpandedLayout(expanded)
        }
    }

    private fun updateIsExpandedLayout(isExpanded: Boolean) {
        this.isExpanded = isExpanded
        view.updateIsExpandedLayout(isExpanded)
    }

    private fun setPlayerExpanded(expanded: Boolean, animated: Boolean) {
        isExpanded = expanded
        view.setPlayerExpanded(expanded, animated)
    }

    /**
     * Any state other than playing, including paused, stopped or buffering, leads to play.
     */
    private fun toggleAudioPausePlay() {
        val mediaController = mediaBrowser.mediaController
        if (mediaController != null) {
            val state = mediaController.playbackState.state
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                mediaController.transportControls?.pause()
            } else {
                mediaController.transportControls?.play()
            }
        }
    }

    /**
     * currentHeadline is set before the check so the URL comparison uses the new headline. Audio
     * that is already ours and playing only refreshes the controls; anything else sends the
     * playlist, index and header flag to the service.
     */
    override fun startPlaylist(indexInPlaylist: Int, playlist: ArrayList<Headline>, playHeader: Boolean) {
        showLoader()
        this.currentHeadline = playlist[indexInPlaylist]

        val mediaController = mediaBrowser.mediaController
        val playbackState = mediaController?.playbackState
        if (isCurrentAudioInPlayer() && playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
            updateViewControls(playbackState)
        } else {
            val bundle = Bundle()
            bundle.putParcelableArrayList(AudioBriefingService.START_AUDIO_ACTION_PLAYLIST_KEY, playlist)
            bundle.putInt(AudioBriefingService.START_AUDIO_ACTION_PLAYLIST_INDEX_KEY, indexInPlaylist)
            bundle.putBoolean(AudioBriefingService.START_AUDIO_ACTION_PLAY_HEADER_KEY, playHeader)

            sendStartAudioAction(bundle)
        }
    }

    private fun sendStartAudioAction(bundle: Bundle?) {
        val newBundle = bundle ?: Bundle()
        mediaBrowser.sendCustomAction(AudioBriefingService.START_AUDIO_ACTION, newBundle, null)
    }

    /**
     * Hides times, resets progress to 0 and disables seeking until playback state arrives.
     */
    private fun showLoader() {
        if (view.isViewReady()) {
            view.setErrorVisible(false)
            view.setAudioControlsVisible(true)
            view.setTimesVisible(false)
            view.setAudioProgress(0)
            view.setAudioProgressEnabled(false)
            view.setPlayButtonVisible(false)
            view.setLoadingVisible(true)
        }
    }

    private fun showPausePlay() {
        if (view.isViewReady()) {
            view.setErrorVisible(false)
            view.setAudioControlsVisible(true)
            view.setTimesVisible(canDisplayTimes())
            view.setAudioProgressEnabled(true)
            view.setLoadingVisible(false)
            view.setPlayButtonVisible(true)
        }
    }

    /**
     * Collapses an expanded player with animation and records the error statistic each time it is
     * shown.
     */
    private fun showError() {
        if (view.isViewReady()) {
            if (isExpanded()) {
                setPlayerExpanded(false, true)
            }
            view.setAudioControlsVisible(false)
            view.setErrorVisible(true)
            statistics.ttsPlayStoryError()
        }
    }

    private fun seekTo(newPosition: Long) {
        mediaBrowser.mediaController?.transportControls?.seekTo(newPosition)
    }

    private fun updatePausePlayState(state: Int) {
        // Both paused and stopped count as paused.
        val isPaused = state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_STOPPED
        if (view.isViewReady()) {
            view.setPlayButtonState(isPaused)
        }
    }

    private fun updateSpeedValue() {
        // A speed of 1.5 is shown as "1.50x".
        val speedValue = String.format(Locale.US, "%1.2fx", settingsManager.getTTSSpeed())
        if (view.isViewReady()) {
            view.setAudioSpeed(speedValue)
        }
    }

    /**
     * The service chooses the next speed; the label changes only when updateOptions next runs.
     */
    override fun onSpeedChangePressed() {
        mediaBrowser.sendCustomAction(AudioBriefingService.NEXT_SPEED_ACTION, Bundle.EMPTY, null)
    }

    /**
     * Stores the inverted value; the statistic receives the value from before the press.
     */
    override fun onSummaryOptionPressed(currentlyEnabled: Boolean) {
        settingsManager.isTTSSummaryEnabled = !currentlyEnabled

        updateSummaryOptionValue(true)

        statistics.ttsSummarySwitch(currentlyEnabled)
    }

    fun updateSummaryOptionValue(animated: Boolean) {
        if (view.isViewReady()) {
            view.setSummaryOption(settingsManager.isTTSSummaryEnabled, animated)
        }
    }

    override fun onTextOptionPressed(currentlyEnabled: Boolean) {
        settingsManager.isTTSTextEnabled = !currentlyEnabled

        updateTextOptionValue(true)

        statistics.ttsTextSwitch(currentlyEnabled)
    }

    fun updateTextOptionValue(animated: Boolean) {
        if (view.isViewReady()) {
            view.setTextOption(settingsManager.isTTSTextEnabled, animated)
        }
    }

    /**
     * Depends only on the constant, not on the connection or the audio.
     */
    override fun canChangeAudioSpeed(): Boolean {
        return Constants.SUPPORT_MARSHMALLOW
    }

    override fun needAutoPlay(): Boolean {
        return needAutoPlay
    }

    override fun setNeedAutoPlay(needAutoPlay: Boolean) {
        Companion.needAutoPlay = needAutoPlay
    }


    /**
     * A single flag shared by all presenter instances, whatever their view type.
     */
    companion object {
        private var needAutoPlay = false
    }
}
