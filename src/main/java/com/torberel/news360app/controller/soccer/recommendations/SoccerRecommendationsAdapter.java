/*
 * Turns a flat list of soccer entities into a sectioned RecyclerView list. setEntities groups the
 * entities through SoccerRecommendationsBuilder and flattens each league group into rows: a
 * divider, the league row, a divider, its team rows, a divider, a "more" row, a divider and a
 * spacer. A hint header comes first and an optional footer last. onCreateViewHolder picks a layout
 * by view type. onBindViewHolder colours each row from the application colour scheme, hands league
 * and team rows to the shared SoccerEntityCellBinder, and makes "more" rows report their league to
 * the listener.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    interface Listener {
        void onLoadMoreClick(SoccerLeague league);
    }


    /**
     * View type ids, stored in CellInfo.viewType and returned by getItemViewType.
     */
    protected static final int HINT_HEADER_CELL_TYPE = 0;
    protected static final int HINT_FOOTER_CELL_TYPE = 1;
    protected static final int LEAGUE_CELL_TYPE = 2;
    protected static final int TEAM_CELL_TYPE = 3;
    protected static final int MORE_CELL_TYPE = 4;
    protected static final int DIVIDER_CELL_TYPE = 5;
    protected static final int SPACE_CELL_TYPE = 6;

    protected Context context;
    protected List<CellInfo> cells;
    protected Listener listener;
    /**
     * Read on each header bind, so a change shows once the header is rebound.
     */
    private boolean needHeaderExtraTopSpace;
    /**
     * Read only while building cells, so a change takes effect on the next setEntities.
     */
    private boolean needFooter = true;

    protected SoccerEntityCellBinder binder;

    private final SoccerRecommendationsAdapterHelper helper = new SoccerRecommendationsAdapterHelper();


    public SoccerRecommendationsAdapter(Context context, SoccerEntityCellBinder binder) {
        this.cells = new ArrayList<>();
        this.context = context;
        this.binder = binder;

        // These settings change the binder that was passed in, so any other user of the same
        // binder gets them too: league rows show a fixed subtitle and team rows none.
        binder.setLeagueSubtitle(context.getResources().getString(R.string.soccer_recommendations_league_subtitle));
        binder.setShowTeamSubtitles(false);
    }


    public void setNeedHeaderExtraTopSpace(boolean needHeaderExtraTopSpace) {
        this.needHeaderExtraTopSpace = needHeaderExtraTopSpace;
    }

    public void setNeedFooter(boolean needFooter) {
        this.needFooter = needFooter;
    }

    public void setListener(SoccerRecommendationsAdapter.Listener listener) {
        this.listener = listener;
    }

    public void setEntities(List<SoccerEntity> entities) {
        buildCells(entities);
        // The whole list is rebuilt and fully invalidated, with no per-item change notifications.
        notifyDataSetChanged();
    }

    private void buildCells(List<SoccerEntity> entities) {
        SoccerRecommendationsBuilder builder = new SoccerRecommendationsBuilder();
        List<SoccerRecommendationsBuilder.TeamGroup> groups = builder.build(entities);

        // Example: one group with two teams gives header, divider, league, divider, team, team,
        // divider, more, divider, spacer and footer, which is 11 rows. If the builder returns no
        // groups, only the header and footer remain.
        cells = new ArrayList<>();

        cells.add(new CellInfo(HINT_HEADER_CELL_TYPE));

        for (SoccerRecommendationsBuilder.TeamGroup group: groups) {
            cells.add(new CellInfo(DIVIDER_CELL_TYPE));
            cells.add(new CellInfo(group.league));
            cells.add(new CellInfo(DIVIDER_CELL_TYPE));

            for (SoccerTeam team: group.teams) {
                cells.add(new CellInfo(team));
            }

            cells.add(new CellInfo(DIVIDER_CELL_TYPE));
            // The league constructor sets LEAGUE_CELL_TYPE, so the type is overridden here while
            // the league is kept for the click callback.
            final CellInfo more = new CellInfo(group.league);
            more.viewType = MORE_CELL_TYPE;
            cells.add(more);
            cells.add(new CellInfo(DIVIDER_CELL_TYPE));
            cells.add(new CellInfo(SPACE_CELL_TYPE));
        }

        if (needFooter) {
            cells.add(new CellInfo(HINT_FOOTER_CELL_TYPE));
        }
    }


    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == HINT_HEADER_CELL_TYPE) {
            View contentView = helper.inflateCell(R.layout.soccer_recommendations_hint_header, parent);
            holder = new HintHolder(contentView);
        } else if (viewType == HINT_FOOTER_CELL_TYPE) {
            View contentView = helper.inflateCell(R.layout.soccer_recommendations_hint_footer, parent);
            holder = new HintFooter(contentView);
        } else if (viewType == LEAGUE_CELL_TYPE) {
            // League and team rows share a layout. League rows differ only in a semi-bold title
            // set here, which replaces the holder's default typeface.
            View contentView = helper.inflateCell(R.layout.soccer_recommendation_cell, parent);

            SoccerEntityCellHolder soccerCell = new SoccerEntityCellHolder(contentView);
            Typeface typeface = FontsManager.getInstance(context).getDefaultTypeface(FontsManager.FontStyle.SemiBold);
            soccerCell.title.setTypeface(typeface);

            holder = soccerCell;
        } else if (viewType == TEAM_CELL_TYPE) {
            View contentView = helper.inflateCell(R.layout.soccer_recommendation_cell, parent);
            holder = new SoccerEntityCellHolder(contentView);
        } else if (viewType == MORE_CELL_TYPE) {
            View contentView = helper.inflateCell(R.layout.soccer_recommendations_more_cell, parent);
            holder = new MoreHolder(contentView);
        } else if (viewType == DIVIDER_CELL_TYPE) {
            View dividerView = createDividerView(parent.getContext());
            holder = new DividerHolder(dividerView);
        } else if (viewType == SPACE_CELL_TYPE) {
            View spaceView = createSpaceView(parent.getContext());
            holder = new SpaceHolder(spaceView);
        }

        return holder;
    }

    private View createDividerView(Context context) {
        View dividerView = new View(context);
        // A 1 dp line converted to pixels and truncated to an int; its colour is set on bind.
        dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.convertDipToPixels(1f)));

        return dividerView;
    }

    private View createSpaceView(Context context) {
        View spaceView = new View(context);
        // A 10 dp gap between league groups. It is never bound, so it stays uncoloured.
        spaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.convertDipToPixels(10f)));

        return spaceView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type. Spacer rows need no binding and fall through every
        // branch.
        if (holder.getItemViewType() == LEAGUE_CELL_TYPE) {
            SoccerEntityCellHolder disciplineCell = (SoccerEntityCellHolder) holder;
            CellInfo disciplineCellInfo = cells.get(position);

            // League rows get medium padding and team rows default padding; padding is reapplied
            // on each bind.
            helper.applyPadding(disciplineCell, helper.getMediumPadding());

            binder.bindSoccerCell(disciplineCell, disciplineCellInfo.league);
        } else if (holder.getItemViewType() == TEAM_CELL_TYPE) {
            SoccerEntityCellHolder categoryCell = (SoccerEntityCellHolder) holder;
            CellInfo categoryCellInfo = cells.get(position);

            helper.applyPadding(categoryCell, helper.getDefaultPadding());

            binder.bindSoccerCell(categoryCell, categoryCellInfo.team);
        } else if (holder.getItemViewType() == HINT_HEADER_CELL_TYPE) {
            HintHolder headerHolder = (HintHolder) holder;

            updateHintHeaderTopPadding(headerHolder);
            updateHintHeaderColors(headerHolder);
        } else if (holder.getItemViewType() == HINT_FOOTER_CELL_TYPE) {
            HintFooter footerHolder = (HintFooter) holder;

            updateHintFooterColors(footerHolder);
        } else if (holder.getItemViewType() == DIVIDER_CELL_TYPE) {
            DividerHolder dividerHolder = (DividerHolder) holder;

            updateDividerColors(dividerHolder);
        } else if (holder.getItemViewType() == MORE_CELL_TYPE) {
            MoreHolder moreHolder = (MoreHolder) holder;
            CellInfo moreCellInfo = cells.get(position);

            updateMoreColors(moreHolder);
            updateMoreListener(moreHolder, moreCellInfo);
        }
    }


    private void updateHintHeaderTopPadding(HintHolder holder) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.title.getLayoutParams();
        // 17 dp of extra space above the header title when requested, otherwise 0. It is written
        // into the title's existing layout params.
        int topMarginDp = needHeaderExtraTopSpace ? 17 : 0;
        layoutParams.topMargin = (int) UIUtils.convertDipToPixels(topMarginDp);
    }

    private void updateHintHeaderColors(HintHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme();
        holder.title.setTextColor(colorScheme.getSoccerHintHeaderColor());
    }

    private void updateHintFooterColors(HintFooter holder) {
        MainColorScheme mainColorScheme = getMainColorScheme();
        // The footer uses the same text colour as the header.
        holder.title.setTextColor(mainColorScheme.getSoccerHintHeaderColor());

        Drawable ballDrawable = mainColorScheme.getSoccerRecommendationsBallDrawable();
        holder.setBallDrawable(ballDrawable);
    }

    private void updateDividerColors(DividerHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme();
        int dividerColor = colorScheme.getSoccerRecommendationsDividerColor();

        holder.itemView.setBackgroundColor(dividerColor);
    }

    private void updateMoreColors(MoreHolder holder) {
        MainColorScheme colorScheme = getMainColorScheme();
        int backgroundColor = colorScheme.getSoccerCellBackground();

        Context context = holder.itemView.getContext();
        int textColor = ContextCompat.getColor(context, R.color.accent_color);

        holder.textView.setBackgroundColor(backgroundColor);
        holder.textView.setTextColor(textColor);
    }

    private void updateMoreListener(MoreHolder holder, final CellInfo cellInfo) {
        // A new listener is set on each bind and captures this row's CellInfo, so a reused "more"
        // row reports the league it currently shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLoadMoreClick(cellInfo.league);
                }
            }

        });
    }


    public class HintHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public HintHolder(View contentView) {
            super(contentView);

            title = contentView.findViewById(R.id.title);

            Typeface typeface = FontsManager.getInstance(contentView.getContext()).getDefaultTypeface();
            title.setTypeface(typeface);
        }

    }

    public class HintFooter extends RecyclerView.ViewHolder {

        public TextView title;

        public HintFooter(View contentView) {
            super(contentView);

            title = contentView.findViewById(R.id.title);

            Typeface typeface = FontsManager.getInstance(contentView.getContext()).getDefaultTypeface();
            title.setTypeface(typeface);
        }

        private void setBallDrawable(Drawable ballDrawable) {
            // The formatted footer string must contain the [BALL] marker. If it does not, indexOf
            // returns -1 and setSpan throws on the negative start.
            String text = title.getResources().getString(R.string.soccer_recommendations_hint_footer, GlobalDefs.APP_NAME);
            String TEMPLATE = "[BALL]";
            int index = text.indexOf(TEMPLATE);

            // An ImageSpan needs bounds set on its drawable; the drawable's intrinsic size is
            // used.
            ballDrawable.setBounds(0, 0, ballDrawable.getIntrinsicWidth(), ballDrawable.getIntrinsicHeight());

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(text);
            // The span covers the 6 characters of [BALL], so the drawable is drawn in their place,
            // aligned to the text baseline.
            ssb.setSpan(new ImageSpan(ballDrawable, ImageSpan.ALIGN_BASELINE), index, index + TEMPLATE.length(), 0);

            title.setText(ssb);
        }

    }

    public class MoreHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public MoreHolder(View contentView) {
            super(contentView);

            // The "more" layout's root view must itself be a TextView, or this cast fails.
            textView = (TextView) contentView;
        }

    }

    public class DividerHolder extends RecyclerView.ViewHolder {

        public DividerHolder(View itemView) {
            super(itemView);
        }

    }

    public class SpaceHolder extends RecyclerView.ViewHolder {

        public SpaceHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * One list row. League rows and "more" rows carry league; team rows carry team; the other
     * types carry neither.
     */
    public class CellInfo {

        int viewType;
        SoccerLeague league;
        SoccerTeam team;

        public CellInfo(int viewType) {
            this.viewType = viewType;
        }

        public CellInfo(SoccerLeague league) {
            super();
            viewType = LEAGUE_CELL_TYPE;
            this.league = league;
        }

        public CellInfo(SoccerTeam team) {
            super();
            viewType = TEAM_CELL_TYPE;
            this.team = team;
        }

    }


    private ColorSchemeManager getColorSchemeManager() {
        ColorSchemeManager colorSchemeManager = ColorSchemeManager.getInstance(context);
        return colorSchemeManager;
    }

    /**
     * Resolved with the adapter's context on each bind, so scheme changes apply to rows bound
     * afterwards.
     */
    private MainColorScheme getMainColorScheme() {
        ColorSchemeManager colorSchemeManager = getColorSchemeManager();

        MainColorScheme mainColorScheme = colorSchemeManager.getApplicationColorScheme().getMainColorScheme();

        return mainColorScheme;
    }
}
