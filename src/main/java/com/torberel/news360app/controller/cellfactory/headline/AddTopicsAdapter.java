/*
 * Lists themes as clickable cells built and bound by a ThemeCellFactory. Every position holds a
 * theme cell of the single view type. Each cell is created with a wrap-content size and margins
 * chosen by screen size, and the factory binds the theme into it. setThemes only swaps the list
 * reference without notifying, so the shown rows change only after the caller triggers a notify.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.controller.cellfactory.theme.ThemeCellFactory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;

public class AddTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type. getItemViewType returns it for every position.
     */
    protected static final int THEME_CELL_TYPE = 1;

    private Context context;
    private List<Theme> themes;

    private ThemeCellFactory cellFactory;

    public AddTopicsAdapter(Context context, ThemeCellFactory cellFactory) {
        this.context = context;
        this.themes = new ArrayList<>();

        this.cellFactory = cellFactory;
    }

    public void setThemes(List<Theme> themes) {
        // The list is kept by reference, so changes made through getThemes affect this adapter
        // directly.
        this.themes = themes;
    }

    public List<Theme> getThemes() {
        return this.themes;
    }

    // =============================================================================================
    // RecyclerView Adapter
    // =============================================================================================

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThemeHolder holder = createThemeViewHolder();
        ThemeCell cell = holder.cell;
        // prepareThemeCell sets the size before the margins. The margin step casts the layout
        // params to MarginLayoutParams, which works only after setCellSize has installed
        // RecyclerView.LayoutParams.
        prepareThemeCell(cell);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Always true, because every position reports THEME_CELL_TYPE.
        if (viewType == THEME_CELL_TYPE) {
            int themeIndex = getThemeIndex(position);
            Theme theme = themes.get(themeIndex);
            cellFactory.bindThemeCell(holder.itemView, theme);
        }
    }

    private ThemeHolder createThemeViewHolder() {
        ThemeCell newCell = (ThemeCell) cellFactory.getThemeCell(true);
        return new ThemeHolder(newCell);
    }

    private void prepareThemeCell(ThemeCell newCell) {
        setCellSize(newCell);
        setCellMargins(newCell);

        newCell.setClickable(true);
        newCell.setFocusable(true);
    }

    private void setCellMargins(View newCell) {
        int screenLayoutSize = UIUtils.getScreenLayoutSizeParam(context);
        // The screen-layout size constants rise from small through normal and large to xlarge.
        // Everything up to large gets 7dp margins, and only xlarge gets 10dp.
        final boolean isSmallScreen = screenLayoutSize <= Configuration.SCREENLAYOUT_SIZE_LARGE;
        int cellMargin = isSmallScreen ? 7 : 10;

        int marginPixels = (int) UIUtils.convertDipToPixels(cellMargin);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) newCell.getLayoutParams();
        // The same margin goes on all four sides and RecyclerView does not collapse margins. On a
        // small screen, two neighbouring cells therefore end up 14dp apart.
        marginLayoutParams.setMargins(marginPixels, marginPixels, marginPixels, marginPixels);
    }

    private void setCellSize(View newCell) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        newCell.setLayoutParams(layoutParams);
    }

    private int getThemeIndex(int position) {
        // Positions map one-to-one onto themes: position 3 shows themes.get(3).
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return THEME_CELL_TYPE;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ThemeHolder extends RecyclerView.ViewHolder {
        public ThemeCell cell;

        public ThemeHolder(View itemView) {
            super(itemView);

            this.cell = (ThemeCell) itemView;
        }
    }
}
