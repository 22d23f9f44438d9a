/*
 * Base presenter that gets a headline's picture into an ImageView, preferring the video poster,
 * falling back to a valid news image, and otherwise reporting no image. A bitmap already held by
 * the model goes to the completion at once. Otherwise a load callback is attached to the model
 * object, the view is tagged with that object's hash code, and the fetch itself goes to the
 * Listener. Subclasses size requests with setImageParams or setPosterParams before binding, and
 * may override onResetImageView to show a placeholder.
 */
package com.torberel.news360app.controller.main;

import android.graphics.Bitmap;
import androidx.leanback.widget.Presenter;
import android.widget.ImageView;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.tools.Constants;

public abstract class ImagePresenter extends Presenter {
    /**
     * Performs the actual fetches; it must be set through setListener before any bind that needs a
     * load, since loadVideoPoster and loadNewsImage call it directly.
     */
    public interface Listener {
        void loadVideoPoster(VideoPoster videoPoster);
        void loadNewsImage(NewsImage newsImage);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A poster wins even if its own load later fails; the news image is used only when there is no
     * poster and it reports itself valid, and otherwise the completion receives (null, null).
     */
    protected void bindImage(ImageView imageView, Headline headline, ImageCompletion completion) {
        VideoPoster videoPoster = headline.getVideoPoster();
        NewsImage newsImage = headline.getImage();

        if (videoPoster != null) {
            bindVideoPoster(imageView, videoPoster, completion);
        } else if (newsImage != null && newsImage.isValid()) {
            bindNewsImage(imageView, newsImage, completion);
        } else {
            completion.invoke(null, null);
        }
    }

    public void bindNewsImage(final ImageView imageView, final NewsImage image, final ImageCompletion completion) {
        Bitmap bitmap = image.getImage();
        if (bitmap != null) {
            if (completion != null) {
                completion.invoke(bitmap, null);
            }
            // Removes any earlier callback so it cannot fire later for this image.
            image.setOnLoadCallback(null);

        } else {
            // A recycled view gets a new tag on each bind, so a callback for the image it showed
            // before sees a different hash code and does nothing.
            imageView.setTag(image.hashCode());
            // A server error is final for this object: no new load is made and the completion gets
            // (null, null). Any other error state is reset to NO_ERROR so the load can be tried
            // again.
            if (image.getErrorType() != AsyncServerCommand.ErrorType.SERVER_ERROR) {
                image.setErrorType(AsyncServerCommand.ErrorType.NO_ERROR);
                image.setOnLoadCallback(new NewsImage.OnLoadCallback() {
                    @Override
                    public void onNewsImageLoaded(NewsImage newsImage) {
                        if (Integer.valueOf(newsImage.hashCode()).equals(imageView.getTag())) {
                            if (completion != null) {
                                Exception e = null;
                                // The error state becomes an Exception carrying the error type's
                                // name, so a completion tells failure from success by e.
                                if (image.isError()) {
                                    String errorType = image.getErrorType().toString();
                                    e = new Exception(errorType);
                                }
                                completion.invoke(image.getImage(), e);
                            }
                        }
                    }
                });
                // Starts a fetch unless one is already running and unfinished, in which case the
                // new callback simply waits for it; the view is cleared and reset to its
                // placeholder before the request.
                if (!image.isLoading() || image.isLoaded()) {
                    imageView.setImageDrawable(null);
                    onResetImageView(imageView);
                    loadNewsImage(image);
                }

            } else {
                completion.invoke(null, null);
            }
        }
    }

    protected void onResetImageView(ImageView imageView) {
    }

    /**
     * Same flow as bindNewsImage, applied to a video poster.
     */
    public void bindVideoPoster(final ImageView imageView, final VideoPoster videoPoster, final ImageCompletion completion) {
        Bitmap bitmap = videoPoster.getImage();
        if (bitmap != null) {
            if (completion != null) {
                completion.invoke(bitmap, null);
            }
            videoPoster.setOnLoadCallback(null);

        } else {
            imageView.setTag(videoPoster.hashCode());
            if (videoPoster.getErrorType() != AsyncServerCommand.ErrorType.SERVER_ERROR) {
                videoPoster.setErrorType(AsyncServerCommand.ErrorType.NO_ERROR);
                videoPoster.setOnLoadCallback(new VideoPoster.OnLoadCallback() {
                    @Override
                    public void onVideoPosterLoaded(VideoPoster poster) {
                        if (Integer.valueOf(poster.hashCode()).equals(imageView.getTag())) {
                            if (completion != null) {
                                Exception e = null;
                                if (videoPoster.isError()) {
                                    String errorType = videoPoster.getErrorType().toString();
                                    e = new Exception(errorType);
                                }
                                completion.invoke(videoPoster.getImage(), e);
                            }
                        }
                    }
                });
                if (!videoPoster.isLoading() || videoPoster.isLoaded()) {
                    imageView.setImageDrawable(null);
                    onResetImageView(imageView);
                    loadVideoPoster(videoPoster);
                }

            } else {
                completion.invoke(null, null);
            }
        }
    }

    public void loadVideoPoster(VideoPoster videoPoster) {
        listener.loadVideoPoster(videoPoster);
    }

    public void loadNewsImage(NewsImage newsImage) {
        listener.loadNewsImage(newsImage);
    }

    /**
     * Sets the image object so the loader fetches it at the given pixel size, in long-rect mode,
     * with mixed soft-reference caching; null is ignored.
     */
    public static void setImageParams(NewsImage newsImage, int width, int height) {
        if (newsImage != null) {
            newsImage.setSize(width, height);
            newsImage.setMode(Constants.IMAGE_MODE_LONGRECT);
            newsImage.setUseMixedSoftReferenceImage(true);
        }
    }

    public static void setPosterParams(VideoPoster poster, int width, int height) {
        if (poster != null) {
            poster.setSize(width, height);
            poster.setMode(Constants.IMAGE_MODE_LONGRECT);
            poster.setUseMixedSoftReferenceImage(true);
        }
    }
}
