/*
 * Stand-in for thoughtbot's expandable-recycler-view, see models/ExpandableGroup. Told by a group
 * row when it is clicked.
 */
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {

    /**
     * @param flatPos the adapter position of the clicked group row
     * @return true if the group is expanded after the click
     */
    boolean onGroupClick(int flatPos);
}
