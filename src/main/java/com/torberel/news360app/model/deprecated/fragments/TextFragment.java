package com.torberel.news360app.model.deprecated.fragments;

/**
 * A run of text that has one style all through.
 */
public class TextFragment extends Fragment {

	public String text;
	public TextStyle style;

	public TextFragment(String text, TextStyle style) {
		this.text = text;
		this.style = style;
	}
}
