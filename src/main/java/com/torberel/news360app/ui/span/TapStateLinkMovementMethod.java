/*
 * Tracks which TapStateSpan is under a touch in a TextView and switches its pressed state, while
 * every event still goes on to LinkMovementMethod for the usual link handling. A down event
 * presses the span under the finger. A move off that span releases it, and so do up and cancel.
 * The single instance from getInstance keeps the pressed span in a field, so all TextViews that
 * use it share that state.
 */
package com.torberel.news360app.ui.span;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that also shows the pressed state of the TapStateSpan under the finger.
 */
public class TapStateLinkMovementMethod extends LinkMovementMethod {

    private static TapStateLinkMovementMethod instance;

    private TapStateSpan pressedSpan;

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static TapStateLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new TapStateLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            setPressedSpan(widget, findSpan(widget, buffer, event));
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A move only releases the pressed span. Sliding onto another span does not press it.
            if (pressedSpan != null && findSpan(widget, buffer, event) != pressedSpan) {
                setPressedSpan(widget, null);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressedSpan(widget, null);
        }
        // Returns the parent's result, so link clicks and selection behave as in
        // LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Releases the old span before pressing the new one, and null just releases. The invalidate
     * redraws the widget so the span shows its new state.
     */
    private void setPressedSpan(TextView widget, TapStateSpan span) {
        if (pressedSpan != null) {
            pressedSpan.setPressed(false);
        }
        pressedSpan = span;
        if (pressedSpan != null) {
            pressedSpan.setPressed(true);
        }
        widget.invalidate();
    }

    private TapStateSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Turns view coordinates into layout coordinates. For example, x 100 with 16 px total left
        // padding and no scroll gives 84.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // There is no layout before the first layout pass, so nothing is pressed then.
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // A zero-length range returns the spans that touch the offset, and the first one returned
        // is used.
        TapStateSpan[] spans = buffer.getSpans(offset, offset, TapStateSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
