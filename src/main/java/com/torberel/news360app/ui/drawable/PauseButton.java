/*
 * Draws a pause symbol of two white bars, centred in the shape, optionally on a dark translucent
 * circle whose diameter is the shape's smaller side.
 */
package com.torberel.news360app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * Two white pause bars, by default on a dark translucent circle (the big button over a video).
 */
public class PauseButton extends Shape {

    private final boolean withCircle;

    public PauseButton() {
        this(true);
    }

    public PauseButton(boolean withCircle) {
        this.withCircle = withCircle;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (withCircle) {
            paint.setColor(0x88000000);
            canvas.drawCircle(cx, cy, size / 2f, paint);
            // With the circle, the bars span half of its diameter.
            size *= 0.5f;
        }
        float half = size / 2f;
        // Each bar is a third of the symbol, which leaves a third between them. For 100 by 80 with
        // the circle, size 40 gives bars from cx-20 to cx-6.7 and from cx+6.7 to cx+20.
        float bar = size / 3f;
        paint.setColor(Color.WHITE);
        canvas.drawRect(cx - half, cy - half, cx - half + bar, cy + half, paint);
        canvas.drawRect(cx + half - bar, cy - half, cx + half, cy + half, paint);
    }
}
