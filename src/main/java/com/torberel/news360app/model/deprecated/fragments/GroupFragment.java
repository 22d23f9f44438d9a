package com.torberel.news360app.model.deprecated.fragments;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments laid out together with their own text insets.
 */
public class GroupFragment extends Fragment {

	public List<Fragment> fragments = new ArrayList<Fragment>();
}
