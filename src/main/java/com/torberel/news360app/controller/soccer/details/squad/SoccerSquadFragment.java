/*
 * Shows a soccer squad as a list with loading, server error, connection error and empty states,
 * driven by a SoccerSquadPresenter created in the constructor. When the view is created, the
 * fragment registers for color scheme changes, builds the adapter and RecyclerView, wires the
 * try-again listener and applies colors. Only then does it tell the presenter that the view
 * exists. Players reach the presenter through setPlayers, and the presenter updates the adapter
 * and toggles the state views through the set...Visible methods. The presenter lives as long as
 * the fragment and is destroyed in onDestroy, while the color listener is removed together with
 * the view.
 */
package com.torberel.news360app.controller.soccer.details.squad;

import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.List;

public class SoccerSquadFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, SoccerSquadContract.View {

    private SoccerSquadContract.Presenter presenter;

    /**
     * Read only once, in initializeErrors during onViewCreated, so it must be set before the view
     * is created; a later call does not reach the error views.
     */
    private View.OnClickListener onErrorTryAgainCallback;

    /**
     * Null until onViewCreated, which is why the presenter checks it for null before use.
     */
    private SoccerSquadAdapter adapter;

    public SoccerSquadFragment() {
        presenter = new SoccerSquadPresenter(this);
    }

    public SoccerSquadAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.matches_list);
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

    public void setOnErrorTryAgainCallback(View.OnClickListener callback) {
        onErrorTryAgainCallback = callback;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_squad, null);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with removeListener in onDestroyView, so scheme changes do not reach a destroyed
        // view hierarchy.
        getColorSchemeManager().addListener(this);

        initializeViews();

        updateColors();

        // Called last, so that the adapter, list and error views the presenter may update already
        // exist and are colored.
        presenter.onViewCreated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is created with the fragment, not with the view, so it is released here
        // rather than in onDestroyView.
        presenter.destroy();
    }

    private void initializeViews() {
        initializeAdapter();
        initializeRecyclerView();
        initializeErrors();
    }

    private void initializeAdapter() {
        adapter = new SoccerSquadAdapter();
    }

    private void initializeRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Public entry for squad data: the players or the error go straight to the presenter, which
     * decides the visible state.
     */
    public void setPlayers(List<SoccerPlayer> players, Exception error) {
        presenter.setPlayers(players, error);
    }

    private void initializeErrors() {
        initializeEmptyError();
        initializeErrorTryAgainButton(onErrorTryAgainCallback);
    }

    private void initializeEmptyError() {
        EmptyErrorView emptyErrorView = getEmptyResultView();
        emptyErrorView.setImageResource(R.drawable.soccer_error_ball);
        emptyErrorView.setDescription(getString(R.string.soccer_squad_empty_error));
    }

    private void initializeErrorTryAgainButton(View.OnClickListener onErrorTryAgainButtonListener) {
        getServerErrorView().setOnTryAgainClick(onErrorTryAgainButtonListener);
        getConnectionErrorView().setOnTryAgainClick(onErrorTryAgainButtonListener);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        // Runs on first view creation and on every scheme change, so each step must replace
        // earlier styling rather than add to it.
        ViewColorUtils.updateProgressBarColor(getLoadingView());

        // Cell colors are set only when the adapter binds a cell, which is why the list goes
        // through AdapterHelper.rebindCells here instead of being recolored directly.
        AdapterHelper.rebindCells(getRecyclerView());

        updateDividerColor();
        updateErrorColors();
    }

    private void updateDividerColor() {
        RecyclerView recyclerView = getRecyclerView();

        DividerItemDecoration itemDecoration = createDividerItemDecorator(recyclerView);
        // Only one divider should exist, so the old one at index 0 is dropped before the new color
        // is added, and repeated scheme changes do not stack lines. Any other decoration added
        // first would be removed instead.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        recyclerView.addItemDecoration(itemDecoration);
    }

    private void updateErrorColors() {
        MainColorScheme colorScheme = getMainColorScheme();

        getServerErrorView().applyColorScheme(colorScheme);
        getConnectionErrorView().applyColorScheme(colorScheme);
        getEmptyResultView().applyColorScheme(colorScheme);
    }

    private DividerItemDecoration createDividerItemDecorator(RecyclerView recyclerView) {
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);

        MainColorScheme colorScheme = getMainColorScheme();
        // Uses the scheme's ranking cell divider color, so the squad list shares that color.
        int dividerColor = colorScheme.getSoccerRankingCellDividerColor();

        ShapeDrawable dividerDrawable = new ShapeDrawable();
        // The int cast drops any fraction of the converted height, so a value of 2.75 pixels
        // becomes a 2 pixel line.
        dividerDrawable.setIntrinsicHeight((int) UIUtils.convertDipToPixels(1f));
        dividerDrawable.getPaint().setColor(dividerColor);

        dividerDecoration.setDrawable(dividerDrawable);

        return dividerDecoration;
    }

    @Override
    public void setDataVisible(boolean visible) {
        // Each of these setters shows or hides one of the five state views through the inherited
        // setViewVisible.
        RecyclerView recyclerView = getRecyclerView();

        setViewVisible(recyclerView, visible);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        ProgressBar loadingProgressBar = getLoadingView();

        setViewVisible(loadingProgressBar, visible);
    }

    @Override
    public void setServerErrorVisible(boolean visible) {
        ServerErrorView serverErrorView = getServerErrorView();

        setViewVisible(serverErrorView, visible);
    }

    @Override
    public void setConnectionErrorVisible(boolean visible) {
        ConnectionErrorView connectionErrorView = getConnectionErrorView();

        setViewVisible(connectionErrorView, visible);
    }

    @Override
    public void setEmptyResultVisible(boolean visible) {
        EmptyErrorView emptyErrorView = getEmptyResultView();

        setViewVisible(emptyErrorView, visible);
    }

    @Override
    public int itemCountToEnd() {
        return AdapterHelper.itemCountToEnd(getRecyclerView());
    }
}
