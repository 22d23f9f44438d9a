/*
 * Contract for a panel layout resource id and for filling the inflated panel.
 */
package com.torberel.news360app.controller.actionpanel;

import com.torberel.news360app.view.actionpanel.ActionPanel;

public interface ActionPanelBinder {
    int getActionPanelId();
    void bindPanel(ActionPanel actionPanel);
}
