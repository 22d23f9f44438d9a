/*
 * RecyclerView adapter for the list menu. It turns a theme list into typed cells through
 * ListMenuDataBuilder, applies changes through DiffUtil, and creates a holder for each cell type.
 * Theme and home cells come from ThemeCellFactory, which also binds, recolors and recycles them.
 * Explorer, saved and header cells wrap views passed in through setters. Those setters must run
 * before updateThemes, because they decide which extra cells the builder emits. Drag reordering
 * moves entries in the cell list and reports the move directly.
 */
package com.torberel.news360app.controller.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener extends ListMenuDataBuilder.Listener {
    }

    public class ThemeHolder extends RecyclerView.ViewHolder {
        public View root;

        public ThemeHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.theme_container);
        }
    }

    /**
     * Current cell list. updateThemes replaces it as a whole, moveAdapterCells changes it in
     * place, and the index-based getters read it directly.
     */
    protected List<ListMenuDataBuilder.CellInfo> cells = new ArrayList<>();

    private View headerCell;
    private View saveCell;
    private View explorerCell;

    private ThemeCellFactory cellFactory;
    private Listener listener;

    public ListMenuAdapter(Context context, ThemeCellFactory cellFactory, Listener listener) {
        this.cellFactory = cellFactory;
        this.listener = listener;
    }

    public void updateThemes(List<Theme> themes) {
        // The old list is kept so DiffUtil can compare it with the rebuilt one and dispatch
        // item-level inserts, removals, moves and changes rather than a full refresh.
        List<ListMenuDataBuilder.CellInfo> oldCells = this.cells;
        this.cells = buildCells(themes);

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListMenuDiffCallback(oldCells, this.cells, cellFactory));
        diffResult.dispatchUpdatesTo(this);
    }

    private List<ListMenuDataBuilder.CellInfo> buildCells(List<Theme> themes) {
        ListMenuDataBuilder dataBuilder = new ListMenuDataBuilder();
        dataBuilder.setNeedHomeCell(cellFactory.needHomeCell());
        // Explorer and saved cells are added together, and only when both views have been set.
        dataBuilder.setNeedExtraButtons(saveCell != null && explorerCell != null);
        dataBuilder.setNeedHeaderCell(headerCell != null);

        return dataBuilder.build(themes, listener);
    }

    public void moveAdapterCells(int fromPosition, int toPosition) {
        moveCells(cells, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    private void moveCells(List<ListMenuDataBuilder.CellInfo> cells, int fromPosition, int toPosition) {
        // Adjacent swaps move the cell at fromPosition to toPosition and shift the cells in
        // between by one. Moving from 1 to 3 swaps 1 with 2, then 2 with 3, so [a,b,c,d] becomes
        // [a,c,d,b].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(cells, i, i + 1);
            }
        }
        else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(cells, i, i - 1);
            }
        }
    }

    public void setSaveCell(View saveCell) {
        this.saveCell = saveCell;
    }

    public void setExplorerCell(View explorerCell) {
        this.explorerCell = explorerCell;
    }

    public void setHeaderCell(View headerCell) {
        this.headerCell = headerCell;
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Explorer, saved and header holders each wrap the single view passed to their setter; no
        // new view is inflated.
        if (viewType == ListMenuDataBuilder.EXPLORER_CELL_TYPE) {
            viewHolder = new ThemeHolder(explorerCell);
            prepareActionCell((ThemeHolder) viewHolder);
        }
        else if (viewType == ListMenuDataBuilder.SAVED_CELL_TYPE) {
            viewHolder = new ThemeHolder(saveCell);
            prepareActionCell((ThemeHolder) viewHolder);
        }
        else if (viewType == ListMenuDataBuilder.HEADER_CELL_TYPE) {
            viewHolder = new MenuHeaderHolder(headerCell);
        }
        else {
            // Every other type, home included, gets a new cell from the factory, which is then
            // sized and made clickable.
            viewHolder = createThemeViewHolder(viewType == ListMenuDataBuilder.HOME_CELL_TYPE);
            prepareThemeCell(viewHolder.itemView);
        }

        return viewHolder;
    }

    private ThemeHolder createThemeViewHolder(boolean isHome) {
        ThemeCell themeCell = (ThemeCell) (isHome ? cellFactory.getHomeCell() : cellFactory.getThemeCell(true));
        return new ThemeHolder(themeCell);
    }

    private void prepareActionCell(ThemeHolder themeHolder) {
        // Action cells keep their own layout params. Only the height of their theme_container
        // child is set, to the theme cell height.
        themeHolder.root.getLayoutParams().height = getThemeCellHeight();
        themeHolder.itemView.setClickable(true);
        themeHolder.itemView.setFocusable(true);
    }

    private void prepareThemeCell(final View itemView) {
        setCellSize(itemView);
        itemView.setClickable(true);
        itemView.setFocusable(true);

        // Clearing the foreground and setting the same drawable again reapplies it to the newly
        // created cell.
        refreshForeground((ThemeCell) itemView);
    }

    private void refreshForeground(ThemeCell themeCell) {
        Drawable foreground = themeCell.getForeground();
        themeCell.setForeground(null);
        themeCell.setForeground(foreground);
    }

    private void setCellSize(View cell) {
        int height = getThemeCellHeight();

        // Theme cells fill the list width and take a fixed height of 104 dp converted to pixels.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
        cell.setLayoutParams(layoutParams);
    }

    private int getThemeCellHeight() {
        return (int) UIUtils.convertDipToPixels(104.0f);
    }

    public void updateViewColors(View v) {
        cellFactory.updateViewColors(v);
    }

    public void updateDeleteButton(ThemeCell themeCell) {
        cellFactory.updateButtonsVisibility(themeCell);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        // Only theme and home cells carry a theme to bind. Explorer, saved and header views stay
        // as they were set up.
        if (type == ListMenuDataBuilder.THEME_CELL_TYPE || type == ListMenuDataBuilder.HOME_CELL_TYPE) {
            ListMenuDataBuilder.CellInfo cellInfo = cells.get(position);
            cellFactory.bindThemeCell(holder.itemView, cellInfo.theme);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Colors and button visibility are refreshed on attach only for plain theme cells, not for
        // the home cell.
        if (holder.getItemViewType() == ListMenuDataBuilder.THEME_CELL_TYPE) {
            cellFactory.updateThemeCellColors((ThemeCell) holder.itemView);
            cellFactory.updateButtonsVisibility((ThemeCell) holder.itemView);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Every recycled view is passed to the factory, whatever its type.
        cellFactory.onRecycle(holder.itemView);
    }

    public void resetView(View view) {
        cellFactory.resetView(view);
    }

    public Theme getTheme(int position) {
        // Returns null for explorer, saved and header cells, because the builder creates them
        // without a theme.
        return cells.get(position).theme;
    }

    public int getType(int position) {
        return cells.get(position).type;
    }
}
