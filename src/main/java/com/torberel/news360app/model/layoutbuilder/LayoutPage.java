package com.torberel.news360app.model.layoutbuilder;

import android.graphics.RectF;

import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a collection laid out by CollectionLayoutBuilder: a grid of getSize() slots, and
 * for each cell its frame as fractions of the page (0..1). Cells show items from indexOffset on.
 */
public class LayoutPage {

    private final Size size;
    private final int indexOffset;
    private final List<RectF> frames = new ArrayList<>();

    public LayoutPage(Size size, int indexOffset) {
        this.size = size;
        this.indexOffset = indexOffset;
    }

    public Size getSize() {
        return size;
    }

    public int getIndexOffset() {
        return indexOffset;
    }

    public int getNumberOfCells() {
        return frames.size();
    }

    public RectF getFrame(int cellIndex) {
        return frames.get(cellIndex);
    }

    void addFrame(RectF frame) {
        frames.add(frame);
    }

    /**
     * Moves the frame of one cell to another cell index; the cells in between shift by one.
     */
    public void move(int fromIndex, int toIndex) {
        if (fromIndex < frames.size() && toIndex < frames.size()) {
            frames.add(toIndex, frames.remove(fromIndex));
        }
    }

    /**
     * Drops a cell: the page then has one cell fewer.
     */
    public void clear(int cellIndex) {
        if (cellIndex < frames.size()) {
            frames.remove(cellIndex);
        }
    }
}
