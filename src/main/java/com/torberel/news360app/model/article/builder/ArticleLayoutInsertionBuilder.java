/*
 * Each sliceInsertion call turns the front of a list of parsed fragments into one laid-out
 * insertion and removes the fragments it uses from that list. A banner or a video uses one
 * fragment. A run of image fragments in the same size class (small or not) is taken together and
 * becomes one image, a row of small images, or a row of larger media. Frames span
 * parentLayoutWidth, except banners, which span the layoutWidth passed to the base class. fit
 * resizes images in place, and frame heights are read from the resized images.
 */
package com.torberel.news360app.model.article.builder;

import android.content.Context;

import com.torberel.news360app.managers.textcore.LayoutInsertionBuilder;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.managers.textcore.insertions.VideoInsertion;
import com.torberel.news360app.model.article.BannerInsertion;
import com.torberel.news360app.model.article.MediaCollectionInsertion;
import com.torberel.news360app.model.article.SmallImagesInsertion;
import com.torberel.news360app.model.article.layoutmanager.BannerFragment;
import com.torberel.news360app.model.deprecated.fragments.ImageFragment;
import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;
import com.torberel.news360app.model.deprecated.fragments.VideoFragment;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.ArrayList;
import java.util.List;

/**
 * Article insertions: a banner; a video or one image, scaled down to the insertion width; small
 * images in a row; several large images in a row that scrolls when wider than the insertion width.
 */
public class ArticleLayoutInsertionBuilder extends LayoutInsertionBuilder {

    /**
     * An image fragment counts as small when the larger of its actual and max value stays under
     * this on either axis; see isSmall.
     */
    private static final int SMALL_IMAGE_MAX_SIZE = 150;
    private static final int BANNER_HEIGHT_DIP = 250;
    private static final int IMAGE_SPACING_DIP = 8;

    /**
     * Width used for video and image frames. articleWidth becomes the base class's layoutWidth,
     * which in this class only banners use.
     */
    private final int parentLayoutWidth;
    private final Context context;

    public ArticleLayoutInsertionBuilder(int articleWidth, int parentLayoutWidth, Context context) {
        super(articleWidth);
        this.parentLayoutWidth = parentLayoutWidth;
        this.context = context;
    }

    /**
     * Precondition: fragments is not empty, because the first element is read without a check.
     * Even a null return removes at least one fragment, so a caller that loops until the list is
     * empty always moves forward.
     */
    @Override
    protected Insertion sliceInsertion(List<InsertionFragment> fragments) {
        InsertionFragment fragment = fragments.get(0);
        if (fragment instanceof BannerFragment) {
            fragments.remove(0);
            // Banners get a fixed 250 dip height whatever their content.
            int height = (int) UIUtils.convertDipToPixels(BANNER_HEIGHT_DIP);
            return new BannerInsertion(((BannerFragment) fragment).posno, new Insertion.Frame(layoutWidth, height, false));
        }
        if (fragment instanceof VideoFragment) {
            fragments.remove(0);
            Video video = ((VideoFragment) fragment).video.copy();
            // A video wider than parentLayoutWidth is scaled to that width, keeping its aspect
            // ratio and rounding the height up; e.g. 1200x675 into 600 gives 600x338 (337.5
            // rounded up). A narrower video keeps its size, but its frame still spans the full
            // parent width.
            if (video.getWidth() > parentLayoutWidth) {
                video.setSize(parentLayoutWidth, (int) Math.ceil(video.getHeight() * (float) parentLayoutWidth / video.getWidth()));
            }
            return new VideoInsertion(video, new Insertion.Frame(parentLayoutWidth, video.getHeight(), false));
        }
        // Any fragment that is not a banner, video or image is removed and yields no insertion.
        if (!(fragment instanceof ImageFragment)) {
            fragments.remove(0);
            return null;
        }

        // The first image sets the size class, and the loop takes the following image fragments
        // only while they stay in that class. A fragment that NewsImage.fromFragment turns into
        // null is still removed but skipped, which is why images can end up empty.
        boolean isSmall = isSmall((ImageFragment) fragment);
        List<NewsImage> images = new ArrayList<NewsImage>();
        while (!fragments.isEmpty() && fragments.get(0) instanceof ImageFragment
                && isSmall((ImageFragment) fragments.get(0)) == isSmall) {
            NewsImage image = NewsImage.fromFragment((ImageFragment) fragments.remove(0), false);
            if (image != null) {
                images.add(image);
            }
        }
        if (images.isEmpty()) {
            return null;
        }

        int spacing = (int) UIUtils.convertDipToPixels(IMAGE_SPACING_DIP);
        // A single large image is fitted to the full parent width. The view width is the image's
        // own width, which can be less than the frame width.
        if (images.size() == 1 && !isSmall) {
            NewsImage image = images.get(0);
            fit(image, parentLayoutWidth);
            ImageInsertion insertion = new ImageInsertion(image, new Insertion.Frame(parentLayoutWidth, image.getHeight(), false));
            insertion.setViewWidth(image.getWidth());
            return insertion;
        }

        // Several large images, or any small ones, share one row. Each large image is capped at
        // two thirds of the parent width, the height is the tallest image, and rowWidth adds one
        // spacing per image. E.g. with parent 600, spacing 8 px and two 800x600 images: each
        // becomes 400x300, rowWidth is 816, and 816 - 8 = 808 > 600, so the row scrolls.
        int height = 0;
        int rowWidth = 0;
        for (NewsImage image : images) {
            if (!isSmall) {
                fit(image, parentLayoutWidth * 2 / 3);
            }
            height = Math.max(height, image.getHeight());
            rowWidth += image.getWidth() + spacing;
        }
        Insertion.Frame frame = new Insertion.Frame(parentLayoutWidth, height, false);
        // Small images are never resized here and their insertion has no scroll flag.
        if (isSmall) {
            return new SmallImagesInsertion(images, spacing, frame);
        }
        return new MediaCollectionInsertion(new ArrayList<Object>(images), spacing, rowWidth - spacing > parentLayoutWidth, frame);
    }

    /**
     * For example, a fragment 400 wide and 100 high, with both max values 0, is small, because its
     * height alone stays under 150.
     */
    private boolean isSmall(ImageFragment fragment) {
        return Math.max(fragment.width, fragment.maxWidth) < SMALL_IMAGE_MAX_SIZE ||
                Math.max(fragment.height, fragment.maxHeight) < SMALL_IMAGE_MAX_SIZE;
    }

    /**
     * Scales the image down (never up) to the given width, keeping its proportions.
     */
    private void fit(NewsImage image, int maxWidth) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The width > 0 check keeps a zero width out of the division. Heights round up, so 601x401
        // fitted to 400 gives 400x267.
        if (width > maxWidth && width > 0) {
            height = (int) Math.ceil(height * (float) maxWidth / width);
            width = maxWidth;
            image.setSize(width, height);
        }
    }
}
