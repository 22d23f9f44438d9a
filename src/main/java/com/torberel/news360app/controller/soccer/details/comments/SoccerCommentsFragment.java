/*
 * Shows a soccer match's comments in a vertical list, along with a countdown timer, a loader and
 * three error views, and serves as the passive view for SoccerCommentsPresenter. The presenter is
 * built with the fragment, gets onViewCreated once the views are initialized and destroy when the
 * fragment is destroyed. Callers push data through setComments, and the presenter answers with
 * calls to the visibility setters and timer methods here. While its view exists, the fragment
 * listens to the shared ColorSchemeManager and repaints the loader, cells, timer and error views
 * on each scheme change.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.Date;
import java.util.List;

public class SoccerCommentsFragment extends  BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, SoccerCommentsContract.View {

    /**
     * Created in onViewCreated and null before it; the presenter's updateAdapter checks for null.
     */
    private SoccerCommentsAdapter adapter;

    /**
     * Read only once, while the views are initialized, so it must be set before the view is
     * created to reach the try-again buttons.
     */
    private View.OnClickListener onErrorTryAgainCallback;
    /**
     * Created at field initialization with this fragment as its view, so setComments can reach the
     * presenter before any view exists.
     */
    private SoccerCommentsContract.Presenter presenter = new SoccerCommentsPresenter(this);

    public SoccerCommentsContract.Presenter getPresenter() {
        return presenter;
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.recycler_view);
    }

    public ProgressBar getLoadingView() {
        return (ProgressBar) getChildView(R.id.loader_view);
    }

    public ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(R.id.server_error);
    }

    public ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(R.id.connection_error);
    }

    public EmptyErrorView getEmptyResultView() {
        return (EmptyErrorView) getChildView(R.id.empty_result);
    }

    @Override
    public SoccerCommentsAdapter getAdapter() {
        return adapter;
    }

    public void setOnErrorTryAgainCallback(View.OnClickListener onErrorTryAgainCallback) {
        this.onErrorTryAgainCallback = onErrorTryAgainCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the inflated root's layout attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_soccer_comments, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with removeListener in onDestroyView, so scheme changes only reach the fragment
        // while its views exist.
        getColorSchemeManager(getContext()).addListener(this);

        initializeViews();

        // Runs after initializeViews so the presenter finds the adapter, the recycler and the
        // configured error views in place.
        presenter.onViewCreated();
    }

    private SoccerCommentTimerView getTimerView() {
        return (SoccerCommentTimerView) getChildView(R.id.timer_view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager(getContext()).removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter's destroy also cancels any running kickoff countdown.
        presenter.destroy();
    }

    private void initializeViews() {
        initializeAdapter();
        initializeRecyclerView();
        initializeErrors();
        // Runs last because it touches every view set up before it, giving the initial colors.
        updateColors();
    }

    private void initializeAdapter() {
        // Must precede initializeRecyclerView, which attaches this adapter.
        adapter = new SoccerCommentsAdapter(getContext());
    }

    private void initializeRecyclerView() {
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) linearLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // The custom animator gets 200 ms for both adds and removes.
        recyclerView.setItemAnimator(new SoccerCommentCellAnimator());
        recyclerView.getItemAnimator().setAddDuration(200);
        recyclerView.getItemAnimator().setRemoveDuration(200);
    }

    public void setComments(SoccerMatch soccerMatch, List<SoccerComment> soccerComments, Exception commentsError) {
        // The presenter stores all three values and recomputes which state is shown on every call.
        presenter.setComments(soccerMatch, soccerComments, commentsError);
    }

    private void initializeErrors() {
        initializeEmptyError();
        // Passes whatever callback is set at this moment, which may be null.
        initializeErrorTryAgainButton(onErrorTryAgainCallback);
    }

    private void initializeEmptyError() {
        EmptyErrorView emptyErrorView = getEmptyResultView();
        emptyErrorView.setImageResource(R.drawable.soccer_error_ball);
        emptyErrorView.setDescription(getString(R.string.soccer_comments_empty_error));
    }

    private void initializeErrorTryAgainButton(View.OnClickListener onTryAgainClick) {
        getServerErrorView().setOnTryAgainClick(onTryAgainClick);
        getConnectionErrorView().setOnTryAgainClick(onTryAgainClick);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    @Override
    public void updateColors() {
        ViewColorUtils.updateProgressBarColor(getLoadingView());
        updateCellsColors();
        updateTimerViewColors();
        updateErrorColors();
    }

    private void updateCellsColors() {
        // Rebinds the visible cells so they take the new colors.
        AdapterHelper.rebindCells(getRecyclerView());
    }

    private void updateTimerViewColors() {
        getTimerView().applyColorScheme();
    }

    private void updateErrorColors() {
        MainColorScheme colorScheme = getMainColorScheme();
        getServerErrorView().applyColorScheme(colorScheme);
        getConnectionErrorView().applyColorScheme(colorScheme);
        getEmptyResultView().applyColorScheme(colorScheme);
    }

    @Override
    public void willUpdateComments() {
        // Jumps back to position 0 only when the list sits exactly at its top: the first attached
        // child has adapter position 0 and its top edge is at 0. If the user has scrolled down
        // even slightly, the position is left as is.
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            View view = recyclerView.getChildAt(0);
            int index = recyclerView.getChildAdapterPosition(view);

            if (index == 0 && view != null && view.getTop() == 0) {
                recyclerView.getLayoutManager().scrollToPosition(0);
            }
        }
    }

    @Override
    public boolean isTimerVisible() {
        SoccerCommentTimerView timerView = getTimerView();
        return timerView != null && timerView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideTimer() {
        SoccerCommentTimerView timerView = getTimerView();
        if (timerView != null) {
            timerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideTimerAnimated(Runnable completion) {
        final SoccerCommentTimerView timerView = getTimerView();

        // The fade starts only if the timer is currently VISIBLE and has no view Animation set;
        // otherwise nothing runs and completion is never called.
        if (isTimerVisible() && timerView.getAnimation() == null) {
            // Fades alpha to 0 over 300 ms, then sets the timer INVISIBLE and runs completion.
            timerView.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    hideTimer();
                    completion.run();
                }
            }).start();
        }
    }

    @Override
    public void updateTimer(Date date) {
        SoccerCommentTimerView timerView = getTimerView();
        if (timerView != null) {
            // Each update forces the timer VISIBLE before showing the date, so it reappears after
            // an earlier hideTimer.
            timerView.setVisibility(View.VISIBLE);
            timerView.showDate(date);
        }
    }

    @Override
    public void setDataVisible(boolean visible) {
        setViewVisible(getRecyclerView(), visible);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        setViewVisible(getLoadingView(), visible);
    }

    @Override
    public void setServerErrorVisible(boolean visible) {
        setViewVisible(getServerErrorView(), visible);
    }

    @Override
    public void setConnectionErrorVisible(boolean visible) {
        setViewVisible(getConnectionErrorView(), visible);
    }

    @Override
    public void setEmptyResultVisible(boolean visible) {
        setViewVisible(getEmptyResultView(), visible);
    }

    @Override
    public int itemCountToEnd() {
        // Reports how far the list is from its end, for the base presenter.
        return AdapterHelper.itemCountToEnd(getRecyclerView());
    }

    public ColorSchemeManager getColorSchemeManager(Context context) {
        return ColorSchemeManager.getInstance(context);
    }
}
