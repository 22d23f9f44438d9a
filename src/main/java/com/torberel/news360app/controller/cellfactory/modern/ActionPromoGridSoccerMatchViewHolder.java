/*
 * Grid variant of the soccer match promo card; it inherits all binding and layout and only reports
 * that rounded corners stay enabled.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;

public class ActionPromoGridSoccerMatchViewHolder extends ActionPromoSoccerMatchViewHolder {
    public ActionPromoGridSoccerMatchViewHolder(View itemView, Boolean isDisabledRounded) {
        super(itemView, isDisabledRounded);
    }

    @Override
    protected boolean needDisableRounded() {
        return false;
    }
}
