/*
 * Base view holder for the invited promo card: it looks up a logo, title, subtitle, invite button
 * and two spacers, and sets typefaces after those lookups. Each updateLayout pass first sets the
 * subtitle's horizontal padding and then the bottom margins of the logo, title and subtitle from
 * three resources. Last, it calls the spacer hook that subclasses override. The title uses the
 * SemiBold default typeface; the subtitle and button use the plain default.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;

import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;

public abstract class ActionPromoInvitedViewHolder extends ActionPromoViewHolder  {

    protected ImageView logo;
    protected TextView title;
    protected TextView subtitle;
    public TextView inviteButton;

    protected View topSpacer;
    protected View bottomSpacer;

    public ActionPromoInvitedViewHolder(View view, Boolean createNew) {
        super(view, createNew);

        this.logo = (ImageView)view.findViewById(com.torberel.news360app.R.id.logo);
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
        updateTextPaddings();

        updateMargins();

        updateSpacers();
    }

    protected void updateSpacers(){}

    /**
     * Only the left and right padding change; the top and bottom values are read back from the
     * subtitle, so they stay as the layout set them.
     */
    private void updateTextPaddings(){
        Resources resources = getResources();
        int paddings = resources.getDimensionPixelOffset(com.torberel.news360app.R.dimen.ap_invited_text_paddings);
        this.subtitle.setPadding(paddings, this.subtitle.getPaddingTop(), paddings, this.subtitle.getPaddingBottom());
    }

    /**
     * Each margin comes from its own dimension resource, truncated to whole pixels by
     * getDimensionPixelOffset.
     */
    private void updateMargins(){
        Resources resources = getResources();
        int imageMargin = resources.getDimensionPixelOffset(com.torberel.news360app.R.dimen.ap_invited_image_bottom_margin);
        int titleMargin = resources.getDimensionPixelOffset(com.torberel.news360app.R.dimen.ap_invited_title_bottom_margin);
        int subtitleMargin = resources.getDimensionPixelOffset(com.torberel.news360app.R.dimen.ap_invited_subtitle_bottom_margin);

        setBottomMargin(this.logo, imageMargin);
        setBottomMargin(this.title, titleMargin);
        setBottomMargin(this.subtitle, subtitleMargin);
    }

    /**
     * Casts to MarginLayoutParams, so the view's parent must produce margin-capable params or the
     * cast throws ClassCastException. The new value is written into the existing params object.
     */
    private void setBottomMargin(View view, int margin){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = margin;
    }
}
