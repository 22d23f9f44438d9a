package com.torberel.news360app.model.headline.builder;

import com.torberel.news360app.model.deprecated.model.headline.Headline;

/**
 * Layout of the saved stories: no large cells, since saved stories are all equal.
 */
public class SavedHeadlineLayoutBuilder extends HeadlineLayoutBuilder {

    @Override
    protected boolean canBeLarge(Headline headline) {
        return false;
    }
}
