/*
 * Shows an about screen with the app version, a team photo chosen by screen size, and a row that
 * opens an external web page. onCreateView only looks up the views. onViewCreated then fills the
 * version text, wires the row click, applies the current color scheme and registers as a
 * ColorSchemeManager listener; onDestroyView removes that listener again. Colors are reapplied
 * whenever the manager calls onColorSchemeChanged. On each configuration change the photo, its
 * scale type and the row and divider margins are recomputed, so dimension resources for the new
 * screen are picked up.
 */
package com.torberel.news360app.controller.settings.about;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.ImageUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.FragmentViewContainer;
import com.torberel.news360app.view.settings.SettingsRowView;

//******************************************************************************
//**************************** AboutSettingsFragment ****************************
//******************************************************************************
public class AboutSettingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener {

    //************************************* Views ****************************************
    protected TextView versionTextView;
    protected ImageView teamPhotoImageView;
    /**
     * Row whose click opens the about URL; its own divider is made visible in onViewCreated.
     */
    protected SettingsRowView goToNews360Container;
    protected View bottomDividerView;

    /**
     * Container that receives the fragment background and foreground colors from the main scheme.
     */
    protected FragmentViewContainer rootView;

    //******************************* ColorSchemeManager *********************************
    public ColorSchemeManager getColorSchemeManager() {
        // Looked up from the activity on every call rather than cached, so it needs the fragment
        // to be attached; getActivity() returns null otherwise.
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        // Read fresh on each call, so every color update uses whatever scheme is current at that
        // moment.
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    //******************************* Created ********************************
    @Override
    @SuppressWarnings({"deprecation"})
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. Every later update method reads the views stored below, so
        // this has to run before onViewCreated.
        View view = inflater.inflate(R.layout.fragment_about, null);

        versionTextView = (TextView) view.findViewById(R.id.version_text_view);

        teamPhotoImageView = (ImageView) view.findViewById(R.id.team_photo_image_view);

        goToNews360Container = (SettingsRowView) view.findViewById(R.id.go_to_news360_container);

        bottomDividerView = view.findViewById(R.id.bottom_divider);

        rootView = (FragmentViewContainer) view.findViewById(R.id.root);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null listener still marks the view clickable in Android, so taps on empty space are
        // consumed here instead of reaching views behind the fragment.
        view.setOnClickListener(null);

        updateVersionText();

        goToNews360Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNews360();
            }
        });

        showDivider();

        // Colors are applied once here so the first display matches the current scheme.
        // onColorSchemeChanged repeats this for later changes until onDestroyView unregisters the
        // listener.
        updateColorScheme();
        getColorSchemeManager().addListener(this);

        // This also loads the team photo, so the bitmap is decoded on first display and again on
        // every configuration change.
        updateLayoutByConfiguration();
    }

    private void showDivider() {
        goToNews360Container.getDivider().setVisibility(View.VISIBLE);
    }

    //********************************** Actions ***********************************
    private void openNews360() {
        String news360AboutUrl = GlobalDefs.ABOUT_URL;
        // Hands the about URL to whichever app handles ACTION_VIEW for it, typically a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(news360AboutUrl));
        startActivity(browserIntent);
    }

    //************************************ Team photo ************************************
    protected void updateTeamPhoto() {
        // Decodes a new bitmap on each call and replaces the one the view held before.
        teamPhotoImageView.setImageBitmap(loadTeamPhotoAsset());
    }

    //********************************* Device *****************************
    protected String getVersionName() {
        // May be null or empty; updateVersionText hides the label in that case.
        return getDevice().appVersionName;
    }

    private DeviceManager getDevice() {
        return DeviceManager.getInstance(getActivity());
    }

    //********************************* Resources ***********************************
    protected Bitmap loadTeamPhotoAsset() {
        Bitmap bitmap;
        // The screen size bucket picks the asset. XLARGE and LARGE get tablet images decoded with
        // the xhdpi sample rate; SMALL, NORMAL, UNDEFINED or any other value fall through to the
        // phone image with the xxhdpi rate. For example, a device reporting
        // SCREENLAYOUT_SIZE_XLARGE loads tablet_team_photo_xlarge.png.
        int layoutSize = UIUtils.getScreenLayoutSizeParam(getContext());
        switch (layoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                bitmap = ImageUtil.loadFromAssets(getActivity(),
                        "tablet_team_photo_xlarge.png",
                        UIUtils.getXhdpiAssertSampleRate());
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                bitmap = ImageUtil.loadFromAssets(getActivity(),
                        "tablet_team_photo_large.png",
                        UIUtils.getXhdpiAssertSampleRate());
                break;
            default:
                bitmap = ImageUtil.loadFromAssets(getActivity(),
                        "phone_team_photo.png",
                        UIUtils.getXxhdpiAssertSampleRate());
                break;
        }

        return bitmap;
    }

    //********************************* Color Scheme ***********************************

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    /**
     * Updates the container colors first, then the row, the bottom divider and the version label;
     * each step reads the main scheme afresh.
     */
    private void updateColorScheme() {
        updateBackgroundColor();

        goToNews360Container.updateColors();

        updateDividerColor();
        updateVersionTextColor();
    }

    private void updateVersionText() {
        String versionName = getVersionName();
        // A null or empty version hides the label with GONE, so it takes no space, instead of
        // showing the template with a blank value. For version 5.2 the label is the
        // settings_about_version_template string formatted with 5.2.
        if (versionName != null && !versionName.isEmpty()) {
            String labelText = getString(R.string.settings_about_version_template, versionName);
            versionTextView.setText(labelText);
        } else {
            versionTextView.setVisibility(View.GONE);
        }
    }

    private void updateVersionTextColor() {
        int textColor = getMainColorScheme().getSettingsTextColor();

        versionTextView.setTextColor(textColor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the addListener call in onViewCreated; without it the manager would keep calling
        // color updates on views that are no longer shown.
        getColorSchemeManager().removeListener(this);
    }

    private void updateBackgroundColor() {
        int foregroundColor = getMainColorScheme().getFragmentContainerForegroundColor();
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();

        // setColors takes the background color first and the foreground color second.
        rootView.setColors(backgroundColor, foregroundColor);
    }

    private void updateDividerColor() {
        int bgColor = getMainColorScheme().getSettingsDividerColor();
        bottomDividerView.setBackgroundColor(bgColor);
    }

    //******************************** Configuration ************************************
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resources are resolved against the new configuration, so after a rotation the sizes
        // below can differ from the previous ones.
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updateTeamPhoto();

        updatePhotoLayout();

        updateNews360ContainerLayout();
        updateBottomDividerLayout();
    }

    private void updatePhotoLayout() {
        LayoutParams lp = teamPhotoImageView.getLayoutParams();

        // Width and height come from dimension resources, so resource qualifiers can give the
        // photo a different box on each screen size.
        lp.width = getResources().getDimensionPixelOffset(R.dimen.settings_about_photo_width);
        lp.height = getResources().getDimensionPixelOffset(R.dimen.settings_about_photo_height);

        ScaleType type;
        // Normal-size layouts crop the photo to fill its box; every other size fits the whole
        // photo inside it.
        if (UIUtils.isNormalLayout(getContext())) {
            type = ScaleType.CENTER_CROP;
        } else {
            type = ScaleType.FIT_CENTER;
        }

        teamPhotoImageView.setScaleType(type);
    }

    private void updateNews360ContainerLayout() {
        // Needs the parent layout to supply MarginLayoutParams. Both sides get the same
        // settings_row_margin value as the bottom divider.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) goToNews360Container.getLayoutParams();

        int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.settings_row_margin);
        lp.leftMargin = horizontalMargin;
        lp.rightMargin = horizontalMargin;
    }

    private void updateBottomDividerLayout() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomDividerView.getLayoutParams();

        int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.settings_row_margin);
        lp.leftMargin = horizontalMargin;
        lp.rightMargin = horizontalMargin;
    }
}
