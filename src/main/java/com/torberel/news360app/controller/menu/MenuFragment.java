/*
 * Base fragment for a menu of theme cells. In onCreate it takes the hosting activity as its
 * listener when that activity implements MenuFragmentListener, and it creates the presenter. While
 * a view exists it listens to the color scheme manager. Theme clicks, settings clicks and
 * try-again taps go to the listener, and most other contract queries return fixed defaults.
 * Subclasses supply the rows of visible cells that the wave zoom animation runs over, the margins
 * used to place the edit hint, and the error views, which must be assigned before initErrorViews
 * runs.
 */
package com.torberel.news360app.controller.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.headline.gridstrategy.HeadlinesGridStrategy;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.ui.animation.wave.WaveZoomAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveZoomInAnimationBuilder;
import com.torberel.news360app.ui.animation.wave.WaveZoomOutAnimationBuilder;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the presenter type returned by createPresenter; callbacks from the theme cell factory and
 * the color scheme manager arrive on this object.
 */
public abstract class MenuFragment<T extends MenuContract.Presenter>
        extends BaseFragment
        implements ThemeCellFactory.ThemeCellFactoryListener,
                   ColorSchemeManager.ColorSchemeManagerListener,
                   MenuContract.View<T>
{
    /**
     * Passed to editMenuHint.show each time showEditHint displays the hint.
     */
    protected static final int HINT_DURATION = 4000;

    /**
     * When the activity does not implement this, listener stays null and the methods that check
     * for it do nothing or answer false.
     */
    public interface MenuFragmentListener {

        boolean isMenuVisible();

        boolean isMenuEditSupported();

        boolean isMenuButtonsDisplayed();

        void onProfileRequest();

        void onThemeClick(Theme theme);

        void onThemeSettingsClick(Theme theme);

        void onExplorerClick();

        void onSavedClick();

        void onMenuEditModeStarted();

        void onMenuEditModeFinished();

        boolean needShowHome();

        boolean needShowLocal();
    }

    /**
     * Bound and hidden in onViewCredited's place, onViewCreated; showEditHint moves and shows it.
     */
    protected HintView editMenuHint;

    /**
     * Assigned by subclasses; initErrorViews and setConnectionErrorVisible use it, so it must be
     * set before either runs.
     */
    protected ConnectionErrorView connectionErrorView;

    /**
     * Assigned by subclasses; initErrorViews and setServerErrorVisible use it, so it must be set
     * before either runs.
     */
    protected ServerErrorView serverErrorView;

    /**
     * onPause calls hideSnackbar on it without a check, so a subclass must assign it before the
     * fragment first pauses.
     */
    protected Snackbar snackbar;

    /**
     * Non-null only while a zoom animation is running; animateZoom ignores new requests while it
     * is set.
     */
    protected Animator cellAnimation;

    protected T presenter;

    protected MenuFragmentListener listener;

    /**
     * Subclass-assigned cells; onShowMenu and onHideMenu toggle whether explore and saved are
     * clickable, and onDestroyView clears all three so they do not outlive the view.
     */
    protected View exploreCell;

    protected View savedCell;

    protected View headerCell;

    // -------------------------------------
    // region Initialization
    // -------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host becomes the listener only when it implements the interface.
        if(getActivity() instanceof MenuFragmentListener) {
            setListener((MenuFragmentListener) getActivity());
        }

        // The presenter exists from onCreate onward, so later methods call it without null checks.
        presenter = createPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        editMenuHint = (HintView) view.findViewById(R.id.edit_hint);
        // INVISIBLE keeps the hint out of sight, so isEditHintVisible reports false until show is
        // called.
        editMenuHint.setVisibility(View.INVISIBLE);

        // Paired with the removal in onDestroyView, so callbacks arrive only while a view exists.
        getColorSchemeManager().addListener(this);
    }

    // -------------------------------------
    // region Snackbar
    // -------------------------------------

    @Override
    public void onPause() {
        super.onPause();

        // Any snackbar that is showing is hidden whenever the fragment pauses.
        hideSnackbar();
    }

    /**
     * Hides snackbar
     */
    public void hideSnackbar() {
        snackbar.hide(true, null);
    }

    // -------------------------------------
    // region Destroying views
    // -------------------------------------

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Dropping the cell references keeps them from outliving the destroyed view.
        exploreCell = null;
        savedCell = null;
        headerCell = null;

        getColorSchemeManager().removeListener(this);
    }

    // -------------------------------------
    // region Error views initialization
    // -------------------------------------

    protected void initErrorViews(){
        // The strategy supplies the description text shown by both error views.
        HeadlinesGridStrategy gridStrategy = new HeadlinesGridStrategy(getActivity());

        serverErrorView.setDescription(gridStrategy.getServerErrorString());
        connectionErrorView.setDescription(gridStrategy.getConnectionErrorString());

        // One listener serves both error views; the tap is dropped when there is no listener,
        // because onTryAgainPressed calls the listener without checking it.
        View.OnClickListener tryAgainListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    onTryAgainPressed();
                }
            }
        };

        serverErrorView.setOnTryAgainClick(tryAgainListener);
        connectionErrorView.setOnTryAgainClick(tryAgainListener);
    }

    // -------------------------------------
    // region View
    // -------------------------------------

    protected void onTryAgainPressed() {
        // The listener is asked for the profile first; the presenter then re-evaluates the state,
        // which in MenuPresenter reruns updateViewsVisibilityState.
        T presenter = this.presenter;
        getListener().onProfileRequest();
        presenter.onTryAgainPressed();
    }

    @Override
    public boolean isViewVisible() {
        // All three must hold; before the view exists, or with no listener set, this returns
        // false.
        return getView() != null
                && listener != null
                && listener.isMenuVisible();
    }

    /**
     * Only the explore and saved cells change, and null cells are skipped so the call works before
     * a subclass assigns them.
     */
    private void setMenuCellsClickable(boolean clickable) {
        if (exploreCell != null) {
            exploreCell.setClickable(clickable);
        }

        if (savedCell != null) {
            savedCell.setClickable(clickable);
        }
    }

    public void onShowMenu() {
        setMenuCellsClickable(true);
        // In MenuPresenter this schedules the delayed edit-hint check.
        presenter.onViewBecomeVisible();
    }

    public void onHideMenu() {
        setMenuCellsClickable(false);
    }

    @Override
    public boolean isEditHintVisible() {
        // The null check covers calls made before onViewCreated.
        return editMenuHint != null && editMenuHint.isShown();
    }

    @Override
    public void showEditHint() {
        TextView textView = (TextView)editMenuHint.findViewById(androidx.media.R.id.text);
        // The default typeface is applied again each time the hint is shown.
        textView.setTypeface(FontsManager.getInstance(GApp.instance).getDefaultTypeface());

        // Position hint by the given margins
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)editMenuHint.getLayoutParams();
        // The width sets the left margin and the height the top margin; for example, width 16 and
        // height 40 place the hint 16 from the left and 40 from the top. requestLayout applies the
        // new margins.
        Size editMenuHintMargins = getEditMenuHintMargins();
        params.topMargin = editMenuHintMargins.getHeight();
        params.leftMargin = editMenuHintMargins.getWidth();
        editMenuHint.requestLayout();

        // Show hint
        editMenuHint.show(HINT_DURATION);
    }

    // -------------------------------------
    // region Listener
    // -------------------------------------

    protected MenuFragmentListener getListener() {
        return listener;
    }

    protected void setListener(MenuFragmentListener listener) {
        this.listener = listener;
    }

    // -------------------------------------
    // region Cells
    // -------------------------------------

    public void updateLocalCell() {
        presenter.onLocationUpdated();
    }

    /**
     * Get all visible cells in two dimensional array
     * @return two dimensional array of cells
     */
    protected View[][] getVisibleCells() {
        List<View[]> visibleCellsList = getVisibleCellsList();
        return visibleCellsList.toArray(new View[visibleCellsList.size()][]);
    }

    protected List<View[]> getVisibleCellsList() {
        List<View[]> visibleCellsList = new ArrayList<>();
        // Each inner list becomes one array row.
        List<List<View>> visibleMutableCellsMatrix = getVisibleMutableCellsList();

        for(List<View> row: visibleMutableCellsMatrix) {
            visibleCellsList.add(row.toArray(new View[row.size()]));
        }

        return visibleCellsList;
    }

    // -------------------------------------
    // region Animations
    // -------------------------------------

    /**
     * Starts zoom animation
     * @param appearing appearing or not
     * @param reverse reverse or not
     */
    public void animateZoom(boolean appearing, final boolean reverse, Animator.AnimatorListener completion) {
        // A request made while another zoom is running is ignored, and its completion is never
        // called.
        if(cellAnimation == null) {
            cellAnimation = getCellZoomAnimator(appearing, reverse);

            // Null when there are no visible rows; nothing starts and the completion is not
            // called.
            if(cellAnimation != null) {
                final Animator.AnimatorListener finalCompletion = completion;
                cellAnimation.addListener(new AnimatorListenerAdapter() {
                    // Each animation gets its own flag. Android calls onAnimationEnd after
                    // onAnimationCancel, so the completion's end callback runs only when the
                    // animation was not interrupted.
                    boolean isCancelled = false;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before the completion runs, so the completion can start another
                        // zoom.
                        cellAnimation = null;

                        if (!isCancelled && finalCompletion != null) {
                            finalCompletion.onAnimationEnd(animation);
                        }

                        // Cells are reset after every end, including cancelled runs.
                        resetCellsAfterAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCancelled = true;

                        if(finalCompletion != null) {
                            finalCompletion.onAnimationCancel(animation);
                        }
                    }


                });

                cellAnimation.start();
            }
        }
    }

    private Animator getCellZoomAnimator(boolean isAppearing, boolean isReverse) {
        Animator animator = null;
        View[][] visibleCells = getVisibleCells();

        // An empty grid yields a null animator.
        if(visibleCells.length > 0) {
            WaveZoomAnimationBuilder waveAnimationBuilder =
                    createWaveZoomAnimation(isAppearing);
            waveAnimationBuilder.setReversed(isReverse);
            animator = waveAnimationBuilder.buildAnimatorSet(visibleCells, 200);
        }

        return animator;
    }

    /**
     * Subclasses may override this; appearing picks the zoom-in builder and otherwise the zoom-out
     * builder, with the same arguments.
     */
    protected WaveZoomAnimationBuilder createWaveZoomAnimation(boolean isAppearing) {
        WaveZoomAnimationBuilder animator;

        if(isAppearing){
            animator = new WaveZoomInAnimationBuilder(0.5f, 0.1f, 0.5f, 0);
        } else{
            animator = new WaveZoomOutAnimationBuilder(0.5f, 0.1f, 0.5f, 0);
        }

        return animator;
    }

    /**
     * Runs after every zoom ends, cancelled or not.
     */
    abstract public void resetCellsAfterAnimation();

    public boolean isAnimatingZooming() {
        return cellAnimation != null;
    }

    public void cancelZoomAnimation() {
        if(cellAnimation != null) {
            cellAnimation.cancel();
            // Cleared here as well, so isAnimatingZooming returns false right after this call.
            cellAnimation = null;
        }
    }

    public void loadImage(Theme theme, ImageCompletion completion) {
        ImageCommand.ImageSize imageSize = ImageCommand.ImageSize.SMALL;
        // Home themes and any non-smartphone device use MEDIUM, other cases SMALL; a regular theme
        // on a phone gets SMALL, and the same theme on a tablet gets MEDIUM.
        boolean isTablet = !DeviceManager.getInstance(getContext()).isSmartphone();
        if(theme instanceof Home || isTablet) {
            imageSize = ImageCommand.ImageSize.MEDIUM;
        }
        loadImage(theme.getImage(), imageSize, completion);
    }

    protected void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
        ImageCommand imageCommand = new ImageCommand(image, imageSize);
        // The presenter performs the load for the chosen size.
        presenter.loadImage(image, imageSize, completion);
    }

    public String localNewsName(Theme theme) {
        return presenter.getLocalNewsName(theme);
    }

    // -------------------------------------
    // region Abstract methods
    // -------------------------------------

    @Override
    public void setDataVisible(boolean visible) {
    }

    /**
     * These empty bodies and the constant answers below are defaults for the contract; subclasses
     * override the ones their menu supports.
     */
    @Override
    public void setEmptyResultVisible(boolean visible) {
    }

    @Override
    public void setLoadingVisible(boolean visible) {
    }

    @Override
    public int itemCountToEnd() {
        return 0;
    }

    @Override
    public void onThemeLongClick(Theme theme) {
    }

    @Override
    public void onThemeSettingsClick(final Theme theme) {
        // Without a listener the click is dropped.
        if (getListener() != null) {
            getListener().onThemeSettingsClick(theme);
        }
    }

    @Override
    public void onThemeDeleteClick(Theme theme) {
    }

    @Override
    public void onThemeClick(final Theme theme) {
        // The forward runs through ExclusiveActionManager, and it is skipped for a null theme or
        // when there is no listener.
        ExclusiveActionManager.handleExclusiveAction(new Runnable() {
            @Override
            public void run() {
                if (theme != null && getListener() != null) {
                    getListener().onThemeClick(theme);
                }
            }
        });
    }

    @Override
    public void onThemeSubscribeClick(Theme theme) {
    }

    @Override
    public boolean isThemeSettingsVisible(Theme theme) {
        // Only GeoCategory themes show the settings control, whose click goes to
        // onThemeSettingsClick.
        return theme instanceof GeoCategory;
    }

    @Override
    public boolean isThemeDeleteVisible(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeDescriptionVisible(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeSubscribeVisible(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeSubscribed(Theme theme) {
        return false;
    }

    @Override
    public boolean isThemeLarge(Theme theme) {
        return false;
    }

    @Override
    public SocialManager.ServiceType getThemeNetwork(Theme theme) {
        return null;
    }

    @Override
    public void setServerErrorVisible(boolean visible) {
        // Uses the subclass-assigned error view.
        setViewVisible(serverErrorView, visible);
    }

    @Override
    public void setConnectionErrorVisible(boolean visible) {
        setViewVisible(connectionErrorView, visible);
    }

    @Override
    public boolean needShowHome() {
        // With no listener this is false; MenuPresenter.getThemes uses it to decide whether Home
        // leads the list.
        return listener != null && listener.needShowHome();
    }

    @Override
    public boolean needShowLocal() {
        // With no listener this is false; MenuPresenter.getThemes then leaves out GeoCategory
        // themes.
        return listener != null && listener.needShowLocal();
    }

    @Override
    public boolean canHandleLongClick(Theme theme) {
        return false;
    }

    /**
     * Called once, from onCreate.
     */
    protected abstract T createPresenter();

    /**
     * Rows of cells, read each time a zoom starts; an empty outer list means no zoom is run.
     */
    protected abstract List<List<View>> getVisibleMutableCellsList();

    /**
     * Width becomes the hint's left margin, height its top margin.
     */
    protected abstract Size getEditMenuHintMargins();
}
