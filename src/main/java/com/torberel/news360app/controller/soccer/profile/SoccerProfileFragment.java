/*
 * Shows the user's soccer subscriptions and a search for soccer entities in one RecyclerView by
 * swapping between two adapters: a profile adapter whose cells delete themes, and a search adapter
 * whose cells toggle subscriptions. Which mode is active is decided only by the runtime type of
 * the adapter field. The wrapper presenter drives the mode changes through showSearch and
 * hideSearch and through the visibility setters. The fragment forwards lifecycle, scroll,
 * search-text and back-press events to the presenter. Colors are reapplied on each scheme change
 * while the view exists, since the listener is registered in onViewCreated and removed in
 * onDestroyView.
 */
package com.torberel.news360app.controller.soccer.profile;

import android.content.Context;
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
import com.torberel.news360app.controller.helper.ProfileHelper;
import com.torberel.news360app.controller.intro.SearchHelper;
import com.torberel.news360app.controller.menu.ThemeEditSnackbarBuilder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerEntityCellBinder;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsSearchAdapter;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.ArrayList;

public class SoccerProfileFragment extends BaseFragment implements Screen, ColorSchemeManager.ColorSchemeManagerListener, SearchHelper.Listener, SoccerProfileWrapperContract.View {

    /**
     * Last adapter this fragment installed; isSearchMode reads its type, so it is assigned before
     * setAdapter is called.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private ProfileHelper profileHelper;
    private SearchHelper searchHelper;

    /**
     * Built at field initialisation with this view, so it exists before any lifecycle callback; it
     * is released in onDestroy.
     */
    private SoccerProfileWrapperContract.Presenter presenter = new SoccerProfileWrapperPresenter(this);

    /**
     * Set through setListener, but restoreListener replaces it in onViewCreated whenever the
     * activity implements Listener.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private News360SearchView getSearchView(){
        return (News360SearchView) getChildView(R.id.reommendations_search_view);
    }

    private Snackbar getSnackbar(){
        return (Snackbar)getChildView(R.id.snackbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers must exist before onViewCreated, which hands the search view to
        // searchHelper.
        initProfileHelper();
        initSearchHelper();
    }

    private void initProfileHelper(){
        profileHelper = new ProfileHelper();
        profileHelper.setListener(new ProfileHelper.ListenerAdapter(){
            @Override
            public Context getContext() {
                return SoccerProfileFragment.this.getContext();
            }

            @Override
            public String getStatisticsFrom(Theme theme) {
                return statisticsPlaceName(theme);
            }

            @Override
            public N360Statistics.ThemePlace getStatisticsPlace() {
                return N360Statistics.ThemePlace.ThemePlaceSoccerProfile;
            }
        });
    }

    private void initSearchHelper(){
        searchHelper = new SearchHelper();
        searchHelper.setListener(this);
    }

    /**
     * The theme argument is ignored; the answer depends only on whether the search adapter is
     * installed.
     */
    private String statisticsPlaceName(Theme theme){
        return isSearchMode() ? "search" : "soccer_profile";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_profile, null);
    }

    /**
     * Order matters: the recycler gets its layout manager before any adapter, and the profile
     * adapter is installed before the color listener is added and the first updateColors runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        restoreListener();

        searchHelper.setSearchView(getSearchView());

        initializeViews();

        presenter.onViewCreated();

        refreshProfileAdapter();

        getColorSchemeManager().addListener(this);

        updateColors();
    }

    private void restoreListener(){
        FragmentActivity activity = getActivity();
        // An activity that does not implement Listener leaves whatever setListener stored.
        if(activity instanceof Listener){
            listener = (Listener)activity;
        }
    }

    private void initializeViews(){
        initializeViewClickListener();
        initializeRecycler();
        initializeErrors();
    }

    private void initializeViewClickListener(){
        //Don't delete it
        View.OnClickListener emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        // Setting any click listener makes the root view clickable, so taps on empty areas are
        // consumed here instead of reaching views underneath.
        getView().setOnClickListener(emptyClickListener);
    }

    private void initializeRecycler(){

        RecyclerView recyclerView = getRecyclerView();
        // Scroll deltas reach the presenter only in search mode, while any scroll-state change
        // hides the keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                SoccerProfileFragment.this.onScrolled();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                hideKeyboard();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initializeErrors(){
        initializeEmptyError();
    }

    /**
     * Configured once; the same empty view is only given new colors later in updateErrorColors.
     */
    private void initializeEmptyError(){
        EmptyErrorView emptyErrorView = getEmptyResultView();
        emptyErrorView.setImageResource(R.drawable.soccer_error_ball);
        emptyErrorView.setDescription(getString(R.string.soccer_recommendations_search_empty));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Visibility is re-evaluated on every resume, and the presenter skips it when the profile
        // list is not showing.
        presenter.refreshIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any undo snackbar is dismissed when the screen pauses.
        hideSnackbar();
    }

    public void hideSnackbar(){
        getSnackbar().hide(true, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Mirrors addListener in onViewCreated; without it, a scheme change after the view is gone
        // would still run updateColors on this fragment.
        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.destroy();
    }

    /**
     * Returns true when the presenter takes the back press in search mode, and false otherwise so
     * the caller handles it.
     */
    public boolean handleBackPressed(){
        if(isSearchMode()){
            presenter.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Loads an animation only when both transit and nextAnim are non-zero; otherwise null is
        // returned and the listener is not told. The listener gets the same Animation instance
        // that is returned.
        Animation animation = null;
        if (transit != 0 && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            Listener listener = this.listener;
            if(listener != null){
                listener.onAnimationStarted(this, animation, enter);
            }
        }

        return animation;
    }

    public interface Listener{
        void onAnimationStarted(SoccerProfileFragment fragment, Animation animation, boolean enter);

        void showTeamsAndLeagues();
    }

    private void onScrolled(){
        if(isSearchMode()){
            presenter.onScrolled();
        }
    }

    /**
     * Search mode is read from the field, not from the RecyclerView's current adapter.
     */
    private boolean isSearchMode(){
        return adapter instanceof SoccerRecommendationsSearchAdapter;
    }

    @Override
    public String getScreenName() {
        return "Soccer Profile";
    }

    private void trackProfileScreen(){
        getStatisticsDispatcher().trackScreen(getActivity(), "Soccer Profile");
    }

    private void trackSearchScreen(){
        getStatisticsDispatcher().trackScreen(getActivity(), "Soccer Profile Search");
    }

    private void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter){
        getRecyclerView().setAdapter(adapter);
    }

    /**
     * Returns null when no RecyclerView is found, which the two typed getters below then pass on
     * as null.
     */
    private RecyclerView.Adapter getAdapter(){
        RecyclerView recyclerView = getRecyclerView();
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }

    @Override
    public String getViewTitle() {
        return getString(R.string.soccer_profile_manager_title);
    }

    @Override
    public boolean isNeedToolbarSearch() {
        return false;
    }

    @Override
    public void showSearchTitle(String queryTitle){}

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    /**
     * Background, search view, cells and error views are recolored in that order from the current
     * main scheme.
     */
    private void updateColors(){
        updateBackgroundColor();
        updateSearchViewColors();
        updateCellsColors();
        updateErrorColors();
    }

    private void updateBackgroundColor(){
        int backgroundColor = getMainColorScheme().getBackgroundColor();
        View view = getView();
        if(view != null){
            view.setBackgroundColor(backgroundColor);
        }
    }

    private void updateSearchViewColors(){
        if(searchHelper != null){
            searchHelper.updateContentSearchColors();
        }
    }

    private void updateCellsColors(){
        // Rebinding the cells makes each binder redraw with the current scheme.
        AdapterHelper.rebindCells(getRecyclerView());
    }

    private void updateErrorColors(){
        // Each of the three error views gets the same scheme object.
        MainColorScheme colorScheme = getMainColorScheme();
        getServerErrorView().applyColorScheme(colorScheme);
        getConnectionErrorView().applyColorScheme(colorScheme);
        getEmptyResultView().applyColorScheme(colorScheme);
    }

    @Override
    public void onSearchSubmitted(String term) {
        presenter.onSearchSubmitted(term);
    }

    @Override
    public void onSearchSuggest(String term) {}

    @Override
    public void onSearchTextChanged(CharSequence seq, int start, int before, int count) {
        presenter.onSearchTextUpdated(seq.toString());
    }

    @Override
    public String getQuery() {
        return presenter.getQuery();
    }

    @Override
    public void willShowSoccerProfileError() {
        prepareErrorTryAgainButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public SoccerProfileAdapter getSoccerProfileAdapter() {
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof SoccerProfileAdapter? (SoccerProfileAdapter)adapter : null;
    }

    @Override
    public boolean isSoccerProfileVisible() {
        // False before the view exists or after it is destroyed, so presenter refreshes do nothing
        // then.
        return getView() != null && !isSearchMode();
    }

    @Override
    public void showSearch() {
        resetSearchSoccerEntities();
        trackSearchScreen();
    }

    /**
     * Entering search installs the search adapter, drops the profile divider, and starts from an
     * empty result list.
     */
    private void resetSearchSoccerEntities(){
        SoccerRecommendationsSearchAdapter adapter = ensureSearchAdapter();

        removeItemDecorators();

        adapter.reload(new ArrayList<SoccerEntity>(), false);
    }

    private void removeItemDecorators(){
        RecyclerView recyclerView = getRecyclerView();
        // Removes only decoration 0, which relies on addDividerItemDecorator adding at most one.
        if(recyclerView.getItemDecorationCount() > 0){
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * An existing search adapter is reused; a new one is built with showDelete false, so its cell
     * clicks toggle subscriptions.
     */
    private SoccerRecommendationsSearchAdapter ensureSearchAdapter(){
        if(!(adapter instanceof SoccerRecommendationsSearchAdapter)){
            adapter = new SoccerRecommendationsSearchAdapter(getContext(), createSoccerEntityCellBinder(false));
            setAdapter(adapter);
        }

        return (SoccerRecommendationsSearchAdapter)adapter;
    }

    @Override
    public void hideSearch() {
        // Leaving search reinstalls or refreshes the profile list, then clears the search text.
        trackProfileScreen();

        refreshProfileAdapter();

        onSearchHidden();
    }

    public void onSearchHidden() {
        getSearchView().setText("");
    }

    /**
     * The divider is added after the adapter exists because the decoration comes from that
     * adapter; the presenter then fills it if the profile is visible.
     */
    private void refreshProfileAdapter(){
        SoccerProfileAdapter adapter = ensureProfileAdapter();

        addDividerItemDecorator(adapter);

        presenter.refreshIfNeeded();
    }

    private void addDividerItemDecorator(SoccerProfileAdapter adapter){
        RecyclerView recyclerView = getRecyclerView();
        // The zero-count guard keeps repeated refreshes from stacking several dividers.
        if(recyclerView.getItemDecorationCount() == 0){
            recyclerView.addItemDecoration(adapter.getDecorator(getDividerDrawable()));
        }
    }

    private SoccerProfileAdapter ensureProfileAdapter(){
        // A profile adapter is also rebuilt when the RecyclerView no longer holds it, for example
        // after the view is recreated and the new RecyclerView starts with no adapter.
        if(!(adapter instanceof SoccerProfileAdapter) || getAdapter() != adapter){
            SoccerProfileAdapter adapter = new SoccerProfileAdapter(getContext(), createSoccerEntityCellBinder(true));
            adapter.setListener(createAdapterListener());
            this.adapter = adapter;
            setAdapter(this.adapter);
        }
        return (SoccerProfileAdapter)this.adapter;
    }

    /**
     * A 1dp-high shape in the scheme's divider color, read at the moment the decoration is
     * created.
     */
    private Drawable getDividerDrawable(){
        int color = getMainColorScheme().getSoccerRecommendationsDividerColor();

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setIntrinsicHeight((int) UIUtils.convertDipToPixels(1));
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * showDelete picks the click behaviour: true for the profile list, where a click deletes the
     * theme, and false for search, where it toggles the subscription.
     */
    private SoccerEntityCellBinder createSoccerEntityCellBinder(final boolean showDelete){
        SoccerEntityCellBinder cellBinder = new SoccerEntityCellBinder();
        cellBinder.setShowDeleteButton(showDelete);
        cellBinder.setListener(new SoccerEntityCellBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                presenter.loadImage(image, size, completion);
            }

            @Override
            public void onEntityClick(SoccerEntity entity) {
                // Clicks on entities with no resolvable theme are ignored.
                Theme theme = getTheme(entity);
                if(theme != null){
                    if(showDelete){
                        deleteTheme(theme);
                    }else {
                        profileHelper.toggleTheme(theme);
                    }
                }
            }

            @Override
            public boolean isEntitySubscribed(SoccerEntity entity) {
                Theme theme = entity.getConnectedTheme();
                // An entity with no connected theme always reports itself as unsubscribed.
                return theme != null && profileHelper.isThemeSubscribed(theme);
            }
        });

        return cellBinder;
    }

    private Theme getTheme(SoccerEntity entity){
        SoccerProfileAdapter adapter = getSoccerProfileAdapter();
        // Uses the profile adapter's own mapping when it is installed, and otherwise falls back to
        // the entity's connected theme.
        return adapter != null ? adapter.getTheme(entity) : entity.getConnectedTheme();
    }

    private void deleteTheme(Theme theme){
        // The index is read before removal so the undo snackbar can receive the theme's original
        // position.
        int index = profileHelper.getProfileHolder().getProfileThemeIndex(theme);

        profileHelper.removeTheme(theme);

        // Refreshing right after removal makes the deleted row disappear before the snackbar
        // appears.
        presenter.refreshIfNeeded();

        showDeleteUndoSnackbar(theme, index);
    }

    private void showDeleteUndoSnackbar(Theme theme, int index){
        ThemeEditSnackbarBuilder builder = new ThemeEditSnackbarBuilder(getActivity());
        builder.setTheme(theme, index)
                .showUndoDelete(getSnackbar(), new Runnable() {
                    @Override
                    public void run() {
                        // Refreshes the list after undo so a restored theme shows up again.
                        presenter.refreshIfNeeded();
                    }
                });
    }

    private SoccerProfileAdapter.Listener createAdapterListener(){
        return new SoccerProfileAdapter.Listener(){
            @Override
            public void onShowMoreClicked() {
                // "Show more" does nothing when no listener is set.
                if(listener != null){
                    listener.showTeamsAndLeagues();
                }
            }
        };
    }

    @Override
    public boolean isSearchVisible() {
        return getView() != null && isSearchMode();
    }

    @Override
    public void willShowSearchError() {
        prepareErrorTryAgainButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-runs the search with the presenter's current query.
                SoccerProfileFragment.this.presenter.search(getQuery());
            }
        });
    }

    private void prepareErrorTryAgainButton(View.OnClickListener tryAgainClickListener){
        // The server-error and connection-error views share one retry action.
        getServerErrorView().setOnTryAgainClick(tryAgainClickListener);
        getConnectionErrorView().setOnTryAgainClick(tryAgainClickListener);
    }

    @Override
    public void dismissSearchFocus() {
        searchHelper.dismiss();
    }

    @Override
    public void collapseSearchActionView() {
        searchHelper.collapseSearchActionView();
    }

    @Override
    public void hideKeyboard() {
        searchHelper.hideKeyboard();
    }

    @Override
    public SoccerRecommendationsSearchAdapter getSearchAdapter() {
        RecyclerView.Adapter adapter = getAdapter();
        return adapter instanceof SoccerRecommendationsSearchAdapter ? (SoccerRecommendationsSearchAdapter)adapter : null;
    }

    @Override
    public boolean isSearchFocused() {
        return searchHelper.isFocused();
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

    public RecyclerView getRecyclerView(){
        return (RecyclerView)getChildView(R.id.recycler_view);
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

    @Override
    public int itemCountToEnd(){
        return AdapterHelper.itemCountToEnd(getRecyclerView());
    }

}
