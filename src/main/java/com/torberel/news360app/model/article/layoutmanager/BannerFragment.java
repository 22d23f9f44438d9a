package com.torberel.news360app.model.article.layoutmanager;

import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;

/**
 * The place of an ad banner in the parsed text; posno names the ad position.
 */
public class BannerFragment extends InsertionFragment {

    public final String posno;

    public BannerFragment(String posno) {
        this.posno = posno;
    }
}
