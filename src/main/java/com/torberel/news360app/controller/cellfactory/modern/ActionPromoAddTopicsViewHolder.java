/*
 * Builds an add-topics promo card: the constructor finds the card's views, sets the title and
 * find-more fonts, and gives the recycler view a flow layout manager with vertical centering.
 * updateLayout later sets text sizes, sizes the find-more button and then asks the subclass to lay
 * out the spacers. Subclasses share the protected view fields and supply the title font size and
 * the spacer weights. The views must be bound before the typeface and layout-manager steps,
 * because both read the fields straight away.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.layout.AlignedFlowLayoutManager;

public abstract class ActionPromoAddTopicsViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;

    protected TextView title;
    public RecyclerView recyclerView;
    public TextView findMoreButton;

    protected View titleTopSpacer;
    protected View recyclerTopSpacer;
    protected View findTopSpacer;
    protected View findBottomSpacer;


    /**
     * The item view must contain every id looked up here: findViewById returns null for a missing
     * id, and the typeface and layout-manager calls below would then throw.
     */
    public ActionPromoAddTopicsViewHolder(View itemView, Boolean isDisabledRounded) {
        super(itemView, isDisabledRounded);

        cardBackground = (ImageView) itemView.findViewById(R.id.card_background);

        title = (TextView) itemView.findViewById(R.id.title);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        findMoreButton = (TextView) itemView.findViewById(R.id.find_more_button);

        titleTopSpacer = itemView.findViewById(R.id.title_top_spacer);
        recyclerTopSpacer = itemView.findViewById(R.id.recycler_top_spacer);
        findTopSpacer = itemView.findViewById(R.id.find_more_top_spacer);
        findBottomSpacer = itemView.findViewById(R.id.find_more_bottom_spacer);

        applyTypeface();
        applyAddTopicsCellLayout();
    }

    private void applyTypeface() {
        // Reads its context through the inherited view field, not the itemView parameter.
        FontsManager settings = FontsManager.getInstance(view.getContext());
        title.setTypeface(settings.getDefaultTypeface(FontsManager.FontStyle.Regular));
        findMoreButton.setTypeface(settings.getDefaultTypeface());
    }

    private void applyAddTopicsCellLayout() {
        recyclerView.setLayoutManager(createAddTopicsLayoutManager());
    }

    /**
     * The layout manager is made once here, so each holder keeps its own instance through later
     * updateLayout calls.
     */
    private RecyclerView.LayoutManager createAddTopicsLayoutManager() {
        AlignedFlowLayoutManager layoutManager = new AlignedFlowLayoutManager(false);
        layoutManager.setNeedCenterVertically(true);
        return layoutManager;
    }

    /**
     * Fonts and button size come before spacers, so subclass spacer code runs after the text has
     * its final size.
     */
    @Override
    public void updateLayout() {
        updateFontSize();
        updateButtonsSize();
        updateSpacers();
    }

    private void updateFontSize() {
        float titleSize = getTitleFontSize();
        float actionSize = getButtonFontSize();

        // Both sizes are already pixel values, so PX units stop them from being scaled a second
        // time as sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        findMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionSize);
    }

    protected abstract float getTitleFontSize();

    /**
     * getDimensionPixelSize rounds to whole pixels, and the int is then widened to float.
     */
    private float getButtonFontSize() {
        return getResources().getDimensionPixelSize(R.dimen.ap_add_topics_button_text_size);
    }

    private int getButtonWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ap_add_topics_grid_button_width);
    }

    private int getButtonHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ap_add_topics_grid_button_height);
    }


    /**
     * The width is only a minimum, so longer button text can still widen it. The height is written
     * straight into the layout params and applies when the button is next laid out.
     */
    private void updateButtonsSize() {
        int buttonWidth = getButtonWidth();
        int buttonHeight = getButtonHeight();
        findMoreButton.setMinWidth(buttonWidth);
        findMoreButton.getLayoutParams().height = buttonHeight;
    }

    protected abstract void updateSpacers();
}
