/*
 * Hosts the app's main screen inside a sliding menu drawer and keeps the activity's fragment back
 * stack in step with whether that drawer is open. After onViewCreated inflates the drawer, the
 * host activity calls onHostReady, which places the main content fragment (headline or soccer) and
 * the menu fragment, moves the content and menu views into the drawer, and attaches the listeners.
 * Opening and closing the drawer pushes or pops back stack records named "menu" or "main_nested".
 * The Host's checks on the top entry's name then decide the drawer's touch mode, its visibility
 * and back-button handling. List or grid mode, read from GApp, picks the drawer layout, the
 * fragment classes and whether sizes and translations use the X or the Y axis, while a delayed
 * swipe-down hint is rationed by launch counts kept in settings.
 */
package com.torberel.news360app.controller.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.headline.GridHeadlineFragment;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.menu.BlockerFragment;
import com.torberel.news360app.controller.menu.GridMenuFragment;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.controller.recommendations.RecommendationsFragment;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.model.entity.Entity;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.headline.MainGridMenuDrawer;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.toolbar.TabLayout;

import net.simonvt.menudrawer.DraggableDrawer;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.OverlayDrawer;

/**
 * Registers itself as the drawer's default state listener; setupExplicitDrawerListener swaps in a
 * one-shot listener for programmatic opens and closes, and that listener puts this one back.
 */
public class OldRootFragment extends BaseFragment implements BaseRootFragment, MenuDrawer.OnDrawerStateChangeListener {

	/**
	 * Bundle key that carries isSearchOpenedFromGrid across fragment recreation.
	 */
	private static final String SEARCH_FROM_GRID_KEY = "searchFromGrid";

	/**
	 * Milliseconds, as passed to View.postDelayed, between postHints and the hint check that then
	 * runs.
	 */
	private static final int SWIPE_DOWN_DELAY = 10000;

	/**
	 * Inflated in onViewCreated from the list or grid drawer layout; setMenuTouchEnabled handles
	 * it as either a MainGridMenuDrawer or an OverlayDrawer.
	 */
	protected DraggableDrawer mainDrawer;
	protected ViewGroup drawerContent;

	protected HintView swipeDownHint;

	protected View settingsContainer;

	protected MenuFragment menuFragment;

	/**
	 * True from onSearchFromGridAdded until hideSearchFragment; only while it is set does closing
	 * search also close the drawer and report the back press as handled.
	 */
	protected boolean isSearchOpenedFromGrid;

	/**
	 * Non-null only while a hint check is posted; postShowSwipeDownHint uses it to avoid posting a
	 * second one, and removeHints uses it to cancel.
	 */
	private Runnable swipeDownRunnable;
	/**
	 * Later methods call it without a null check, so they require the activity to implement Host.
	 */
	private Host host;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() instanceof Host) {
			host = (Host) getActivity();
		}

		if (savedInstanceState != null) {
			isSearchOpenedFromGrid = savedInstanceState.getBoolean(SEARCH_FROM_GRID_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_old_root, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Kept hidden until showSwipeDownHint calls show on it.
		swipeDownHint = (HintView) view.findViewById(R.id.swipe_down_hint);
		swipeDownHint.setVisibility(View.GONE);

		drawerContent = (ViewGroup) view.findViewById(R.id.drawer_content);

		settingsContainer = view.findViewById(R.id.settings_container);

		int drawerLayoutId = getDrawerLayoutId();
		// Inflated with no parent, then added to drawerContent with MATCH_PARENT in both
		// directions so the drawer fills the container.
		mainDrawer = (DraggableDrawer) getLayoutInflater().inflate(drawerLayoutId, null);
		drawerContent.addView(mainDrawer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onHostReady() {
		// Runs after onViewCreated, so getView and mainDrawer are already set; the fragments are
		// placed before the listeners are attached, so the first layout callback finds the menu
		// fragment in place.
		View view = getView();

		initializeFragments(view);
		initializeListeners();

		updateByOrientation();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(SEARCH_FROM_GRID_KEY, isSearchOpenedFromGrid);
	}

	private void initializeFragments(View view) {
		// The main fragment is placed before the menu fragment, and both are attached
		// synchronously before the drawer takes over mdContent and mdMenu.
		addInitialFragmentIfNeeded();
		addMenuFragmentIfNeeded();

		initializeDrawerIfNeeded(view);
	}

	private void initializeDrawerIfNeeded(View view) {
		// A null menu view means setDrawerContent has not run yet, so a repeated onHostReady does
		// not try to move the views a second time.
		if (mainDrawer.getMenuView() == null) {
			setDrawerContent(view);
			initializeDrawerUI();
		}
	}

	protected void initializeDrawerUI() {
		// A resource id of 0 removes any background the drawer gave its containers, so the
		// fragment layouts show through.
		mainDrawer.getContentContainer().setBackgroundResource(0);
		mainDrawer.getMenuContainer().setBackgroundResource(0);

		// Sets the initial touch mode from whichever screen is on top of the back stack.
		updateDrawer(host.getTopBackStackEntryName());

		if (!isListMode()) {
			setDrawerShadow();
		}
	}

	private void initializeListeners() {
		initializeDrawerListener();
	}

	protected void initializeDrawerListener() {
		mainDrawer.setOnDrawerStateChangeListener(this);
		mainDrawer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, so the menu keeps the drawer's full measured size
				// after rotation. For example, in grid mode with a measured height of 1200 px, the
				// menu size and the touch bezel both become 1200, so a drag can start anywhere;
				// list mode keeps a 20 dp edge bezel.
				int menuSize = getMenuSize();
				if (menuSize != mainDrawer.getMenuSize()) {
					mainDrawer.setMenuSize(menuSize);
					int touchBezelSize = isListMode() ? (int) UIUtils.convertDipToPixels(20) : menuSize;
					mainDrawer.setTouchBezelSize(touchBezelSize);
				}

				// Called on every layout pass, even when the size did not change, so a closed menu
				// is pushed back out of view after any relayout.
				onDrawerUpdateMenuSize();
			}
		});
	}

	/**
	 * setElevation exists only from API 21, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	private void setDrawerShadow() {
		ViewGroup contentContainer = mainDrawer.getContentContainer();
		float shadowRadius = UIUtils.convertDipToPixels(16);

		contentContainer.setElevation(shadowRadius);
	}

	protected void addMenuFragmentIfNeeded() {
		FragmentManager fm = getSupportFragmentManager();

		// After recreation the FragmentManager restores the old menu fragment, so it is reused
		// instead of adding a second one to the same container.
		menuFragment = (MenuFragment) fm.findFragmentById(R.id.menu_fragment_container);
		if (menuFragment == null) {
			menuFragment = createMenuFragment();
			// Executing at once makes the fragment and its view exist before the drawer is wired
			// up and before onShowMenu or setMenuFragmentVisibility touch them.
			fm.beginTransaction().add(R.id.menu_fragment_container, menuFragment).commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
	}

	protected void addInitialFragmentIfNeeded() {
		// Only creates a main fragment when the container is empty, which keeps one restored after
		// recreation.
		Fragment mainFragment = getMainFragment();
		if (mainFragment == null) {
			ensureInitialFragment();
		}
	}

	private MenuFragment createMenuFragment() {
		return isListMode() ? new ListMenuFragment() : new GridMenuFragment();
	}

	private void setDrawerContent(View container) {
		// mdContent and mdMenu are detached from their parents first because a view can have only
		// one parent and the drawer reparents them into its own containers.
		View mdContent = container.findViewById(R.id.mdContent);
		((ViewGroup) mdContent.getParent()).removeView(mdContent);

		View mdMenu = container.findViewById(R.id.mdMenu);
		((ViewGroup) mdMenu.getParent()).removeView(mdMenu);

		mainDrawer.setContentView(mdContent);
		mainDrawer.setMenuView(mdMenu);
	}

	private int getDrawerLayoutId() {
		return isListMode() ? R.layout.main_list_drawer : R.layout.main_grid_drawer;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateByOrientation();
	}

	protected void updateByOrientation() {
		updateHintsMarginsIfNeeded();
	}

	@Override
	public boolean isTransitioning() {
		// Any drawer state other than OPEN or CLOSED, such as dragging or settling, counts as a
		// transition.
		return !isMainDrawerIdle();
	}

	@Override
	public boolean onHomePress(String backStackName) {
		// On a main screen the home button opens the menu with animation; on any other screen it
		// is left to the caller.
		if (host.isMainScreen(backStackName)) {
			showMenu(true);
			return true;
		}

		return false;
	}

	@Override
	public boolean onIntroFinished(String backStackName) {
		boolean result = false;
		// When the intro finishes with the menu on top, the menu is closed without animation and
		// the caller is told the event was handled.
		if (isMenuScreen(backStackName)) {
			hideMenu(false);
			result = true;
		}

		relayoutMenuAfterIntroIfNeeded();
		return result;
	}

	private void relayoutMenuAfterIntroIfNeeded() {
		boolean hasMenuView = menuFragment != null && menuFragment.getView() != null;

		// In grid mode createMenuFragment makes a GridMenuFragment, which is what makes the cast
		// safe; the view check skips the relayout before the menu has a view.
		if (isSmartphone() && !isListMode() && hasMenuView) {
			GridMenuFragment gridMenuFragment = (GridMenuFragment) menuFragment;
			gridMenuFragment.updateLayout();
		}
	}

    @Override
	public void onLocationChanged() {
		if (menuFragment != null) {
			menuFragment.updateLocalCell();
		}
	}

	@Override
	public void onTopEntryChanged(String backStackName) {
		// The touch mode is updated first; then the whole drawer is hidden for article, tag and
		// soccer screens and shown for every other screen.
		updateDrawer(backStackName);

		boolean isArticleScreen = host.isArticleScreen(backStackName);
		boolean isTagScreen = host.isTagScreen(backStackName);
		boolean isSoccerMatchFeedScreen = host.isSoccerMatchFeedScreen(backStackName);
		boolean isSoccerScreen = isSoccerMatchFeedScreen || host.isSoccerScreen(backStackName);

		boolean drawerGone = isArticleScreen || isTagScreen || isSoccerScreen;
		mainDrawer.setVisibility(drawerGone ? View.GONE : View.VISIBLE);
	}

	@Override
	public void willAddSearchFromGrid() {
		// Pushes an empty "menu" record before search is added, so the back stack shows the menu
		// screen beneath the search.
		addMenuBackRecord();
	}

	@Override
	public void onSearchFromGridAdded(final News360SearchView searchView) {
		isSearchOpenedFromGrid = true;

		// A one-shot listener: once the drawer reaches OPEN it clicks the search icon, which
		// expands the search field when the view allows iconifying.
		setupExplicitDrawerListener(new Runnable() {
			@Override
			public void run() {
				if (searchView.isIconifiedAllow()) {
					searchView.getSearchIcon().performClick();
				}
			}
		});
		mainDrawer.openMenu(true);
	}

	@Override
	public void willOpenSearchTheme(Theme theme) {
		hideMenu(true);
	}

	@Override
	public void willOpenMenuTheme(Theme theme) {
		hideMenu(true);
	}

	/**
	 * Executes at once so that getMainFragment and the typed getters return the new fragment right
	 * after this call.
	 */
	private void replaceMainFragment(Fragment mainFragment) {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.main_fragment_container, mainFragment).commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	public final boolean isListMode() {
		return GApp.instance.isListMode();
	}

	@Override
	public boolean onBackPressed(String backStackName) {
		boolean handled = true;
		if (isMenuScreen(backStackName)) {
			if (menuFragment.isAnimatingZooming()) {
				menuFragment.cancelZoomAnimation();
			} else {
				hideMenu(true);
			}
		}
		else if (host.isNestedMainScreen(backStackName)) {
			showMenu(true);
			host.hideSearchField();
		}
		else
		{
			handled = false;
		}
		
		return handled;
	}

	@Override
	public void openSimpleTheme(final Theme theme, boolean animate) {
		HeadlineFragment headlineFragment = ensureMainHeadlineFragment();
		headlineFragment.openTheme(theme, animate);
		
		host.onMainFragmentUpdated();
	}

	@Override
	public void openProfileTheme(final Theme theme, boolean animate) {
		// When the host will update the theme, the header animates even if animate is false, and
		// the third argument receives the opposite of that flag.
		boolean targetTheme = host.willThemeBeUpdated(theme);
		boolean animateHeader = animate || targetTheme;

		HeadlineFragment headlineFragment = ensureMainHeadlineFragment();
		headlineFragment.openProfileTheme(theme, animateHeader, targetTheme == false);
		
		host.onMainFragmentUpdated();
	}

	@Override
	public void openSoccerEmptyEntity(Entity entity) {
		SoccerDetailsFragment fragment = ensureMainSoccerFragment();
		fragment.openEmptyEntity(entity, true);
		
		host.onMainFragmentUpdated();
	}

	@Override
	public void openSoccerEntity(Entity entity, boolean forceUpdate) {
		SoccerDetailsFragment fragment = ensureMainSoccerFragment();
		fragment.openEntity(entity, forceUpdate);
		
		host.onMainFragmentUpdated();
	}	
	
	@Override
	public void showSaved() {
		HeadlineFragment headlineFragment = ensureMainHeadlineFragment();
		headlineFragment.showSaved();
		
		host.onMainFragmentUpdated();
		
		hideMenu(true);
	}

	@Override
	public void showExplore() {
        // The menu zooms out first and recommendations appear only when that ends; a call while a
        // zoom is running does nothing, and the finishing check avoids fragment transactions once
        // the activity is closing.
        if (!menuFragment.isAnimatingZooming()) {
            menuFragment.animateZoom(false, false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!OldRootFragment.this.isFinishing()) {
                        showRecommendationsFragment(false);
                    }
                }
            });
        }
	}

	@Override
	public void openSettings() {
		SettingsFragment settingsFragment = createSettingsFragment();
		settingsFragment.setListener(host);

		FragmentManager fm = getSupportFragmentManager();
		// Custom animations in order: enter, exit, pop enter and pop exit, so settings slide in
		// from the bottom and slide back down on back; the "settings" entry lets back remove it.
		fm.beginTransaction()
				.setCustomAnimations(R.anim.slide_from_bottom_fade, R.anim.fake_transition, R.anim.fake_transition, R.anim.slide_to_bottom_fade)
				.replace(R.id.settings_container, settingsFragment).addToBackStack("settings").commitAllowingStateLoss();

		getStatisticsDispatcher().openSettings();
	}

	protected SettingsFragment createSettingsFragment() {
		return new SettingsFragment();
	}

	@Override
	public void showSearchFragment(Fragment fragment) {
		// The search fragment is only shown, not added, and recording that as a "menu_search" back
		// stack entry lets back hide it again; it then runs at once so the menu can be hidden
		// right after.
		getSupportFragmentManager().beginTransaction().show(fragment).addToBackStack("menu_search").commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();

		// Hide menu fragment
		setMenuFragmentVisibility(View.INVISIBLE);
	}

	@Override
	public boolean hideSearchFragment(final News360SearchView searchView) {
		boolean handled = false;

		// Show menu fragment
		setMenuFragmentVisibility(View.VISIBLE);

		// When search came from the grid, the one-shot listener with no action closes the drawer
		// and, on CLOSED, pops the whole back stack.
		if (isSearchOpenedFromGrid) {
			setupExplicitDrawerListener(null);

			if (searchView.isIconifiedAllow()) {
				//since we closing drawer after search view animation, update action bar using "main" tag.
				host.updateActionBarButtons("main");
			}

			hideMenu(true);
			host.resetThemeIfNeeded();

			// Cleared here so a later search opened from the menu itself is not mistaken for one
			// from the grid.
			isSearchOpenedFromGrid = false;

			handled = true;
		}

		return handled;
	}

	@Override
	public void showExploreFromActionPromo() {
		// Tab visibility is read before the "menu" record is pushed, because that push can change
		// which screen the host thinks is on top.
		boolean isVisible = host.isTabsVisible();

		addMenuBackRecord();

		if (isVisible) {
			TabLayout tabs = host.getTabs();
			tabs.setVisibility(View.VISIBLE);
			tabs.clearAnimation();
		}

		showRecommendationsFragment(true);
		// When the drawer finishes opening, the action bar is refreshed and the recommendations
		// fragment is told its entrance animation is over.
		setupExplicitDrawerListener(new Runnable() {
			@Override
			public void run() {
				host.updateCurrentActionBar();
				RecommendationsScreen fragment = getRecommendationsFragment();
				if (fragment != null) {
					if(fragment instanceof RecommendationsFragment) {
						((RecommendationsFragment) fragment).onAnimationFinished();
					}
				}
			}
		});
		// Posting the open to the main handler delays it to a later loop pass, after the
		// transactions above have been applied.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				mainDrawer.openMenu(true);
			}
		});
	}

	public void showRecommendationsFragment(boolean openedFromAP) {
		// Read before the transaction, because waitTabAppearance is needed only when the tabs were
		// hidden when this started.
		boolean tabsVisible = host.isTabsVisible();

		setMenuFragmentVisibility(View.INVISIBLE);

		RecommendationsScreen fragment = createRightRecommendationsFragment(openedFromAP);
		recommendationsFragmentWillAppear(fragment);

		FragmentManager fm = getSupportFragmentManager();
		// RecommendationsScreen is cast to Fragment for the transaction, so both of the classes
		// createRightRecommendationsFragment returns must be Fragments.
		fm.beginTransaction().replace(R.id.explorer_container, (Fragment) fragment).addToBackStack("recommendations").commitAllowingStateLoss();
		fm.executePendingTransactions();

		getStatisticsDispatcher().openExplore();

		if (!tabsVisible && fragment instanceof RecommendationsFragment) {
			waitTabAppearance((RecommendationsFragment) fragment);
		}
	}

	private void recommendationsFragmentWillAppear(RecommendationsScreen fragment) {
		if (fragment instanceof RecommendationsFragment) {
			((RecommendationsFragment) fragment).onAnimationStarted();
		}
	}

	public void waitTabAppearance(final RecommendationsFragment fragment) {
		// The view check skips the callback if the fragment lost its view before the tab animation
		// ended.
		host.animateTabsAppearing(0, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (fragment.getView() != null) {
					fragment.onAnimationFinished();
				}				
			}
		});
	}
	
	private RecommendationsScreen createRightRecommendationsFragment(boolean openedFromAP) {
		boolean soccerHomeHidden = host.isSoccerHomeHidden();

		// The Host's isSoccerHomeHidden decides between a RecommendationsFragment and an
		// IntroFragment set to explorer mode, both marked with the action-promo flag.
		return soccerHomeHidden ? createRecommendationsFragment(openedFromAP) : createExplorerFragment(openedFromAP);
	}

	protected IntroFragment createExplorerFragment(boolean openedFromAP) {
		IntroFragment explorerFragment = new IntroFragment();
		explorerFragment.setExplorer(true);
		explorerFragment.setOpenedFromAP(openedFromAP);

		return explorerFragment;
	}

	protected RecommendationsFragment createRecommendationsFragment(boolean openedFromAP) {
		RecommendationsFragment recommendations = new RecommendationsFragment();
		recommendations.setOpenedFromAP(openedFromAP);

		return recommendations;
	}

	@Override
	public void hideRecommendationsFragment() {
		RecommendationsScreen fragment = getRecommendationsFragment();

		// Opened from an action promo, the whole drawer closes. Otherwise the screen animates out,
		// the host's default back press runs, and the menu becomes visible again and zooms back
		// in.
		if (fragment.isOpenedFromAP()) {
			setMenuFragmentVisibility(View.VISIBLE);
			hideRecommendationsWithMenu();
		} else {
			fragment.animateDisappearIfNeeded(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Any exception from the back press is swallowed so the menu is still made
					// visible and zoomed back in.
					try {
						host.onSuperBackPressed();
					}
					catch (Exception e) { //NOSONAR
						//ignore
					}

					setMenuFragmentVisibility(View.VISIBLE);
					menuFragment.animateZoom(true, false, null);
				}
			});
		}
	}

	private void hideRecommendationsWithMenu() {
		setupExplicitDrawerListener(null);

		hideMenu(true);

		host.resetThemeIfNeeded();
	}

	private void updateDrawer(String backStackName) {
		// Recommendations, search and article screens turn off drag-to-open; all other screens
		// allow a bezel drag.
		int touchMode = host.isRecommendationsScreen(backStackName) || 
				host.isSearchScreen(backStackName) || 
				host.isArticleScreen(backStackName) ? DraggableDrawer.TOUCH_MODE_NONE : DraggableDrawer.TOUCH_MODE_BEZEL;

		// The drawer subclass's own touch setting is updated before the touch mode itself.
		setMenuTouchEnabled(touchMode != DraggableDrawer.TOUCH_MODE_NONE);
		mainDrawer.setTouchMode(touchMode);
	}

	@Override
	public void setMenuTouchEnabled(boolean menuTouchEnabled) {
		if (mainDrawer instanceof MainGridMenuDrawer) {
			MainGridMenuDrawer mainMenuDrawer = (MainGridMenuDrawer) mainDrawer;
			mainMenuDrawer.setMenuTouchEnabled(menuTouchEnabled);
		} else if (mainDrawer instanceof OverlayDrawer) {
			setOverlayMenuTouchEnabled(menuTouchEnabled);
		}
	}

	private void setOverlayMenuTouchEnabled(boolean menuTouchEnabled) {
		if (menuTouchEnabled) {
			mainDrawer.setOnInterceptMoveEventListener(null);
		} else {
			// Reporting every view as draggable tells the drawer that the touched view handles the
			// move, so the drawer does not take over drags; clearing the listener restores its
			// default interception.
			mainDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
				@Override
				public boolean isViewDraggable(View v, int dx, int x, int y) {
					return true;
				}
			});
		}
	}

	private int getMenuSize() {
		// The menu covers the whole drawer: its full width in list mode and its full height in
		// grid mode.
		return isListMode() ? getListMenuSize() : getGridMenuSize();
	}

	protected int getListMenuSize() {
		return mainDrawer.getMeasuredWidth();
	}

	protected int getGridMenuSize() {
		return mainDrawer.getMeasuredHeight();
	}

	protected void onDrawerUpdateMenuSize() {
		repairDrawer();
	}

	private void repairDrawer() {
		ViewGroup menuContainer = mainDrawer.getMenuContainer();

		int menuSize = mainDrawer.getMenuSize();
		// In grid mode with a menu size of 1200, a translationY of 0 gives isOpen true; if the
		// drawer reports CLOSED, the menu is moved to -1200, fully off screen. The float is
		// compared exactly, so any other value counts as open.
		float translation = isListMode() ? menuContainer.getTranslationX() : menuContainer.getTranslationY();
		boolean isOpen = translation != -menuSize;
		// A closed drawer must keep its menu fully shifted out of view
		if (mainDrawer.getDrawerState() == MenuDrawer.STATE_CLOSED && isOpen) {
			setMenuTranslation(-menuSize);
		}
	}

	private void setMenuTranslation(int translation) {
		ViewGroup menuContainer = mainDrawer.getMenuContainer();
		if (isListMode()) {
			menuContainer.setTranslationX(translation);
		} else {
			menuContainer.setTranslationY(translation);
		}
	}

	private void addMenuBackRecord() {
		// An empty transaction whose only effect is a back stack entry named "menu", the name
		// isMenuScreen checks for.
		getSupportFragmentManager().beginTransaction().addToBackStack("menu").commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onDrawerStateChange(int oldstate, int newstate) {
		// Back stack bookkeeping is skipped while the host restores state or the activity
		// finishes, when transactions could act on a stale stack.
		if (!host.isRestoring() && !isFinishing()) {

			if (newstate == MenuDrawer.STATE_OPEN) {
				String backStackName = host.getTopBackStackEntryName();
                // When the drawer reopens over a nested main screen, that record is popped rather
                // than pushing a new "menu", so the stack does not grow with each open and close.
                if (host.isNestedMainScreen(backStackName)) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    addMenuBackRecord();
                }
				onShowMenu();
			} else if (oldstate == MenuDrawer.STATE_OPEN) {

				FragmentManager fm = getSupportFragmentManager();
				// A single entry is the "menu" record, and popping it returns to the root main
				// screen. With deeper content, a "main_nested" record is pushed instead, so
				// onBackPressed sees a nested main screen and reopens the menu.
				if (fm.getBackStackEntryCount() == 1) {
					fm.popBackStack();
				} else {
					getSupportFragmentManager().beginTransaction().addToBackStack("main_nested").commitAllowingStateLoss();
					getSupportFragmentManager().executePendingTransactions();
				}

				onHideMenu();
			}

			onDrawerStateBaseChange(oldstate, newstate);

			// Once fully closed the host refreshes the action bar and posts its add hint; a drag
			// start makes sure the toolbar is shown.
			if (newstate == MenuDrawer.STATE_CLOSED) {
                host.updateCurrentActionBar();
                host.postShowActionbarAddHint();
            } else if (newstate == MenuDrawer.STATE_DRAGGING) {
				host.showToolbar(true);
			}
		}
	}

	/**
	 * Replaces the default listener until the drawer next reaches OPEN or CLOSED, then puts it
	 * back. It skips the normal "menu" and "main_nested" bookkeeping: on CLOSED it pops everything
	 * up to and including the first entry. That needs a non-empty stack, and the pop is skipped
	 * once state is saved because it cannot run then.
	 */
	private void setupExplicitDrawerListener(final Runnable runnable) {
		mainDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerStateChange(int oldstate, int newstate) {
				OldRootFragment.this.onDrawerStateBaseChange(oldstate, newstate);

				if (newstate == MenuDrawer.STATE_OPEN) {
					onShowMenu();

					mainDrawer.setOnDrawerStateChangeListener(OldRootFragment.this);

					Runnable closeFragment = runnable;
					if (closeFragment != null) {
						closeFragment.run();
					}

				} else if (newstate == MenuDrawer.STATE_CLOSED) {

					mainDrawer.setOnDrawerStateChangeListener(OldRootFragment.this);

					FragmentManager fm = getSupportFragmentManager();
					if (!fm.isStateSaved()) {
						fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
				OldRootFragment.this.onDrawerSlide(openRatio, offsetPixels);
			}
		});
	}
        
	private void onDrawerStateBaseChange(int oldstate, int newstate) {
		updateMainContainerVisibility(oldstate, newstate);
	}

	private void updateMainContainerVisibility(int oldstate, int newstate) {
		// The main container is hidden only while the menu is fully open; leaving OPEN, even for
		// OPEN to DRAGGING, makes it visible again so it shows behind the sliding menu.
		if (newstate == MenuDrawer.STATE_OPEN) {
			setMainContainerVisibility(View.INVISIBLE);
		} else if (oldstate == MenuDrawer.STATE_OPEN) {
			setMainContainerVisibility(View.VISIBLE);
		}
	}

	private void setMainContainerVisibility(int visibility) {
		View v = getView().findViewById(R.id.main_fragment_container);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	@Override
	public void onDrawerSlide(float openRatio, int offsetPixels) {
		String backStackName = host.getTopBackStackEntryName();

		// App bar updates that follow the slide are left out while any settings screen is on top.
		if (!host.isAnySettingsScreen(backStackName)) {
			host.updateAppbarOnSlide(openRatio);
		}
	}

	private void setMenuFragmentVisibility(int visibility) {
		// Does nothing before the menu fragment has a view.
		if (menuFragment.getView() != null) {
			menuFragment.getView().setVisibility(visibility);
		}
	}

	private void showMenu(boolean animate) {
		String backStackName = host.getTopBackStackEntryName();

		// Opening is skipped when the menu record is already on top, so no second "menu" entry is
		// pushed.
		if (!isMenuScreen(backStackName)) {
			mainDrawer.openMenu(animate);
		}
	}
	
	private void hideMenu(boolean animate) {
		mainDrawer.closeMenu(animate);
	}	

	private void onShowMenu() {
		// Opening the menu while the hint is eligible counts as one display of the hint, which
		// pushes the next hint two launches later; the feed's snackbar is also hidden so it does
		// not sit over the menu.
		getSettings().incrementMenuOpenCount();
		if (shouldShowSwipeDownHint()) {
			onSwipeDownHintShowed();
		}

		HeadlineFragment headlineFragment = extractMainHeadlineFragment();
		if (headlineFragment != null){
			headlineFragment.hideSnackbar();
		}

		menuFragment.onShowMenu();

		N360StatisticsDispatcher.getProxy(getContext()).menuOpened();
	}

	private void onHideMenu() {
		menuFragment.onHideMenu();

		// After every close, bezel dragging is restored, whatever touch mode was set before.
		mainDrawer.setTouchMode(DraggableDrawer.TOUCH_MODE_BEZEL);
	}

	private boolean isMainDrawerIdle() {
		// Both end states count as idle; any intermediate state makes isTransitioning true.
		return mainDrawer.getDrawerState() == MenuDrawer.STATE_OPEN || mainDrawer.getDrawerState() == MenuDrawer.STATE_CLOSED;
	}

	@Override
	public void popBackStackToRoot() {
		FragmentManager fm = getSupportFragmentManager();
		// A root "menu" record is kept and everything above it is popped; any other root is popped
		// with everything above it. For example, ["menu", "recommendations", "menu_search"]
		// becomes ["menu"], and with the drawer open, closeMenu then lets the state listener,
		// seeing one entry, pop "menu" too.
		if (fm.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry rootBackStackEntry = fm.getBackStackEntryAt(0);
			String rootFragmentName = rootBackStackEntry.getName();
			boolean isMainRootFragment = isMenuScreen(rootFragmentName);
			if (isMainRootFragment) {
				if (fm.getBackStackEntryCount() > 1) {
					FragmentManager.BackStackEntry mainBackStackEntry = fm.getBackStackEntryAt(1);
					fm.popBackStackImmediate(mainBackStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			} else {
				fm.popBackStackImmediate(rootBackStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		
		if (mainDrawer.getDrawerState() == MenuDrawer.STATE_OPEN) {
			mainDrawer.closeMenu(false);
		} else if (fm.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry mainBackStackEntry = fm.getBackStackEntryAt(0);
			fm.popBackStackImmediate(mainBackStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		setMenuFragmentVisibility(View.VISIBLE);
	}

	public void updateHintsMarginsIfNeeded() {
		if (isSmartphone()) {
			// On smartphones the hint's top margin is set to the translucent top padding so it
			// clears that area.
			int topPadding = getTranslucentTopPadding();

			ViewGroup.MarginLayoutParams swipeDownLayoutParams = (ViewGroup.MarginLayoutParams) swipeDownHint.getLayoutParams();
			swipeDownLayoutParams.topMargin = topPadding;
		}
	}

	private boolean isSmartphone() {
		return DeviceManager.getInstance(getContext()).isSmartphone();
	}

	@Override
	public void postHints() {
		postShowSwipeDownHint();
	}

	private void postShowSwipeDownHint() {
		String backStackName = host.getTopBackStackEntryName();

		// Checked both when posting and again when the runnable fires 10 s later, because the
		// screen or the counters may have changed in between.
		if (canShowSwipeDownHint(backStackName) && shouldShowSwipeDownHint() && swipeDownRunnable == null) {
			swipeDownRunnable = new Runnable() {
				@Override
				public void run() {
					String backStackName = host.getTopBackStackEntryName();
					if (canShowSwipeDownHint(backStackName) && shouldShowSwipeDownHint()) {
						showSwipeDownHint();
						onSwipeDownHintShowed();
					}
					// Cleared whether or not the hint appeared, so a later postHints can schedule
					// again.
					swipeDownRunnable = null;
				}
			};
			getView().postDelayed(swipeDownRunnable, SWIPE_DOWN_DELAY);
		}
	}

	@Override
	public void removeHints() {
		// Cancels only a pending check; the hint view is hidden only in that case.
		if (swipeDownRunnable != null) {
			getView().removeCallbacks(swipeDownRunnable);
			swipeDownRunnable = null;

			swipeDownHint.setVisibility(View.GONE);
		}
	}

	private void showSwipeDownHint() {
		TextView swipeDownMessage = (TextView) swipeDownHint.findViewById(androidx.media.R.id.text);
		// The hint's text uses the default typeface from FontsManager.
		Typeface institutionalFont = FontsManager.getInstance(getContext()).getDefaultTypeface();
		swipeDownMessage.setTypeface(institutionalFont);

		swipeDownHint.show(4000L);
	}

	private void onSwipeDownHintShowed() {
		// Records one more display and pushes the next eligible launch two ahead; for example, at
		// launch 5 the hint may next appear at launch 7.
		getSettings().incrementHintDisplayCount(SettingsManager.HintType.SWIPE_DOWN);
		getSettings().setNextSwipeDownHintSessionCount(getSettings().getLaunchesCount() + 2);
	}

	@Override
	public boolean canShowHint(String backStackName) {
		return canShowSwipeDownHint(backStackName);
	}

	@Override
	public boolean shouldShowHint() {
		return shouldShowSwipeDownHint();
	}

	protected boolean canShowSwipeDownHint(String backStackName) {
		// Requires every one of these: not a smartphone, host permits main hints, no blocker is
		// pending, a main screen on top and grid mode.
		boolean showingBlockerScreen = host.needShowBlocker();
		boolean isSmartphone = DeviceManager.getInstance(getContext()).isSmartphone();
		return !isSmartphone && host.canShowMainHint() && !showingBlockerScreen && host.isAnyMainScreen(backStackName) && !isListMode();
	}

	public boolean shouldShowSwipeDownHint() {
		// Allows at most three displays in total. For example, with 2 displays, 7 launches and 7
		// as the next eligible launch, it returns true; after that display the count reaches 3 and
		// it stays false.
		int currentSessionCount = getSettings().getLaunchesCount();
		int swipeDownDisplayCount = getSettings().getHintDisplayCount(SettingsManager.HintType.SWIPE_DOWN);
		int swipeDownHintSessionCount = getSettings().getNextSwipeDownHintSessionCount();

		return swipeDownDisplayCount < 3 && currentSessionCount >= swipeDownHintSessionCount;
	}

	@Override
	public boolean isHintShown() {
		return swipeDownHint.isShown();
	}

	@Override
	public void updateOnboardingBlockerVisibility() {
		// Shows the child blocker fragment only when it is not already visible; isMenuBlocked
		// treats a missing blocker as not blocked.
		if (!isMenuBlocked()) {
			BlockerFragment blocker = getBlockerFragment();
			getChildFragmentManager().beginTransaction().show(blocker).commitAllowingStateLoss();
			getChildFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void hideBlocker() {
		BlockerFragment blocker = getBlockerFragment();
		// A missing or already hidden blocker is left as is, so no empty transaction is committed.
		if (blocker != null && !blocker.isHidden()) {
			getChildFragmentManager().beginTransaction().hide(blocker).commitAllowingStateLoss();
			getChildFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public boolean hasView() {
		return getView() != null;
	}

	@Override
	public boolean isMenuScreen(String backStackName) {
		return "menu".equals(backStackName);
	}

	public boolean isMenuBlocked() {
		BlockerFragment blocker = getBlockerFragment();
		return blocker != null && !blocker.isHidden();
	}

	@Override
	public InitialFragment ensureInitialFragment() {
		// The Host's isSoccerHomeHidden flag decides whether the soccer or the headline fragment
		// becomes the initial main fragment.
		return (InitialFragment) (host.isSoccerHomeHidden() ? ensureMainSoccerFragment() : ensureMainHeadlineFragment());
	}

	public HeadlineFragment ensureMainHeadlineFragment() {
		// An existing headline fragment in the main container is reused; otherwise a new one, with
		// the host as both listeners, replaces whatever the container holds, including a soccer
		// fragment.
		HeadlineFragment fragment = getMainHeadlineFragment();
		if (fragment == null) {
			fragment = createHeadlineFragment();
			fragment.setListener(host);
			fragment.setActionPromoListener(host);
			replaceMainFragment(fragment);
		}
		return fragment;
	}

	@Override
	public HeadlineFragment createHeadlineFragment() {
		return isListMode() ? new ListHeadlineFragment() : new GridHeadlineFragment();
	}

	private SoccerDetailsFragment ensureMainSoccerFragment() {
		// Reuses a soccer fragment already in the main container; otherwise it replaces whatever
		// the container holds.
		SoccerDetailsFragment fragment = getMainSoccerFragment();
		if (fragment == null) {
			fragment = createSoccerFragment();
			replaceMainFragment(fragment);
		}
		return fragment;
	}

	@Override
	public SoccerDetailsFragment createSoccerFragment() {
		SoccerDetailsFragment fragment = new SoccerDetailsFragment();
		fragment.setListener(host);

		return fragment;
	}

	@Override
	public HeadlineFragment getLatestHeadlineFragment() {
		// The fragment tagged "feed" takes priority; the main container's headline fragment is the
		// fallback, and null comes back if neither yields one.
		HeadlineFragment fragment = extractHeadlineFragment(getSupportFragmentManager().findFragmentByTag("feed"));
		if (fragment == null)
			fragment = extractMainHeadlineFragment();

		return fragment;
	}

	@Override
	public HeadlineFragment extractTopHeadlineFragment() {
		Fragment topFragment = host.getCurrentScreenFragment();

		return extractHeadlineFragment(topFragment);

	}

	@Override
	public HeadlineFragment extractMainHeadlineFragment() {
		Fragment mainFragment = getMainFragment();

		return extractHeadlineFragment(mainFragment);
	}

	private HeadlineFragment extractHeadlineFragment(Fragment fragment) {
		// A soccer fragment is unwrapped to its embedded headline fragment; any other type, or
		// null, gives null.
		HeadlineFragment fragmentToHideSnackbar = null;
		if (fragment instanceof SoccerDetailsFragment) {
			SoccerDetailsFragment soccerDetailsFragment = (SoccerDetailsFragment) fragment;
			fragmentToHideSnackbar = soccerDetailsFragment.getHeadlineFragment();
		} else if (fragment instanceof HeadlineFragment) {
			fragmentToHideSnackbar = (HeadlineFragment) fragment;
		}
		return fragmentToHideSnackbar;
	}

	@Override
	public Fragment getMainFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
	}

	@Override
	public InitialFragment getInitialFragment() {
		Fragment mainFragment = getMainFragment();
		if (mainFragment instanceof InitialFragment) {
			return (InitialFragment) mainFragment;
		}

		return null;
	}

	@Override
	public HeadlineFragment getMainHeadlineFragment() {
		Fragment mainFragment = getMainFragment();
		if (mainFragment instanceof HeadlineFragment) {
			return (HeadlineFragment) mainFragment;
		}

		return null;
	}

	@Override
	public SoccerDetailsFragment getMainSoccerFragment() {
		Fragment mainFragment = getMainFragment();
		if (mainFragment instanceof SoccerDetailsFragment) {
			return (SoccerDetailsFragment) mainFragment;
		}

		return null;
	}

	private FragmentManager getSupportFragmentManager() {
		// The activity's manager, not the child manager, owns the main, menu, settings and
		// explorer containers; only the blocker lives in the child manager.
		return getActivity().getSupportFragmentManager();
	}

	@Override
	public Snackbar getSnackbar() {
		return (Snackbar) getView().findViewById(R.id.main_snackbar);
	}

	@Override
	public SettingsFragment getSettingsFragment() {
		Fragment settingsFragment = getSupportFragmentManager().findFragmentById(R.id.settings_container);
		if (settingsFragment instanceof SettingsFragment) {
			return (SettingsFragment) settingsFragment;
		}

		return null;
	}

	@Override
	public RecommendationsScreen getRecommendationsFragment() {
		Fragment recommendationsFragment = getSupportFragmentManager().findFragmentById(R.id.explorer_container);
		if (recommendationsFragment instanceof RecommendationsScreen) {
			return (RecommendationsScreen) recommendationsFragment;
		}

		return null;
	}

	@Override
	public BlockerFragment getBlockerFragment() {
		return (BlockerFragment) getChildFragmentManager().findFragmentById(R.id.blocker);
	}

	@Override
	public int getMainIconId() {
		return getMainColorScheme().getActionBarMenuIconId();
	}

	@Override
	public String getTitle(Theme theme) {
		// Falls back to the localized home title when no theme is given.
		return theme != null ? theme.getName() : getString(R.string.home);
	}

	@Override
	public int getTitleGravity(String backStackName) {
		return Gravity.LEFT;
	}

	@Override
	public boolean needAddToolbarButton() {
		return true;
	}

	@Override
	public boolean needGridSearchToolbarButton() {
		return true;
	}

	@Override
	public void onSignInCompleted() {
	}

	@Override
	public void handleProfileStateChange() {
	}
}
