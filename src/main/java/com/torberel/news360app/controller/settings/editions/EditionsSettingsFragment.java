/*
 * Settings screen that loads the edition list, shows it through an EditionsAdapter under a header,
 * and stores the tapped edition in the user's profile. As the adapter's listener it decides the
 * current row by comparing edition ids with the profile, handles taps, and loads row images
 * through its own ImageLoader. onViewCreated builds the view in a fixed order: loader, header,
 * edition request, colours, then colour-scheme listener and paddings. The ImageLoader and
 * EditionDataHolder live until onDestroy, while the colour listener is removed in onDestroyView.
 */
package com.torberel.news360app.controller.settings.editions;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.settings.SettingsHeaderViewHolder;
import com.torberel.news360app.controller.settings.theme.SettingsScreen;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.edition.EditionDataHolder;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;

public class EditionsSettingsFragment extends BaseFragment
        implements ColorSchemeManager.ColorSchemeManagerListener, EditionsAdapter.EditionsAdapterListener, SettingsScreen {

    protected ListView listView;

    private SettingsHeaderViewHolder headerViewHolder;

    private EditionsAdapter adapter;
    private ImageLoader imageLoader;
    private EditionDataHolder editionDataHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editions, null);
        listView = (ListView) view.findViewById(R.id.list_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view can be created again while the fragment lives, and the loader is only released
        // in onDestroy, so an earlier loader is destroyed before being replaced.
        if (imageLoader != null) {
            imageLoader.destroy();
        }
        imageLoader = new ImageLoader();
        // Must run before updateColorScheme, which uses headerViewHolder. It also adds the header
        // before any adapter is set, which older ListView versions require.
        addHeader();
        loadEditions();

        updateColorScheme();
        // Paired with removeListener in onDestroyView, so the manager stops calling back once the
        // view is gone.
        getColorSchemeManager().addListener(this);

        updateLayoutByConfiguration();
        listView.setDivider(null);
    }

    private void addHeader() {
        View header = getLayoutInflater().inflate(R.layout.settings_header_row, listView, false);
        headerViewHolder = new SettingsHeaderViewHolder(header);
        headerViewHolder.textView.setText(getString(R.string.settings_editions_hint));
        listView.addHeaderView(header);
    }

    private void updateListViewPaddings() {
        int itemPadding = getResources().getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);
        // The horizontal padding goes on both sides and the vertical padding on top and bottom.
        listView.setPadding(itemPadding, verticalPadding, itemPadding, verticalPadding);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }
        if (editionDataHolder != null) {
            editionDataHolder.destroy();
            editionDataHolder = null;
        }
    }

    private void loadEditions() {
        // For the same reason as the loader, a view recreated before onDestroy would otherwise
        // leave the previous holder undestroyed.
        if (editionDataHolder != null) {
            editionDataHolder.destroy();
        }
        editionDataHolder = new EditionDataHolder();
        editionDataHolder.loadEditionsList(new EditionDataHolder.EditionCompletion() {
            @Override
            public void onLoaded(Exception e) {
                onEditionsLoaded(e);
            }
        });
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    private void onEditionsLoaded(Exception e) {
        // On failure no adapter is set, so the list shows only the header, and nothing here
        // retries.
        if (e == null) {
            adapter = new EditionsAdapter(getActivity(), editionDataHolder.getEditions(), R.layout.settings_edition_row);
            adapter.setListener(this);
            listView.setAdapter(adapter);
        }
    }

    private void setNewEdition(Edition edition) {
        if (getProfile() != null) {
            // Read before updateEdition so the old and new ids can be compared. A current id of 3
            // and a tapped id of 5 reports an edition change, while equal ids report nothing.
            Edition currentEdition = getProfile().getEdition();
            getProfile().updateEdition(edition);
            if (currentEdition.getId() != edition.getId()) {
                getStatisticsDispatcher().editionChange();
            }
            // Rebinding moves the checked radio button and swaps which rows have click handlers.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEditionsAdapterChangedEdition(Edition edition) {
        setNewEdition(edition);
    }

    @Override
    public boolean isCurrentEdition(Edition edition) {
        // Compared by id, so an edition from the loaded list matches the profile's edition even
        // when they are different instances. Without a profile, no edition is current.
        return getProfile() != null && getProfile().getEdition().getId() == edition.getId();
    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
        // Each request wraps the image and the requested size (SMALL from the adapter) in a new
        // ImageCommand for this fragment's loader.
        ImageCommand command = new ImageCommand(image, imageSize);
        imageLoader.loadImage(command, completion);
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        updateBackgroundColor();
        headerViewHolder.updateColor();
    }

    private void updateBackgroundColor() {
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();
        listView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding dimensions can differ per configuration, so they are read again after a change
        // such as rotation.
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updateListViewPaddings();
    }

    @Override
    public String getViewTitle() {
        return getString(R.string.settings_editions);
    }

    @Override
    public String getScreenName() {
        return "Editions";
    }
}
