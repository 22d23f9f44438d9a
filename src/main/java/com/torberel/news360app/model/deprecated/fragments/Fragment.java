package com.torberel.news360app.model.deprecated.fragments;

/**
 * One piece of an article's parsed HTML: a run of styled text, an insertion (image, banner), a
 * group (list) of fragments, a marker line (list item) or a block boundary.
 */
public abstract class Fragment {
}
