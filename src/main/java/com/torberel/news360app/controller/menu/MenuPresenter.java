/*
 * Shared presenter logic for theme menus. It listens to the profile holder from onViewCreated
 * until onViewDestroyed, and every state change, location update or retry reruns
 * updateViewsVisibilityState, which picks loader, error or collection from the profile holder. It
 * shows the menu edit hint only while its stored display count is zero, after a delay on the main
 * handler. It also builds the ordered theme list and maps reorders onto the profile.
 */
package com.torberel.news360app.controller.menu;

import android.content.Context;

import com.torberel.news360app.controller.CollectionPresenter;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuPresenter<T extends MenuContract.View>
        extends CollectionPresenter<T>
        implements MenuContract.Presenter, ProfileHolder.StateListener
{

    /**
     * Milliseconds before the hint check reruns on the main handler.
     */
    protected static final int HINT_DELAY = 200;

    // -------------------------------------
    // region Initialization
    // -------------------------------------

    public MenuPresenter(T collectionView) {
        super(collectionView);
    }

    // -------------------------------------
    // region Lifecycle
    // -------------------------------------

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        ProfileHolder profileHolder = getProfileHolder();
        // Paired with the removal in onViewDestroyed.
        profileHolder.addStateListener(this);
    }

    @Override
    public void onViewDestroyed() {
        ProfileHolder profileHolder = getProfileHolder();
        profileHolder.removeStateListener(this);
    }

    @Override
    public void onViewBecomeVisible() {
        // The edit hint is considered each time the menu becomes visible.
        showMenuHintAfterDelay();
    }

    @Override
    public void start() {
    }

    // -------------------------------------
    // region State
    // -------------------------------------

    @Override
    public void updateViewsVisibilityState() {
        // With no profile, a stored error shows that error and otherwise the loader appears; with
        // a profile the collection is shown and refreshed through updateData.
        ProfileHolder profileHolder = getProfileHolder();
        if(profileHolder.getProfile() == null) {
            if (profileHolder.getLastError() != null){
                showError(profileHolder.getLastError());
            } else {
                showLoader();
            }
        }
        else {
            showCollection();
            updateData();
        }
    }

    @Override
    protected void showConnectionError() {
        super.showConnectionError();

        // The error is reported to statistics after the base class shows it.
        N360StatisticsDispatcher.getProxy(getContext()).showError(N360Statistics.ErrorType.ErrorTypeConnection);
    }

    @Override
    protected void showServerError() {
        super.showServerError();

        N360StatisticsDispatcher.getProxy(getContext()).showError(N360Statistics.ErrorType.ErrorTypeServer);
    }

    // -------------------------------------
    // region Updates
    // -------------------------------------

    @Override
    public void onLocationUpdated() {
        updateViewsVisibilityState();
    }

    @Override
    public void onThemeRemoved(Theme theme) {
        // Requires a loaded profile, since getProfile is used without a check.
        Profile profile = getProfile();
        profile.removeTheme(theme);
    }

    protected abstract void updateData();

    // -------------------------------------
    // region Loading
    // -------------------------------------

    @Override
    protected boolean canLoadNextPage() {
        // The menu is a single page, so paging is never requested.
        return false;
    }

    @Override
    protected void loadNextPage() {
    }

    // -------------------------------------
    // region Actions
    // -------------------------------------

    @Override
    public void onTryAgainPressed() {
        updateViewsVisibilityState();
    }

    @Override
    public void onEditModeStarted() {
        // Entering edit mode counts as a display, so the hint will not appear afterwards.
        disableMenuEditHint();
    }

    @Override
    public void onEditModeFinished() {
    }

    // -------------------------------------
    // region Hint
    // -------------------------------------

    public void showMenuHintAfterDelay() {
        // Checked before posting and again when the runnable runs, because within the delay the
        // view may hide or the hint may already be showing.
        if (collectionView.isViewVisible() && shouldShowMenuHint()) {
            ThreadManager.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (collectionView.isViewVisible() && shouldShowMenuHint()) {
                        showMenuHint();
                    }
                }
            }, HINT_DELAY);
        }
    }

    protected boolean shouldShowMenuHint() {
        return shouldShowEditHint();
    }

    protected boolean shouldShowEditHint() {
        boolean editHintVisible = collectionView.isEditHintVisible();
        boolean isProfile = getProfile() != null;
        // True only while the MENU_EDIT count is zero; once incremented, the hint stays
        // suppressed.
        boolean hintNotDisplayed =
                getSettings().getHintDisplayCount(SettingsManager.HintType.MENU_EDIT) == 0;

        return !editHintVisible && isProfile && hintNotDisplayed;
    }

    protected void showMenuHint() {
        // Checked again here so that a direct call still honours the same rules.
        if (shouldShowEditHint()) {
            collectionView.showEditHint();
            // The count rises right after showing, so the hint appears once.
            disableMenuEditHint();
        }
    }

    protected void disableMenuEditHint() {
        SettingsManager settings = getSettings();
        settings.incrementHintDisplayCount(SettingsManager.HintType.MENU_EDIT);
    }

    // -------------------------------------
    // region Themes Helpers
    // -------------------------------------

    protected List<Theme> getThemes() {
        // Home comes first when needShowHome is true, then Home's child themes in order, with
        // GeoCategory children kept only when needShowLocal is true; children [A, Geo, B] with
        // both flags false give [A, B].
        List<Theme> themes = new ArrayList<>();
        if(collectionView.needShowHome()) {
            themes.add(getProfile().getHome());
        }

        boolean needShowLocal = collectionView.needShowLocal();

        Profile profile = getProfile();
        for (Theme theme : profile.getHome().getThemes()) {
            if (theme instanceof GeoCategory) {
                if(needShowLocal) {
                    themes.add(theme);
                }
            } else {
                themes.add(theme);
            }
        }
        return themes;
    }

    protected void onProfileThemesReordered(Theme from, Theme to) {

        int fromIndex = getProfileHolder().getProfileThemeIndex(from);
        int toIndex = getProfileHolder().getProfileThemeIndex(to);
        // An index below zero means the holder does not know a theme, and the reorder is skipped.
        if (fromIndex < 0 || toIndex < 0)
        {
            return;
        }

        Profile profile = getProfile();
        // The offset is the index difference; moving from index 2 to index 5 passes +3.
        profile.updateTheme(from, toIndex - fromIndex);
    }

    @Override
    public boolean isThemeHome(Theme theme) {
        // With no profile this returns false.
        return getProfile() != null && getProfile().getHome().equals(theme);
    }

    @Override
    public String getLocalNewsName(Theme theme) {
        return getProfileHolder().getLocalNewsName(theme.getName());
    }

    @Override
    public void onProfileHolderStateChanged() {
        // Any profile holder state change rebuilds the view state.
        updateViewsVisibilityState();
    }

    // -------------------------------------
    // region Utils
    // -------------------------------------

    protected void post(Runnable runnable)
    {
        // Queues the runnable on the main thread's handler.
        ThreadManager.getMainHandler().post(runnable);
    }

    // -------------------------------------
    // region Application components
    // -------------------------------------

    protected ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getContext());
    }

    protected Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    protected SettingsManager getSettings() {
        return SettingsManager.getInstance(getContext());
    }

    private Context getContext() {
        // Uses the application context from GApp.instance rather than the view's context.
        return GApp.instance.getApplicationContext();
    }
}
