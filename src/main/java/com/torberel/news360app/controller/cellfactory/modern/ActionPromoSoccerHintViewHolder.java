/*
 * Builds a hint card with a title, a subtitle and a button, styling each with its own weight. The
 * subtitle is filled from a string resource in which the first blank line between paragraphs is
 * drawn as a narrow gap. The constructor looks up the views, sets the typefaces and prepares the
 * subtitle text once. updateLayout later only resets the four spacer heights to fixed dip values.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media.R;

import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoSoccerHintViewHolder extends ActionPromoViewHolder {

    protected TextView title;
    protected TextView subtitle;
    public TextView button;

    protected View topSpacer;
    protected View subtitleTopSpacer;
    protected View buttonTopSpacer;
    protected View bottomSpacer;

    public ActionPromoSoccerHintViewHolder(View view, Boolean useCacheIndicators) {
        super(view, useCacheIndicators);

        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(com.torberel.news360app.R.id.subtitle);
        button = (TextView) view.findViewById(com.torberel.news360app.R.id.button);

        topSpacer = view.findViewById(com.torberel.news360app.R.id.top_spacer);
        subtitleTopSpacer = view.findViewById(com.torberel.news360app.R.id.subtitle_top_spacer);
        buttonTopSpacer = view.findViewById(com.torberel.news360app.R.id.button_top_spacer);
        bottomSpacer = view.findViewById(com.torberel.news360app.R.id.bottom_spacer);

        applyTypefaces();

        setupMenuDrawable();
    }

    private void applyTypefaces() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        subtitle.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        button.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Bold));
    }

    /**
     * The text is copied into a SpannableStringBuilder so that a size span can be attached before
     * it reaches the TextView; a plain String carries no spans.
     */
    private void setupMenuDrawable() {
        String content = getResources().getString(com.torberel.news360app.R.string.ap_soccer_hint_subtitle);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);

        insertParagraphSpacingIfNeeded(content, builder);

        subtitle.setText(builder);
    }

    // Shrinks the blank line between paragraphs to a small gap
    private void insertParagraphSpacingIfNeeded(String content, SpannableStringBuilder builder) {
        String paragraphSeparator = "\n\n";
        final int paragraphSeparatorPosition = content.indexOf(paragraphSeparator);
        if (paragraphSeparatorPosition != -1) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(4, true);
            int start = paragraphSeparatorPosition + 1;
            int end = paragraphSeparatorPosition + paragraphSeparator.length();
            builder.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void updateLayout() {
        updateSpacers();
    }

    /**
     * Each spacer's parent must be a LinearLayout, or the cast throws ClassCastException. The
     * values 16, 4, 8 and 8 go through UIUtils.convertDipToPixels, and the int cast drops any
     * fraction of the result.
     */
    protected void updateSpacers() {
        LinearLayout.LayoutParams params;
        int height = (int) UIUtils.convertDipToPixels(16);
        params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsHeight(params, height);

        height = (int) UIUtils.convertDipToPixels(4);
        params = (LinearLayout.LayoutParams) subtitleTopSpacer.getLayoutParams();
        updateParamsHeight(params, height);

        height = (int) UIUtils.convertDipToPixels(8);
        params = (LinearLayout.LayoutParams) buttonTopSpacer.getLayoutParams();
        updateParamsHeight(params, height);

        height = (int) UIUtils.convertDipToPixels(8);
        params = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsHeight(params, height);
    }
}
