/*
 * Holds a corner radius and whether it is a pixel size or a fraction of width. parseAttributes
 * reads it from the RoundedLayout cornerRadius attribute, and getCornerRadiusX turns it into
 * pixels for a given width.
 */
package com.torberel.news360app.ui.view.rounded;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.torberel.news360app.ui.R;

public class RoundedDrawer {

    public enum Mode {
        ABSOLUTE,
        RELATIVE
    }

    private float cornerRadius;
    private Mode mode;

    public void setCornerRadius(float value, Mode mode) {
        this.cornerRadius = value;
        this.mode = mode;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Dimension values set an absolute radius and plain floats a relative one; any other type or a
     * missing attribute keeps the earlier settings, which start as 0 with a null mode.
     */
    public void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedLayout);

        TypedValue value = new TypedValue();
        if (array.getValue(R.styleable.RoundedLayout_cornerRadius, value)) {
            if (value.type == TypedValue.TYPE_DIMENSION) {
                setCornerRadius(array.getDimension(R.styleable.RoundedLayout_cornerRadius, 0), Mode.ABSOLUTE);
            }
            else if(value.type == TypedValue.TYPE_FLOAT) {
                setCornerRadius(array.getFloat(R.styleable.RoundedLayout_cornerRadius, 0), Mode.RELATIVE);
            }
        }

        array.recycle();
    }

    /**
     * Relative values are capped at 1 before scaling by width; e.g. 0.1 at width 300 gives 30, and
     * 2.5 gives 300. Absolute or null mode returns the stored value unchanged.
     */
    public float getCornerRadiusX(int width) {
        float result = getCornerRadius();
        if(getMode() == Mode.RELATIVE) {
            result = Math.min(1, result) * width;
        }
        return result;
    }
}
