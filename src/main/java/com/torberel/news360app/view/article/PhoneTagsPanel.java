/*
 * Phone variant of TagsPanel that builds each tag label as a SingleLineTextView styled from
 * resources. Each label gets the default typeface, the topic background, the category text size
 * and color, 6dp side padding and end ellipsizing, with top and bottom padding taken from the
 * inherited tag padding fields.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class PhoneTagsPanel extends TagsPanel {

    public PhoneTagsPanel(Context context) {
        super(context);
    }

    public PhoneTagsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SingleLineTextView createTextView() {
        SingleLineTextView textView = new SingleLineTextView(getContext());
        int padding = (int) UIUtils.convertDipToPixels(6);

        // Fixes the label's layout direction to left-to-right whatever direction its parent has.
        ViewCompat.setLayoutDirection(textView, ViewCompat.LAYOUT_DIRECTION_LTR);

        textView.setPadding(padding, tagTopPadding, padding, tagBottonPadding);
        textView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface());
        textView.setBackgroundResource(R.drawable.headline_cell_topic_background);
        // The dimension is already converted to pixels, so COMPLEX_UNIT_PX stops it from being
        // scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.headline_cell_category_textsize));
        textView.setTextColor(getResources().getColor(R.color.headline_category));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }
}
