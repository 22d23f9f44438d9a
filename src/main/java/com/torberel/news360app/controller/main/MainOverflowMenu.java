package com.torberel.news360app.controller.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.FontsManager;

/**
 * Builds and refreshes the overflow popup of the main action bar. createMenuView inflates the
 * layout and wires the delete-all button. setPopup must then supply the PopupWindow before
 * showAtLocation is called or that button is clicked, because both use it directly.
 * updateOverflowMenu asks the Listener, for a given top entry name, which of the three buttons to
 * show. It re-applies the color scheme and font to each button, and rebinds the labels for mute
 * and for adding or removing a theme.
 */
public class MainOverflowMenu {

    public interface Listener {

        boolean isOverflowMuteButtonVisible(String topEntryName);
        boolean isOverflowDeleteAllButtonVisible(String topEntryName);
        boolean isOverflowAddThemeButtonVisible(String topEntryName);

        void onDeleteAllClick();
        void onMuteClick();
        void onThemeClick(Theme theme);

        boolean isThemeMuted(Theme theme);
        boolean isThemeSubscribed(Theme theme);

        Theme getTheme();
    }

    private Context context;
    private Listener listener;

    /**
     * This stays null until createMenuView runs, and the update methods check it to turn
     * themselves into no-ops.
     */
    private View menuView;

    /**
     * The menu does not create this popup; it is handed in through setPopup.
     */
    private PopupWindow popup;

    public MainOverflowMenu(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isMenuCreated() {
        return (menuView != null);
    }

    public View createMenuView() {
        menuView = View.inflate(context, R.layout.main_actionbar_menu, null);

        TextView deleteAllButton = menuView.findViewById(R.id.delete_all_button);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteAllClick();
                // After deleting, the popup is dismissed, so a popup must be set before this
                // button can be clicked.
                popup.dismiss();
            }
        });

        return menuView;
    }

    public void setPopup(PopupWindow popup) {
        this.popup = popup;
    }

    public void showAtLocation(View anchor, int xGravity, int x, int y) {
        popup.showAtLocation(anchor, xGravity, x, y);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Calling this before createMenuView does nothing, so visibility is refreshed only once the
     * view exists.
     */
    public void updateOverflowMenu(String topEntryName) {
        if (menuView != null) {
            updateOverflowDeleteAllButton(topEntryName);
            updateOverflowMuteButton(topEntryName);
            updateOverflowAddThemeButton(topEntryName);
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (menuView != null) {
            menuView.setBackgroundDrawable(drawable);
        }
    }

    private void updateOverflowDeleteAllButton(String topEntryName) {
        TextView button = menuView.findViewById(R.id.delete_all_button);
        updateOverflowMenuButton(button);

        boolean visible = listener.isOverflowDeleteAllButtonVisible(topEntryName);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateOverflowMuteButton(String topEntryName) {
        final TextView muteButton = menuView.findViewById(R.id.mute_button);
        updateOverflowMenuButton(muteButton);

        boolean visible = listener.isOverflowMuteButtonVisible(topEntryName);
        muteButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            bindOverflowMuteButton(muteButton);
        }
    }

    private void bindOverflowMuteButton(final TextView muteButton) {
        // The label comes from the listener's current mute state: a muted theme shows "unmute",
        // otherwise "mute".
        muteButton.setText(listener.isThemeMuted(listener.getTheme()) ? R.string.grid_action_unmute : R.string.grid_action_mute);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMuteClick();
                // Binding again after the click re-reads the mute state, so the label flips
                // without rebuilding the menu.
                bindOverflowMuteButton(muteButton);
            }
        });
    }

    private void updateOverflowAddThemeButton(String topEntryName) {
        final TextView addThemeButton = menuView.findViewById(R.id.add_theme_button);
        updateOverflowMenuButton(addThemeButton);

        boolean visible = listener.isOverflowAddThemeButtonVisible(topEntryName);
        addThemeButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            bindOverflowAddThemeButton(addThemeButton);
        }
    }

    private void bindOverflowAddThemeButton(final TextView addThemeButton) {
        final Theme theme = listener.getTheme();

        // If the listener has no theme, the button stays visible but keeps whatever text and click
        // handler it already had.
        if (theme != null) {
            boolean subscribed = listener.isThemeSubscribed(theme);
            addThemeButton.setText(subscribed ? R.string.grid_action_theme_remove : R.string.grid_action_theme_add);
            addThemeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onThemeClick(theme);
                    // Rebinding after the click swaps the label between add and remove to match
                    // the new subscription state.
                    bindOverflowAddThemeButton(addThemeButton);
                }
            });
        }
    }

    /**
     * Color and font are set again on every update, so a color scheme change made since the last
     * update shows up the next time the menu is shown.
     */
    private void updateOverflowMenuButton(TextView button) {
        button.setTextColor(getMainColorScheme().getActionPanelTextColor());
        button.setTypeface(FontsManager.getInstance(context).getDefaultTypeface());
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(context);
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }
}
