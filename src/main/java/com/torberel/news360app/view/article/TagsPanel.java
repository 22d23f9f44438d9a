/*
 * Lays out Tag names as uppercase TextViews flowing left to right, wrapping onto at most lineCount
 * lines, with " · " before every tag but the first. onMeasure does the real work. It reuses
 * existing children by position and adds pooled or new views for extra tags. It resets text only
 * when the text changed, measures each view, and stores the measured size in its layout params.
 * Tags that would start a line beyond lineCount, and leftover children, go back into a reuse pool.
 * onLayout replays the same wrapping from the stored sizes. When the panel is clickable, each
 * tag's text carries a span whose click passes that tag to the listener.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.span.TapStateClickableSpan;
import com.torberel.news360app.ui.span.TapStateLinkMovementMethod;

import java.util.ArrayList;
import java.util.List;

public class TagsPanel extends ViewGroup {
    /**
     * Its length, 3, is also the span start offset, so the separator is never part of the
     * clickable range.
     */
    private static final String dotString = " · ";

    /**
     * Holds views removed from the panel; getUnusedTextView takes them back first-in first-out.
     */
    private List<TextView> reusableViews = new ArrayList<TextView>();
    private int lineCount = 1;

    private int verticalSpacing;
    protected int tagTopPadding;
    protected int tagBottonPadding;
    private int explicitTextSize;
    private Typeface fontStyle;
    private ColorStateList explicitTextColor;

    private List<Tag> tags;
    private TagPanelListener listener;

    public TagsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to the field's current value: 0 for the spacing and both
        // paddings, 1 for lineCount.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TagsPanel);
        verticalSpacing = attributes.getDimensionPixelOffset(4, verticalSpacing);
        tagTopPadding = attributes.getDimensionPixelOffset(3, tagTopPadding);
        tagBottonPadding = attributes.getDimensionPixelOffset(2, tagBottonPadding);
        lineCount = attributes.getInteger(1, lineCount);
        attributes.recycle();
    }

    /**
     * With this constructor, spacing and paddings stay 0 and lineCount stays 1.
     */
    public TagsPanel(Context context) {
        super(context);
    }

    public void setLineCount(int lineCount) {
        if (this.lineCount != lineCount) {
            this.lineCount = lineCount;
            requestLayout();
        }
    }

    public void setExplicitTextSize(int textSize) {
        if (explicitTextSize != textSize) {
            explicitTextSize = textSize;
            requestLayout();
        }
    }

    public void setFontStyle(Typeface fontName) {
        // Compares by reference, so an equal but distinct Typeface still triggers layout.
        if (fontStyle != fontName) {
            fontStyle = fontName;
            requestLayout();
        }
    }

    public void setExplicitTextColor(ColorStateList textColor) {
        // A null color always requests layout; a non-null color does so only when it is not equal
        // to the current one.
        if (textColor == null || !textColor.equals(explicitTextColor)) {
            explicitTextColor = textColor;
            requestLayout();
        }
    }

    public void setTags(List<Tag> tags) {
        // The list is kept as given, so later changes to it show only at the next layout pass.
        this.tags = tags;
        requestLayout();
    }

    public List<Tag> getTags() {
        return tags;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children are snapshotted first, because adding and recycling views changes child indices
        // during the loop.
        TextView[] recyclableViews = new TextView[getChildCount()];

        for (int view = 0; view < getChildCount(); view++) {
            recyclableViews[view] = (TextView) getChildAt(view);
        }

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = maxWidth - getPaddingLeft() - getPaddingRight();

        int totalHeight;
        // Zero width or no tags gives height 0, and the trailing loop then recycles every child.
        if (availableWidth > 0 && tags != null && tags.size() > 0) {
            int currentLine = 1;
            int currentLineHeight = 0;
            int currentHeight = 0;
            int remainingWidth = availableWidth;

            for (int i = 0, length = tags.size(); i < length; i++) {
                Tag tag = tags.get(i);
                TextView view;

                // Child i is reused for tag i; its slot is nulled so the trailing loop does not
                // recycle it.
                if (i < recyclableViews.length) {
                    view = recyclableViews[i];
                    recyclableViews[i] = null;
                    applyExplicitSettings(view);
                } else {
                    view = getUnusedTextView();
                    // addViewInLayout adds the child without requesting another layout while
                    // measuring.
                    addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
                }


                boolean appendDot = i > 0;
                CharSequence charSequence = view.getText();
                String viewText = tag.getName().toUpperCase();
                if (appendDot)
                    viewText = dotString + viewText;
                // The comparison includes the separator; for example, the tag "world" at index 2
                // becomes " · WORLD". When the text matches, only the span color and click target
                // are refreshed, since the Tag at this index may be a different object.
                if (charSequence == null || !viewText.equals(charSequence.toString())) {
                    CharSequence tagText = getTagText(tag, appendDot, charSequence, viewText);
                    view.setText(tagText);
                    // A movement method is required for the span to receive clicks.
                    view.setMovementMethod(isClickable() ? TapStateLinkMovementMethod.getInstance() : null);
                    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // Resets the width to WRAP_CONTENT, because an earlier pass replaced these
                    // params with fixed measured sizes.
                    if (layoutParams.width != width) {
                        layoutParams.width = width;
                        view.requestLayout();
                    }
                } else if (charSequence instanceof Spanned) {
                    updateSpannableStringColor((Spanned) charSequence);
                    updateSpanRunnable((Spanned) charSequence, tag);
                }

                // Each tag is measured against the full line width, not the remaining width, so a
                // single tag never measures wider than one line.
                int childMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
                view.measure(childMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                if (remainingWidth < view.getMeasuredWidth()) {
                    if (currentLine >= lineCount) {
                        // Breaking leaves the later snapshot slots non-null, so the trailing loop
                        // recycles those children.
                        recycleTextView(view);
                        break;
                    } else {
                        currentLine++;
                        currentHeight += currentLineHeight;
                        currentLineHeight = 0;
                        remainingWidth = availableWidth;
                    }
                }

                currentLineHeight = Math.max(currentLineHeight, view.getMeasuredHeight());
                // These fixed params are what onLayout reads as each child's size.
                view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));

                remainingWidth -= view.getMeasuredWidth();
            }

            totalHeight = currentHeight + currentLineHeight + verticalSpacing * (currentLine - 1) + getPaddingTop() + getPaddingBottom();
        } else {
            totalHeight = 0;
        }

        // The width is always the full spec size, whatever the tags need.
        setMeasuredDimension(maxWidth, totalHeight);

        // Recycle unused views
        for (int i = 0, length = recyclableViews.length; i < length; i++) {
            TextView view = recyclableViews[i];
            if (view != null) {
                recycleTextView(view);
            }
        }
    }

    private CharSequence getTagText(Tag tag, boolean appendDot, CharSequence charSequence, String viewText) {
        CharSequence tagText;
        if (isClickable()) {
            tagText = getSpannableString(tag, appendDot, charSequence, viewText);
        } else {
            tagText = viewText;
        }
        return tagText;
    }

    private SpannableStringBuilder getSpannableString(final Tag tag, boolean appendDot, CharSequence charSequence, String viewText) {
        TagTextSpan span;
        // An existing TagTextSpan is reused only when the current text is a SpannableString;
        // otherwise a new span is made.
        if (charSequence instanceof SpannableString) {
            SpannableString spannableString = (SpannableString) charSequence;
            TagTextSpan[] spans = spannableString.getSpans(0, spannableString.length(), TagTextSpan.class);
            if (spans.length > 0) {
                span = spans[0];
            } else {
                span = null;
            }
        } else {
            span = null;
        }

        if (span == null) {
            span = new TagTextSpan();
        }

        span.update(getTextColor());
        setTagRunnable(span, tag);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(viewText);
        // For " · WORLD" the span covers offsets 3 to 8.
        int start = appendDot ? dotString.length() : 0;
        spannableStringBuilder.setSpan(span, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    private void updateSpannableStringColor(Spanned spannableString) {
        TagTextSpan[] spans = spannableString.getSpans(0, spannableString.length(), TagTextSpan.class);
        if (spans.length > 0) {
            TagTextSpan span = spans[0];
            span.update(getTextColor());
        }
    }

    private void updateSpanRunnable(Spanned text, Tag tag) {
        TagTextSpan[] spans = text.getSpans(0, text.length(), TagTextSpan.class);
        if (spans.length > 0) {
            setTagRunnable(spans[0], tag);
        }
    }

    private void setTagRunnable(TagTextSpan span, final Tag tag) {
        // The listener field is read at click time, so a listener set after layout still receives
        // clicks, and a null listener ignores them.
        span.setRunnable(new Runnable() {
            @Override
            public void run() {
               if (listener != null) {
                   listener.onTagClick(tag);
               }
            }
        });
    }

    private void recycleTextView(TextView view) {
        reusableViews.add(view);
        // removeViewInLayout detaches the view without requesting layout, so it is safe to call
        // from onMeasure.
        removeViewInLayout(view);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();
        int currentLine = 0;
        int currentLineHeight = 0;

        int rightEdge = width - getPaddingRight();

        for (int i = 0, size = getChildCount(); i < size; i++) {
            View view = getChildAt(i);
            int childW = view.getLayoutParams().width;
            int childH = view.getLayoutParams().height;

            // This is the same wrapping rule onMeasure used, applied to the stored widths;
            // children on a line past the limit are not positioned.
            if (xPos + childW > rightEdge) {
                currentLine++;
                // The line index counts from 0 here, against 1 in onMeasure, so both stop at the
                // same lineCount.
                if (currentLine >= lineCount) {
                    return;
                }

                xPos = getPaddingLeft();
                yPos += currentLineHeight + verticalSpacing;
                currentLineHeight = 0;
            }

            currentLineHeight = Math.max(currentLineHeight, childH);

            view.layout(xPos, yPos, xPos + childW, yPos + childH);

            xPos += childW;
        }
    }

    protected TextView createTextView() {
        TextView textView = new TextView(getContext());
        ViewCompat.setLayoutDirection(textView, ViewCompat.LAYOUT_DIRECTION_LTR);
        textView.setPadding(0, tagTopPadding, 0, tagBottonPadding);
        textView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.headline_cell_category_textsize));
        // Applied after the default typeface, so a set fontStyle replaces it.
        if (fontStyle != null) {
            textView.setTypeface(fontStyle);
        }
        // Only the default color of the state list becomes the plain text color; the span receives
        // the full list through update.
        textView.setTextColor(getTextColor().getDefaultColor());
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setHighlightColor(Color.TRANSPARENT);
        return textView;
    }

    private ColorStateList getTextColor() {
        return explicitTextColor == null ? getResources().getColorStateList(R.color.article_source_selector_light) : explicitTextColor;
    }

    public TextView getUnusedTextView() {
        TextView view;
        if (reusableViews.size() > 0) {
            view = reusableViews.remove(0);
        } else {
            view = createTextView();
        }
        applyExplicitSettings(view);
        return view;
    }

    void applyExplicitSettings(TextView view) {
        // A size of 0 or less keeps the text size already on the view, which is the dimen-resource
        // size for new views.
        if (explicitTextSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, explicitTextSize);
        }
        view.setTextColor(getTextColor().getDefaultColor());
        if (fontStyle != null) {
            view.setTypeface(fontStyle);
        }
    }

    public interface TagPanelListener {
        void onTagClick(Tag tag);
    }

    public void setListener(TagPanelListener listener) {
        this.listener = listener;
    }

    private static class TagTextSpan extends TapStateClickableSpan {
        private Runnable runnable;

        public void setRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onClick(View widget) {
            if (runnable != null) {
                runnable.run();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after the superclass, so any underline it sets is removed.
            ds.setUnderlineText(false);
        }
    }
}
