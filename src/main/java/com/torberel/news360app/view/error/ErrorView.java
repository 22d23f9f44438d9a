/*
 * Common base for the error screens. It holds the content container, the description text and an
 * optional top-margin resource, and leaves binding, layout and coloring to subclasses. Subclasses
 * assign content and descriptionTextView during inflation, and configuration changes re-run their
 * applyErrorLayout.
 */
package com.torberel.news360app.view.error;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;

public abstract class ErrorView extends FrameLayout {

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ViewGroup content;
    protected TextView descriptionTextView;
    /**
     * A dimension resource id, where 0 means no top margin is applied.
     */
    protected int topMarginResource;

    protected void applyTypeface() {
        descriptionTextView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Screen size and orientation may have changed, so subclasses recompute image visibility
        // and margins.
        applyErrorLayout();
    }

    public abstract void applyErrorLayout();

    public ViewGroup getContentView() {
        return content;
    }

    public void setDescription(CharSequence description) {
        descriptionTextView.setText(description);
    }

    public CharSequence getDescription() {
        return descriptionTextView.getText();
    }

    /**
     * Only stores the id, which takes effect on the next applyErrorLayout.
     */
    public void setTopMarginResource(int resource) {
        this.topMarginResource = resource;
    }

    public abstract void applyColorScheme(MainColorScheme colorScheme);

}
