/*
 * Clips its children to a rounded outline. The outline provider asks RoundedDrawer for the radius
 * at the current width. It builds a rounded rectangle inside the padding, or a plain full-size
 * rectangle when rounding is disabled, and setClipToOutline applies it. setCornerRadius and
 * setRoundType invalidate both outline and drawing so changes show. Only the two-argument
 * constructor reads XML attributes; the one-argument one starts with radius 0.
 */
package com.torberel.news360app.ui.view.rounded;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class RoundedFrameLayout extends FrameLayout {

    private final RoundedDrawer roundedDrawer = new RoundedDrawer();

    public enum RoundType {
        Disabled,
        RoundAllCorners,
        RoundTopCorners
    }

    private RoundType roundType = RoundType.RoundAllCorners;

    public RoundedFrameLayout(Context context) {
        super(context);
        init();
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        roundedDrawer.parseAttributes(context, attrs);
    }

    @SuppressLint("NewApi")
    private void init() {
        setWillNotCacheDrawing(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = getWidth();
                int height = getHeight();

                if(isRoundEnabled()) {
                    float cornerRadius = getRoundedDrawer().getCornerRadiusX(width);
                    Rect rectPadding = new Rect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
                    if (roundType == RoundType.RoundTopCorners) {
                        // For top-only rounding the bottom edge moves down by the radius, so
                        // without bottom padding the lower curves fall outside the view; e.g.
                        // height 200 and radius 16 give a bottom of 216.
                        rectPadding.bottom = (int) (rectPadding.bottom + cornerRadius);
                    }
                    outline.setRoundRect(rectPadding, cornerRadius);
                } else {
                    // Disabled rounding ignores padding and clips to the full bounds.
                    outline.setRect(0, 0, width, height);
                }
            }
        });

        setClipToOutline(true);
    }

    private RoundedDrawer getRoundedDrawer() {
        return roundedDrawer;
    }

    public void setCornerRadius(float value, RoundedDrawer.Mode mode) {
        getRoundedDrawer().setCornerRadius(value, mode);
        invalidateOutline();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if(!canvas.isHardwareAccelerated()) {
            destroyDrawingCache();
        }
    }

    public boolean isRoundEnabled() {
        return roundType != RoundType.Disabled;
    }

    public void setRoundType(RoundType type) {
        // Setting the same type again does nothing, which skips a needless outline rebuild and
        // redraw.
        if(roundType != type) {
            this.roundType = type;
            invalidateOutline();
            invalidate();
        }
    }
}
