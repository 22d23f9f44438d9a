/*
 * Turns insertion fragments into image insertions. Non-image fragments and small images are
 * dropped. Each image's stored size is shrunk to fit the insertion width and the maximum texture
 * size. Its display width is then enlarged up to two times, but never past the insertion width.
 * The insertion frame always spans the full layout width, and the image view gets the scaled width
 * separately.
 */
package com.torberel.news360app.controller.fullstory.builder;

import android.content.Context;
import android.content.res.Resources;

import com.torberel.news360app.managers.textcore.LayoutInsertionBuilder;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.model.deprecated.fragments.ImageFragment;
import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.List;

public class FullStoryLayoutInsertionBuilder extends LayoutInsertionBuilder {

    private static final float MAX_IMAGE_SCALE = 2.0f;

    private static final int SMALL_IMAGE_MAX_SIZE = 150;
    private static final int MEDIA_MIN_SIZE = 200;

    private final int maxInsertionWidth;
    private Context context;

    public FullStoryLayoutInsertionBuilder(Context c, int layoutWidth, int maxInsertionWidth){
        super(layoutWidth);

        this.maxInsertionWidth = maxInsertionWidth;
        context = c;
    }

    private Resources getResources(){
        return context.getResources();
    }

    @Override
    protected Insertion sliceInsertion(List<InsertionFragment> fragments) {
        Insertion result = null;

        // The first fragment is always removed, even when null is returned, so the caller's list
        // keeps shrinking. A null result means nothing is inserted for that fragment.
        InsertionFragment fragment = fragments.remove(0);
        if (fragment instanceof ImageFragment) {
            ImageFragment imageFragment = (ImageFragment) fragment;
            if (!isSmallImageFragment(imageFragment)) {
                result = getImageInsertion(imageFragment);
            }
        }

        return result;
    }

    private boolean isSmallImageFragment(ImageFragment imageFragment) {
        // An image is small if the larger of width and maxWidth, or of height and maxHeight, is
        // under 150. For example, width 120, maxWidth 0 and height 400 counts as small.
        return Math.max(imageFragment.width, imageFragment.maxWidth) < SMALL_IMAGE_MAX_SIZE ||
                Math.max(imageFragment.height, imageFragment.maxHeight) < SMALL_IMAGE_MAX_SIZE;
    }

    private ImageInsertion getImageInsertion(ImageFragment imageFragment) {
        NewsImage newsImage = getImage(imageFragment);

        int viewWidth = newsImage.getWidth();
        int viewHeight = newsImage.getHeight();

        // Display scaling only enlarges. For example, a 400x300 image with a 920 limit scales by
        // min(800, 920) / 400 = 2 and becomes 800x600. A 920-wide image scales by 1 and stays
        // unchanged.
        float scaleX = getViewScaleX(viewWidth);
        if (scaleX > 1) {
            viewWidth = (int) Math.ceil(viewWidth * scaleX);
            viewHeight = (int) Math.ceil(viewHeight * scaleX);
        }

        Insertion.Frame frame = new Insertion.Frame(layoutWidth, viewHeight, false);
        ImageInsertion insertion = new ImageInsertion(newsImage, frame);
        insertion.setViewWidth(viewWidth);
        return insertion;
    }

    private NewsImage getImage(ImageFragment imageFragment){
        NewsImage newsImage = NewsImage.fromFragment(imageFragment, false);

        int width = newsImage.getWidth();
        int height = newsImage.getHeight();
        // The stored size is only ever reduced, never enlarged.
        float scaleFactor = getMediaScaleFactor(width, height);
        if (scaleFactor < 1) {
            width = (int) Math.ceil(width * scaleFactor);
            height = (int) Math.ceil(height * scaleFactor);
            newsImage.setSize(width, height);
        }

        return newsImage;
    }

    private float getMediaScaleFactor(int width, int height) {
        float scale = getMediaScaleX(width);
        int heightLocal = (int) Math.ceil(height * scale);
        // The X scale is applied first, and the Y limit is checked on the resulting height. For
        // example, 2000x3000 with a 920 insertion width and a 2048 texture size gives X 0.46,
        // height 1380, Y 1, and a total of 0.46.
        scale *= getMediaScaleY(heightLocal);
        return scale;
    }

    private float getViewScaleX(int mediaWidth) {
        // This can be below 1 for wide images, but the caller applies it only when it is above 1.
        float width = Math.min(MAX_IMAGE_SCALE * mediaWidth, maxInsertionWidth);
        return width / mediaWidth;
    }

    private float getMediaScaleX(int mediaWidth) {
        // Never above 1. The width is capped by the insertion width and the texture size.
        float max = Math.min(mediaWidth, maxInsertionWidth);
        max = Math.min(max, UIUtils.getMaximumTextureSize());
        return max / mediaWidth;
    }

    private float getMediaScaleY(int mediaHeight) {
        float max = Math.min(mediaHeight, UIUtils.getMaximumTextureSize());
        return max / mediaHeight;
    }

}
