/*
 * Collects text fragments and builds one SpannableStringBuilder by concatenating each fragment's
 * spannable, produced by the subclass, in append order. The listeners and the default font family
 * are only stored here, for subclasses to read while creating spans.
 */
package com.torberel.news360app.managers.textcore;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.torberel.news360app.model.deprecated.fragments.TextFragment;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.span.HrefSpan;
import com.torberel.news360app.ui.span.TextStyleSpan;

import java.util.ArrayList;
import java.util.List;

public abstract class LayoutTextBuilder {

    /**
     * Never cleared, so every build returns all fragments appended so far, and repeated builds
     * repeat the same text.
     */
    private final List<TextFragment> fragments = new ArrayList<TextFragment>();

    private HrefSpan.HrefSpanListener hrefListener;
    private TextStyleSpan.TextStyleSpanListener styleListener;
    private FontsManager.FontFamily defaultTextFontFamily;

    public void setHrefListener(HrefSpan.HrefSpanListener hrefListener) {
        this.hrefListener = hrefListener;
    }

    public void setStyleListener(TextStyleSpan.TextStyleSpanListener styleListener) {
        this.styleListener = styleListener;
    }

    public void setDefaultTextFontFamily(FontsManager.FontFamily defaultTextFontFamily) {
        this.defaultTextFontFamily = defaultTextFontFamily;
    }

    public HrefSpan.HrefSpanListener getHrefListener() {
        return hrefListener;
    }

    public TextStyleSpan.TextStyleSpanListener getStyleListener() {
        return styleListener;
    }

    public FontsManager.FontFamily getDefaultTextFontFamily() {
        return defaultTextFontFamily;
    }

    public void append(TextFragment fragment) {
        fragments.add(fragment);
    }

    public void append(List<TextFragment> fragments) {
        this.fragments.addAll(fragments);
    }

    public Spannable build() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (TextFragment part : fragments) {
            Spannable span = getSpannable(part);
            builder.append(span);
        }

        return builder;
    }

    /**
     * Called once per stored fragment on every build.
     */
    protected abstract Spannable getSpannable(TextFragment part);

}
