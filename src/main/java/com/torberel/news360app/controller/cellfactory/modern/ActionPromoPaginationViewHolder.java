/*
 * Holds the pager, the back and next buttons and the page indicator of a paged card, all found by
 * id in the given view, plus the row that contains the indicator. getPagerHeight works out how
 * tall the pages can be, in a centred or non-centred layout. It uses the pager's current height
 * and whether the paging row is showing. updateLayout styles the indicator dots from resources.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.pageindicator.PageIndicatorView;
import com.torberel.news360app.view.viewpager.SizeTrackingViewPager;

/**
 * The paged area of a soccer promo card: the pager and, under it, a row with back and next
 * buttons around a page indicator.
 */
public class ActionPromoPaginationViewHolder {

    private final SizeTrackingViewPager viewPager;
    private final View backButton;
    private final View nextButton;
    private final PageIndicatorView pageIndicator;
    /**
     * Taken as the indicator's parent, so the indicator must sit directly in the row that
     * setPagingVisibility shows or hides.
     */
    private final View pagingRow;

    public ActionPromoPaginationViewHolder(View view) {
        viewPager = (SizeTrackingViewPager) view.findViewById(R.id.view_pager);
        backButton = view.findViewById(R.id.back_button);
        nextButton = view.findViewById(R.id.next_button);
        pageIndicator = (PageIndicatorView) view.findViewById(R.id.page_indicator);
        pagingRow = (View) pageIndicator.getParent();
    }

    public SizeTrackingViewPager getViewPager() {
        return viewPager;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getNextButton() {
        return nextButton;
    }

    public PageIndicatorView getPageIndicator() {
        return pageIndicator;
    }

    public void setPagingVisibility(boolean visible) {
        pagingRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The height the pages can use: centered, the paging row is hidden and its height goes to the
     * pager; otherwise the row is shown under the pager and takes its height.
     */
    public int getPagerHeight(boolean centered) {
        // For example, with a 300 px pager and a 40 px row: centred with the row shown gives 340,
        // non-centred with the row hidden gives 260, and the other two cases keep 300; the result
        // is never below 0.
        int rowHeight = getPagingRowHeight();
        boolean rowShown = pagingRow.getVisibility() == View.VISIBLE;
        int height = viewPager.getHeight();
        if (centered && rowShown) {
            height += rowHeight;
        } else if (!centered && !rowShown) {
            height -= rowHeight;
        }
        return Math.max(height, 0);
    }

    private int getPagingRowHeight() {
        int height = pagingRow.getHeight();
        // Before the row is measured, or while it is GONE, its height is 0, so the footer height
        // from resources is used.
        return height > 0 ? height : viewPager.getResources().getDimensionPixelSize(R.dimen.ap_soccer_footer_height);
    }

    public void updateLayout() {
        Resources resources = viewPager.getResources();
        ColorStateList colors = ContextCompat.getColorStateList(viewPager.getContext(), R.color.ap_control_selector);
        // The dot colours come from the checked state and the default state of the control
        // selector.
        pageIndicator.setDotColors(ViewColorUtils.getCheckedColor(colors), colors.getDefaultColor());
        pageIndicator.setDotGap(resources.getDimensionPixelOffset(R.dimen.ap_soccer_match_cell_indicator_gap));
        // A 3 dp radius converted to pixels, passed for both radius arguments.
        int radius = (int) UIUtils.convertDipToPixels(3f);
        pageIndicator.setDotRadius(radius, radius);
    }
}
