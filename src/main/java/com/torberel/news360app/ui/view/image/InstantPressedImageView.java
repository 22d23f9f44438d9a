/*
 * Shows the pressed state as soon as a finger touches down, without waiting for a tap delay.
 * ACTION_DOWN is handled here and never reaches ImageView: it sets pressed and moves the drawable
 * hotspot to the touch point when the view is enabled and clickable. ACTION_UP goes to the
 * superclass for click handling, after which pressed is cleared.
 */
package com.torberel.news360app.ui.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class InstantPressedImageView extends AppCompatImageView {

    public InstantPressedImageView(Context context) {
        super(context);
    }
    public InstantPressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public InstantPressedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (isEnabled() && isClickable()) {
                setPressed(true);

                drawableHotspotChanged(x, y);
            }

            // Down is claimed even when the view is disabled or not clickable, so the rest of the
            // gesture is still delivered here.
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handled = super.onTouchEvent(event);

            setPressed(false);
        } else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }
}
