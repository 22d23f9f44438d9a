package com.torberel.news360app.managers.textcore.insertions;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.ui.view.textcore.Insertion;

/**
 * An image of the text. The view may be narrower than the frame (the image is then centred in
 * it); its width is the frame's unless set.
 */
public class ImageInsertion extends Insertion {

    private final NewsImage image;
    private int viewWidth;

    public ImageInsertion(NewsImage image, Frame frame) {
        super(frame);
        this.image = image;
        this.viewWidth = frame.width;
    }

    public NewsImage getImage() {
        return image;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }
}
