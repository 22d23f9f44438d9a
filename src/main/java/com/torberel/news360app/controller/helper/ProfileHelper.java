/*
 * Adds and removes themes on the current profile, reporting each change to statistics and then to
 * the listener. toggleTheme removes the theme when the profile contains it and adds it otherwise.
 * Both paths do nothing when there is no profile. The listener supplies the context, the
 * statistics place and source, and can suppress removal tracking. ListenerAdapter supplies empty
 * defaults so subclasses override only what they use. Its getContext returns null, and the profile
 * and statistics lookups pass that value on.
 */
package com.torberel.news360app.controller.helper;

import android.content.Context;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class ProfileHelper {

    private Listener listener;

    private N360Statistics getStatisticsDispatcher() {
        return N360StatisticsDispatcher.getProxy(listener.getContext());
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(listener.getContext());
    }

    public Profile getProfile() {
        return GApp.getProfile(listener.getContext());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void toggleTheme(Theme theme) {
        if (isThemeSubscribed(theme)) {
            removeTheme(theme);
        } else {
            addTheme(theme);
        }
    }

    public void addTheme(Theme theme) {
        Profile profile = getProfile();

        if (profile != null) {
            profile.addTheme(theme);
            onThemeAdded(theme);
        }
    }

    public void removeTheme(Theme theme) {
        Profile profile = getProfile();

        if (profile != null) {
            ProfileHolder profileHolder = getProfileHolder();
            // The index is read before removeTheme runs, while the theme is still in the profile,
            // and is passed to the listener along with the theme.
            int index = profileHolder.getProfileThemeIndex(theme);

            profile.removeTheme(theme);
            onThemeRemoved(theme, index);
        }
    }

    private void onThemeAdded(Theme theme) {
        // Statistics are sent before the listener hears of the change.
        trackAddTheme(theme);
        listener.onThemeAdded(theme);
    }

    private void onThemeRemoved(Theme theme, int index) {
        trackRemoveTheme(theme);
        listener.onThemeRemoved(theme, index);
    }

    public boolean isThemeSubscribed(Theme theme) {
        Profile profile = getProfile();
        // A missing profile counts as not subscribed, so toggleTheme goes to addTheme, which then
        // does nothing.
        return profile != null ? profile.contains(theme) : false;
    }

    private void trackAddTheme(Theme theme) {
        getStatisticsDispatcher().themeAdd(theme.getName(), listener.getStatisticsFrom(theme), listener.getStatisticsPlace());
    }

    private void trackRemoveTheme(Theme theme) {
        // Only removals can be kept out of statistics; additions are always tracked.
        if (!listener.suppressRemoveTracking()) {
            getStatisticsDispatcher().themeDelete(theme.getName(), listener.getStatisticsPlace());
        }
    }

    public interface Listener {

        Context getContext();

        void onThemeAdded (Theme theme);

        void onThemeRemoved (Theme theme, int themeIndex);

        boolean suppressRemoveTracking ();

        N360Statistics.ThemePlace getStatisticsPlace();

        String getStatisticsFrom(Theme theme);
    }

    public static abstract class ListenerAdapter implements Listener {

        @Override
        public Context getContext() {
            return null;
        }

        @Override
        public void onThemeAdded(Theme theme) {}

        @Override
        public void onThemeRemoved(Theme theme, int themeIndex) {}

        @Override
        public boolean suppressRemoveTracking() {
            return false;
        }

        @Override
        public N360Statistics.ThemePlace getStatisticsPlace() {
            return null;
        }

        @Override
        public String getStatisticsFrom(Theme theme) {
            return null;
        }
    }
}
