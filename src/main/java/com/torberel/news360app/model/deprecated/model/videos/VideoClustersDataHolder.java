package com.torberel.news360app.model.deprecated.model.videos;

import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.stories.ClustersDataHolder;
import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The videos of a theme's feed (the TV video row and recommendations): the theme's clusters, of
 * which only the headlines that carry a video are handed out.
 */
public class VideoClustersDataHolder extends ClustersDataHolder {

	private static final long serialVersionUID = 4188917040337021457L;

	public VideoClustersDataHolder(Theme theme) {
		super(theme);
	}

	@Override
	public Collection<? extends Headline> getHeadlines() {
		List<Headline> videos = new ArrayList<Headline>();
		for (Headline headline : new ArrayList<Headline>(super.getHeadlines())) {
			if (headline.getVideo() != null) {
				videos.add(headline);
			}
		}
		return videos;
	}
}
