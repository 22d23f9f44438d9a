/*
 * Adapts the paged headline grid to phones. On view creation it spaces the pages apart and gives
 * each cell half that gap as an inset, with negative grid padding so the outer cells reach the
 * edges. Cells whose layout frame starts at the top of a page get the translucent status-bar
 * padding, through updateHeadlineCell for headlines and updateActionPromoCellPaddings for action
 * promo cards. When an update moves the remove button, getUpdateCellAnimator returns an animation
 * of that move. Image size is chosen from the cell type.
 */
package com.torberel.news360app.controller.headline;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SavedCard;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.error.UnauthorizedSavedEmptyErrorView;

public class PhoneGridHeadlineFragment extends GridHeadlineFragment {

    /**
     * Converted from 4 dp once, when the class loads; each cell is later inset by half of this.
     */
    private static final int GRID_PAGE_MARGIN = (int) UIUtils.convertDipToPixels(4);
    @Override
    protected int getImpressionsDelay() {
        // Shorter than the 3000 used by the tablet grid fragment.
        return 750;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // set necessary grid space (margins between pages)
        int pageMargin = GRID_PAGE_MARGIN;
        // The grid is configured before super.onViewCreated, so the base setup runs with margins
        // and insets already in place.
        CollectionView gridView = getHeadlineGridView();
        gridView.setPageMargin(pageMargin);

        // negative padding offsets the cell insets so outer cells stay flush with the edges
        int cellMargin = pageMargin / 2;
        gridView.setPadding(-cellMargin, -cellMargin, -cellMargin, -cellMargin);
        gridView.setCellVerticalInset(cellMargin);
        gridView.setCellHorizontalInset(cellMargin);

        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected View createHeadlineCell(int pageIndex, int cellIndex, HeadlineLayoutPage.CellType viewType) {
        View cellView = super.createHeadlineCell(pageIndex, cellIndex, viewType);
        // New cells get the same top offsets that updateHeadlineCell applies later to cells
        // already shown.
        updateHeadlineCell(cellView, cellIndex, pageIndex);
        return cellView;
    }

    @Override
    protected void updateHeadlineCell(View cellView, int cellIndex, int pageIndex) {

        // Only top text-only cells push their content down by the status-bar height; any other top
        // cell pads just its actions and remove button. Every other cell gets 0, which also clears
        // an offset left from when it sat at the top.
        int translucentTopPadding = getBaseActivity().getTranslucentTopPadding();
        int containerTopMargin = shouldOffsetContentDown(cellView, cellIndex, pageIndex) ?
                translucentTopPadding : 0;

        boolean needTopPadding = isCellAtTop(cellIndex, pageIndex);
        gridCellFactory.setMargins(cellView, containerTopMargin, 0);
        gridCellFactory.setActionPaddings(cellView, needTopPadding ? translucentTopPadding : 0, 0);
        gridCellFactory.updateRemoveButtonTopMargin(cellView, needTopPadding ? translucentTopPadding : 0);
    }

    @Override
    protected Animator getUpdateCellAnimator(View cellView, CollectionView.GridIndex index) {

        AnimatorSet result = null;

        View removeButton = gridCellFactory.getRemoveButton(cellView);
        if (removeButton != null) {

            // The remove button margin is read before and after the update, and the difference
            // drives the animation.
            int marginTop = gridCellFactory.getRemoveButtonTopMargin(cellView);
            updateHeadlineCell(cellView, index.cellIndex, index.pageIndex);
            int diff = gridCellFactory.getRemoveButtonTopMargin(cellView) - marginTop;

            // With no remove button or no change in margin, null is returned and nothing is
            // animated.
            if (diff != 0) {

                // Top and bottom shift by the same diff, so the button moves without changing
                // height; for example a diff of 24 px moves top 10 to 34 and bottom 50 to 74.
                ObjectAnimator removeButtonTopAnimation = ObjectAnimator.ofInt(removeButton, "top",
                        removeButton.getTop(), removeButton.getTop() + diff);

                ObjectAnimator removeButtonBottomAnimation = ObjectAnimator.ofInt(removeButton, "bottom",
                        removeButton.getBottom(), removeButton.getBottom() + diff);

                result = new AnimatorSet();
                // The two animators are added without ordering, so they start together when the
                // set starts.
                result.play(removeButtonTopAnimation);
                result.play(removeButtonBottomAnimation);
            }
        }

        return result;
    }

    @Override
    protected void updateActionPromoCellPaddings(View cell, int cellIndex, int pageIndex) {

        View background = getActionPromoPaddingContainer(cell);
        // Top cells get the activity's translucent padding; other cells have only their top
        // padding reset to 0, with left, right and bottom kept.
        if (isCellAtTop(cellIndex, pageIndex)) {
            getBaseActivity().setTranslucentTopPadding(background);
        } else {

            background.setPadding(background.getPaddingLeft(), 0,
                    background.getPaddingRight(), background.getPaddingBottom());
        }
    }

    /**
     * Every action promo cell is built from the modern layouts (cellfactory.modern).
     */
    private boolean isModernActionPromo() {
        return true;
    }

    private View getActionPromoPaddingContainer(View cell) {

        // The cell's tag must be an ActionPromoCard or null; any other tag type throws
        // ClassCastException here.
        ActionPromoCard card = (ActionPromoCard) cell.getTag();
        boolean useModernCard = isModernActionPromo() || card instanceof SavedCard;
        return cell.findViewById(useModernCard ? R.id.inner_content : R.id.background);
    }

    @Override
    protected View getLoadingCell(int cellIndex, int pageIndex) {

        View loadingCell = super.getLoadingCell(cellIndex, pageIndex);
        // Loading cells get zero margins, so they never carry the top offset applied to headline
        // cells.
        gridCellFactory.setMargins(loadingCell, 0, 0);
        return loadingCell;
    }

    @Override
    protected View getErrorCell() {

        View errorCell = super.getErrorCell();

        // Only the unauthorized saved-empty error view gets the translucent top padding; other
        // error views are returned as built.
        if (errorCell instanceof UnauthorizedSavedEmptyErrorView) {
            getBaseActivity().setTranslucentTopPadding(errorCell);
        }

        return errorCell;
    }

    protected boolean shouldOffsetContentDown(View cellView, int cellIndex, int pageIndex) {
        // The cell_layout_id tag must hold an Integer; a missing tag fails on unboxing with a
        // NullPointerException.
        return (Integer)cellView.getTag(R.id.cell_layout_id) ==
                R.layout.headline_cell_text_only &&
                isCellAtTop(cellIndex, pageIndex);
    }

    protected boolean isCellAtTop(int cellIndex, int pageIndex) {

        // The frame is looked up for the current orientation, and only a top edge of exactly 0,
        // the page's first row, counts as the top.
        HeadlineLayoutPage layoutPage = pagesArray.get(pageIndex);
        RectF cellFrame = layoutPage.getCellFrame(cellIndex, UIUtils.isLandscape(getContext()));
        return cellFrame.top == 0;
    }

    @Override
    public void setImageParams(NewsImage image, HeadlineLayoutPage.CellType viewType, Size portraitPageSize) {

        // MEDIUM is the default, and only the three large cell types switch to LARGE; for example
        // LargeVertical gets LARGE and any other type stays MEDIUM.
        ImageCommand.ImageSize imageSize = ImageCommand.ImageSize.MEDIUM;
        switch (viewType) {
            case Large:
            case LargeHorizontal:
            case LargeVertical:
                imageSize = ImageCommand.ImageSize.LARGE;
                break;
        }

        setImageParams(image, imageSize);
    }

}
