/*
 * Shows a theme cell with a title and an italic subtitle. onFinishInflate finds both views,
 * assigns the inherited name field, sets their typefaces once and then applies the text sizes.
 * updateCellByConfiguration runs the base update and then reapplies only the sizes, since the
 * dimension resources may differ between configurations while the typefaces do not.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.media.R;

import com.torberel.news360app.settings.FontsManager;

public class HomeThemeCell extends ThemeCell {

    private TextView subtitle;

    public HomeThemeCell(Context context) {
        super(context);
    }

    public HomeThemeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Assigns the field inherited from ThemeCell, so base-class code that uses name sees this
        // title view.
        name = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(com.torberel.news360app.ui.R.id.theme_cell_desc);

        initializeTypefaces();

        updateFonts();
    }

    @Override
    public void updateCellByConfiguration() {
        super.updateCellByConfiguration();

        updateFonts();
    }

    private void updateFonts() {
        int textSize = getResources().getDimensionPixelSize(com.torberel.news360app.R.dimen.theme_cell_home_name_size);
        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX prevents a second
        // scaling by density.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The subtitle uses the regular cell name size, while the title uses the larger home size.
        textSize = getResources().getDimensionPixelSize(com.torberel.news360app.R.dimen.theme_cell_name_size);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void initializeTypefaces() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());

        name.setTypeface(fontsManager.getDefaultTextTypeface());
        subtitle.setTypeface(fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.Italic));
    }
}
