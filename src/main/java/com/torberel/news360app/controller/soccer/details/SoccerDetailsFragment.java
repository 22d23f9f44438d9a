/*
 * Shows soccer details for a team, league, match, the profile's home or a followed-sports view,
 * with tabs for news, fixtures, results, standings, squad and comments, all fed by one
 * SoccerDetailsHolder. openEntity or openEmptyEntity builds a holder, changeDataHolder swaps it in
 * and picks the tab list, and loadDetails fetches data. The load completion refreshes the toolbar,
 * title menu and image, then notifies the pager, whose adapter rebinds the tab fragments that
 * still fit their position. Loading and headline updates wait while isAnimating is set and resume
 * in onAnimationFinished. While a visible match is active, a 30-second main-thread callback
 * reloads it over and over.
 */
package com.torberel.news360app.controller.soccer.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.headline.SoccerMatchCellBinder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.main.InitialFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.main.MainTitleMenuAdapter;
import com.torberel.news360app.controller.soccer.details.comments.SoccerCommentsContract;
import com.torberel.news360app.controller.soccer.details.comments.SoccerCommentsFragment;
import com.torberel.news360app.controller.soccer.details.matches.SoccerMatchesFragment;
import com.torberel.news360app.controller.soccer.details.squad.SoccerSquadFragment;
import com.torberel.news360app.controller.soccer.details.standings.SoccerStandingsFragment;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerPlayer;
import com.torberel.news360app.model.entity.soccer.SoccerRanking;
import com.torberel.news360app.model.entity.soccer.SoccerSport;
import com.torberel.news360app.model.entity.soccer.SoccerStandings;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.holder.soccer.SoccerDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerErrorDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerFollowingDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerHomeDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerLeagueDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerLeaguesHolder;
import com.torberel.news360app.model.holder.soccer.SoccerMatchDetailsHolder;
import com.torberel.news360app.model.holder.soccer.SoccerMatchesHolder;
import com.torberel.news360app.model.holder.soccer.SoccerTeamDetailsHolder;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.toolbar.MainToolbar;

import java.util.ArrayList;
import java.util.List;

public class SoccerDetailsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, InitialFragment, SoccerDetailsTitleMenuAdapter.Listener, SoccerMatchesFragment.Listener, SoccerStandingsFragment.Listener {

    /**
     * Bundle key under which the current holder is saved as a Parcelable and read back in
     * onCreate.
     */
    private static final String SOCCER_DETAILS_HOLDER_KEY = "SOCCER_DETAILS_HOLDER_KEY";
    /**
     * Tab type codes stored in detailsPages. Zero is left unused so getDetailsPageType can return
     * it for positions past the end, and no switch case matches it.
     */
    private static final int SOCCER_DETAILS_PAGE_HEADLINES = 1;
    private static final int SOCCER_DETAILS_PAGE_FIXTURES = 2;
    private static final int SOCCER_DETAILS_PAGE_RESULTS = 3;
    private static final int SOCCER_DETAILS_PAGE_STANDINGS = 4;
    private static final int SOCCER_DETAILS_PAGE_SQUAD = 5;
    private static final int SOCCER_DETAILS_PAGE_COMMENTS = 6;

    /**
     * Milliseconds between reloads of an active match: 30 * 1000 = 30000, passed to postDelayed.
     */
    private static final int SOCCER_DETAILS_UPDATE_INTERVAL = 30 * 1000;

    private SoccerDetailsFragment.Listener listener;

    private DetailsPagerAdapter pagerAdapter;
    /**
     * Tab types in pager order. It starts empty so the adapter reports zero pages until a holder
     * is set, and recreateDetailsPages replaces it on every holder change.
     */
    private int[] detailsPages = new int[0];

    private ImageLoader imageLoader;

    private SoccerLeaguesHolder leaguesHolder;
    private SoccerDetailsHolder detailsHolder;
    /**
     * True between onAnimationStarted and onAnimationFinished. While set, loadDataHolder swaps the
     * holder without loading and headline updates stay pending.
     */
    private boolean isAnimating;

    private HeadlineFragment headlineFragment;
    /**
     * Pending work for the headline tab. It runs once, when no animation is active and a headline
     * fragment is bound, and is then cleared.
     */
    private Runnable updateHeadlineFragmentRunnable;

    /**
     * Loaded league or team image for the toolbar. Null until loaded, in which case a placeholder
     * may be shown instead.
     */
    private Drawable toolbarImage;
    /**
     * Match cell shown in the toolbar for match entities. It is null for other entities.
     */
    private View toolbarCustomView;

    /**
     * Title dropdown listing the sport and its leagues. It exists only when soccer home is enabled
     * and the entity is a sport or league.
     */
    private SoccerDetailsTitleMenuAdapter titleMenuAdapter;

    /**
     * Posted with a delay by scheduleDetailsUpdateIfNeeded. Each load completion may post it
     * again, which gives the periodic refresh of a live match.
     */
    private Runnable detailsUpdateTask = new Runnable() {
        @Override
        public void run() {
            loadDetails();
        }
    };

    public SoccerDetailsHolder getDetailsHolder() {
        return detailsHolder;
    }

    public void setListener(SoccerDetailsFragment.Listener listener) {
        this.listener = listener;
    }

    public HeadlineFragment getHeadlineFragment() {
        return headlineFragment;
    }

    /**
     * May be null before the view exists, which openFirstTab checks for.
     */
    public ViewPager getTabsViewPager() {
        return (ViewPager)getChildView(R.id.soccer_details_pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity becomes the listener when it implements the interface. Without it,
        // navigation is ignored and isFragmentVisible is false.
        if (getActivity() instanceof Listener) {
            setListener((Listener)getActivity());
        }

        // The holder is restored from the saved state only. A fresh start has none until
        // openEntity or another opener is called.
        SoccerDetailsHolder detailsHolder = null;
        if (savedInstanceState != null) {
            detailsHolder = savedInstanceState.getParcelable(SOCCER_DETAILS_HOLDER_KEY);
        }

        // Both are created before a restored holder is loaded, because later load completions use
        // them.
        leaguesHolder = new SoccerLeaguesHolder();
        imageLoader = new ImageLoader();

        // pagerAdapter does not exist yet here, so this only sets the tab list and starts the
        // load. onViewCreated builds the UI from the entity afterwards.
        if (detailsHolder != null) {
            loadDataHolder(detailsHolder);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each object is destroyed and nulled, so a second onDestroy call does nothing.
        if (leaguesHolder != null) {
            leaguesHolder.destroy();
            leaguesHolder = null;
        }

        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }

        if (detailsHolder != null) {
            detailsHolder.destroy();
            detailsHolder = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The holder is saved even when it is null. A null holder restores as no holder.
        outState.putParcelable(SOCCER_DETAILS_HOLDER_KEY, detailsHolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soccer_details, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removed again in onDestroyView, so color callbacks only arrive while a view exists to
        // recolor.
        getColorSchemeManager().addListener(this);

        ViewPager viewPager = view.findViewById(R.id.soccer_details_pager);
        // The limit is 5 and a holder has at most five tabs (the team list), so every tab fragment
        // stays instantiated and keeps its binding when the user switches tabs.
        viewPager.setOffscreenPageLimit(5);

        // Child fragment manager, so the tab fragments belong to this fragment rather than to the
        // activity.
        pagerAdapter = new DetailsPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);

        Entity entity = getEntity();
        // Only after a state restore is the toolbar, menu and image rebuilt from the restored
        // holder. A fresh view waits for openEntity.
        if (savedInstanceState != null && entity != null) {
            onEntityChanged(entity);
        }

        updateColors();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing stops the periodic match reload; resuming restarts loading.
        onHidden();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming reloads the current holder, even one that is already loaded, so the data is
        // refreshed.
        onShown();
    }

    public boolean isFragmentVisible() {
        // The listener decides visibility. Without a listener the fragment counts as hidden, so no
        // periodic update is ever scheduled.
        return listener != null && listener.isSoccerDetailsFragmentVisible(this);
    }

    /**
     * Called from outside when the back stack changes, to start or stop updates as this fragment
     * is covered or uncovered.
     */
    public void onBackStackChanged() {
        if (isFragmentVisible()) {
            onShown();
        } else {
            onHidden();
        }
    }

    private void onHidden() {
        cancelScheduledDetailsUpdate();
    }

    private void onShown() {
        // Skips the load while one is running, so resuming does not start a second request.
        if (detailsHolder != null && !detailsHolder.isLoading()) {
            loadDetails();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColors();
    }

    private void loadLeaguesIfNeeded() {

        // Leagues are fetched only once per fragment. A non-empty result is kept, and failed loads
        // leave it empty, so the next call tries again.
        if (leaguesHolder.getResult().size() == 0) {

            leaguesHolder.loadLeagues(new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] currentData, Exception error) {

                    // A failed league load changes nothing. The menu keeps its fallback list.
                    if (error == null) {

                        onLeaguesSuccess();
                    }
                }
            });
        }
    }

    /**
     * Uses the current entity, not the one the menu was bound with, in case the holder changed
     * while leagues were loading.
     */
    private void onLeaguesSuccess() {
        Entity entity = getEntity();

        if (titleMenuAdapter != null) {
            updateMenuAdapter(titleMenuAdapter, entity);
        }
    }

    public void refresh() {
        // The holder is reloaded before the headline tab is asked to refresh itself.
        reloadDetails();

        if (headlineFragment != null) {
            headlineFragment.refresh();
        }
    }

    public void openEmptyEntity(Entity entity, boolean forceRefresh) {
        openFirstTab();

        // Passing null clears the menu adapter, the toolbar cell and the image, because the full
        // entity is not known yet. onSoccerDetailsLoaded rebuilds them from the loaded holder.
        onEntityChanged(null);

        // Builds the holder from the entity's id only, so the server fills in the details.
        loadDataHolder(createDetailsHolderById(entity));

        // The headline tab is updated later, once no animation is running and the fragment is
        // bound.
        scheduleUpdateHeadlineFragmentRunnable(entity, forceRefresh);
    }

    public void openEntity(Entity entity, boolean forceRefresh) {
        openFirstTab();

        onEntityChanged(entity);

        loadDataHolder(createDetailsHolder(entity));

        scheduleUpdateHeadlineFragmentRunnable(entity, forceRefresh);
    }

    @Override
    public void showError() {

        // The error holder carries an empty-message error. It is not a team or match holder, so
        // recreateDetailsPages gives it the four league tabs, which show that error.
        ServerError error = new ServerError("");
        changeDataHolder(new SoccerErrorDetailsHolder(error));
        // Stored rather than run at once, so it waits for a bound headline fragment and the end of
        // any animation.
        updateHeadlineFragmentRunnable = new Runnable() {
            @Override
            public void run() {
                headlineFragment.showError();
            }
        };
    }

    @Override
    public boolean isDataHolderValid() {
        // Valid only when a holder exists, it is not an error holder, and the headline tab (if
        // bound) also reports valid data.
        boolean isDataHolderValid = detailsHolder != null;
        boolean isErrorDataHolder = isErrorDataHolder();
        boolean isHeadlineDataHolderValid = (headlineFragment == null || headlineFragment.isDataHolderValid());

        return isDataHolderValid && !isErrorDataHolder && isHeadlineDataHolderValid;
    }

    @Override
    public void reloadCurrentDataHolderIfNeeded() {

        // Loads only a holder that is neither loading nor loaded, so loadCurrentDetails always
        // sees a non-null holder here.
        if (shouldStartLoading()) {
            loadCurrentDetails();
        }

        if (headlineFragment != null) {
            headlineFragment.reloadCurrentDataHolderIfNeeded();
        }
    }

    private boolean isErrorDataHolder() {
        return detailsHolder instanceof SoccerErrorDetailsHolder;
    }

    @Override
    public void showLoading() {
        // A null holder makes hasData false and getEntity null. The pager falls back to the league
        // tab list because null matches no holder type.
        changeDataHolder(null);
        updateHeadlineFragmentRunnable = new Runnable() {
            @Override
            public void run() {
                headlineFragment.showLoading();
            }
        };
    }

    @Override
    public boolean hasData() {
        // Only checks that a holder exists. An error holder still counts as data here, unlike
        // isDataHolderValid.
        return getDetailsHolder() != null;
    }

    private void onEntityChanged(Entity entity) {

        // Each recreate call resets its cached object first, so the new entity gets a new menu
        // adapter, toolbar cell and image instead of rebinding old ones.
        recreateMenuAdapter(entity);
        recreateToolbarCustomView(entity);
        reloadToolbarImages(entity);
    }

    private void openFirstTab() {
        ViewPager pager = getTabsViewPager();

        if (pager != null) {
            // Every entity opens on its first tab, which is always the headlines tab.
            pager.setCurrentItem(0);
        }
    }

    public boolean shouldStartLoading() {
        // Meant for a holder that has never started loading.
        return detailsHolder != null && !detailsHolder.isLoading() && !detailsHolder.isLoaded();
    }

    private void reloadDetails() {

        if (detailsHolder != null) {

            // A parceled copy is made first because changeDataHolder destroys the current holder.
            // The copy gives a fresh holder for the same entity.
            SoccerDetailsHolder holderCopy = ParcelUtils.copy(detailsHolder);

            loadDataHolder(holderCopy);
        }
    }

    private void loadDataHolder(SoccerDetailsHolder soccerDetailsHolder) {

        changeDataHolder(soccerDetailsHolder);

        // During an animation the load is deferred; onAnimationFinished calls loadDetails once the
        // holder is set.
        if (!isAnimating) {

            loadDetails();
        }
    }

    private void changeDataHolder(SoccerDetailsHolder soccerDetailsHolder) {

        // The old holder is destroyed before it is replaced. Callers must not use it after this
        // call.
        if (detailsHolder != null) {
            detailsHolder.destroy();
        }

        detailsHolder = soccerDetailsHolder;

        // The tab list must match the new holder before the adapter is notified, since getCount
        // and getItemPosition read detailsPages.
        recreateDetailsPages(soccerDetailsHolder);

        // Null until onViewCreated. Before that, only detailsPages is updated.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void loadDetails() {
        // Home holders go through loadHomeDetails, which may skip the request. All other holders
        // load at once.
        if (detailsHolder instanceof SoccerHomeDetailsHolder) {
            loadHomeDetails();
        } else {
            loadCurrentDetails();
        }
    }

    private void loadHomeDetails() {
        // When the listener says home is about to be updated, a fresh empty home holder is put in
        // without loading, and the later update supplies the data.
        boolean willBeUpdated = listener != null && listener.willHomeBeUpdated();
        if (willBeUpdated) {
            changeDataHolder(new SoccerHomeDetailsHolder());
        } else {
            loadCurrentDetails();
        }
    }

    public void loadCurrentDetails() {
        cancelScheduledDetailsUpdate();

        // Requires a non-null holder. Any pending periodic update is cancelled first, so a manual
        // reload and the timer never run together.
        detailsHolder.loadDetails(new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] currentData, Exception error) {
                onSoccerDetailsLoaded(error);
            }
        });
    }

    public void onAnimationStarted() {
        isAnimating = true;
    }

    public void onAnimationFinished() {

        // Calls without a prior onAnimationStarted do nothing, so an animation's deferred work
        // runs only once.
        if (isAnimating) {
            isAnimating = false;

            if (detailsHolder != null) {

                loadDetails();
            }

            // Runs the pending headline work that was held back while the animation ran.
            updateHeadlineFragmentIfNeeded();
        }
    }

    private void recreateMenuAdapter(Entity entity) {
        // Clearing the field forces updateMenuAdapter to build a new adapter for the entity, or
        // none if it does not qualify.
        titleMenuAdapter = null;
        updateMenuAdapter(entity);
    }

    private void updateMenuAdapter(Entity entity) {
        if (titleMenuAdapter == null) {
            titleMenuAdapter = createMenuAdapter(entity);
        }

        if (titleMenuAdapter != null) {
            bindMenuAdapter(titleMenuAdapter, entity);
        }
    }

    private SoccerDetailsTitleMenuAdapter createMenuAdapter(Entity entity) {
        SoccerDetailsTitleMenuAdapter adapter = null;

        // An adapter is made only when soccer home is enabled and the entity is the sport or a
        // league. Otherwise null is returned and there is no title menu.
        if (GApp.isSoccerHomeEnabled(getContext())) {
            if (entity instanceof SoccerSport || entity instanceof SoccerLeague) {
                adapter = new SoccerDetailsTitleMenuAdapter(entity, getContext());
                adapter.setListener(this);
            }
        }

        return adapter;
    }

    /**
     * The adapter is filled with whatever leagues are cached, and the full list is fetched if none
     * are.
     */
    private void bindMenuAdapter(SoccerDetailsTitleMenuAdapter adapter, Entity entity) {
        updateMenuAdapter(adapter, entity);

        loadLeaguesIfNeeded();
    }

    private void updateMenuAdapter(SoccerDetailsTitleMenuAdapter adapter, Entity entity) {
        List<SoccerLeague> leagues = new ArrayList<>(leaguesHolder.getResult());
        // Before leagues load, the list is empty. A league entity is then added as the only entry,
        // so the menu can still show the current league. Team, match or sport entities get an
        // empty list.
        if (leagues.size() == 0 && entity instanceof SoccerLeague) {
            leagues.add((SoccerLeague)entity);
        }

        // A new SoccerSport always heads the entries, before the leagues.
        adapter.setEntities(new SoccerSport(), leagues);
    }

    private void reloadToolbarImages(Entity entity) {
        // Clearing the cached image forces a new load for the new entity.
        toolbarImage = null;
        loadToolbarImageIfNeeded(entity);
    }

    private void loadToolbarImageIfNeeded(Entity entity) {
        Image image = getToolbarImage(entity);

        // Skips loading when an image is already shown or the entity has none. Only leagues and
        // teams have one.
        if (toolbarImage == null && image != null) {
            loadImage(image, ImageCommand.ImageSize.SMALL, new ImageCompletion() {
                @Override
                public void invoke(Bitmap image, Exception error) {

                    if (image != null) {

                        // On failure (null bitmap) the field stays null and the placeholder
                        // remains. On success the toolbar is redrawn with the logo.
                        toolbarImage = new BitmapDrawable(image);
                        updateToolbar();
                    }
                }
            });
        }
    }

    private void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
        ImageCommand command = new ImageCommand(image, size);
        imageLoader.loadImage(command, completion);
    }

    private void recreateToolbarCustomView(Entity entity) {
        // Dropping the cached view makes updateToolbarCustomView build a new cell. Non-match
        // entities end up with no custom view.
        toolbarCustomView = null;
        updateToolbarCustomView(entity);
    }

    private void updateToolbarCustomView(Entity entity) {
        if (toolbarCustomView == null) {
            toolbarCustomView = createToolbarCustomView(entity);
        }

        if (toolbarCustomView != null) {
            bindToolbarCustomView(toolbarCustomView, entity);
        }
    }

    private View createToolbarCustomView(Entity entity) {
        View customView = null;

        if (entity instanceof SoccerMatch) {
            customView = createSoccerMatchViewHolder().itemView;
        }

        return customView;
    }

    private void bindToolbarCustomView(View view, Entity entity) {

        if (entity instanceof SoccerMatch) {
            SoccerMatchCellBinder binder = createMatchBinder();
            // The light placeholder is set so team logos have a fallback while they load in the
            // toolbar.
            binder.setExplicitPlaceholder(ContextCompat.getDrawable(view.getContext(), R.drawable.soccer_image_placeholder_light));

            // The holder was stored under this tag by createSoccerMatchViewHolder. This cast
            // relies on the view coming from there.
            SoccerMatchCellViewHolder holder = (SoccerMatchCellViewHolder)view.getTag(R.id.cell_holder);
            SoccerMatch match = (SoccerMatch)entity;
            binder.bindSoccerCell(holder, match);
            updateMatchToolbarListeners(holder, match);
        }
    }

    private void updateMatchToolbarListeners(SoccerMatchCellViewHolder holder, SoccerMatch match) {
        updateMatchToolbarListener(holder.leftImage, match.getHomeTeam());
        updateMatchToolbarListener(holder.rightImage, match.getAwayTeam());
    }

    private void updateMatchToolbarListener(View view, final SoccerTeam team) {
        // A missing team clears the click listener, so a stale handler from an earlier match never
        // opens the wrong team.
        view.setOnClickListener(team != null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openSoccerTeam(SoccerDetailsFragment.this, team);
                }
            }
        } : null);
    }

    private SoccerMatchCellBinder createMatchBinder() {

        SoccerMatchCellBinder binder = new SoccerMatchCellBinder();
        // Logo requests from the binder go through this fragment's imageLoader, so they stop when
        // onDestroy destroys it.
        binder.setListener(new ImageBinder.Listener() {
            @Override
            public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
                SoccerDetailsFragment.this.loadImage(image, size, completion);
            }
        });

        return binder;
    }

    private SoccerMatchCellViewHolder createSoccerMatchViewHolder() {
        FrameLayout layout = (FrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.action_promo_match_cell, null, false);
        SoccerMatchCellViewHolder holder = new SoccerMatchCellViewHolder(layout);

        // The match cell is trimmed for the toolbar: no divider, no team names, no padding. The
        // match info and logos remain.
        holder.topDivider.setVisibility(View.GONE);
        holder.leftTeam.setVisibility(View.GONE);
        holder.rightTeam.setVisibility(View.GONE);
        holder.content.setPadding(0, 0, 0, 0);

        // The holder is tagged onto the root so later rebinds after reloads reuse it without
        // inflating again.
        layout.setTag(R.id.cell_holder, holder);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return holder;
    }

    /**
     * Team holders get five tabs, the only list with a squad tab. bindSquadFragment's cast depends
     * on this.
     */
    private int[] createSoccerTeamDetailsPages() {
        return new int[] {
                SOCCER_DETAILS_PAGE_HEADLINES,
                SOCCER_DETAILS_PAGE_FIXTURES,
                SOCCER_DETAILS_PAGE_RESULTS,
                SOCCER_DETAILS_PAGE_STANDINGS,
                SOCCER_DETAILS_PAGE_SQUAD };
    }

    private int[] createSoccerLeagueDetailsPages() {
        return new int[] {
                SOCCER_DETAILS_PAGE_HEADLINES,
                SOCCER_DETAILS_PAGE_FIXTURES,
                SOCCER_DETAILS_PAGE_RESULTS,
                SOCCER_DETAILS_PAGE_STANDINGS };
    }

    /**
     * Match holders get three tabs, the only list with a comments tab. bindCommentsFragment's cast
     * depends on this.
     */
    private int[] createSoccerMatchDetailsPages() {
        return new int[] {
                SOCCER_DETAILS_PAGE_HEADLINES,
                SOCCER_DETAILS_PAGE_COMMENTS,
                SOCCER_DETAILS_PAGE_STANDINGS };
    }

    /**
     * Builds a holder from a full entity, so the toolbar can show its data before loading
     * finishes. Unknown entities, including the sport, get the following holder.
     */
    private SoccerDetailsHolder createDetailsHolder(Entity entity) {
        SoccerDetailsHolder detailsHolder;

        if (entity instanceof SoccerTeam) {
            detailsHolder = new SoccerTeamDetailsHolder((SoccerTeam)entity);
        } else if (entity instanceof SoccerLeague) {
            detailsHolder = new SoccerLeagueDetailsHolder((SoccerLeague)entity);
        } else if (entity instanceof SoccerMatch) {
            detailsHolder = new SoccerMatchDetailsHolder((SoccerMatch)entity);
        } else if (entity instanceof Home) {
            detailsHolder = new SoccerHomeDetailsHolder();
        } else {
            detailsHolder = new SoccerFollowingDetailsHolder();
        }

        return detailsHolder;
    }

    /**
     * Same mapping as createDetailsHolder, but it passes only the team or league id or the match
     * event id. The entity details come from the load.
     */
    private SoccerDetailsHolder createDetailsHolderById(Entity entity) {
        SoccerDetailsHolder detailsHolder;

        if (entity instanceof SoccerTeam) {
            detailsHolder = new SoccerTeamDetailsHolder(((SoccerTeam)entity).getId());
        } else if (entity instanceof SoccerLeague) {
            detailsHolder = new SoccerLeagueDetailsHolder(((SoccerLeague)entity).getId());
        } else if (entity instanceof SoccerMatch) {
            detailsHolder = new SoccerMatchDetailsHolder(((SoccerMatch)entity).getEventId());
        } else if (entity instanceof Home) {
            detailsHolder = new SoccerHomeDetailsHolder();
        } else {
            detailsHolder = new SoccerFollowingDetailsHolder();
        }

        return detailsHolder;
    }

    private void recreateDetailsPages(SoccerDetailsHolder soccerDetailsHolder) {

        // Team and match holders get their own tab lists. All other holders, and null, get the
        // four league tabs.
        if (soccerDetailsHolder instanceof SoccerTeamDetailsHolder) {
            detailsPages = createSoccerTeamDetailsPages();
        } else if (soccerDetailsHolder instanceof SoccerMatchDetailsHolder) {
            detailsPages = createSoccerMatchDetailsPages();
        } else {
            detailsPages = createSoccerLeagueDetailsPages();
        }
    }

    public Entity getEntity() {
        Entity entity = null;

        // Maps the holder back to what it shows. An error holder or no holder gives null.
        if (detailsHolder instanceof SoccerMatchDetailsHolder) {
            entity = ((SoccerMatchDetailsHolder)detailsHolder).getMatch();
        } else if (detailsHolder instanceof SoccerLeagueDetailsHolder) {
            entity = ((SoccerLeagueDetailsHolder)detailsHolder).getLeague();
        } else if (detailsHolder instanceof SoccerTeamDetailsHolder) {
            entity = ((SoccerTeamDetailsHolder)detailsHolder).getTeam();
        } else if (detailsHolder instanceof SoccerHomeDetailsHolder) {
            // The home entity comes from the profile and is null when no profile is loaded.
            entity = getHome();
        } else if (detailsHolder instanceof SoccerFollowingDetailsHolder) {
            // A new SoccerSport is made on each call. Callers compare by type, not identity.
            entity = new SoccerSport();
        }

        return entity;
    }

    private Entity getHome() {
        Profile profile = getProfile();

        return profile != null ? profile.getHome() : null;
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {

        // Assumes the activity always supplies a profile holder.
        return getProfileHolder().getProfile();
    }

    private void onSoccerDetailsLoaded(Exception error) {

        // On failure the toolbar and menu are left as they were, but the pager below is still
        // notified so the tabs can show the error.
        if (error == null) {

            Entity entity = getEntity();

            updateMenuAdapter(entity);
            updateToolbarCustomView(entity);
            loadToolbarImageIfNeeded(entity);
            updateToolbar();

            // Only matches are refreshed periodically. The schedule step also checks that the
            // match is active and the fragment visible.
            if (entity instanceof SoccerMatch) {
                scheduleDetailsUpdateIfNeeded((SoccerMatch)entity);
            }
        }

        // Notifying makes the adapter call getItemPosition on each tab fragment, which rebinds it
        // with the new data or error.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Removes pending posts of the shared task, so at most one delayed reload is queued.
     */
    private void cancelScheduledDetailsUpdate() {
        ThreadManager.getMainHandler().removeCallbacks(detailsUpdateTask);
    }

    private void scheduleDetailsUpdateIfNeeded(SoccerMatch soccerMatch) {
        boolean isFragmentVisible = isFragmentVisible();
        // Example: a visible active match loads, the task is posted for 30000 ms, loadDetails
        // cancels and reloads, and the completion posts again. Once the match ends or the fragment
        // hides, the loop stops.
        if (soccerMatch.isActive() && isFragmentVisible) {
            ThreadManager.getMainHandler().postDelayed(detailsUpdateTask, SOCCER_DETAILS_UPDATE_INTERVAL);
        }
    }

    private void bindHeadlinesFragment(HeadlineFragment fragment) {
        headlineFragment = fragment;

        // Posted so the pending headline work runs after the current adapter pass. The view check
        // skips it if the fragment has lost its view by then.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    updateHeadlineFragmentIfNeeded();
                }
            }
        });
    }

    private void scheduleUpdateHeadlineFragmentRunnable(final Entity entity, final boolean shouldForce) {

        // Captures the entity and force flag now. The run happens later in
        // updateHeadlineFragmentIfNeeded.
        updateHeadlineFragmentRunnable = new Runnable() {
            @Override
            public void run() {
                updateHeadlineFragment(entity, shouldForce);
            }
        };
    }

    private void updateHeadlineFragment(Entity entity, boolean shouldForce) {
        if (entity instanceof SoccerEntity) {
            headlineFragment.openSoccerEntity((SoccerEntity)entity, shouldForce);
        } else if (entity instanceof Home) {
            boolean isHomeBeingUpdated = listener != null && listener.willHomeBeUpdated();
            // The third argument is the opposite of the listener's willHomeBeUpdated answer, which
            // is false when there is no listener.
            headlineFragment.openProfileTheme((Home)entity, shouldForce, !isHomeBeingUpdated);
        } else {
            headlineFragment.openSoccerMatch((SoccerMatch)entity, shouldForce);
        }
    }

    private void updateHeadlineFragmentIfNeeded() {
        // The runnable is cleared after it runs, so each open or state change updates the headline
        // tab only once.
        if (!isAnimating && headlineFragment != null) {

            if (updateHeadlineFragmentRunnable != null) {
                updateHeadlineFragmentRunnable.run();

                updateHeadlineFragmentRunnable = null;
            }
        }
    }

    private void bindFixturesFragment(SoccerMatchesFragment fragment) {
        SoccerMatchesHolder matchesHolder = null;
        Exception error = null;

        if (detailsHolder != null) {
            matchesHolder = detailsHolder.getFixturesHolder();
            error = detailsHolder.getError();
        }

        // Listeners are set only the first time, since getItemPosition rebinds the same fragment
        // after every data change.
        if (fragment.getListener() == null) {
            bindMatchesListener(fragment);
        }

        // Fixtures and results share one fragment class. Only the holder and the empty message
        // differ.
        fragment.setEmptyErrorString(getString(R.string.soccer_fixtures_empty_error));
        fragment.setMatchesHolder(matchesHolder, error);
    }

    private void bindResultsFragment(SoccerMatchesFragment fragment) {

        SoccerMatchesHolder matchesHolder = null;
        Exception error = null;

        if (detailsHolder != null) {
            matchesHolder = detailsHolder.getResultsHolder();
            error = detailsHolder.getError();
        }

        if (fragment.getListener() == null) {
            bindMatchesListener(fragment);
        }

        fragment.setEmptyErrorString(getString(R.string.soccer_results_empty_error));
        fragment.setMatchesHolder(matchesHolder, error);
    }

    private void bindMatchesListener(SoccerMatchesFragment fragment) {
        fragment.setListener(this);

        fragment.setOnErrorTryAgainCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryAgainPressed();
            }
        });
    }

    private void bindStandingsFragment(SoccerStandingsFragment fragment) {

        List<SoccerStandings> standingsList = null;
        Entity entity = null;
        Exception error = null;

        if (detailsHolder != null) {
            standingsList = detailsHolder.getStandingsList();
            entity = getEntity();
            error = detailsHolder.getError();
        }

        if (fragment.getListener() == null) {
            bindStandingsListener(fragment);
        }

        fragment.setStandingsList(entity, standingsList, error);
    }

    private void bindStandingsListener(SoccerStandingsFragment fragment) {
        fragment.setListener(this);

        fragment.setOnErrorTryAgainCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryAgainPressed();
            }
        });
    }

    private void bindSquadFragment(SoccerSquadFragment fragment) {

        List<SoccerPlayer> players = null;
        Exception error = null;

        if (detailsHolder != null) {
            // The cast holds because only team holders get the squad tab (see
            // recreateDetailsPages), and a stale squad fragment is dropped by isFragmentTypeValid
            // before it is bound.
            SoccerTeamDetailsHolder teamDetailsHolder = (SoccerTeamDetailsHolder)detailsHolder;
            players = teamDetailsHolder.getPlayers();
            error = detailsHolder.getError();
        }

        bindSquadListeners(fragment);

        fragment.setPlayers(players, error);
    }

    private void bindSquadListeners(SoccerSquadFragment fragment) {
        fragment.setOnErrorTryAgainCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryAgainPressed();
            }
        });
    }

    private void bindCommentsFragment(SoccerCommentsFragment fragment) {
        SoccerMatch match = null;
        List<SoccerComment> comments = null;
        Exception error = null;
        if (detailsHolder != null) {
            SoccerMatchDetailsHolder matchDetailsHolder = (SoccerMatchDetailsHolder)detailsHolder;
            match = matchDetailsHolder.getMatch();
            comments = matchDetailsHolder.getComments();
            error = matchDetailsHolder.getError();
        }

        // The presenter listener is set on every bind. When a match starts, details are reloaded
        // so the toolbar and the periodic update see the new state.
        bindCommentsListener(fragment);

        fragment.setComments(match, comments, error);
    }

    private void bindCommentsListener(SoccerCommentsFragment fragment) {
        fragment.getPresenter().setListener(new SoccerCommentsContract.Presenter.Listener() {
            @Override
            public void onMatchStarted() {
                loadDetails();
            }
        });
    }

    private void updateColors() {
        updateBackgroundColor();
    }

    private void updateBackgroundColor() {
        int color = getMainColorScheme().getBackgroundColor();

        // Needs an attached view. Both callers run only between onViewCreated and onDestroyView.
        getView().setBackgroundColor(color);
    }

    /**
     * Only league and team holders have a toolbar logo, so only they show the placeholder while it
     * loads.
     */
    private boolean canLoadImage(SoccerDetailsHolder detailsHolder) {
        return detailsHolder instanceof SoccerLeagueDetailsHolder
                || detailsHolder instanceof SoccerTeamDetailsHolder;
    }

    private Image getToolbarImage(Entity entity) {
        Image toolbarImage = null;

        if (entity instanceof SoccerLeague) {
            toolbarImage = ((SoccerLeague)entity).getImage();
        } else if (entity instanceof SoccerTeam) {
            toolbarImage = ((SoccerTeam)entity).getImage();
        }

        return toolbarImage;
    }

    // region Action Bar Interface

    public String getActionBarTitle() {
        return getEntityTitle(getEntity());
    }

    public String getActionBarSubtitle() {
        return getEntitySubtitle(getEntity());
    }

    public MainToolbar.ToolbarImageStyle getActionBarLeftImageStyle() {
        MainToolbar.ToolbarImageStyle style = null;

        Drawable leftDrawable = getActionBarLeftDrawable();
        if (leftDrawable != null) {
            // The left image is given a width of 32 dp, converted to pixels.
            int width = (int)UIUtils.convertDipToPixels(32);

            style = MainToolbar.ToolbarImageStyle.buildStyle()
                    .drawable(leftDrawable)
                    .width(width);
        }

        return style;
    }

    private Drawable getActionBarLeftDrawable() {

        Drawable actionBarLeftDrawable = toolbarImage;

        // The loaded logo is used when present. Otherwise league and team holders show the
        // placeholder, and all others show no left image.
        if (actionBarLeftDrawable == null && canLoadImage(detailsHolder)) {
            actionBarLeftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.soccer_image_placeholder_light);
        }
        return actionBarLeftDrawable;
    }

    public View getActionBarCustomView() {
        return toolbarCustomView;
    }

    public MainTitleMenuAdapter getTitleMenuAdapter() {
        return titleMenuAdapter;
    }

    // endregion

    // region Statistics

    public String getScreenView() {
        // Screen name for statistics. It is null when there is no holder or for an error holder.
        String screenView = null;
        if (detailsHolder != null) {
            if (detailsHolder instanceof SoccerHomeDetailsHolder) {
                screenView = "Grid";
            } else if (detailsHolder instanceof SoccerFollowingDetailsHolder) {
                screenView = "Soccer Following";
            } else if (detailsHolder instanceof SoccerLeagueDetailsHolder) {
                screenView = "Soccer League";
            } else if (detailsHolder instanceof SoccerTeamDetailsHolder) {
                screenView = "Soccer Team";
            } else if (detailsHolder instanceof SoccerMatchDetailsHolder) {
                screenView = "Soccer Match";
            }
        }

        return screenView;
    }

    public N360Statistics.ThemePlace getStatisticsPlace() {
        // Home, following, error and missing holders all report the soccer home place.
        N360Statistics.ThemePlace place = N360Statistics.ThemePlace.ThemePlaceSoccerHome;

        if (detailsHolder instanceof SoccerLeagueDetailsHolder) {
            place = N360Statistics.ThemePlace.ThemePlaceSoccerLeague;
        } else if (detailsHolder instanceof SoccerTeamDetailsHolder) {
            place = N360Statistics.ThemePlace.ThemePlaceSoccerTeam;
        } else if (detailsHolder instanceof SoccerMatchDetailsHolder) {
            place = N360Statistics.ThemePlace.ThemePlaceSoccerMatch;
        }

        return place;
    }

    // endregion

    // region Soccer Details

    private String getEntityTitle(Entity entity) {
        String title = null;
        
        // The sport entity shows the following title. Matches and homes get no title here.
        if (entity instanceof SoccerSport) {
            title = getString(R.string.soccer_details_following_title);
        } else if (entity instanceof SoccerLeague) {
            title = ((SoccerLeague)entity).getName();
        } else if (entity instanceof SoccerTeam) {
            title = ((SoccerTeam)entity).getName();
        }

        return title;
    }

    private String getEntitySubtitle(Entity entity) {
        String subtitle = null;
        
        if (entity instanceof SoccerTeam) {
            SoccerLeague league = ((SoccerTeam)entity).getLeague();
            if (league != null) {
                subtitle = league.getName();
            }
        }
        
        return subtitle;
    }

    private void updateToolbar() {
        FragmentActivity activity = getActivity();

        if (activity != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;

            mainActivity.updateCurrentActionBar();
        }
    }

    // endregion

    // region Listeners

    @Override
    public void onSoccerMatchPressed(SoccerMatch soccerMatch) {
        if (listener != null) {
            listener.openSoccerMatch(this, soccerMatch);
        }
    }

    @Override
    public void onSoccerLeaguePressed(SoccerLeague soccerLeague) {
        if (listener != null) {
            listener.openSoccerLeague(this, soccerLeague);
        }
    }

    @Override
    public void onSoccerRankingPressed(SoccerRanking soccerRanking) {
        if (listener != null) {
            listener.openSoccerTeam(this, soccerRanking.getTeam());
        }
    }

    @Override
    public String getTitle(SoccerEntity entity) {
        return getEntityTitle(entity);
    }

    @Override
    public void onEntityClicked(SoccerEntity entity) {
        if (entity instanceof SoccerTeam) {
            if (listener != null) {
                listener.openSoccerTeam(this, (SoccerTeam)entity);
            }
        } else {
            // Tracking runs before openEntity, so getStatisticsPlace still reports the screen the
            // user came from.
            trackEntityOpen(entity);

            openEntity(entity, true);
        }
    }

    @Override
    public void onSettingsPressed() {
        if (listener != null) {
            listener.openSoccerProfile(this);
        }
    }

    private void trackEntityOpen(SoccerEntity entity) {
        N360Statistics.ThemePlace place = getStatisticsPlace();

        if (entity instanceof SoccerLeague) {
            getStatisticsDispatcher().openSoccerLeague(((SoccerLeague)entity).getName(), place);
        } else if (entity instanceof SoccerTeam) {
            getStatisticsDispatcher().openSoccerTeam(((SoccerTeam)entity).getName(), place);
        } else if (entity instanceof SoccerSport) {
            getStatisticsDispatcher().openSoccerHome(place);
        }
    }

    // endregion

    // region Try Again

    private void onTryAgainPressed() {
        boolean isHandled = handleListenerTryAgain();

        // The activity gets the first chance to handle the retry. Only if it declines is the
        // current holder reloaded as a copy.
        if (!isHandled) {
            reloadDetails();
        }
    }

    private boolean handleListenerTryAgain() {
        InitialFragment.Listener listener = getInitialFragmentListener();

        return listener != null && listener.handleTryAgain();
    }

    private InitialFragment.Listener getInitialFragmentListener() {
        FragmentActivity activity = getActivity();

        // Null when the activity does not implement the interface, which makes
        // handleListenerTryAgain return false.
        return activity instanceof InitialFragment.Listener ? (InitialFragment.Listener)activity : null;
    }

    // endregion

    // region Listener

    public interface Listener {

        /**
         * Lets the host report whether this fragment is on screen. It gates the periodic match
         * updates.
         */
        boolean isSoccerDetailsFragmentVisible(SoccerDetailsFragment fragment);

        void openSoccerMatch(SoccerDetailsFragment fragment, SoccerMatch match);

        void openSoccerLeague(SoccerDetailsFragment fragment, SoccerLeague league);

        void openSoccerTeam(SoccerDetailsFragment fragment, SoccerTeam team);

        void openSoccerProfile(SoccerDetailsFragment fragment);

        /**
         * True means a home update is already on its way, so home details are not loaded
         * separately.
         */
        boolean willHomeBeUpdated();
    }

    // endregion

    // region Pager Adapter

    private class DetailsPagerAdapter extends FragmentStatePagerAdapter {

        private Context context;

        /**
         * Maps a fragment's hashCode to the position it was created at, so getItemPosition can
         * look up which tab type the fragment held.
         */
        private SparseIntArray fragmentPositions = new SparseIntArray();

        public DetailsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.context = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // The type is the new tab list's entry at the fragment's old position. Example:
            // switching a team holder to a match holder puts position 1 at comments, so the
            // fixtures fragment there fails the check and is removed.
            int type = getDetailsPageType(fragmentPositions.get(object.hashCode(), - 1));
            Fragment fragment = (Fragment)object;

            if (isFragmentTypeValid(fragment, type)) {
                bindFragment(fragment, type);

                // A fragment that still fits is rebound with the new data and kept in place.
                return super.getItemPosition(object);
            } else {
                // A mismatched type, or 0 for a position past the new list's end, drops the
                // fragment so getItem creates the right one.
                return POSITION_NONE;
            }
        }

        private boolean isFragmentTypeValid(Fragment fragment, int type) {
            boolean isFragmentTypeValid = false;
            switch (type) {
                case SOCCER_DETAILS_PAGE_COMMENTS:
                    isFragmentTypeValid = fragment instanceof SoccerCommentsFragment;
                    break;
                case SOCCER_DETAILS_PAGE_FIXTURES:
                case SOCCER_DETAILS_PAGE_RESULTS:
                    isFragmentTypeValid = fragment instanceof SoccerMatchesFragment;
                    break;
                case SOCCER_DETAILS_PAGE_HEADLINES:
                    isFragmentTypeValid = fragment instanceof HeadlineFragment;
                    break;
                case SOCCER_DETAILS_PAGE_SQUAD:
                    isFragmentTypeValid = fragment instanceof SoccerSquadFragment;
                    break;
                case SOCCER_DETAILS_PAGE_STANDINGS:
                    isFragmentTypeValid = fragment instanceof SoccerStandingsFragment;
                    break;
            }

            return isFragmentTypeValid;
        }

        private void bindFragment(Fragment fragment, int type) {
            switch (type) {
                case SOCCER_DETAILS_PAGE_COMMENTS:
                    bindCommentsFragment((SoccerCommentsFragment)fragment);
                    break;
                case SOCCER_DETAILS_PAGE_FIXTURES:
                    bindFixturesFragment((SoccerMatchesFragment)fragment);
                    break;
                case SOCCER_DETAILS_PAGE_HEADLINES:
                    bindHeadlinesFragment((HeadlineFragment)fragment);
                    break;
                case SOCCER_DETAILS_PAGE_RESULTS:
                    bindResultsFragment((SoccerMatchesFragment)fragment);
                    break;
                case SOCCER_DETAILS_PAGE_SQUAD:
                    bindSquadFragment((SoccerSquadFragment)fragment);
                    break;
                case SOCCER_DETAILS_PAGE_STANDINGS:
                    bindStandingsFragment((SoccerStandingsFragment)fragment);
                    break;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns a restored or existing fragment or a new one from getItem. Each case is
            // bound here, so restored fragments also get data and listeners.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);

            // The type is read from the current tab list, so a restored fragment is bound with the
            // current holder.
            int type = getDetailsPageType(position);
            bindFragment(fragment, type);

            // Records the position so later getItemPosition calls can check whether this fragment
            // still fits.
            int hash = fragment.hashCode();
            fragmentPositions.put(hash, position);

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            int type = getDetailsPageType(position);
            Fragment fragment;

            switch (type) {
                case SOCCER_DETAILS_PAGE_STANDINGS:
                    fragment = createStandingsFragment();
                    break;
                case SOCCER_DETAILS_PAGE_HEADLINES:
                    fragment = new ListHeadlineFragment();
                    break;
                case SOCCER_DETAILS_PAGE_SQUAD:
                    fragment = createSquadFragment();
                    break;
                case SOCCER_DETAILS_PAGE_COMMENTS:
                    fragment = createCommentsFragment();
                    break;
                // Fixtures, results and any unmatched type all get a matches fragment.
                // bindFragment later sets which list it shows.
                default:
                    fragment = createMatchesFragment();
                    break;
            }

            return fragment;
        }

        private Fragment createStandingsFragment() {
            return new SoccerStandingsFragment();
        }

        private Fragment createMatchesFragment() {
            return new SoccerMatchesFragment();
        }

        private Fragment createSquadFragment() {
            return new SoccerSquadFragment();
        }

        private Fragment createCommentsFragment() {
            SoccerCommentsFragment fragment = new SoccerCommentsFragment();
            // The retry callback is set once when the fragment is created, because
            // bindCommentsFragment sets only the presenter listener.
            fragment.setOnErrorTryAgainCallback(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTryAgainPressed();
                }
            });

            return fragment;
        }

        @Override
        public int getCount() {
            return detailsPages.length;
        }

        private int getDetailsPageType(int position) {
            // Positions past the list's end give 0, which no switch case matches.
            return detailsPages.length > position ? detailsPages[position] : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence title;

            switch (getDetailsPageType(position)) {
                case SOCCER_DETAILS_PAGE_STANDINGS:
                    title = context.getString(R.string.soccer_details_tab_standings_title);
                    break;
                case SOCCER_DETAILS_PAGE_HEADLINES:
                    title = context.getString(R.string.soccer_details_tab_news_title);
                    break;
                case SOCCER_DETAILS_PAGE_SQUAD:
                    title = context.getString(R.string.soccer_details_tab_squad_title);
                    break;
                case SOCCER_DETAILS_PAGE_COMMENTS:
                    title = context.getString(R.string.soccer_details_tab_comments_title);
                    break;
                case SOCCER_DETAILS_PAGE_RESULTS:
                    title = context.getString(R.string.soccer_details_tab_results_title);
                    break;
                case SOCCER_DETAILS_PAGE_FIXTURES:
                    title = context.getString(R.string.soccer_details_tab_fixtures_title);
                    break;
                // Unknown or out-of-range positions have no tab title.
                default:
                    title = null;
            }

            return title;
        }
    }

    // endregion
}
