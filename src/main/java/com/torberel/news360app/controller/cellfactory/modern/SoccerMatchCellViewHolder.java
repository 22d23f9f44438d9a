/*
 * Binds the views of one soccer match row and adapts its look to two states: whether the team
 * images are shown, read from the left image's visibility, and whether the bottom line holds goal
 * info or time info. The constructor looks up every view, then applies fonts, sizes, info width,
 * margins and paddings for the state the layout was inflated in. After that, setImagesVisible and
 * setGoalInfo/setTimeInfo rerun only the parts that depend on the state that changed. Showing the
 * images gives smaller sizes, regular weights and narrower paddings; hiding them gives larger
 * sizes and bolder text.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.R;

public class SoccerMatchCellViewHolder extends RecyclerView.ViewHolder
{
    public View root;
    public View content;
    public View topDivider;
    public TextView leftTeam;
    public ImageView leftImage;
    public TextView rightTeam;
    public ImageView rightImage;
    public ViewGroup infoContainer;
    public TextView topInfo;
    public TextView bottomInfo;
    /**
     * Starts false, so the constructor lays out the time-info variant; updateGoalInfoVisibility
     * flips it only on a real change.
     */
    private boolean isGoalInfoVisible = false;

    public SoccerMatchCellViewHolder(View root)
    {
        super(root);

        this.root = root;
        this.content = this.root.findViewById(R.id.content);
        this.topDivider = this.root.findViewById(com.torberel.news360app.R.id.top_divider);
        this.leftTeam = this.root.findViewById(com.torberel.news360app.R.id.left_team);
        this.leftImage = this.root.findViewById(com.torberel.news360app.R.id.left_image);
        this.rightTeam = this.root.findViewById(com.torberel.news360app.R.id.right_team);
        this.rightImage = this.root.findViewById(com.torberel.news360app.R.id.right_image);
        this.infoContainer = this.root.findViewById(com.torberel.news360app.R.id.info_container);
        this.topInfo = this.root.findViewById(com.torberel.news360app.R.id.top_info);
        this.bottomInfo = this.root.findViewById(com.torberel.news360app.R.id.bottom_info);

        // These calls read the views found above, so they must come after the lookups; the images
        // flag here is whatever visibility the inflated layout gave the left image.
        updateTypeFace();
        updateLayout();
        updateHorizontalPaddings();
    }

    private void updateTypeFace()
    {
        final boolean areImagesVisible = areImagesVisible();
        final FontsManager fontsManager = FontsManager.getInstance(root.getContext());
        final Typeface teamTypeFace = fontsManager.getDefaultTypeface(areImagesVisible() ? FontsManager.FontStyle.Regular : FontsManager.FontStyle.SemiBold);
        leftTeam.setTypeface(teamTypeFace);
        rightTeam.setTypeface(teamTypeFace);

        final FontsManager.FontStyle topInfoStyle = areImagesVisible ?
                FontsManager.FontStyle.Regular : FontsManager.FontStyle.Bold;

        topInfo.setTypeface(fontsManager.getTypeface(
                FontsManager.FontFamily.Quantico, topInfoStyle));
    }

    private void updateHorizontalPaddings()
    {

        final int paddingRes = areImagesVisible() ?
                com.torberel.news360app.R.dimen.ap_soccer_match_cell_horizontal_padding_small :
                com.torberel.news360app.R.dimen.ap_soccer_match_cell_horizontal_padding;

        final int contentHorizontalPadding = getResources().getDimensionPixelSize(paddingRes);
        content.setPadding(contentHorizontalPadding, 0, contentHorizontalPadding, 0);
    }

    /**
     * Reapplies sizes, info width, bottom spacing and team margins for the current state;
     * typefaces and paddings are not touched here.
     */
    public void updateLayout()
    {
        updateFontSize();
        updateInfoContainer();
        updateTeamTopMargins();
    }

    private void updateFontSize()
    {

        final int teamDimenId = areImagesVisible() ?
                com.torberel.news360app.R.dimen.ap_soccer_match_cell_team_small : com.torberel.news360app.R.dimen.ap_soccer_match_cell_team;
        final float teamFontSize = getResources().getDimensionPixelSize(teamDimenId);
        leftTeam.setTextSize(TypedValue.COMPLEX_UNIT_PX, teamFontSize);
        rightTeam.setTextSize(TypedValue.COMPLEX_UNIT_PX, teamFontSize);

        final float topInfoFontSize = getResources().getDimensionPixelSize(com.torberel.news360app.R.dimen.ap_soccer_match_cell_info_top);
        topInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, topInfoFontSize);

        updateBottomInfoFont();
    }

    /**
     * Size and weight follow both flags: goal info uses the goals size (its small variant when
     * images show), time info always uses the time size, and only time info with images hidden is
     * Bold; e.g. goal info with images hidden gets the large goals size in Regular.
     */
    private void updateBottomInfoFont()
    {
        final boolean areImagesVisible = areImagesVisible();

        final int infoDimenId = areImagesVisible ?
                com.torberel.news360app.R.dimen.ap_soccer_match_cell_info_goals_small :
                com.torberel.news360app.R.dimen.ap_soccer_match_cell_info_goals;

        final int infoBottomDimen = isGoalInfoVisible ?
                infoDimenId : com.torberel.news360app.R.dimen.ap_soccer_match_cell_info_time;
        final float bottomInfoFontSize = getResources().getDimensionPixelSize(infoBottomDimen);
        bottomInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomInfoFontSize);

        final FontsManager fontsManager = FontsManager.getInstance(root.getContext());

        final FontsManager.FontStyle timeFontStyle = !isGoalInfoVisible && !areImagesVisible ?
                FontsManager.FontStyle.Bold : FontsManager.FontStyle.Regular;

        bottomInfo.setTypeface(fontsManager.getTypeface(FontsManager.FontFamily.Quantico, timeFontStyle));
    }

    private void updateInfoContainer()
    {
        // Changes the container's existing layout params object in place instead of assigning new
        // params.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) infoContainer.getLayoutParams();
        final int infoWidthResId = areImagesVisible() ? com.torberel.news360app.R.dimen.ap_soccer_match_cell_info_width_small : com.torberel.news360app.R.dimen.ap_soccer_match_cell_info_width;
        final int infoContainerWidth = getResources().getDimensionPixelSize(infoWidthResId);
        lp.width = infoContainerWidth;

        updateInfoVerticalSpace();
    }

    private void updateInfoVerticalSpace()
    {
        final ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) bottomInfo.getLayoutParams();
        // Goal spacing is used only for goal info with images hidden; the other three combinations
        // use the time spacing.
        final boolean hasSpace = isGoalInfoVisible && !areImagesVisible();
        final int dimension = hasSpace ? com.torberel.news360app.R.dimen.ap_soccer_match_cell_info_goals_space : com.torberel.news360app.R.dimen.ap_soccer_match_cell_info_time_space;
        final int topMargin = getResources().getDimensionPixelOffset(dimension);
        lp.topMargin = topMargin;
    }

    private void updateTeamTopMargins()
    {
        updateTeamTopMargin(leftTeam);
        updateTeamTopMargin(rightTeam);
    }

    /**
     * Both margins are fixed dimensions that depend on neither flag, so onImagesVisibilityChanged
     * has no need to rerun this.
     */
    private void updateTeamTopMargin(TextView textView)
    {
        final int topMargin = getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.ap_soccer_match_cell_team_top_margin);
        final int bottomMargin = getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.ap_soccer_match_cell_team_bottom_margin);
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        lp.topMargin = topMargin;
        lp.bottomMargin = bottomMargin;
    }

    /**
     * Both setters replace the text on every call, but font and spacing are recomputed only when
     * switching between goal and time info.
     */
    public void setGoalInfo(String info)
    {
        bottomInfo.setText(info);
        updateGoalInfoVisibility(true);
    }

    public void setTimeInfo(String info)
    {
        bottomInfo.setText(info);
        updateGoalInfoVisibility(false);
    }

    protected void updateGoalInfoVisibility(boolean isVisible)
    {
        if (isGoalInfoVisible != isVisible)
        {
            isGoalInfoVisible = isVisible;

            updateBottomInfoFont();
            updateInfoVerticalSpace();
        }
    }

    /**
     * Only the left image is compared, so the right image must stay in step; setting both together
     * here keeps it that way. Hidden images become GONE, so they take no space.
     */
    public void setImagesVisible(boolean isVisible)
    {
        final int visibility = isVisible ? View.VISIBLE : View.GONE;
        if (leftImage.getVisibility() != visibility)
        {
            leftImage.setVisibility(visibility);
            rightImage.setVisibility(visibility);

            onImagesVisibilityChanged();
        }
    }

    /**
     * Reruns each step that reads the images flag, including the bottom info font through
     * updateFontSize and the bottom spacing through updateInfoContainer.
     */
    private void onImagesVisibilityChanged()
    {
        updateTypeFace();
        updateFontSize();
        updateInfoContainer();
        updateHorizontalPaddings();
    }

    /**
     * The left image alone decides the images flag used by every update method.
     */
    public boolean areImagesVisible()
    {
        return leftImage.getVisibility() == View.VISIBLE;
    }

    private Resources getResources()
    {
        return root.getResources();
    }
}
