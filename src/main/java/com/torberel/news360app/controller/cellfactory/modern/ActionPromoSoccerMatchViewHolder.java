/*
 * Shows a soccer match promo made of a background image, a bold header, one embedded match cell
 * with its images turned off, and a pager handled by ActionPromoPaginationViewHolder. updateLayout
 * sets the header size and places the pager below both the header and the match cell. It then lets
 * the two child holders lay themselves out.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;

public class ActionPromoSoccerMatchViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected TextView header;
    protected SoccerMatchCellViewHolder matchInfo;
    protected ActionPromoPaginationViewHolder paginationHolder;

    public ActionPromoSoccerMatchViewHolder(View view, Boolean useCacheIndicators) {
        super(view, useCacheIndicators);

        cardBackground = (ImageView)view.findViewById(R.id.card_background);
        header = (TextView)view.findViewById(R.id.header);
        matchInfo = new SoccerMatchCellViewHolder(view.findViewById(R.id.match_info));
        matchInfo.setImagesVisible(false);
        paginationHolder = new ActionPromoPaginationViewHolder(view);
        applyTypeface();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());
        header.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Bold));
    }

    @Override
    public void updateLayout() {
        applyFontSize();
        updateMargins();
        matchInfo.updateLayout();
        paginationHolder.updateLayout();
    }

    /**
     * The pager's top margin stacks the header height and the match cell height, so with a 40 px
     * header and a 72 px cell it starts 112 px down. The match cell root is fixed to that same
     * cell height, so the pager offset and the cell size both follow one dimension.
     */
    private void updateMargins() {
        int headerMargin = getResources().getDimensionPixelSize(R.dimen.ap_soccer_header_height);
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_cell_min_height);

        ViewGroup.MarginLayoutParams params;
        params = (ViewGroup.MarginLayoutParams)paginationHolder.getViewPager().getLayoutParams();
        params.topMargin = headerMargin + cellHeight;

        params = (ViewGroup.MarginLayoutParams)matchInfo.root.getLayoutParams();
        params.height = cellHeight;
    }

    /**
     * The dimension is rounded to whole pixels before becoming a float, and the pixel unit keeps
     * it from being scaled a second time.
     */
    private void applyFontSize() {
        float fontSize = getResources().getDimensionPixelSize(R.dimen.ap_soccer_match_header);
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    public SoccerMatchCellViewHolder getMatchInfo() {
        return matchInfo;
    }

    public TextView getHeader() {
        return header;
    }

    public ActionPromoPaginationViewHolder getPaginationHolder() {
        return paginationHolder;
    }
}
