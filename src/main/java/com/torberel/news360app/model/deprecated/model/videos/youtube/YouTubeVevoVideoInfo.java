package com.torberel.news360app.model.deprecated.model.videos.youtube;

/**
 * Video info as YouTube gives it to the Vevo player.
 */
public class YouTubeVevoVideoInfo extends YouTubeVideoInfo {

	private static final long serialVersionUID = 187551317829442L;

	public YouTubeVevoVideoInfo(String videoId) {
		super(videoId, "vevo");
	}
}
