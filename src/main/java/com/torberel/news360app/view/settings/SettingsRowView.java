/*
 * Single settings row: a FrameLayout that inflates the layout returned by getLayout, holding a
 * main label and an optional hint label, both in the regular default typeface. XML attributes set
 * the label, the hint and the text container's right padding. Configuration changes re-read the
 * side margins from resources, and main-scheme colors are applied only when updateColors is
 * called. Subclasses can swap the layout by overriding getLayout, provided it still contains
 * text_container as a LinearLayout and text_view.
 */
package com.torberel.news360app.view.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;

public class SettingsRowView extends FrameLayout {

    protected LinearLayout textContainer;

    protected TextView textView;
    protected TextView textViewHint;

    public SettingsRowView(Context context) {
        super(context);

        init();
    }

    public SettingsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        parseAttributes(context, attrs);
    }

    public SettingsRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();

        parseAttributes(context, attrs);
    }

    /**
     * Called from every constructor, so an override of getLayout runs before any subclass field
     * initializers have run.
     */
    public void init() {
        inflate(getContext(), getLayout(), this);

        textContainer = (LinearLayout) findViewById(R.id.text_container);

        textView = (TextView) findViewById(R.id.text_view);
        textViewHint = (TextView) findViewById(R.id.text_view_hint);

        FontsManager manager = FontsManager.getInstance(getContext());

        textView.setTypeface(manager.getDefaultTypeface(FontsManager.FontStyle.Regular));

        // The hint view is optional; layouts without text_view_hint leave this field null, and
        // getTextViewHint then returns null.
        if (textViewHint != null) {
            textViewHint.setTypeface(manager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        }
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsRowView);

        textView.setText(a.getString(1));

        String textViewHintString = a.getString(0);
        // The hint is made visible only when both the attribute and the view exist; otherwise it
        // keeps the visibility set in the layout.
        if (textViewHintString != null && textViewHint != null) {
            textViewHint.setText(textViewHintString);
            textViewHint.setVisibility(View.VISIBLE);
        }

        // Index 2 defaults to 0, so a row without it has its right padding reset to 0 rather than
        // keeping the layout's value; for example, 16dp at density 2 gives 32 pixels.
        int rightMargin = a.getDimensionPixelOffset(2, 0);
        textContainer.setPadding(textContainer.getPaddingLeft(), textContainer.getPaddingTop(), rightMargin, textContainer.getPaddingBottom());

        a.recycle();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    private void updateLayout() {
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_row_padding);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textContainer.getLayoutParams();
        params.leftMargin = padding;
        params.rightMargin = padding;

        // Reassigning the params makes the container request a new layout with the updated
        // margins.
        textContainer.setLayoutParams(params);
    }

    public View getDivider() {
        // Looked up on every call, and null if the inflated layout has no divider id.
        return findViewById(R.id.divider);
    }

    public void setText(CharSequence text){
        textView.setText(text);
    }

    public CharSequence getText(){
        return textView.getText();
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getTextViewHint() {
        return textViewHint;
    }

    public void updateColors() {
        updateColors(getMainColorScheme());
    }

    public void updateColors(MainColorScheme colorScheme) {
        int mainTextColor = colorScheme.getSettingsTextColor();
        int subTextColor = colorScheme.getSettingsSubTextColor();

        textView.setTextColor(mainTextColor);

        if (textViewHint != null) {
            textViewHint.setTextColor(subTextColor);
        }
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(getContext()).getApplicationColorScheme().getMainColorScheme();
    }

    protected int getLayout() {
        return R.layout.settings_row;
    }
}
