package com.torberel.news360app.managers.textcore.insertions;

import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.ui.view.textcore.Insertion;

/**
 * A video of the text, shown as its poster with a play button.
 */
public class VideoInsertion extends Insertion {

    private final Video video;

    public VideoInsertion(Video video, Frame frame) {
        super(frame);
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }
}
