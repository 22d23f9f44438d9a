package com.torberel.news360app.model.deprecated.fragments;

import java.util.UUID;

/**
 * An image in an article's text: its source (and the one for the selected state), the size it is
 * laid out at, the largest size the server has, its type, the id shared by its duplicates and its
 * alternative text, which is shown as the caption.
 */
public class ImageFragment extends InsertionFragment {

	public String src;
	public String srcSelected;
	public int width;
	public int height;
	public int maxWidth;
	public int maxHeight;
	public String mimeType;
	public UUID duplicateId;
	public String alt;
}
