/*
 * Holds references to a partner header's views, found by id under the given root, and forwards
 * clicks on the root to an optional listener. updateLayout reapplies sizes from dimension
 * resources to the header line's height and bottom margin, the container's bottom padding and the
 * logo's left margin.
 */
package com.torberel.news360app.view.article;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torberel.news360app.R;

public class PartnerHeaderViewHolder {

    public View root;
    public View headerLine;
    public FrameLayout outerContainer;
    public ImageView logo;

    private PartnerHeaderViewHolderListener listener;

    public PartnerHeaderViewHolder(View v, PartnerHeaderViewHolderListener listener) {
        this.root = v;
        this.listener = listener;

        this.headerLine = v.findViewById(R.id.header_line);
        this.outerContainer = (FrameLayout) v.findViewById(R.id.outer_container);
        this.logo = (ImageView) v.findViewById(R.id.logo);

        // The listener field is read at click time, so with a null listener a click does nothing.
        this.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PartnerHeaderViewHolder.this.listener != null){
                    PartnerHeaderViewHolder.this.listener.onPartnerRootClick();
                }
            }
        });
    }

    /**
     * The header line and logo must have MarginLayoutParams, which the helpers cast to, so call
     * this after those views have been given layout params by their parent.
     */
    public void updateLayout(){
        updateHeaderLineLayout();
        updateOuterContainerLayout();
        updateLogoLayout();
    }

    private void updateHeaderLineLayout(){
        // The params are changed in place without setLayoutParams, so the new height and margin
        // apply on the next layout pass.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headerLine.getLayoutParams();
        lp.height = root.getResources().getDimensionPixelSize(R.dimen.article_partner_header_height);
        lp.bottomMargin = root.getResources().getDimensionPixelOffset(R.dimen.article_partner_header_bottom_margin);
    }

    private void updateOuterContainerLayout(){
        int bottomPadding = root.getResources().getDimensionPixelSize(R.dimen.article_partner_header_button_container_padding);
        // Only the bottom padding changes; the left, top and right padding keep their current
        // values.
        outerContainer.setPadding(outerContainer.getPaddingLeft(),
                outerContainer.getPaddingTop(),
                outerContainer.getPaddingRight(),
                bottomPadding);
    }

    private void updateLogoLayout(){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) logo.getLayoutParams();
        lp.leftMargin = root.getResources().getDimensionPixelOffset(R.dimen.article_partner_header_logo_left_margin);
    }

    public static interface PartnerHeaderViewHolderListener {
        void onPartnerRootClick();
    }
}
