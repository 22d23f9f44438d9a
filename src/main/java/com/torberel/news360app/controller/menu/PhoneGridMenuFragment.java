/*
 * Adapts the grid menu to phones. It inflates the phone layout into the fields shared with
 * GridMenuFragment and sets up the category grid with pages 0.93 of the relative width, aligned to
 * the left, with two offscreen pages kept on the right. The grid's top margin follows the
 * translucent top padding after the view is created and after each updateLayout.
 * getVisibleMutableCellsList adds the first cell of each row of the next page to the base list,
 * since that page sits beside the current one.
 */
package com.torberel.news360app.controller.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.model.layoutbuilder.CollectionLayoutBuilder;
import com.torberel.news360app.model.layoutbuilder.LayoutPage;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.view.collection.DottedCollectionView;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.ServerErrorView;
import com.torberel.news360app.view.hint.HintView;
import com.torberel.news360app.view.snackbar.Snackbar;

import java.util.List;

public class PhoneGridMenuFragment extends GridMenuFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.phone_fragment_grid_menu, null);
        root = view.findViewById(R.id.menu_root);
        categoriesGrid = (DottedCollectionView)view.findViewById(R.id.categories_grid);
        dragContainer = view.findViewById(R.id.drag_container);
        closeMenuHint = (HintView) view.findViewById(R.id.swipe_up_hint);

        serverErrorView = (ServerErrorView) view.findViewById(R.id.server_error);
        connectionErrorView = (ConnectionErrorView) view.findViewById(R.id.connection_error);
        snackbar = (Snackbar) view.findViewById(R.id.snackbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateForTranslucent();
    }

    void updateForTranslucent() {
        // The margin is written into the existing layout params, so both onViewCreated and
        // updateLayout can call this repeatedly with the same result.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) categoriesGrid.getLayoutParams();
        lp.topMargin = getTranslucentTopPadding();
    }

    @Override
    protected void initGrid() {
        super.initGrid();

        categoriesGrid.setRelativePageSize(0.93f);
        categoriesGrid.setGravity(CollectionView.Gravity.LEFT);
        // Two pages to the right of the current one are kept offscreen.
        categoriesGrid.setRightOffscreenLimit(2);
    }

    @Override
    protected List<List<View>> getVisibleMutableCellsList() {
        List<List<View>> allViews = super.getVisibleMutableCellsList();

        // This only runs when a next page exists; on the last page the base list comes back
        // unchanged.
        if (categoriesGrid.getCurrentPage() < categoriesGrid.getPageCount() - 1) {
            int pageIndex = categoriesGrid.getCurrentPage() + 1;
            LayoutPage currentPage = getCurrentPages().get(pageIndex);

            Size pageSize = currentPage.getSize();
            int gridIndex = 0;
            // Each row takes exactly one view, at the grid index where that row starts. The inner
            // loop adds a view on its first pass and then advances gridIndex by the page width
            // before breaking, so row r gets index r times width. With width 3 and height 2, row 0
            // gets index 0 and row 1 gets index 3. allViews must hold at least height row lists,
            // or get(row) throws.
            for (int row = 0; row < pageSize.getHeight(); row++) {
                boolean firstViewIsAdded = false;
                for (int column = row, fills = 0; column < pageSize.getWidth() + row; column++) {
                    if (!firstViewIsAdded) {
                        List<View> views = allViews.get(row);
                        views.add(categoriesGrid.getViewAtGridIndex(new CollectionView.GridIndex(pageIndex, gridIndex)));
                        firstViewIsAdded = true;
                    }
                    fills++;
                    gridIndex++;

                    if (fills >= pageSize.getWidth()) {
                        break;
                    }
                }
            }
        }

        return allViews;
    }

    @Override
    public Size getCellSize(CollectionLayoutBuilder builder, int index, Size pageSize) {
        // The builder is ignored; the size comes only from the cell index and the page size,
        // through the inherited two-argument overload.
        return getCellSize(index, pageSize);
    }

    @Override
    public void updateLayout() {
        super.updateLayout();

        updateForTranslucent();
    }
}
