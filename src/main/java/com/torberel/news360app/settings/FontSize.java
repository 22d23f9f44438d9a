package com.torberel.news360app.settings;

/**
 * The article text sizes the reader offers, smallest first; stored by ordinal.
 */
public enum FontSize {
    Small,
    Normal,
    Large,
    ExtraLarge;

    /**
     * The base size moved by one delta per step away from Normal.
     */
    public int getScaledFontSize(int baseSize, int delta) {
        return baseSize + (ordinal() - Normal.ordinal()) * delta;
    }
}
