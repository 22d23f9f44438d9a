/*
 * Keeps one app-wide current color scheme and tells registered listeners whenever it is rebuilt.
 * The scheme starts as LightWhite. requestResolveScheme reads the mode from settings. For the
 * custom-time mode, it compares the time of day with the light and dark start times and posts a
 * main-thread runnable at the next boundary; that runnable resolves again and so schedules the
 * next one. The two fixed modes cancel any pending runnable. A new scheme is applied only when it
 * differs from the current one.
 */
package com.torberel.news360app.controller.colorscheme;

import android.content.Context;

import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ColorSchemeManager
{
    public interface ColorSchemeManagerListener
    {
        void onColorSchemeChanged();
    }

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ColorSchemeManager instance;

    private Context context;
    private ApplicationColorScheme applicationColorScheme;
    private Calendar calendar = Calendar.getInstance();
    private Set<ColorSchemeManagerListener> listeners = new HashSet<>();

    private ColorSchemeManager(Context context)
    {
        // Holds the application context, not the caller's, because the singleton outlives any
        // single screen.
        this.context = context.getApplicationContext();
        this.updateScheme(ColorScheme.LightWhite);
    }

    /**
     * The context is used only by the first call; later arguments are ignored.
     */
    public static ColorSchemeManager getInstance(Context context)
    {
        if (ColorSchemeManager.instance == null)
        {
            synchronized (ColorSchemeManager.class)
            {
                if (ColorSchemeManager.instance == null)
                {
                    ColorSchemeManager.instance = new ColorSchemeManager(context);
                }
            }
        }

        return ColorSchemeManager.instance;
    }

    public ApplicationColorScheme getApplicationColorScheme()
    {
        return applicationColorScheme;
    }

    /**
     * resolves the color scheme for the current settings and time
     *
     * applies it if it differs from the current color scheme
     */
    public void requestResolveScheme()
    {
        final ColorScheme colorScheme = resolveColorScheme();

        // Skipping an unchanged scheme avoids rebuilding it and notifying listeners for nothing.
        if (applicationColorScheme == null || colorScheme != applicationColorScheme.getColorScheme())
        {
            updateScheme(colorScheme);
        }
    }

    /**
     * Always rebuilds and notifies, even if the scheme equals the current one.
     */
    public void updateScheme(ColorScheme colorScheme)
    {
        applicationColorScheme = new ApplicationColorScheme(context, colorScheme);

        notifyListeners();
    }

    private void notifyListeners()
    {
        for (ColorSchemeManagerListener listener: listeners)
        {
            listener.onColorSchemeChanged();
        }
    }

    /**
     * Backed by a set, so adding the same listener twice registers it once, and notification order
     * is not defined.
     */
    public void addListener(ColorSchemeManagerListener listener)
    {
        listeners.add(listener);
    }

    public boolean removeListener(ColorSchemeManagerListener listener)
    {
        return listeners.remove(listener);
    }

    /**
     * Any value without its own case maps to LightWhite.
     */
    public static N360Statistics.ColorModeType getColorModeType(ColorScheme colorScheme)
    {
        switch (colorScheme)
        {
            case LightWhite:
                return N360Statistics.ColorModeType.LightWhite;
            case LightBlue:
                return N360Statistics.ColorModeType.LightBlue;
            case LightSepia:
                return N360Statistics.ColorModeType.LightSepia;
            case DarkBlue:
                return N360Statistics.ColorModeType.DarkBlue;
            case DarkGray:
                return N360Statistics.ColorModeType.DarkGray;
            case DarkBlack:
                return N360Statistics.ColorModeType.DarkBlack;

            default:
                return N360Statistics.ColorModeType.LightWhite;
        }
    }

    public ColorScheme resolveColorScheme()
    {
        final SettingsManager settingsManager = SettingsManager.getInstance(context);
        final com.torberel.news360app.settings.SettingsManager.ColorSchemeMode colorSchemeMode = settingsManager.getColorSchemeMode();

        final boolean isLight;

        if (colorSchemeMode == com.torberel.news360app.settings.SettingsManager.ColorSchemeMode.CustomTime)
        {
            final long lightStart = settingsManager.getLightColorSchemeStartTime();
            final long darkStart = settingsManager.getDarkColorSchemeStartTime();
            final long currentTime = getCurrentDayTime();

            // Same-day window, e.g. light 07:00 and dark 20:00: at 21:00 the result is dark, at
            // 10:00 light.
            if (darkStart > lightStart)
            {
                isLight = currentTime >= lightStart && currentTime < darkStart;
            }
            else
            {
                // Window across midnight, e.g. light 20:00 and dark 07:00: light from 20:00 to
                // 07:00. If both times are equal, this branch makes every time light.
                isLight = currentTime < darkStart || currentTime >= lightStart;
            }

            // Re-arms the timer on each resolve, so one pending change always targets the next
            // boundary.
            scheduleSchemeChange();
        }
        else
        {
            isLight = colorSchemeMode == com.torberel.news360app.settings.SettingsManager.ColorSchemeMode.AlwaysLight;

            cancelChangeSchemeRunnable();
        }

        return isLight ? settingsManager.getLightColorScheme() : settingsManager.getDarkColorScheme();
    }

    private void scheduleSchemeChange()
    {
        final long currentTime = getCurrentDayTime();
        final SettingsManager settingsManager = SettingsManager.getInstance(context);
        final long lightStart = settingsManager.getLightColorSchemeStartTime();
        final long darkStart = settingsManager.getDarkColorSchemeStartTime();
        final long min = Math.min(lightStart, darkStart);
        final long max = Math.max(lightStart, darkStart);

        final long delay;

        // With boundaries 07:00 and 20:00: at 10:00 the delay is 10 h, and at 05:00 it is 2 h.
        if (currentTime >= min && currentTime < max)
        {
            delay = max - currentTime;
        }
        else if (currentTime < min)
        {
            delay = min - currentTime;
        }
        else
        {
            // Past both boundaries the delay runs to midnight (86,400,000 ms); the resolve there
            // then finds the time before min and schedules min.
            delay = 24 * 3600 * 1000L - currentTime;
        }

        // Cancelling first leaves at most one pending change.
        cancelChangeSchemeRunnable();

        ThreadManager.getMainHandler().postDelayed(changeSchemeRunnable, delay);
    }

    private void cancelChangeSchemeRunnable()
    {
        ThreadManager.getMainHandler().removeCallbacks(changeSchemeRunnable);
    }

    private Runnable changeSchemeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            requestResolveScheme();
        }
    };

    /**
     * Milliseconds since midnight in the calendar's time zone, to whole seconds; e.g. 13:05:30
     * gives 46,800,000 + 300,000 + 30,000 = 47,130,000.
     */
    private long getCurrentDayTime()
    {
        calendar.setTime(new Date());
        final long hours = calendar.get(Calendar.HOUR_OF_DAY);
        final long minutes = calendar.get(Calendar.MINUTE);
        final long seconds = calendar.get(Calendar.SECOND);

        return hours * 3600 * 1000 + minutes * 60 * 1000 + seconds * 1000;
    }

    public boolean isDarkScheme()
    {
        return isDarkScheme(applicationColorScheme.getColorScheme());
    }

    public boolean isDarkScheme(ColorScheme colorScheme)
    {
        // Only these three schemes count as dark; every other value is treated as light.
        return colorScheme == ColorScheme.DarkBlue ||
               colorScheme == ColorScheme.DarkGray ||
               colorScheme == ColorScheme.DarkBlack;
    }
}
