/*
 * Settings screen for how often digests arrive. It builds a ListView with a description header and
 * a DigestAdapter, and acts as the adapter's listener: the current choice is read from the profile
 * held by ProfileHolder, and a tap on another option writes it through Profile.updateDigest,
 * refreshes the list and reports the change to statistics. Colours follow the ColorSchemeManager,
 * which the fragment joins in onViewCreated and leaves in onDestroyView, and list paddings are
 * reapplied on configuration changes.
 */
package com.torberel.news360app.controller.settings.digest;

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
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;

public class DigestFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, DigestAdapter.DigestAdapterListener, SettingsScreen {

    private DigestAdapter adapter;
    protected ListView listView;

    private SettingsHeaderViewHolder headerHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_digest, null);
        listView = (ListView) v.findViewById(R.id.list_view);

        addDescriptionHeader();

        return v;
    }

    private void addDescriptionHeader() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.settings_header_row, null);
        headerHolder = new SettingsHeaderViewHolder(headerView);

        bindDescriptionHeader(headerHolder);

        // Added in onCreateView, before onViewCreated sets the adapter, which older ListView
        // versions require; passing false for isSelectable keeps the header from reacting to taps.
        listView.addHeaderView(headerView, null, false);
    }

    private void bindDescriptionHeader(SettingsHeaderViewHolder headerHolder) {
        String text = headerHolder.view.getResources().getString(R.string.settings_digest_header);
        headerHolder.textView.setText(text);

        headerHolder.updateColor();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new DigestAdapter(getActivity());
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // Uses headerHolder and listView from onCreateView, so it cannot run before the view
        // exists.
        updateColorScheme();
        getColorSchemeManager().addListener(this);

        updateListViewPaddings();
    }

    private void updateListViewPaddings() {
        int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int verticalPadding = getResources().getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);

        // No top padding, so the header sits flush at the top while the last row keeps bottom
        // spacing.
        listView.setPadding(horizontalPadding, 0, horizontalPadding, verticalPadding);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    private void setDigest(Profile.Digest digest) {
        // Reselecting the current digest does nothing, so no repeated update or statistics event
        // is sent.
        if (!isCurrentDigest(digest)) {
            getProfile().updateDigest(digest);
            // The refresh moves the radio check, because the adapter asks isCurrentDigest again
            // while rebinding rows.
            adapter.notifyDataSetChanged();

            N360Statistics.DigestType digestType = getDigestType(digest);
            getStatisticsDispatcher().digestChange(digestType);
        }
    }

    private N360Statistics.DigestType getDigestType(Profile.Digest digest) {
        // NEVER is also the result for a value that matches no case below.
        N360Statistics.DigestType type = N360Statistics.DigestType.NEVER;
        switch (digest) {
            case NEVER:
                type = N360Statistics.DigestType.NEVER;
                break;
            case DAILY:
                type = N360Statistics.DigestType.DAILY;
                break;
            case WEEKLY:
                type = N360Statistics.DigestType.WEEKLY;
                break;
        }
        return type;
    }

    @Override
    public void onDigestChanged(Profile.Digest digest) {
        setDigest(digest);
    }

    @Override
    public boolean isCurrentDigest(Profile.Digest digest) {
        // Reads the profile on every call; a null profile would throw here.
        return digest == getProfile().getDigest();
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

        // Paddings are reapplied because the dimensions can differ by orientation or screen size.
        updateListViewPaddings();
    }

    @Override
    public String getViewTitle() {
        return getString(R.string.settings_digest);
    }

    @Override
    public String getScreenName() {
        return "Email Digest";
    }

}
