/*
 * Wraps a headline so a row can hold a separate item type that MorePresenter renders as a "more"
 * card.
 */
package com.torberel.news360app.controller.main;

import com.torberel.news360app.model.deprecated.model.headline.Headline;

public class MoreCard {
    private Headline headline;

    public MoreCard(Headline headline) {
        this.headline = headline;
    }

    public Headline getHeadline() {
        return headline;
    }
}
