/*
 * Stand-in for thoughtbot's expandable-recycler-view (1.0 is built on the android.support
 * RecyclerView, not androidx), written from the app's adapters. It does the real work on an
 * androidx RecyclerView: groups are shown collapsed at first; each group row is followed by its
 * children while expanded; clicking a group row toggles it, and the children rows are inserted or
 * removed with notifyItemRangeInserted/Removed. View types: a group row is GROUP (2) unless
 * getGroupViewType says otherwise, a child row is whatever getChildViewType answers (CHILD, 1, by
 * default); isGroup/isChild tell which kind a view type is.
 */
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {

    protected final List<? extends ExpandableGroup> groups;
    private final boolean[] expanded;

    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    // ---- flat position <-> (group, child) ----

    private int visibleChildCount(int groupIndex) {
        return expanded[groupIndex] ? groups.get(groupIndex).getItemCount() : 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += 1 + visibleChildCount(i);
        }
        return count;
    }

    /**
     * The group and child index shown at a flat position.
     *
     * @throws IndexOutOfBoundsException if the position is not in the flat list
     */
    public ExpandableListPosition getUnflattenedPosition(int flatPos) {
        int start = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (flatPos == start) {
                return new ExpandableListPosition(i, -1, flatPos, ExpandableListPosition.GROUP);
            }
            int children = visibleChildCount(i);
            if (flatPos <= start + children) {
                return new ExpandableListPosition(i, flatPos - start - 1, flatPos, ExpandableListPosition.CHILD);
            }
            start += 1 + children;
        }
        throw new IndexOutOfBoundsException("Flat position " + flatPos + " out of " + start);
    }

    /**
     * The flat position of a group's row.
     */
    public int getFlattenedGroupIndex(int groupIndex) {
        int flat = 0;
        for (int i = 0; i < groupIndex; i++) {
            flat += 1 + visibleChildCount(i);
        }
        return flat;
    }

    /**
     * The flat position of a child row; only meaningful while its group is expanded.
     */
    public int getFlattenedChildIndex(int groupIndex, int childIndex) {
        return getFlattenedGroupIndex(groupIndex) + 1 + childIndex;
    }

    // ---- view types ----

    @Override
    public int getItemViewType(int position) {
        ExpandableListPosition listPos = getUnflattenedPosition(position);
        ExpandableGroup group = groups.get(listPos.groupPos);
        if (listPos.type == ExpandableListPosition.GROUP) {
            return getGroupViewType(position, group);
        }
        return getChildViewType(position, group, listPos.childPos);
    }

    public int getGroupViewType(int position, ExpandableGroup group) {
        return ExpandableListPosition.GROUP;
    }

    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return ExpandableListPosition.CHILD;
    }

    public boolean isGroup(int viewType) {
        return viewType == ExpandableListPosition.GROUP;
    }

    public boolean isChild(int viewType) {
        return viewType == ExpandableListPosition.CHILD;
    }

    // ---- holders ----

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroup(viewType)) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        if (isChild(viewType)) {
            return onCreateChildViewHolder(parent, viewType);
        }
        throw new IllegalArgumentException("viewType " + viewType + " is neither a group nor a child type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPos = getUnflattenedPosition(position);
        ExpandableGroup group = groups.get(listPos.groupPos);
        int viewType = getItemViewType(position);
        if (isGroup(viewType)) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (expanded[listPos.groupPos]) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else if (isChild(viewType)) {
            onBindChildViewHolder((CVH) holder, position, group, listPos.childPos);
        }
    }

    // ---- expand / collapse ----

    public boolean isGroupExpanded(ExpandableGroup group) {
        int index = indexOf(group);
        return index >= 0 && expanded[index];
    }

    /**
     * @param flatPos the flat position of a group row (a child row answers for its group)
     */
    public boolean isGroupExpanded(int flatPos) {
        return expanded[getUnflattenedPosition(flatPos).groupPos];
    }

    /**
     * A click on a group row toggles the group.
     *
     * @return true if the group is expanded now
     */
    @Override
    public boolean onGroupClick(int flatPos) {
        return toggleGroup(flatPos);
    }

    /**
     * Expands a collapsed group or collapses an expanded one.
     *
     * @param flatPos the flat position of the group row (a child row toggles its group)
     * @return true if the group is expanded now
     */
    public boolean toggleGroup(int flatPos) {
        return toggleGroupAt(getUnflattenedPosition(flatPos).groupPos);
    }

    /**
     * @return true if the group is expanded now
     * @throws IllegalArgumentException if the group is not one of this adapter's
     */
    public boolean toggleGroup(ExpandableGroup group) {
        int index = indexOf(group);
        if (index < 0) {
            throw new IllegalArgumentException("Group is not in this adapter: " + group);
        }
        return toggleGroupAt(index);
    }

    private boolean toggleGroupAt(int groupIndex) {
        int positionStart = getFlattenedGroupIndex(groupIndex) + 1;
        int itemCount = groups.get(groupIndex).getItemCount();
        expanded[groupIndex] = !expanded[groupIndex];
        if (expanded[groupIndex]) {
            onGroupExpanded(positionStart, itemCount);
        } else {
            onGroupCollapsed(positionStart, itemCount);
        }
        return expanded[groupIndex];
    }

    /**
     * Called after a group was expanded.
     *
     * @param positionStart the flat position of the group's first child (the group row is at
     *                      positionStart - 1)
     * @param itemCount     the number of child rows now shown
     */
    public void onGroupExpanded(int positionStart, int itemCount) {
        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    /**
     * Called after a group was collapsed.
     *
     * @param positionStart the flat position its first child had (the group row is at
     *                      positionStart - 1)
     * @param itemCount     the number of child rows removed
     */
    public void onGroupCollapsed(int positionStart, int itemCount) {
        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    private int indexOf(ExpandableGroup group) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i) == group) {
                return i;
            }
        }
        return -1;
    }
}
