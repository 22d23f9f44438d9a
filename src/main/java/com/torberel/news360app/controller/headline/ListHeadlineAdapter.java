/*
 * Feeds a RecyclerView from a list of layout pages, where each page is one row and the type of its
 * first cell sets the row's view type, with an optional loading row after the last page. Pages
 * hold offsets into the headline list and the action promo card list, and rows are resolved to
 * data through those offsets, not by row position. addHeadlines asks the listener for a layout
 * builder and appends the pages it builds, while rebuildLayout keeps a prefix of pages and
 * rebuilds the rest. insertHeadline, removeHeadline and removeActionPromo patch single pages and
 * shift the offsets of all later pages so that binding stays aligned. View creation and binding go
 * to the cell factory, and advertisement binding goes to the listener.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.GeoViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.LoadingViewHolder;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListHeadlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each action promo code must appear in both getActionPromoViewType and getActionPromoType,
     * because a code that is missing from either switch makes that switch throw.
     */
    private static final int VIEW_TYPE_HEADLINE = 0;
    private static final int VIEW_TYPE_HEADLINE_LARGE = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    private static final int VIEW_TYPE_ADVERTISEMENT = 3;
    private static final int VIEW_TYPE_GEO = 4;
    private static final int VIEW_TYPE_ACTION_PROMO_INTRO = 5;
    private static final int VIEW_TYPE_ACTION_PROMO_WELCOME = 6;
    private static final int VIEW_TYPE_ACTION_PROMO_ADD_TOPICS = 7;
    private static final int VIEW_TYPE_ACTION_PROMO_CREATE_ACCOUNT = 8;
    private static final int VIEW_TYPE_ACTION_PROMO_SAVED = 9;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_WIDGET = 10;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_SCHEDULE = 11;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_MATCH = 12;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_INTRO = 15;
    private static final int VIEW_TYPE_ACTION_PROMO_SOCCER_HINT = 16;
    private static final int VIEW_TYPE_ACTION_PROMO_INVITATION = 17;
    private static final int VIEW_TYPE_ACTION_PROMO_INVITED = 18;
    private static final int VIEW_TYPE_ACTION_PROMO_INVITEE = 19;
    private static final int VIEW_TYPE_ACTION_PROMO_SUBSCRIPTION_EXPIRING = 20;
    private static final int VIEW_TYPE_ACTION_PROMO_PREMIUM_INTRODUCTION = 21;
    private static final int VIEW_TYPE_ACTION_PROMO_SUBSCRIPTION = 22;

    private HeadlineCellFactory cellFactory;
    private Listener listener;
    private Context context;

    /**
     * Action promo pages come first: getSavedInsertionIndex and removeActionPromo treat a card's
     * index and its row position as the same number, so headline rows start at
     * actionPromoCards.size().
     */
    private List<ActionPromoCard> actionPromoCards = new ArrayList<>();
    private List<HeadlineLayoutPage> pages = new ArrayList<>();
    /**
     * Null until reset or addHeadlines runs, so insertHeadline, removeHeadline and binding a
     * headline row need one of those calls first.
     */
    private List<Headline> headlines;

    /**
     * When true, getItemCount counts one extra row after the last page, and getItemViewType maps
     * that row to VIEW_TYPE_LOADING.
     */
    private boolean needLoadingCell;

    /**
     * createLayoutBuilder is called once for each buildNewPages run, and getAdvertisementHolder
     * may return null while pages are built.
     */
    public interface Listener {
        ListHeadlineLayoutBuilder createLayoutBuilder();
        AdvertisementHolder getAdvertisementHolder();
        void bindAdvertisementCell(HeadlineLayoutPage page, AdvertisementViewHolder advertisementViewHolder);
        void prepareNextAdView(int advertisementOffset);
    }

    public ListHeadlineAdapter(Context context, HeadlineCellFactory cellFactory, Listener listener) {
        this.context = context;
        this.cellFactory = cellFactory;
        this.listener = listener;
    }

    public HeadlineCellFactory getCellFactory() {
        return cellFactory;
    }

    public List<HeadlineLayoutPage> getPages() {
        return pages;
    }

    /**
     * Replaces the list without sending any change notification.
     */
    public void setPages(List<HeadlineLayoutPage> pages) {
        this.pages = pages;
    }

    /**
     * Headlines become an empty list here, not null, so later inserts and removals have a list to
     * work on; every row is then refreshed at once.
     */
    public void reset() {
        actionPromoCards = new ArrayList<>();
        headlines = new ArrayList<>();
        needLoadingCell = false;
        pages = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * The new headline gets a one-cell Normal page at row index plus the card count. Example: with
     * 2 promo cards and index 3, the page goes in at row 5 with indexOffset 3, and each page after
     * it has its indexOffset raised by 1 so it still points at its own headline.
     */
    public void insertHeadline(int index, Headline headline) {
        headlines.add(index, headline);
        int pageIndex = getSavedInsertionIndex(index);
        pages.add(pageIndex, createNewSavedPage(index));
        updatePageIndexOffsets(pageIndex + 1, 1);
        notifyItemInserted(pageIndex);
    }

    /**
     * Mirrors insertHeadline: the page at index plus the card count is dropped, and the pages that
     * slide into its place and beyond have their indexOffset lowered by 1.
     */
    public void removeHeadline(int index) {
        headlines.remove(index);
        int pageIndex = getSavedInsertionIndex(index);
        pages.remove(pageIndex);
        updatePageIndexOffsets(pageIndex, -1);
        notifyItemRemoved(pageIndex);
    }

    private int getSavedInsertionIndex(int index) {
        return index + actionPromoCards.size();
    }

    /**
     * Pages from the removed row onward have their actionPromoOffset lowered by 1, and their
     * indexOffset stays the same because no headline was removed.
     */
    public void removeActionPromo(int position) {
        actionPromoCards.remove(position);
        pages.remove(position);
        updatePageAPIndexOffsets(position, -1);
        notifyItemRemoved(position);
    }

    /**
     * Adds delta to indexOffset for each page from index to the end; an index equal to
     * pages.size() changes nothing.
     */
    private void updatePageIndexOffsets(int index, int delta) {
        for (int i = index; i < pages.size(); i++) {
            HeadlineLayoutPage page = pages.get(i);
            page.setIndexOffset(page.getIndexOffset() + delta);
        }
    }

    private void updatePageAPIndexOffsets(int index, int delta) {
        for (int i = index; i < pages.size(); i++) {
            HeadlineLayoutPage page = pages.get(i);
            page.setActionPromoOffset(page.getActionPromoOffset() + delta);
        }
    }

    /**
     * The page has no size and sets only cell 0, to Normal, so getItemViewType gives
     * VIEW_TYPE_HEADLINE for it; its actionPromoOffset is the current card count.
     */
    private HeadlineLayoutPage createNewSavedPage(int indexOffset) {
        HeadlineLayoutPage page = new HeadlineLayoutPage((Size) null);
        page.setCellType(0, HeadlineLayoutPage.CellType.Normal);
        page.setIndexOffset(indexOffset);
        page.setActionPromoOffset(actionPromoCards.size());
        return page;
    }

    /**
     * Setting the same value again sends no notification. The loading row's position equals the
     * page count, because it follows the last page.
     */
    public void setNeedLoadingCell(boolean needLoadingCell) {
        if (this.needLoadingCell != needLoadingCell) {
            this.needLoadingCell = needLoadingCell;
            if (this.needLoadingCell) {
                notifyItemInserted(getPagesCount());
            } else {
                notifyItemRemoved(getPagesCount());
            }
        }
    }

    /**
     * Sends no notification and rebuilds no pages; the new cards reach the layout at the next
     * buildNewPages, and existing pages keep their actionPromoOffset values.
     */
    public void setActionPromoCards(List<ActionPromoCard> cards) {
        actionPromoCards = new ArrayList<>();
        actionPromoCards.addAll(cards);
    }

    /**
     * newItems replaces the whole headline list rather than adding to it, while the existing pages
     * are kept and passed to the builder. Only rows from the old page count onward are reported as
     * inserted; for example, 6 pages before and 9 after gives an insert of 3 rows at position 6.
     */
    public void addHeadlines(Collection<? extends Headline> newItems) {
        int prevCount = getPagesCount();

        headlines = new ArrayList<>();
        headlines.addAll(newItems);
        buildNewPages();

        notifyItemRangeInserted(prevCount, getPagesCount() - prevCount);
    }

    /**
     * Pages before firstPage are kept and the rest are built again. For example, with 10 pages,
     * firstPage 4, and 12 pages after the rebuild, rows 4 to 9 change and 2 rows are inserted at
     * 10; with 8 pages after it, rows 4 to 7 change and 2 rows are removed at 8.
     */
    public void rebuildLayout(int firstPage) {
        // Zero or less means firstPage is at or past the end, and nothing is rebuilt or notified.
        int notifyCount = getPagesCount() - firstPage;

        if (notifyCount > 0) {
            // pages becomes a subList view of the old list, and the pages that buildNewPages
            // appends through that view are inserted into the backing list.
            pages = pages.subList(0, firstPage);

            buildNewPages();

            int insertCount = getPagesCount() - firstPage - notifyCount;
            // The changed range is the overlap of old and new rows: notifyCount when the page
            // count grows, notifyCount plus the negative insertCount when it shrinks.
            notifyItemRangeChanged(firstPage, notifyCount + Math.min(insertCount, 0));

            if (insertCount > 0) {
                notifyItemRangeInserted(firstPage + notifyCount, insertCount);
            } else if (insertCount < 0) {
                notifyItemRangeRemoved(firstPage + notifyCount + insertCount, -insertCount);
            }
        }
    }

    /**
     * The builder receives the current pages, headlines and cards, and it gets the advertisement
     * count only when the listener has a holder. Whatever build returns is appended after the
     * pages already present.
     */
    private void buildNewPages() {
        ListHeadlineLayoutBuilder layoutBuilder = listener.createLayoutBuilder();

        layoutBuilder.setPages(pages);
        layoutBuilder.setHeadlines(headlines);
        layoutBuilder.setActionPromoCards(actionPromoCards);

        AdvertisementHolder advertisementHolder = listener.getAdvertisementHolder();
        if (advertisementHolder != null) {
            layoutBuilder.setAvailableAdvertisementCount(advertisementHolder.getAdvertisementCount());
        }

        pages.addAll(layoutBuilder.build());
    }

    /**
     * setPages can store null, and this guard then counts zero pages.
     */
    private int getPagesCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position < getPagesCount()) {
            HeadlineLayoutPage pageLayout = pages.get(position);
            HeadlineLayoutPage.CellType cellType = pageLayout.getCellType(0);
            switch (cellType) {
                case Advertisement:
                    viewType = VIEW_TYPE_ADVERTISEMENT;
                    break;
                case Geo:
                    viewType = VIEW_TYPE_GEO;
                    break;
                case ActionPromo:
                    viewType = getActionPromoViewType(pageLayout);
                    break;
                default:
                    viewType = getHeadlineViewType(cellType);
                    break;
            }
        } else {
            viewType = VIEW_TYPE_LOADING;
        }
        return viewType;
    }

    /**
     * The page's actionPromoOffset must be a valid index into actionPromoCards, or get throws.
     */
    private int getActionPromoViewType(HeadlineLayoutPage pageLayout) {
        ActionPromoCard actionPromoCard = actionPromoCards.get(pageLayout.getActionPromoOffset());
        ActionPromoCard.ActionPromoType actionPromoType = actionPromoCard.getCardType();
        return getActionPromoViewType(actionPromoType);
    }

    /**
     * Returns the first card of the given type, or null if none matches; if two cards share a
     * type, both rows bind the first one.
     */
    private ActionPromoCard getActionPromoCard(ActionPromoCard.ActionPromoType actionPromoType) {
        for (ActionPromoCard actionPromoCard : actionPromoCards) {
            if (actionPromoCard.getCardType() == actionPromoType) {
                return actionPromoCard;
            }
        }
        return null;
    }

    private int getHeadlineViewType(HeadlineLayoutPage.CellType cellType) {
        return (cellType == HeadlineLayoutPage.CellType.Large)? VIEW_TYPE_HEADLINE_LARGE : VIEW_TYPE_HEADLINE;
    }

    /**
     * For the two headline codes this reverses getHeadlineViewType, and any other code gives
     * Normal.
     */
    private HeadlineLayoutPage.CellType getHeadlineCellType(int viewType) {
        boolean isLargeCell = viewType == VIEW_TYPE_HEADLINE_LARGE;
        return isLargeCell? HeadlineLayoutPage.CellType.Large : HeadlineLayoutPage.CellType.Normal;
    }

    /**
     * A promo type with no row code throws here, and the exception comes out of getItemViewType.
     */
    private int getActionPromoViewType(ActionPromoCard.ActionPromoType actionPromoType) {
        switch (actionPromoType) {
            case Intro:
                return VIEW_TYPE_ACTION_PROMO_INTRO;
            case Welcome:
                return VIEW_TYPE_ACTION_PROMO_WELCOME;
            case AddTopics:
                return VIEW_TYPE_ACTION_PROMO_ADD_TOPICS;
            case CreateAccount:
                return VIEW_TYPE_ACTION_PROMO_CREATE_ACCOUNT;
            case Saved:
                return VIEW_TYPE_ACTION_PROMO_SAVED;
            case SoccerWidget:
                return VIEW_TYPE_ACTION_PROMO_SOCCER_WIDGET;
            case SoccerSchedule:
                return VIEW_TYPE_ACTION_PROMO_SOCCER_SCHEDULE;
            case SoccerIntro:
                return VIEW_TYPE_ACTION_PROMO_SOCCER_INTRO;
            case SoccerHint:
                return VIEW_TYPE_ACTION_PROMO_SOCCER_HINT;
            case SoccerMatch:
                return VIEW_TYPE_ACTION_PROMO_SOCCER_MATCH;
            case Invitation:
                return VIEW_TYPE_ACTION_PROMO_INVITATION;
            case Invited:
                return VIEW_TYPE_ACTION_PROMO_INVITED;
            case InviteeIntro:
                return VIEW_TYPE_ACTION_PROMO_INVITEE;
            case SubscriptionExpiring:
                return VIEW_TYPE_ACTION_PROMO_SUBSCRIPTION_EXPIRING;
            case PremiumIntroduction:
                return VIEW_TYPE_ACTION_PROMO_PREMIUM_INTRODUCTION;
            case Subscription:
                return VIEW_TYPE_ACTION_PROMO_SUBSCRIPTION;
            default:
                throw new RuntimeException("Card of this type is not support in list");
        }
    }

    /**
     * onCreateViewHolder and onBindViewHolder reach this for every code they don't handle
     * themselves, so an unknown code throws here.
     */
    private ActionPromoCard.ActionPromoType getActionPromoType(int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ACTION_PROMO_INTRO:
                return ActionPromoCard.ActionPromoType.Intro;
            case VIEW_TYPE_ACTION_PROMO_WELCOME:
                return ActionPromoCard.ActionPromoType.Welcome;
            case VIEW_TYPE_ACTION_PROMO_ADD_TOPICS:
                return ActionPromoCard.ActionPromoType.AddTopics;
            case VIEW_TYPE_ACTION_PROMO_CREATE_ACCOUNT:
                return ActionPromoCard.ActionPromoType.CreateAccount;
            case VIEW_TYPE_ACTION_PROMO_SAVED:
                return ActionPromoCard.ActionPromoType.Saved;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_WIDGET:
                return ActionPromoCard.ActionPromoType.SoccerWidget;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_SCHEDULE:
                return ActionPromoCard.ActionPromoType.SoccerSchedule;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_INTRO:
                return ActionPromoCard.ActionPromoType.SoccerIntro;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_HINT:
                return ActionPromoCard.ActionPromoType.SoccerHint;
            case VIEW_TYPE_ACTION_PROMO_SOCCER_MATCH:
                return ActionPromoCard.ActionPromoType.SoccerMatch;
            case VIEW_TYPE_ACTION_PROMO_INVITATION:
                return ActionPromoCard.ActionPromoType.Invitation;
            case VIEW_TYPE_ACTION_PROMO_INVITED:
                return ActionPromoCard.ActionPromoType.Invited;
            case VIEW_TYPE_ACTION_PROMO_INVITEE:
                return ActionPromoCard.ActionPromoType.InviteeIntro;
            case VIEW_TYPE_ACTION_PROMO_SUBSCRIPTION_EXPIRING:
                return ActionPromoCard.ActionPromoType.SubscriptionExpiring;
            case VIEW_TYPE_ACTION_PROMO_PREMIUM_INTRODUCTION:
                return ActionPromoCard.ActionPromoType.PremiumIntroduction;
            case VIEW_TYPE_ACTION_PROMO_SUBSCRIPTION:
                return ActionPromoCard.ActionPromoType.Subscription;
            default:
                throw new RuntimeException("Card of this type is not support in list");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder view;
        boolean withGap = false;
        switch (viewType) {
            case VIEW_TYPE_HEADLINE_LARGE:
            case VIEW_TYPE_HEADLINE:
                HeadlineLayoutPage.CellType cellType = getHeadlineCellType(viewType);
                view = cellFactory.getListHolder(cellType);
                break;

            case VIEW_TYPE_LOADING:
                view = cellFactory.getListLoadingHolder(parent);
                break;

            case VIEW_TYPE_ADVERTISEMENT:
                // An advertisement row needs a non-null holder from the listener here; native ads
                // keep their gap and get no margin change.
                withGap = listener.getAdvertisementHolder().isNativeAd();
                view = cellFactory.getAdvertisementHolder(HeadlineLayoutPage.CellType.Advertisement, withGap);
                break;

            case VIEW_TYPE_GEO:
                view = cellFactory.getGeoHolder();
                break;

            default:

                ActionPromoCard.ActionPromoType actionPromoType = getActionPromoType(viewType);
                ActionPromoCard actionPromoCard = getActionPromoCard(actionPromoType);
                view = cellFactory.getActionPromoCell(actionPromoCard, HeadlineLayoutPage.CellType.ActionPromo);
                // The factory's view must already have layout params, since only the height is
                // overwritten, set to wrap its content.
                view.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }

        if (viewType == VIEW_TYPE_ADVERTISEMENT && !withGap) {
            compensateAdvertisementMargins(view, parent);
        }

        return view;
    }

    /**
     * Negative side margins let the item span the parent's padding. Example: with a left and right
     * padding of 16 px, the margins become -16 and -16, so the item reaches 16 px past each padded
     * edge. If the item has no params, a match-parent, wrap-content set is created first.
     */
    private void compensateAdvertisementMargins(RecyclerView.ViewHolder viewHolder, ViewGroup viewGroup) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(-viewGroup.getPaddingLeft(), 0, -viewGroup.getPaddingRight(), 0);
        viewHolder.itemView.setLayoutParams(params);
    }

    /**
     * Returns null for the loading row and for any position past the last page.
     */
    private HeadlineLayoutPage getLayoutPage(int position) {
        return position < pages.size() ? pages.get(position) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, not on the page, so it relies on
        // getItemViewType having matched this position.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case VIEW_TYPE_HEADLINE_LARGE:
            case VIEW_TYPE_HEADLINE:
                HeadlineLayoutPage.CellType cellType = getHeadlineCellType(viewType);
                HeadlineViewHolder headlineViewHolder = (HeadlineViewHolder) holder;
                HeadlineLayoutPage layoutPage = getLayoutPage(position);
                // A headline page's indexOffset is its index into headlines.
                Headline headline = headlines.get(layoutPage.getIndexOffset());
                cellFactory.bindListHolder(headlineViewHolder, headline, cellType);
                break;

            case VIEW_TYPE_LOADING:
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                cellFactory.bindLoadingHolder(loadingViewHolder);
                break;

            case VIEW_TYPE_ADVERTISEMENT:
                AdvertisementViewHolder advertisementViewHolder = (AdvertisementViewHolder) holder;
                layoutPage = getLayoutPage(position);
                listener.bindAdvertisementCell(layoutPage, advertisementViewHolder);
                break;

            case VIEW_TYPE_GEO:
                cellFactory.bindGeoCellSettingsButton((GeoViewHolder) holder);
                break;

            default:

                ActionPromoCard.ActionPromoType actionPromoType = getActionPromoType(viewType);
                ActionPromoCard actionPromoCard = getActionPromoCard(actionPromoType);
                // Binds the first card of this type, not the card found through the page's
                // actionPromoOffset.
                cellFactory.bindActionPromoCell(holder.itemView, actionPromoCard);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADLINE_LARGE:
            case VIEW_TYPE_HEADLINE:

                HeadlineViewHolder headlineViewHolder = (HeadlineViewHolder) holder;
                cellFactory.updateHeadlineViewColors(headlineViewHolder);
                break;
        }


        // The page of the next row, if there is one, tells the listener which advertisement offset
        // to prepare, so ads get ready one row ahead. When the attached row is the last page or
        // the loading row, position plus 1 has no page and nothing is prepared.
        int position = holder.getAdapterPosition();
        HeadlineLayoutPage page = getLayoutPage(position + 1);
        if (page != null) {
            int adOffset = page.getAdvertisementOffset();
            listener.prepareNextAdView(adOffset);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every page plus the loading row when it is needed.
        int count = getPagesCount();
        if (needLoadingCell) {
            count += 1;
        }
        return count;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Lets the factory release whatever state it tied to the recycled item view.
        cellFactory.onRecycle(holder.itemView);
    }

    /**
     * These methods pass straight through to the cell factory for views the caller already holds.
     */
    public void updateCellColors(View itemView) {
        cellFactory.updateViewColors(itemView);
    }

    public void updateActionPanelStates(View v, Headline headline) {
        cellFactory.updateActionPanelStates(v, headline);
    }

    public void bindErrorView(View view, HeadlinesGridStrategy gridStrategy) {
        cellFactory.bindErrorView(view, gridStrategy);
    }

    public boolean needUpdateErrorView(View view, HeadlinesGridStrategy gridStrategy) {
        return cellFactory.needUpdateErrorView(view, gridStrategy);
    }

    public void updateErrorView(View view, HeadlinesGridStrategy gridStrategy) {
        cellFactory.updateErrorView(view, gridStrategy);
    }

    /**
     * Detaches only the factory's listener; the factory itself stays in use by this adapter.
     */
    public void clearCellFactoryListener() {
        if (cellFactory != null) {
            cellFactory.setListener(null);
        }
    }
}
