/*
 * Shows the content density settings screen: a list of modes backed by ContentDensityAdapter, with
 * this fragment as its listener. The current mode is read from and written to SettingsManager, so
 * the adapter's checked row mirrors the stored setting. On a tap the new mode is saved, the list
 * is redrawn and the change is reported to statistics. The fragment starts listening for color
 * scheme changes once its view exists and stops when the view is destroyed. On each change it
 * repaints the list background.
 */
package com.torberel.news360app.controller.settings.contentdensity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.ColorInt;

import java.util.Locale;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.theme.SettingsScreen;

public class ContentDensityFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, ContentDensityAdapter.ContentDensityAdapterListener, SettingsScreen {
    /*
    Attributes
     */
    private ContentDensityAdapter adapter;

    /*
    Views
     */
    protected ListView listView;

    /*
    Fragment lifecycle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the layout file's root are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_content_density, null);

        listView = (ListView) view.findViewById(R.id.list_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new ContentDensityAdapter(getActivity());
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // Colors are applied once before registering, because the listener fires only on later
        // changes.
        updateColorScheme();
        getColorSchemeManager().addListener(this);

        updateListViewPaddings();
    }

    private void updateListViewPaddings() {
        int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);

        listView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the addListener in onViewCreated, so the manager stops calling back into a
        // fragment whose list view is gone.
        getColorSchemeManager().removeListener(this);
    }

    /*
    Events
     */
    private void setNewContentDensityMode(SettingsManager.ContentDensityMode contentDensityMode) {
        // Prevents saving and logging the same mode twice. The adapter already skips the current
        // row; this check also covers other callers.
        if (!isCurrentDensityMode(contentDensityMode)) {
            SettingsManager.getInstance(getActivity()).setContentDensityMode(contentDensityMode);
            // Must come after the save. The rebind asks isCurrentDensityMode, which reads
            // SettingsManager, so the checkmark moves to the new row.
            adapter.notifyDataSetChanged();

            // The enum name is lower-cased with Locale.ROOT, so HIGH is always sent as "high"
            // whatever the device language.
            getStatisticsDispatcher().contentDensityChanged(contentDensityMode.name().toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public void onContentDensityModeChanged(SettingsManager.ContentDensityMode contentDensityMode) {
        setNewContentDensityMode(contentDensityMode);
    }

    @Override
    public boolean isCurrentDensityMode(SettingsManager.ContentDensityMode contentDensityMode) {
        return contentDensityMode == SettingsManager.getInstance(getActivity()).getContentDensityMode();
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    /*
    Utils
     */

    private void updateColorScheme() {
        updateBackgroundColor();
    }

    private void updateBackgroundColor() {
        MainColorScheme mainColorScheme = getMainColorScheme();

        @ColorInt int backgroundColor = mainColorScheme.getFragmentContainerBackgroundColor();
        listView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding dimensions can differ between configurations such as orientations, so they are
        // read again here.
        updateListViewPaddings();
    }

    @Override
    public String getViewTitle() {
        return getString(R.string.settings_content_density);
    }

    @Override
    public String getScreenName() {
        return "Content Density";
    }
}
