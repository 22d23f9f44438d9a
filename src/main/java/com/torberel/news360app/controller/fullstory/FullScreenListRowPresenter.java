/*
 * Leanback row presenter that, each time a row is selected or deselected, strips the grid's
 * padding and item margin and hides the row header, so each item can fill the whole screen with no
 * title showing.
 */
package com.torberel.news360app.controller.fullstory;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import android.view.View;

public class FullScreenListRowPresenter extends ListRowPresenter {

	/**
	 * Callback for setting fullscreen padding to the horizontal gridView and hide the title
	 */
	@Override
	protected void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        super.onRowViewSelected(holder, selected);
        
        ((ListRowPresenter.ViewHolder) holder).getGridView().setPadding(0, 0, 0, 0);
        ((ListRowPresenter.ViewHolder) holder).getGridView().setHorizontalMargin(0);
        ((ListRowPresenter.ViewHolder) holder).getHeaderViewHolder().view.setVisibility(View.GONE);
    }
}
