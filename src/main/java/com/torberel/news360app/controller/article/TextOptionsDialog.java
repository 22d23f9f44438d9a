/*
 * Dialog for choosing the article color scheme and font size. Button clicks and slider moves
 * update the dialog's own fields, report only real changes through TextOptionsDialogListener, and
 * snap the slider to discrete FontSize steps. Separately, the dialog registers with
 * ColorSchemeManager on construction and repaints its background, divider, title, icons and slider
 * whenever the application scheme changes. It unregisters in dismiss, so each dialog must be
 * dismissed to drop that registration.
 */
package com.torberel.news360app.controller.article;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.utils.ViewColorUtils;

public class TextOptionsDialog extends Dialog implements ColorSchemeManager.ColorSchemeManagerListener {

    /**
     * These hold the current selections: they start as the constructor values and change only
     * through updateFontSize and updateColorScheme(ColorScheme).
     */
    private FontSize fontSize;
    private ColorScheme colorScheme;

    /**
     * Null until setListener is called, so nothing set up during construction is reported.
     */
    private TextOptionsDialogListener listener;

    private TextView titleView;
    private AppCompatSeekBar fontSizeSlider;
    private View normalModeButton;
    private View nightModeButton;
    private View sepiaModeButton;
    private View containerView;
    private View dividerView;
    private ImageView smallFontIcon;
    private ImageView largeFontIcon;

    public TextOptionsDialog(Context context, FontSize fontSize, ColorScheme colorScheme) {
        super(context, R.style.DialogNoTitleTheme);

        this.fontSize = fontSize;
        this.colorScheme = colorScheme;

        // Registered before any view exists; the matching removal is in dismiss.
        ColorSchemeManager colorSchemeManager = getColorSchemeManager();
        colorSchemeManager.addListener(this);

        setCanceledOnTouchOutside(true);
        // The layout must be set before parseViews looks up its views, and parseViews must run
        // before any of the update calls below.
        setContentView(R.layout.dialog_article_text_options);

        parseViews();

        FontsManager.FontStyle fontStyle = FontsManager.FontStyle.fromTypeValue(context.getResources().getInteger(R.integer.dialog_title_style));
        titleView.setTypeface(FontsManager.getInstance(context).getDefaultTypeface(fontStyle));

        // The initial state is applied directly rather than through updateColorScheme(ColorScheme)
        // or updateFontSize, so no equality check or listener call is involved.
        updateButtonsState(colorScheme);
        setProgress(fontSizeSlider, fontSize);

        updateColorScheme();
        initActions();
    }

    protected void parseViews() {
        titleView = (TextView) findViewById(R.id.title);
        fontSizeSlider = (AppCompatSeekBar) findViewById(R.id.font_size_slider);
        normalModeButton = findViewById(R.id.normal_mode_btn);
        nightModeButton = findViewById(R.id.night_mode_btn);
        sepiaModeButton = findViewById(R.id.sepia_mode_btn);
        containerView = findViewById(R.id.container_view);
        dividerView = findViewById(R.id.view_divider);
        smallFontIcon = (ImageView) findViewById(R.id.small_font);
        largeFontIcon = (ImageView) findViewById(R.id.large_font);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        getColorSchemeManager().removeListener(this);
    }

    private void initActions() {
        normalModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateColorScheme(ColorScheme.LightWhite);
            }
        });

        nightModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateColorScheme(ColorScheme.DarkBlue);
            }
        });

        sepiaModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateColorScheme(ColorScheme.LightSepia);
            }
        });

        fontSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes are ignored, including the setProgress call below, which
                // stops the snap from re-entering this handler.
                if (!fromUser) {
                    return;
                }

                // Snap the slider to the nearest font size step
                int max = seekBar.getMax() + 1;
                // Each step owns a band of 2*itemWidth, and adding itemWidth rounds to the nearest
                // step. With five sizes and getMax() of 99, max is 100 and itemWidth is 100/8 =
                // 12. Progress 30 then gives (30+12)/24 = 1, and progress 40 gives 52/24 = 2.
                int itemWidth = max / ((FontSize.values().length - 1) * 2);
                int item = (progress + itemWidth) / (2 * itemWidth);
                FontSize fSize = FontSize.values()[item];
                setProgress(seekBar, fSize);
                updateFontSize(fSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void setProgress(SeekBar seekBar, FontSize itemSize) {
        int max = seekBar.getMax() + 1;
        // Maps a size to an evenly spaced slider position minus 1. With five sizes and getMax() of
        // 99, ordinal 2 gives 100*2/4 - 1 = 49, and ordinal 0 gives -1, which SeekBar clamps to 0.
        int progress = (max * itemSize.ordinal()) / (FontSize.values().length - 1);
        progress -= 1;
        seekBar.setProgress(progress);
    }

    void updateFontSize(FontSize newSize) {
        // On the same value nothing is stored or reported, so snapping again and again to the
        // current step while dragging stays silent.
        if (newSize == fontSize) {
            return;
        }

        fontSize = newSize;

        if (listener != null) {
            listener.onFontSizeChanged(this, newSize);
        }
    }

    void updateColorScheme(ColorScheme newScheme) {
        // The same value is ignored, so the buttons and the listener react only to a real switch.
        if (newScheme == colorScheme) {
            return;
        }

        colorScheme = newScheme;
        updateButtonsState(newScheme);

        if (listener != null) {
            listener.onColorSchemeChanged(this, newScheme);
        }
    }

    void updateButtonsState(ColorScheme scheme) {
        // The button for the active scheme is disabled, leaving only the other schemes selectable.
        normalModeButton.setEnabled(scheme != ColorScheme.LightWhite);
        nightModeButton.setEnabled(scheme != ColorScheme.DarkBlue);
        sepiaModeButton.setEnabled(scheme != ColorScheme.LightSepia);
    }

    public FontSize getFontSize() {
        return fontSize;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setListener(TextOptionsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    /**
     * Repaints from the application-wide scheme, unlike the overload that takes a ColorScheme,
     * which records the user's pick and notifies the listener.
     */
    private void updateColorScheme() {
        updateBackgroundColor();
        updateDividerColor();
        updateTitleColor();
        updateFontIconsColor();
        updateSliderColor();
    }

    private void updateBackgroundColor() {
        Drawable background = getMainColorScheme().getPopupMenuBgDrawable();
        containerView.setBackgroundDrawable(background);
    }

    private void updateDividerColor() {
        int color = getMainColorScheme().getDividerColor();
        dividerView.setBackgroundColor(color);
    }

    private void updateTitleColor() {
        int color = getMainColorScheme().getDialogTitleColor();
        titleView.setTextColor(color);
    }

    private void updateFontIconsColor() {
        // The icons come from the article part of the application scheme, while the other colors
        // come from its main part.
        ArticleColorScheme colorScheme = getColorSchemeManager().getApplicationColorScheme().getArticleColorScheme();
        smallFontIcon.setImageResource(colorScheme.getTextOptionsSmallFontIcon());
        largeFontIcon.setImageResource(colorScheme.getTextOptionsLargeFontIcon());
    }

    private void updateSliderColor() {
        ViewColorUtils.updateSeekBarColor(fontSizeSlider);
    }

    /**
     * The manager is looked up on each call rather than stored.
     */
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getContext());
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * Receives only actual changes; both callbacks pass the dialog and the new value.
     */
    public interface TextOptionsDialogListener {
        void onColorSchemeChanged(TextOptionsDialog dialog, ColorScheme colorScheme);

        void onFontSizeChanged(TextOptionsDialog dialog, FontSize fontSize);
    }
}
