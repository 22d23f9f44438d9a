/*
 * Binds the article screen's own panel layout, reusing the headline binder's flow but changing the
 * coloured rows and skipping the saved-state lookup.
 */
package com.torberel.news360app.controller.actionpanel;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.view.actionpanel.ActionPanel;
import com.torberel.news360app.view.actionpanel.ActionPanelRow;

/**
 * Article-screen variant with its own layout. It colours the more, source, text options and themes rows
 * instead of save and share.
 */
public class ArticleActionBinder extends HeadlineActionBinder {
    public ArticleActionBinder(Headline headline, Listener listener) {
        super(headline, listener);
    }

    /**
     * Each looked-up id must exist in article_action_panel, since updateButtonColor dereferences
     * the row. The mute icon still comes from the main colour scheme.
     */
    @Override
    protected void bindButtonColors(ActionPanel panel) {
        ApplicationColorScheme colorScheme = getApplicationColorScheme(panel.getContext());
        ArticleColorScheme articleColorScheme = colorScheme.getArticleColorScheme();

        updateButtonColor((ActionPanelRow) panel.findViewById(R.id.more), articleColorScheme.getPanelMoreDrawable());
        updateButtonColor((ActionPanelRow) panel.findViewById(R.id.source), articleColorScheme.getPanelSourceDrawable());
        updateButtonColor((ActionPanelRow) panel.findViewById(R.id.text_options), articleColorScheme.getPanelTextOptionsDrawable());
        updateButtonColor((ActionPanelRow) panel.findViewById(R.id.themes), articleColorScheme.getPanelThemesOptionsDrawable());

        updateMuteButtonColor(panel, colorScheme.getMainColorScheme());
    }

    /**
     * Left empty, so checkStorySavedState is never requested for article panels and no save row is
     * bound.
     */
    @Override
    protected void bindStorySavedState(ActionPanel panel) {

    }

    /**
     * Read by the presenter's createView to choose which layout to inflate.
     */
    @Override
    public int getActionPanelId() {
        return R.layout.article_action_panel;
    }
}
