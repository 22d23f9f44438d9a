/*
 * Prepares the "add topics" action-promo cell. The constructor sets typefaces and gives the topic
 * grid a flow layout manager that centers items vertically. updateLayout then sets percent
 * margins, text sizes and strings from resources. The margins are written into the children's
 * percent-layout info, which is applied on the next layout pass.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.support.percent.PercentLayoutHelper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;
import com.torberel.news360app.ui.layout.AlignedFlowLayoutManager;

public class ActionPromoAddTopicsViewHolder extends ActionPromoViewHolder {

    public ActionPromoAddTopicsViewHolder(View aView) {
        super(aView);
        // Both steps look up child views by id, so the item view must already contain the title,
        // find-more button and recycler view.
        this.applyAddTopicsCellTypeface(aView);
        this.applyAddTopicsCellLayout(aView);
    }

    private void applyAddTopicsCellTypeface(View aView) {
        FontsManager fontsManager = FontsManager.getInstance(this.getContext());

        TextView textView = (TextView)aView.findViewById(R.id.title);
        textView.setTypeface(fontsManager.getDefaultTypeface());

        TextView findMoreButton = (TextView)aView.findViewById(R.id.find_more_button);
        findMoreButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    private void applyAddTopicsCellLayout(View aView)
    {
        RecyclerView recyclerView = (RecyclerView)aView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(createAddTopicsLayoutManager());
    }

    private RecyclerView.LayoutManager createAddTopicsLayoutManager()
    {
        AlignedFlowLayoutManager manager = new AlignedFlowLayoutManager(false);
        manager.setNeedCenterVertically(true);

        return manager;
    }

    @Override
    public void updateLayout() {
        // A base and pbase of 1 return the fraction unchanged, so "5%" becomes 0.05.
        float marginVertical = this.view.getResources().getFraction(R.fraction.ap_add_topics_vertical_margin,1,1);
        float marginHorizontal = this.view.getResources().getFraction(R.fraction.ap_add_topics_horizontal_margin,1,1);

        TextView titleText = (TextView)this.view.findViewById(R.id.title);
        updatePercentMarginVertical(titleText, marginVertical);
        updatePercentMarginHorizontal(titleText, marginHorizontal);

        View buttonsView = this.view.findViewById(R.id.recycler_view);
        updatePercentMarginHorizontal(buttonsView, marginHorizontal);

        TextView loadMoreButton = (TextView)this.view.findViewById(R.id.find_more_button);
        updatePercentMarginVertical(loadMoreButton, marginVertical);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.view.getResources().getDimension(R.dimen.ap_add_topics_grid_title_size));
        loadMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.view.getResources().getDimension(R.dimen.ap_add_topics_button_text_size));

        // The title text is set again from resources, so configuration-specific strings are used.
        titleText.setText(this.view.getResources().getString(R.string.ap_add_topics_title));

        // The find-more text is set only while the topic grid is visible. Otherwise the button
        // keeps its earlier text.
        boolean hasMoreActionPromoCells = this.isAddTopicsGridVisible(this.view);
        if (hasMoreActionPromoCells)
            loadMoreButton.setText(this.view.getResources().getString(R.string.ap_add_topics_find_more));
    }

    private void updatePercentMarginVertical( View view, float marginVertical ) {
        // The cast needs the view's parent to be a percent layout that produces
        // PercentLayoutParams.
        PercentLayoutHelper.PercentLayoutParams lp = (PercentLayoutHelper.PercentLayoutParams )view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo lpInfo = lp.getPercentLayoutInfo();
        lpInfo.topMarginPercent = marginVertical;
        lpInfo.bottomMarginPercent = marginVertical;
    }

    private void updatePercentMarginHorizontal( View view, float marginHorizontalPercent ) {
        PercentLayoutHelper.PercentLayoutParams	lp = (PercentLayoutHelper.PercentLayoutParams )view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
        // Setting start/end as well as left/right gives the same margin whatever the layout
        // direction.
        info.startMarginPercent = marginHorizontalPercent;
        info.endMarginPercent = marginHorizontalPercent;
        info.leftMarginPercent = marginHorizontalPercent;
        info.rightMarginPercent = marginHorizontalPercent;
    }

    private boolean isAddTopicsGridVisible( View itemView ) {
        RecyclerView recyclerView = (RecyclerView)itemView.findViewById(R.id.recycler_view);
        // Any state other than VISIBLE, whether INVISIBLE or GONE, counts as not visible.
        return recyclerView.getVisibility() == View.VISIBLE;
    }

}
