/*
 * Shows a server-failure screen with an image, a header, a description and a try-again button.
 * Inflation binds the views, sets fonts and runs applyErrorLayout, and the base class repeats that
 * layout step on configuration changes. Image visibility depends on the screen layout size and,
 * for size 2 in landscape, on window height. The color scheme supplies the image and one text
 * color shared by header and description.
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

public class ServerErrorView extends ErrorView {

    public ServerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView imageView;

    private TextView headerTextView;
    private TextView tryAgainButton;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        content = (ViewGroup) findViewById(R.id.content);
        imageView = (ImageView) findViewById(com.torberel.news360app.R.id.image);
        descriptionTextView = (TextView) findViewById(androidx.media.R.id.text);
        tryAgainButton = (TextView) findViewById(com.torberel.news360app.R.id.try_again_button);
        // The header is bound here with the other views because applyTypeface and
        // applyErrorTextMargin, called next, both use it.
        headerTextView = (TextView) findViewById(com.torberel.news360app.R.id.header_text);

        applyTypeface();
        applyErrorLayout();
    }

    public void setOnTryAgainClick(OnClickListener onClickListener) {
        tryAgainButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        tryAgainButton.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        headerTextView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    @Override
    public void applyErrorLayout() {
        updateImageLayout();

        applyErrorTextMargin();

        // The margin applies only when a resource was set and layout params exist. The params
        // field is changed in place, so the new value is used by the next layout pass.
        if (topMarginResource != 0 && getLayoutParams() != null) {
            int topMarginPixelSize = getContext().getResources().getDimensionPixelOffset(topMarginResource);
            ((MarginLayoutParams)getLayoutParams()).topMargin = topMarginPixelSize;
        }
    }

    private void applyErrorTextMargin() {
        // Header and description act as one block: the top margin goes on the header and the
        // bottom margin on the description, so the spacing sits above and below the pair rather
        // than between them.
        MarginLayoutParams headerLayoutParams = (MarginLayoutParams) headerTextView.getLayoutParams();
        MarginLayoutParams descriptionLayoutParams = (MarginLayoutParams) descriptionTextView.getLayoutParams();
        headerLayoutParams.topMargin = getContext().getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.error_text_top_margin);
        descriptionLayoutParams.bottomMargin = getContext().getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.error_text_bottom_margin);
    }

    private void updateImageLayout() {
        boolean canShowImage = canShowImage();
        imageView.setVisibility(canShowImage? VISIBLE: GONE);
    }

    /**
     * Size 1 hides the image. Any other size shows it unless the size-2 landscape height check
     * fails.
     */
    private boolean canShowImage() {
        int layoutSizeParam = UIUtils.getScreenLayoutSizeParam(getContext());

        if (layoutSizeParam == 1) {
            return false;
        }

        // in landscape with layout size 2 the image needs at least 800dp of window height
        if (layoutSizeParam == 2 && UIUtils.isLandscape(getContext())) {
            // Both values are in pixels. For example, a 1500-pixel window measured against a
            // 1600-pixel threshold hides the image.
            float windowHeight = UIUtils.getWindowHeight(getContext());
            float minWindowHeight = UIUtils.convertDipToPixels(800.0F);
            return windowHeight >= minWindowHeight;
        }

        return true;
    }

    @Override
    public void applyColorScheme(MainColorScheme colorScheme) {
        Context context = getContext();
        Drawable drawable = ContextCompat.getDrawable(context, colorScheme.getServerErrorImage());
        imageView.setImageDrawable(drawable);

        // Header and description share the scheme's single error text color.
        headerTextView.setTextColor(colorScheme.getErrorTextColor());
        descriptionTextView.setTextColor(colorScheme.getErrorTextColor());
    }
}
