package com.torberel.news360app.model.article;

import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.List;

/**
 * Images (NewsImage) and videos (Video) that follow each other in the text, shown in one row;
 * a row wider than the text scrolls sideways.
 */
public class MediaCollectionInsertion extends Insertion {

    private final List<Object> content;
    private final int horizontalSpacing;
    private final boolean isScrollable;

    public MediaCollectionInsertion(List<Object> content, int horizontalSpacing, boolean isScrollable, Frame frame) {
        super(frame);
        this.content = content;
        this.horizontalSpacing = horizontalSpacing;
        this.isScrollable = isScrollable;
    }

    public List<Object> getContent() {
        return content;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public boolean isScrollable() {
        return isScrollable;
    }
}
