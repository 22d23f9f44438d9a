package com.torberel.news360app.ui.span;

/**
 * A span drawn differently while its text is pressed.
 */
public interface TapStateSpan {

    void setPressed(boolean pressed);
}
