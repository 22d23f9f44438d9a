/*
 * Shows the user's themes as a paged grid menu that can be reordered and edited, and optionally
 * puts explore and saved-stories action cells on the first page. The presenter supplies themes
 * through getTheme, and buildPages turns the theme count into landscape and portrait page layouts
 * using CollectionLayoutBuilder. The grid then pulls page counts, frames and cells back from this
 * fragment as its datasource. Drag-and-drop edits arrive as grid index pairs and are turned into
 * theme positions by getThemePosition before the presenter is told. The shortSideCount and
 * longSideCount fields must be read from resources before any pages are built.
 */
package com.torberel.news360app.controller.menu;

import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.deprecated.ui.CollectionViewListenerAdapter;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.layoutbuilder.CollectionLayoutBuilder;
import com.torberel.news360app.model.layoutbuilder.LayoutPage;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.collection.DottedCollectionView;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.pageindicator.PageIndicatorPainter;
import com.torberel.news360app.view.snackbar.Snackbar;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;

public class GridMenuFragment extends MenuFragment<GridMenuContract.Presenter> implements GridMenuContract.View, CollectionView.CollectionViewDatasource, CollectionView.CollectionViewEditListener, CollectionLayoutBuilder.CollectionLayoutBuilderDataSource {
	protected DottedCollectionView categoriesGrid;
	protected HintView closeMenuHint;

	protected ThemeCellFactory cellFactory;
	/**
	 * Both orientations are built on every rebuild, so getCurrentPages can switch on rotation
	 * without rebuilding; landscape pages are longSideCount wide and portrait pages shortSideCount
	 * wide.
	 */
	protected List<LayoutPage> portraitGridPages = new ArrayList<>();
	protected List<LayoutPage> landscapeGridPages = new ArrayList<>();

	protected View root;
	protected View dragContainer;

	/**
	 * Grid dimensions in cells, read from resources by updatePageSize and read again on each
	 * configuration change.
	 */
	protected int shortSideCount;
	protected int longSideCount;

	@Override
	protected GridMenuContract.Presenter createPresenter() {
		return new GridMenuPresenter<>(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cellFactory = new ThemeCellFactory(getActivity(), getResources().getInteger(R.integer.menu_theme_max_reusable_count));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_grid_menu, null);
		root = fragmentView.findViewById(R.id.menu_root);
		categoriesGrid = (DottedCollectionView) fragmentView.findViewById(R.id.categories_grid);
		dragContainer = fragmentView.findViewById(R.id.drag_container);
		closeMenuHint = (HintView) fragmentView.findViewById(R.id.swipe_up_hint);
		serverErrorView = (ServerErrorView) fragmentView.findViewById(R.id.server_error);
		connectionErrorView = (ConnectionErrorView) fragmentView.findViewById(R.id.connection_error);
		snackbar = (Snackbar) fragmentView.findViewById(R.id.snackbar);
		return fragmentView;
	}

	@Override
	public void onViewCreated(View parent, Bundle savedInstanceState) {
		super.onViewCreated(parent, savedInstanceState);
		initListeners();
		initUI();
		updateColors();
		prepareToLayout();

		presenter.onViewCreated();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.onViewDestroyed();
	}

	private void initListeners() {
		categoriesGrid.setCollectionViewDatasource(this);

		categoriesGrid.setCollectionViewListener(new CollectionViewListenerAdapter() {
			// Only scrolls the user makes dismiss the snackbar; programmatic page changes leave an
			// undo prompt visible.
			public void onDidScrollToPageMiddle(CollectionView collectionView, int pageIndex) {
				if (!collectionView.isProgrammaticScroll()) {
					hideSnackbar();
				}
			}

			public void beforeCurrentPageChanged(CollectionView pageContainer, int pageIndex) {

			}
		});

		cellFactory.setListener(this);

		setDragListener();
	}

	private void setDragListener() {
		dragContainer.setOnDragListener(new View.OnDragListener() {
			// Dropping a cell on the drag container removes it through the grid's remove path,
			// which ends in onCellDropRemove; only DRAG_STARTED may return false, letting the grid
			// decline drags it does not own.
			public boolean onDrag(View view, DragEvent event) {
				boolean handled = true;
				switch (event.getAction()) {
					case DragEvent.ACTION_DROP:
						categoriesGrid.postFinishEditModeByRemove();
						break;
					case DragEvent.ACTION_DRAG_STARTED:
						handled = categoriesGrid.shouldHandleDragStart(event);
						break;
					case DragEvent.ACTION_DRAG_ENTERED:
						categoriesGrid.setActionModeHovered(true);
						break;
					case DragEvent.ACTION_DRAG_EXITED:
						categoriesGrid.setActionModeHovered(false);
						break;
				}

				return handled;
			}
		});
	}

	private void initUI() {
		initGrid();
		initErrorViews();
		initHints();
		applyTypeface();
	}

	@Override
	public Size getCellSize(CollectionLayoutBuilder builder, int cellIndex, Size size) {
		return getCellSize(cellIndex, size);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateLayout();
	}

	public void updateLayout() {
		prepareToLayout();
		presenter.onLayoutChanged();
	}

	/**
	 * Action cells are restyled before the counts are refreshed; the cached action cell views are
	 * updated here rather than inflated again.
	 */
	private void prepareToLayout() {
		updateCellsByConfiguration();
		updatePageSize();
	}

	private void updateCellsByConfiguration() {
		if (savedCell != null) {
			updateSavedCell();
		}

		if (exploreCell != null) {
			updateExploreCell();
		}
	}

	private void updatePageSize() {
		longSideCount = getResources().getInteger(R.integer.menu_grid_long_side);
		shortSideCount = getResources().getInteger(R.integer.menu_grid_short_side);
	}

	public DottedCollectionView getCategoriesGrid() {
		return categoriesGrid;
	}

	public boolean isCloseHintVisible() {
		return closeMenuHint != null && closeMenuHint.isShown();
	}

	/**
	 * Guards against an empty page list, in which case the grid's scroll page is not consulted.
	 */
	public boolean isAtFirstPage() {
		return getCurrentPages().size() > 0 && categoriesGrid.getCurrentPageDidScroll() == 0;
	}

	public void showCloseHint() {
		TextView tvText = (TextView) closeMenuHint.findViewById(R.id.text);
		tvText.setTypeface(FontsManager.getInstance(GApp.instance).getDefaultTypeface());

		closeMenuHint.show(4000);
	}

	@Override
	protected Size getEditMenuHintMargins() {
		return isSmartphone() ? getPhoneEditHintMargins() : getTabletEditHintMargins();
	}

	/**
	 * Centres the hint horizontally and places it just below the explore cell, so exploreCell must
	 * already exist.
	 */
	private Size getPhoneEditHintMargins() {
		int marginStart = getView().getMeasuredWidth() / 2 - editMenuHint.getMeasuredWidth() / 2;
		int marginTop = getCategoriesGrid().getTop() + exploreCell.getBottom();
		return new Size(marginStart, marginTop);
	}

	/**
	 * Starts from the saved button's slot and shifts by 2 cells in landscape or 4 in portrait,
	 * clamped to the page's last cell. For a page 4 wide with 6 cells in portrait, 4 + 4 = 8 is
	 * clamped to 5.
	 */
	private Size getTabletEditHintMargins() {
		boolean isLandscape = UIUtils.isLandscape(getContext());
		int positionShift = isLandscape ? 2 : 4;
		LayoutPage layoutPage = getCurrentPages().get(0);
		int indexCellStartsAt = getSavedButtonCellIndex(layoutPage.getSize());
		int screenCellIndex = Math.min(layoutPage.getNumberOfCells() - 1, indexCellStartsAt + positionShift);
		CollectionView.GridIndex hintGridIndex = new CollectionView.GridIndex(0, screenCellIndex);
		View hintCell = getCategoriesGrid().getViewAtGridIndex(hintGridIndex);

		int marginStart = hintCell.getLeft() + hintCell.getMeasuredWidth() / 2 - editMenuHint.getMeasuredWidth() / 2;
		int marginTop = hintCell.getTop() + hintCell.getMeasuredHeight() / 2 - editMenuHint.getMeasuredHeight() / 2;

		return new Size(marginStart, marginTop);
	}

	protected void initGrid() {
		categoriesGrid.setInstantLayout(true);
		categoriesGrid.setIndicatorType(PageIndicatorPainter.IndicatorType.DOTS);
		categoriesGrid.setEditListener(this);
		categoriesGrid.updateDragPlaceholder(R.layout.view_menu_drag_placeholder);

		int padding = getResources().getDimensionPixelSize(R.dimen.menu_theme_cell_inset);
		categoriesGrid.setCellVerticalInset(padding);
		categoriesGrid.setCellHorizontalInset(padding);
        int dotRadiusNormal = getResources().getDimensionPixelSize(R.dimen.menu_category_grid_dot_radius_normal);
        int dotRadiusSelected = getResources().getDimensionPixelSize(R.dimen.menu_category_grid_dot_radius_selected);
        categoriesGrid.setDotRadius(dotRadiusNormal, dotRadiusSelected);
        categoriesGrid.setDotGap(getResources().getDimensionPixelSize(R.dimen.menu_category_grid_dot_gap));
        categoriesGrid.setDotPadding(getResources().getDimensionPixelSize(R.dimen.menu_category_grid_dot_padding));
	}

	private void initHints() {
		closeMenuHint.setVisibility(View.GONE);
	}

	/**
	 * The two action cells count as items only when a listener exists and reports that menu
	 * buttons are shown.
	 */
	private int getMenuButtonsCount() {
		return listener != null && listener.isMenuButtonsDisplayed() ? 2 : 0;
	}

	public void onDataUpdated(List<Theme> themes) {
		buildPages(themes);

		categoriesGrid.reloadDataWithCleanUp(false);
		categoriesGrid.invalidate();
	}

	/**
	 * Reserves grid slots for the action cells on top of one slot per theme.
	 */
	@Override
	public void buildPages(List<Theme> themes) {
		int itemsCount = themes.size() + getMenuButtonsCount();
		buildPages(itemsCount);
	}

	@Override
	public void setDataVisible(boolean visible) {
		super.setDataVisible(visible);
		setViewVisible(categoriesGrid, visible);
	}

	@Override
	public void setLoadingVisible(boolean visible) {
		super.setLoadingVisible(visible);
		setViewVisible(categoriesGrid, visible);

		if (visible) {
			// With no themes yet, enough placeholder items are built to fill one page less one
			// cell, for example 4 × 3 − 1 = 11, and getCell renders them as loading cells while
			// getTheme has nothing to return.
			int itemCount = longSideCount * shortSideCount - 1;
			buildPages(itemCount);
            categoriesGrid.reloadDataWithCleanUp(false);
		}
	}

	private void buildPages(int itemsCount) {
		landscapeGridPages = buildPages(itemsCount, new Size(longSideCount, shortSideCount));
		portraitGridPages = buildPages(itemsCount, new Size(shortSideCount, longSideCount));
	}

	/**
	 * Lays out itemsCount cells over pages of pageSize, then moves the action cells into the slots
	 * getCell expects on the first page, namely explore at index 1 and saved at index 2.
	 */
	public List<LayoutPage> buildPages(int itemsCount, Size pageSize) {
		CollectionLayoutBuilder layoutBuilder = new CollectionLayoutBuilder(pageSize);
		layoutBuilder.setDataSource(this);

		int menuButtonsCount = getMenuButtonsCount();
		int itemsCountIncludingMenuButtons = itemsCount;
		// The saved button sits at index pageSize width, so the first page must hold at least
		// width + 1 cells even for a short list. With width 3 and 2 items, the count grows to 4.
		if (menuButtonsCount > 0) {
			itemsCountIncludingMenuButtons = Math.max(itemsCount, getSavedButtonCellIndex(pageSize) + 1);
		}

		List<LayoutPage> pages = layoutBuilder.build(null, itemsCountIncludingMenuButtons);

		if (pages.size() > 0 && menuButtonsCount > 0) {
			LayoutPage firstPage = pages.get(0);
			firstPage.move(getSavedButtonCellIndex(pageSize), 2);
			firstPage.move(getExploreButtonCellIndex(pageSize), 1);

			//Clear redundant buttons cells
			for (int i = itemsCountIncludingMenuButtons - 1; i >= itemsCount; i--) {
				firstPage.clear(i);
			}
		}

		return pages;
	}

	/**
	 * Depends on the shape of cell 0. If it is one column wide, as when it is two rows tall,
	 * explore goes at index 1; if it spans two columns, explore goes at the last index of the
	 * first row.
	 */
	private int getExploreButtonCellIndex(Size pageSize) {
		return getCellSize(0, pageSize).getWidth() == 1 ? 1 : pageSize.getWidth() - 1;
	}

	/**
	 * The saved button starts the second row, since index pageSize width is the first cell after a
	 * full first row.
	 */
	private int getSavedButtonCellIndex(Size pageSize) {
		return pageSize.getWidth();
	}

	@Override
	public void resetCellsAfterAnimation() {
		for (View themeCell : categoriesGrid.getAllViews()) {
			cellFactory.resetView(themeCell);
		}
	}

	/**
	 * Groups the current page's cell views into rows, walking absolute cell indices and closing a
	 * row once the summed cell widths reach the page width.
	 */
	@Override
	protected List<List<View>> getVisibleMutableCellsList() {
		List<List<View>> visibleCellsList = new ArrayList<>();
		int currentPage = categoriesGrid.getCurrentPage();
		if (getCurrentPages().size() > currentPage) {
			LayoutPage currentPageLayout = getCurrentPages().get(currentPage);
			Size size = currentPageLayout.getSize();

			for (int i = 0; i < size.getHeight(); i++) {
				visibleCellsList.add(new ArrayList<View>());
			}

			// The offset turns a page-local index into the global index that getCellSize uses to
			// single out cell 0.
			int cellAbsoluteIndex = 0;
			int indexOffset = currentPageLayout.getIndexOffset();

			for (int h = 0; h < size.getHeight(); h++) {
				List<View> innerCellsList = visibleCellsList.get(h);

				// A row starts with the width already taken by null placeholders from a tall cell
				// in the row above.
				int currentCellWidth = innerCellsList.size();
				for (int w = h; w < size.getWidth() + h; w++) {
					innerCellsList.add(categoriesGrid.getViewAtGridIndex(new CollectionView.GridIndex(currentPage, cellAbsoluteIndex)));
					Size cellSize = getCellSize(cellAbsoluteIndex + indexOffset, size);
					currentCellWidth += cellSize.getWidth();

					// On page 0 a two-row cell reserves one column in the next row. In a 3-wide
					// page, cell 0 of height 2 adds a null to row 1, so row 1 starts at width 1
					// and takes only two cells.
					if (currentPage == 0 && cellSize.getHeight() == 2 && h < size.getHeight() - 1) {
						visibleCellsList.get(h + 1).add(null); // Cells with height = 2 will occupy space in the row below
					}

					cellAbsoluteIndex++;

					if (currentCellWidth >= size.getWidth()) {
						break;
					}
				}
			}
		}
		return visibleCellsList;
	}

	/**
	 * Only global cell 0 is oversized. Normal layouts make it double in the long direction of the
	 * grid, and other layouts always make it two rows tall.
	 */
	protected Size getCellSize(int cellIndex, Size pageSize) {
		return isNormalLayout() ? getNormalCellSize(cellIndex, pageSize) : getLargeCellSize(cellIndex);
	}

	/**
	 * A page whose height equals longSideCount is the portrait layout, where cell 0 is two columns
	 * wide; landscape pages make it two rows tall instead. If the two counts are equal, the
	 * portrait branch always wins.
	 */
	private Size getNormalCellSize(int cellIndex, Size pageSize) {
		if (pageSize.getHeight() == longSideCount) {
			return new Size(cellIndex != 0 ? 1 : 2, 1);
		} else {
			return new Size(1, cellIndex != 0 ? 1 : 2);
		}
	}

	private Size getLargeCellSize(int cellIndex) {
		return new Size(1, cellIndex == 0 ? 2 : 1);
	}

	private boolean isNormalLayout() {
		return UIUtils.isNormalLayout(getContext());
	}

	protected void applyTypeface() {
		FontsManager.getInstance(GApp.instance);
	}

	/**
	 * Orientation is read live, so every datasource call uses the page list matching the current
	 * configuration.
	 */
	protected List<LayoutPage> getCurrentPages() {
		return UIUtils.isLandscape(getContext()) ? landscapeGridPages : portraitGridPages;
	}

	private Theme getTheme(int cellIndex, int pageIndex) {
		int position = getThemePosition(cellIndex, pageIndex);
		return presenter.getTheme(position);
	}

	/**
	 * Maps a grid slot to a presenter list position by skipping the action cells. On page 0, cell
	 * 3 with 2 buttons gives theme 1, and cell 0 stays theme 0. A later page with offset 9 maps
	 * cell 0 to theme 7.
	 */
	private int getThemePosition(int cellIndex, int pageIndex) {
		LayoutPage page = getCurrentPages().get(pageIndex);
		int position = page.getIndexOffset() + cellIndex;
		if (position > 0) {
			position -= getMenuButtonsCount(); // ignore the cells with Explorer and Saved Articles buttons
		}

		return position;
	}

	@Override
	protected void onTryAgainPressed() {
		super.onTryAgainPressed();

		setConnectionErrorVisible(false);
		setServerErrorVisible(false);
		setDataVisible(true);
	}

	@Override
	public void onColorSchemeChanged() {
		updateCellsColors();
		updateColors();
	}

	private void updateCellsColors() {
		for (View themeCell : categoriesGrid.getAllViews()) {
			cellFactory.updateViewColors(themeCell);
		}
	}

	private void updateColors() {
		MainColorScheme colorScheme = getMainColorScheme();

		int bg = colorScheme.getBackgroundColor();
		int dotColor = colorScheme.getMenuDotColor();

		root.setBackgroundColor(bg);
		categoriesGrid.setDotColors(dotColor, dotColor);
		serverErrorView.applyColorScheme(colorScheme);
		connectionErrorView.applyColorScheme(colorScheme);
	}

	@Override
	public int getNumberOfPages(CollectionView collectionView) {
		return getCurrentPages().size();
	}

	@Override
	public int getNumberOfCells(CollectionView collectionView, int pageIndex) {
		LayoutPage page = getCurrentPages().get(pageIndex);
		return page.getNumberOfCells();
	}

	@Override
	public boolean shouldReloadCell(CollectionView collectionView, View convertView, int cellIndex, int pageIndex) {
		boolean reloadCell;
		boolean isButtonCell = pageIndex == 0 && cellIndex > 0 && cellIndex < 3;
		if (convertView instanceof ThemeCell) {
			reloadCell = isButtonCell || cellFactory.shouldReloadCell(convertView, getTheme(cellIndex, pageIndex));
		} else {
			reloadCell = !isButtonCell;
		}
		return reloadCell;
	}

	@Override
	public RectF getCellFrame(CollectionView collectionView, int cellIndex, int pageIndex) {
		LayoutPage page = getCurrentPages().get(pageIndex);
		return page.getFrame(cellIndex);
	}

	@Override
	public View getCell(CollectionView collectionView, int index, int pageIndex) {
		View cell;
		int menuButtonsCount = getMenuButtonsCount();
		boolean isLoadingCells = presenter.shouldShowLoadingCells();
		// Action cells are skipped while loading cells are shown, so the placeholder grid is
		// filled with loading cells alone.
		if (menuButtonsCount > 0 && pageIndex == 0 && index == 1 && !isLoadingCells) {
			cell = getExplorerCell(null);
		} else if (menuButtonsCount > 0 && pageIndex == 0 && index == 2 && !isLoadingCells) {
			cell = getSavedStoriesCell(null);
		} else {
			Theme theme = getTheme(index, pageIndex);
			// A null theme, such as a position past the loaded list, yields a loading cell.
			cell = theme != null ? getThemeCell(theme) : cellFactory.getThemeLoadingCell(false);
		}

		return cell;
	}

	private View getThemeCell(Theme theme) {
		return presenter.isThemeHome(theme) ? cellFactory.getHomeCell(theme, true) : cellFactory.getThemeCell(theme, true);
	}

    /**
     * Inflated once and cached in exploreCell, so later calls return the same view and ignore
     * container.
     */
    public View getExplorerCell(ViewGroup container) {
        if (exploreCell == null) {
            exploreCell = LayoutInflater.from(getActivity()).inflate(R.layout.explore_cell, container, false);
            TextView title = (TextView) exploreCell.findViewById(R.id.title);
            title.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());
            exploreCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
	                if (getListener() != null) {
		                getListener().onExplorerClick();
	                }
                }
            });
        }
        return exploreCell;
    }

    private void updateExploreCell() {
        updateExploreCellImage(exploreCell);
        updateActionCellText(exploreCell);
    }

    private void updateExploreCellImage(View cell) {
        ImageView image = ((ImageView)cell.findViewById(R.id.image));
        image.setImageDrawable(getResources().getDrawable(R.drawable.menu_explore_add));
    }

    /**
     * Re-reads the size and padding from resources so a configuration change picks up the new
     * values.
     */
    private void updateActionCellText(View cell) {
        TextView title = (TextView)cell.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.theme_cell_name_size));
        int topPaddingForTwoRows = getResources().getDimensionPixelOffset(R.dimen.menu_action_cell_top_text_inset);
        title.setPadding(title.getPaddingLeft(), topPaddingForTwoRows, title.getPaddingRight(), title.getPaddingBottom());
        // The title is hidden on small screens
        title.setVisibility(UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_SMALL ? View.GONE : View.VISIBLE);
    }

	/**
	 * Cached like the explore cell; its clicks are ignored while cellAnimation is non-null.
	 */
	public View getSavedStoriesCell(ViewGroup container) {
		if (savedCell == null) {
            savedCell = LayoutInflater.from(getActivity()).inflate(R.layout.saved_cell, container, false);
            TextView title = (TextView) savedCell.findViewById(R.id.title);
            title.setTypeface(FontsManager.getInstance(getActivity()).getDefaultTypeface());

			savedCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
	                if (getListener() != null && cellAnimation == null) {
		                getListener().onSavedClick();
	                }
                }
            });
		}
		return savedCell;
	}

    private void updateSavedCell() {
        updateSavedCellImage(savedCell);
        updateActionCellText(savedCell);
    }

    private void updateSavedCellImage(View cell) {
        ImageView image = ((ImageView)cell.findViewById(R.id.image));
        image.setImageDrawable(getResources().getDrawable(R.drawable.menu_saved_cell));
    }

	@Override
	public void onRemoveCells(CollectionView collectionView, List<View> cells) {
		for (View cell : cells) {
			if (cell instanceof ThemeCell) {
				cellFactory.recycleCell(cell);
			}
		}
	}

	@Override
	public boolean canMoveCell(CollectionView collectionView, CollectionView.GridIndex cellGridIndex) {
		boolean canMove = collectionView.isEditMode() || ExclusiveActionManager.updateExclusiveActionTime();
		return canMove && listener != null && listener.isMenuEditSupported() && (cellGridIndex.pageIndex != 0 || cellGridIndex.cellIndex >= getMenuButtonsCount() + 1);
	}

	@Override
	public void onCellDropReorder(CollectionView collectionView, CollectionView.GridIndex from, CollectionView.GridIndex to) {
		N360StatisticsDispatcher.getProxy(getActivity()).themesRearrange();
		reorderThemes(from, to);
	}

	@Override
	public void onCellDropRemove(CollectionView collectionView, CollectionView.GridIndex cellGridIndex) {
		removeTheme(cellGridIndex);
	}

	/**
	 * Sizes the drop zone to the placeholder height divided by 2.5, plus the translucent top
	 * padding on phones. A 250 px placeholder gives 100 px plus that padding.
	 */
	@Override
	public void onEditModeStarted(CollectionView collectionView) {
		if (getListener() != null) {
			getListener().onMenuEditModeStarted();
		}

		ViewGroup.LayoutParams params = dragContainer.getLayoutParams();
		int padding = isSmartphone() ? getTranslucentTopPadding() : 0;
		params.height = (int) (categoriesGrid.getDragPlaceholder().getHeight() / 2.5f + padding);
		dragContainer.setLayoutParams(params);
		hideSnackbar();

		presenter.onEditModeStarted();
	}

	private boolean isSmartphone(){
		return DeviceManager.getInstance(getActivity()).isSmartphone();
	}

	@Override
	public void onEditModeFinished(CollectionView collectionView) {
		if (getListener() != null) {
			getListener().onMenuEditModeFinished();
		}
		presenter.onEditModeFinished();
	}

	private void reorderThemes(CollectionView.GridIndex from, CollectionView.GridIndex to) {
		int fromPosition = getThemePosition(from.cellIndex, from.pageIndex);
		int toPosition = getThemePosition(to.cellIndex, to.pageIndex);

		presenter.onProfileThemesReordered(fromPosition, toPosition);
	}

	/**
	 * The theme is fetched before onThemeRemoved so its name is still there for statistics and for
	 * the undo snackbar.
	 */
	private void removeTheme(CollectionView.GridIndex gridIndex) {
		int position = getThemePosition(gridIndex.cellIndex, gridIndex.pageIndex);
		Theme theme = presenter.getTheme(position);
		presenter.onThemeRemoved(theme);

		getStatisticsDispatcher().themeDelete(theme.getName(), N360Statistics.ThemePlace.ThemePlaceMenu);

		showDeleteUndoSnackbar(theme, position, gridIndex);
	}

	/**
	 * The undo action sends back the original grid index, so the presenter can restore the theme
	 * at the slot it was removed from.
	 */
	private void showDeleteUndoSnackbar(Theme theme, int position, final CollectionView.GridIndex gridIndex) {
		new ThemeEditSnackbarBuilder(getActivity())
				.setTheme(theme, position)
				.showUndoDelete(snackbar, new Runnable() {
					@Override
					public void run() {
						presenter.onUndoThemeRemovePressed(gridIndex);
					}
				});
	}

	@Override
	public void insertCell(CollectionView.GridIndex cellIndex) {
		categoriesGrid.insertCell(cellIndex);
	}

	@Override
	public Animator getOffsetAnimator(CollectionView gridPager, View targetCell, CollectionView.GridIndex targetGridIndex) {
		return null;
	}
}
