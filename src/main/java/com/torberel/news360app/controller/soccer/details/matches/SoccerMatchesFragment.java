/*
 * Hosts the soccer matches list and acts as the passive view of SoccerMatchesPresenter. The
 * presenter is created in the constructor and is told when the view exists, when the list scrolls
 * and when images are needed. onViewCreated registers for color scheme changes, builds the
 * adapter, RecyclerView and error views, applies colors, and only then calls
 * presenter.onViewCreated. The presenter switches between the list, loader, server error,
 * connection error and empty views through the visibility setters. League and match taps from the
 * adapter are forwarded to an outer Listener when one is set.
 */
package com.torberel.news360app.controller.soccer.details.matches;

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
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.holder.soccer.SoccerMatchesHolder;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

public class SoccerMatchesFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener,
        SoccerMatchesAdapter.Listener, SoccerMatchesContract.View
{

    //region Listener

    public interface Listener {

        void onSoccerLeaguePressed(SoccerLeague league);

        void onSoccerMatchPressed(SoccerMatch match);
    }

    //endregion

    //region Fields

    private SoccerMatchesAdapter adapter;
    /**
     * Outer receiver of league and match taps; while it is null, taps are dropped.
     */
    private Listener listener;
    private SoccerMatchesContract.Presenter presenter;

    /**
     * These are kept in fields so values set before the view exists are applied by
     * initializeErrors once it does.
     */
    private View.OnClickListener onErrorTryAgainCallback;
    private String emptyErrorString;

    //endregion

    //region Constructors

    public SoccerMatchesFragment(){
        // The presenter lives as long as the fragment and is released in onDestroy, not in
        // onDestroyView.
        presenter = new SoccerMatchesPresenter(this);
    }

    //endregion

    //region Getters/Setters

    public void setListener(Listener listener){
        this.listener = listener;
    }

    public Listener getListener(){
        return this.listener;
    }

    @Override
    public SoccerMatchesAdapter getAdapter() {
        // Null until onViewCreated creates the adapter; the presenter checks for null before using
        // it.
        return adapter;
    }

    //endregion

    //region Views

    public RecyclerView getRecyclerView(){
        return (RecyclerView)getChildView(R.id.matches_list);
    }

    public ProgressBar getLoadingView(){
        return (ProgressBar)getChildView(R.id.loader_view);
    }

    public ServerErrorView getServerErrorView(){
        return (ServerErrorView)getChildView(R.id.server_error);
    }

    public ConnectionErrorView getConnectionErrorView(){
        return (ConnectionErrorView)getChildView(R.id.connection_error);
    }

    public EmptyErrorView getEmptyResultView(){
        return (EmptyErrorView)getChildView(R.id.empty_result);
    }

    //endregion

    //region Callback Setters

    public void setOnErrorTryAgainCallback(View.OnClickListener onTryAgainCallback) {
        this.onErrorTryAgainCallback = onTryAgainCallback;
        // Before the view exists the error views are not found, so the callback waits for
        // initializeErrors.
        if(getServerErrorView() != null) {
            initializeErrorTryAgainButton(this.onErrorTryAgainCallback);
        }
    }

    public void setEmptyErrorString(String emptyErrorString) {
        this.emptyErrorString = emptyErrorString;
        EmptyErrorView emptyErrorView = getEmptyResultView();
        // Same deferral as the try-again callback: without a view, initializeEmptyError applies
        // the string later.
        if(emptyErrorView != null) {
            emptyErrorView.setDescription(emptyErrorString);
        }
    }

    //endregion

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_matches, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with removeListener in onDestroyView, so only a fragment with a live view
        // receives scheme changes.
        getColorSchemeManager().addListener(this);
        initializeViews();
        updateColors();
        // Called last so the presenter finds the adapter and views ready when it first updates
        // them.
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
        presenter.destroy();
    }

    //endregion

    //region Initialization/Setup

    private void initializeViews(){
        // The adapter comes first because initializeRecyclerView attaches it.
        initializeAdapter();
        initializeRecyclerView();
        initializeErrors();
    }

    private void initializeAdapter(){
        adapter = new SoccerMatchesAdapter(getActivity());
        // The fragment itself is the adapter's listener and relays taps to the outer Listener.
        adapter.setListener(this);
    }

    private void initializeRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event goes to the presenter, which decides whether to load the next
                // page.
                SoccerMatchesFragment.this.onScrolled();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Entry point for whoever supplies data; the presenter resets the adapter and picks the
     * visible state.
     */
    public void setMatchesHolder(SoccerMatchesHolder matchesHolder, Exception error){
        presenter.setMatchesHolder(matchesHolder, error);
    }

    private void initializeErrors(){
        initializeEmptyError();
        initializeErrorTryAgainButton(onErrorTryAgainCallback);
    }

    private void initializeEmptyError(){
        EmptyErrorView emptyErrorView = getEmptyResultView();
        emptyErrorView.setImageResource(R.drawable.soccer_error_ball);
        emptyErrorView.setDescription(emptyErrorString);
    }

    private void initializeErrorTryAgainButton(View.OnClickListener onErrorTryAgainCallback){
        getServerErrorView().setOnTryAgainClick(onErrorTryAgainCallback);
        getConnectionErrorView().setOnTryAgainClick(onErrorTryAgainCallback);
    }

    //endregion

    //region ColorSchemeManagerListener

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors(){
        // Recolors the loader, the list rows and the error views; the adapter's bind methods read
        // the current scheme, so rebinding the rows recolors them.
        ViewColorUtils.updateProgressBarColor(getLoadingView());
        AdapterHelper.rebindCells(getRecyclerView());
        updateErrorColors();
    }

    private void updateErrorColors(){
        MainColorScheme colorScheme = getMainColorScheme();
        getServerErrorView().applyColorScheme(colorScheme);
        getConnectionErrorView().applyColorScheme(colorScheme);
        getEmptyResultView().applyColorScheme(colorScheme);
    }

    //endregion

    //region SoccerMatchesAdapter.Listener

    @Override
    public void onSoccerLeaguePressed(SoccerLeague league) {
        if(listener != null){
            listener.onSoccerLeaguePressed(league);
        }
    }

    @Override
    public void onSoccerMatchPressed(SoccerMatch soccerMatch) {
        if(listener != null){
            listener.onSoccerMatchPressed(soccerMatch);
        }
    }

    //endregion

    //region Loading

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion imageCompletion){
        presenter.loadImage(image, imageSize, imageCompletion);
    }

    //endregion

    //region CollectionView

    private void onScrolled() {
        presenter.onScrolled();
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
        return AdapterHelper.itemCountToEnd(getRecyclerView());
    }

    //endregion
}
