/*
 * Reuses the settings_group layout to show one centered, semi-bold label with a 5dp bottom margin,
 * its text taken from XML attributes or setText. The centering is applied once in init and again
 * on each configuration change. The label color comes from the main scheme's section color when
 * updateColors is called.
 */
package com.torberel.news360app.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;

public class SettingsVersionView extends FrameLayout {

    protected View textContainer;
    protected TextView textView;

    public SettingsVersionView(Context context) {
        super(context);

        init();
    }

    public SettingsVersionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        parseAttributes(context, attrs);
    }

    public SettingsVersionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();

        parseAttributes(context, attrs);
    }

    public void init() {
        inflate(getContext(), R.layout.settings_group, this);

        textContainer = findViewById(R.id.text_container);

        textView = (TextView) findViewById(R.id.text_view);

        FontsManager manager = FontsManager.getInstance(getContext());

        textView.setTypeface(manager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));

        // updateLayout casts the label's params to FrameLayout.LayoutParams, so text_view's direct
        // parent in settings_group must be a FrameLayout.
        updateLayout();
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Same styleable and index as the group view: index 1 holds the label. The one-argument
        // constructor skips this step because it has no attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsRowView);

        textView.setText(a.getString(1));

        a.recycle();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    public void setText(CharSequence text){
        textView.setText(text);
    }

    private void updateLayout() {
        LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        // The value is converted through UIUtils and truncated to whole pixels by the int cast.
        layoutParams.bottomMargin = (int)UIUtils.convertDipToPixels(5);
        textView.setLayoutParams(layoutParams);
    }

    public void updateColors() {
        MainColorScheme colorScheme = getMainColorScheme();
        textView.setTextColor(colorScheme.getSettingsSectionColor());
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(getContext()).getApplicationColorScheme().getMainColorScheme();
    }
}
