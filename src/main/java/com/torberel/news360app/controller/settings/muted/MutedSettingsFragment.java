/*
 * Settings screen that lists the profile's muted themes and lets the user toggle each one. The
 * list is a snapshot of the muted themes taken when the view is created. Row taps update the
 * tapped cell, the profile and statistics in one step, and the adapter reads state back through
 * isMuted. The fragment registers for color-scheme changes when its view is created and
 * unregisters in onDestroyView.
 */
package com.torberel.news360app.controller.settings.muted;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsHeaderViewHolder;
import com.torberel.news360app.controller.settings.theme.SettingsScreen;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;

import java.util.ArrayList;
import java.util.List;

public class MutedSettingsFragment extends BaseFragment implements
        ColorSchemeManager.ColorSchemeManagerListener,
        MutedListAdapter.MutedListAdapterListener,
        SettingsScreen {

    protected ListView listView;
    private SettingsHeaderViewHolder headerViewHolder;

    /**
     * A copy of the profile's muted list, so unmuting a theme leaves its row visible (switch off)
     * until the screen is rebuilt.
     */
    private List<Theme> mutedSources;
    private MutedListAdapter mutedSourcesListAdapter;

    public List<Theme> getMutedList() {
        return getProfile().getMuted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_muted, null);
        listView = (ListView) root.findViewById(R.id.list_view);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must be set before setupListView wires clicks that index into mutedSources.
        initializeMutedList();

        getColorSchemeManager().addListener(this);

        // Must run before updateColorScheme, because addHeader creates headerViewHolder, which
        // updateColorScheme dereferences.
        setupListView();

        updateColorScheme();
    }

    private void setupListView() {
        updateListViewPaddings();
        addHeader();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header row
                if (position < 1) {
                    return;
                }
                // List positions include the header, so position 1 maps to mutedSources index 0.
                Theme theme = mutedSources.get(position - 1);
                // The current state is read from the profile, not the switch, so the new state is
                // its inverse. For example, a muted theme gets its cell set to unmuted,
                // removeMutedTheme is called and the statistics event reports false.
                boolean isInBookmarks = getProfile().isThemeMuted(theme);
                mutedSourcesListAdapter.setCellMuted(view, !isInBookmarks);
                if (isInBookmarks) {
                    getProfile().removeMutedTheme(theme);
                } else {
                    getProfile().addMutedTheme(theme);
                }
                getStatisticsDispatcher().mute(!isInBookmarks, N360Statistics.ThemePlace.ThemePlaceSettings, theme.getName());
            }
        });
    }

    private void addHeader() {
        // Inflated with listView as parent but not attached, so the row gets list layout params;
        // addHeaderView does the attaching.
        View headerRow = getLayoutInflater().inflate(R.layout.settings_header_row, listView, false);
        headerViewHolder = new SettingsHeaderViewHolder(headerRow);
        headerViewHolder.textView.setText(getString(R.string.settings_muted_hint));
        listView.addHeaderView(headerRow);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding comes from dimension resources that can differ by configuration, so it is
        // reapplied here.
        updateListViewPaddings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addListener in onViewCreated so the manager stops calling back into a
        // fragment without a view.
        getColorSchemeManager().removeListener(this);
    }

    private void initializeMutedList() {
        mutedSources = new ArrayList<>(getMutedList());
        mutedSourcesListAdapter = new MutedListAdapter(getActivity(), mutedSources);
        mutedSourcesListAdapter.setListener(this);
        listView.setAdapter(mutedSourcesListAdapter);
    }

    public ProfileHolder getProfileHolder() {
        // The profile is fetched from the application on each call, not cached in the fragment.
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    // region MutedListAdapter.MutedListAdapterListener implementation

    @Override
    public boolean isMuted(Theme theme) {
        // Called by the adapter for each bind, so rows reflect the profile's live state rather
        // than the snapshot list.
        return getProfile().isThemeMuted(theme);
    }

    // endregion

    @Override
    public void onColorSchemeChanged() {
        // Only the background and header are recolored here; rows pick up new colors when the
        // adapter rebinds them.
        updateColorScheme();
    }

    private void updateColorScheme() {
        updateBackgroundColor();
        headerViewHolder.updateColor();
    }

    private void updateListViewPaddings() {
        Resources res = getResources();
        int horPadding = res.getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int vertPadding = res.getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);
        listView.setPadding(horPadding, vertPadding, horPadding, vertPadding);
    }

    private void updateBackgroundColor() {
        MainColorScheme mainColorScheme = getMainColorScheme();
        int bgColor = mainColorScheme.getFragmentContainerBackgroundColor();
        listView.setBackgroundColor(bgColor);
    }

    // region SettingsScreen implementation

    @Override
    public String getViewTitle() {
        return getString(R.string.settings_muted);
    }

    @Override
    public String getScreenName() {
        return "Muted";
    }

    // endregion
}
