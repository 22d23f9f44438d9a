/*
 * Supplies a CollectionView with page counts, cell counts, cell frames and cells for a list of
 * themes, while the ThemeCellFactory builds, reloads and recycles the cell views. Paging depends
 * on getPageSize, which is rows times columns, so every method agrees on which theme sits in which
 * slot. The themes list and the isNextAvailable flag are shared state that callers update between
 * reloads. The cell factory must be set before cells are requested, because getCell,
 * shouldReloadCell and onRemoveCells use it without a null check.
 */
package com.torberel.news360app.controller.search;

import android.animation.Animator;
import android.graphics.RectF;
import android.view.View;

import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the found themes out page by page in a rows × columns grid, as HeadlinesDatasource does for
 * headlines. The theme for (page, index) is themes[page * pageSize + index]; slots past the loaded
 * themes show loading cells while more can be fetched.
 */
public class ThemesDatasource implements CollectionView.CollectionViewDatasource {

    private int rows;
    /**
     * Only columns can change after construction; rows stay fixed.
     */
    private int columns;
    /**
     * While true, every page reports a full page of cells, and the slots with no theme become
     * loading cells.
     */
    private boolean isNextAvailable;
    private List<Theme> themes;
    private ThemeCellFactory cellFactory;

    public ThemesDatasource(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;

        themes = new ArrayList<>();
    }

    public List<Theme> getThemes() {
        // Returns the list itself, so a caller that adds themes to it changes what the next reload
        // shows.
        return themes;
    }

    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    public ThemeCellFactory getCellFactory() {
        return cellFactory;
    }

    public void setCellFactory(ThemeCellFactory cellFactory) {
        this.cellFactory = cellFactory;
    }

    public boolean isNextAvailable() {
        return isNextAvailable;
    }

    public void setNextAvailable(boolean nextAvailable) {
        isNextAvailable = nextAvailable;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Changing columns changes the page size, so the same theme moves to a different page and
     * slot.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    private int getPageSize() {
        return getRows() * getColumns();
    }

    private Theme getTheme(int index, int pageIndex) {
        // Example: with 2 rows and 3 columns the page size is 6, so page 1, index 2 gives theme 8.
        int themeIndex = pageIndex * getPageSize() + index;
        return themeIndex < getThemes().size() ? getThemes().get(themeIndex) : null;
    }

    @Override
    public int getNumberOfPages(CollectionView collectionView) {
        int numberOfThemes = getThemes().size();
        int pageSize = getPageSize();

        // Ceiling division, plus a page of loading cells when more can be fetched and the last
        // page is exactly full.
        int numberOfPages = 1 + (numberOfThemes - 1) / pageSize;
        // With 12 themes and a page size of 6 this gives 1 + 11 / 6 = 2 pages, or 3 when more can
        // be fetched. With 0 themes, (0 - 1) / 6 truncates to 0, so there is still one page, and
        // the numberOfThemes > 0 check keeps it from growing to two.
        if (isNextAvailable() && numberOfThemes > 0 && numberOfThemes % pageSize == 0) {
            numberOfPages++;
        }
        return numberOfPages;
    }

    @Override
    public int getNumberOfCells(CollectionView collectionView, int pageIndex) {
        int pageSize = getPageSize();
        // Example: 8 themes, page size 6 and nothing more to fetch gives page 1 min(6, 8 - 6) = 2
        // cells.
        return isNextAvailable() ? pageSize : Math.min(pageSize, getThemes().size() - pageIndex * pageSize);
    }

    @Override
    public RectF getCellFrame(CollectionView collectionView, int index, int pageIndex) {
        // Frames are fractions of the page. With 3 columns and 2 rows, index 4 is column 1, row 1,
        // which gives (1/3, 0.5, 2/3, 1.0).
        int column = index % getColumns();
        int row = index / getColumns();

        float width = 1.0f / getColumns();
        float height = 1.0f / getRows();

        float x = width * column;
        float y = height * row;

        return new RectF(x, y, x + width, y + height);
    }

    @Override
    public View getCell(CollectionView collectionView, int index, int pageIndex) {
        Theme theme = getTheme(index, pageIndex);
        return theme != null ? cellFactory.getThemeCell(theme, false) : cellFactory.getThemeLoadingCell(false);
    }

    @Override
    public boolean shouldReloadCell(CollectionView collectionView, View cell, int index, int pageIndex) {
        // The theme is null for loading slots, and the factory decides from that.
        return cellFactory.shouldReloadCell(cell, getTheme(index, pageIndex));
    }

    @Override
    public Animator getOffsetAnimator(CollectionView pageView, View child, CollectionView.GridIndex gridIndex) {
        return null;
    }

    @Override
    public void onRemoveCells(CollectionView collectionView, List<View> cells) {
        for (View cell : cells) {
            cellFactory.recycleCell(cell);
        }
    }
}
