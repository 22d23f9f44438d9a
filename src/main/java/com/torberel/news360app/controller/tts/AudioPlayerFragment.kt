/*
 * Implements the view half of an MVP audio player as a fragment. In onCreate it builds an
 * AudioPlayerPresenter around a MediaBrowser and starts it before any view exists. Once the layout
 * is inflated and bound, user input from the buttons, seekbar and option rows goes to the
 * presenter, or to the host-supplied Listener for navigation and closing. The presenter pushes
 * state back through the override setters, which look views up with requireView and so need a live
 * view. Lifecycle calls are forwarded in a fixed order: start, then onViewReady after binding,
 * then onViewStarted and onViewStopped, and finally destroy. Colors are reapplied whenever the
 * ColorSchemeManager notifies, and the fragment is registered for that only between onViewCreated
 * and onDestroyView.
 */
package com.torberel.news360app.controller.tts

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.torberel.news360app.R
import com.torberel.news360app.controller.BaseFragment
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager
import com.torberel.news360app.model.deprecated.model.headline.Headline
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.statistics.N360Statistics
import com.torberel.news360app.statistics.N360StatisticsDispatcher
import com.torberel.news360app.tools.DeviceManager
import com.torberel.news360app.tools.UIUtils
import com.torberel.news360app.utils.ViewColorUtils

import java.util.ArrayList

class AudioPlayerFragment : BaseFragment(), ColorSchemeManager.ColorSchemeManagerListener, AudioPlayerContract.View<AudioPlayerPresenter<*>> {

    /**
     * Callbacks the host must supply; playerAnimationRoot is the ViewGroup that animateTransition
     * animates, so it must contain this fragment's view for expand and collapse to be animated.
     */
    interface Listener {
        fun startEmptyPlayer()
        fun skipAudio(offset: Int)
        fun onForwardPressed()
        fun onBackwardPressed()
        fun onClosePressed()
        fun onExpandedChanged(expanded: Boolean)

        val playerAnimationRoot: ViewGroup
        fun canPlayNextAudio(): Boolean
        fun canPlayPrevAudio(): Boolean
        fun onPlayerConnected()
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: AudioPlayerContract.Presenter

    /**
     * Every call goes through ?., so with no listener the events are dropped and canPlayNextAudio
     * and canPlayPrevAudio report false.
     */
    var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val browser = MediaBrowser(activity as Activity)
        presenter = AudioPlayerPresenter(this, browser)
        // Runs before onCreateView, so at this point isViewReady is false and the setters below
        // would throw if called.
        presenter.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No parent is passed, so the layout_* attributes on the layout's root are not resolved
        // against the container.
        return inflater.inflate(R.layout.view_audio_player, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // making sure that there's no way to click on the layout behind
        view.setOnClickListener {

        }
        // All binding finishes before presenter.onViewReady, so the first state the presenter
        // pushes lands on views that already have listeners; bindSeekbar also starts the seekbar
        // disabled.
        applyTypefaces()
        updateColors()
        applyButtons()
        bindSeekbar()
        bindSpeedRow()
        bindSummaryOptionRow()
        bindTextOptionRow()

        // Paired with removeListener in onDestroyView, so onColorSchemeChanged only fires while
        // requireView can succeed.
        colorSchemeManager.addListener(this)
        presenter.onViewReady()
    }

    fun restore() {
        presenter.restoreView()
    }

    override fun startEmptyPlayer() {
        listener?.startEmptyPlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        colorSchemeManager.removeListener(this)
    }

    override fun onStart() {
        super.onStart()
        presenter.onViewStarted()
    }

    override fun onStop() {
        super.onStop()
        presenter.onViewStopped()
    }

    /**
     * Re-queried on every access rather than cached.
     */
    private val isSmartphone: Boolean
        get() = DeviceManager.getInstance(context).isSmartphone()

    override fun onColorSchemeChanged() {
        updateColors()
    }

    /**
     * On a smartphone the background is a flat color and padding stays an all-zero Rect, so the
     * content padding is reset to 0. On a tablet the layered shadow drawable reports padding
     * through getPadding, and that padding is copied to the content so it sits inside the shadow.
     * Icon tints all use the speed text color, while the labels use the settings text color.
     */
    fun updateColors() {
        val audioPlayerBackgroundColor = mainColorScheme.getAudioPlayerBackgroundColor()
        var padding = Rect()
        if (isSmartphone) {
            requireView().findViewById<FrameLayout>(R.id.background).setBackgroundColor(audioPlayerBackgroundColor)
        } else {
            requireView().findViewById<FrameLayout>(R.id.background).background = createTabletBg(audioPlayerBackgroundColor)
            requireView().findViewById<FrameLayout>(R.id.background).background.getPadding(padding)
        }
        requireView().findViewById<LinearLayout>(R.id.content).setPadding(padding.left, padding.top, padding.right, padding.bottom)
        val textColor = mainColorScheme.getSettingsTextColor()
        requireView().findViewById<TextView>(R.id.optionSummary).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.optionText).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.optionSpeed).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.speed).setTextColor(mainColorScheme.getAudioPlayerSpeedTextColor())
        requireView().findViewById<TextView>(R.id.currentTime).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.remainingTime).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.errorText).setTextColor(textColor)
        ViewColorUtils.updateSwitchColor(requireView().findViewById(R.id.switchSummary))
        ViewColorUtils.updateSwitchColor(requireView().findViewById(R.id.switchText))
        requireView().findViewById<ImageView>(R.id.cross).setColorFilter(mainColorScheme.getAudioPlayerSpeedTextColor())
        requireView().findViewById<ImageView>(R.id.errorCross).setColorFilter(mainColorScheme.getAudioPlayerSpeedTextColor())
        requireView().findViewById<ImageView>(R.id.pauseplay).setColorFilter(mainColorScheme.getAudioPlayerSpeedTextColor())
        requireView().findViewById<ImageView>(R.id.forward).setColorFilter(mainColorScheme.getAudioPlayerSpeedTextColor())
        requireView().findViewById<ImageView>(R.id.backward).setColorFilter(mainColorScheme.getAudioPlayerSpeedTextColor())
        requireView().findViewById<ImageView>(R.id.menuOpenClose).setColorFilter(mainColorScheme.getAudioPlayerSpeedTextColor())
        requireView().findViewById<ImageView>(R.id.errorRefresh).setColorFilter(mainColorScheme.getAudioPlayerSpeedTextColor())
        ViewColorUtils.updateProgressBarColor(requireView().findViewById(R.id.loading))
        ViewColorUtils.updateSeekBarColor(requireView().findViewById(R.id.seekbar))
    }

    /**
     * The first array entry draws first, so the shadow lies under the rounded fill; context!!
     * throws if the fragment is detached.
     */
    private fun createTabletBg(color: Int): Drawable {
        val background = createRoundedShape(color)
        val shadow = ContextCompat.getDrawable(context!!, R.drawable.article_player_shadow)
        return LayerDrawable(arrayOf<Drawable?>(shadow, background))
    }

    /**
     * cornerRadii takes eight values, an x/y pair per corner in the order top-left, top-right,
     * bottom-right, bottom-left, so all four corners get the same 4dp radius. The shape is also
     * set directly as the background view's background; in createTabletBg the caller replaces it
     * right away with the layered drawable.
     */
    private fun createRoundedShape(color: Int): Drawable {
        val cornerRadius = UIUtils.convertDipToPixels(4f)
        val res = GradientDrawable()
        res.setShape(GradientDrawable.RECTANGLE)
        res.setColor(color)
        res.cornerRadii = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
        requireView().findViewById<FrameLayout>(R.id.background).background = res
        return res
    }

    /**
     * Only the text labels get the default typeface; the time labels are not set here.
     */
    fun applyTypefaces() {
        val typeface = FontsManager.getInstance(context).getDefaultTypeface()
        requireView().findViewById<TextView>(R.id.optionText).setTypeface(typeface)
        requireView().findViewById<TextView>(R.id.optionSpeed).setTypeface(typeface)
        requireView().findViewById<TextView>(R.id.optionSummary).setTypeface(typeface)
        requireView().findViewById<TextView>(R.id.speed).setTypeface(typeface)
        requireView().findViewById<TextView>(R.id.errorText).setTypeface(typeface)
    }

    /**
     * Playback toggling, menu toggling and refresh go to the presenter. Close, forward and
     * backward go to the listener, and forward and backward first report a statistics event. Both
     * close icons, the normal one and the one in the error layout, close the player.
     */
    private fun applyButtons() {
        requireView().findViewById<ImageView>(R.id.menuOpenClose).setOnClickListener {
            presenter.onOpenClosePressed()
        }
        requireView().findViewById<ImageView>(R.id.cross).setOnClickListener {
            listener?.onClosePressed()
        }
        requireView().findViewById<ImageView>(R.id.errorCross).setOnClickListener {
            listener?.onClosePressed()
        }
        requireView().findViewById<ImageView>(R.id.pauseplay).setOnClickListener {
            presenter.onPausePlayPressed()
        }
        requireView().findViewById<ImageView>(R.id.forward).setOnClickListener {
            N360StatisticsDispatcher.getProxy(context).ttsButtonPressed(N360Statistics.TTSPlayerButtonType.Next)
            listener?.onForwardPressed()
        }
        requireView().findViewById<ImageView>(R.id.backward).setOnClickListener {
            N360StatisticsDispatcher.getProxy(context).ttsButtonPressed(N360Statistics.TTSPlayerButtonType.Prev)
            listener?.onBackwardPressed()
        }
        requireView().findViewById<ImageView>(R.id.errorRefresh).setOnClickListener {
            presenter.onRefreshPressed()
        }
    }

    override fun onGlobalExpandedChanged(expanded: Boolean) {
        presenter.onGlobalExpandedChanged(expanded)
    }

    /**
     * beginDelayedTransition must run before the layout changes so it can record the starting
     * bounds and animate the changes that updateIsExpandedLayout makes next.
     */
    override fun setPlayerExpanded(expanded: Boolean, animate: Boolean) {
        if (animate) {
            animateTransition()
        }

        updateIsExpandedLayout(expanded)
        listener?.onExpandedChanged(expanded)
    }

    /**
     * Only the option layer and the toggle's selected state follow expanded. The seekbar margins,
     * the time labels and the seekbar layer depend on presenter.canDisplayTimes, and the margins
     * are set first because they depend on whether the times are shown.
     */
    override fun updateIsExpandedLayout(expanded: Boolean) {
        updateSeekbarMargins() // are affected by times visibility
        setTimesVisible(presenter.canDisplayTimes())
        expandSeekbarLayer(presenter.canDisplayTimes())
        showOptionLayer(expanded)
        val menuOpenClose = requireView().findViewById<ImageView>(R.id.menuOpenClose)
        menuOpenClose.setSelected(expanded)
    }

    /**
     * ChangeBounds and Fade run together for 300 ms with deceleration; when no listener is set
     * nothing is animated and the layout simply jumps.
     */
    private fun animateTransition() {
        val transitions = TransitionSet()
        transitions.addTransition(ChangeBounds())
        transitions.addTransition(Fade())
        transitions.setDuration(300)
        transitions.setInterpolator(DecelerateInterpolator())
        listener?.let {
            TransitionManager.beginDelayedTransition(it.playerAnimationRoot, transitions)
        }
    }

    /**
     * Passes the playlist and starting index straight to the presenter, which decides what to
     * play.
     */
    fun startAudio(index: Int, playlist: ArrayList<Headline>, autoPlay: Boolean) {
        presenter.startPlaylist(index, playlist, autoPlay)
    }

    fun needAutoPlay(): Boolean {
        return presenter.needAutoPlay()
    }

    fun setNeedAutoPlay(autoPlay: Boolean) {
        presenter.setNeedAutoPlay(autoPlay)
    }

    /**
     * When the times are shown, the seekbar is inset on both sides by the padding dimension to
     * leave room for the time labels; otherwise it spans the full width. Reassigning layoutParams
     * makes the change take effect.
     */
    private fun updateSeekbarMargins() {
        val horizontalPadding = if (presenter.canDisplayTimes()) resources.getDimensionPixelSize(R.dimen.audio_player_seekbar_padding) else 0
        val seekBarLayoutParams = requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).layoutParams as ViewGroup.MarginLayoutParams
        seekBarLayoutParams.leftMargin = horizontalPadding
        seekBarLayoutParams.rightMargin = horizontalPadding
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).layoutParams = seekBarLayoutParams
    }

    /**
     * GONE removes the options from layout entirely, so the player shrinks when collapsed.
     */
    private fun showOptionLayer(show: Boolean) {
        val optionLayer = requireView().findViewById<LinearLayout>(R.id.optionLayer)
        optionLayer.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Collapsed, the background starts half a section lower and the buttons and error rows are
     * pulled up by half a section, so the controls overlap the top edge of the background. With a
     * 48px section, sectionHeight is 24, the background topMargin is 23 and both rows get -24;
     * with 49px, integer division still gives 24. When expanded, all three margins are 0.
     */
    private fun expandSeekbarLayer(expand: Boolean) {
        val sectionHeight = resources.getDimensionPixelSize(R.dimen.audio_player_section_height // half height of the visible part of the player
                ) / 2
        var params: ViewGroup.MarginLayoutParams
        params = requireView().findViewById<FrameLayout>(R.id.background).layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = if (expand) 0 else sectionHeight - 1
        requireView().findViewById<FrameLayout>(R.id.background).layoutParams = params
        params = requireView().findViewById<LinearLayout>(R.id.buttons).layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = if (expand) 0 else -sectionHeight
        requireView().findViewById<LinearLayout>(R.id.buttons).layoutParams = params
        params = requireView().findViewById<LinearLayout>(R.id.error).layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = if (expand) 0 else -sectionHeight
        requireView().findViewById<LinearLayout>(R.id.error).layoutParams = params
    }

    /**
     * The seekbar stays disabled until the presenter calls setAudioProgressEnabled(true).
     */
    private fun bindSeekbar() {
        setAudioProgressEnabled(false)
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                presenter.onStartedDragging()
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set by setAudioProgress arrives with fromUser false, so presenter
                // updates are not echoed back as drags.
                if (fromUser) {
                    presenter.onDragged(progress)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                presenter.onFinishedDragging(seekBar.progress)
            }
        })
    }

    /**
     * Row visibility is decided once, at bind time, from canChangeAudioSpeed, and this class does
     * not re-evaluate it later.
     */
    private fun bindSpeedRow() {
        requireView().findViewById<FrameLayout>(R.id.optionSpeedRow).setOnClickListener {
            presenter.onSpeedChangePressed()
        }
        requireView().findViewById<FrameLayout>(R.id.optionSpeedRow).visibility = if (presenter.canChangeAudioSpeed()) View.VISIBLE else View.GONE
    }

    /**
     * A row click does not toggle the switch itself. It sends the current checked state, and the
     * presenter answers through setSummaryOption.
     */
    private fun bindSummaryOptionRow() {
        requireView().findViewById<FrameLayout>(R.id.optionSummaryRow).setOnClickListener {
            presenter.onSummaryOptionPressed(requireView().findViewById<SwitchCompat>(R.id.switchSummary).isChecked)
        }
    }

    /**
     * Same pattern as the summary row, with the presenter answering through setTextOption.
     */
    private fun bindTextOptionRow() {
        requireView().findViewById<FrameLayout>(R.id.optionTextRow).setOnClickListener {
            presenter.onTextOptionPressed(requireView().findViewById<SwitchCompat>(R.id.switchText).isChecked)
        }
    }

    /**
     * Without animation, jumpDrawablesToCurrentState snaps the thumb to its new position instead
     * of sliding it.
     */
    override fun setSummaryOption(enabled: Boolean, animate: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.switchSummary).isChecked = enabled
        if (!animate) {
            requireView().findViewById<SwitchCompat>(R.id.switchSummary).jumpDrawablesToCurrentState()
        }
    }

    override fun setTextOption(enabled: Boolean, animate: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.switchText).isChecked = enabled
        if (!animate) {
            requireView().findViewById<SwitchCompat>(R.id.switchText).jumpDrawablesToCurrentState()
        }
    }

    /**
     * GONE here, unlike the INVISIBLE used by the play button and the time labels, so hidden
     * controls free their space.
     */
    override fun setAudioControlsVisible(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.buttons).visibility = getVisibleOrGone(visible)
    }

    override fun setErrorVisible(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.error).visibility = getVisibleOrGone(visible)
    }

    /**
     * Skipped while the fragment has no context, because ContextCompat.getDrawable needs one.
     */
    override fun setPlayButtonState(playing: Boolean) {
        val context = context
        if (context != null) {
            val resource = if (playing) R.drawable.tts_play else R.drawable.tts_pause
            requireView().findViewById<ImageView>(R.id.pauseplay).setImageDrawable(ContextCompat.getDrawable(context, resource))
        }
    }

    /**
     * INVISIBLE keeps the button's space, so swapping it with the loading indicator does not shift
     * the layout.
     */
    override fun setPlayButtonVisible(visible: Boolean) {
        requireView().findViewById<ImageView>(R.id.pauseplay).visibility = getVisibility(visible)
    }

    override fun setLoadingVisible(visible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = getVisibility(visible)
    }

    override fun setAudioProgress(progress: Int) {
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).progress = progress
    }

    override fun setAudioProgressEnabled(enabled: Boolean) {
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar).isEnabled = enabled
    }

    override fun setAudioCurrentTime(time: String) {
        requireView().findViewById<TextView>(R.id.currentTime).text = time
    }

    override fun setAudioRemainingTime(time: String) {
        requireView().findViewById<TextView>(R.id.remainingTime).text = time
    }

    override fun setTimesVisible(visible: Boolean) {
        requireView().findViewById<TextView>(R.id.currentTime).visibility = getVisibility(visible)
        requireView().findViewById<TextView>(R.id.remainingTime).visibility = getVisibility(visible)
    }

    /**
     * Disabled navigation buttons are dimmed to 0.4 alpha by updateNavigationButtonAlpha, which
     * reads isEnabled, so the flag must be set first.
     */
    override fun setForwardButtonEnabled(enabled: Boolean) {
        requireView().findViewById<ImageView>(R.id.forward).isEnabled = enabled
        updateNavigationButtonAlpha(requireView().findViewById(R.id.forward))
    }

    override fun setBackwardButtonEnabled(enabled: Boolean) {
        requireView().findViewById<ImageView>(R.id.backward).isEnabled = enabled
        updateNavigationButtonAlpha(requireView().findViewById(R.id.backward))
    }

    private fun updateNavigationButtonAlpha(button: ImageView) {
        button.alpha = if (button.isEnabled) 1.0f else 0.4f
    }

    override fun setAudioSpeed(speedText: String) {
        requireView().findViewById<TextView>(R.id.speed).text = speedText
    }

    /**
     * Forwarded so the presenter can react to the player showing on screen.
     */
    fun onAppeared() {
        presenter.onAppeared()
    }

    fun onDisappeared() {
        presenter.onDisappeared()
    }

    /**
     * Computed by the presenter on every read.
     */
    val currentAudioPlayerUrl: String?
        get() = presenter.getCurrentAudioPlayerUrl()

    /**
     * view is null before onCreateView and after onDestroyView; the presenter can check this
     * before calling setters that use requireView.
     */
    override fun isViewReady(): Boolean {
        return view != null
    }

    /**
     * Presenter-originated requests are relayed to the host listener, which owns the playlist
     * position.
     */
    override fun skipAudio(offset: Int) {
        listener?.skipAudio(offset)
    }

    override fun onPlayerConnected() {
        listener?.onPlayerConnected()
    }

    /**
     * Returns false when no listener is attached.
     */
    override fun canPlayNextAudio(): Boolean {
        return listener?.canPlayNextAudio() ?: false
    }

    override fun canPlayPrevAudio(): Boolean {
        return listener?.canPlayPrevAudio() ?: false
    }

    fun isExpanded(): Boolean {
        return presenter.isExpanded()
    }

    /**
     * Hidden views keep their layout space, unlike getVisibleOrGone below, which collapses them.
     */
    private fun getVisibility(visible: Boolean): Int {
        return if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun getVisibleOrGone(visible: Boolean): Int {
        return if (visible) View.VISIBLE else View.GONE
    }

}
