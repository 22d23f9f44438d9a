/*
 * Settings screen that lists image quality options through an ImageQualityAdapter under a
 * description header and saves the tapped option. As the adapter's listener it reads and writes
 * the setting through the application SettingsManager, whose value decides which row is checked. A
 * change is saved, the list is rebound and a statistics event is sent, in that order. Colours
 * follow the colour-scheme manager while the view exists.
 */
package com.torberel.news360app.controller.settings.imagequality;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.settings.SettingsHeaderViewHolder;
import com.torberel.news360app.controller.settings.theme.SettingsScreen;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Locale;

public class ImageQualityFragment extends BaseFragment
        implements ColorSchemeManager.ColorSchemeManagerListener, ImageQualityAdapter.ImageQualityAdapterListener, SettingsScreen {

    protected ListView listView;

    private ImageQualityAdapter adapter;

    private SettingsHeaderViewHolder headerHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_quality, null);
        listView = (ListView) view.findViewById(R.id.list_view);
        // Adds the header in onCreateView, before onViewCreated sets the adapter, which also makes
        // headerHolder non-null before updateColorScheme runs.
        addDescriptionHeader();
        return view;
    }

    private void addDescriptionHeader() {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.settings_header_row, null);
        headerHolder = new SettingsHeaderViewHolder(header);
        bindDescriptionHeader(headerHolder);
        // Passing false makes the header row unselectable, so the list ignores taps on it.
        listView.addHeaderView(header, null, false);
    }

    private void bindDescriptionHeader(SettingsHeaderViewHolder holder) {
        String text = holder.view.getResources().getString(R.string.settings_image_quality_header);
        holder.textView.setText(text);
        // The header is coloured here and recoloured by updateColorScheme below.
        holder.updateColor();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ImageQualityAdapter(getActivity());
        adapter.setListener(this);
        listView.setAdapter(adapter);

        updateColorScheme();
        getColorSchemeManager().addListener(this);

        updateListViewPaddings();
    }

    private void updateListViewPaddings() {
        int itemPadding = getResources().getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);
        // The top padding is zero here, unlike the horizontal and bottom padding.
        listView.setPadding(itemPadding, 0, itemPadding, verticalPadding);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
    }

    private void setNewImageQuality(SettingsManager.ImageQuality imageQuality) {
        // Because of this guard, choosing the saved option again writes nothing and sends no
        // event.
        if (!isCurrentImageQuality(imageQuality)) {
            // The name is fully qualified because the enum's SettingsManager is imported under the
            // same simple name.
            com.torberel.news360app.controller.application.SettingsManager.getInstance(getActivity())
                    .setImageQuality(imageQuality);
            // Runs after the save, so the rebind reads the new value through
            // isCurrentImageQuality.
            adapter.notifyDataSetChanged();
            // Sent as the lower-case enum name, so TEXT_ONLY becomes "text_only". Locale.ROOT
            // keeps that mapping the same whatever the device language.
            getStatisticsDispatcher().imageQualityChanged(imageQuality.name().toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public void onImageQualityChanged(SettingsManager.ImageQuality imageQuality) {
        setNewImageQuality(imageQuality);
    }

    @Override
    public boolean isCurrentImageQuality(SettingsManager.ImageQuality imageQuality) {
        // Enum constants are compared by identity.
        return imageQuality == com.torberel.news360app.controller.application.SettingsManager.getInstance(getActivity())
                .getImageQuality();
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        updateBackgroundColor();
        headerHolder.updateColor();
    }

    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();
        listView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateListViewPaddings();
    }

    @Override
    public String getViewTitle() {
        return getString(R.string.settings_image_quality);
    }

    @Override
    public String getScreenName() {
        return "Image Quality";
    }
}
