package com.torberel.news360app.managers.textcore;

import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;
import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a run of insertion fragments into insertions. Subclasses take one or more fragments from
 * the front of the list at a time and may drop them (null).
 */
public abstract class LayoutInsertionBuilder {

    protected final int layoutWidth;

    private final List<InsertionFragment> fragments = new ArrayList<InsertionFragment>();

    public LayoutInsertionBuilder(int layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    public void append(List<InsertionFragment> fragments) {
        this.fragments.addAll(fragments);
    }

    public List<Insertion> build() {
        List<InsertionFragment> rest = new ArrayList<InsertionFragment>(fragments);
        List<Insertion> result = new ArrayList<Insertion>();
        while (!rest.isEmpty()) {
            Insertion insertion = sliceInsertion(rest);
            if (insertion != null) {
                result.add(insertion);
            }
        }
        return result;
    }

    /**
     * Removes the fragments it uses (at least one) from the front of the list.
     */
    protected abstract Insertion sliceInsertion(List<InsertionFragment> fragments);
}
