/*
 * List variant of the invitee promo card that gives the top and bottom spacers the same 36 dp
 * height, after the base class's empty hook.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListInviteeViewHolder extends ActionPromoInviteeViewHolder {
    public ActionPromoListInviteeViewHolder(View view, Boolean createNew) {
        super(view, createNew);
    }

    @Override
    protected void updateSpacers() {
        super.updateSpacers();

        // A single converted height, truncated by the int cast, is shared by both spacers.
        int spacerHeight = (int)UIUtils.convertDipToPixels(36f);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.topSpacer.getLayoutParams();
        updateParamsHeight(params, spacerHeight);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)this.bottomSpacer.getLayoutParams();
        updateParamsHeight(params2, spacerHeight);
    }
}
