/*
 * The screen fragment for soccer standings. It owns the list, loader and error views and builds a
 * SoccerStandingsAdapter whenever new standings differ from the current ones. Data flows in
 * through setStandingsList: the fragment updates the adapter first, then hands the same values to
 * the presenter, which chooses which of the data, loader, error or empty views is visible. The
 * fragment is the adapter's listener: it answers highlight checks through the presenter and the
 * user's profile, and passes ranking presses on to its own listener. Color scheme changes re-style
 * the views and rebind the visible cells.
 */
package com.torberel.news360app.controller.soccer.details.standings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.List;

public class SoccerStandingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, SoccerStandingsAdapter.Listener,
        SoccerStandingsContract.View {

    public interface Listener {
        void onSoccerRankingPressed(SoccerRanking ranking);
    }

    private Listener listener;
    private SoccerStandingsAdapter adapter;

    private SoccerStandingsContract.Presenter presenter;

    private View.OnClickListener onErrorTryAgainCallback;

    public SoccerStandingsFragment() {
        // The presenter is created with the fragment itself, so it exists before any view does and
        // can receive standings early.
        presenter = new SoccerStandingsPresenter(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    @Override
    public SoccerStandingsAdapter getAdapter() {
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

    public void setOnErrorTryAgainCallback(View.OnClickListener onErrorTryAgainCallback) {
        this.onErrorTryAgainCallback = onErrorTryAgainCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from a container are not applied to the root.
        return inflater.inflate(R.layout.fragment_soccer_standings, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This registration is paired with the removal in onDestroyView, so a destroyed view
        // hierarchy is not recolored.
        getColorSchemeManager().addListener(this);

        initializeViews();
        updateColors();

        // Called only after views and colors are set up, because the presenter then drives
        // visibility through the view setters.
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

    private void initializeViews() {
        initializeRecyclerView();
        initializeErrors();
    }

    private void initializeRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                SoccerStandingsFragment.this.onScrolled();
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Standings may arrive before the view exists. The adapter built then is attached here
        // once the list is created.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The same adapter is kept when the presenter finds the new list the same. A null list drops
     * the adapter reference, so the next non-null list always builds a new one. The presenter is
     * called in every case, after the adapter step.
     */
    public void setStandingsList(Entity entity, List<SoccerStandings> standingsList, Exception e) {
        if (standingsList != null) {
            if (needUpdateAdapter(standingsList)) {
                // Passing true when the entity is a SoccerLeague hides the league header rows,
                // since the screen then belongs to one league.
                adapter = new SoccerStandingsAdapter(standingsList, entity instanceof SoccerLeague);
                adapter.setListener(this);

                RecyclerView recyclerView = getRecyclerView();
                // The list view can be missing when data arrives before onCreateView;
                // initializeRecyclerView attaches the adapter later.
                if (recyclerView != null) {
                    recyclerView.setAdapter(adapter);
                }
            }
        } else {
            adapter = null;
        }

        presenter.setStandingsList(entity, standingsList, e);
    }

    /**
     * If adapter isn't created, then it has to be created for the expandable RecyclerView. If standings are same then no need to update
     *
     *
     * @param standingsList new list of standings for soccer stage or team
     * @return True if we need to update SoccerStandingsAdapter
     */
    private boolean needUpdateAdapter(List<SoccerStandings> standingsList) {
        // With no adapter yet, the answer is always true. Otherwise the presenter compares the
        // current and new lists by league.
        boolean needUpdateAdapter = true;
        if (adapter != null) {
            List<SoccerStandings> current = adapter.getStandings();
            needUpdateAdapter = !presenter.areStandingsSame(current, standingsList);
        }
        return needUpdateAdapter;
    }

    private void initializeErrors() {
        initializeEmptyError();
        // The try-again callback is read only here, so setOnErrorTryAgainCallback must be called
        // before the view is created to have any effect.
        initializeErrorTryAgainButton(onErrorTryAgainCallback);
    }

    private void initializeEmptyError() {
        EmptyErrorView emptyErrorView = getEmptyResultView();
        emptyErrorView.setImageResource(R.drawable.soccer_error_ball);
        emptyErrorView.setDescription(getString(R.string.soccer_standings_empty_error));
    }

    private void initializeErrorTryAgainButton(View.OnClickListener tryAgainListener) {
        getServerErrorView().setOnTryAgainClick(tryAgainListener);
        getConnectionErrorView().setOnTryAgainClick(tryAgainListener);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        ViewColorUtils.updateProgressBarColor(getLoadingView());

        // Rebinding the visible cells makes the binders apply the new color scheme to rows that
        // are already on screen.
        AdapterHelper.rebindCells(getRecyclerView());

        updateErrorColors();
    }

    private void updateErrorColors() {
        MainColorScheme colorScheme = getMainColorScheme();

        ServerErrorView serverErrorView = getServerErrorView();
        serverErrorView.applyColorScheme(colorScheme);

        ConnectionErrorView connectionErrorView = getConnectionErrorView();
        connectionErrorView.applyColorScheme(colorScheme);

        EmptyErrorView emptyErrorView = getEmptyResultView();
        emptyErrorView.applyColorScheme(colorScheme);
    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
        presenter.loadImage(image, imageSize, completion);
    }

    @Override
    public boolean isTeamHighlighted(SoccerTeam team) {
        // The profile is fetched fresh on each call, so highlighting follows the current profile.
        return presenter.isTeamHighlighted(team, getProfile());
    }

    @Override
    public void onSoccerLeaguePressed(SoccerLeague league) {
        // league presses are ignored here
    }

    @Override
    public void onSoccerRankingPressed(SoccerRanking ranking) {
        if (listener != null) {
            listener.onSoccerRankingPressed(ranking);
        }
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    /**
     * Scroll events go to the presenter; with paging off there, they do not load more rows.
     */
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
}
