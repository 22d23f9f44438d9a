/*
 * List variant of the soccer widget card; it only passes its constructor arguments to the base
 * class.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;

public class ActionPromoListSoccerWidgetViewHolder extends ActionPromoSoccerWidgetViewHolder {
    public ActionPromoListSoccerWidgetViewHolder(View view, Boolean createNew) {
        super(view, createNew);
    }
}
