/*
 * Caches the layouts computed for one list of fragments, keyed by LayoutOptions. getLayout returns
 * null until put stores a layout for equal options, and a later put for equal options replaces the
 * earlier layout. Lookups rely on the equals and hashCode of LayoutOptions.
 */
package com.torberel.news360app.model.article.layoutmanager;

import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.ui.view.textcore.Layout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed fragments of one headline and its layouts, one per LayoutOptions.
 */
public class LayoutContainer {

    private final List<Fragment> fragments;
    private final Map<LayoutOptions, Layout> layouts = new HashMap<LayoutOptions, Layout>();

    public LayoutContainer(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public Layout getLayout(LayoutOptions options) {
        return layouts.get(options);
    }

    public void put(LayoutOptions options, Layout layout) {
        layouts.put(options, layout);
    }
}
