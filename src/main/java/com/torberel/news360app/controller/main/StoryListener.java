/*
 * Callbacks for showing a headline's image as the background and for opening a full story along
 * with its surrounding headline list.
 */
package com.torberel.news360app.controller.main;

import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;

import java.util.List;

public interface StoryListener {
    void updateBackground(NewsImage image);
    void showFullStory(Headline headline, List<Headline> headlines);
}
