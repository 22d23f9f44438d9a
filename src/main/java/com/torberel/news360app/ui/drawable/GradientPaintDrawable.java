/*
 * Paints its bounds with a top-to-bottom linear gradient, with colors[i] at fraction positions[i]
 * of the height. The shader is rebuilt whenever the bounds change, and draw only fills the bounds
 * with that paint.
 */
package com.torberel.news360app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a vertical gradient: colors[i] at positions[i] of the height, from the
 * top down.
 */
public class GradientPaintDrawable extends Drawable {

    private final int[] colors;

    private final float[] positions;

    private final Paint paint = new Paint();

    public GradientPaintDrawable(int[] colors, float[] positions) {
        this.colors = colors;
        this.positions = positions;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Both x ends are 0, so the color varies only with y. CLAMP keeps the end colors beyond
        // the two ends.
        paint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, colors, positions, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the colors and alpha may let what lies below show
        // through.
        return PixelFormat.TRANSLUCENT;
    }
}
