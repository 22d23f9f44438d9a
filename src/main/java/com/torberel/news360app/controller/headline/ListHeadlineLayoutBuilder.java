/*
 * Lays out a headline feed as a list of single-cell pages that continue after the pages already
 * built. Each call to build() fills a fresh newPages list and returns it, and leaves pages
 * untouched. pages, headlines and actionPromoCards must be set before build(), because it
 * dereferences all three. build() first restores the last large, advertisement and promo positions
 * from the existing pages, may then add a leading Geo page, then walks the headlines in groups and
 * finally may append a trailing soccer-match promo page. Within each group it adds advertisement
 * and promo pages where they are due, one Normal page per headline, and promotes the group's best
 * headline to Large. The running headline, advertisement and promo offsets are always read from
 * the last page, so each page records where the next one starts.
 */
package com.torberel.news360app.controller.headline;

import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.List;

public class ListHeadlineLayoutBuilder {

    // these variables accumulate values and are updated during the build process
    private int lastLargeIndex = -1;
    /**
     * Absolute headline position of the last placed advertisement, or -1. It is reset in
     * prepareBuilder() and then restored from the existing pages.
     */
    private int lastAdvertisementPosition = -1;
    /**
     * Absolute headline position of the last placed action promo, or -1. Like the advertisement
     * position, it is reset and restored per build.
     */
    private int lastActionPromoPosition = -1;

    /**
     * Only checked for null: a non-null value lets build() put a Geo page first when no page
     * exists yet.
     */
    private Theme geo;
    /**
     * pages holds the pages from earlier builds and is only read here; newPages receives the pages
     * of the current build and is replaced on every build() call.
     */
    private List<HeadlineLayoutPage> newPages, pages;
    private List<Headline> headlines;
    private List<ActionPromoCard> actionPromoCards;
    /**
     * Headline position before which the first advertisement goes when no earlier advertisement is
     * found; advertisementRepeat is the gap in headlines from one advertisement to the next.
     */
    private int advertisementStart;
    private int advertisementRepeat;
    /**
     * Gap in headlines between action promos; promos have no configured start, so the first is due
     * at position 0.
     */
    private int actionPromoRepeat;
    /**
     * Advertisements are placed only while the running advertisement offset stays below this
     * count, so 0 places none.
     */
    private int availableAdvertisementCount;
    // if loading or error page is needed, no trailing action promo page is appended
    private boolean isLoadingPageNeeded;
    private boolean isErrorPageNeeded;
    private boolean isLargeCellsSupported;
    private boolean isTextOnlyMode;

    public List<HeadlineLayoutPage> getPages() {
        return pages;
    }

    public void setPages(List<HeadlineLayoutPage> pages) {
        this.pages = pages;
    }

    public List<HeadlineLayoutPage> getNewPages() {
        return newPages;
    }

    public void setNewPages(List<HeadlineLayoutPage> newPages) {
        this.newPages = newPages;
    }

    public List<Headline> getHeadlines() {
        return headlines;
    }

    public void setHeadlines(List<Headline> headlines) {
        this.headlines = headlines;
    }

    public List<ActionPromoCard> getActionPromoCards() {
        return actionPromoCards;
    }

    public void setActionPromoCards(List<ActionPromoCard> actionPromoCards) {
        this.actionPromoCards = actionPromoCards;
    }

    public void setGeo(Theme geo) {
        this.geo = geo;
    }

    protected int getLastLargeIndex() {
        return lastLargeIndex;
    }

    protected void setLastLargeIndex(int lastLargeIndex) {
        this.lastLargeIndex = lastLargeIndex;
    }

    public void setActionPromoRepeat(int actionPromoRepeat) {
        this.actionPromoRepeat = actionPromoRepeat;
    }

    public void setAdvertisementConfig(int advertisementStart, int advertisementRepeat) {
        this.advertisementStart = advertisementStart;
        this.advertisementRepeat = advertisementRepeat;
    }

    public void setAvailableAdvertisementCount(int count) {
        this.availableAdvertisementCount = count;
    }

    public int getAvailableAdvertisementCount() {
        return availableAdvertisementCount;
    }

    public boolean isLoadingPageNeeded() {
        return isLoadingPageNeeded;
    }

    public void setLoadingPageNeeded(boolean loadingPageNeeded) {
        isLoadingPageNeeded = loadingPageNeeded;
    }

    public boolean isErrorPageNeeded() {
        return isErrorPageNeeded;
    }

    public void setErrorPageNeeded(boolean errorPageNeeded) {
        isErrorPageNeeded = errorPageNeeded;
    }

    public boolean isLargeCellsSupported() {
        return isLargeCellsSupported;
    }

    public void setLargeCellsSupported(boolean largeCellsSupported) {
        isLargeCellsSupported = largeCellsSupported;
    }

    public boolean isTextOnlyMode() {
        return isTextOnlyMode;
    }

    public void setTextOnlyMode(boolean textOnlyMode) {
        isTextOnlyMode = textOnlyMode;
    }

    protected int getLastAdvertisementPosition() {
        return lastAdvertisementPosition;
    }

    protected void setLastAdvertisementPosition(int lastAdvertisementPosition) {
        this.lastAdvertisementPosition = lastAdvertisementPosition;
    }

    protected int getLastActionPromoPosition() {
        return lastActionPromoPosition;
    }

    protected void setLastActionPromoPosition(int lastActionPromoPosition) {
        this.lastActionPromoPosition = lastActionPromoPosition;
    }

    /**
     * Builds the pages that follow the already existing pages and returns them.
     */
    public List<HeadlineLayoutPage> build() {
        // A fresh list on each call, so pages from an earlier build are not returned again; it
        // must be set before prepareBuilder(), because getLastPage() reads getNewPages().
        List<HeadlineLayoutPage> newPages = new ArrayList<>();
        setNewPages(newPages);

        // Positions are restored while newPages is still empty, so they come from the existing
        // pages only; the Geo check also needs an empty newPages, so that the next page index is 0
        // only for a feed with no pages at all.
        prepareBuilder();
        buildGeoPageIfNeeded();
        buildHeadlinePages();
        appendActionPromoPageIfNeeded();

        return newPages;
    }

    private void prepareBuilder() {
        restoreLastLargeIndex();
        restoreLastAdvertisementIfNeeded();
        restoreLastActionPromoIfNeeded();
    }

    /**
     * Finds the page index of the last existing page holding a Large cell, or -1 if there is none;
     * buildHeadlinePages() later overwrites it with the headline offset of each new Large page.
     */
    private void restoreLastLargeIndex() {
        setLastLargeIndex(-1);
        for (int i = pages.size() - 1; i >= 0; i--) {
            HeadlineLayoutPage page = pages.get(i);
            if (page.containsCellType(HeadlineLayoutPage.CellType.Large)) {
                setLastLargeIndex(i);
                break;
            }
        }
    }

    private void buildGeoPageIfNeeded() {
        // Needs a feed with no existing or new pages, a set geo theme and at least one headline;
        // the Geo page takes headline offset 0.
        if (getNextPageIndex() == 0 && geo != null && getHeadlines().size() > 0) {
            HeadlineLayoutPage page = createPage(0, HeadlineLayoutPage.CellType.Geo);
            getNewPages().add(page);
        }
    }

    private void buildHeadlinePages() {
        List<HeadlineLayoutPage> newPages = getNewPages();
        List<Headline> headlines = getHeadlines();
        // All three running offsets continue from the last page so far, which may be the Geo page
        // just added, or start at 0 for an empty feed.
        int headlineIndexOffset = getNextPageIndexOffset();
        int advertisementIndexOffset = getNextPageAdvertisementOffset();
        int actionPromoOffset = getNextActionPromoOffset();

        // i marks the start of each group, while headlineIndexOffset advances one headline at a
        // time through it.
        int i = headlineIndexOffset;
        while (i < headlines.size()) {
            Headline largestHeadline = null;
            HeadlineLayoutPage largestHeadlinePage = null;

            long sectionId = headlines.get(i).getId();
            // The feed's very first headline forms a group of its own; every other group takes id
            // % 3 + 3 headlines, cut to what remains. Example: id 7 at index 4 gives 7 % 3 + 3 =
            // 4, so headlines 4 to 7 form one group.
            int groupSize = Math.min(getNewGroupSize(sectionId, i), headlines.size() - i);
            //build new section

            for (; headlineIndexOffset < (i + groupSize); headlineIndexOffset++) {
                //adding advertisement
                while (shouldBeAdvertisement(advertisementIndexOffset, headlineIndexOffset)) {
                    // Each ad page sits before the headline at headlineIndexOffset. Recording its
                    // position right away moves the next due position on by advertisementRepeat,
                    // which ends this loop unless the repeat is 0 or less; in that case ads stack
                    // here until the available count is used up. Example: start 3 and repeat 5 put
                    // ads before headlines 3, 8 and 13, if each page reports its ad at local index
                    // 0.
                    HeadlineLayoutPage page = createPage(headlineIndexOffset, HeadlineLayoutPage.CellType.Advertisement);
                    page.setAdvertisementOffset(advertisementIndexOffset);
                    page.setActionPromoOffset(actionPromoOffset);
                    updateLastAdvertisement(page);
                    newPages.add(page);

                    // The ad offset grows only after the page has stored it, so each page records
                    // the index of its own advertisement.
                    advertisementIndexOffset++;
                }
                // adding actionpromocard
                while (shouldBeActionPromo(actionPromoOffset, headlineIndexOffset)) {
                    // Promos come after any ad due at the same headline, and keep coming only
                    // while actionPromoCards has a card at the running offset.
                    HeadlineLayoutPage actionPromoPage = createPage(headlineIndexOffset, HeadlineLayoutPage.CellType.ActionPromo);
                    actionPromoPage.setAdvertisementOffset(advertisementIndexOffset);
                    actionPromoPage.setActionPromoOffset(actionPromoOffset);
                    updateLastActionPromo(actionPromoPage);
                    newPages.add(actionPromoPage);

                    actionPromoOffset++;
                }

                Headline headline = getHeadlines().get(headlineIndexOffset);

                // The Normal page carries the offsets after any ads and promos inserted before it,
                // so the next-offset lookups continue correctly from it.
                HeadlineLayoutPage normalPage = createPage(headlineIndexOffset, HeadlineLayoutPage.CellType.Normal);
                normalPage.setAdvertisementOffset(advertisementIndexOffset);
                normalPage.setActionPromoOffset(actionPromoOffset);
                newPages.add(normalPage);

                // A headline replaces the current best only with strictly more sources, so ties
                // keep the earlier one; with large cells off, or no image that fits, no page in
                // the group changes.
                if (isBetterCandidate(largestHeadline, headline)) {
                    largestHeadline = headline;
                    largestHeadlinePage = normalPage;
                }
            }

            if (largestHeadlinePage != null) {
                // At most one page per group becomes Large, and it is switched only after the
                // group is complete, when the best headline is known.
                setPageType(largestHeadlinePage, HeadlineLayoutPage.CellType.Large);
                setLastLargeIndex(largestHeadlinePage.getIndexOffset());
            }

            i += groupSize;
        }
    }

    private void appendActionPromoPageIfNeeded() {
        // The trailing promo is skipped when a loading or error page is needed.
        boolean requiresAdditionalCell = isAdditionalPagesNeeded();
        int actionPromoOffset = getNextActionPromoOffset();
        ActionPromoCard promoCard = getActionPromoCard(actionPromoOffset);

        // Only a SoccerMatch card at the next unused promo offset is appended; any other type, or
        // no card, adds nothing here.
        if (!requiresAdditionalCell && promoCard != null && promoCard.getCardType() == ActionPromoCard.ActionPromoType.SoccerMatch) {
            // The page continues all three running offsets from the last page built.
            HeadlineLayoutPage page = createPage(getNextPageIndexOffset(), HeadlineLayoutPage.CellType.ActionPromo);
            page.setIndexOffset(getNextPageIndexOffset());
            page.setAdvertisementOffset(getNextPageAdvertisementOffset());
            page.setActionPromoOffset(actionPromoOffset);

            getNewPages().add(page);
        }
    }

    private boolean isAdditionalPagesNeeded() {
        return isLoadingPageNeeded() || isErrorPageNeeded();
    }

    /**
     * Every page gets a null size and a single cell at index 0, whose type setPageType() may
     * change later.
     */
    private HeadlineLayoutPage createPage(int indexOffset, HeadlineLayoutPage.CellType cellType) {
        HeadlineLayoutPage page = new HeadlineLayoutPage((Size) null);
        page.setCellType(0, cellType);
        page.setIndexOffset(indexOffset);
        return page;
    }

    private ActionPromoCard getActionPromoCard(int actionPromoOffset) {
        List<ActionPromoCard> actionPromoCards = getActionPromoCards();
        // Returns null for any offset outside the list, which is how promo placement stops once
        // the cards run out.
        return (actionPromoOffset >= 0 && actionPromoOffset < actionPromoCards.size()) ? actionPromoCards.get(actionPromoOffset) : null;
    }

    private void setPageType(HeadlineLayoutPage page, HeadlineLayoutPage.CellType cellType) {
        page.setCellType(0, cellType);
    }

    private int getNewGroupSize(long sectionId, int sectionIndex) {
        if (sectionIndex == 0){
            return 1;
        }
        // The cast binds before %, so the long id is cut to int first.
        return (int) sectionId % 3 + 3;
    }

    private boolean isBetterCandidate(Headline bestHeadline, Headline nextHeadline) {
        return isLargeCellsSupported() &&
                canBeLargeCell(nextHeadline) &&
                (bestHeadline == null || isBetterMetrics(bestHeadline, nextHeadline));
    }

    private boolean isBetterMetrics(Headline bestHeadline, Headline nextHeadline) {
        return nextHeadline.getMoreSourcesCount() > bestHeadline.getMoreSourcesCount();
    }

    private boolean canBeLargeCell(Headline headline) {
        NewsImage image = headline.getImage();
        // image should fit size
        boolean isLargeCandidate = image != null && image.isValid() && !isTextOnlyMode();
        // Both server dimensions must exceed the minimum strictly: 300 by 400 does not qualify,
        // 301 by 301 does.
        if (isLargeCandidate) {
            int minImageSize = getLargeImageMinSize();
            isLargeCandidate = image.getServerWidth() > minImageSize &&
                    image.getServerHeight() > minImageSize;
        }
        return isLargeCandidate;
    }

    private HeadlineLayoutPage getLastPage() {
        List<HeadlineLayoutPage> newPages = getNewPages();
        List<HeadlineLayoutPage> pages = getPages();
        // The newest page of this build comes first, then the last existing page, and null for an
        // empty feed.
        return newPages.size() > 0 ? newPages.get(newPages.size() - 1) : pages.size() > 0 ? pages.get(pages.size() - 1) : null;
    }

    protected int getNextPageIndex() {
        // Total page count so far, which is 0 only before any page exists.
        return getPages().size() + getNewPages().size();
    }

    protected int getNextPageIndexOffset() {
        int indexOffset = 0;
        HeadlineLayoutPage page = getLastPage();
        if (page != null) {
            // The next headline offset is where the last page starts plus the headlines it claims;
            // for example, a page at offset 10 claiming 1 headline gives 11.
            indexOffset += (page.getIndexOffset() + page.getSupposedHeadlineCount());
        }
        return indexOffset;
    }

    protected int getNextPageAdvertisementOffset() {
        int advertisementOffset = 0;
        HeadlineLayoutPage page = getLastPage();
        if (page != null) {
            // The same rule for advertisements: the last page's advertisement offset plus its
            // advertisement count.
            advertisementOffset += (page.getAdvertisementOffset() + page.getAdvertisementCount());
        }
        return advertisementOffset;
    }

    protected int getNextActionPromoOffset() {
        int actionPromoOffset = 0;
        HeadlineLayoutPage page = getLastPage();
        if (page != null) {
            actionPromoOffset += (page.getActionPromoOffset() + page.getActionPromoCount());
        }
        return actionPromoOffset;
    }

    private boolean isActionPromoAvailable(int actionPromoOffset) {
        return getActionPromoCard(actionPromoOffset) != null;
    }

    private boolean shouldBeActionPromo(int actionPromoOffset, int index) {
        // Due when a card exists at this offset and the headline index has reached the next promo
        // position.
        return isActionPromoAvailable(actionPromoOffset) && index >= getNextActionPromoPosition();
    }

    private int getNextActionPromoPosition() {
        int position = 0;
        int lastPosition = getLastActionPromoPosition();
        if (lastPosition > -1) {
            // Position 0 applies until a promo is recorded; after that, for example, a last
            // position of 6 with repeat 10 makes 16 the next.
            position = lastPosition + getActionPromoRepeatOffset();
        }
        return position;
    }

    private int getActionPromoRepeatOffset() {
        return actionPromoRepeat;
    }

    protected boolean isAdvertisementAvailable(int advertisementOffset) {
        // Offsets count from 0, so with 2 available only offsets 0 and 1 qualify.
        return advertisementOffset < getAvailableAdvertisementCount();
    }

    private boolean shouldBeAdvertisement(int adIndexOffset, int index) {
        return isAdvertisementAvailable(adIndexOffset) && index >= getNextAdvertisementPosition();
    }

    private int getNextAdvertisementPosition() {
        int position = getFirstAdvertisementPosition();
        int lastPosition = getLastAdvertisementPosition();
        if (lastPosition > -1) {
            // The configured start applies until an ad is recorded; after that the repeat counts
            // from the last ad, so a last ad at 8 with repeat 5 gives 13.
            position = lastPosition + getAdvertisementRepeatOffset();
        }
        return position;
    }

    private int getFirstAdvertisementPosition() {
        return advertisementStart;
    }

    private int getAdvertisementRepeatOffset() {
        return advertisementRepeat;
    }

    private void restoreLastAdvertisementIfNeeded() {
        setLastAdvertisementPosition(-1);
        int nextPageOffset = getNextPageAdvertisementOffset();
        // A zero offset means no advertisement has been placed yet, so the position stays -1
        // and advertisementStart applies.
        boolean isNotFirstPage = nextPageOffset != 0;
        // When no advertisement remains, the position stays -1, since no further ad can be placed
        // anyway.
        boolean isAdvertisementAvailable = isAdvertisementAvailable(nextPageOffset);

        if (isNotFirstPage && isAdvertisementAvailable) {
            // backward search last advertisement position
            restoreLastAdvertisement();
        }
    }

    private void restoreLastAdvertisement() {
        List<HeadlineLayoutPage> pages = getPages();
        // Newest page first; stops at the first page that holds an advertisement cell.
        for (int i = pages.size() - 1; i >= 0; i--) {
            HeadlineLayoutPage page = pages.get(i);
            updateLastAdvertisement(page);
            if (getLastAdvertisementPosition() > -1) {
                break;
            }
        }
    }

    private void updateLastAdvertisement(HeadlineLayoutPage page) {
        // The absolute position is the cell's local index plus the page's headline offset.
        int localIndex = page.indexOfAdvertisementCellType();
        if (localIndex > -1) {
            setLastAdvertisementPosition(localIndex + page.getIndexOffset());
        }
    }

    private void restoreLastActionPromoIfNeeded() {
        setLastActionPromoPosition(-1);
        int nextPageOffset = getNextActionPromoOffset();
        boolean isNotFirstPage = nextPageOffset != 0;
        // A zero offset means no promo has been placed yet, so the last promo position stays
        // -1.
        boolean isActionPromoAvailable = isActionPromoAvailable(nextPageOffset);

        // Restores only when a card remains at the next offset; otherwise no more promos can be
        // placed, and -1 stays.
        if (isNotFirstPage && isActionPromoAvailable) {
            // backward search last actionPromo position
            restoreLastActionPromo();
        }
    }

    private void restoreLastActionPromo() {
        List<HeadlineLayoutPage> pages = getPages();
        for (int i = pages.size() - 1; i >= 0; i--) {
            HeadlineLayoutPage page = pages.get(i);
            updateLastActionPromo(page);
            if (getLastActionPromoPosition() > -1) {
                break;
            }
        }
    }

    private void updateLastActionPromo(HeadlineLayoutPage page) {
        int localIndex = page.indexOfActionPromoCellType();
        if (localIndex > -1) {
            setLastActionPromoPosition(localIndex + page.getIndexOffset());
        }
    }

    private int getLargeImageMinSize() {
        // Exclusive lower bound on both server image dimensions for a Large cell.
        return 300;
    }

}
