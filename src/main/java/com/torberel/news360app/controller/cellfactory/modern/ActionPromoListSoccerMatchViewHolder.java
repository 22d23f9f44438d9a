/*
 * List variant of the soccer match card; it only passes its constructor arguments to the base
 * class.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;

public class ActionPromoListSoccerMatchViewHolder extends ActionPromoSoccerMatchViewHolder {
    public ActionPromoListSoccerMatchViewHolder(View view, Boolean createNew) {
        super(view, createNew);
    }
}
