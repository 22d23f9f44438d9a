/*
 * Holds the style of one text run as mutable flags, a link and two relative step counts, with
 * getters and setters for the private parts. The copy constructor duplicates every field, so a
 * copy can be changed without touching the style it came from. isDefault reports whether a style
 * still matches a freshly made one.
 */
package com.torberel.news360app.model.deprecated.fragments;

/**
 * The style of a text run as the HTML tags around it set it: its type (from the enclosing block),
 * the inline flags, the link and the relative size and baseline steps (<big>/<small>, <sup>/<sub>).
 */
public class TextStyle {

	public enum TextType {
		Regular,
		Preformatted,
		PrimaryHeader,
		SecondaryHeader
	}

	public TextType textType = TextType.Regular;
	public String href;

	private boolean bold;
	private boolean italic;
	private boolean strike;
	private boolean underline;
	/**
	 * Relative steps, not absolute values: 0 means unchanged, and nothing here bounds them.
	 */
	private int baselineModifier;
	private int sizeModifier;

	public TextStyle() {
	}

	/**
	 * Every field is copied here, so a new field must also be added here and in isDefault, or
	 * copies would drop it.
	 */
	public TextStyle(TextStyle style) {
		textType = style.textType;
		href = style.href;
		bold = style.bold;
		italic = style.italic;
		strike = style.strike;
		underline = style.underline;
		baselineModifier = style.baselineModifier;
		sizeModifier = style.sizeModifier;
	}

	/**
	 * True only when each of the eight fields has its initial value; a sizeModifier raised to 1
	 * and set back to 0 counts as default again.
	 */
	public boolean isDefault() {
		return textType == TextType.Regular && href == null && !bold && !italic && !strike && !underline
				&& baselineModifier == 0 && sizeModifier == 0;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isStrike() {
		return strike;
	}

	public void setStrike(boolean strike) {
		this.strike = strike;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public int getBaselineModifier() {
		return baselineModifier;
	}

	public void setBaselineModifier(int baselineModifier) {
		this.baselineModifier = baselineModifier;
	}

	public int getSizeModifier() {
		return sizeModifier;
	}

	public void setSizeModifier(int sizeModifier) {
		this.sizeModifier = sizeModifier;
	}
}
