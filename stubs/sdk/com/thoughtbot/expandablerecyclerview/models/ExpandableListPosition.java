/*
 * Stand-in for thoughtbot's expandable-recycler-view, see models/ExpandableGroup. One row of the
 * flat list seen by the RecyclerView, unflattened to its group and, for a child row, its index.
 */
package com.thoughtbot.expandablerecyclerview.models;

public class ExpandableListPosition {

    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public final int groupPos;
    /** Index of the child in its group; -1 for a group row. */
    public final int childPos;
    public final int flatListPos;
    public final int type;

    public ExpandableListPosition(int groupPos, int childPos, int flatListPos, int type) {
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.flatListPos = flatListPos;
        this.type = type;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{groupPos=" + groupPos + ", childPos=" + childPos
                + ", flatListPos=" + flatListPos + ", type=" + type + '}';
    }
}
