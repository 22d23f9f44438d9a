/*
 * Stores settings per widget in one private SharedPreferences file, under keys made of a field
 * name and the widget id. Theme and Location are saved by Java serialization and encoded as Base64
 * strings, and the two sizes as plain ints. Setters write with apply, so a change is in memory at
 * once and reaches disk later. delete removes all four keys of an id, and the two timing values
 * are fixed constants.
 */
package com.torberel.news360app.model.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.tools.DeveloperLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * What each app widget shows (theme, location) and its last known minimum size, kept per widget
 * id in the app's preferences; plus the widgets' reload timing.
 */
public class WidgetPreferences {

    private static final String TAG = WidgetPreferences.class.getSimpleName();

    private static final String PREFERENCES_NAME = "widget_preferences";
    private static final String KEY_THEME = "theme";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_MIN_WIDTH = "min_width";
    private static final String KEY_MIN_HEIGHT = "min_height";

    /**
     * Thirty minutes in milliseconds: 1,800,000.
     */
    private static final long AUTO_REFRESH_MILLISECONDS = TimeUnit.MINUTES.toMillis(30);
    /**
     * Ten seconds in milliseconds: 10,000.
     */
    private static final long SINGLE_RELOAD_DELAY = TimeUnit.SECONDS.toMillis(10);

    /**
     * Widgets reload their headlines this often.
     */
    public static long getAutoRefreshMilliseconds() {
        return AUTO_REFRESH_MILLISECONDS;
    }

    /**
     * The shortest delay of a scheduled reload, e.g. after Wi-Fi comes back.
     */
    public static long getSingleRelaodDelay() {
        return SINGLE_RELOAD_DELAY;
    }

    /**
     * Null while no theme was picked for the widget.
     */
    public static Theme getTheme(int widgetID) {
        // The cast throws ClassCastException if the key holds another serialized type; readObject
        // itself returns null only on a read error.
        return (Theme) readObject(key(KEY_THEME, widgetID));
    }

    public static void setTheme(int widgetID, Theme theme) {
        writeObject(key(KEY_THEME, widgetID), theme);
    }

    public static Location getLocation(int widgetID) {
        return (Location) readObject(key(KEY_LOCATION, widgetID));
    }

    public static void setLocation(int widgetID, Location location) {
        writeObject(key(KEY_LOCATION, widgetID), location);
    }

    /**
     * 0 while no size was stored.
     */
    public static int getMinWidth(int widgetID) {
        // A missing key reads as 0, which callers cannot tell apart from a stored 0.
        return getPreferences().getInt(key(KEY_MIN_WIDTH, widgetID), 0);
    }

    public static void setMinWidth(int widgetID, int minWidth) {
        getPreferences().edit().putInt(key(KEY_MIN_WIDTH, widgetID), minWidth).apply();
    }

    public static int getMinHeight(int widgetID) {
        return getPreferences().getInt(key(KEY_MIN_HEIGHT, widgetID), 0);
    }

    public static void setMinHeight(int widgetID, int minHeight) {
        getPreferences().edit().putInt(key(KEY_MIN_HEIGHT, widgetID), minHeight).apply();
    }

    /**
     * Forgets everything stored for a widget that was removed.
     */
    public static void delete(int widgetID) {
        getPreferences().edit()
                .remove(key(KEY_THEME, widgetID))
                .remove(key(KEY_LOCATION, widgetID))
                .remove(key(KEY_MIN_WIDTH, widgetID))
                .remove(key(KEY_MIN_HEIGHT, widgetID))
                .apply();
    }

    private static String key(String name, int widgetID) {
        // Locale.US keeps the id in ASCII digits whatever the device locale, so the theme key of
        // widget 12 is always "theme_12" and matches the key delete removes.
        return String.format(Locale.US, "%s_%d", name, widgetID);
    }

    private static SharedPreferences getPreferences() {
        // Reads GApp.instance, so that field must be set before any call.
        return GApp.instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Objects are stored serialized, as Base64 text; null removes the entry.
     */
    private static void writeObject(String key, Serializable value) {
        if (value == null) {
            // Removing the key makes a later get return null, the same as if nothing had ever been
            // set.
            getPreferences().edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // The stream is closed before toByteArray so that its buffered bytes are all in the
            // array.
            out.close();
            // NO_WRAP keeps the encoded string on one line; readObject decodes with the same flag.
            getPreferences().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            DeveloperLog.e(TAG, "Cannot store " + key, e);
        }
    }

    /**
     * Null when nothing is stored or the stored value cannot be read back.
     */
    private static Object readObject(String key) {
        String value = getPreferences().getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on text that is not valid Base64,
            // which is why that type is in the catch below.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                // Closed in finally, so the stream is closed whether readObject returns or throws.
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            DeveloperLog.e(TAG, "Cannot read " + key, e);
            return null;
        }
    }
}
