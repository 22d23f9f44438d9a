/*
 * Customizes the headline-package cell factory for the modern look. It picks layouts and title
 * sizes by cell type, hides the video mark, and leaves list cell height alone. It also builds
 * action-promo view holders, choosing the list or grid variant from isListMode(). Each
 * prepare*Cell method creates the holder for an inflated cell and then wires its buttons through
 * inherited bind helpers, while the layout-id getters supply the modern promo layouts. The
 * connect-accounts cell is refreshed separately by updateConnectAccountsCellState, which reads its
 * holder from the R.id.cell_holder tag. That tag must therefore already hold an
 * ActionPromoConnectAccountsViewHolder before the cell is refreshed.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.ConnectAccountsCard;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class HeadlineCellFactory extends com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory {

    public HeadlineCellFactory(Context context, int cacheSize) {
        super(context, cacheSize);
    }

    /**
     * Only CellType.Large counts as large; every other cell type gets the regular list layout and
     * the smaller title size.
     */
    private boolean isLargeCell(final HeadlineLayoutPage.CellType viewType) {
        return viewType == HeadlineLayoutPage.CellType.Large;
    }

    @Override
    protected int getHeadlineListLayoutId(HeadlineLayoutPage.CellType viewType) {
        boolean isLargeCell = isLargeCell(viewType);
        return isLargeCell ? R.layout.headline_list_cell_large : R.layout.headline_list_cell;
    }

    @Override
    protected float getCellTitleSize(final Headline headline, final HeadlineLayoutPage.CellType cellType) {

        // In list mode the size is 18 dip for large cells and 16 dip otherwise, converted to
        // pixels; in any other mode the superclass decides.
        if (isListMode()) {
            boolean isLargeCell = isLargeCell(cellType);
            return UIUtils.convertDipToPixels(isLargeCell ? 18 : 16);
        }

        return super.getCellTitleSize(headline, cellType);
    }

    protected void updateListCellHeight(final HeadlineViewHolder holder) {
        // don't need to modify cell height in modern mode
    }

    protected void bindVideoMark(final HeadlineViewHolder holder, final Headline headline) {
        // The mark is hidden for every headline, whatever its content.
        updateViewVisibility(holder.videoMark, View.GONE);
    }

    @Override
    public boolean isTextOnlyHeadline(Headline headline) {

        // In list mode a headline also counts as text-only when headline editing is enabled; the
        // |= keeps a true superclass result, so editing can only add text-only cells, never remove
        // them.
        boolean result = super.isTextOnlyHeadline(headline);
        if (isListMode()) {
            result |= isHeadlineEditEnabled();
        }

        return result;
    }

    @Override
    public void updateHeadlineViewColors(HeadlineViewHolder holder) {
        super.updateHeadlineViewColors(holder);
        if (isListMode()) {
            // The placeholder color goes on the image's parent rather than the image itself; the
            // cast requires that parent to be a View.
            View imageParent = (View) holder.image.getParent();
            imageParent.setBackgroundColor(getHeadlineColorScheme().getImagePlaceholderColor());
        }
    }

    @Override
    protected void updateImageVisible(HeadlineViewHolder holder, boolean visible) {
        // Visibility is applied to the image's container, so the whole image slot collapses with
        // GONE instead of leaving empty space.
        final View imageParent = (View) holder.image.getParent();
        final int visibility = visible ? View.VISIBLE : View.GONE;
        // Work is done only on an actual change, so rebinding with the same state doesn't force
        // the title to lay out again.
        if (visibility != imageParent.getVisibility()) {
            updateViewVisibility(imageParent, visibility);
            forceLayoutTitle(holder);
        }
    }

    protected boolean isTitleOnImageForList(View view) {
        // List cells never draw the title over the image.
        return false;
    }

    protected boolean needTextColorsForList(HeadlineViewHolder holder) {
        return true;
    }

    @Override
    protected ActionPromoViewHolder prepareTutorialCell(View cell) {
        // The tutorial cell uses the grid holder in both modes and passes the mode as a flag
        // instead.
        final ActionPromoViewHolder holder = new ActionPromoGridTutorialViewHolder(cell, isListMode());
        return holder;
    }

    @Override
    protected ActionPromoViewHolder prepareIntroCell(View cell) {

        // The holder is picked by mode first, then the setup and sign-in buttons are wired on
        // whichever variant was built.
        final ActionPromoIntroViewHolder holder = createIntroViewHolder(cell);
        bindSetupHomeFeedButtonListener(holder.setupButton);
        bindSignButtonListener(holder.signInButton, false);

        return holder;
    }

    private ActionPromoIntroViewHolder createIntroViewHolder(View cell) {
        return isListMode() ? new ActionPromoListIntroViewHolder(cell, isListMode()) : new ActionPromoGridIntroViewHolder(cell, isListMode());
    }

    @Override
    protected ActionPromoWelcomeViewHolder prepareWelcomeCell(View cell) {
        return isListMode() ? new ActionPromoListWelcomeViewHolder(cell, isListMode()) : new ActionPromoGridWelcomeViewHolder(cell, isListMode());
    }

    @Override
    protected ActionPromoViewHolder prepareCreateAccountCell(View cell, ActionPromoCard card) {

        final ActionPromoCreateAccountViewHolder holder = createCreateAccountViewHolder(cell);

        // All four sign-in buttons bind to the same card, each with its own SettingsManager.SignIn
        // value.
        bindCreateAccountButton(holder.facebookButton, card, SettingsManager.SignIn.FACEBOOK);
        bindCreateAccountButton(holder.twitterButton, card, SettingsManager.SignIn.TWITTER);
        bindCreateAccountButton(holder.googleButton, card, SettingsManager.SignIn.GOOGLE_ID);
        bindCreateAccountButton(holder.emailButton, card, SettingsManager.SignIn.MAIL);

        return holder;
    }

    private ActionPromoCreateAccountViewHolder createCreateAccountViewHolder(View cell) {
        return isListMode() ? new ActionPromoListCreateAccountViewHolder(cell, isListMode()) : new ActionPromoGridCreateAccountViewHolder(cell, isListMode());
    }

    @Override
    protected ActionPromoViewHolder prepareAddTopicsCell(View cell, AddTopicsCard addTopics) {

        final ActionPromoAddTopicsViewHolder holder = createAddTopicsViewHolder(cell);
        // The topics adapter is attached before the find-more listener, both driven by the same
        // AddTopicsCard.
        applyAddTopicsAdapter(holder.recyclerView, addTopics);
        bindAddTopicsLoadMoreListener(addTopics, holder.findMoreButton);

        return holder;
    }

    private ActionPromoAddTopicsViewHolder createAddTopicsViewHolder(View cell) {
        return isListMode() ? new ActionPromoListAddTopicsViewHolder(cell, isListMode()) : new ActionPromoGridAddTopicsViewHolder(cell, isListMode());
    }

    protected ActionPromoViewHolder prepareConnectAccountsCell(View cell) {
        final ActionPromoConnectAccountsViewHolder holder = createConnectAccountsViewHolder(cell);
        return holder;
    }

    private ActionPromoConnectAccountsViewHolder createConnectAccountsViewHolder(View cell) {
        // Unlike the other promo holders, these take only the cell and no mode flag.
        return isListMode() ? new ActionPromoListConnectAccountsViewHolder(cell) : new ActionPromoGridConnectAccountsViewHolder(cell);
    }

    protected List<SocialManager.ServiceType> getActionPromoConnectList() {
        // A new list is built on each call. Its order (Facebook, Twitter, Google) maps index i to
        // button i+1 in bindConnectAccountsButtons, so reordering it changes which button reflects
        // which service.
        List<SocialManager.ServiceType> list = new ArrayList<SocialManager.ServiceType>();
        list.add(SocialManager.ServiceType.Facebook);
        list.add(SocialManager.ServiceType.Twitter);
        list.add(SocialManager.ServiceType.Google);
        return list;
    }

    public void updateConnectAccountsCellState(final View cell, final ConnectAccountsCard connectAccounts) {

        // The initial layout applies while no service is authorized yet. For example, with Twitter
        // authorized the size is 1, so the final title shows, description2 turns invisible and the
        // explore button becomes visible.
        boolean isInitialLayout = connectAccounts.getAuthorizedServices().size() == 0;

        ActionPromoConnectAccountsViewHolder holder = (ActionPromoConnectAccountsViewHolder) cell.getTag(R.id.cell_holder);

        // When the holder hides description1, that view is set to GONE, which frees its space, and
        // the explore button centers only horizontally.
        boolean shouldRedirectToSettings = holder.shouldHideDescription1();
        // The cast requires the explore button to sit directly in a FrameLayout; the params object
        // is changed in place.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.exploreButton.getLayoutParams();
        lp.gravity = shouldRedirectToSettings ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER;

        holder.title.setText(isInitialLayout ? R.string.ap_connect_initial_title : R.string.ap_connect_final_title);
        // Otherwise description1 is VISIBLE on the initial layout and INVISIBLE afterwards, which
        // keeps its space so the card doesn't shift.
        holder.description1.setVisibility(shouldRedirectToSettings ? View.GONE : isInitialLayout ? View.VISIBLE : View.INVISIBLE);
        holder.description2.setVisibility(isInitialLayout ? View.VISIBLE : View.INVISIBLE);
        // The explore button is always the opposite of description2: hidden while nothing is
        // connected, shown once something is.
        holder.exploreButton.setVisibility(isInitialLayout ? View.INVISIBLE : View.VISIBLE);

        bindConnectAccountsButtons(cell, connectAccounts);
    }

    /**
     * The service buttons, in getActionPromoConnectList order, show as selected once their
     * service is authorized.
     */
    private void bindConnectAccountsButtons(View cell, ConnectAccountsCard connectAccounts) {
        ActionPromoConnectAccountsViewHolder holder = (ActionPromoConnectAccountsViewHolder) cell.getTag(R.id.cell_holder);
        View[] buttons = {holder.button1, holder.button2, holder.button3};
        List<SocialManager.ServiceType> services = getActionPromoConnectList();
        // The loop stops at the shorter of the three buttons and the service list. Each button is
        // set explicitly, so a button loses its selected state when its service drops out of the
        // authorized set.
        for (int i = 0; i < buttons.length && i < services.size(); i++) {
            buttons[i].setSelected(connectAccounts.getAuthorizedServices().contains(services.get(i)));
        }
    }

    /**
     * Every promo cell uses these modern layouts in both modes; the list/grid split lives in the
     * view holders.
     */
    protected int getConnectAccountCellLayoutId() {
        return R.layout.action_promo_modern_connect_accounts;
    }

    @Override
    protected int getCreateAccountCellLayoutId() {
        return R.layout.action_promo_modern_create_account;
    }

    @Override
    protected int getAddTopicsCellLayoutId() {
        return R.layout.action_promo_modern_add_topics;
    }

    @Override
    protected int getWelcomeCellLayoutId() {
        return R.layout.action_promo_modern_welcome;
    }

    @Override
    protected int getIntroCellLayoutId() {
        return R.layout.action_promo_modern_intro;
    }

    @Override
    protected int getTutorialCellLayoutId() {
        return R.layout.action_promo_modern_tutorial;
    }
}
