/*
 * Holds the width, insets, font and flag settings that describe one article layout request.
 * LayoutManager reads them to configure the builder and also passes the options object when
 * storing and fetching cached layouts. Because of that, equals and hashCode cover every field, so
 * options that differ only in, say, the banner flag count as different requests.
 */
package com.torberel.news360app.model.article.layoutmanager;

import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.settings.FontsManager;

public class LayoutOptions {

    private int width;
    private int leftInset;
    private int rightInset;
    private FontSize fontSize;
    private FontsManager.FontFamily fontFamily;
    private boolean isNeedOpenWeb;
    private boolean isNeedContinueReading;
    private boolean isNeedBanner;

    public LayoutOptions(int width, int inset, FontSize fontSize, FontsManager.FontFamily fontFamily, boolean isNeedOpenWeb, boolean isNeedContinueReading, boolean isNeedBanner) {
        this.width = width;
        // One inset value sets both sides, so layouts are always horizontally symmetric.
        this.leftInset = inset;
        this.rightInset = inset;
        this.fontSize = fontSize;
        this.fontFamily = fontFamily;
        this.isNeedOpenWeb = isNeedOpenWeb;
        this.isNeedContinueReading = isNeedContinueReading;
        this.isNeedBanner = isNeedBanner;
    }

    public int getWidth() {
        return width;
    }

    public int getLeftInset() {
        return leftInset;
    }

    public int getRightInset() {
        return rightInset;
    }

    public FontSize getFontSize() {
        return fontSize;
    }
	
	public FontsManager.FontFamily getFontFamily() {
        return fontFamily;
    }

    public boolean isNeedOpenWeb() {
        return isNeedOpenWeb;
    }

    public boolean isNeedContinueReading() {
        return isNeedContinueReading;
    }

    public boolean isNeedBanner() {
        return isNeedBanner;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        LayoutOptions that = (LayoutOptions) o;

        if(width != that.width) return false;
        if(leftInset != that.leftInset) return false;
        if(rightInset != that.rightInset) return false;
        if(isNeedOpenWeb != that.isNeedOpenWeb) return false;
        if(isNeedContinueReading != that.isNeedContinueReading) return false;
        if(isNeedBanner != that.isNeedBanner) return false;
        // Font size and font family are compared by identity rather than by equals.
        return fontSize == that.fontSize && fontFamily == that.fontFamily;

    }

    @Override
    public int hashCode() {
        // Each field is folded in with a factor of 31. For example, width 1, left inset 2 and
        // right inset 3 give 31*1+2 = 33, then 31*33+3 = 1026 before the font fields are added.
        int result = width;
        result = 31 * result + leftInset;
        result = 31 * result + rightInset;
        result = 31 * result + fontSize.hashCode();
        // The family's ordinal is used, so the hash depends on the declaration order of
        // FontFamily.
        result = 31 * result + fontFamily.ordinal();
        result = 31 * result + (isNeedOpenWeb ? 1 : 0);
        result = 31 * result + (isNeedContinueReading ? 1 : 0);
        result = 31 * result + (isNeedBanner ? 1 : 0);
        return result;
    }
}
