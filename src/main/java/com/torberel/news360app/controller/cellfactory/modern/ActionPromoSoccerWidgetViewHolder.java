/*
 * Holds a soccer widget card made of a background image, a header image and a pager managed by
 * ActionPromoPaginationViewHolder. updateLayout pushes the pager below the header by setting its
 * top margin to the header height. It then lets the pagination holder lay itself out.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;

public class ActionPromoSoccerWidgetViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected ImageView header;
    protected ActionPromoPaginationViewHolder paginationHolder;

    public ActionPromoSoccerWidgetViewHolder(View view, Boolean useCacheIndicators) {
        super(view, useCacheIndicators);

        cardBackground = (ImageView)view.findViewById(R.id.card_background);
        header = (ImageView)view.findViewById(R.id.header);
        paginationHolder = new ActionPromoPaginationViewHolder(view);
    }

    @Override
    public void updateLayout() {
        updateMargins();
        paginationHolder.updateLayout();
    }

    /**
     * Only the header height is used, so the pager starts right below the header; the match card
     * adds its cell height on top of this same value.
     */
    private void updateMargins() {
        int headerMargin = getResources().getDimensionPixelSize(R.dimen.ap_soccer_header_height);
        ViewGroup.MarginLayoutParams params;
        params = (ViewGroup.MarginLayoutParams)paginationHolder.getViewPager().getLayoutParams();
        params.topMargin = headerMargin;
    }

    public ActionPromoPaginationViewHolder getPaginationHolder() {
        return paginationHolder;
    }
}
