/*
 * Sets up the edition-choice promo cell. The constructor finds the title, final subtitle,
 * change-edition button and the optional swipe hints, and gives them the default typeface, italic
 * for the hints. On each call, updateLayout looks every view up again by id. It rewrites paddings,
 * the icon size, the title text size and two gravities from resources, so values qualified by
 * screen size or orientation apply whenever it runs. The swipe hints are shown only in the normal
 * screen-size bucket.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoEditionViewHolder extends ActionPromoViewHolder {

    public ActionPromoEditionViewHolder(View view) {
        super(view, false);
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setTypeface(fontsManager.getDefaultTypeface());

        TextView finalSubtitleView = (TextView) view.findViewById(R.id.final_subtitle);
        finalSubtitleView.setTypeface(fontsManager.getDefaultTypeface());

        TextView changeEditionButton = (TextView) view.findViewById(R.id.change_edition_button);
        changeEditionButton.setTypeface(fontsManager.getDefaultTypeface());

        TextView swipeToSkipView = (TextView) view.findViewById(R.id.swipe_to_skip);
        // swipe_to_skip and swipe_to_continue may be absent from some layout variants.
        if (swipeToSkipView != null) {
            swipeToSkipView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic));
        }
        TextView swipeToContinueView = (TextView) view.findViewById(R.id.swipe_to_continue);
        if (swipeToContinueView != null) {
            swipeToContinueView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic));
        }
    }

    @Override
    public void updateLayout() {
        View view = itemView.findViewById(R.id.header);
        int headerTopPadding = itemView.getResources().getDimensionPixelOffset(R.dimen.ap_editions_header_top_padding);
        int headerBottomPadding = itemView.getResources().getDimensionPixelOffset(R.dimen.ap_editions_header_bottom_padding);
        // setPadding keeps the current left and right padding and replaces top and bottom; the
        // footer follows the same rule, while the icon container replaces only its top.
        view.setPadding(view.getPaddingLeft(), headerTopPadding, view.getPaddingRight(), headerBottomPadding);
        view.requestLayout();

        view = itemView.findViewById(R.id.footer);
        view.setPadding(view.getPaddingLeft(), itemView.getResources().getDimensionPixelOffset(R.dimen.ap_editions_footer_top_padding), view.getPaddingRight(), itemView.getResources().getDimensionPixelOffset(R.dimen.ap_editions_footer_bottom_padding));

        view = itemView.findViewById(R.id.edition_icon_container);
        view.setPadding(view.getPaddingLeft(), itemView.getResources().getDimensionPixelOffset(R.dimen.ap_editions_icon_top_padding), view.getPaddingRight(), view.getPaddingBottom());

        view = itemView.findViewById(R.id.edition_icon);
        // The icon is made square: one dimension sets the width and the height copies it, for
        // example 96 px by 96 px. Editing the params object in place does not itself schedule a
        // layout pass, hence the requestLayout that follows.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.width = itemView.getResources().getDimensionPixelSize(R.dimen.ap_editions_image_size);
        lp.height = lp.width;
        view.requestLayout();

        TextView titleView = (TextView) itemView.findViewById(R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimensionPixelSize(R.dimen.ap_editions_title_size));

        TextView finalSubtitleView = (TextView) itemView.findViewById(R.id.final_subtitle);
        FrameLayout.LayoutParams finalSubtitleLp = (FrameLayout.LayoutParams) finalSubtitleView.getLayoutParams();
        // Gravity is read from an integer resource and used as a Gravity bit mask, so different
        // resource qualifiers can place the subtitle and the button differently.
        finalSubtitleLp.gravity = itemView.getResources().getInteger(R.integer.ap_edition_final_subtitle_gravity);

        view = itemView.findViewById(R.id.change_edition_button);
        FrameLayout.LayoutParams buttonLp = (FrameLayout.LayoutParams) view.getLayoutParams();
        buttonLp.gravity = itemView.getResources().getInteger(R.integer.ap_edition_button_gravity);

        boolean isNormalLayout = UIUtils.getScreenLayoutSizeParam(itemView.getContext()) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
        View skipButton = itemView.findViewById(R.id.swipe_to_skip);
        View swipeButton = itemView.findViewById(R.id.swipe_to_continue);
        // Outside the normal bucket both hints become GONE, so unlike INVISIBLE they also stop
        // taking up space.
        int visibility = isNormalLayout ? View.VISIBLE : View.GONE;
        if (skipButton != null) {
            skipButton.setVisibility(visibility);
        }
        if (swipeButton != null) {
            swipeButton.setVisibility(visibility);
        }
    }
}
