/*
 * Declares the two sides of the audio player screen: a passive View that the presenter drives with
 * visibility, progress, time and option updates, and a Presenter that the view calls on user input
 * and lifecycle events. Most View setters only show state the presenter computed. The presenter
 * asks the View for playlist facts such as canPlayNextAudio and tells it to skipAudio or
 * startEmptyPlayer. The View in turn forwards taps, drags and lifecycle steps such as onViewReady,
 * onAppeared and onDisappeared to the Presenter.
 */
package com.torberel.news360app.controller.tts

import com.torberel.news360app.controller.BasePresenter
import com.torberel.news360app.controller.BaseView
import com.torberel.news360app.model.deprecated.model.headline.Headline

interface AudioPlayerContract {

    interface View<T : Presenter> : BaseView<T> {

        fun setAudioControlsVisible(visible: Boolean)

        fun setLoadingVisible(visible: Boolean)

        fun setErrorVisible(visible: Boolean)

        fun setTimesVisible(visible: Boolean)

        fun setPlayButtonVisible(visible: Boolean)

        fun setPlayButtonState(playing: Boolean)

        /**
         * Progress is on a scale where 1000 marks the end of the audio; the presenter derives it
         * from position and duration.
         */
        fun setAudioProgress(progress: Int)

        fun setAudioProgressEnabled(enabled: Boolean)

        fun setAudioCurrentTime(time: String)

        /**
         * Receives the remaining time already prefixed with "-", e.g. "-02:15".
         */
        fun setAudioRemainingTime(time: String)

        fun setAudioSpeed(speed: String)

        fun setTextOption(enabled: Boolean, animated: Boolean)

        fun setSummaryOption(enabled: Boolean, animated: Boolean)

        fun setPlayerExpanded(expanded: Boolean, animated: Boolean)

        fun canPlayNextAudio(): Boolean

        fun canPlayPrevAudio(): Boolean

        fun setForwardButtonEnabled(enabled: Boolean)

        fun setBackwardButtonEnabled(enabled: Boolean)

        /**
         * Called only when auto-play is on and the service reports it is skipping to a next
         * playlist index.
         */
        fun skipAudio(indexInPlaylist: Int)

        fun updateIsExpandedLayout(isExpanded: Boolean)

        /**
         * Called when play is pressed while connected but no audio metadata is loaded yet.
         */
        fun startEmptyPlayer()

        fun isViewReady(): Boolean

        fun onPlayerConnected()

        fun onGlobalExpandedChanged(expanded: Boolean)
    }

    interface Presenter : BasePresenter {

        fun onPausePlayPressed()

        fun onViewReady()

        fun onViewStarted()

        fun onViewStopped()

        fun onAppeared()

        fun onDisappeared()

        fun onStartedDragging()

        /**
         * Same 0 to 1000 scale as setAudioProgress; while dragging only the time labels change.
         */
        fun onDragged(newProgress: Int)

        fun onFinishedDragging(newProgress: Int)

        fun onRefreshPressed()

        fun onOpenClosePressed()

        fun onGlobalExpandedChanged(expanded: Boolean)

        fun canDisplayTimes(): Boolean

        fun onSpeedChangePressed()

        fun onSummaryOptionPressed(currentlyEnabled: Boolean)

        fun onTextOptionPressed(currentlyEnabled: Boolean)

        fun restoreView()

        /**
         * indexInPlaylist must be a valid index into playlist, because the presenter reads that
         * entry directly.
         */
        fun startPlaylist(indexInPlaylist: Int, playlist: ArrayList<Headline>, playHeader: Boolean)

        fun isExpanded(): Boolean

        fun getCurrentAudioPlayerUrl(): String?

        fun canChangeAudioSpeed(): Boolean

        /**
         * The auto-play flag is held in the presenter's companion, so every presenter instance
         * reads and writes the same value.
         */
        fun needAutoPlay(): Boolean

        fun setNeedAutoPlay(needAutoPlay: Boolean)
    }
}
