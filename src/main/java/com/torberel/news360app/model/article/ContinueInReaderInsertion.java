package com.torberel.news360app.model.article;

import com.torberel.news360app.ui.view.textcore.Insertion;

/**
 * The "continue in reader" button after a partial text; the button sits topPadding below the top
 * of its frame.
 */
public class ContinueInReaderInsertion extends Insertion {

    private int topPadding;

    public ContinueInReaderInsertion(Frame frame) {
        super(frame);
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }
}
