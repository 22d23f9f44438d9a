/*
 * Base full-screen gallery dialog that owns a data holder, created in onCreate, which loads news
 * images and video posters and reports the results back to this fragment. Subclasses request loads
 * through loadImage and loadPoster. Each result handler runs the item's own load callback once,
 * detaches it, and then clears the item's soft-reference image. Every dismissal notifies an
 * optional close listener. onDestroy shuts the holder down, and any load requested after that is
 * ignored.
 */
package com.torberel.news360app.controller.article.gallery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseDialogFragment;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster;

public abstract class ArticleGalleryFragment extends BaseDialogFragment implements BaseDataHolder.ImageLoadedListener,
        BaseDataHolder.VideoPosterLoadedListener {

    private OnCloseListener onCloseListener;
    private BaseDataHolder dataHolder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Paints the dialog window black so nothing behind the full-screen gallery shows through
        // at its edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DefaultDialogTheme);

        // An empty anonymous subclass is used as the holder, and this fragment is registered for
        // both its image and its poster load results.
        dataHolder = new BaseDataHolder() {
        };
        dataHolder.setImageLoadedListener(this);
        dataHolder.setVideoPosterLoadedListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The close listener is optional and is called after the superclass dismissal on every
        // dismiss, whatever caused it.
        if (getOnCloseListener() != null) {
            getOnCloseListener().onClose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Shutting down and nulling the holder turns later loadImage and loadPoster calls into no-ops.
        if (dataHolder != null) {
            dataHolder.shutdown();
            dataHolder = null;
        }
    }

    public OnCloseListener getOnCloseListener() {
        return onCloseListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void loadImage(NewsImage image) {
        if (dataHolder != null) {
            dataHolder.loadImage(image);
        }
    }

    public void loadPoster(VideoPoster poster) {
        if (dataHolder != null) {
            dataHolder.loadVideoPoster(poster);
        }
    }

    @Override
    public void imageLoaded(BaseDataHolder dataHolder, NewsImage image, Exception exception) {
        // The callback runs whether or not an exception was passed. Setting it to null afterwards
        // stops a later load of the same image from firing it a second time.
        if (image.getOnLoadCallback() != null) {
            image.getOnLoadCallback().onNewsImageLoaded(image);
            image.setOnLoadCallback(null);
        }

        // Clearing happens after the callback, so the callback still sees the image.
        image.clearImageIfMixedSoftReferenceImage();
    }

    @Override
    public void videoPosterDownloaded(BaseDataHolder dataHolder, VideoPoster videoPoster, Exception exception) {
        if (videoPoster.getOnLoadCallback() != null) {
            videoPoster.getOnLoadCallback().onVideoPosterLoaded(videoPoster);
            videoPoster.setOnLoadCallback(null);
        }

        // Same order as for images: the poster's callback runs first, and only then is its
        // soft-reference image cleared.
        videoPoster.clearImageIfMixedSoftReferenceImage();
    }

    public interface OnCloseListener {

        void onClose();
    }
}
