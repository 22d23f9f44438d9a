package com.torberel.news360app.model.headline.builder;

import android.content.res.Configuration;
import android.graphics.RectF;

import com.torberel.news360app.controller.application.SettingsManager.ContentDensityMode;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays headlines out into grid pages. A page is a grid of columns x rows cells (more cells on
 * large screens and in high density); the landscape frames are the same grid turned on its side.
 * Advertisements and action promo cards take a cell where their positions come; the first
 * headline with a good image on a page may take a large cell (two rows). Trailing loading and
 * error pages of the existing pages are dropped and built again after the headlines.
 */
public class HeadlineLayoutBuilder {

    private static final int LARGE_IMAGE_MIN_SIZE = 300;

    private List<HeadlineLayoutPage> pages = new ArrayList<>();
    private List<Headline> headlines = new ArrayList<>();
    private List<ActionPromoCard> actionPromoCards = new ArrayList<>();
    private boolean loadingPageNeeded;
    private boolean errorPageNeeded;
    private boolean canModifyLoadingPage;
    private ContentDensityMode densityMode = ContentDensityMode.AUTO;
    private boolean textOnlyMode;
    private int screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
    private float heightOffset;
    private int actionPromoStart;
    private int advertisementStart;
    private int advertisementRepeat;
    private int availableAdvertisementCount;

    public List<HeadlineLayoutPage> getPages() {
        return pages;
    }

    public void setPages(List<HeadlineLayoutPage> pages) {
        this.pages = pages;
    }

    public void setHeadlines(List<Headline> headlines) {
        this.headlines = headlines;
    }

    public void setLoadingPageNeeded(boolean loadingPageNeeded) {
        this.loadingPageNeeded = loadingPageNeeded;
    }

    public void setErrorPageNeeded(boolean errorPageNeeded) {
        this.errorPageNeeded = errorPageNeeded;
    }

    /**
     * False while the user looks at the trailing loading page: it then stays as it is.
     */
    public void setCanModifyLoadingPage(boolean canModifyLoadingPage) {
        this.canModifyLoadingPage = canModifyLoadingPage;
    }

    public void setDensityMode(ContentDensityMode densityMode) {
        this.densityMode = densityMode != null ? densityMode : ContentDensityMode.AUTO;
    }

    public void setTextOnlyMode(boolean textOnlyMode) {
        this.textOnlyMode = textOnlyMode;
    }

    public void setScreenLayoutSize(int screenLayoutSize) {
        this.screenLayoutSize = screenLayoutSize;
    }

    /**
     * Share of the page height kept free below the cells (e.g. for a single text line).
     */
    public void setHeightOffset(float heightOffset) {
        this.heightOffset = heightOffset;
    }

    public void setActionPromoCards(List<ActionPromoCard> actionPromoCards) {
        this.actionPromoCards = actionPromoCards;
    }

    /**
     * Headline position before which the first action promo card is shown.
     */
    public void setActionPromoStart(int actionPromoStart) {
        this.actionPromoStart = actionPromoStart;
    }

    public void setAdvertisementConfig(int advertisementStart, int advertisementRepeat) {
        this.advertisementStart = advertisementStart;
        this.advertisementRepeat = advertisementRepeat;
    }

    public void setAvailableAdvertisementCount(int availableAdvertisementCount) {
        this.availableAdvertisementCount = availableAdvertisementCount;
    }

    /**
     * Builds the pages that follow the kept existing pages and returns them.
     */
    public List<HeadlineLayoutPage> build() {
        List<HeadlineLayoutPage> newPages = new ArrayList<>();
        if (!prepareExistingPages()) {
            return newPages;
        }

        HeadlineLayoutPage last = pages.isEmpty() ? null : pages.get(pages.size() - 1);
        int headlineIndex = last != null ? last.getIndexOffset() + last.getSupposedHeadlineCount() : 0;
        int advertisementOffset = last != null ? last.getAdvertisementOffset() + last.getAdvertisementCount() : 0;
        int actionPromoOffset = last != null ? last.getActionPromoOffset() + last.getActionPromoCount() : 0;
        int lastAdvertisementPosition = findLastAdvertisementPosition();

        Size size = getPageSize();
        int cellCount = size.getWidth() * size.getHeight();
        while (headlineIndex < headlines.size()) {
            HeadlineLayoutPage page = new HeadlineLayoutPage(size);
            page.setIndexOffset(headlineIndex);
            page.setAdvertisementOffset(advertisementOffset);
            page.setActionPromoOffset(actionPromoOffset);

            List<HeadlineLayoutPage.CellType> types = new ArrayList<>();
            int pageHeadlines = 0;
            int slots = cellCount;
            while (slots > 0 && headlineIndex + pageHeadlines < headlines.size()) {
                int position = headlineIndex + pageHeadlines;
                if (actionPromoOffset < actionPromoCards.size() && position >= actionPromoStart + actionPromoOffset * cellCount) {
                    types.add(HeadlineLayoutPage.CellType.ActionPromo);
                    actionPromoOffset++;
                } else if (advertisementOffset < availableAdvertisementCount && position >= nextAdvertisementPosition(lastAdvertisementPosition)) {
                    types.add(HeadlineLayoutPage.CellType.Advertisement);
                    lastAdvertisementPosition = position;
                    advertisementOffset++;
                } else {
                    boolean large = types.isEmpty() && size.getHeight() >= 3 && slots >= 2 && canBeLarge(headlines.get(position));
                    types.add(large ? HeadlineLayoutPage.CellType.Large : HeadlineLayoutPage.CellType.Normal);
                    if (large) {
                        slots--;
                    }
                    pageHeadlines++;
                }
                slots--;
            }
            layoutCells(page, types, size);
            newPages.add(page);
            headlineIndex += pageHeadlines;
        }

        if (loadingPageNeeded || errorPageNeeded) {
            HeadlineLayoutPage page = new HeadlineLayoutPage(size);
            page.setIndexOffset(headlineIndex);
            page.setAdvertisementOffset(advertisementOffset);
            page.setActionPromoOffset(actionPromoOffset);
            List<HeadlineLayoutPage.CellType> types = new ArrayList<>();
            if (errorPageNeeded) {
                types.add(HeadlineLayoutPage.CellType.Error);
                layoutCells(page, types, new Size(1, 1));
            } else {
                for (int i = 0; i < cellCount; i++) {
                    types.add(HeadlineLayoutPage.CellType.Normal);
                }
                layoutCells(page, types, size);
                page.setLoadingPage(true);
            }
            newPages.add(page);
        }
        return newPages;
    }

    /**
     * Drops the trailing error page and the trailing loading page, unless the user is looking at
     * the loading page: then it is filled in place once its headlines have come, or kept as it is
     * while they are still loading. Returns false when nothing may follow the kept pages.
     */
    private boolean prepareExistingPages() {
        while (!pages.isEmpty()) {
            HeadlineLayoutPage last = pages.get(pages.size() - 1);
            if (last.containsCellType(HeadlineLayoutPage.CellType.Error)) {
                pages.remove(pages.size() - 1);
            } else if (last.isLoadingPage()) {
                boolean covered = headlines.size() >= last.getIndexOffset() + last.getSupposedHeadlineCount();
                if (!canModifyLoadingPage && covered) {
                    last.setLoadingPage(false);
                    return true;
                } else if (!canModifyLoadingPage && loadingPageNeeded) {
                    return false;
                }
                pages.remove(pages.size() - 1);
            } else {
                return true;
            }
        }
        return true;
    }

    private int findLastAdvertisementPosition() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            HeadlineLayoutPage page = pages.get(i);
            int cellIndex = page.indexOfAdvertisementCellType();
            if (cellIndex > -1) {
                int headlinesBefore = 0;
                int advertisementsLeft = page.getAdvertisementCount();
                for (int j = 0; j < cellIndex || advertisementsLeft > 0; j++) {
                    HeadlineLayoutPage.CellType type = page.getCellType(j);
                    if (HeadlineLayoutPage.isAdvertisementCellType(type)) {
                        advertisementsLeft--;
                    } else if (HeadlineLayoutPage.isHeadlineCellType(type)) {
                        headlinesBefore++;
                    }
                }
                return page.getIndexOffset() + headlinesBefore;
            }
        }
        return -1;
    }

    private int nextAdvertisementPosition(int lastAdvertisementPosition) {
        return lastAdvertisementPosition > -1 ? lastAdvertisementPosition + Math.max(1, advertisementRepeat) : advertisementStart;
    }

    protected boolean canBeLarge(Headline headline) {
        NewsImage image = headline.getImage();
        return !textOnlyMode && image != null && image.isValid()
                && image.getServerWidth() > LARGE_IMAGE_MIN_SIZE && image.getServerHeight() > LARGE_IMAGE_MIN_SIZE;
    }

    /**
     * Columns x rows of a portrait page.
     */
    protected Size getPageSize() {
        boolean tablet = screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        int rows = densityMode == ContentDensityMode.HIGH ? 4 : densityMode == ContentDensityMode.LOW ? 2 : 3;
        return new Size(tablet ? 2 : 1, rows);
    }

    /**
     * Places the cells row by row; a large cell spans two rows. Landscape swaps rows and columns.
     */
    private void layoutCells(HeadlineLayoutPage page, List<HeadlineLayoutPage.CellType> types, Size size) {
        int columns = size.getWidth();
        int rows = size.getHeight();
        float usableHeight = 1f - heightOffset;
        boolean[][] taken = new boolean[rows][columns];
        int row = 0;
        int column = 0;
        for (HeadlineLayoutPage.CellType type : types) {
            while (row < rows && taken[row][column]) {
                column++;
                if (column == columns) {
                    column = 0;
                    row++;
                }
            }
            if (row >= rows) {
                break;
            }
            int span = (type == HeadlineLayoutPage.CellType.Large && row + 1 < rows) ? 2 : 1;
            for (int r = row; r < row + span; r++) {
                taken[r][column] = true;
            }
            RectF portrait = new RectF((float) column / columns, usableHeight * row / rows,
                    (float) (column + 1) / columns, usableHeight * (row + span) / rows);
            RectF landscape = new RectF((float) row / rows, (float) column / columns,
                    (float) (row + span) / rows, (float) (column + 1) / columns);
            page.addCell(type, portrait, landscape);
        }
    }
}
