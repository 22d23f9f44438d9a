/*
 * Adapts the article excerpt to tablets. It sets typefaces, applies a shared horizontal text inset
 * to the header, authors and related views, and sizes text from tablet dimensions. Padding is
 * reapplied on each orientation update, when the partner header is inflated and when a summary is
 * bound, because any of these can change which views exist or whether the summary is present.
 */
package com.torberel.news360app.controller.article;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class TabletExcerptFragment extends ArticleTextFragment {

    @Override
    protected void initUI() {
        FontsManager fontsManager = FontsManager.getInstance(getActivity());
        FontsManager.FontStyle style = FontsManager.FontStyle.fromTypeValue(getContext().getResources().getInteger(R.integer.article_title_style));
        getTitle().setTypeface(fontsManager.getDefaultTypeface(style));
        getTimeView().setTypeface(fontsManager.getDefaultTypeface());
        getMoreView().setTypeface(fontsManager.getDefaultTypeface());
        getRelatedTextView().setTypeface(fontsManager.getDefaultTypeface());
        getAuthorsTextView().setTypeface(fontsManager.getDefaultTypeface());
        getSummaryTitleView().setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.BoldItalic));
        getSummaryReadTimeView().setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic));
    }

    /**
     * Each call recomputes the inset from the current context, so the new orientation's value
     * replaces the old one. Related views use padding, while the related divider uses margins.
     */
    @Override
    protected void updateLayoutByOrientaton() {
        super.updateLayoutByOrientaton();
        int textInset = getTextInset(getContext());
        updateHorizontalPaddings(getTextHeader(), textInset);
        updateHorizontalPaddings(getAuthorsTextView(), textInset);
        updateHorizontalPaddings(getRelatedTextView(), textInset);
        updateHorizontalPaddings(getRelatedListView(), textInset);
        updateHorizontalMargins(getRelatedDivider(), textInset);
        // The partner header holder can be null before it is inflated. In that case
        // onPartnerHeaderViewInflated applies the padding later.
        if (this.getPartnerHeaderViewHolder() != null)
            updatePartnerHeaderPadding();
        updateSummaryPadding();
    }

    @Override
    protected void onPartnerHeaderViewInflated() {
        super.onPartnerHeaderViewInflated();
        updatePartnerHeaderPadding();
    }

    private void updatePartnerHeaderPadding() {
        int textInset = getTextInset(getContext());
        boolean isNormalLayout = UIUtils.isNormalLayout(getContext());
        // A normal-size layout gives the partner header no side padding. Any other layout gets the
        // text inset.
        int padding = isNormalLayout ? 0 : textInset;
        updateHorizontalPaddings(getPartnerHeaderViewHolder().outerContainer, padding);
    }

    private void updateSummaryPadding() {
        boolean isNormalLayout = UIUtils.isNormalLayout(getContext());
        // Evaluates as (normal && summary added) ? 0 : inset. For example, a normal layout with a
        // summary gives 0, but a normal layout without one, or a larger layout, gets the full
        // inset.
        int padding = isNormalLayout && isSummaryAdded() ? 0 : getTextInset(getContext());
        updateHorizontalMargins(getTopDivider(), padding);
        updateHorizontalMargins(getSummaryView(), padding);
    }

    @Override
    protected void bindSummary(Headline headline) {
        super.bindSummary(headline);
        // Binding can change isSummaryAdded, so the summary margins are worked out again
        // afterwards.
        updateSummaryPadding();
    }

    private void updateHorizontalPaddings(View view, int padding) {
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    /**
     * The margins are changed in place on the existing params, and requestLayout makes the new
     * values take effect.
     */
    private void updateHorizontalMargins(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        view.requestLayout();
    }

    @Override
    public void updateTextSize(FontSize fontSize) {
        super.updateTextSize(fontSize);
        // The base class applies the requested size first. These views are then set again from
        // tablet dimensions scaled against FontSize.Normal.
        getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.getScaledFontSize(FontSize.Normal, R.dimen.tablet_article_title_font, R.dimen.article_font_delta));
        getTimeView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getScaledFontSize(FontSize.Normal, R.dimen.tablet_article_time_font, R.dimen.article_font_delta));
        getAuthorsTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getScaledFontSize(FontSize.Normal, R.dimen.tablet_article_time_font, R.dimen.article_font_delta));
        getMoreView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getScaledFontSize(FontSize.Normal, R.dimen.tablet_article_time_font, R.dimen.article_font_delta));
        getTagsPanel().setExplicitTextSize(this.getScaledFontSize(FontSize.Normal, R.dimen.tablet_article_tag_font, R.dimen.article_font_delta));
    }
}
