/*
 * Adapts the paged headline grid to tablets. After the base view setup it pads the grid by 2 dp on
 * every side. When needAddTopPadding is set, the top padding also includes the translucent
 * status-bar height, and this is applied again after view state is restored and after each
 * configuration change. The flag is saved in and restored from the fragment's state bundle.
 */
package com.torberel.news360app.controller.headline;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.UIUtils;

public class TabletGridHeadlineFragment extends GridHeadlineFragment {

    /**
     * Bundle key under which needAddTopPadding is saved and restored.
     */
    public static final String ADD_TOP_PADDING = "ADD_TOP_PADDING";

    /**
     * Read only by updateMarginsIfNeeded, so changing it has no visible effect until the next
     * restore or configuration change.
     */
    private boolean needAddTopPadding;

    @Override
    protected int getImpressionsDelay() {
        return 3000;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so this padding is applied after the base view setup.
        prepareGridView();
    }

    private void prepareGridView() {

        View gridView = getHeadlineGridView();

        int gridViewPadding = getGridViewPadding();
        gridView.setPadding(gridViewPadding, gridViewPadding,
                gridViewPadding, gridViewPadding);
    }

    private int getGridViewPadding() {
        return (int) UIUtils.convertDipToPixels(2);
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putBoolean(ADD_TOP_PADDING, needAddTopPadding);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Defaults to false when the bundle has no saved value.
        needAddTopPadding = savedInstanceState.getBoolean(ADD_TOP_PADDING, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reapplies the top padding once state is restored, since the restored flag may call for
        // it.
        updateMarginsIfNeeded();
    }

    @Override
    protected View createHeadlineCell(int pageIndex, int cellIndex, HeadlineLayoutPage.CellType viewType) {
        View cellView = super.createHeadlineCell(pageIndex, cellIndex, viewType);
        updateHeadlineCell(cellView, cellIndex, pageIndex);
        return cellView;
    }

    @Override
    public void setImageParams(NewsImage image, HeadlineLayoutPage.CellType viewType, Size portraitPageSize) {

        ImageCommand.ImageSize imageSize = ImageCommand.ImageSize.MEDIUM;
        switch (viewType) {
            case Large:
            case LargeHorizontal:
            case LargeVertical:
                imageSize = ImageCommand.ImageSize.LARGE;
                break;
        }

        setImageParams(image, imageSize);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the padding after a configuration change, since the translucent top padding
        // is read again each time.
        updateMarginsIfNeeded();
    }

    private void updateMarginsIfNeeded() {

        if (!needAddTopPadding) {
            return;
        }

        int gridViewPadding = getGridViewPadding();
        int statusBarHeight = getTranslucentTopPadding();
        // For example, 2 dp converting to 4 px with a 48 px status bar gives a top padding of 52
        // px, while the other sides stay at 4 px.
        int paddingTop = gridViewPadding + statusBarHeight;

        View gridView = getHeadlineGridView();
        gridView.setPadding(gridViewPadding, paddingTop, gridViewPadding, gridViewPadding);
    }

    public void setNeedAddTopPadding(boolean needAddTopPadding) {
        // Only stores the flag; padding is updated later by updateMarginsIfNeeded.
        this.needAddTopPadding = needAddTopPadding;
    }

}
