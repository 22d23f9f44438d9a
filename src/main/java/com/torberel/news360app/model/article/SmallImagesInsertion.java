package com.torberel.news360app.model.article;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.List;

/**
 * Small images that follow each other in the text, shown side by side in one row.
 */
public class SmallImagesInsertion extends Insertion {

    private final List<NewsImage> images;
    private final int horizontalSpacing;

    public SmallImagesInsertion(List<NewsImage> images, int horizontalSpacing, Frame frame) {
        super(frame);
        this.images = images;
        this.horizontalSpacing = horizontalSpacing;
    }

    public List<NewsImage> getImages() {
        return images;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }
}
