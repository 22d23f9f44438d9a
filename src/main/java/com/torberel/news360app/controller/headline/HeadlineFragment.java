/*
 * Abstract base fragment for a scrolling headline feed. It connects a presenter, ad holders, an
 * impressions tracker and two image loaders to the lifecycle of the fragment that hosts them.
 * onCreate builds the presenter through createPresenter and restores its state. onViewCreated
 * starts the tracker and registers the colour, font and ad listeners, which onDestroyView removes
 * again. The open methods build a HeadlinesDataHolder and pass it to onDataHolderCreated, which
 * gives it to the presenter, reloads headlines and redraws through the abstract
 * reloadDataWithCleanUp. Most user actions from the cells are forwarded either to the presenter or
 * to the Listener and ActionPromoListener, which are usually the host activity.
 */
package com.torberel.news360app.controller.headline;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.helper.ImpressionsTracker;
import com.torberel.news360app.controller.main.InitialFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.share.InvitationShare;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.AddTopicsCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.BaseSoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerScheduleCard;
import com.torberel.news360app.model.deprecated.model.actionpromo.SoccerWidgetCard;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.entity.EntityHeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.saved.SavedHeadlineDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerFollowingDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerLeagueDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerMatchDataHolder;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerMatchDataHolderDeprecated;
import com.torberel.news360app.model.deprecated.model.soccer.SoccerTeamDataHolder;
import com.torberel.news360app.model.deprecated.model.stories.ClustersDataHolder;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.deprecated.storage.SaveListener;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * T is the presenter type the subclass builds. Subclasses supply the cell factory, the layout
 * pages, scrolling, impression tracking and the way the sticky banner is shown; this class handles
 * wiring and delegation.
 */
public abstract class HeadlineFragment<T extends HeadlineCollectionContract.Presenter> extends BaseFragment implements HeadlineCellFactory.HeadlineCellFactoryListener, ColorSchemeManager.ColorSchemeManagerListener,
        AdvertisementHolder.AdvertisementHolderListener, HeadlineCollectionContract.View<T>, SingleAdvertisementHolder.SingleAdvertisementHolderListener, InitialFragment, BaseDataHolder.ImageLoadedListener, SaveListener, FontsManager.Listener {

    protected static final String TAG = "HeadlineFragment";

    /**
     * Bundle keys written by saveState and read back by restoreState and
     * restoreLayoutPagesIfNeeded. Renaming one means a bundle saved under the old name is no
     * longer found on restore.
     */
    private static final String MIN_UNSCROLLED_PAGE_INDEX_KEY = "MIN_UNSCROLLED_PAGE_INDEX_KEY";
    private static final String LAYOUT_PAGES_KEY = "LAYOUT_PAGES_KEY";
    private static final String LAYOUT_SIZE_KEY = "LAYOUT_SIZE_KEY";
    private static final String ADVERTIZEMENT_HOLDER_KEY = "ADVERTIZEMENT_HOLDER_KEY";

    /**
     * Read once from settings in onCreate; nothing shown here updates it later.
     */
    protected boolean isTextOnlyMode;
    protected HeadlineFragment.Listener listener;
    /**
     * Saved with the state, and restored only when presenter.restore reports success; otherwise it
     * keeps its default of 0.
     */
    protected int minUnscrolledPageIndex;
    protected ActionPromoListener actionPromoListener;
    protected AdvertisementHolder advertisementHolder;
    protected SingleAdvertisementHolder stickyBannerHolder;
    /**
     * Anonymous BaseDataHolder used only to load NewsImage objects; its results come back through
     * imageLoaded. It is shut down and set to null in onDestroy, and loadNewsImage checks for
     * null.
     */
    protected BaseDataHolder imageLoader;
    /**
     * Loads Image requests built in loadImage. It is destroyed and set to null in onDestroy, and
     * loadImage does not check for null, so it must not be called after that.
     */
    protected ImageLoader loader;
    protected ImpressionsTracker tracker;
    protected T presenter;
    /**
     * -1 means no scroll position is pending; restoreHeadlineIndex consumes the value and resets
     * it.
     */
    protected int headlineIndexToRestore = -1;

    /**
     * restoreListeners also sets this in onCreate when the activity implements Listener.
     * Forwarding methods skip the call when it is null, except onEntityLoaded, which calls it
     * directly.
     */
    public void setListener(HeadlineFragment.Listener listener) {
        this.listener = listener;
    }

    public void setActionPromoListener(ActionPromoListener actionPromoListener) {
        this.actionPromoListener = actionPromoListener;
    }

    /**
     * Looked up through GApp from the current activity on every call rather than cached, so it
     * needs an attached activity.
     */
    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    /**
     * Order matters: the presenter must exist before restoreStateIfNeeded, because restoreState
     * calls presenter.restore. Layout pages are not restored here; that happens separately in
     * restoreLayoutPagesIfNeeded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for storage changes, which arrive in onChange; onDestroy removes it.
        AppStorage.getInstance(getActivity()).addListener(this);

        presenter = createPresenter();
        restoreStateIfNeeded(savedInstanceState);

        // An empty anonymous subclass is enough, because only its loading and shutdown behaviour
        // is used, with this fragment as the callback.
        imageLoader = new BaseDataHolder() {
        };
        imageLoader.setImageLoadedListener(this);
        loader = new ImageLoader();
        isTextOnlyMode = isTextOnlyModeSet();

        restoreListeners();
    }

    /**
     * Everything set up here depends on the view or on listeners that onDestroyView removes again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setEmptyClickListener(view);
        // The tracker is created only here, so stopImpressionsTracking needs onViewCreated to have
        // run.
        initializeTracker();

        updateBackgroundColor();
        getColorSchemeManager().addListener(this);
        getFontsManager().addListener(this);

        setupStickyBannerIfNeeded(savedInstanceState);

        // The holder may survive from an earlier view or come back from restore, and onDestroyView
        // cleared its listener, so it is reattached here.
        if (advertisementHolder != null) {
            advertisementHolder.setListener(this);
        }
    }

    /**
     * Giving the root any click listener makes it clickable, so taps on empty areas stop at this
     * view instead of reaching views behind the fragment.
     */
    private void setEmptyClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks on the root view
            }
        });
    }

    /**
     * The tracker asks the listener for context and place each time it needs them, so it follows
     * the presenter's current place rather than a value copied once.
     */
    private void initializeTracker() {
        tracker = new ImpressionsTracker();
        tracker.setListener(new ImpressionsTracker.Listener() {
            @Override
            public Context getContext() {
                return HeadlineFragment.this.getContext();
            }

            @Override
            public N360Statistics.ArticlePlace getStatisticsPlace() {
                return HeadlineFragment.this.getPlace();
            }
        });
    }

    private N360Statistics.ArticlePlace getPlace() {
        return presenter.getPlace();
    }

    private void setupStickyBannerIfNeeded(Bundle savedInstanceState) {
        if (shouldSupportStickyBanner()) {
            setupStickyBanner(savedInstanceState);
        }
    }

    /**
     * Destroys any previous holder first, so at most one sticky banner holder exists. The new one
     * asks for a standard BANNER size and starts loading at once; success arrives in
     * onBannerLoadSuccess.
     */
    private void setupStickyBanner(Bundle savedInstanceState) {
        destroyStickyBannerHolder();
        stickyBannerHolder = new SingleAdvertisementHolder("Sticky", AdSize.BANNER);
        stickyBannerHolder.setListener(this);
        stickyBannerHolder.loadIfNeeded(getContext());
    }

    /**
     * Only listeners are removed here; the ad holders and the presenter live until onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
        getFontsManager().removeListener(this);
        removeAdvertisementListeners();
    }

    private void removeAdvertisementListeners() {
        if (advertisementHolder != null) {
            advertisementHolder.setListener(null);
        }

        if (stickyBannerHolder != null) {
            stickyBannerHolder.setListener(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Layout pages are stored only for feeds that are not the saved-stories list; for that list an
     * empty array is written. The screen layout size is stored so restoreLayoutPagesIfNeeded can
     * reject pages built for another size. The ad holder is written as a Parcelable and may be
     * null.
     */
    protected void saveState(Bundle outState) {
        List<HeadlineLayoutPage> layoutPages = getLayoutPagesForSaving();

        presenter.store(outState);
        outState.putInt(MIN_UNSCROLLED_PAGE_INDEX_KEY, minUnscrolledPageIndex);
        // Pre-sizing the array lets toArray fill it in place and return it typed as
        // HeadlineLayoutPage[].
        HeadlineLayoutPage[] pages = new HeadlineLayoutPage[layoutPages.size()];
        pages = layoutPages.toArray(pages);
        outState.putParcelableArray(LAYOUT_PAGES_KEY, pages);
        outState.putInt(LAYOUT_SIZE_KEY, UIUtils.getScreenLayoutSizeParam(getContext()));
        outState.putParcelable(ADVERTIZEMENT_HOLDER_KEY, advertisementHolder);
    }

    private List<HeadlineLayoutPage> getLayoutPagesForSaving() {
        return !presenter.isSaved() ? getLayoutPages() : new ArrayList<>();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void restoreStateIfNeeded(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Only the presenter state and the page index are restored here; layout pages and the ad
     * holder are left for restoreLayoutPagesIfNeeded.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (presenter.restore(savedInstanceState)) {
            minUnscrolledPageIndex = savedInstanceState.getInt(MIN_UNSCROLLED_PAGE_INDEX_KEY);
        }
    }

    /**
     * The bundle must be non-null, since it is read directly. Pages are reused only when the size
     * matches: with 2 saved and 2 now they are restored with the ad holder, while with 2 saved and
     * 3 now nothing is restored and the ad holder keeps its current value.
     */
    @Override
    public void restoreLayoutPagesIfNeeded(Bundle savedInstanceState) {
        int savedParameters = savedInstanceState.getInt(LAYOUT_SIZE_KEY);
        int parameters = UIUtils.getScreenLayoutSizeParam(getContext());

        if (savedParameters == parameters) {
            Parcelable[] parcelables = savedInstanceState.getParcelableArray(LAYOUT_PAGES_KEY);
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList so the
            // subclass can add or remove pages.
            List<HeadlineLayoutPage> layoutPages = new ArrayList<>(Arrays.asList(ParcelUtils.readParcelableArray(parcelables, HeadlineLayoutPage.class)));
            setLayoutPages(layoutPages);

            // Null when no holder was saved, which saveState allows.
            advertisementHolder = savedInstanceState.getParcelable(ADVERTIZEMENT_HOLDER_KEY);
            if (advertisementHolder != null) {
                advertisementHolder.setListener(this);
            }
        }
    }

    /**
     * The two listener roles are checked separately, so an activity may implement either, both or
     * neither. With no attached activity both stay unset.
     */
    private void restoreListeners() {
        final FragmentActivity activity = getActivity();

        if (activity != null) {
            if (activity instanceof HeadlineFragment.Listener) {
                setListener((HeadlineFragment.Listener) activity);

            }
            if (activity instanceof ActionPromoListener) {
                setActionPromoListener((ActionPromoListener) activity);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        stopImpressionsTracking();
    }

    /**
     * The presenter is told first; tracking restarts only for a visible fragment, because a hidden
     * one is handled by onHiddenChanged.
     */
    @Override
    public void onStart() {
        super.onStart();

        presenter.onViewStarted();

        if (!isHidden()) {
            restartImpressionsTracking();
        }
    }

    /**
     * restartImpressionsTracking may run in both onStart and onResume, so implementations must
     * accept repeated calls.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            restartImpressionsTracking();
        }

        if (advertisementHolder != null) {
            advertisementHolder.onResume();
        }

        if (stickyBannerHolder != null) {
            stickyBannerHolder.resume();
        }
    }

    /**
     * Loaders are set to null after release, so a late loadNewsImage does nothing instead of
     * reaching a released loader.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        AppStorage.getInstance(getActivity()).removeListener(this);
        presenter.destroy();

        if (imageLoader != null) {
            imageLoader.shutdown();
            imageLoader = null;
        }

        if (loader != null) {
            loader.destroy();
            loader = null;
        }

        destroyAdvertisementHolder();
        destroyStickyBannerHolder();
    }

    private void destroyAdvertisementHolder() {
        if (advertisementHolder != null) {
            advertisementHolder.destroy();
            advertisementHolder = null;
        }
    }

    private void destroyStickyBannerHolder() {
        if (stickyBannerHolder != null) {
            stickyBannerHolder.destroy();
            stickyBannerHolder = null;
        }
    }

    /**
     * Hiding or showing a fragment with a transaction does not call onStop or onStart, so tracking
     * is switched here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            restartImpressionsTracking();
        } else {
            stopImpressionsTracking();
        }
    }

    /**
     * hideSnackbar casts the activity to MainActivity, so this fragment must be hosted by
     * MainActivity. The ad holders are paused here and resumed in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        hideSnackbar();

        if (advertisementHolder != null) {
            advertisementHolder.onPause();
        }

        if (stickyBannerHolder != null) {
            stickyBannerHolder.pause();
        }
    }

    /**
     * The SettingsManager instance comes from the application package, but the compared enum is
     * from the settings package.
     */
    protected boolean isTextOnlyModeSet() {
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        return settingsManager.getImageQuality() == com.torberel.news360app.settings.SettingsManager.ImageQuality.TEXT_ONLY;
    }

    /**
     * clearList becomes the needReload argument and so decides whether reloadHeadlines clears
     * existing headlines, while needReload decides whether headlines are reloaded at all. For
     * example, (theme, false, true) reloads without clearing.
     */
    @Override
    public void openProfileTheme(Theme theme, boolean clearList, boolean needReload) {
        HeadlinesDataHolder dataHolder = new ClustersDataHolder(theme);
        onDataHolderCreated(dataHolder, clearList, needReload);
    }

    /**
     * A Tag gets an entity-specific holder and any other theme gets a cluster holder; in both
     * cases headlines are reloaded.
     */
    public void openTheme(final Theme theme, boolean clearHeadlines) {
        HeadlinesDataHolder dataHolder;

        if (theme instanceof Tag) {
            dataHolder = EntityHeadlinesDataHolder.createDataHolderForEntity((Tag) theme);
        } else {
            dataHolder = new ClustersDataHolder(theme);
        }

        onDataHolderCreated(dataHolder, clearHeadlines);
    }

    public void openMatchOld(SoccerMatch match, boolean clearHeadlines) {
        HeadlinesDataHolder dataHolder = createSoccerMatchDataHolderDeprecated(match);
        onDataHolderCreated(dataHolder, clearHeadlines);
    }

    /**
     * Protected so a subclass can supply its own holder for the older match screen.
     */
    protected SoccerMatchDataHolderDeprecated createSoccerMatchDataHolderDeprecated(SoccerMatch match) {
        return new SoccerMatchDataHolderDeprecated(match);
    }

    /**
     * The newer match holder needs only the event id, not the whole match.
     */
    public void openSoccerMatch(SoccerMatch match, boolean clearHeadlines) {
        HeadlinesDataHolder dataHolder = new SoccerMatchDataHolder(match.getEventId());
        onDataHolderCreated(dataHolder, clearHeadlines);
    }

    /**
     * A team or league gets a holder keyed by its id. Any other value, including null, falls
     * through to the holder for followed soccer content.
     */
    public void openSoccerEntity(SoccerEntity entity, boolean clearHeadlines) {
        HeadlinesDataHolder dataHolder;
        if (entity instanceof SoccerTeam) {
            SoccerTeam team = (SoccerTeam) entity;
            dataHolder = new SoccerTeamDataHolder(team.getId());
        } else if (entity instanceof SoccerLeague) {
            SoccerLeague league = (SoccerLeague) entity;
            dataHolder = new SoccerLeagueDataHolder(league.getId());
        } else {
            dataHolder = new SoccerFollowingDataHolder();
        }
        onDataHolderCreated(dataHolder, clearHeadlines);
    }

    /**
     * Reloads the saved list without clearing the headlines already shown.
     */
    public void showSaved() {
        final SavedHeadlineDataHolder dataHolder = new SavedHeadlineDataHolder();
        onDataHolderCreated(dataHolder, false);
    }

    private void onDataHolderCreated(HeadlinesDataHolder dataHolder, boolean needReload) {
        onDataHolderCreated(dataHolder, needReload, true);
    }

    /**
     * The presenter receives the new holder before reloadHeadlines, because reloadHeadlines reads
     * the holder from the presenter. The view is redrawn with cleanup whether or not headlines
     * were reloaded.
     */
    private void onDataHolderCreated(HeadlinesDataHolder dataHolder, boolean needReload, boolean needReloadData) {
        presenter.changeDataHolder(dataHolder);
        presenter.onDataHolderCreated();
        if (needReloadData) {
            reloadHeadlines(needReload);
        }
        reloadDataWithCleanUp(true);
    }

    /**
     * The old ad holder is always destroyed, so turning ads off leaves none behind. A new one is
     * created only when the fragment and the presenter both allow ads, and it starts loading at
     * offset 0. The sticky banner only reloads if a holder already exists.
     */
    @Override
    public void reloadAdvertisementIfNeeded() {
        destroyAdvertisementHolder();

        if (shouldSupportAdvertisement() && presenter.shouldShowAds()) {
            advertisementHolder = createAdvertisementHolder();
            advertisementHolder.setListener(this);
            advertisementHolder.loadAdvertisementViewIfNeeded(getContext(), 0);
        }

        if (shouldSupportStickyBanner()) {
            loadStickyBannerIfNeeded();
        }
    }

    /**
     * A resource flag chooses the native holder or the DoubleClick holder; both start at offset 0.
     */
    private AdvertisementHolder createAdvertisementHolder() {
        final boolean isNativeAd = getResources().getBoolean(R.bool.native_ad_enabled);
        final Context context = getContext();

        return isNativeAd ? new FacebookNativeAdHolder(context, 0) : new DoubleClickAdHolder(context, 0);
    }

    public void loadStickyBannerIfNeeded() {
        if (stickyBannerHolder != null) {
            stickyBannerHolder.loadIfNeeded(getContext());
        }
    }

    protected void loadNextAdViewIfNeeded(int index) {
        if (advertisementHolder != null) {
            advertisementHolder.loadAdvertisementViewIfNeeded(getContext(), index);
        }
    }

    /**
     * Ads need both an inactive premium profile and service settings that allow advertising.
     */
    protected boolean shouldSupportAdvertisement() {
        return !GApp.isProfilePremiumActive(getContext()) && SettingsManager.getInstance(getContext()).isServiceSettingsSupportAdvertisement();
    }

    /**
     * advertisementHolder is used without a null check, so cells must only be bound while ads are
     * loaded.
     */
    public void bindAdvertisementCell(HeadlineLayoutPage layoutPage, com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder holder) {
        int adOffset = layoutPage.getAdvertisementOffset();
        Object ad = advertisementHolder.getAdvertisement(getContext(), adOffset);
        bindAdvertisementCell(ad, holder, layoutPage.getAdvertisementOffset());
    }

    /**
     * A native ad reuses a view the holder already has; a native ad without one, and every
     * non-native ad, gets a new view from the ad holder.
     */
    private void bindAdvertisementCell(Object ad, com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder holder, int offset) {
        View adView;

        boolean isNativeAd = advertisementHolder.isNativeAd();
        boolean needCreateAdView = isNativeAd && holder.adView != null ? false : true;

        if (needCreateAdView) {
            adView = advertisementHolder.createAdView(ad);
        } else {
            adView = holder.adView;
        }

        // Only a native ad object is passed on; for other ads the factory receives null.
        Object nativeAd = isNativeAd ? ad : null;
        getHeadlineCellFactory().bindAdvertisementHolder(holder, adView, nativeAd);

        if (holder.removeAdsButton != null) {
            // The remove-ads button shows only when premium is supported and the offset is a
            // multiple of 4: offsets 0, 4 and 8 show it, while 1, 2 and 3 hide it.
            boolean needShow = GApp.instance.isPremiumSupported() && offset % 4 == 0;

            holder.removeAdsButton.setVisibility(needShow ? View.VISIBLE : View.GONE);
        }

        final View loadedAdView = adView;
        // Registered before the loaded check, so an ad that finishes loading later still tells the
        // cell factory to update this cell.
        advertisementHolder.setOnLoadListener(ad, new Runnable() {
            @Override
            public void run() {
                getHeadlineCellFactory().onAdvertisementLoaded(holder, loadedAdView);
            }
        });

        updateAdvertisementTouchInterception(holder, adView);

        // An ad not yet loaded leaves the holder cleared; the load listener above handles its
        // later arrival.
        if (advertisementHolder.isAdLoaded(ad)) {
            holder.bindAd(ad);
        } else {
            holder.clearAd();
        }
    }

    /**
     * The ad holder decides from the view whether swiping stays on; the factory sets the cell's
     * touch interception to match.
     */
    private void updateAdvertisementTouchInterception(com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder holder, View adView) {
        boolean isSwipeEnabled = advertisementHolder.isSwipeEnabled(adView);
        getHeadlineCellFactory().updateAdvertisementTouchInterception(holder, isSwipeEnabled);
    }

    /**
     * The sticky banner requires a smartphone, ads allowed, and the sticky_banner_enabled resource
     * all at once.
     */
    protected boolean shouldSupportStickyBanner() {
        boolean isSmartphone = DeviceManager.getInstance(getContext()).isSmartphone();
        return isSmartphone && shouldSupportAdvertisement() && getResources().getBoolean(R.bool.sticky_banner_enabled);
    }

    /**
     * getAdvertisementView returns null when the ad is not on screen, so the restore is skipped.
     * Otherwise the cell holder is read from the view tag, rebound, and marked as loaded.
     */
    @Override
    public void onAdRestored(Object ad, int offset) {
        View adView = getAdvertisementView(ad);

        if (adView != null) {
            com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder holder = (com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder) adView.getTag(R.id.cell_holder);
            bindAdvertisementCell(ad, holder, offset);
            getHeadlineCellFactory().onAdvertisementLoaded(holder, holder.adView);
        }
    }

    /**
     * A banner that finishes while the fragment is not resumed is not shown.
     */
    @Override
    public void onBannerLoadSuccess(SingleAdvertisementHolder holder, PublisherAdView adView) {
        if (isResumed()) {
            showStickyBanner(adView);
        }
    }

    @Override
    public void onEntityLoaded(Tag entity) {
        listener.onEntityLoaded(entity);
    }

    /**
     * Skips loading after onDestroy or while the activity is finishing; getActivity must still be
     * non-null here.
     */
    @Override
    public void loadNewsImage(NewsImage newsImage) {
        if (imageLoader != null && !getActivity().isFinishing()) {
            imageLoader.loadImage(newsImage);
        }
    }

    public Snackbar getSnackbar() {
        return ((MainActivity) getActivity()).getSnackbar();
    }

    public void hideSnackbar() {
        Snackbar snackbar = getSnackbar();
        snackbar.hide(true, null);
    }

    /**
     * Each request is wrapped in a new ImageCommand carrying the requested size.
     */
    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion imageCompletion) {
        final ImageCommand command = new ImageCommand(image, imageSize);
        loader.loadImage(command, imageCompletion);
    }

    /**
     * These View-contract calls pass straight to the presenter, which holds the loading and data
     * state.
     */
    @Override
    public void showError() {
        presenter.showError();
    }

    @Override
    public void showLoading() {
        presenter.showLoading();
    }

    @Override
    public boolean hasData() {
        return presenter.hasData();
    }

    @Override
    public boolean isDataHolderValid() {
        return presenter.isDataHolderValid();
    }

    /**
     * If the profile has become premium since ads were loaded, the ad holder is destroyed before
     * the reload so no ad cells are rebuilt.
     */
    @Override
    public void reloadCurrentDataHolderIfNeeded() {
        if (presenter.shouldStartLoading()) {
            if (getProfile().isPremiumActive()) {
                destroyAdvertisementHolder();
            }

            reloadHeadlines(true);
        }
    }

    /**
     * Does nothing while no data holder is set.
     */
    public void reloadHeadlines(boolean clearHeadlines) {
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
        if (dataHolder != null) {
            dataHolder.reloadHeadlines(clearHeadlines);
        }
    }

    /**
     * Null-safe static helper; it marks the image for mixed soft-reference storage, which
     * imageLoaded checks later.
     */
    public static void setImageParams(NewsImage newsImage, ImageCommand.ImageSize imageSize) {
        if (newsImage != null) {
            newsImage.setImageSize(imageSize);
            newsImage.setUseMixedSoftReferenceImage(true);
        }
    }

    /**
     * The load callback runs once and is then cleared, so a second delivery cannot repeat it. It
     * runs whatever the exception is, and the image is then dropped if it is a mixed
     * soft-reference image, so only the callback keeps it.
     */
    @Override
    public void imageLoaded(BaseDataHolder dataHolder, NewsImage newsImage, Exception exception) {
        if (newsImage.getOnLoadCallback() != null) {
            newsImage.getOnLoadCallback().onNewsImageLoaded(newsImage);
            newsImage.setOnLoadCallback(null);
        }
        newsImage.clearImageIfMixedSoftReferenceImage();
    }

    @Override
    public void onColorSchemeChanged() {
        updateBackgroundColor();
    }

    /**
     * getView must be non-null; this runs from onViewCreated and from colour changes, whose
     * listener is registered only while the view exists.
     */
    protected void updateBackgroundColor() {
        int backgroundColor = getHeadlineColorScheme().getBackgroundColor();
        getView().setBackgroundColor(backgroundColor);
    }

    /**
     * A new headline font changes cell layout, so the list is rebuilt with cleanup; article text
     * fonts do not affect headlines.
     */
    @Override
    public void onHeadlineFontFamilyChanged() {
        reloadDataWithCleanUp(true);
    }

    @Override
    public void onArticleTextFontFamilyChanged() {
    }

    /**
     * Storage callbacks may arrive on another thread, so work is moved to the UI thread. Only
     * Article changes matter, and nothing happens until a holder with headlines exists. The promo
     * card is created before the subclass refreshes the changed headline.
     */
    @Override
    public void onChange(final SaveListenerParams params) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (params.commandClass != Article.class) {
                    return;
                }

                final HeadlinesDataHolder dataHolder = presenter.getDataHolder();
                if (dataHolder == null || dataHolder.getHeadlines() == null) {
                    return;
                }

                presenter.createSavedPromoCardIfNeeded(params);

                HeadlineFragment.this.onHeadlineChanged(params.id);
            }
        });
    }

    /**
     * Subclass hooks for the list view itself: refreshing one headline, layout mode, the cell
     * factory, redrawing, scrolling and the empty or error cell.
     */
    protected abstract void onHeadlineChanged(long headlineId);

    public abstract void checkLayoutModeChanged();

    public abstract HeadlineCellFactory getHeadlineCellFactory();

    public abstract void reloadDataWithCleanUp(boolean needReload);

    /**
     * The pending index is reset to -1 even when no scroll happened. For example, after setting 5,
     * the first call scrolls to 5 and the second does nothing.
     */
    public void restoreHeadlineIndex() {
        int index = getHeadlineIndexToRestore();

        if (index != -1) {
            restoreHeadlineIndex(index);
        }

        setHeadlineIndexToRestore(-1);
    }

    protected void restoreHeadlineIndex(int index) {
        scrollToHeadlineIndex(index);
    }

    public abstract void scrollToHeadlineIndex(int index);

    public int getHeadlineIndexToRestore() {
        return headlineIndexToRestore;
    }

    public void setHeadlineIndexToRestore(int headlineIndexToRestore) {
        this.headlineIndexToRestore = headlineIndexToRestore;
    }

    /**
     * Returns the modern factory, which shares its simple name with the imported
     * HeadlineCellFactory type.
     */
    protected HeadlineCellFactory createCellFactory(int layoutMode) {
        return new com.torberel.news360app.controller.cellfactory.modern.HeadlineCellFactory(getActivity(), layoutMode);
    }

    public abstract void updateEmptyErrorCell();

    @Override
    public void onHeadlinesRestoreSuccess(Bundle savedInstanceState) {
    }

    public abstract View getAdvertisementView(Object obj);

    /**
     * openHeadline receives the presenter's current place so the opened article is attributed to
     * this feed.
     */
    @Override
    public void openArticle(Headline headline, HeadlineViewHolder holder) {
        if (listener != null) {
            listener.openHeadline(headline, holder, presenter.getPlace());
        }
    }

    @Override
    public void onSaveStoryClick(Headline headline, N360Statistics.ArticleViewData articleViewData) {
        presenter.onSaveStoryClick(headline, articleViewData);
    }

    @Override
    public void showSaveToast() {
        ((MainActivity) getActivity()).showSaveToast(getSnackbar());
    }

    @Override
    public void onShareStoryClick(Headline headline) {
        shareStory(headline);
    }

    @Override
    public void onMuteStoryClick(Headline headline) {
        presenter.onMuteStoryClick(headline);
    }

    @Override
    public void onLikeStoryClick(Headline headline, N360Statistics.ArticleViewData articleViewData, AppStorage.LikedStateCompletion completion) {
        presenter.onLikeStoryClick(headline, articleViewData, completion);
    }

    @Override
    public void onDislikeStoryClick(Headline headline, N360Statistics.ArticleViewData articleViewData, AppStorage.LikedStateCompletion completion) {
        presenter.onDislikeStoryClick(headline, articleViewData, completion);
    }

    /**
     * Headlines without a source are ignored; the source opens as a tag with the feed as its
     * place.
     */
    @Override
    public void openSource(Headline headline) {
        Source source = headline.getSource();
        if (source == null) {
            return;
        }

        if (listener != null) {
            listener.openTag(source, N360Statistics.ThemePlace.ThemePlaceFeed);
        }
    }

    @Override
    public void openMore(Headline headline, N360Statistics.ArticlePlace place, HeadlineViewHolder holder) {
        if (HeadlineFragment.this.listener != null) {
            this.listener.openMore(headline, place, holder);
        }
    }

    @Override
    public void showLikedSnackbar() {
        ((MainActivity) getActivity()).showLikedToast(getSnackbar());
    }

    @Override
    public void showDislikeSnackbar(Headline headline) {
        ((MainActivity) getActivity()).showDislikeSnackbar(getSnackbar());
    }

    /**
     * The screen is tracked as "Mute" while the dialog is open and as "Grid" after any dismissal.
     * The mute snackbar appears only when the user confirmed muting.
     */
    @Override
    public void showMuteDialog(final Headline headline) {
        final MainActivity activity = (MainActivity) getActivity();
        getStatisticsDispatcher().trackScreen(activity, "Mute");

        activity.showMuteDialog(headline, N360Statistics.ThemePlace.ThemePlaceFeed, new MainActivity.OnMuteDialogDismissListener() {
            @Override
            public void onDismiss(boolean needMute, List<Tag> muteList) {
                if (needMute) {
                    activity.showMuteSnackbar(getSnackbar(), muteList);
                }

                getStatisticsDispatcher().trackScreen(activity, "Grid");
            }
        });
    }

    /**
     * Default does not consume back presses; subclasses override it to handle them.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion) {
        presenter.checkStorySavedState(headline, completion);
    }

    @Override
    public void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion) {
        presenter.checkStoryLikedState(headline, completion);
    }

    private void shareStory(Headline headline) {
        if (listener != null) {
            listener.shareStory(headline, presenter.getPlace());
        }
    }

    public boolean smoothScrollToTop() {
        return false;
    }

    /**
     * The activity may take over the retry. Otherwise an error on the first page reloads
     * everything with cleared headlines, and an error on a later page retries only the next page.
     * The holder is used without a null check on that path. The final redraw runs in every case.
     */
    @Override
    public void onErrorRetryClick() {
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();

        if (!handleListenerTryAgain()) {
            if (dataHolder.isFirstPage()) {
                reloadDataWithCleanUp(true);
                reloadHeadlines(true);
            } else {
                presenter.loadNextPage(true);
            }
        }
        reloadDataWithCleanUp(false);
    }

    /**
     * The activity is consulted only when it implements InitialFragment.Listener; otherwise the
     * fragment handles the retry itself.
     */
    private boolean handleListenerTryAgain() {
        InitialFragment.Listener listener = getInitialFragmentListener();
        return listener != null && listener.handleTryAgain();
    }

    private InitialFragment.Listener getInitialFragmentListener() {
        FragmentActivity activity = getActivity();
        return activity instanceof InitialFragment.Listener ? (InitialFragment.Listener) activity : null;
    }

    @Override
    public void onBackToHomeClick() {
        if (listener != null) {
            listener.onBackToHomeClick();
        }
    }

    @Override
    public boolean isHeadlineEditEnabled() {
        return presenter.isHeadlineEditEnabled();
    }

    @Override
    public void onHeadlineRemoveClick(Headline headline, N360Statistics.ArticleViewData articleViewData) {
        presenter.onHeadlineRemoveClick(headline, articleViewData);
    }

    protected abstract void onUndoDeleteAll();

    /**
     * The caller supplies both the undo action and the dismissal handling; this method only fills
     * in the text and shows the snackbar.
     */
    @Override
    public void showUndoRemoveSnackbar(View.OnClickListener listener, Snackbar.OnDismissListener dismissListener) {
        Snackbar snackbar = getSnackbar();

        snackbar.setTextResource(R.string.grid_saved_story_deleted_text);
        snackbar.setActionTextResource(R.string.grid_saved_undo);
        snackbar.setIconView(null);
        snackbar.show(listener, dismissListener);
    }

    /**
     * Retry goes to the presenter, and no dismiss listener is attached.
     */
    @Override
    public void showRefreshErrorView() {
        Snackbar snackbar = getSnackbar();

        snackbar.setTextResource(R.string.snackbar_load_error);
        snackbar.setActionTextResource(R.string.snackbar_load_error_retry);
        snackbar.setIconView(null);
        snackbar.show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRefreshRetryClicked();
            }
        }, null);
    }

    @Override
    public void onCreateAccount(ActionPromoCard card, com.torberel.news360app.settings.SettingsManager.SignIn signIn) {
        if (this.actionPromoListener != null) {
            this.actionPromoListener.onCreateAccount(card, signIn);
        }
    }

    /**
     * The presenter is notified only when an ActionPromoListener is present, so without one the
     * press is ignored entirely.
     */
    @Override
    public void onExplorePressed(ActionPromoCard card) {
        if (this.actionPromoListener != null) {
            presenter.onExplorePressed(card);
            this.actionPromoListener.onExplorePressed();
        }
    }

    @Override
    public void onThemeClick(AddTopicsCard card) {
        presenter.onThemeClick(card);
    }

    /**
     * The base class supplies no visible theme list and returns null.
     */
    @Override
    public List<Theme> addTopicVisibleThemes(AddTopicsCard card) {
        return null;
    }

    public Theme getCurrentTheme() {
        return presenter.getCurrentTheme();
    }

    @Override
    public void onGeoSettingsClick() {
        if (listener != null) {
            listener.onThemeSettingsClick(getCurrentTheme());
        }
    }

    @Override
    public void onSetupPressed() {
        if (this.actionPromoListener != null) {
            this.actionPromoListener.onSetupPressed();
        }
    }

    @Override
    public void onSettingsPressed() {
        if (this.actionPromoListener != null) {
            this.actionPromoListener.onSettingsPressed();
        }
    }

    @Override
    public void onSignPressed(boolean up) {
        if (this.actionPromoListener != null) {
            this.actionPromoListener.onSignPressed(up);
        }
    }

    /**
     * The base class maps no theme to a network and returns null.
     */
    public SocialManager.ServiceType getThemeNetwork(Theme theme) {
        return null;
    }

    /**
     * The click impression is sent even when no listener is attached. Schedule cards open the
     * newer match screen; other widget cards open the older one.
     */
    @Override
    public void onSoccerMatchPressed(BaseSoccerWidgetCard card, SoccerMatch match) {
        GApp.instance.getActionPromoImpressionsHolder().sendClickImpression(card);

        if (listener != null) {
            if (card instanceof SoccerScheduleCard) {
                listener.openMatch(match);
            } else {
                listener.openMatchOld(match);
            }
        }
    }

    @Override
    public void onSoccerLeaguePressed(SoccerScheduleCard card, SoccerLeague league) {
        presenter.onSoccerLeaguePressed(card, league);
    }

    @Override
    public void openLeague(SoccerLeague league) {
        if (listener != null) {
            listener.openLeague(league);
        }
    }

    /**
     * No visible match list is supplied here, for this and for soccerScheduleVisibleMatches.
     */
    @Override
    public List<SoccerMatch> soccerWidgetVisibleMatches(SoccerWidgetCard card) {
        return null;
    }

    @Override
    public void onSoccerWidgetPageChanged(SoccerWidgetCard card) {
        presenter.onSoccerWidgetPageChanged(card);
    }

    @Override
    public void onSoccerWidgetOpenFootballPressed(SoccerScheduleCard card) {
        presenter.onSoccerWidgetOpenFootballPressed(card);
    }

    @Override
    public List<SoccerMatch> soccerScheduleVisibleMatches(SoccerScheduleCard card) {
        return null;
    }

    @Override
    public void openSoccerHome() {
        if (listener != null) {
            listener.openSoccerHome();
        }
    }

    @Override
    public void onWelcomeOpenFootballPressed() {
        openSoccerHome();
    }

    @Override
    public void onSetupSoccerPressed() {
        if (actionPromoListener != null) {
            actionPromoListener.onSetupSoccerPressed();
        }
    }

    @Override
    public void onSoccerHintPressed() {
        presenter.onSoccerHintPressed();
    }

    @Override
    public void onInvitationPressed(ActionPromoCard card, N360Statistics.InvitationSharingOpenPlace openPlace) {
        presenter.onSendInviteClicked(card, openPlace);
    }

    @Override
    public void onShowPremiumLandingPressed(N360Statistics.PremiumLandingOpenPlace openPlace, ActionPromoCard card) {
        presenter.onShowPremiumLandingClicked(openPlace, card);
    }

    @Override
    public void openInviteSender() {
        // A new share controller is made on each press, and it decides from the profile whether to
        // show the dialog.
        final InvitationShare shareController = new InvitationShare(getActivity());
        shareController.showShareDialogIfNeeded(getProfile());
    }

    /**
     * Skipped when the activity handles the retry or no holder is set. The presenter prepares
     * first, then headlines are reloaded and cleared, and then the view is redrawn.
     */
    public void refresh() {
        HeadlinesDataHolder dataHolder = presenter.getDataHolder();

        if (!handleListenerTryAgain() && dataHolder != null) {
            presenter.prepareToReload();
            reloadHeadlines(true);
            reloadDataWithCleanUp(true);
        }
    }

    /**
     * Unlike refresh, a pull-to-refresh goes straight to the presenter, without the activity check
     * or a direct reload.
     */
    public void onSwipedToRefresh() {
        presenter.refresh();
    }

    public abstract void deleteAll();

    /**
     * Deleting all is two-phase. Undo rolls back the temporary delete on a saved-list holder and
     * lets the subclass redraw. Dismissal deletes all saved articles in storage, then confirms the
     * delete on the holder and redraws.
     */
    protected void showUndoDeleteAllSnackbar() {
        View.OnClickListener undoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeadlinesDataHolder dataHolder = presenter.getDataHolder();
                if (dataHolder instanceof SavedHeadlineDataHolder) {
                    SavedHeadlineDataHolder savedHeadlineDataHolder = (SavedHeadlineDataHolder) dataHolder;
                    savedHeadlineDataHolder.undoTemporaryDeleting();
                    onUndoDeleteAll();
                }
            }
        };

        Snackbar.OnDismissListener dismissListener = new Snackbar.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Posted to the main handler so storage and the list are changed on the main
                // thread once the dismiss callback has returned.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The storage delete runs for any holder; only the confirm and redraw
                        // below require the saved-list holder.
                        AppStorage.getInstance(getActivity()).deleteAllArticles(HeadlineFragment.this, ArticleStorage.SyncType.Saved);

                        HeadlinesDataHolder dataHolder = presenter.getDataHolder();
                        if (dataHolder instanceof SavedHeadlineDataHolder) {
                            SavedHeadlineDataHolder savedHeadlineDataHolder = (SavedHeadlineDataHolder) dataHolder;
                            savedHeadlineDataHolder.confirmTemporayDeleting();
                            reloadDataWithCleanUp(true);
                        }
                    }
                });
            }
        };

        Snackbar snackbar = getSnackbar();

        snackbar.setText(getString(R.string.grid_saved_all_deleted_text));
        snackbar.setActionTextResource(R.string.grid_saved_undo);
        snackbar.setIconView(null);
        snackbar.show(undoListener, dismissListener);
    }

    @Override
    public abstract void restartImpressionsTracking();

    /**
     * The tracker is created in onViewCreated, so this must not run before then.
     */
    public void stopImpressionsTracking() {
        tracker.end();
    }

    /**
     * True only between view creation and view destruction.
     */
    public boolean isCreated() {
        return getView() != null;
    }

    public boolean areHeadlinesVisible() {
        return true;
    }

    public String getScreenView() {
        return presenter.getScreenView();
    }

    public HeadlinesDataHolder getDataHolder() {
        return presenter.getDataHolder();
    }

    /**
     * Null when no data holder is set, not an empty collection.
     */
    public Collection<? extends Headline> getHeadlines() {
        HeadlinesDataHolder dataHolder = getDataHolder();
        return dataHolder != null ? dataHolder.getHeadlines() : null;
    }

    /**
     * The collection is copied to a list only to read its first element; an empty or missing
     * collection gives null.
     */
    public Headline getTopHeadline() {
        Collection<? extends Headline> headlines = getHeadlines();
        if (headlines != null) {
            List<Headline> headlineList = new ArrayList<>(headlines);
            return headlines.size() > 0 ? headlineList.get(0) : null;
        } else {
            return null;
        }
    }

    public abstract int getLastHeadlineIndex();

    @Override
    public void onHeadlineListUpdated(HeadlinesDataHolder headlinesDataHolder) {
        if (listener != null) {
            listener.onHeadlinesListUpdated(headlinesDataHolder);
        }
    }

    public boolean isSaved() {
        return presenter.isSaved();
    }

    protected abstract void setLayoutPages(List<HeadlineLayoutPage> layoutPages);

    protected abstract List<HeadlineLayoutPage> getLayoutPages();

    protected abstract T createPresenter();

    protected abstract void showStickyBanner(PublisherAdView adView);

    /**
     * Implemented by the host activity when restoreListeners picks it up; it handles navigation,
     * sharing, the toolbar and impressions for the feed.
     */
    public interface Listener {

        void openHeadline(Headline headline, HeadlineViewHolder view, N360Statistics.ArticlePlace place);

        void openMore(Headline headline, N360Statistics.ArticlePlace place, HeadlineViewHolder view);

        boolean isHeadlineFragmentVisible(HeadlineFragment headlineFragment);

        void onHeadlinesPageChanged();

        void sendSeenImpressions(List<Headline> headlineList);

        void hideToolbar(boolean hide);

        void showToolbar(boolean hide);

        void onBackToHomeClick();

        void onEntityLoaded(Tag tag);

        void onHeadlinesListUpdated(HeadlinesDataHolder headlinesDataHolder);

        void onThemeSettingsClick(Theme theme);

        void openTag(Theme theme, N360Statistics.ThemePlace themePlace);

        void shareStory(Headline headline, N360Statistics.ArticlePlace place);

        void openMatchOld(SoccerMatch soccerMatch);

        void openMatch(SoccerMatch soccerMatch);

        void openLeague(SoccerLeague soccerLeague);

        void openSoccerHome();
    }

    /**
     * Implemented by the host activity for promo card actions; every call site skips it when it is
     * null.
     */
    public interface ActionPromoListener {

        void onExplorePressed();

        void onSetupPressed();

        void onSettingsPressed();

        void onSetupSoccerPressed();

        void onCreateAccount(ActionPromoCard card, com.torberel.news360app.settings.SettingsManager.SignIn to);

        void onSignPressed(boolean signUp);
    }
}
