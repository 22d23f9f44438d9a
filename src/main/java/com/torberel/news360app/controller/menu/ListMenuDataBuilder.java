/*
 * Builds the ordered cell list for the list menu from a theme list and flags set beforehand.
 * Themes keep their order, except themes the listener reports as soccer home, which move to a top
 * block. Explorer and saved cells follow that block, then the header. When a Home theme is
 * present, the block starts after the first cell.
 */
package com.torberel.news360app.controller.menu;

import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;

import java.util.ArrayList;
import java.util.List;

public class ListMenuDataBuilder {
    /**
     * Cell type codes, which the adapter also returns as RecyclerView view types.
     */
    public static final int SAVED_CELL_TYPE = 1;
    public static final int EXPLORER_CELL_TYPE = 0;
    public static final int THEME_CELL_TYPE = 2;
    public static final int HOME_CELL_TYPE = 3;
    public static final int HEADER_CELL_TYPE = 4;

    public interface Listener {
        boolean isSoccerHome(Theme theme);
    }

    public static class CellInfo {
        public int type;
        public Theme theme;

        public CellInfo(int type, Theme theme) {
            this.type = type;
            this.theme = theme;
        }
    }

    private boolean needHomeCell = false;
    private boolean needExtraButtons = false;
    private boolean needHeaderCell = false;

    public void setNeedHomeCell(boolean needHomeCell) {
        this.needHomeCell = needHomeCell;
    }

    public void setNeedExtraButtons(boolean needExtraButtons) {
        this.needExtraButtons = needExtraButtons;
    }

    public void setNeedHeaderCell(boolean needHeaderCell) {
        this.needHeaderCell = needHeaderCell;
    }

    public List<CellInfo> build(List<Theme> themes, Listener listener) {
        // Insertion index for the top block. It starts at 1 when any theme is a Home, which leaves
        // the first cell ahead of the block.
        int addPosition = 0;
        if (hasHome(themes)) {
            addPosition += 1;
        }

        int pos = 0;
        List<CellInfo> cells = new ArrayList<>();
        for (Theme t : themes) {
            // Only the first theme can become a home cell, and only when needHomeCell is set.
            boolean isHome = pos == 0 && needHomeCell;
            CellInfo cellInfo = new CellInfo(isHome ? HOME_CELL_TYPE : THEME_CELL_TYPE, t);
            if (listener.isSoccerHome(t)) {
                cells.add(addPosition++, cellInfo);
            }
            else {
                cells.add(cellInfo);
            }
            pos++;
        }

        // Worked example with all flags set: [Home, A, S, B], where S is a soccer home, first
        // gives [Home, S, A, B]. The buttons then go to indices 2 and 3 and the header to index 4,
        // ending as [Home, S, Explorer, Saved, Header, A, B].
        if (needExtraButtons) {
            cells.add(addPosition++, new CellInfo(EXPLORER_CELL_TYPE, null));
            cells.add(addPosition++, new CellInfo(SAVED_CELL_TYPE, null));
        }

        if (needHeaderCell) {
            cells.add(addPosition, new CellInfo(HEADER_CELL_TYPE, null));
        }

        return cells;
    }

    private boolean hasHome(List<Theme> themes) {
        for (Theme theme : themes) {
            if (theme instanceof Home) {
                return true;
            }
        }

        return false;
    }
}
