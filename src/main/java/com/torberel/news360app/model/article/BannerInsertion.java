package com.torberel.news360app.model.article;

import com.torberel.news360app.ui.view.textcore.Insertion;

/**
 * An ad banner inside the article text; posno names the ad position.
 */
public class BannerInsertion extends Insertion {

    private final String posno;

    public BannerInsertion(String posno, Frame frame) {
        super(frame);
        this.posno = posno;
    }

    public String getPosno() {
        return posno;
    }
}
