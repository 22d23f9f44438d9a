/*
 * Turns a list of match comments into RecyclerView rows: an optional loading row at position 0,
 * then a header row and a body row for each comment, in list order. Rows are rebuilt from scratch
 * on each setComments call. Both comment row types are filled by one shared
 * SoccerCommentCellBinder. Change notifications are worked out from the old and new row counts,
 * not from a per-item diff.
 */
package com.torberel.news360app.controller.soccer.details.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.soccer.comments.SoccerComment;

import java.util.ArrayList;
import java.util.List;

public class SoccerCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_LOADING = 0;

    private static final int VIEW_TYPE_COMMENT_HEADER = 1;

    private static final int VIEW_TYPE_COMMENT = 2;

    private SoccerCommentCellBinder commentCellBinder = new SoccerCommentCellBinder();

    /**
     * Replaced only by buildCells; any loading row sits at index 0.
     */
    private List<CellInfo> cells = new ArrayList<>();

    private Context context;

    /**
     * Read at bind time, so a change shows on rows bound afterwards.
     */
    private String leftTeamId;

    /**
     * Only read in buildCells, so a change takes effect on the next setComments call.
     */
    private boolean needLoadingCell;

    public SoccerCommentsAdapter(Context context) {
        this.context = context;
    }

    public void setLeftTeamId(String leftTeamId) {
        this.leftTeamId = leftTeamId;
    }

    public void setNeedLoadingCell(boolean enabled) {
        this.needLoadingCell = enabled;
    }

    /**
     * The field is swapped before notifying, so the RecyclerView reads the new rows during the
     * update.
     */
    public void setComments(List<SoccerComment> comments) {
        List<CellInfo> previousCells = cells;
        cells = buildCells(comments);
        updateCells(cells, previousCells);
    }

    /**
     * The comment-row counts leave out the loading row. When they do not shrink, the loading row
     * is reported as removed or inserted at 0, and the extra rows as inserted at the top, just
     * after any loading row. Existing rows are not reported as changed, and any shrink falls back
     * to a full refresh. Example: old rows are a loading row plus 4 and new rows are 8 with no
     * loading row, so item 0 is removed and 4 rows are inserted from 0.
     */
    private void updateCells(List<CellInfo> cells, List<CellInfo> previousCells) {
        boolean prevHasLoadingCell = previousCells.size() > 0 && previousCells.get(0).viewType == VIEW_TYPE_LOADING;
        boolean currentHasLoadingCell = cells.size() > 0 && cells.get(0).viewType == VIEW_TYPE_LOADING;

        int prevSize = previousCells.size() - (prevHasLoadingCell ? 1 : 0);
        int currentSize = cells.size() - (currentHasLoadingCell ? 1 : 0);

        if (currentSize >= prevSize) {
            if (prevHasLoadingCell) {
                notifyItemRemoved(0);
            }

            if (currentHasLoadingCell) {
                notifyItemInserted(0);
            }

            notifyItemRangeInserted(currentHasLoadingCell ? 1 : 0, currentSize - prevSize);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Each comment yields two rows, so n comments give 2n rows, plus one when the loading row is
     * enabled.
     */
    private List<CellInfo> buildCells(List<SoccerComment> comments) {
        List<CellInfo> cells = new ArrayList<>();

        if (needLoadingCell) {
            cells.add(new CellInfo(VIEW_TYPE_LOADING));
        }

        for (SoccerComment comment : comments) {
            cells.add(new CellInfo(comment, VIEW_TYPE_COMMENT_HEADER));
            cells.add(new CellInfo(comment, VIEW_TYPE_COMMENT));
        }

        return cells;
    }

    @Override
    public int getItemViewType(int position) {
        return cells.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the three view-type constants produce a holder; any other value yields null.
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                return createLoadingViewHolder(parent);
            case VIEW_TYPE_COMMENT_HEADER:
                return createCommentHeaderViewHolder(parent);
            case VIEW_TYPE_COMMENT:
                return createCommentViewHolder(parent);
        }
        return null;
    }

    private RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent) {
        View view = inflateCell(R.layout.soccer_comment_loading, parent);
        return new LoadingViewHolder(view);
    }

    private SoccerCommentHeaderCellViewHolder createCommentHeaderViewHolder(ViewGroup parent) {
        View cell = inflateCell(R.layout.soccer_comment_header_cell, parent);
        return new SoccerCommentHeaderCellViewHolder(cell);
    }

    private SoccerCommentCellViewHolder createCommentViewHolder(ViewGroup parent) {
        FrameLayout cell = (FrameLayout) inflateCell(R.layout.soccer_comment_cell, parent);
        return new SoccerCommentCellViewHolder(cell);
    }

    private View inflateCell(int layoutId, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case VIEW_TYPE_COMMENT_HEADER:
                bindCommentHeaderCell((SoccerCommentHeaderCellViewHolder) holder, position);
                break;
            case VIEW_TYPE_COMMENT:
                bindCommentCell((SoccerCommentCellViewHolder) holder, position);
                break;
        }
    }

    private void bindCommentHeaderCell(SoccerCommentHeaderCellViewHolder holder, int position) {
        CellInfo cell = cells.get(position);
        commentCellBinder.bind(holder, cell.comment);
        commentCellBinder.applyColorScheme(holder);
    }

    private void bindCommentCell(SoccerCommentCellViewHolder holder, int position) {
        CellInfo cell = cells.get(position);
        commentCellBinder.bind(holder, cell.comment, leftTeamId);
        commentCellBinder.applyColorScheme(holder);
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One row: its view type and, for the two comment types, the comment it shows. The loading row
     * keeps a null comment.
     */
    public static class CellInfo {
        int viewType;
        SoccerComment comment;

        public CellInfo(int viewType) {
            this.viewType = viewType;
        }

        public CellInfo(SoccerComment comment, int viewType) {
            this.viewType = viewType;
            this.comment = comment;
        }
    }
}
