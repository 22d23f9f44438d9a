/*
 * Shows the user's themes as a two-column grid menu, with optional explore, saved-stories and
 * header cells, and lets the user reorder and delete themes in an edit mode. onCreateView builds
 * the adapter, and onViewCreated wires the views, the grid and the drag helper before handing
 * control to the presenter, which pushes themes back through getAdapter. A long press on a theme
 * opens a support ActionMode. While that mode exists, delete buttons show, plain clicks are
 * ignored, and the listener and presenter are told that edit mode started or finished. Deletions
 * go to the presenter and offer an undo snackbar, while drags report positions to the presenter,
 * which reorders the profile and the adapter.
 */
package com.torberel.news360app.controller.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.ui.utils.RecyclerUtils;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;

public class ListMenuFragment extends MenuFragment<ListMenuContract.Presenter>
                              implements ListMenuAdapter.Listener, ListMenuContract.View {

    /**
     * Created in onCreateView, before the view exists, so prepareRecyclerView and the presenter's
     * getAdapter call both find it ready.
     */
    private ListMenuAdapter adapter;

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; its presence is what this
     * class treats as edit mode.
     */
    private ActionMode actionMode;

    @Override
    protected ListMenuContract.Presenter createPresenter() {
        return new ListMenuPresenter<>(this);
    }

    @Override
    public ListMenuAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built here rather than in onViewCreated because prepareRecyclerView
        // attaches it there and needs it to exist already.
        initializeAdapter();
        return inflater.inflate(R.layout.fragment_list_menu, null);
    }

    private void initializeAdapter() {
        // The reusable-cell cap is passed as a resource id, not as a resolved integer.
        ThemeCellFactory factory = new ThemeCellFactory(getContext(), R.integer.menu_theme_max_reusable_count);
        factory.setExplicitHomeName(getString(R.string.menu_home_cell_title));
        // Football title and subtitle are set only when the soccer home feature is on; otherwise
        // the factory gets no football labels.
        if (isSoccerHomeEnabled()) {
            factory.setExplicitFootballTitle(getString(R.string.menu_football_cell_title));
            factory.setExplicitFootballSubtitle(getString(R.string.menu_football_cell_subtitle));
        }
        // The fragment is registered with both the factory and the adapter, so callbacks from
        // theme cells come back to this class.
        factory.setListener(this);

        adapter = new ListMenuAdapter(getContext(), factory, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // parseViews fills the error view and snackbar fields that later calls use, and the
        // presenter is told last, once the grid and adapter are attached, so the data it pushes
        // has somewhere to go.
        parseViews(view);
        initErrorViews();
        prepareRecyclerView();

        presenter.onViewCreated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Finishing any open action mode runs onDestroyActionMode, which clears actionMode and
        // reports edit mode finished before the presenter is told the view is gone.
        hideActionMode();
        presenter.onViewDestroyed();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Colors are reapplied after state restore; this relies on parseViews having already run
        // in onViewCreated, which the fragment lifecycle calls earlier.
        updateColors();
    }

    private void parseViews(View mainView) {
        serverErrorView = (ServerErrorView) mainView.findViewById(R.id.server_error);
        connectionErrorView = (ConnectionErrorView) mainView.findViewById(R.id.connection_error);
        snackbar = (Snackbar) mainView.findViewById(R.id.menu_in_app_snackbar);
    }

    private void prepareRecyclerView() {
        // Two spans per row: ordinary themes take one span each, and full-width cells take both
        // (see getLayoutSpanSizeLookup).
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setSpanSizeLookup(getLayoutSpanSizeLookup());

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // The drag helper is attached only when the listener supports edit mode, so without such a
        // listener themes cannot be dragged.
        prepareTouchHelperIfNeeded(recyclerView);

        // Explore, saved and header cells are handed to the adapter only when a listener exists
        // and displays menu buttons.
        if (listener != null && listener.isMenuButtonsDisplayed()) {
            adapter.setExplorerCell(getExplorerCell(recyclerView));
            adapter.setSaveCell(getSavedStoriesCell(recyclerView));
            adapter.setHeaderCell(getHeaderCell(recyclerView));
        }
    }

    private void prepareTouchHelperIfNeeded(RecyclerView recyclerView) {
        if (isEditModeSupported()) {
            prepareTouchHelper(recyclerView);
        }
    }

    private void prepareTouchHelper(RecyclerView recyclerView) {
        ItemTouchHelper.Callback callback = new CallbackImplementation();
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Creates the explore cell once and caches it, so later calls return the same view and the
     * click listener is attached only once; the click target is the content child, not the root.
     */
    public View getExplorerCell(ViewGroup parent) {
        if (exploreCell == null) {
            exploreCell = createExploreCell(parent);

            ViewGroup exploreCellLayout = exploreCell.findViewById(R.id.content);
            exploreCellLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onExplorerPressed();
                }
            });
        }
        return exploreCell;
    }

    private View createExploreCell(ViewGroup parent) {
        View cell = LayoutInflater.from(getActivity()).inflate(R.layout.explore_list_cell, parent, false);

        TextView title = cell.findViewById(R.id.title);
        title.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface(FontsManager.FontStyle.SemiBold));

        TextView subtitle = cell.findViewById(R.id.subtitle);
        // The subtitle is optional in the layout, but the title is not checked, so a layout
        // without a title view would throw on setTypeface.
        if (subtitle != null) {
            subtitle.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface(FontsManager.FontStyle.Italic));
        }

        return cell;
    }

    protected void onExplorerPressed() {
        // Any open edit mode is closed before navigating away; the listener call is skipped when
        // no listener is set.
        hideActionMode();

        if (getListener() != null) {
            getListener().onExplorerClick();
        }
    }

    /**
     * Inflated once and cached, so every later call returns the same header view.
     */
    public View getHeaderCell(ViewGroup parent) {
        if (headerCell == null) {
            headerCell = LayoutInflater.from(getActivity()).inflate(R.layout.menu_header, parent, false);
        }
        return headerCell;
    }

    /**
     * Inflated once and cached like the explore cell, with its click listener on the content
     * child, which leads to onSavedPressed.
     */
    public View getSavedStoriesCell(ViewGroup parent) {
        if (savedCell == null) {
            savedCell = LayoutInflater.from(getActivity()).inflate(R.layout.saved_list_cell, parent, false);
            TextView title = savedCell.findViewById(R.id.title);
            title.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface(FontsManager.FontStyle.SemiBold));

            ViewGroup savedCellLayout = savedCell.findViewById(R.id.content);
            savedCellLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSavedPressed();
                }
            });
        }

        return savedCell;
    }

    protected void onSavedPressed() {
        hideActionMode();

        if (getListener() != null) {
            getListener().onSavedClick();
        }
    }

    @Override
    public boolean isSoccerHome(Theme theme) {
        return presenter.isSoccerHome(theme);
    }

    private boolean isSoccerHomeEnabled() {
        return GApp.isSoccerHomeEnabled(getContext());
    }

    /**
     * Returns 2 (a full row) for view type 4, for a theme the presenter calls large, and for
     * adapter type 0 when the explore-cell-large resource is true; everything else gets 1. For
     * example, a home theme fills a row, while two ordinary themes sit side by side.
     */
    private GridLayoutManager.SpanSizeLookup getLayoutSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // view type 4 always spans the full row
                if (type == 4) {
                    return 2;
                }

                Theme theme = adapter.getTheme(position);
                // Positions that hold no theme give null here and count as not large.
                boolean isHome = theme != null && isThemeLarge(theme);
                // The explore case uses adapter.getType rather than getItemViewType; only type 0
                // combined with the resource flag makes it full width.
                boolean isExplore = adapter.getType(position) == 0 && isExploreCellLarge();
                return (isHome || isExplore) ? 2 : 1;
            }
        };
    }

    private boolean isExploreCellLarge() {
        return getResources().getBoolean(R.bool.menu_explore_cell_large);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public RecyclerView getRecyclerView() {
        return (RecyclerView) getChildView(R.id.categories_grid);
    }

    @Override
    public void setDataVisible(boolean value) {
        super.setDataVisible(value);

        setViewVisible(getRecyclerView(), value);
    }

    @Override
    public void onColorSchemeChanged() {
        updateCellsColors();
        updateHeaderColor();
        updateColors();
    }

    /**
     * Only children currently attached to the grid are recolored here.
     */
    private void updateCellsColors() {
        RecyclerView recyclerView = getRecyclerView();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            adapter.updateViewColors(recyclerView.getChildAt(i));
        }
    }

    private void updateHeaderColor() {
        // getHeaderCell inflates the header if it does not exist yet, so the first color change
        // can create it.
        View cell = getHeaderCell(getRecyclerView());
        if (cell != null) {
            new MenuHeaderHolder(cell).updateColor();
        }
    }

    /**
     * Needs getView() and both error views to be set, so it may only run after onViewCreated.
     */
    private void updateColors() {
        MainColorScheme colorScheme = getMainColorScheme();
        getView().setBackgroundColor(colorScheme.getBackgroundColor());

        serverErrorView.applyColorScheme(colorScheme);
        connectionErrorView.applyColorScheme(colorScheme);
    }

    @Override
    public void onHideMenu() {
        super.onHideMenu();

        hideActionMode();
    }

    @Override
    protected Size getEditMenuHintMargins() {
        // Centers the hint horizontally and puts its top at the bottom of the explore cell within
        // the grid. For example, a view width of 1080 and a hint width of 400 give a left margin
        // of 540 - 200 = 340. exploreCell must already exist here.
        int leftMargin = (getView().getMeasuredWidth() / 2) - (editMenuHint.getMeasuredWidth() / 2);
        int topMargin = getRecyclerView().getTop() + exploreCell.getBottom();
        return new Size(leftMargin, topMargin);
    }

    @Override
    protected List<List<View>> getVisibleMutableCellsList() {
        List<List<View>> mutableCells = new ArrayList<>();

        RecyclerView recyclerView = getRecyclerView();
        int recyclerChildCount = recyclerView.getChildCount();

        // Groups the attached children into rows. Each child starts a group, and unless that child
        // is at adapter position 0, the next child (if any) joins the group and is skipped. With
        // five children where the first is at position 0, the groups are [c0], [c1,c2], [c3,c4].
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            List<View> innerViews = new ArrayList<>();
            View view = recyclerView.getChildAt(index);
            innerViews.add(view);

            if (recyclerView.getChildAdapterPosition(view) != 0 && (index + 1) < recyclerChildCount) {
                innerViews.add(recyclerView.getChildAt(index + 1));
                index++;
            }

            mutableCells.add(innerViews);
        }

        return mutableCells;
    }

    @Override
    public void resetCellsAfterAnimation() {
        RecyclerView recyclerView = getRecyclerView();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            adapter.resetView(recyclerView.getChildAt(i));
        }
    }

    @Override
    public void onThemeLongClick(Theme theme) {
        // A long press while edit mode is already open does not start a second mode.
        if (!isActionModeVisible()) {
            startActionMode();
        }
    }

    private void startActionMode() {
        // The callback offers no menu actions, because onActionItemClicked always returns false;
        // only the mode's lifetime signals edit mode.
        getBaseActivity().startSupportActionMode(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The mode is stored before notifying, so isActionModeVisible is already true when
                // delete buttons refresh and isThemeDeleteVisible is asked.
                actionMode = mode;
                onActionModesStatusChanged();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared before notifying, so delete buttons hide and onActionModesStatusChanged
                // reports edit mode finished.
                actionMode = null;
                onActionModesStatusChanged();
            }
        });
    }

    private void hideActionMode() {
        if (isActionModeVisible()) {
            // finish() leads to onDestroyActionMode, which resets actionMode to null.
            actionMode.finish();
        }
    }

    private void onActionModesStatusChanged() {
        // Delete buttons are refreshed even without a listener, but the presenter is notified only
        // when a listener is set.
        updateDeleteButtons();

        if (listener != null) {
            if (actionMode != null) {
                listener.onMenuEditModeStarted();
                presenter.onEditModeStarted();
            } else {
                listener.onMenuEditModeFinished();
                presenter.onEditModeFinished();
            }
        }
    }

    private void updateDeleteButtons() {
        RecyclerView recyclerView = getRecyclerView();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // Only ThemeCell children have delete buttons; other cells in the grid are skipped.
            if (recyclerView.getChildAt(i) instanceof ThemeCell) {
                ThemeCell themeCell = (ThemeCell) recyclerView.getChildAt(i);
                adapter.updateDeleteButton(themeCell);
            }
        }
    }

    @Override
    public boolean isThemeDeleteVisible(Theme theme) {
        // The home theme never shows a delete button, even in edit mode.
        boolean isHome = presenter.isThemeHome(theme);
        return isActionModeVisible() && !isHome;
    }

    private boolean isActionModeVisible() {
        return actionMode != null;
    }

    @Override
    public void onThemeDeleteClick(Theme theme) {
        // The index is read before the presenter removes the theme, so it reflects the theme's
        // original position; the snackbar keeps it with the theme for undo.
        int index = presenter.getThemeIndex(theme);
        presenter.onThemeRemoved(theme);

        getStatisticsDispatcher().themeDelete(theme.getName(), N360Statistics.ThemePlace.ThemePlaceMenu);
        showDeleteUndoSnackbar(theme, index);
    }

    @Override
    public void onThemeClick(Theme theme) {
        // Plain clicks are ignored during edit mode, so a tap cannot open a theme while deleting.
        if (!isActionModeVisible()) {
            super.onThemeClick(theme);
        }
    }

    private void showDeleteUndoSnackbar(Theme theme, int index) {
        new ThemeEditSnackbarBuilder(getActivity()).setTheme(theme, index).showUndoDelete(snackbar, new Runnable() {

            @Override
            public void run() {
                presenter.onUndoThemeRemovePressed();
            }
        });
    }

    @Override
    public boolean canHandleLongClick(Theme theme) {
        // Long clicks are accepted whenever edit mode is supported, whatever the theme is.
        return isEditModeSupported();
    }

    @Override
    public boolean isThemeLarge(Theme theme) {
        return presenter.isThemeLarge(theme);
    }

    private boolean isEditModeSupported() {
        return listener != null && listener.isMenuEditSupported();
    }

    public void smoothScrollToTop() {
        RecyclerUtils.smoothScrollToTop(getRecyclerView());
    }

    /**
     * Drag-only callback: only regular themes can be picked up or dropped onto, and swiping is
     * disabled by the zero swipe flags.
     */
    private class CallbackImplementation extends ItemTouchHelper.Callback {

        private static final int DRAG_FLAGS = (ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                                               ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Drops onto a large theme or a non-theme position are refused, so those cells keep
            // their place.
            boolean canHandleDrag = canMoveHolder(target);
            if (canHandleDrag) {
                move(recyclerView, viewHolder, target);
            }
            return canHandleDrag;
        }

        private void move(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Positions are forwarded to the presenter, which updates both the profile order and
            // the adapter cells.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            presenter.onProfileThemesReordered(from, to);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            // The autoscroll step is fixed at 10 pixels in the direction the dragged view leaves
            // the bounds, and is 0 when it does not leave them; for example, -35 out of bounds
            // gives -10.
            int direction = (int) Math.signum(viewSizeOutOfBounds);
            int maxScroll = 10;
            return maxScroll * direction;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Large themes and non-theme cells get no drag directions, so they cannot be picked
            // up.
            int flags = canMoveHolder(viewHolder) ? DRAG_FLAGS : 0;
            return makeMovementFlags(flags, 0);
        }

        private boolean canMoveHolder(RecyclerView.ViewHolder viewHolder) {
            int from = viewHolder.getAdapterPosition();
            Theme theme = adapter.getTheme(from);
            // A null theme means the position holds a cell other than a theme.
            return theme != null && !isThemeLarge(theme);
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
                            RecyclerView.ViewHolder target, int toPos, int x, int y) {

        }
    }
}
