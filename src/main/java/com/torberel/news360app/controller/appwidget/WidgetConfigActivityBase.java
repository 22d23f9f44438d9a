/*
 * Provides the topic picker that opens when a widget is placed and binds the chosen topic to that
 * widget. onCreate reads the widget id from the launching intent and presets a cancelled result.
 * It then shows a list or grid menu fragment that reports clicks back through the
 * MenuFragmentListener methods. A topic click stores the theme, and for a geo category the profile
 * location, in WidgetPreferences under the widget id. It then asks the update manager for the
 * subclass's receiver class to refresh the widget, and returns RESULT_OK. Subclasses only supply
 * the receiver class, which selects which update manager is used.
 */
package com.torberel.news360app.controller.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.localsettings.LocalSettingsDialog;
import com.torberel.news360app.controller.menu.GridMenuFragment;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.menu.MenuFragment;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.appwidget.WidgetPreferences;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.view.toolbar.AppBarLayout;

public abstract class WidgetConfigActivityBase extends BaseActivity implements MenuFragment.MenuFragmentListener {

    protected static final String TAG = WidgetConfigActivityBase.class.getSimpleName();

    protected int widgetID;

    protected MenuFragment menuFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cancelled result is set before anything else, so any early finish or exit without a
        // choice reports cancellation to the widget host; the platform then does not keep an
        // unconfigured widget.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        // With no extras the field keeps its default of 0, which equals
        // AppWidgetManager.INVALID_APPWIDGET_ID, so the check below also rejects that case.
        if (extras != null) {
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.e(TAG, "widgetID is invalid");
            finish();
            return;
        }

        setContentView(R.layout.activity_appwidget_config);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(createActionBarString(getString(R.string.select_topic), getActionBarTextColor()));

        setAppBar(appBarLayout);
        setToolbar(toolbar);
        updateStatusBar();
        updateActionBarColor();

        // After a configuration change the fragment manager restores the existing fragment, so it
        // is reused here instead of adding a second copy.
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);

        if (menuFragment == null) {
            menuFragment = createMenuFragment();

            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.menu_fragment_container, menuFragment)
                .commit();
        }
    }

    private MenuFragment createMenuFragment() {
        // The menu layout follows the app-wide list mode, so the picker looks like the main menu.
        if (GApp.instance.isListMode()) {
            return new ListMenuFragment();
        } else {
            return new GridMenuFragment();
        }
    }

    protected abstract Class<? extends WidgetReceiverBase> getWidgetsReceiverClass();

    protected void updateActionBarColor() {
        setActionBarNavigationIcon(0);
        setActionBarColor(getActionBarColor());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    protected @ColorInt int getActionBarColor() {
        return getMainColorScheme().getActionBarColor();
    }

    protected @ColorInt int getActionBarTextColor() {
        return getMainColorScheme().getActionBarTextColor();
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(this);
    }

    public Profile getProfile() {
        return GApp.getProfile(this);
    }

    @Override
    public void onThemeClick(Theme article) {
        // The theme is saved before the update below, so the refresh reads the new choice.
        WidgetPreferences.setTheme(widgetID, article);

        // Location is copied only for geo categories and only when the profile has one; otherwise
        // any stored location is left unchanged.
        if (article instanceof GeoCategory) {
            if (getProfile().getLocation() != null) {
                WidgetPreferences.setLocation(widgetID, getProfile().getLocation());
            }
        }
        // The manager is looked up by the concrete receiver class, the same key WidgetReceiverBase
        // uses, so configuration and broadcasts share one manager per widget type.
        WidgetUpdateManagerBase updateManager = GApp.instance.getWidgetsUpdateManager(getWidgetsReceiverClass());
        WidgetModel widgetModel = updateManager.getWidgetModel(widgetID);
        // A refresh runs when no model exists yet or the existing model shows a different theme.
        // A freshly placed widget with no model is therefore updated here.
        if (widgetModel == null || widgetModel.getThemeID() != article.getId()) {
            updateManager.onUpdate(this, new int[] { widgetID });
        }

        // The result must carry the widget id so the host knows which widget the OK refers to.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * When the dialog closes with a selected location, the profile is updated and the menu's local
     * cell is redrawn; dismissing without a selection changes nothing.
     */
    private void showLocalSettingsDialog() {
        final LocalSettingsDialog localSettingsDialog = LocalSettingsDialog.createDialog();
        localSettingsDialog.show(getSupportFragmentManager(), "LocalSettings");

        localSettingsDialog.setOnDismissListener(new LocalSettingsDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (localSettingsDialog.getSelectedLocation() != null){
                    getProfile().updateLocation(localSettingsDialog.getSelectedLocation());
                    menuFragment.updateLocalCell();
                }
            }
        });
    }

    @Override
    public void onThemeSettingsClick(Theme article) {
        showLocalSettingsDialog();
    }

    @Override
    public void onExplorerClick() {

    }

    @Override
    public void onProfileRequest() {
        getProfileHolder().updateProfile();
    }

    @Override
    public void onMenuEditModeStarted() {
    }

    @Override
    public void onMenuEditModeFinished() {
    }

    /**
     * Home and local entries are shown, while edit mode and menu buttons are turned off, so the
     * picker only offers selection.
     */
    @Override
    public boolean needShowHome() {
        return true;
    }

    @Override
    public boolean needShowLocal() {
        return true;
    }

    @Override
    public boolean isMenuButtonsDisplayed() {
        return false;
    }

    @Override
    public boolean isMenuEditSupported() {
        return false;
    }

    @Override
    public void onSavedClick() {

    }

    @Override
    public boolean isMenuVisible() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back returns an explicit cancelled result that carries the widget id, then lets the
        // normal back handling finish the activity.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_CANCELED, resultValue);

        super.onBackPressed();
    }
}
