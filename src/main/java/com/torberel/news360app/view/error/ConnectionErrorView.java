/*
 * Shows a connection-failure screen with an image, a description and a try-again button. After
 * inflation the views are looked up, fonts are set and the layout is adjusted, so the setters here
 * need onFinishInflate to have run first. The base class re-runs applyErrorLayout on each
 * configuration change, and applyColorScheme supplies the image and text color separately.
 */
package com.torberel.news360app.view.error;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.R;

public class ConnectionErrorView extends ErrorView {

    public ConnectionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView imageView;
    private TextView tryAgainButton;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must come before applyTypeface and applyErrorLayout, because both
        // dereference these fields.
        content = (ViewGroup) findViewById(R.id.content);
        imageView = (ImageView) findViewById(com.torberel.news360app.R.id.image);
        descriptionTextView = (TextView) findViewById(androidx.media.R.id.text);
        tryAgainButton = (TextView) findViewById(com.torberel.news360app.R.id.try_again_button);

        applyTypeface();
        applyErrorLayout();
    }

    /**
     * Calling this before inflation has finished fails, because the button field is still unset.
     */
    public void setOnTryAgainClick(OnClickListener onClickListener) {
        tryAgainButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();
        tryAgainButton.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    @Override
    public void applyErrorLayout() {
        updateImageLayout();
        applyErrorTextMargin();

        // During onFinishInflate the view may have no layout params yet, so the top margin can
        // only take effect on a later call, such as after a configuration change. A zero resource
        // keeps the existing margin, and the cast assumes the parent gives margin-aware params.
        if (topMarginResource != 0 && getLayoutParams() != null) {
            int topMarginPixelSize = getContext().getResources().getDimensionPixelOffset(topMarginResource);
            ((MarginLayoutParams)getLayoutParams()).topMargin = topMarginPixelSize;
            requestLayout();
        }
    }

    private void updateImageLayout() {
        // the image is hidden on small screens (layout size 1)
        boolean visibility = UIUtils.getScreenLayoutSizeParam(getContext()) != 1;
        imageView.setVisibility(visibility? VISIBLE: GONE);
    }

    /**
     * Both margins of the description are reset from dimension resources on every layout pass,
     * overriding any margins set in XML for that text.
     */
    private void applyErrorTextMargin() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) descriptionTextView.getLayoutParams();
        layoutParams.topMargin = getContext().getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.error_text_top_margin);
        layoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.error_text_bottom_margin);
        descriptionTextView.requestLayout();
    }

    @Override
    public void applyColorScheme(MainColorScheme colorScheme) {
        // The image resource is read from the scheme each time, so switching schemes swaps the
        // picture as well as the text color.
        Drawable drawable = ContextCompat.getDrawable(getContext(), colorScheme.getConnectionErrorImage());
        imageView.setImageDrawable(drawable);
        descriptionTextView.setTextColor(colorScheme.getErrorTextColor());
    }

}
