package com.torberel.news360app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

/**
 * A white play triangle, by default on a dark translucent circle (the big button over a video).
 */
public class PlayButton extends Shape {

    private final boolean withCircle;

    private final Path path = new Path();

    public PlayButton() {
        this(true);
    }

    public PlayButton(boolean withCircle) {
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
            size *= 0.5f;
        }
        // The triangle is shifted right a little so it looks centred.
        float half = size / 2f;
        path.reset();
        path.moveTo(cx - half * 0.7f, cy - half);
        path.lineTo(cx + half, cy);
        path.lineTo(cx - half * 0.7f, cy + half);
        path.close();
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }
}
