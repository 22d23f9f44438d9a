/*
 * Shows a small anchored popup that advertises a premium feature, optionally with a try-TTS
 * button, and reports button taps to a Listener. showPopup builds the content view, measures it
 * and wraps it in a focusable PopupWindow. It then picks an arrow side from where the anchor sits
 * on screen, swaps in the matching background and places the window next to the anchor's visible
 * center. The window is kept in popupWindow so that dismiss and the button handlers can close it,
 * and taps are reported only while listener is set.
 */
package com.torberel.news360app.controller.premium

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torberel.news360app.R
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.tools.UIUtils

class PremiumFeaturePopupPresenter {

    /**
     * Which side of the popup points at the anchor; defineArrowPosition chooses it, and it drives
     * both the background and the offsets.
     */
    enum class ArrowPosition {
        TopRight,
        Top,
        Bottom
    }

    /**
     * The last window shown; dismiss() closes it but leaves it assigned.
     */
    var popupWindow: PopupWindow? = null

    /**
     * Receives button taps; when null, a tap only closes the popup.
     */
    var listener: Listener? = null

    fun showPopup(anchor: View, showTryTTS: Boolean) {
        // Any previous popup is closed before the new one replaces it, so this presenter keeps at
        // most one popup on screen.
        if (popupWindow != null) {
            dismiss()
        }

        val popup = createPopupWindow(anchor, showTryTTS)
        showPopupWindow(popup, anchor)
        popupWindow = popup
    }

    private fun createPopupWindow(view: View, showTryTTS: Boolean): PopupWindow {
        val context = view.context

        //now we should measure size
        val popup = createView(context, showTryTTS)
        //make measure in order to view will contain all needed info
        popup.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        //now we have width and height of the view
        //use it in order to create popup
        val popupWindow =
            PopupWindow(popup, popup.measuredWidth, popup.measuredHeight, true)

        // A transparent window background together with isOutsideTouchable lets touches outside
        // the window close it; the visible background is set on the content view instead.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        // The content must be focusable in touch mode to receive the key events handled below.
        popupWindow.contentView.isFocusableInTouchMode = true
        popupWindow.contentView.setOnKeyListener(object: View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // The menu key closes the popup; the dismissal is posted so it runs after the
                // current key handling, and returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    popupWindow.contentView.post {
                        popupWindow.dismiss()
                    }

                    return true
                }

                return false
            }
        })

        popupWindow.animationStyle = R.style.popups_animation_style

        return popupWindow
    }

    private fun showPopupWindow(popupWindow: PopupWindow, view: View) {
        val anchorGlobalCenter: Point = getAnchorGlobalCenter(view)

        // Offsets are relative to the anchor's center; the default centers the popup horizontally
        // on it.
        var xOffset = -popupWindow.contentView.measuredWidth / 2
        var yOffset = 0

        val arrowPosition = defineArrowPosition(popupWindow, view)
        // The arrow side is chosen from the size measured without a background, then
        // setPopupWindowBg re-measures with the new background, so xOffset is recomputed on the
        // next line from the possibly different width.
        setPopupWindowBg(popupWindow, getBg(arrowPosition, view.context))
        xOffset = -popupWindow.contentView.measuredWidth / 2

        when(arrowPosition) {
            // The popup's right edge lines up with the anchor's right edge; for example, a 400 px
            // popup and an 80 px anchor give xOffset = -400 + 40 = -360 from the center.
            ArrowPosition.TopRight -> {
                xOffset = -popupWindow.contentView.measuredWidth + view.width / 2
            }
            ArrowPosition.Bottom -> {
                // The popup is lifted by its full height so it sits above the anchor center.
                yOffset = -popupWindow.contentView.measuredHeight
            }
            else -> {}
        }

        // The popup is nudged 10dp away from the anchor center (down for Top and TopRight, up for
        // Bottom), and TopRight is also shifted 4dp left.
        val arrowOffset = getArrowOffset(arrowPosition, popupWindow)
        yOffset += arrowOffset.y
        xOffset += arrowOffset.x

        // With NO_GRAVITY these are absolute coordinates in the root view's window.
        popupWindow.showAtLocation(
            view.rootView,
            Gravity.NO_GRAVITY,
            anchorGlobalCenter.x + xOffset,
            anchorGlobalCenter.y + yOffset
        )
    }

    private fun setPopupWindowBg(window: PopupWindow, bg: Drawable) {
        // The content is re-measured and its size copied into the window, so the window matches
        // the content with its new background.
        window.contentView.setBackgroundDrawable(bg)
        window.contentView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        //now we have width and height of the view
        //use it in order to create popup
        window.width = window.contentView.measuredWidth
        window.height = window.contentView.measuredHeight
    }

    private fun defineArrowPosition(popupWindow: PopupWindow, view: View)
            : ArrowPosition {
        // Assumes the popup hangs below the anchor center and is centered on it, then checks which
        // screen edge that would cross.
        val anchorGlobalCenter = getAnchorGlobalCenter(view)

        val windowHeight = UIUtils.getWindowHeight(view.context)
        val windowWidth = UIUtils.getWindowWidth(view.context)

        val yEdge = anchorGlobalCenter.y + popupWindow.contentView.measuredHeight
        val xEdge = anchorGlobalCenter.x + popupWindow.contentView.measuredWidth / 2

        var arrowPosition = ArrowPosition.Top

        // For example, a 1080 px window, an anchor center at x 1000 and a 400 px popup give xEdge
        // 1200, which picks TopRight if the bottom still fits; a bottom overflow picks Bottom
        // whatever x is, and otherwise Top is used.
        if (xEdge > windowWidth && yEdge < windowHeight) {
            arrowPosition = ArrowPosition.TopRight
        } else if (yEdge > windowHeight) {
            arrowPosition = ArrowPosition.Bottom
        }

        return arrowPosition
    }

    private fun getAnchorGlobalCenter(view: View): Point {
        val rect = Rect()

        // Takes the center of the anchor's visible part in global coordinates, so a partly hidden
        // anchor gives the center of what is shown.
        view.getGlobalVisibleRect(rect)

        return Point(rect.centerX(), rect.centerY())
    }

    private fun getBg(position: ArrowPosition, context: Context): Drawable {
        val bgId: Int = when (position) {
            ArrowPosition.TopRight -> R.drawable.premium_feature_popup
            ArrowPosition.Bottom -> R.drawable.hint_bg_square_bottom
            else -> R.drawable.hint_bg_square_top
        }

        // Throws if the drawable cannot be loaded.
        return ContextCompat.getDrawable(context, bgId)!!
    }

    private fun getArrowOffset(position: ArrowPosition, window: PopupWindow): Point {
        // The dp values are converted to pixels for the current screen density.
        val arrowYOffset = UIUtils.convertDipToPixels(10f).toInt()
        val arrowXOffset = 0

        var point = Point(0, 0)

        when (position) {
            ArrowPosition.TopRight -> {
                val diff = 4f
                point = Point(
                    -UIUtils.convertDipToPixels(diff).toInt(),
                    arrowYOffset
                )
            }
            ArrowPosition.Bottom -> {
                point = Point(arrowXOffset, -arrowYOffset)
            }
            ArrowPosition.Top -> {
                point = Point(arrowXOffset, arrowYOffset)
            }
        }

        return point
    }

    private fun createView(context: Context, showTryTTS: Boolean): View {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(
            R.layout.view_premium_feature_popup,
            null
        )

        bindPopup(view, showTryTTS, context)

        return view
    }

    private fun bindPopup(view: View, showTryTTS: Boolean, context: Context) {
        //Bind text view.
        val textView = view.findViewById<TextView>(R.id.text_view)
        // The text depends on showTryTTS, and the try button is set to GONE when unused so it
        // takes no space when the view is measured.
        val textRes = if (showTryTTS) R.string.premium_feature_popup_try_tts_text else R.string.premium_feature_popup_text
        textView.text = context.getString(textRes)

        //Bind TryTTS button.
        val tryTTSButton = view.findViewById<TextView>(R.id.try_tts_button)
        tryTTSButton.visibility = if (showTryTTS) View.VISIBLE else View.GONE

        //Use correct fonts.
        applyTypefaces(view)

        //Bind buttons.
        bindButtons(view)
    }

    private fun applyTypefaces(view: View) {
        val textView = view.findViewById<TextView>(R.id.text_view)
        applyTextViewTypeface(textView)

        val learnMoreButton = view.findViewById<TextView>(R.id.learn_more_button)
        applyTextViewTypeface(learnMoreButton)

        val tryTTSButton = view.findViewById<TextView>(R.id.try_tts_button)
        applyTextViewTypeface(tryTTSButton)
    }

    /**
     * Each text view gets the app's default typeface from FontsManager.
     */
    private fun applyTextViewTypeface(textView: TextView) {
        val fontsManager = FontsManager.getInstance(
            textView.context
        )
        textView.typeface = fontsManager.getDefaultTypeface()
    }

    private fun bindButtons(view: View) {
        val learnMoreButton = view.findViewById<TextView>(R.id.learn_more_button)
        // Each button reports to the listener first and then closes the popup.
        learnMoreButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onLearnMorePressed()
                dismiss()
            }
        })

        val tryTTSButton = view.findViewById<TextView>(R.id.try_tts_button)
        tryTTSButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onTryTTSPressed()
                dismiss()
            }
        })
    }

    /**
     * Does nothing if no popup has been shown yet.
     */
    fun dismiss() {
        popupWindow?.dismiss()
    }

    /**
     * Implemented by the owner to handle the two popup buttons.
     */
    interface Listener {
        fun onLearnMorePressed()
        fun onTryTTSPressed()
    }
}
