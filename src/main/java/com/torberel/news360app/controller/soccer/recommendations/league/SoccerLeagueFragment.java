package com.torberel.news360app.controller.soccer.recommendations.league;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.Screen;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.AdapterHelper;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellBinder;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.DividerDecorator;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

public class SoccerLeagueFragment extends BaseFragment implements Screen, ColorSchemeManager.ColorSchemeManagerListener, SoccerLeagueContract.View {

    /**
     * Implemented by a hosting activity that wants to know when this fragment's enter or exit
     * animation begins.
     */
    public interface Listener {
        void onAnimationStarted(SoccerLeagueFragment fragment, Animation animation, boolean enter);
    }

    private SoccerLeagueContract.Presenter presenter;
    private Listener listener;

    private SoccerLeagueAdapter adapter;

    public SoccerLeagueFragment() {
        // Created in the constructor, so the presenter exists before any lifecycle callback and
        // outlives view recreation; it is released only in onDestroy.
        presenter = new SoccerLeaguePresenter(this);
    }

    @Override
    public SoccerLeagueAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.list);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_league, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with removal in onDestroyView, so each recreated view registers once.
        getColorSchemeManager().addListener(this);

        // Views are set up before updateColors, because updateDividerColor reads the item
        // decoration added in initializeRecyclerView. The presenter is told last, once every view
        // and the adapter exist.
        initializeViews();
        updateColors();
        restoreListener();

        presenter.onViewCreated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        presenter.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Only a recreated fragment has a Bundle; on first creation there is nothing to restore.
        if (savedInstanceState != null) {
            presenter.restoreState(savedInstanceState);
        }
    }

    private void restoreListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation result = null;

        // An animation is loaded only for a real transition with an animation resource; otherwise
        // null is returned and the listener is not told.
        if (transit != 0 && nextAnim != 0) {
            result = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (listener != null) {
                listener.onAnimationStarted(this, result, enter);
            }
        }

        return result;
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
        initializeViewClickListener();
        initializeAdapter();
        initializeRecyclerView();
        initializeErrors();
    }

    private void initializeViewClickListener() {
        // Setting any listener makes the root view clickable, so taps on empty areas stop here
        // instead of reaching views underneath.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        View view = getView();
        view.setOnClickListener(onClickListener);
    }

    private void initializeAdapter() {
        // The adapter constructor turns off team subtitles on this new binder.
        adapter = new SoccerLeagueAdapter(getActivity(), createSoccerEntityCellBinder());
    }

    private SoccerEntityCellBinder createSoccerEntityCellBinder() {
        SoccerEntityCellBinder binder = new SoccerEntityCellBinder();
        binder.setListener(new SoccerEntityCellBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                presenter.loadImage(image, size, completion);
            }

            @Override
            public void onEntityClick(SoccerEntity entity) {
                // Entities without a connected theme ignore taps and count as not subscribed.
                Theme theme = entity.getConnectedTheme();
                if (theme != null) {
                    presenter.onClick(theme);
                }
            }

            @Override
            public boolean isEntitySubscribed(SoccerEntity entity) {
                Theme theme = entity.getConnectedTheme();
                return theme != null && presenter.isThemeSubscribed(theme);
            }
        });
        return binder;
    }

    private void initializeRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(layoutManager);
        // This is the first decoration added, so it sits at index 0, where updateDividerColor
        // looks for it.
        recyclerView.addItemDecoration(adapter.getDecorator(getDividerDrawable()));
        recyclerView.setAdapter(adapter);
    }

    private Drawable getDividerDrawable() {
        int color = getMainColorScheme().getSoccerRecommendationsDividerColor();
        ShapeDrawable drawable = new ShapeDrawable();
        // A one-dip-high line in the scheme's divider color.
        drawable.setIntrinsicHeight((int)UIUtils.convertDipToPixels(1));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    private void initializeErrors() {
        View.OnClickListener onTryAgainClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the server error and the connection error screens retry through the
                // presenter.
                presenter.reload();
            }
        };
        initializeErrorTryAgainButton(onTryAgainClickListener);
    }

    private void initializeErrorTryAgainButton(View.OnClickListener onClickListener) {
        getServerErrorView().setOnTryAgainClick(onClickListener);
        getConnectionErrorView().setOnTryAgainClick(onClickListener);
    }

    /**
     * Public entry for the host to pick the league; it goes straight to the presenter.
     */
    public void loadTeams(SoccerLeague league) {
        presenter.loadTeams(league);
    }

    @Override
    public String getViewTitle() {
        return presenter.getTitle();
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void updateColors() {
        // Also called from onViewCreated and on every scheme change, so each step must work on an
        // already colored screen.
        updateBackgroundColor();
        updateLoaderColor();
        updateDividerColor();
        updateCellColors();
        updateErrorColors();
    }

    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }

    private void updateLoaderColor() {
        ProgressBar loader = getLoadingView();
        if (loader != null) {
            ViewColorUtils.updateProgressBarColor(loader);
        }
    }

    private void updateDividerColor() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // The cast relies on index 0 holding the DividerDecorator added in
            // initializeRecyclerView.
            DividerDecorator decorator = (DividerDecorator) recyclerView.getItemDecorationAt(0);
            // A new drawable is built with the current color instead of recoloring the old one.
            decorator.setDrawable(getDividerDrawable());
        }
    }

    private void updateErrorColors() {
        MainColorScheme colorScheme = getMainColorScheme();
        getServerErrorView().applyColorScheme(colorScheme);
        getConnectionErrorView().applyColorScheme(colorScheme);
        getEmptyResultView().applyColorScheme(colorScheme);
    }

    private void updateCellColors() {
        // Rebinding lets cells such as the title header read the new scheme colors.
        AdapterHelper.rebindCells(getRecyclerView());
    }

    @Override
    public void setDataVisible(boolean visible) {
        View view = getRecyclerView();
        setViewVisible(view, visible);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        View view = getLoadingView();
        setViewVisible(view, visible);
    }

    @Override
    public void setServerErrorVisible(boolean visible) {
        View view = getServerErrorView();
        setViewVisible(view, visible);
    }

    @Override
    public void setConnectionErrorVisible(boolean visible) {
        View view = getConnectionErrorView();
        setViewVisible(view, visible);
    }

    @Override
    public void setEmptyResultVisible(boolean visible) {
        View view = getEmptyResultView();
        setViewVisible(view, visible);
    }

    @Override
    public int itemCountToEnd() {
        return AdapterHelper.itemCountToEnd(getRecyclerView());
    }

    @Override
    public String getScreenName() {
        // Fixed name reported through the Screen interface.
        return "Soccer League Teams";
    }
}
