/*
 * Drives the Leanback window background from the focused item's image. Each new image is debounced
 * on the main handler, loaded through a handler, centre-cropped to the window's aspect, blurred on
 * a background thread and installed as the background drawable. A null image cancels pending work
 * and restores the default drawable. backgroundImage marks the current image: each asynchronous
 * step compares against it and drops results that no longer match, so quick focus changes do not
 * show a stale picture. shutdown cancels pending work and drops the activity, after which drawable
 * updates are ignored.
 */
package com.torberel.news360app.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.Window;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.blur.BlurManager;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;

public class BackgroundManager {

    /**
     * Milliseconds to wait after the last updateBackground call before loading, so moving quickly
     * across items loads only the item that stays focused.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300;

    private int imageWidth;
    private int imageHeight;
    private Activity activity;
    private Drawable defaultBackground;
    private NewsImage backgroundImage;

    private BaseHandler loader;
    /**
     * A single Runnable instance, so that removeCallbacks can cancel an update that was posted
     * earlier.
     */
    private Runnable updateBackgroundRunnable = new UpdateBackgroundTask();

    public BackgroundManager(Activity activity) {
        this.activity = activity;
        this.defaultBackground = activity.getResources().getDrawable(R.drawable.default_window_bg);
        this.loader = new BaseHandler(activity) {
        };

        // Crop target of one third of the window in each dimension; only its aspect ratio matters
        // to getCroppedImage.
        imageWidth = UIUtils.getWindowWidth(activity)/3;
        imageHeight = UIUtils.getWindowHeight(activity)/3;
    }

    private androidx.leanback.app.BackgroundManager getBackgroundManager() {
        return androidx.leanback.app.BackgroundManager.getInstance(activity);
    }

    public void attach(Window window) {
        getBackgroundManager().attach(window);
    }

    public void shutdown() {
        cancelBackgroundUpdate();
        activity = null;
    }

    public void updateBackground(NewsImage image) {
        if (image != null) {
            // Skips the work when the URL equals the current background's, so refocusing the same
            // image does not reload it.
            if (backgroundImage == null || !image.getUrl(activity).equals(backgroundImage.getUrl(activity))) {
                // Works on a copy, so the size and mode set below do not change the caller's
                // image.
                backgroundImage = (NewsImage) image.copy();

                int width = activity.getResources().getDimensionPixelSize(R.dimen.grid_cell_width);
                int height = activity.getResources().getDimensionPixelSize(R.dimen.grid_cell_height);

                backgroundImage.setWidth(width);
                backgroundImage.setHeight(height);

                backgroundImage.setMode(Constants.IMAGE_MODE_LONGRECT);

                postBackgroundUpdate();
            }
        } else {
            clearBackground();
        }
    }

    private void updateBackground(Drawable drawable) {
        // activity is null after shutdown, so blur results that arrive late are discarded.
        if(activity != null)
            getBackgroundManager().setDrawable(drawable);
    }

    private void clearBackground() {
        cancelBackgroundUpdate();

        backgroundImage = null;
        getBackgroundManager().setDrawable(defaultBackground);
    }

    private void cancelBackgroundUpdate() {
        ThreadManager.getMainHandler().removeCallbacks(updateBackgroundRunnable);
    }

    private void postBackgroundUpdate() {
        cancelBackgroundUpdate();
        ThreadManager.getMainHandler().postDelayed(updateBackgroundRunnable, BACKGROUND_UPDATE_DELAY);
    }

    private class UpdateBackgroundTask implements Runnable {

        public void run() {
            // Runs on the main handler after the delay; backgroundImage may have been cleared in
            // the meantime.
            if(loader != null && backgroundImage != null) {
                loader.doLoad(backgroundImage, new BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception>() {

                    public void completed(AsyncServerCommand asyncServerCommand, Exception error) {
                        Activity currActivity = null;
                        if(activity != null && !activity.isFinishing()) {
                            currActivity = activity;
                        }

                        // Uses the load only if it is for the current backgroundImage and the
                        // activity is still live and not finishing; other completions are ignored.
                        if (currActivity != null && asyncServerCommand.equals(backgroundImage)) {
                            Bitmap bitmap = backgroundImage.getImage();

                            if (bitmap != null) {
                                blurImage(currActivity, bitmap);
                                backgroundImage.clearImageIfMixedSoftReferenceImage();
                            } else {
                                // A load that produced no bitmap falls back to the default
                                // drawable.
                                clearBackground();
                            }
                        }
                    }
                });
            }
       }

        private void blurImage(final Context context, final Bitmap bitmap) {
            // Captured so the finished blur can be checked against whichever image is current by
            // then.
            final NewsImage currentBackgroundImage = backgroundImage;

            ThreadManager.getAsyncQueue().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap croppedBitmap = getCroppedImage(bitmap, imageWidth, imageHeight);

                    // Called off the main thread, so BlurManager blurs and invokes this completion
                    // synchronously on the async queue; the post below moves the drawable change
                    // onto the main thread.
                    BlurManager.getInstance(context).blurImage(croppedBitmap, 8, new ImageCompletion() {
                        @Override
                        public void invoke(@NonNull final Bitmap result, @Nullable Exception error) {
                            ThreadManager.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                // Drops the blurred bitmap if another image became current during
                                // the crop and blur.
                                if (currentBackgroundImage.equals(backgroundImage)) {
                                    updateBackground(new BitmapDrawable(result));
                                }
                                }
                            });
                        }
                    });
                }
            });
        }

        /**
         * Cuts the largest centred region of the source that has the newWidth:newHeight aspect, at
         * the source's own resolution. The smaller ratio is used for both axes, so the region fits
         * inside the source. For example, a 1000x600 source with a 500x250 target gives scaleX 2
         * and scaleY 2.4; both become 2, so the region is 1000x500 at offset (0, 50).
         */
        private Bitmap getCroppedImage(@NonNull Bitmap originalBitmap, int newWidth, int newHeight){
            float currentWidth = (float)originalBitmap.getWidth();
            float currentHeight = (float)originalBitmap.getHeight();

            float scaleX = currentWidth / newWidth;
            float scaleY = currentHeight / newHeight;

            if(scaleX > scaleY) {
                scaleX = scaleY;
            } else {
                scaleY = scaleX;
            }

            newWidth = (int)(newWidth * scaleX);
            newHeight = (int)(newHeight * scaleY);

            int offsetX = (int)((currentWidth - newWidth)/2.0f);
            int offsetY = (int)((currentHeight - newHeight)/2.0f);

            return Bitmap.createBitmap(originalBitmap, offsetX, offsetY, newWidth, newHeight);
        }
    }
}
