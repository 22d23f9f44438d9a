/*
 * Turns a flat list of soccer matches into RecyclerView rows. SoccerMatchesDataBuilder first
 * splits the matches into date groups, each holding groups that pair a league with its matches.
 * buildCells then flattens this into one CellInfo per date header, per optional league header and
 * per match. An extra loading row can follow the cells; it has no CellInfo and is recognised only
 * by its position past the end of the list. updateMatches records the old item count and
 * loading-row position before rebuilding, so notifyDataChanges can report just the changed tail.
 * Match and league rows are bound by shared binders, and presses go to the Listener.
 */
package com.torberel.news360app.controller.soccer.details.matches;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.SoccerLeagueCellBinder;
import com.torberel.news360app.controller.cellfactory.headline.SoccerMatchCellBinder;
import com.torberel.news360app.controller.cellfactory.headline.SoccerScheduleDataBuilder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerLeagueCellViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.SoccerMatchCellViewHolder;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerStage;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ViewColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SoccerMatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region Constants

    private static final int VIEW_TYPE_DATE_HEADER = 0;
    private static final int VIEW_TYPE_LEAGUE_HEADER = 1;
    private static final int VIEW_TYPE_MATCH = 2;
    /**
     * Only getItemViewType returns this type, for the position after the last CellInfo; no
     * CellInfo constructor assigns it.
     */
    private static final int VIEW_TYPE_LOADING = 3;

    //endregion

    //region CellInfo

    public class CellInfo {
        /**
         * The constructor used fixes the type, and only the fields that type needs are set; the
         * others stay null.
         */
        int viewType;
        Date date;
        SoccerStage stage;
        SoccerLeague league;
        SoccerMatch match;

        /**
         * Date header cell: the date feeds the Today, Tomorrow or formatted label, and the stage's
         * name is shown beside it.
         */
        public CellInfo(Date date, SoccerStage stage){
            this.viewType = VIEW_TYPE_DATE_HEADER;
            this.date = date;
            this.stage = stage;
        }

        public CellInfo(SoccerLeague league){
            this.viewType = VIEW_TYPE_LEAGUE_HEADER;
            this.league = league;
        }

        public CellInfo(SoccerMatch match){
            this.viewType = VIEW_TYPE_MATCH;
            this.match = match;
        }
    }

    //endregion

    //region Listener

    public interface Listener extends SoccerLeagueCellBinder.Listener {

        /**
         * Called from each match row's click handler; league presses are reported through the
         * methods inherited from SoccerLeagueCellBinder.Listener, which leagueBinder receives.
         */
        void onSoccerMatchPressed(SoccerMatch match);
    }

    //endregion

    //region Fields

    private Context context;
    private Listener listener;
    /**
     * Replaced wholesale by buildCells and reset; holds every row except the trailing loading row.
     */
    private List<CellInfo> cells = new ArrayList<>();
    private SoccerMatchCellBinder matchBinder = new SoccerMatchCellBinder();
    private SoccerLeagueCellBinder leagueBinder = new SoccerLeagueCellBinder();
    /**
     * When true, getItemCount adds one row after the cells for the progress indicator.
     */
    private boolean needLoadingCell = false;
    /**
     * Read only inside buildCells, so a change takes effect at the next updateMatches, not
     * immediately.
     */
    private boolean needLeagueHeaders = false;
    /**
     * Shared by getHeaderDateString, which overwrites its time on every call before reading it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Uses the US locale, so weekday names stay English whatever the device language is.
     */
    private SimpleDateFormat headerDateFormat = new SimpleDateFormat("EEE, dd.MM", Locale.US);

    //endregion

    //region Constructors

    public SoccerMatchesAdapter(Context context){
        this.context = context;
    }

    //endregion

    //region Getters/Setters

    public void setListener(Listener listener){
        // The same listener also goes to both binders, while match taps set up in bindMatchCell
        // read this field directly.
        this.listener = listener;
        matchBinder.setTopInfoOnlyForCurrentMatches(true);
        matchBinder.setListener(this.listener);
        leagueBinder.setListener(listener);
    }

    public void setNeedLeagueHeaders(boolean needLeagueHeaders) {
        this.needLeagueHeaders = needLeagueHeaders;
    }

    //endregion

    //region Modification

    public void reset(){
        // Also turns league headers off, so a caller must call setNeedLeagueHeaders again before
        // the next updateMatches; notifyDataSetChanged fits here because every row disappears at
        // once.
        needLoadingCell = false;
        needLeagueHeaders = false;
        cells = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void updateMatches(List<SoccerMatch> matches, boolean needLoadingCell){
        // Both values are captured before needLoadingCell changes: with 10 cells plus a loading
        // row, oldItemCount is 11 and the old loading row sits at position 10.
        int oldItemCount = getItemCount();

        int oldLoadingCellPosition = -1;
        if(this.needLoadingCell){
            oldLoadingCellPosition = oldItemCount - 1;
        }
        // Must be assigned before rebuildCells, because getItemCount inside notifyDataChanges has
        // to see the new flag.
        this.needLoadingCell = needLoadingCell;
        rebuildCells(matches, oldItemCount, oldLoadingCellPosition);
    }

    private void rebuildCells(List<SoccerMatch> matches, int oldItemCount, int oldLoadingCellPosition) {
        buildCells(matches);
        notifyDataChanges(oldItemCount, oldLoadingCellPosition);
    }

    private void buildCells(List<SoccerMatch> matches) {
        // A fresh builder is made on each call, and the full match list is regrouped each time
        // rather than appended to the existing cells.
        SoccerMatchesDataBuilder builder = new SoccerMatchesDataBuilder();

        List<SoccerMatchesDataBuilder.DateGroup> dateGroups = builder.build(matches);

        cells = new ArrayList<>();

        for(SoccerMatchesDataBuilder.DateGroup dateGroup: dateGroups) {
            // Every date group starts with its header, even when league headers are off.
            cells.add(new CellInfo(dateGroup.date, dateGroup.stage));
            for(SoccerScheduleDataBuilder.Group group: dateGroup.groups) {
                if(needLeagueHeaders){
                    cells.add(new CellInfo(group.league));
                }
                for (SoccerMatch match : group.matches) {
                    cells.add(new CellInfo(match));
                }
            }
        }
    }

    private void notifyDataChanges(int oldItemCount, int oldLoadingCellPosition) {
        // Compares the new total, cells plus any loading row, with the old one; only the tail is
        // reported, and positions before the old end are treated as unchanged.
        int itemsDiff = getItemCount() - oldItemCount;

        if(itemsDiff >= 0){
            // Growth example: 11 rows with loading at 10 becoming 16 rows gives a diff of 5, so
            // position 10 is marked changed (it now holds a header or match) and positions 11 to
            // 15 are inserted; a diff of 0 inserts nothing.
            if(oldLoadingCellPosition != -1) {
                notifyItemChanged(oldLoadingCellPosition);
            }
            notifyItemRangeInserted(oldItemCount, itemsDiff);
        }
        else {
            // Shrink example: 11 rows becoming 8 gives a diff of -3; if a loading row remains, it
            // is the new last row at position 7 and is refreshed, then 3 rows from position 8 are
            // removed.
            if(needLoadingCell) {
                notifyItemChanged(oldItemCount + itemsDiff - 1);
            }
            notifyItemRangeRemoved(oldItemCount + itemsDiff, -itemsDiff);
        }
    }

    //endregion

    //region Creation

    @Override
    public int getItemViewType(int position) {
        // Positions past the cells can only be the loading row, which exists only while
        // needLoadingCell is true.
        return position < cells.size() ? cells.get(position).viewType : VIEW_TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){
            case VIEW_TYPE_MATCH: {
                viewHolder = createSoccerMatchViewHolder(parent);
                break;
            }
            case VIEW_TYPE_DATE_HEADER:{
                viewHolder = createSoccerMatchDateHeaderViewHolder(parent);
                break;
            }
            case VIEW_TYPE_LOADING: {
                viewHolder = createLoadingViewHolder(parent);
                break;
            }
            case VIEW_TYPE_LEAGUE_HEADER: {
                viewHolder = createSoccerLeagueViewHolder(parent);
                break;
            }
        }
        return viewHolder;
    }

    private SoccerMatchCellViewHolder createSoccerMatchViewHolder(ViewGroup parent) {
        View parentView = inflateCell(R.layout.action_promo_match_cell, parent);
        // The inflated root is cast to FrameLayout, so the layout's root must be one.
        SoccerMatchCellViewHolder viewHolder = new SoccerMatchCellViewHolder((FrameLayout)parentView);
        viewHolder.topDivider.setVisibility(View.GONE);
        // The holder is stored as a tag under cell_holder so code that has only the view can reach
        // it; the divider is hidden, and the row height is fixed from soccer_match_cell_height
        // regardless of the layout's own value.
        parentView.setTag(R.id.cell_holder, viewHolder);
        parentView.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.soccer_match_cell_height);

        return viewHolder;
    }

    private SoccerMatchHeaderCellViewHolder createSoccerMatchDateHeaderViewHolder(ViewGroup parent) {
        View parentView = inflateCell(R.layout.soccer_match_header_cell, parent);
        return new SoccerMatchHeaderCellViewHolder(parentView);
    }

    private SoccerLeagueCellViewHolder createSoccerLeagueViewHolder(ViewGroup parent) {
        View parentView = inflateCell(R.layout.action_promo_league_cell, parent);
        return new SoccerLeagueCellViewHolder(parentView);
    }

    private RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent) {
        View parentView = inflateCell(R.layout.personalized_intro_loading_cell, parent);
        return new LoadingViewHolder(parentView);
    }

    private View inflateCell(int cellId, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attach set to false gives correct layout params while leaving
        // attachment to the RecyclerView.
        return inflater.inflate(cellId, parent, false);
    }

    //endregion

    //region Rebinding

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type, which onCreateViewHolder got from getItemViewType,
        // so each cast matches the holder created for that type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MATCH: {
                bindMatchCell((SoccerMatchCellViewHolder) holder, position);
                break;
            }
            case VIEW_TYPE_DATE_HEADER: {
                bindMatchDateHeaderCell((SoccerMatchHeaderCellViewHolder)holder, position);
                break;
            }
            case VIEW_TYPE_LOADING: {
                bindLoadingCell((LoadingViewHolder) holder);
                break;
            }
            case VIEW_TYPE_LEAGUE_HEADER: {
                bindLeagueHeaderCell((SoccerLeagueCellViewHolder)holder, position);
                break;
            }
        }
    }

    private void bindMatchCell(SoccerMatchCellViewHolder holder, int position) {
        CellInfo info = cells.get(position);
        SoccerMatch match = info.match;
        matchBinder.bindSoccerCell(holder, match);
        matchBinder.applyColorScheme(holder);
        // The click listener is replaced on every bind so a recycled row reports its current
        // match; while the adapter has no listener, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSoccerMatchPressed(match);
                }
            }
        });
    }

    private void bindMatchDateHeaderCell(SoccerMatchHeaderCellViewHolder holder, int position) {
        CellInfo info = cells.get(position);
        String headerDateString = getHeaderDateString(info);
        holder.dateTextView.setText(headerDateString);
        holder.stageTextView.setText(info.stage.getName());
        updateSoccerMathDateHeaderColors(holder);
    }

    private String getHeaderDateString(CellInfo info){
        // The shared calendar is loaded with the current date to read today's day of year and
        // year, then reloaded with the header date.
        calendar.setTime(getCurrentDate());
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(info.date);
        int headerDateDay = calendar.get(Calendar.DAY_OF_YEAR);
        boolean isCurrentYear = currentYear == calendar.get(Calendar.YEAR);

        if (today == headerDateDay && isCurrentYear) {
            return context.getString(R.string.soccer_header_today);
        }
        // Tomorrow is recognised only within the same year: a header for the first day of next
        // year, viewed on the last day of this one, fails isCurrentYear and falls back to the
        // formatted date.
        if (today + 1 == headerDateDay && isCurrentYear) {
            return context.getString(R.string.soccer_header_tomorrow);
        }
        return headerDateFormat.format(info.date);
    }

    /**
     * Source of today for the header labels; a subclass can override it to supply a fixed date.
     */
    protected Date getCurrentDate() {
        return new Date();
    }

    private void updateSoccerMathDateHeaderColors(SoccerMatchHeaderCellViewHolder holder){
        // Colors come from the scheme current at bind time, so rebinding a header applies a
        // changed scheme.
        MainColorScheme colorScheme = getMainColorScheme(holder.root.getContext());
        holder.dateTextView.setTextColor(colorScheme.getSoccerPopularHeaderColor());
        holder.stageTextView.setTextColor(colorScheme.getSoccerHintHeaderColor());
    }

    public ColorSchemeManager getColorSchemeManager(Context context){
        return ColorSchemeManager.getInstance(context);
    }

    private MainColorScheme getMainColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }

    private void bindLeagueHeaderCell(SoccerLeagueCellViewHolder holder, int position) {
        CellInfo info = cells.get(position);
        leagueBinder.bind(holder, info.league, true);
        leagueBinder.applyColorScheme(holder);

        int topMargin = 0;
        // Adds an 8 dp gap above a league header unless it is at the top or sits directly under a
        // date header; the margin is written in both cases because a recycled holder keeps its
        // previous value.
        if(position >= 1 && cells.get(position - 1).viewType != VIEW_TYPE_DATE_HEADER){
            topMargin = (int)UIUtils.convertDipToPixels(8.f);
        }
        ((ViewGroup.MarginLayoutParams)holder.root.getLayoutParams()).topMargin = topMargin;
    }

    private void bindLoadingCell(LoadingViewHolder holder) {
        ViewColorUtils.updateProgressBarColor(holder.progressBar);
    }

    //endregion

    //region Item count

    @Override
    public int getItemCount() {
        // The loading row adds one to the count but has no entry in cells.
        return cells.size() + (needLoadingCell ? 1 : 0);
    }

    //endregion

    //region ViewHolder

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar)itemView.findViewById(R.id.loader);
        }
    }

    //endregion

    public class SoccerMatchHeaderCellViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public TextView dateTextView;
        public TextView stageTextView;

        public SoccerMatchHeaderCellViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            dateTextView = (TextView) itemView.findViewById(R.id.date);
            stageTextView = (TextView) itemView.findViewById(R.id.stage);
        }
    }
}
