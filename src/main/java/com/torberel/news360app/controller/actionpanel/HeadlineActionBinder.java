/*
 * Fills a headline action panel: tints its row icons from the current colour scheme, asks the
 * Listener for the story's saved state and sets the save row once that answer arrives, and titles
 * the more and source rows from the headline. Subclasses change the layout and the coloured rows
 * by overriding the protected methods.
 */
package com.torberel.news360app.controller.actionpanel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.view.actionpanel.ActionPanel;
import com.torberel.news360app.view.actionpanel.ActionPanelRow;

public class HeadlineActionBinder implements ActionPanelBinder {
    /**
     * May be null for the more count, but bindSourceRow reads its source without a check.
     */
    protected Headline headline;

    private Listener listener;

    public HeadlineActionBinder(Headline headline, Listener listener) {
        this.headline = headline;
        this.listener = listener;
    }

    /**
     * Colours come first and the saved state is requested next; the save row may be updated later
     * when the completion runs, while the more and source rows are set straight away.
     */
    @Override
    public void bindPanel(final ActionPanel panel) {
        bindButtonColors(panel);
        bindStorySavedState(panel);

        bindMoreRow((ActionPanelRow) panel.findViewById(R.id.more));
        bindSourceRow((ActionPanelRow) panel.findViewById(R.id.source));
    }

    /**
     * The panel is captured so the completion can find the save row whenever it is invoked.
     */
    protected void bindStorySavedState(final ActionPanel panel) {
        listener.checkStorySavedState(headline, new AppStorage.SavedStateCompletion() {
            @Override
            public void invoke(boolean saved, boolean isFromLiked) {
                bindSaveRow((ActionPanelRow) panel.findViewById(R.id.save), saved, isFromLiked);
            }
        });
    }

    protected void bindButtonColors(ActionPanel panel) {
        ApplicationColorScheme colorScheme = getApplicationColorScheme(panel.getContext());
        ArticleColorScheme articleColorScheme = colorScheme.getArticleColorScheme();

        updateButtonColor((ActionPanelRow) panel.findViewById(R.id.save), articleColorScheme.getSaveDrawable());
        updateButtonColor((ActionPanelRow) panel.findViewById(R.id.share), articleColorScheme.getShareDrawable());

        updateMuteButtonColor(panel, colorScheme.getMainColorScheme());
    }

    /**
     * Unlike the other icons, the mute icon is resolved from a drawable resource id in the main
     * colour scheme.
     */
    protected void updateMuteButtonColor(ActionPanel panel, MainColorScheme mainColorScheme) {
        Drawable muteOutlineDrawable = ContextCompat.getDrawable(panel.getContext(), mainColorScheme.getActionPanelMuteIconId());
        updateButtonColor((ActionPanelRow) panel.findViewById(R.id.mute), muteOutlineDrawable);
    }

    protected void updateButtonColor(ActionPanelRow row, Drawable drawable) {
        row.getImageView().setImageDrawable(drawable);
    }

    /**
     * A liked story counts as saved, so the row shows the selected icon with the unsave label.
     */
    private void bindSaveRow(ActionPanelRow row, boolean saved, boolean isLiked) {
        ImageView imageView = row.getImageView();
        boolean shouldSelect = saved || isLiked;
        imageView.setSelected(shouldSelect);
        // Skips the selector's transition animation so the icon shows its final state at once.
        imageView.jumpDrawablesToCurrentState();
        TextView textView = row.getTextView();
        int stringStatusId = shouldSelect ? R.string.action_panel_unsave : R.string.action_panel_save;
        textView.setText(stringStatusId);
    }

    private void bindMoreRow(ActionPanelRow row) {
        int moreCount = getMoreArticlesCount();
        // Example: a count of 3 shows the row titled through the open-more format with 3; a count
        // of 0 hides it with GONE, so it takes no space.
        boolean visible = moreCount > 0;

        row.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            Resources resources = row.getResources();
            String title = resources.getString(R.string.action_panel_open_more_format, moreCount);
            row.getTextView().setText(title);
        }
    }

    /**
     * A null headline yields 0, which hides the more row.
     */
    protected int getMoreArticlesCount() {
        return headline != null ? headline.getMoreSourcesCount() : 0;
    }

    private void bindSourceRow(ActionPanelRow row) {
        Resources resources = row.getResources();
        // The source name fills the open-source format string.
        String title = resources.getString(R.string.action_panel_open_source_format, headline.getSource().getName());
        row.getTextView().setText(title);
    }

    /**
     * Protected so subclasses colour their own rows from the same scheme.
     */
    protected ApplicationColorScheme getApplicationColorScheme(Context context) {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme();
    }

    @Override
    public int getActionPanelId() {
        return R.layout.headline_action_panel;
    }

    /**
     * The saved-state answer arrives through a completion, so callers may respond after bindPanel
     * has returned.
     */
    public interface Listener {
        void checkStorySavedState(Headline headline, AppStorage.SavedStateCompletion completion);
        void checkStoryLikedState(Headline headline, AppStorage.LikedStateCompletion completion);
    }
}
