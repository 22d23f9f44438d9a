package com.torberel.news360app.model.deprecated.fragments;

/**
 * A fragment laid out as a view between the lines of text (an image, a banner).
 */
public abstract class InsertionFragment extends Fragment {
}
