package com.torberel.news360app.controller.menu;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.view.snackbar.Snackbar;

/**
 * Builder to build snackbars for theme edit mode
 */
public class ThemeEditSnackbarBuilder {

    /**
     * setTheme must be called before either show method, because getSnackbarText reads theme.
     */
    private Theme theme;

    private int position;

    private Context context;

    public ThemeEditSnackbarBuilder(Context context) {
        this.context = context;
    }

    /**
     * Sets theme that will be used to rollback operation
     * and to generate snackbar text
     * @param theme theme that can be delete or added
     * @param position of the theme in list, needed for UNDO operation
     */
    public ThemeEditSnackbarBuilder setTheme(Theme theme, int position) {
        this.theme = theme;
        this.position = position;

        return this;
    }

    /**
     * Shows snackbar with "theme added" text
     * @param snackbar snackbar to show
     */
    public void showAdded(Snackbar snackbar) {
        snackbar.setText(getSnackbarText(false));
        // The "added" snackbar has no action text, and show gets no click listener.
        snackbar.setActionText(null);
        snackbar.setIconView(null);
        snackbar.show(null, null);
    }

    /**
     * Shows snackbar with "theme deleted" text and undo button
     * @param snackbar snackbar to show
     */
    public void showUndoDelete(Snackbar snackbar, Runnable undoCompletion) {
        snackbar.setText(getSnackbarText(true));
        snackbar.setActionTextResource(R.string.grid_saved_undo);
        snackbar.setIconView(null);
        View.OnClickListener onClickListener = createUndoClickListener(undoCompletion);
        snackbar.show(onClickListener, null);
    }

    /**
     * Generates snackbar text and tunes it for delete case
     * @param deleting indicates type of the operation, add or delete
     */
    private String getSnackbarText(boolean deleting) {
        // A null name becomes empty so the formatted text never contains "null".
        String themeName = theme.getName() == null ? "" : theme.getName();
        int stringResource = deleting ? R.string.theme_edit_undo_delete : R.string.theme_edit_added;
        return context.getString(stringResource, themeName);
    }

    private View.OnClickListener createUndoClickListener(final Runnable undoCompletion) {
        // Captured now, so a later setTheme on this builder does not change what this undo
        // restores.
        final Theme theme = this.theme;
        final int position = this.position;

        // With no theme, no undo listener is attached.
        return theme != null ? new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Profile profile = ProfileHolder.getInstance(context).getProfile();
                // With no profile, undo does nothing and undoCompletion is not run.
                if(profile != null) {
                    profile.addTheme(theme);

                    // The offset assumes the re-added theme sits at the last index: position 2
                    // with 6 themes gives 2 − 5 = −3.
                    int lastIndex = ProfileHolder.getInstance(context).getAllThemesCount() - 1;
                    profile.updateTheme(theme, position - lastIndex);

                    if(undoCompletion != null) {
                        undoCompletion.run();
                    }
                }
            }
        } : null;
    }
}
