package com.torberel.news360app.view.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A hint bubble around the text view its layout gives it (id text): show makes it visible and
 * hides it again after the given duration.
 */
public class HintView extends FrameLayout {

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public HintView(Context context) {
        super(context);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(long duration) {
        removeCallbacks(hideRunnable);
        setVisibility(View.VISIBLE);
        postDelayed(hideRunnable, duration);
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding from outside cancels a pending hide, so a later show starts a full duration.
        if (visibility != View.VISIBLE) {
            removeCallbacks(hideRunnable);
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
