/*
 * A RecyclerView adapter that lists soccer entities and, when requested, a trailing row with a
 * progress bar. Positions 0..n-1 map straight to the entities, and position n is the loading row
 * whenever needLoadingCell is set. Cells are inflated through the shared helper and filled by the
 * injected binder. reload always refreshes the whole list, while setEntities tries to announce
 * only the appended range.
 */
package com.torberel.news360app.controller.soccer.recommendations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.soccer.SoccerEntity;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.ArrayList;
import java.util.List;

public class SoccerRecommendationsSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class LoadingHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar)itemView.findViewById(R.id.loader);
        }
    }

    /**
     * View types returned by getItemViewType; any type other than the loading type gets a soccer
     * cell.
     */
    protected static final int LOADING_CELL_TYPE = 0;
    protected static final int SOCCER_CELL_TYPE = 1;

    protected Context context;

    protected SoccerEntityCellBinder binder;
    private final SoccerRecommendationsAdapterHelper helper = new SoccerRecommendationsAdapterHelper();

    /**
     * Both reload and setEntities store the caller's list itself, so later changes to that list
     * reach the adapter without a notification.
     */
    protected List<SoccerEntity> entities = new ArrayList<>();
    private boolean needLoadingCell = false;

    public SoccerRecommendationsSearchAdapter(Context context, SoccerEntityCellBinder binder) {
        this.context = context;
        this.binder = binder;
    }

    public void reload(List<SoccerEntity> entities, boolean needLoadingCell) {
        this.entities = entities;
        this.needLoadingCell = needLoadingCell;

        notifyDataSetChanged();
    }

    public void setEntities(List<SoccerEntity> entities, boolean needLoadingCell) {
        // Counts are taken before the swap so the change in rows can be computed.
        int oldCount = getItemCount();
        int oldEntityCount = this.entities.size();
        boolean hadLoadingCell = this.needLoadingCell;

        this.entities = entities;
        this.needLoadingCell = needLoadingCell;

        int add = getItemCount() - oldCount;
        // A range insert is announced only if rows were added and the loading row did not turn
        // into an entity. E.g. 10 entities plus loading row to 15 plus loading row: old count 11,
        // new 16, add 5, inserted at index 10, and the loading row moves to 15. Going from 10 plus
        // loading row to 15 without it adds 4 rows but changes row 10, so everything is refreshed;
        // shrinking or equal counts also refresh everything.
        if (add > 0 && (needLoadingCell || !hadLoadingCell)) {
            notifyItemRangeInserted(oldEntityCount, add);
        } else {
            notifyDataSetChanged();
        }
    }

    public List<SoccerEntity> getEntities() {
        return entities;
    }

    public boolean needLoadingCell() {
        return needLoadingCell;
    }

    @Override
    public int getItemCount() {
        // One extra row for the loading cell.
        return entities.size() + (needLoadingCell ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int cellType = LOADING_CELL_TYPE;
        if (!isLoadingCell(position)) {
            cellType = SOCCER_CELL_TYPE;
        }
        return cellType;
    }

    private boolean isLoadingCell(int position) {
        // The loading row is always the last position.
        return needLoadingCell() && (position == getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == LOADING_CELL_TYPE) {
            view = helper.inflateCell(R.layout.personalized_intro_loading_cell, parent);
            holder = new LoadingHolder(view);
        } else {
            view = helper.inflateCell(R.layout.soccer_recommendation_cell, parent);
            holder = new SoccerEntityCellHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == SOCCER_CELL_TYPE) {
            SoccerEntityCellHolder entityHolder = (SoccerEntityCellHolder) holder;

            int index = getSoccerIndex(position);
            SoccerEntity entity = entities.get(index);
            binder.bindSoccerCell(entityHolder, entity);
            // Padding uses the entity index and the entity count, which leaves out the loading
            // row.
            helper.updateEntityPadding(entityHolder, index, entities.size());
        } else if (holder.getItemViewType() == LOADING_CELL_TYPE) {

            updateLoadingColors((LoadingHolder) holder);
        }
    }

    private void updateLoadingColors(LoadingHolder holder) {

        ViewColorUtils.updateProgressBarColor(holder.progressBar);
    }

    private int getSoccerIndex(int position) {
        // Identity mapping, because no header rows come before the entities.
        return position;
    }
}
