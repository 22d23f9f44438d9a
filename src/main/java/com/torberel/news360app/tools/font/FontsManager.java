/*
 * Supplies Typeface objects loaded from the app's assets under fonts/, chosen by family and style.
 * One process-wide instance holds the application context and a cache keyed by file name, so each
 * font file is read from assets once and then reused. Every getTypeface overload and
 * default-family getter ends in a per-family switch that maps a style to a file name. Styles a
 * family has no file for fall back to that family's regular face. Two mutable default families,
 * one general and one for body text, start as OpenSans and Merriweather.
 */
package com.torberel.news360app.tools.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public final class FontsManager {

    public enum FontFamily {
        OpenSans,
        Merriweather,
        SourceCodePro,
        Roboto,
        Quantico
    }

    /**
     * Numeric codes let a style be stored as an int and turned back into a constant through
     * fromTypeValue.
     */
    public enum FontStyle {
        Regular(0),
        Bold(1),
        SemiBold(2),
        SemiBoldItalic(3),
        Italic(4),
        BoldItalic(5),
        Light(6),
        CondensedBold(7);

        private final int typeValue;

        private static final SparseArray<FontStyle> mapping;

        static {
            mapping = new SparseArray<FontStyle>();
            for (FontStyle style : FontStyle.values()) {
                mapping.put(style.typeValue, style);
            }
        }

        private FontStyle(int typeValue) {
            this.typeValue = typeValue;
        }

        public int getTypeValue() {
            return typeValue;
        }

        /**
         * SparseArray.get yields null for a missing key, so an unknown code returns null; for
         * example, 3 gives SemiBoldItalic and 8 gives null.
         */
        public static FontStyle fromTypeValue(int typeValue) {
            return mapping.get(typeValue);
        }
    }

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile FontsManager instance;

    private final Context context;

    /**
     * Filled lazily by getTypeface(String), keyed by asset file name such as OpenSans_Bold.ttf.
     */
    private final Map<String, Typeface> typefaces;

    private FontFamily defaultFontFamily;

    private FontFamily defaultTextFontFamily;

    private FontsManager(Context context) {
        this.typefaces = new HashMap<String, Typeface>();
        this.defaultFontFamily = FontFamily.OpenSans;
        this.defaultTextFontFamily = FontFamily.Merriweather;
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not keep an Activity reachable.
        this.context = context.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static FontsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FontsManager.class) {
                if (instance == null) {
                    instance = new FontsManager(context);
                }
            }
        }
        return instance;
    }

    public void setDefaultFontFamily(FontFamily fontFamily) {
        this.defaultFontFamily = fontFamily;
    }

    public FontFamily getDefaultFontFamily() {
        return defaultFontFamily;
    }

    public void setDefaultTextFontFamily(FontFamily fontFamily) {
        this.defaultTextFontFamily = fontFamily;
    }

    public FontFamily getDefaultTextFontFamily() {
        return defaultTextFontFamily;
    }

    public Typeface getDefaultTypeface() {
        return getDefaultTypeface(FontStyle.Regular);
    }

    public Typeface getDefaultTypeface(FontStyle style) {
        return getTypeface(defaultFontFamily, style);
    }

    public Typeface getDefaultTextTypeface() {
        return getDefaultTextTypeface(FontStyle.Regular);
    }

    public Typeface getDefaultTextTypeface(FontStyle style) {
        return getTypeface(defaultTextFontFamily, style);
    }

    public Typeface getTypeface(FontFamily fontFamily) {
        return getTypeface(fontFamily, FontStyle.Regular);
    }

    /**
     * Dispatches to the per-family loader, and each loader's default branch picks a regular file,
     * so any style yields a face for these families.
     */
    public Typeface getTypeface(FontFamily fontFamily, FontStyle style) {
        Typeface result = null;
        switch (fontFamily) {
            case OpenSans:
                result = getOpenSansFont(style);
                break;
            case Merriweather:
                result = getMerriweatherFont(style);
                break;
            case SourceCodePro:
                result = getSourceCodeProFont(style);
                break;
            case Roboto:
                result = getRobotoFont(style);
                break;
            case Quantico:
                result = getQuanticoFont(style);
            default:
                break;
        }
        return result;
    }

    private Typeface getOpenSansFont(FontStyle style) {
        Typeface result;
        switch (style) {
            case Bold:
                result = getTypeface("OpenSans_Bold.ttf");
                break;
            case SemiBold:
                result = getTypeface("OpenSans_Semibold.ttf");
                break;
            case SemiBoldItalic:
                result = getTypeface("OpenSans_SemiboldItalic.ttf");
                break;
            case Italic:
                result = getTypeface("OpenSans_Italic.ttf");
                break;
            case BoldItalic:
                result = getTypeface("OpenSans_BoldItalic.ttf");
                break;
            case Light:
                result = getTypeface("OpenSans_Light.ttf");
                break;
            default:
                result = getTypeface("OpenSans_Regular.ttf");
        }
        return result;
    }

    private Typeface getMerriweatherFont(FontStyle style) {
        Typeface result;
        switch (style) {
            case Bold:
                result = getTypeface("Merriweather_Bold.ttf");
                break;
            case Italic:
                result = getTypeface("Merriweather_Italic.ttf");
                break;
            case BoldItalic:
                result = getTypeface("Merriweather_BoldItalic.ttf");
                break;
            default:
                result = getTypeface("Merriweather_Regular.ttf");
        }
        return result;
    }

    private Typeface getSourceCodeProFont(FontStyle style) {
        Typeface result;
        // This family has only two files: both bold styles use the bold file, and every other
        // style, italic included, uses regular.
        switch (style) {
            case Bold:
            case BoldItalic:
                result = getTypeface("SourceCodePro_Bold.ttf");
                break;
            default:
                result = getTypeface("SourceCodePro_Regular.ttf");
        }
        return result;
    }

    private Typeface getRobotoFont(FontStyle style) {
        Typeface result;
        // SemiBold maps to the Medium weight file and CondensedBold to the separate condensed bold
        // file; Regular goes to the default branch.
        switch (style) {
            case Bold:
                result = getTypeface("Roboto_Bold.ttf");
                break;
            case SemiBold:
                result = getTypeface("Roboto_Medium.ttf");
                break;
            case SemiBoldItalic:
                result = getTypeface("Roboto_MediumItalic.ttf");
                break;
            case Italic:
                result = getTypeface("Roboto_Italic.ttf");
                break;
            case BoldItalic:
                result = getTypeface("Roboto_BoldItalic.ttf");
                break;
            case Light:
                result = getTypeface("Roboto_Light.ttf");
                break;
            case CondensedBold:
                result = getTypeface("RobotoCondensed_Bold.ttf");
                break;
            default:
                result = getTypeface("Roboto_Regular.ttf");

        }
        return result;
    }

    private Typeface getQuanticoFont(FontStyle style) {
        Typeface result;
        switch (style) {
            case Bold:
                result = getTypeface("Quantico_Bold.ttf");
                break;
            default:
                result = getTypeface("Quantico_Regular.ttf");

        }
        return result;
    }

    /**
     * Checks the cache first and loads only on a miss; for example, two requests for bold OpenSans
     * create the Typeface once and return the same object both times.
     */
    private Typeface getTypeface(String fontName) {
        Typeface result = this.typefaces.get(fontName);
        if (result == null) {
            result = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            this.typefaces.put(fontName, result);
        }

        return result;
    }
}
