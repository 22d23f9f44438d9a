/*
 * Resolves a font family and a style to an Android Typeface loaded from the app's bundled font
 * assets, and keeps the user's headline and article font choices. A caller gets the single
 * instance, then asks for a family and style. The public getTypeface dispatches on the family to a
 * per-family helper, which folds the style into one of the few files that family ships. It then
 * loads that file through a cache keyed by file name. The headline and article setters save the
 * choice through SettingsManager and then notify every registered Listener.
 */
package com.torberel.news360app.settings;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FontsManager {

    /**
     * Each family carries a fixed int code, so a choice can be stored as an int and restored
     * through fromTypeValue.
     */
    public enum FontFamily {
        SourceCodePro(0),
        Roboto(1),
        Quantico(2),
        Rubik(3),
        Proxima(4),
        Lora(5),
        Vollkorn(6),
        Nunito(7),
        Lato(8),
        OpenDyslexic(9);

        /**
         * Filled once when the enum class initializes, so fromTypeValue is a plain lookup from
         * code to constant.
         */
        private static final SparseArray<FontFamily> mapping = new SparseArray<>();

        static {
            FontFamily[] familys = values();
            for (FontFamily f : familys) {
                mapping.put(f.getTypeValue(), f);
            }
        }

        private final int typeValue;

        FontFamily(int i) {
            typeValue = i;
        }

        public int getTypeValue() {
            return typeValue;
        }

        /**
         * For example, 5 returns Lora, while any code outside 0 to 9 returns null, because
         * SparseArray.get yields null for an absent key.
         */
        public static FontFamily fromTypeValue(int i) {
            return mapping.get(i);
        }
    }

    /**
     * Not every family ships a file for every style, so the per-family helpers below map a style
     * to the nearest file that exists.
     */
    public enum FontStyle {
        Regular(0),
        Bold(1),
        SemiBold(2),
        Italic(3),
        BoldItalic(4),
        SemiBoldItalic(5),
        Light(6);

        private static final SparseArray<FontStyle> mapping = new SparseArray<>();

        static {
            FontStyle[] styles = values();
            for (FontStyle s : styles) {
                mapping.put(s.getTypeValue(), s);
            }
        }

        private final int typeValue;

        FontStyle(int i) {
            typeValue = i;
        }

        public int getTypeValue() {
            return typeValue;
        }

        /**
         * For example, 6 returns Light and 7 returns null.
         */
        public static FontStyle fromTypeValue(int i) {
            return mapping.get(i);
        }
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FontsManager instance;

    /**
     * Only the first call uses its context; later calls return the existing instance and ignore
     * the argument.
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

    private final Context context;
    /**
     * Cache keyed by asset file name, so each file is created at most once per instance. Styles
     * that share a file also share the Typeface, for example Lora Bold and SemiBold.
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * In-memory defaults that start as Rubik for general UI and Proxima for text. Unlike the
     * headline and article choices, they aren't saved through SettingsManager.
     */
    private FontFamily defaultFontFamily;
    private FontFamily defaultTextFontFamily;

    /**
     * A HashSet, so adding the same listener twice registers it once, and the order in which
     * listeners are notified is unspecified.
     */
    private Set<Listener> listeners;

    private FontsManager(Context context) {
        // Keeps the application context, so this process-wide singleton doesn't hold on to an
        // activity passed in by a caller.
        this.context = context.getApplicationContext();
        defaultFontFamily = FontFamily.Rubik;
        defaultTextFontFamily = FontFamily.Proxima;
        listeners = new HashSet<Listener>();
    }

    /**
     * Doesn't notify listeners; it only changes what later getDefaultTypeface calls return.
     */
    public void setDefaultFontFamily(FontFamily family) {
        defaultFontFamily = family;
    }

    public FontFamily getDefaultFontFamily() {
        return defaultFontFamily;
    }

    public void setDefaultTextFontFamily(FontFamily family) {
        defaultTextFontFamily = family;
    }

    public FontFamily getDefaultTextFontFamily() {
        return defaultTextFontFamily;
    }

    public Typeface getDefaultTypeface() {
        return getDefaultTypeface(FontStyle.Regular);
    }

    /**
     * For example, with the default Rubik and style Bold, this resolves to Rubik_Bold.ttf.
     */
    public Typeface getDefaultTypeface(FontStyle style) {
        return getTypeface(defaultFontFamily, style);
    }

    public Typeface getDefaultTextTypeface() {
        return getDefaultTextTypeface(FontStyle.Regular);
    }

    public Typeface getDefaultTextTypeface(FontStyle style) {
        return getTypeface(defaultTextFontFamily, style);
    }

    public Typeface getTypeface(FontFamily family) {
        return getTypeface(family, FontStyle.Regular);
    }

    /**
     * Each of the ten families has a case that hands the style to its helper. A null family throws
     * NullPointerException at the switch.
     */
    public Typeface getTypeface(FontFamily family, FontStyle style) {
        Typeface typeface = null;

        switch (family) {
            case SourceCodePro:
                typeface = getSourceCodeProFont(style);
                break;
            case Roboto:
                typeface = getRobotoFont(style);
                break;
            case Quantico:
                typeface = getQuanticoFont(style);
                break;
            case Rubik:
                typeface = getRubikFont(style);
                break;
            case Proxima:
                typeface = getProximaFont(style);
                break;
            case Lora:
                typeface = getLoraFont(style);
                break;
            case Vollkorn:
                typeface = getVollkornFont(style);
                break;
            case Nunito:
                typeface = getNunitoFont(style);
                break;
            case Lato:
                typeface = getLatoFont(style);
                break;
            case OpenDyslexic:
                typeface = getOpenDyslexicFont(style);
             default:
        }

        return typeface;
    }

    /**
     * Only two files exist. Bold and BoldItalic use the bold file, and every other style,
     * including Italic, SemiBold and Light, gets Regular.
     */
    private Typeface getSourceCodeProFont(FontStyle style) {
        Typeface typeface;

        switch (style) {
            case Bold:
            case BoldItalic:
                typeface = getTypeface("SourceCodePro_Bold.ttf");
                break;
            default:
                typeface = getTypeface("SourceCodePro_Regular.ttf");
                break;
        }

        return typeface;
    }

    /**
     * SemiBold maps to the Medium weight. SemiBoldItalic has no case, so it falls back to Regular.
     */
    private Typeface getRobotoFont(FontStyle style) {
        Typeface typeface;

        switch (style) {
            case SemiBold:
                typeface = getTypeface("Roboto_Medium.ttf");
                break;
            case Light:
                typeface = getTypeface("Roboto_Light.ttf");
                break;
            case Italic:
                typeface = getTypeface("Roboto_Italic.ttf");
                break;
            case Bold:
                typeface = getTypeface("Roboto_Bold.ttf");
                break;
            case BoldItalic:
                typeface = getTypeface("Roboto_BoldItalic.ttf");
                break;
            default:
                typeface = getTypeface("Roboto_Regular.ttf");
                break;
        }

        return typeface;
    }

    /**
     * Only Bold gets its own file. BoldItalic, Italic and the rest all use Regular.
     */
    private Typeface getQuanticoFont(FontStyle style) {
        Typeface typeface;

        switch (style) {
            case Bold:
                typeface = getTypeface("Quantico_Bold.ttf");
                break;
            default:
                typeface = getTypeface("Quantico_Regular.ttf");
        }

        return typeface;
    }

    /**
     * SemiBold maps to Medium and SemiBoldItalic to MediumItalic. Italic, BoldItalic and Light
     * have no case, so they fall back to Regular.
     */
    private Typeface getRubikFont(FontStyle style) {
        Typeface typeface;

        switch (style) {
            case Bold:
                typeface = getTypeface("Rubik_Bold.ttf");
                break;
            case SemiBold:
                typeface = getTypeface("Rubik_Medium.ttf");
                break;
            case SemiBoldItalic:
                typeface = getTypeface("Rubik_MediumItalic.ttf");
                break;
            default:
                typeface = getTypeface("Rubik_Regular.ttf");
                break;
        }

        return typeface;
    }

    /**
     * These files are .otf. SemiBold shares the bold file, while SemiBoldItalic and Light fall
     * back to Regular.
     */
    private Typeface getProximaFont(FontStyle style) {
        Typeface typeface;

        switch (style) {
            case Bold:
            case SemiBold:
                typeface = getTypeface("ProximaNova_Bold.otf");
                break;
            case Italic:
                typeface = getTypeface("ProximaNova_Italic.otf");
                break;
            case BoldItalic:
                typeface = getTypeface("ProximaNova_BoldItalic.otf");
                break;
            default:
                typeface = getTypeface("ProximaNova_Regular.otf");
                break;
        }

        return typeface;
    }

    /**
     * Three files only. Every bold or semibold style, italic or not, uses Bold, Italic uses
     * Italic, and Regular and Light use Regular.
     */
    private Typeface getLoraFont(FontStyle style) {
        Typeface typeface;

        switch (style) {
            case Bold:
            case SemiBold:
            case BoldItalic:
            case SemiBoldItalic:
                typeface = getTypeface("Lora_Bold.ttf");
                break;
            case Italic:
                typeface = getTypeface("Lora_Italic.ttf");
                break;
            default:
                typeface = getTypeface("Lora_Regular.ttf");
                break;
        }

        return typeface;
    }

    /**
     * Same three-file folding as Lora.
     */
    private Typeface getVollkornFont(FontStyle style) {
        Typeface typeface;

        switch (style) {

            case Bold:
            case SemiBold:
            case BoldItalic:
            case SemiBoldItalic:
                typeface = getTypeface("Vollkorn_Bold.ttf");
                break;
            case Italic:
                typeface = getTypeface("Vollkorn_Italic.ttf");
                break;
            default:
                typeface = getTypeface("Vollkorn_Regular.ttf");
                break;
        }

        return typeface;
    }

    /**
     * Same three-file folding as Lora.
     */
    private Typeface getNunitoFont(FontStyle style) {

        Typeface typeface;

        switch (style) {

            case Bold:
            case SemiBold:
            case BoldItalic:
            case SemiBoldItalic:
                typeface = getTypeface("Nunito_Bold.ttf");
                break;
            case Italic:
                typeface = getTypeface("Nunito_Italic.ttf");
                break;
            default:
                typeface = getTypeface("Nunito_Regular.ttf");
                break;
        }

        return typeface;
    }

    /**
     * Same three-file folding as Lora.
     */
    private Typeface getLatoFont(FontStyle style) {

        Typeface typeface;

        switch (style) {

            case Bold:
            case SemiBold:
            case BoldItalic:
            case SemiBoldItalic:
                typeface = getTypeface("Lato_Bold.ttf");
                break;
            case Italic:
                typeface = getTypeface("Lato_Italic.ttf");
                break;
            default:
                typeface = getTypeface("Lato_Regular.ttf");
                break;
        }

        return typeface;
    }

    /**
     * Same three-file folding as Lora.
     */
    private Typeface getOpenDyslexicFont(FontStyle style) {

        Typeface typeface;

        switch (style) {

            case Bold:
            case SemiBold:
            case BoldItalic:
            case SemiBoldItalic:
                typeface = getTypeface("OpenDyslexic_Bold.ttf");
                break;
            case Italic:
                typeface = getTypeface("OpenDyslexic_Italic.ttf");
                break;
            default:
                typeface = getTypeface("OpenDyslexic_Regular.ttf");
                break;
        }

        return typeface;
    }

    /**
     * Checks the cache first; on a miss it loads the file from the assets' fonts folder and stores
     * it. For example, "Lato_Bold.ttf" is read from "fonts/Lato_Bold.ttf".
     */
    private Typeface getTypeface(String typefaceName) {
        Typeface typeface = typefaces.get(typefaceName);
        if (typeface == null) {
            AssetManager assets = context.getAssets();
            typeface = Typeface.createFromAsset(assets, "fonts/" + typefaceName);
            typefaces.put(typefaceName, typeface);
        }
        return typeface;
    }

    // Headlines Font

    public void setHeadlineFontFamily(FontFamily family) {
        // The value is saved before listeners are notified, so a listener that calls
        // getHeadlineFontFamily in its callback reads the new family.
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.setHeadlineFontFamily(family);

        for (Listener listener : listeners) {
            listener.onHeadlineFontFamilyChanged();
        }
    }

    /**
     * Read from SettingsManager on every call and never cached here, so it reflects the stored
     * setting.
     */
    public FontFamily getHeadlineFontFamily() {
        SettingsManager settings = SettingsManager.getInstance(context);
        return settings.getHeadlineFontFamily();
    }

    // Article Text Font

    public void setArticleTextFontFamily(FontFamily family) {
        // Saved before notifying, as with the headline font, so callbacks read the new value.
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.setArticleTextFontFamily(family);

        for (Listener listener : listeners) {
            listener.onArticleTextFontFamilyChanged();
        }
    }

    public FontFamily getArticleTextFontFamily() {
        SettingsManager settings = SettingsManager.getInstance(context);
        return settings.getArticleTextFontFamily();
    }


    // Listener

    public void addListener(Listener listener) {
        // A listener must not add or remove listeners from inside its callback, because the
        // for-each loop over the HashSet would then throw ConcurrentModificationException.
        listeners.add(listener);
    }

    public boolean removeListener(Listener listener) {
        // Returns true only if the listener was registered.
        return listeners.remove(listener);
    }

    /**
     * The callbacks carry no value, so a receiver queries the matching getter to learn the new
     * family.
     */
    public interface Listener {

        void onHeadlineFontFamilyChanged();
        void onArticleTextFontFamilyChanged();

    }
}
