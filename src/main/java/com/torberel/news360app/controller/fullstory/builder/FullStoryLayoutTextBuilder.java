/*
 * Turns a text fragment into a spannable carrying one TextStyleSpan over the whole text whenever
 * its style is not the default. Headers get the header typeface, a larger scale and no bold.
 * Preformatted text gets the text typeface, a smaller scale and the style listener, and other text
 * gets the text typeface at scale 1. Each step of the style's size modifier adds 0.1 to the scale.
 */
package com.torberel.news360app.controller.fullstory.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.textcore.LayoutTextBuilder;
import com.torberel.news360app.model.deprecated.fragments.TextFragment;
import com.torberel.news360app.model.deprecated.fragments.TextStyle;
import com.torberel.news360app.ui.span.TextStyleSpan;

public class FullStoryLayoutTextBuilder extends LayoutTextBuilder {

    private static final float PRIMARY_HEADER_SCALE = 1.25f;
    private static final float SECONDARY_HEADER_SCALE = 1.15f;
    private static final float PREFORMATTED_SCALE = 0.9f;
    private static final float FONT_SIZE_MODIFIER_VALUE = 0.1f;

    private Context context;

    public FullStoryLayoutTextBuilder(Context c){
        context = c.getApplicationContext();
    }

    @Override
    protected Spannable getSpannable(TextFragment textFragment) {
        // SPAN_EXCLUSIVE_EXCLUSIVE covers the whole text without extending to text inserted at
        // either edge.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(textFragment.text);

        TextStyle style = textFragment.style;
        TextStyleSpan spanForStyle = getStyleSpan(style);
        if(spanForStyle != null){
            spannableString.setSpan(spanForStyle, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    private TextStyleSpan getStyleSpan(TextStyle style) {
        TextStyleSpan result = null;
        // A default style gets no span, so the text is drawn with the layout's base paint.
        if(!style.isDefault()){
            result = new TextStyleSpan();
            applyStyleType(result, style);
        }
        return  result;
    }

    private void applyStyleType(TextStyleSpan textStyleSpan, TextStyle style){
        boolean isBold = style.isBold();
        boolean isItalic = style.isItalic();
        float textScaleFactor = 1;
        String typeface;
        switch (style.textType){
            case PrimaryHeader:
                textScaleFactor = PRIMARY_HEADER_SCALE;
                typeface = context.getResources().getString(R.string.fullstory_header_typeface);
                // Bold is forced off for headers, while italic is kept.
                isBold = false;
                break;
            case SecondaryHeader:
                textScaleFactor = SECONDARY_HEADER_SCALE;
                typeface = context.getResources().getString(R.string.fullstory_header_typeface);
                isBold = false;
                break;
            case Preformatted:
                textScaleFactor = PREFORMATTED_SCALE;
                typeface = context.getResources().getString(R.string.fullstory_text_typeface);
                textStyleSpan.setListener(getStyleListener());
                break;
            default:
                typeface = context.getResources().getString(R.string.fullstory_text_typeface);
                break;
        }

        textStyleSpan.setTypeface(Typeface.create(typeface, getTypefaceStyle(isBold, isItalic)));
        textStyleSpan.setStrike(style.isStrike());
        textStyleSpan.setUnderline(style.isUnderline());
        textStyleSpan.setBaselineModifier(style.getBaselineModifier());

        // For example, a secondary header with size modifier 2 gives 1.15 + 0.2 = 1.35, and body
        // text with modifier -1 gives 0.9.
        textScaleFactor += (float)style.getSizeModifier() * FONT_SIZE_MODIFIER_VALUE;

        textStyleSpan.setTextScaleFactor(textScaleFactor);
    }

    /**
     * Maps the two flags to one Typeface style constant. NORMAL is used when neither is set.
     */
    private int getTypefaceStyle(boolean bold, boolean italic){
        int result = Typeface.NORMAL;

        if(bold){
            if(italic){
                result = Typeface.BOLD_ITALIC;
            }
            else{
                result = Typeface.BOLD;
            }
        }
        else {
            if(italic){
                result = Typeface.ITALIC;
            }
        }

        return result;
    }
}
