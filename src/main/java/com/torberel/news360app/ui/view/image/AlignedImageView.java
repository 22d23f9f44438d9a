/*
 * Shifts a center-cropped image so that marked regions stay in view instead of the plain center.
 * onDraw adds a translation from createMatrix to the canvas before ImageView draws. ImageView's
 * own center-crop is already applied, so the translation first undoes that centering and then
 * moves the focus point to the middle. During a resize, setFinishSize records focus centers for
 * the current and target sizes. Each draw then interpolates between them by how far the view's
 * height or width has moved, until clearFinishSize ends that mode.
 */
package com.torberel.news360app.ui.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

public class AlignedImageView extends AppCompatImageView {

    /**
     * Regions as fractions of the drawable's width and height, since centers derived from them are
     * multiplied by the scaled image size.
     */
    private List<? extends RectF> rects;

    private int startWidth;
    private int finishWidth;
    private int startHeight;
    private int finishHeight;

    private float startVCenter;
    private float startHCenter;

    private float finishVCenter;
    private float finishHCenter;

    public AlignedImageView(Context context) {
        super(context);
    }

    public AlignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRects(List<? extends RectF> rects) {
        this.rects = rects;
        invalidate();
    }

    public List<? extends RectF> getRects() {
        return rects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The translation is added only for center-crop with a drawable of positive intrinsic size
        // and a non-empty rects list; otherwise the image draws as a plain ImageView would.
        if(needUpdatePosition()) {
            canvas.concat(createMatrix());
        }

        super.onDraw(canvas);
    }

    private boolean needUpdatePosition() {
        boolean isCenterCrop = getScaleType() == ScaleType.CENTER_CROP;
        boolean isValidDrawable = getDrawable() != null && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0;
        boolean isNotEmptyRects = rects != null && rects.size() > 0;

        return isCenterCrop && isValidDrawable && isNotEmptyRects;
    }

    private Matrix createMatrix() {
        Rect srcRect = new Rect(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Rect dstRect = new Rect(0, 0, getWidth(), getHeight());

        // Center-crop scale: the larger of the two ratios, so the image covers the view on both
        // axes.
        float bitmapRatio = getMultiplierFill(srcRect, dstRect);

        float vcenter;
        float hcenter;

        // While a target size is set, the focus moves linearly from the start center to the finish
        // center rather than being recomputed for the current size.
        if(inAnimation()) {
            float interpolatedTime = getInterpolatedTime(dstRect);

            float vCenterDiff = finishVCenter - startVCenter;
            float hCenterDiff = finishHCenter - startHCenter;

            vcenter = startVCenter + vCenterDiff * interpolatedTime;
            hcenter = startHCenter + hCenterDiff * interpolatedTime;
        } else {
            vcenter = findVerticalCenter(srcRect, dstRect, bitmapRatio);
            hcenter = findHorizontalCenter(srcRect, dstRect, bitmapRatio);
        }

        // Offsets that put the focus point at the view's middle; e.g. view width 400, image width
        // 300 scaled by 2 to 600, hcenter 0.25 gives 200 - 150 = 50.
        int movingVVal = (int) (getWidth() * 0.5f - srcRect.width() * bitmapRatio * hcenter);
        int movingHVal = (int) (getHeight() * 0.5f - srcRect.height() * bitmapRatio * vcenter);
        int minX = getWidth() - (int) (srcRect.width() * bitmapRatio);
        int minY = getHeight() - (int) (srcRect.height() * bitmapRatio);

        // Clamping keeps the image covering the view: x stays between view width minus scaled
        // width and 0, so in the example 50 becomes 0 (range -200 to 0) and no gap opens on the
        // left.
        movingVVal = Math.max(minX, Math.min(movingVVal, 0));

        movingHVal = Math.max(minY, Math.min(movingHVal, 0));

        // ImageView's center-crop has already shifted the image by half the overflow, here (400 -
        // 600) / 2 = -100; subtracting it gives a net translate of 100, which leaves the image's
        // left edge at 0.
        int centeringV = (int) ((this.getWidth() - srcRect.width() * bitmapRatio) * 0.5f);
        int centeringH = (int) ((this.getHeight() - srcRect.height() * bitmapRatio) * 0.5f);

        movingVVal -= centeringV;
        movingHVal -= centeringH;

        Matrix imgMatrix = new Matrix();
        imgMatrix.setTranslate(movingVVal, movingHVal);

        return imgMatrix;
    }

    /**
     * Returns the vertical focus as a fraction of image height, 0.5 when the scaled image is no
     * taller than the view. Starting from the first rect, each later one is merged only if the
     * combined span, in scaled pixels, stays under 90% of the view height. Merging follows list
     * order, and a rejected rect leaves the box unchanged for the next ones.
     */
    private float findVerticalCenter(Rect srcRect, Rect dstRect, float bitmapRatio) {
        float vcenter = 0.5f;

        int scaledHeight = (int) (srcRect.height() * bitmapRatio);

        if (scaledHeight > dstRect.height() && rects != null && rects.size() != 0) {
            RectF topMost = new RectF(rects.get(0));

            for (int i = 1; i < rects.size(); i++) {
                RectF fd = rects.get(i);

                float dif;

                // The span runs from the higher top to the lower bottom; e.g. scaled height 1000,
                // view 500, box 0.1 to 0.3 and rect 0.2 to 0.5 give 400, under 450, so they merge.
                if (fd.top < topMost.top) {
                    dif = scaledHeight * (Math.max(topMost.bottom, fd.bottom) - fd.top);
                } else {
                    dif = scaledHeight * (Math.max(topMost.bottom, fd.bottom) - topMost.top);
                }

                if (dif < dstRect.height() * 0.9f) {
                    topMost.union(fd);
                }
            }

            // A merged box with zero width or height keeps the default 0.5.
            if (topMost.width() > 0 && topMost.height() > 0) {
                vcenter = topMost.top + topMost.height() * 0.5f;
            }
        }

        return vcenter;
    }

    /**
     * Same procedure on the horizontal axis, merging by left and right edges; the box still needs
     * positive width and height to replace the 0.5 default.
     */
    private float findHorizontalCenter(Rect srcRect, Rect dstRect, float bitmapRatio) {
        float hcenter = 0.5f;

        int scaledWidth = (int) (srcRect.width() * bitmapRatio);

        if (scaledWidth > dstRect.width() && rects != null && rects.size() != 0) {
            RectF leftMost = new RectF(rects.get(0));

            for (int i = 1; i < rects.size(); i++) {
                RectF fd = rects.get(i);

                float dif;

                if (fd.left < leftMost.left) {
                    dif = scaledWidth * (Math.max(leftMost.right, fd.right) - fd.left);
                } else {
                    dif = scaledWidth * (Math.max(leftMost.right, fd.right) - leftMost.left);
                }

                if (dif < dstRect.width() * 0.9f) {
                    leftMost.union(fd);
                }
            }

            if (leftMost.width() > 0 && leftMost.height() > 0) {
                hcenter = leftMost.left + leftMost.width() * 0.5f;
            }
        }

        return hcenter;
    }

    /**
     * Callers reach this only after needUpdatePosition has confirmed positive intrinsic sizes, so
     * the divisors are not zero.
     */
    private float getMultiplierFill(Rect srcRect, Rect dstRect) {
        float wsf = (float) dstRect.height() / srcRect.height();
        float wsf2 = (float) dstRect.width() / srcRect.width();
        return Math.max(wsf, wsf2);
    }

    /**
     * The view's current size becomes the start and the argument the target, so this must be
     * called before the size begins to change; when needUpdatePosition fails, any earlier start
     * and finish values stay as they were.
     */
    public void setFinishSize(int finishWidth, int finishHeight) {
        if(needUpdatePosition()) {
            defineStartCenters(getWidth(), getHeight());
            defineFinishCenters(finishWidth, finishHeight);
        }
    }

    /**
     * Zeroing the finish size turns inAnimation off, so the next draw recomputes the focus for the
     * current size.
     */
    public void clearFinishSize() {
        startWidth = 0;
        startHeight = 0;
        finishWidth = 0;
        finishHeight = 0;

        invalidate();
    }

    private void defineStartCenters(int startWidth, int startHeight) {
        this.startWidth = startWidth;
        this.startHeight = startHeight;

        Rect srcRect = new Rect(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Rect dstRect = new Rect(0, 0, this.startWidth, this.startHeight);

        float bitmapRatio = getMultiplierFill(srcRect, dstRect);

        startVCenter = findVerticalCenter(srcRect, dstRect, bitmapRatio);
        startHCenter = findHorizontalCenter(srcRect, dstRect, bitmapRatio);
    }

    private void defineFinishCenters(int finishWidth, int finishHeight) {
        this.finishWidth = finishWidth;
        this.finishHeight = finishHeight;

        Rect srcRect = new Rect(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        Rect dstRect = new Rect(0, 0, this.finishWidth, this.finishHeight);

        float bitmapRatio = getMultiplierFill(srcRect, dstRect);

        finishVCenter = findVerticalCenter(srcRect, dstRect, bitmapRatio);
        finishHCenter = findHorizontalCenter(srcRect, dstRect, bitmapRatio);
    }

    private boolean inAnimation() {
        return finishWidth != 0 && finishHeight != 0;
    }

    /**
     * Progress is the share of the height change already covered, with width as the fallback when
     * heights match; e.g. start 800, finish 400, current 600 gives 200 / 400 = 0.5. Nothing clamps
     * it, and with no change on either axis it stays 0, the start center.
     */
    private float getInterpolatedTime(Rect dstRect) {
        float interpolatedTime = 0;

        int heightDiff = startHeight - finishHeight;
        int widthDiff = startWidth - finishWidth;

        if(heightDiff != 0) {
            int curHeight = startHeight - dstRect.height();

            interpolatedTime = (float) curHeight / heightDiff;
        } else if(widthDiff != 0) {
            int curWidth = startWidth - dstRect.width();

            interpolatedTime = (float) curWidth / widthDiff;
        }

        return interpolatedTime;
    }
}
