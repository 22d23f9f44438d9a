package com.torberel.news360app.controller.soccer.details.comments;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Comments fade in as they arrive and fade out when removed. A comment that is only rebound on a
 * live refresh changes in place, without the cross-fade that would make the list flicker every
 * update.
 */
public class SoccerCommentCellAnimator extends DefaultItemAnimator {

    public SoccerCommentCellAnimator() {
        setSupportsChangeAnimations(false);
    }
}
