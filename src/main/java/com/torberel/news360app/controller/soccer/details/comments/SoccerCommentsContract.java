/*
 * Declares the view and presenter roles for the comment screen. The view controls a timer,
 * announces comment updates, refreshes colors and exposes its SoccerCommentsAdapter. The presenter
 * receives a match with its comments or an exception, and reports the match start to a listener.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import com.torberel.news360app.controller.CollectionContract;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;

import java.util.Date;
import java.util.List;

public interface SoccerCommentsContract {
    interface View extends CollectionContract.View<Presenter> {
        void hideTimer();

        void hideTimerAnimated(Runnable endRunnable);

        void updateTimer(Date date);

        boolean isTimerVisible();

        void willUpdateComments();

        void updateColors();

        SoccerCommentsAdapter getAdapter();
    }


    interface Presenter extends CollectionContract.Presenter {
        interface Listener {
            void onMatchStarted();
        }

        void setComments(SoccerMatch soccerMatch, List<SoccerComment> comments, Exception e);

        void setListener(Listener listener);
    }
}
