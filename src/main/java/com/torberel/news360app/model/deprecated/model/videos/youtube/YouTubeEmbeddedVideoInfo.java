package com.torberel.news360app.model.deprecated.model.videos.youtube;

/**
 * Video info as YouTube gives it to the embedded player.
 */
public class YouTubeEmbeddedVideoInfo extends YouTubeVideoInfo {

	private static final long serialVersionUID = 78111480230290L;

	public YouTubeEmbeddedVideoInfo(String videoId) {
		super(videoId, "embedded");
	}
}
