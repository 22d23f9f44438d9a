/*
 * build opens pages one by one, each with an empty taken grid. For each next item it asks
 * getCellSize for a size, and findPlace scans for the first free block row by row, with isFree
 * checking each slot; the block is then marked taken and its frame stored in the page. The scan
 * restarts at the top for every cell, so a small cell can fill a gap left above a larger one, and
 * frame order follows item order, not position.
 */
package com.torberel.news360app.model.layoutbuilder;

import android.graphics.RectF;

import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs cells of the sizes the data source gives (in grid slots) into pages of pageSize slots:
 * each cell takes the first free place, row by row, where it fits; a cell that fits nowhere
 * starts the next page.
 */
public class CollectionLayoutBuilder {

    public interface CollectionLayoutBuilderDataSource {
        Size getCellSize(CollectionLayoutBuilder builder, int cellIndex, Size pageSize);
    }

    private final Size pageSize;
    private CollectionLayoutBuilderDataSource dataSource;

    public CollectionLayoutBuilder(Size pageSize) {
        this.pageSize = pageSize;
    }

    public void setDataSource(CollectionLayoutBuilderDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Lays out itemsCount cells after the given pages (null: from the first item) and returns
     * the given pages followed by the new ones.
     */
    public List<LayoutPage> build(List<LayoutPage> pages, int itemsCount) {
        // Copies the list so the caller's list is not changed; the pages in it are the same
        // objects.
        List<LayoutPage> result = pages != null ? new ArrayList<>(pages) : new ArrayList<LayoutPage>();
        int columns = pageSize.getWidth();
        int rows = pageSize.getHeight();
        int index = 0;
        if (!result.isEmpty()) {
            LayoutPage last = result.get(result.size() - 1);
            // Carries on from the item after the last laid-out one: a last page at offset 10 with
            // 6 cells resumes at index 16.
            index = last.getIndexOffset() + last.getNumberOfCells();
        }
        while (index < itemsCount) {
            LayoutPage page = new LayoutPage(pageSize, index);
            boolean[][] taken = new boolean[rows][columns];
            while (index < itemsCount) {
                Size cellSize = getCellSize(index);
                // Clamped to the page, so an oversized cell, say 5x1 on a 4-column page, is cut to
                // 4x1 and still fits an empty page.
                int width = Math.min(columns, cellSize.getWidth());
                int height = Math.min(rows, cellSize.getHeight());
                int[] place = findPlace(taken, width, height);
                if (place == null) {
                    break;
                }
                for (int r = place[0]; r < place[0] + height; r++) {
                    for (int c = place[1]; c < place[1] + width; c++) {
                        taken[r][c] = true;
                    }
                }
                // RectF takes left, top, right, bottom in page fractions. On a 4x3 page a 2x2 cell
                // at row 0, column 0 gives (0, 0, 0.5, 0.667); a 3x1 cell after it lands at row 2,
                // column 0, giving (0, 0.667, 0.75, 1).
                page.addFrame(new RectF((float) place[1] / columns, (float) place[0] / rows,
                        (float) (place[1] + width) / columns, (float) (place[0] + height) / rows));
                index++;
            }
            // Stops when a page took no cell: index would not move, so the loop would otherwise
            // add empty pages forever.
            if (page.getNumberOfCells() == 0) {
                break;
            }
            result.add(page);
        }
        return result;
    }

    private Size getCellSize(int index) {
        Size size = dataSource != null ? dataSource.getCellSize(this, index, pageSize) : null;
        // With no data source, or a null size from it, the cell is 1x1.
        return size != null ? size : new Size(1, 1);
    }

    private int[] findPlace(boolean[][] taken, int width, int height) {
        // The bounds keep the whole block inside the grid. Returns {row, column} of the block's
        // top-left slot, or null when no block fits.
        for (int r = 0; r + height <= taken.length; r++) {
            for (int c = 0; c + width <= taken[r].length; c++) {
                if (isFree(taken, r, c, width, height)) {
                    return new int[]{r, c};
                }
            }
        }
        return null;
    }

    private boolean isFree(boolean[][] taken, int row, int column, int width, int height) {
        for (int r = row; r < row + height; r++) {
            for (int c = column; c < column + width; c++) {
                if (taken[r][c]) {
                    return false;
                }
            }
        }
        return true;
    }
}
