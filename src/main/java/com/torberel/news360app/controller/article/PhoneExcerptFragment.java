/*
 * Sets the phone article excerpt's fonts: the title gets a style read from resources, most text
 * views get the default typeface, and the summary title and read time get bold italic and italic.
 */
package com.torberel.news360app.controller.article;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class PhoneExcerptFragment extends ArticleTextFragment {

    @Override
    protected void initUI() {
        FontsManager fontsManager = FontsManager.getInstance(getActivity());
        // The integer resource is mapped to a FontStyle, so each configuration can pick its own
        // title weight without any code change.
        FontsManager.FontStyle style = FontsManager.FontStyle.fromTypeValue(getContext().getResources().getInteger(R.integer.article_title_style));
        getTitle().setTypeface(fontsManager.getDefaultTypeface(style));
        getTimeView().setTypeface(fontsManager.getDefaultTypeface());
        getMoreView().setTypeface(fontsManager.getDefaultTypeface());
        getRelatedTextView().setTypeface(fontsManager.getDefaultTypeface());
        getAuthorsTextView().setTypeface(fontsManager.getDefaultTypeface());
        getSummaryTitleView().setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.BoldItalic));
        getSummaryReadTimeView().setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic));
    }
}
