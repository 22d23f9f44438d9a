/*
 * Tablet variant of TagsPanel that builds each tag as a SingleLineTextView. Each label gets 10dp
 * side padding, the inherited top and bottom padding, the default typeface, a topic background, a
 * state-dependent text color from a selector and end ellipsizing.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class TabletTagsPanel extends TagsPanel {

    public TabletTagsPanel(Context context) {
        super(context);
    }

    public TabletTagsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SingleLineTextView createTextView() {
        SingleLineTextView textView = new SingleLineTextView(getContext());

        ViewCompat.setLayoutDirection(textView, ViewCompat.LAYOUT_DIRECTION_LTR);

        int paddingH = (int) UIUtils.convertDipToPixels(10);
        textView.setPadding(paddingH, tagTopPadding, paddingH, tagBottonPadding);
        textView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface());
        textView.setBackgroundResource(R.drawable.article_topic_bg_normal);
        // A ColorStateList lets the label's color follow its drawable state, which
        // SingleLineTextView re-reads in drawableStateChanged.
        textView.setTextColor(getResources().getColorStateList(R.color.article_topic_text_normal_selector));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }
}
