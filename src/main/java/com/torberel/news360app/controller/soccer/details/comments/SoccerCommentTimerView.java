/*
 * Shows an elapsed-time counter under a label. Both views are taken from the inflated layout and
 * styled with the app fonts and the article title color.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.settings.FontsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SoccerCommentTimerView extends LinearLayout {
    private TextView topTextView;
    private TextView timeTextView;

    /**
     * Formats in GMT, set in the constructor, so a Date built from a millisecond count prints that
     * count as hours, minutes and seconds with no local offset.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);

    public SoccerCommentTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topTextView = findViewById(R.id.top_text);
        timeTextView = findViewById(R.id.time);

        updateTypeface();
    }

    protected void updateTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        topTextView.setTypeface(fontsManager.getDefaultTextTypeface());
        timeTextView.setTypeface(fontsManager.getTypeface(FontsManager.FontFamily.Roboto, FontsManager.FontStyle.SemiBold));
    }

    /**
     * Days are the whole days in the millisecond value and are prefixed only when non-zero, since
     * the pattern itself shows hours below 24. Example: 90,000,000 ms is 25 hours, which formats
     * as "01 : 00 : 00" with days = 1, giving "1 : 01 : 00 : 00".
     */
    public void showDate(Date date) {
        String textToShow = dateFormat.format(date);
        long days = date.getTime() / 1000 / 60 / 60 / 24;

        if (days > 0) {
            textToShow = String.format(Locale.US, "%d : ", days).concat(textToShow);
        }

        timeTextView.setText(textToShow);
    }

    public void applyColorScheme() {
        ArticleColorScheme colorScheme = getArticleColorScheme(getContext());
        int textColor = colorScheme.getTitleColor();
        topTextView.setTextColor(textColor);
        timeTextView.setTextColor(textColor);
    }

    private ArticleColorScheme getArticleColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getArticleColorScheme();
    }

    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }
}
