package com.torberel.news360app.model.deprecated.model.videos.youtube;

/**
 * Video info as YouTube gives it to the video's own page.
 */
public class YouTubeDetailVideoInfo extends YouTubeVideoInfo {

	private static final long serialVersionUID = 280612741316909L;

	public YouTubeDetailVideoInfo(String videoId) {
		super(videoId, "detailpage");
	}
}
