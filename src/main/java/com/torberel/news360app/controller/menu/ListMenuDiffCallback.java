/*
 * DiffUtil callback that compares two cell lists from ListMenuDataBuilder. Cells holding a theme
 * match on cell type plus theme id. For those cells, ThemeCellFactory.needRebindTheme decides
 * whether the content changed. Cells without a theme match on type alone and are never reported as
 * changed.
 */
package com.torberel.news360app.controller.menu;

import androidx.recyclerview.widget.DiffUtil;

import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.List;

public class ListMenuDiffCallback extends DiffUtil.Callback {
    private List<ListMenuDataBuilder.CellInfo> oldCells;
    private List<ListMenuDataBuilder.CellInfo> newCells;
    private ThemeCellFactory cellFactory;

    public ListMenuDiffCallback(List<ListMenuDataBuilder.CellInfo> oldCells, List<ListMenuDataBuilder.CellInfo> newCells, ThemeCellFactory cellFactory) {
        this.oldCells = oldCells;
        this.newCells = newCells;
        this.cellFactory = cellFactory;
    }

    @Override
    public int getOldListSize() {
        return oldCells.size();
    }

    @Override
    public int getNewListSize() {
        return newCells.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ListMenuDataBuilder.CellInfo oldCell = oldCells.get(oldItemPosition);
        ListMenuDataBuilder.CellInfo newCell = newCells.get(newItemPosition);

        return areCellsTheSame(oldCell, newCell);
    }

    private boolean areCellsTheSame(ListMenuDataBuilder.CellInfo oldCell, ListMenuDataBuilder.CellInfo newCell) {
        // The builder adds at most one explorer, saved and header cell per list, so matching the
        // type alone identifies them.
        boolean theType = oldCell.type == newCell.type;
        boolean theTheme = true;
        if (theType && isThemeCell(newCell)) {
            theTheme = oldCell.theme.getId() == newCell.theme.getId();
        }

        return theType && theTheme;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ListMenuDataBuilder.CellInfo oldCell = oldCells.get(oldItemPosition);
        ListMenuDataBuilder.CellInfo newCell = newCells.get(newItemPosition);

        boolean theTheme = true;
        if (isThemeCell(newCell)) {
            Theme oldTheme = oldCell.theme;
            Theme newTheme = newCell.theme;

            // An item counts as changed only when the factory says its theme view needs rebinding.
            theTheme = !cellFactory.needRebindTheme(oldTheme, newTheme);
        }

        return theTheme;
    }

    private boolean isThemeCell(ListMenuDataBuilder.CellInfo cell) {
        // Any cell that carries a theme counts here, so home cells are also compared by theme.
        return cell.type == ListMenuDataBuilder.THEME_CELL_TYPE || cell.theme != null;
    }
}
