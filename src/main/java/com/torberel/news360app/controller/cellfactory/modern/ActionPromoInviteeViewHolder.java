/*
 * Base view holder for the invitee promo card: it looks up a title, two text views, a setup button
 * and two spacers, and applies typefaces right after those lookups. On each updateLayout it sets
 * the horizontal padding of both text views, then the bottom margin of the second text view, then
 * calls the spacer hook that list subclasses override. The title gets the SemiBold default
 * typeface; the other three views use the plain default.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media.R;

import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;

public abstract class ActionPromoInviteeViewHolder extends ActionPromoViewHolder {

    protected TextView title;
    protected TextView text1;
    protected TextView text2;
    public TextView setupButton;

    protected View topSpacer;
    protected View bottomSpacer;

    public ActionPromoInviteeViewHolder(View view, Boolean createNew) {
        super(view, createNew);

        this.title = (TextView)view.findViewById(R.id.title);
        this.text1 = (TextView)view.findViewById(com.torberel.news360app.R.id.text1);
        this.text2 = (TextView)view.findViewById(R.id.text2);
        this.setupButton = (TextView)view.findViewById(com.torberel.news360app.R.id.setup_button);

        this.topSpacer = view.findViewById(com.torberel.news360app.R.id.top_spacer);
        this.bottomSpacer = view.findViewById(com.torberel.news360app.R.id.bottom_spacer);

        applyTypeface();
    }

    public void applyTypeface(){
        FontsManager fontsManager = FontsManager.getInstance(this.view.getContext());
        this.title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        this.text1.setTypeface(fontsManager.getDefaultTypeface());
        this.text2.setTypeface(fontsManager.getDefaultTypeface());
        this.setupButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        updateTextPaddings();

        updateMargins();

        updateSpacers();
    }

    protected void updateSpacers(){}

    /**
     * Both text views get the same left and right padding from one resource; their top and bottom
     * padding are read back and kept unchanged.
     */
    private void updateTextPaddings(){
        Resources resources = getResources();
        int paddings = resources.getDimensionPixelOffset(com.torberel.news360app.R.dimen.ap_invitee_text_paddings);
        this.text1.setPadding(paddings, this.text1.getPaddingTop(), paddings, this.text1.getPaddingBottom());
        this.text2.setPadding(paddings, this.text2.getPaddingTop(), paddings, this.text2.getPaddingBottom());
    }

    /**
     * Only the second text view's bottom margin is set here; the first text view and the title
     * keep their layout margins.
     */
    private void updateMargins(){
        Resources resources = getResources();
        int imageMargin = resources.getDimensionPixelOffset(com.torberel.news360app.R.dimen.ap_invitee_text2_bottom_margin);

        setBottomMargin(this.text2, imageMargin);
    }

    /**
     * Writes into the view's current MarginLayoutParams object; the cast throws ClassCastException
     * if the parent's params do not carry margins.
     */
    private void setBottomMargin(View view, int margin){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = margin;
    }
}
