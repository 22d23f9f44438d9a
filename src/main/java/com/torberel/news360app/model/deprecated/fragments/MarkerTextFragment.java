package com.torberel.news360app.model.deprecated.fragments;

import java.util.ArrayList;
import java.util.List;

/**
 * A list item: its text, drawn after a marker ("•" or "1.") that hangs in the left inset.
 */
public class MarkerTextFragment extends Fragment {

	public String marker;
	public List<TextFragment> fragments = new ArrayList<TextFragment>();

	public MarkerTextFragment(String marker) {
		this.marker = marker;
	}
}
