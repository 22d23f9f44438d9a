package com.torberel.news360app.model.deprecated.model.videos.youtube;

/**
 * Video info as YouTube gives it to YouTube's default player.
 */
public class YouTubeDefaultVideoInfo extends YouTubeVideoInfo {

	private static final long serialVersionUID = 3032812613977L;

	public YouTubeDefaultVideoInfo(String videoId) {
		super(videoId, null);
	}
}
