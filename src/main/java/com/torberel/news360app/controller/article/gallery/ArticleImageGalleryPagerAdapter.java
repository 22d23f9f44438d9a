/*
 * Builds every gallery page in code as a Page, a frame holding a ZoomImageView under a caption
 * TextView, and hands the page itself to the pager as its key object. A page shows its NewsImage's
 * bitmap at once, or asks the listener to load it and fills in when the image's load callback
 * fires. Each ZoomImageView draws with three matrices: a base one that fits the bitmap into the
 * view, a zoom one holding the user's scale and pan, and their product, clamped and drawn. The
 * host changes built pages only through the public methods that take a page view; these ignore any
 * other view.
 */
package com.torberel.news360app.controller.article.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the image gallery: each image fits the page and can be zoomed (pinch or double
 * tap) and panned, with its caption over the bottom. A tap on the image or beside it goes to the
 * listener, as does every move of a zoomed image.
 */
public class ArticleImageGalleryPagerAdapter extends PagerAdapter {

    public interface ArticleImageGalleryPagerAdapterListener {

        void onImageClick();

        void onClickOutside();

        /**
         * The image of the page was zoomed or moved.
         */
        void onImagePositionChanged(View view);

        /**
         * Asked for an image that has no bitmap yet; the image's load callback gets the result.
         */
        void loadImage(NewsImage image);
    }

    /**
     * Scales are relative to the fitted image: 1 is fitted, 4 is four times that, and a double tap
     * from fitted goes to 2.5.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    /**
     * Milliseconds, as ViewPropertyAnimator takes them.
     */
    private static final int CAPTION_ANIMATION_DURATION = 200;

    /**
     * The adapter's own list: setImages copies the entries, so a later change to the caller's list
     * is not seen until setImages runs again.
     */
    private final List<NewsImage> images = new ArrayList<>();
    private ArticleImageGalleryPagerAdapterListener listener;
    private boolean captionsVisible;

    public void setListener(ArticleImageGalleryPagerAdapterListener listener) {
        this.listener = listener;
    }

    public void setImages(List<NewsImage> images) {
        // A null list empties the gallery.
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        // getItemPosition is not overridden, so pages already built keep the image they were bound
        // to; only pages made afterwards read the new list.
        notifyDataSetChanged();
    }

    public boolean isCaptionsVisible() {
        return captionsVisible;
    }

    /**
     * Applies to pages made from now on; showCaption and hideCaption change the existing ones.
     */
    public void setCaptionsVisible(boolean captionsVisible) {
        this.captionsVisible = captionsVisible;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the Page view itself as the key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page keeps its position so getViewPosition can map a view back to the list.
        Page page = new Page(container.getContext(), position);
        bind(page, images.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The adapter position of a page, or -1 for a view that is not one.
     */
    public int getViewPosition(View view) {
        return view instanceof Page ? ((Page) view).position : -1;
    }

    public void resetViewScaling(View view) {
        // Any other view is ignored; the reset does not notify the listener.
        if (view instanceof Page) {
            ((Page) view).imageView.resetScale();
        }
    }

    /**
     * Where the page's image is drawn, in the page's coordinates; the whole page while it has no
     * image.
     */
    public RectF getImageViewFrame(View view) {
        if (view instanceof Page) {
            // Null when the page has no bitmap yet.
            RectF frame = ((Page) view).imageView.getImageFrame();
            if (frame != null) {
                return frame;
            }
        }
        return new RectF(0, 0, view.getWidth(), view.getHeight());
    }

    /**
     * The selected page fades its caption in; the others show it at once.
     */
    public void showCaption(View view, boolean selected) {
        if (view instanceof Page) {
            TextView caption = ((Page) view).caption;
            // An empty caption stays hidden, so a page without text never shows the dark bar.
            if (caption.length() > 0) {
                caption.setVisibility(View.VISIBLE);
                // Cancelling first stops a running fade-out, whose end action would otherwise hide
                // the caption after this shows it.
                caption.animate().cancel();
                if (selected) {
                    caption.animate().alpha(1f).setDuration(CAPTION_ANIMATION_DURATION).start();
                } else {
                    caption.setAlpha(1f);
                }
            }
        }
    }

    /**
     * The selected page fades its caption out; the others hide it at once.
     */
    public void hideCaption(View view, boolean selected) {
        if (view instanceof Page) {
            final TextView caption = ((Page) view).caption;
            caption.animate().cancel();
            if (selected) {
                // The caption stays VISIBLE while it fades and is hidden only when the fade ends.
                caption.animate().alpha(0f).setDuration(CAPTION_ANIMATION_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        caption.setVisibility(View.INVISIBLE);
                    }
                }).start();
            } else {
                caption.setAlpha(0f);
                caption.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bind(final Page page, final NewsImage image) {
        String text = image.getCaption();
        // Null becomes "", so the length checks here and in showCaption hold.
        page.caption.setText(StringUtil.isNullOrEmpty(text) ? "" : text);
        boolean showCaption = captionsVisible && page.caption.length() > 0;
        page.caption.setVisibility(showCaption ? View.VISIBLE : View.INVISIBLE);
        // Alpha matches visibility, so a later fade-in starts from 0.
        page.caption.setAlpha(showCaption ? 1f : 0f);

        Bitmap bitmap = image.getImage();
        if (bitmap != null) {
            page.imageView.setImageBitmap(bitmap);
        } else if (listener != null && !image.isError()) {
            image.setOnLoadCallback(new NewsImage.OnLoadCallback() {
                @Override
                public void onNewsImageLoaded(NewsImage loaded) {
                    // The page may have been destroyed and its view dropped meanwhile.
                    if (loaded.getImage() != null && page.getParent() != null) {
                        page.imageView.setImageBitmap(loaded.getImage());
                    }
                }
            });
            listener.loadImage(image);
        }
    }

    /**
     * One page: the zoomable image filling it and the caption at its bottom.
     */
    private class Page extends FrameLayout {

        final int position;
        final ZoomImageView imageView;
        final TextView caption;

        /**
         * Built in code rather than inflated; the caption is added after the image so the frame
         * draws it on top.
         */
        Page(Context context, int position) {
            super(context);
            this.position = position;

            imageView = new ZoomImageView(context, this);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            caption = new TextView(context);
            caption.setTextColor(Color.WHITE);
            caption.setBackgroundColor(0x99000000);
            // 12 dp in pixels, so the padding follows the screen density.
            int padding = (int) UIUtils.convertDipToPixels(12);
            caption.setPadding(padding, padding, padding, padding);
            addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /**
     * An image view that fits its bitmap in the middle and lets the user zoom and pan it.
     */
    private class ZoomImageView extends ImageView {

        private final Page page;
        /**
         * Fits the bitmap into the view; recomputed on each new bitmap or size.
         */
        private final Matrix baseMatrix = new Matrix();
        /**
         * The user's scale and pan, applied after the base matrix in view coordinates.
         */
        private final Matrix zoomMatrix = new Matrix();
        /**
         * Base then zoom, plus the clamp correction; the matrix actually drawn and used by
         * getImageFrame.
         */
        private final Matrix drawMatrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        ZoomImageView(Context context, Page page) {
            super(context);
            this.page = page;
            // MATRIX makes the view draw with setImageMatrix instead of its own fitting.
            setScaleType(ScaleType.MATRIX);

            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event lets the detector go on to report taps, double taps
                    // and scrolls.
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (listener != null) {
                        RectF frame = getImageFrame();
                        // A tap on the empty bands beside a fitted image counts as outside.
                        if (frame != null && frame.contains(e.getX(), e.getY())) {
                            listener.onImageClick();
                        } else {
                            listener.onClickOutside();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // The 1.01 margin absorbs float drift: a zoomed image goes back to fitted, a
                    // fitted one zooms to 2.5 around the tap.
                    if (getScale() > 1.01f) {
                        zoomMatrix.reset();
                        applyMatrix(true);
                    } else {
                        zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // At fitted scale there is nothing to pan.
                    if (getScale() <= 1.01f) {
                        return false;
                    }
                    // distanceX and distanceY run against the finger's motion, so they are negated
                    // to move the image with it.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix(true);
                    return true;
                }
            });
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            super.setImageBitmap(bitmap);
            // A new bitmap is refitted and its zoom dropped.
            updateBaseMatrix();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateBaseMatrix();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event, and returning true keeps the rest of the gesture
            // coming to this view.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            return true;
        }

        RectF getImageFrame() {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return null;
            }
            // The bitmap's own size mapped through drawMatrix gives the rect it is drawn in.
            RectF frame = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(frame);
            return frame;
        }

        void resetScale() {
            zoomMatrix.reset();
            applyMatrix(false);
        }

        private float getScale() {
            float[] values = new float[9];
            zoomMatrix.getValues(values);
            // X scale stands for both axes, since zoomMatrix is only ever scaled by equal factors
            // and translated.
            return values[Matrix.MSCALE_X];
        }

        private void zoom(float factor, float focusX, float focusY) {
            float scale = getScale();
            // Clamped to 1..4: at scale 3 a pinch factor of 2 gives min(4, 6) = 4, so the matrix
            // scales by 4/3; at scale 1 a factor of 0.5 gives 1, a ratio of 1 and no change.
            float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
            // Scaling by the ratio around the focus keeps the point under the fingers fixed.
            zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
            applyMatrix(true);
        }

        private void updateBaseMatrix() {
            Drawable drawable = getDrawable();
            baseMatrix.reset();
            // Before layout the size is 0 and the base stays identity; onSizeChanged runs this
            // again once the view is measured.
            if (drawable != null && getWidth() > 0 && getHeight() > 0) {
                // CENTER keeps the aspect ratio: a 2000x1000 bitmap in a 1000x1500 view scales by
                // 0.5 to 1000x500, placed 500 px from the top.
                baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            }
            // A refit always drops the user's zoom.
            zoomMatrix.reset();
            applyMatrix(false);
        }

        /**
         * Keeps the zoomed image over the view: an image smaller than the view is centred, a
         * larger one can't leave a gap at an edge. Only the user's moves are reported: the pager
         * asks about the current page itself when it settles.
         */
        private void applyMatrix(boolean notify) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            RectF frame = getImageFrame();
            if (frame != null && getWidth() > 0 && getHeight() > 0) {
                float dx = 0;
                float dy = 0;
                // Narrower than the view, it is centred: width 800 in 1000 with left 50 gives dx =
                // 100 - 50 = 50. Wider, an edge that came inside the view is pulled back to it.
                if (frame.width() <= getWidth()) {
                    dx = (getWidth() - frame.width()) / 2f - frame.left;
                } else if (frame.left > 0) {
                    dx = -frame.left;
                } else if (frame.right < getWidth()) {
                    dx = getWidth() - frame.right;
                }
                if (frame.height() <= getHeight()) {
                    dy = (getHeight() - frame.height()) / 2f - frame.top;
                } else if (frame.top > 0) {
                    dy = -frame.top;
                } else if (frame.bottom < getHeight()) {
                    dy = getHeight() - frame.bottom;
                }
                // The correction also goes into zoomMatrix, so the clamped position persists and
                // the next gesture starts from it.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
            setImageMatrix(drawMatrix);
            // Resets and refits pass false, so only the user's zooms and pans reach the listener.
            if (notify && listener != null) {
                listener.onImagePositionChanged(page);
            }
        }
    }
}
