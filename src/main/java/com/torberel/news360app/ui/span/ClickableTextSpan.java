package com.torberel.news360app.ui.span;

import android.view.View;

/**
 * A span that takes clicks on its text.
 */
public interface ClickableTextSpan {

    void onClick(View widget);
}
