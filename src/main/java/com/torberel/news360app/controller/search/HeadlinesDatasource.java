/*
 * Supplies a paged grid of search headline cells to CollectionView. Headlines are kept in one flat
 * list and cut into pages of rows times columns, and each cell's frame is given as a fraction of
 * the page. Cells come from the HeadlineCellFactory, which must be set before any cell is
 * requested. Positions past the end of the list get a loading cell; when more results are flagged
 * as available, every page is padded to full size with such cells and a full last page gets one
 * extra page. Each produced cell is stretched to fill its frame, made non-clickable and given the
 * article background color, and removed cells go back to the factory.
 */
package com.torberel.news360app.controller.search;

import android.animation.Animator;
import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;

import java.util.ArrayList;
import java.util.List;

public class HeadlinesDatasource implements CollectionView.CollectionViewDatasource {

    /**
     * Grid size per page; a zero row or column count makes getPageSize zero, and getNumberOfPages
     * then divides by zero.
     */
    private int rows;
    private int columns;
    /**
     * When true, every page is reported as full, and a trailing page of loading cells follows an
     * exactly full list.
     */
    private boolean isNextAvailable;
    /**
     * Holds headlines in display order; the setter keeps the given list itself.
     */
    private List<Headline> headlines;
    private HeadlineCellFactory cellFactory;

    public HeadlinesDatasource(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;

        headlines = new ArrayList<>();
    }

    public List<Headline> getHeadlines() {
        return headlines;
    }

    public void setHeadlines(List<Headline> headlines) {
        this.headlines = headlines;
    }

    public HeadlineCellFactory getCellFactory() {
        return cellFactory;
    }

    public void setCellFactory(HeadlineCellFactory cellFactory) {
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

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    private int getPageSize() {
        return getRows() * getColumns();
    }

    private Headline getHeadline(int index, int pageIndex) {
        Headline headline = null;

        List<Headline> headlines = getHeadlines();

        // Computes the global index. With 3 rows by 2 columns (page size 6), cell 4 on page 2 is
        // headline 16. An index past the list returns null, which getCell turns into a loading
        // cell.
        int headlineIndex = pageIndex * getPageSize() + index;
        if (headlineIndex < headlines.size()) {
            headline = headlines.get(headlineIndex);
        }

        return headline;
    }

    @Override
    public int getNumberOfPages(CollectionView collectionView) {
        int numberOfHeadlines = getHeadlines().size();
        int pageSize = getPageSize();

        // Ceiling division: 13 headlines in pages of 6 give 1 + 12/6 = 3 pages. An empty list
        // gives 1 + (-1)/6 = 1, because integer division truncates toward zero.
        int numberOfPages = 1 + (numberOfHeadlines - 1) / pageSize;

        // An exactly full list, such as 12 headlines in pages of 6, ends on a full page, so one
        // more page is added to hold loading cells.
        if (isNextAvailable() && numberOfHeadlines > 0 && numberOfHeadlines % pageSize == 0) {
            numberOfPages++;
        }

        return numberOfPages;
    }

    @Override
    public int getNumberOfCells(CollectionView collectionView, int pageIndex) {
        int numberOfHeadlines = getHeadlines().size();
        int pageSize = getPageSize();

        // Without more results the last page is trimmed: 13 headlines in pages of 6 give page 2
        // min(6, 13 - 12) = 1 cell, and an empty list gives page 0 no cells. With more available,
        // every page reports 6 cells.
        int numberOfCells = isNextAvailable() ? pageSize : Math.min(pageSize, numberOfHeadlines - pageIndex * pageSize);

        return numberOfCells;
    }

    @Override
    public RectF getCellFrame(CollectionView collectionView, int index, int pageIndex) {
        // Frames are unit fractions of the page. In a 3-row by 2-column grid, index 3 is column 1,
        // row 1, giving the rectangle from (0.5, 0.333) to (1.0, 0.667); pageIndex does not affect
        // the frame.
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
        View cell = null;

        Headline headline = getHeadline(index, pageIndex);

        if (headline != null) {
            // The factory's check chooses between the text-only layout and the layout with an
            // image.
            int layoutId = cellFactory.isTextOnlyHeadline(headline) ? R.layout.view_search_article_item_text_only : R.layout.view_search_article_item_with_image;
            cell = getCellFactory().getHeadlineCell(layoutId, HeadlineLayoutPage.CellType.Normal, null, headline);
            updateHeadlineCellLayout(cell);
        } else {
            int cellId = R.layout.view_search_article_item_loading;
            cell = getCellFactory().getLoadingCell(cellId);
            updateHeadlineCellLayout(cell);
        }

        return cell;
    }

    public void updateViewColors(View view) {
        cellFactory.updateViewColors(view);
        updateHeadlineCellLayout(view);
    }

    /**
     * Expects the cell to contain an article_view child. That child is forced to its parent's full
     * height and will not take clicks or focus itself.
     */
    private void updateHeadlineCellLayout(View view) {
        View articleView = view.findViewById(R.id.article_view);
        articleView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        articleView.setClickable(false);
        articleView.setFocusable(false);
        // The color is read fresh from the application color scheme on each call, so
        // updateViewColors repaints a cell after a scheme change.
        ArticleColorScheme colorScheme = getArticleColorScheme(view.getContext());
        int bgColor = colorScheme.getBgColor();
        articleView.setBackgroundColor(bgColor);
    }

    protected ArticleColorScheme getArticleColorScheme(Context context) {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getArticleColorScheme();
    }

    @Override
    public boolean shouldReloadCell(CollectionView collectionView, View cell, int index, int pageIndex) {
        Headline headline = getHeadline(index, pageIndex);
        // The headline is null past the end of the list; the factory decides from the cell and the
        // headline whether the cell must be rebuilt.
        return getCellFactory().shouldReloadHeadlineCell(cell, headline, HeadlineLayoutPage.CellType.Normal);
    }

    @Override
    public Animator getOffsetAnimator(CollectionView pageView, View child, CollectionView.GridIndex gridIndex) {
        return null;
    }

    @Override
    public void onRemoveCells(CollectionView collectionView, List<View> cells) {
        HeadlineCellFactory cellFactory = getCellFactory();
        for (View cell : cells) {
            cellFactory.recycleCell(cell);
        }
    }
}
