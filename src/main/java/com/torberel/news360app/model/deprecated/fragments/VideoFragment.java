package com.torberel.news360app.model.deprecated.fragments;

import com.torberel.news360app.model.deprecated.model.videos.Video;

/**
 * A video in an article's text, shown as its poster with a play button.
 */
public class VideoFragment extends InsertionFragment {

	public final Video video;

	public VideoFragment(Video video) {
		this.video = video;
	}
}
