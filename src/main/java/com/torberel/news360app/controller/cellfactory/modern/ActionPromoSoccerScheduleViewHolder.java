/*
 * Builds a soccer schedule card by inflating league and match rows into one vertical container on
 * demand, with a footer button that can be shown or hidden. Callers clear the container with
 * removeCells and then append rows in display order through addLeagueCell and addMatchCell. Each
 * of these returns the new row's holder and also stores it on the row under the cell_holder tag.
 * updateLayout does nothing here, so sizing happens as rows are added and as the footer is
 * toggled.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;

public class ActionPromoSoccerScheduleViewHolder extends ActionPromoViewHolder {
    private LinearLayout leagueContainer;
    private View footerDivider;
    private TextView footerButton;

    public ActionPromoSoccerScheduleViewHolder(View view, Boolean useCacheIndicators) {
        super(view, useCacheIndicators);

        leagueContainer = (LinearLayout)view.findViewById(R.id.league_container);
        footerDivider = view.findViewById(R.id.footer_divider);
        footerButton = (TextView)view.findViewById(R.id.footer);
        applyTypeface();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        footerButton.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    public View getFooterButton() {
        return footerButton;
    }

    public void removeCells() {
        leagueContainer.removeAllViews();
    }

    /**
     * Inflating with leagueContainer as the root, without attaching, gives the row layout params
     * suited to the container before addView appends it at the end.
     */
    public SoccerLeagueCellViewHolder addLeagueCell() {
        FrameLayout leagueCell = (FrameLayout)LayoutInflater.from(view.getContext()).inflate(R.layout.action_promo_league_cell, leagueContainer, false);
        SoccerLeagueCellViewHolder holder = new SoccerLeagueCellViewHolder(leagueCell);
        leagueCell.setTag(R.id.cell_holder, holder);
        leagueContainer.addView(leagueCell);
        return holder;
    }

    /**
     * Each match row gets the footer height as its fixed height. The layout params it edits exist
     * only because the container was passed as the inflation root.
     */
    public SoccerMatchCellViewHolder addMatchCell() {
        Context context = view.getContext();
        FrameLayout matchCell = (FrameLayout)LayoutInflater.from(view.getContext()).inflate(R.layout.action_promo_match_cell, leagueContainer, false);
        SoccerMatchCellViewHolder holder = new SoccerMatchCellViewHolder(matchCell);
        matchCell.setTag(R.id.cell_holder, holder);

        int height = context.getResources().getDimensionPixelOffset(R.dimen.ap_soccer_footer_height);
        matchCell.getLayoutParams().height = height;

        leagueContainer.addView(matchCell);
        return holder;
    }

    public void setFooterVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        footerDivider.setVisibility(visibility);
        footerButton.setVisibility(visibility);

        // When the footer is visible, a bottom margin equal to the footer height is kept under the
        // container. When it is hidden, the margin drops to 0, so no space is kept for it.
        int bottomMargin = visible ? getResources().getDimensionPixelSize(R.dimen.ap_soccer_footer_height) : 0;
        updateMarginBottom(leagueContainer, bottomMargin);
    }

    private void updateMarginBottom(View view, int bottomMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        params.bottomMargin = bottomMargin;
    }

    @Override
    public void updateLayout() {
    }

}
