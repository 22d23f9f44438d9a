/*
 * Base view holder for the invitation promo card: it looks up the title, subtitle, invite button
 * and two spacers and applies typefaces in the constructor. On each updateLayout it runs the
 * spacer hook first and then sets the subtitle's bottom margin. The title uses the SemiBold
 * default typeface, while the subtitle and button use the plain default.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media.R;

import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;

public abstract class ActionPromoInvitationViewHolder extends ActionPromoViewHolder {

    protected TextView title;
    protected TextView subtitle;
    public TextView inviteButton;

    protected View topSpacer;
    protected View bottomSpacer;

    public ActionPromoInvitationViewHolder(View view, Boolean createNew) {
        super(view, createNew);

        this.title = (TextView)view.findViewById(R.id.title);
        this.subtitle = (TextView)view.findViewById(com.torberel.news360app.R.id.subtitle);
        this.inviteButton = (TextView)view.findViewById(com.torberel.news360app.R.id.invite_button);

        this.topSpacer = view.findViewById(com.torberel.news360app.R.id.top_spacer);
        this.bottomSpacer = view.findViewById(com.torberel.news360app.R.id.bottom_spacer);

        applyTypeface();
    }

    public void applyTypeface(){
        FontsManager fontsManager = FontsManager.getInstance(this.view.getContext());
        this.title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        this.subtitle.setTypeface(fontsManager.getDefaultTypeface());
        this.inviteButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        updateSpacers();

        updateMargins();
    }

    /**
     * Empty hook; list subclasses call super and then set the spacer heights.
     */
    protected void updateSpacers(){}

    /**
     * The margin is written into the subtitle's existing MarginLayoutParams object in place.
     * getDimensionPixelOffset truncates, so 12.8 px gives 12.
     */
    private void updateMargins(){
        Resources resources = getResources();
        int subtitleMargin = resources.getDimensionPixelOffset(com.torberel.news360app.R.dimen.ap_invitation_subtitle_bottom_margin);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.subtitle.getLayoutParams();
        params.bottomMargin = subtitleMargin;
    }
}
