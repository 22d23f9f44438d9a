/*
 * Turns each text fragment into a Spannable whose single span covers the whole text and carries
 * the fragment's TextStyle. Links other than tag links become an HrefSpan coloured from the
 * current article colour scheme and wired to the inherited href listener. Other non-default styles
 * get a plain TextStyleSpan, and default unlinked text gets no span. Either kind of span is then
 * given its typeface, decorations, baseline shift and size scale.
 */
package com.torberel.news360app.model.article.builder;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.managers.textcore.LayoutTextBuilder;
import com.torberel.news360app.model.deprecated.fragments.TextFragment;
import com.torberel.news360app.model.deprecated.fragments.TextStyle;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.FontsManager.FontFamily;
import com.torberel.news360app.settings.FontsManager.FontStyle;
import com.torberel.news360app.ui.span.HrefSpan;
import com.torberel.news360app.ui.span.TextStyleSpan;

public class ArticleLayoutTextBuilder extends LayoutTextBuilder {

    /**
     * Base scales: preformatted text is 0.9 and headers 1.25 of normal size, and each step of a
     * style's size modifier adds or removes 0.1.
     */
    private final static float PREFORMATTED_SCALE = 0.9f;
    private final static float HEADER_SCALE = 1.25f;
    private final static float FONT_SIZE_MODIFIER_VALUE = 0.1f;

    @Override
    protected Spannable getSpannable(TextFragment fragment) {
        Spannable result = new SpannableStringBuilder(fragment.text);
        TextStyle textStyle = fragment.style;
        TextStyleSpan styleSpan = getStyleSpan(textStyle);

        if (styleSpan != null) {
            result.setSpan(styleSpan, 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    private TextStyleSpan getStyleSpan(TextStyle textStyle) {
        TextStyleSpan result = null;

        // A tag link is not made clickable; if its style is otherwise default it gets no span at
        // all.
        if (textStyle.href != null && !Tag.isTagLink(textStyle.href)) {
            ColorStateList color = getArticleColorScheme().getLinkColor();
            HrefSpan hrefSpan = new HrefSpan(textStyle.href, color);
            hrefSpan.setHrefSpanListener(getHrefListener());
            result = hrefSpan;
        } else if (!textStyle.isDefault()) {
            result = new TextStyleSpan();
        }

        if (result != null) {
            applyStyleType(result, textStyle);
        }

        return result;
    }

    private ArticleColorScheme getArticleColorScheme() {
        GApp application = GApp.instance;
        ColorSchemeManager colorSchemeManager = ColorSchemeManager.getInstance(application);
        // Looked up on each call, so links take the colour scheme active when the text is built.
        return colorSchemeManager.getApplicationColorScheme().getArticleColorScheme();
    }

    private void applyStyleType(TextStyleSpan textStyleSpan, TextStyle textStyle) {
        FontFamily fontFamily = getDefaultTextFontFamily();
        boolean isBold = textStyle.isBold();
        boolean isItalic = textStyle.isItalic();
        float scaleFactor = 1f;

        switch (textStyle.textType) {

            // Preformatted text switches to the SourceCodePro family at reduced size and gets the
            // inherited style listener.
            case Preformatted:
                fontFamily = FontFamily.SourceCodePro;
                scaleFactor = PREFORMATTED_SCALE;
                textStyleSpan.setListener(getStyleListener());
                break;

            case PrimaryHeader:
            // Headers switch to the default font family, are enlarged and are always bold.
            case SecondaryHeader:
                fontFamily = FontsManager.getInstance(GApp.instance).getDefaultFontFamily();
                scaleFactor = HEADER_SCALE;
                isBold = true;
                break;
        }

        FontsManager fontsManager = FontsManager.getInstance(GApp.instance);
        FontStyle fontStyle = getTypefaceStyle(isBold, isItalic);
        Typeface typeface = fontsManager.getTypeface(fontFamily, fontStyle);
        textStyleSpan.setTypeface(typeface);

        boolean isStrike = textStyle.isStrike();
        boolean isUnderline = textStyle.isUnderline();
        int baselineModifier = textStyle.getBaselineModifier();

        textStyleSpan.setStrike(isStrike);
        textStyleSpan.setUnderline(isUnderline);
        textStyleSpan.setBaselineModifier(baselineModifier);
        // Scale is the base plus 0.1 per modifier step: a header with modifier 2 gets 1.25 + 0.2 =
        // 1.45, and preformatted text with modifier -1 gets 0.9 - 0.1 = 0.8.
        textStyleSpan.setTextScaleFactor(scaleFactor + textStyle.getSizeModifier() * FONT_SIZE_MODIFIER_VALUE);
    }

    private FontStyle getTypefaceStyle(boolean isBold, boolean isItalic) {
        // Bold maps to the semi-bold faces: bold italic to SemiBoldItalic, bold to SemiBold,
        // italic alone to Italic, and anything else to Regular.
        FontStyle result = FontStyle.Regular;
        if (isBold) {
            result = isItalic ? FontStyle.SemiBoldItalic : FontStyle.SemiBold;
        } else if (isItalic) {
            result = FontStyle.Italic;
        }
        return result;
    }

}
