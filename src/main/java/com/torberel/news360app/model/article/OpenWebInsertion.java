package com.torberel.news360app.model.article;

import com.torberel.news360app.ui.view.textcore.Insertion;

/**
 * The "open web page" button after the text; the button sits topPadding below the top
 * of its frame.
 */
public class OpenWebInsertion extends Insertion {

    private int topPadding;

    public OpenWebInsertion(Frame frame) {
        super(frame);
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }
}
