/*
 * Chooses which comments state to show (error, loader, pre-kickoff countdown, empty result or
 * comment list) from the last match, comment list and error handed to setComments.
 * updateViewsVisibilityState makes every choice and runs again when the timer fade ends; each
 * non-timer state stops the countdown and hides the timer. Before kickoff, a CountDownTimer sends
 * the remaining time to the view once per second and tells the Listener when it runs out; destroy
 * cancels it. Paging is turned off.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.os.CountDownTimer;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;

import java.util.Date;
import java.util.List;

public class SoccerCommentsPresenter extends CollectionPresenter<SoccerCommentsContract.View> implements SoccerCommentsContract.Presenter {

    private SoccerMatch match;
    private List<SoccerComment> comments;
    private Exception commentsError;
    private Listener listener;
    /**
     * At most one countdown is kept; startCountDownTimer cancels the old one before replacing it.
     */
    private CountDownTimer timerToStart;

    public SoccerCommentsPresenter(SoccerCommentsContract.View view) {
        super(view);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
    }

    @Override
    public void setComments(SoccerMatch match, List<SoccerComment> comments, Exception commentsError) {
        this.match = match;
        this.comments = comments;
        this.commentsError = commentsError;

        updateViewsVisibilityState();
    }

    @Override
    public void updateViewsVisibilityState() {
        // Branch order is the priority: error, then a null list (still loading), then a kickoff
        // still in the future, then empty. Empty is shown only for an inactive match, so an active
        // match with no comments still shows the list. Example: a match starting in 90 s with an
        // empty list shows the timer.
        if (commentsError != null) {
            showError(commentsError);
        } else if (comments == null) {
            showLoader();
        } else if (getMillisecondsToStart() > 0) {
            showTimer();
        } else if (comments.size() == 0 && !isMatchActive()) {
            showEmptyResultView();
        } else {
            // If the timer is still shown, it fades first and the callback runs this method again;
            // on that pass the timer is invisible, so the list is shown.
            if (collectionView.isTimerVisible()) {
                hideTimerWithAnimation();
            } else {
                showCollection();
                updateAdapter();
            }
        }
    }

    private void hideTimerWithAnimation() {
        collectionView.hideTimerAnimated(new Runnable() {
            @Override
            public void run() {
                updateViewsVisibilityState();
            }
        });
    }

    private void showTimer() {
        hideErrors();
        setLoadingVisible(false);
        setDataViewVisible(false);

        // The remaining duration is wrapped in a Date, so 90,000 ms becomes a Date whose getTime()
        // is 90,000.
        Date date = new Date(getMillisecondsToStart());
        collectionView.updateTimer(date);

        startCountDownTimer();
    }

    private void startCountDownTimer() {
        // Cancelling first keeps repeated setComments calls from leaving several timers running,
        // each of which would fire onMatchStarted.
        stopTimerIfNeeded();

        long millisecondsToStart = getMillisecondsToStart();

        // Ticks every 1000 ms; onTick receives the milliseconds left.
        timerToStart = new CountDownTimer(millisecondsToStart, 1000) {
            @Override
            public void onTick(long tick) {
                collectionView.updateTimer(new Date(tick));
            }

            @Override
            public void onFinish() {
                // Without a listener, the countdown just ends and the screen stays as it is until
                // the next setComments.
                if (listener != null) {
                    listener.onMatchStarted();
                }
            }
        };
        timerToStart.start();
    }

    private void stopTimerIfNeeded() {
        if (timerToStart != null) {
            timerToStart.cancel();
            timerToStart = null;
        }
    }

    private long getMillisecondsToStart() {
        long millisecondsToStart = 0;

        if (match != null) {
            Date currentDate = new Date();

            // Positive before kickoff, zero or negative after it. Without a match this returns 0,
            // so the timer branch is skipped.
            millisecondsToStart = match.getStartDate().getTime() - currentDate.getTime();
        }
        return millisecondsToStart;
    }

    @Override
    protected void showCollection() {
        super.showCollection();

        // Each state override below calls the base state first, then stops the countdown and hides
        // the timer.
        hideTimer();
    }

    @Override
    protected void showLoader() {
        super.showLoader();

        hideTimer();
    }

    @Override
    protected void showServerError() {
        super.showServerError();

        hideTimer();
    }

    @Override
    protected void showConnectionError() {
        super.showConnectionError();

        hideTimer();
    }

    @Override
    protected void showEmptyResultView() {
        super.showEmptyResultView();

        hideTimer();
    }

    private void hideTimer() {
        stopTimerIfNeeded();

        collectionView.hideTimer();
    }

    @Override
    protected boolean canLoadNextPage() {
        // Always false, so the base presenter never asks for more pages.
        return false;
    }

    @Override
    protected void loadNextPage() {
    }

    private void updateAdapter() {
        SoccerCommentsAdapter adapter = collectionView.getAdapter();

        if (adapter != null) {
            // The home team's id becomes the left-side team; it is null when there is no match or
            // no home team.
            String firstTeamId = match != null && match.getHomeTeam() != null ? match.getHomeTeam().getId() : null;

            // The trailing loading cell is requested only while the match is active.
            adapter.setNeedLoadingCell(isMatchActive());
            adapter.setLeftTeamId(firstTeamId);

            setAdapterComments(adapter);
        }
    }

    private boolean isMatchActive() {
        return match != null && match.isActive();
    }

    private void setAdapterComments(SoccerCommentsAdapter adapter) {
        // Called before the adapter changes, so the scroll check sees the old layout.
        collectionView.willUpdateComments();
        adapter.setComments(comments);
    }

    @Override
    public void destroy() {
        super.destroy();

        // Cancels the countdown so no ticks reach the view after destruction.
        stopTimerIfNeeded();
    }
}
