/*
 * Builds the welcome promo card inside a headline cell from views looked up once in the
 * constructor. Each call to updateLayout then re-derives the card for the current device and
 * window: font sizes first, then texts, image and padding, and finally percent-based margins.
 * Smartphones and larger devices get different string resources and a different arrow visibility.
 * Large screens in multi-window, xlarge portrait windows and short small-landscape windows get
 * alternative sizes or margins. Every step reads the current configuration, so the method can be
 * called again after a rotation or a window resize.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.res.Configuration;
import android.support.annotation.DimenRes;
import android.support.annotation.FractionRes;
import android.support.percent.PercentLayoutHelper;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoWelcomeViewHolder extends ActionPromoViewHolder {

    private View content;
    private TextView title;
    private TextView subTitle;
    private ImageView imageView;
    private TextView moreTextView;
    private View moreArrow;

    /**
     * Looks up every child through the base class's view, so the layout must define all six ids.
     * Typefaces are set once here because they do not depend on configuration, unlike the sizes
     * and texts that updateLayout rewrites.
     */
    public ActionPromoWelcomeViewHolder(View aView) {
        super(aView);

        content = view.findViewById(R.id.content);
        title = (TextView) view.findViewById(R.id.title);
        subTitle = (TextView) view.findViewById(R.id.subtitle);
        imageView = (ImageView) view.findViewById(R.id.image);
        moreTextView = (TextView) view.findViewById(R.id.show_more);
        moreArrow = view.findViewById(R.id.show_more_arrow);

        applyTypeface();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());

        title.setTypeface(fontsManager.getDefaultTypeface());
        subTitle.setTypeface(fontsManager.getDefaultTypeface());
        moreTextView.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        updateFontSize();
        updateTexts();
        updateImageLayout();
        updateMargins();
    }

    private void updateTexts() {
        title.setText(getTitleString());
        subTitle.setText(getSubtitleString());
        moreTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.ap_welcome_more_text));
        moreTextView.setText(getMoreString());
        // The arrow next to the "more" text is kept only on smartphones, and removed with GONE so
        // it takes no space elsewhere.
        moreArrow.setVisibility(isSmartphone()? View.VISIBLE : View.GONE);
    }

    /**
     * The smartphone variant of each string is chosen when isSmartphone() is true, and the
     * "_large" variant otherwise. The two helpers below follow the same pattern.
     */
    private String getTitleString() {
        int titleRes = isSmartphone() ? R.string.ap_welcome_title : R.string.ap_welcome_title_large;

        return getResources().getString(titleRes);
    }

    private String getSubtitleString() {
        int subtitleRes = isSmartphone()? R.string.ap_welcome_subtitle : R.string.ap_welcome_subtitle_large;

        return getResources().getString(subtitleRes);
    }

    private String getMoreString() {
        int moreRes = isSmartphone()? R.string.ap_welcome_more : R.string.ap_welcome_more_large;

        return getResources().getString(moreRes);
    }

    private void updateFontSize() {
        float titleSize = getTitleSize(R.dimen.ap_welcome_title_size, R.dimen.ap_welcome_title_size_large);
        float subtitleSize = getTitleSize(R.dimen.ap_welcome_subtitle_size, R.dimen.ap_welcome_subtitle_size_large);
        float moreTextSize = getTitleSize(R.dimen.ap_welcome_more_text_size, R.dimen.ap_welcome_more_text_size_large);

        // Dimensions come back from getDimension already in pixels, so the size is applied as
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, moreTextSize);
    }

    /**
     * Returns the second resource only when the screen layout size is LARGE and the app is in
     * multi-window, and the first resource in every other case. For example, a large tablet in
     * split screen reads ap_welcome_title_size_large, while the same tablet full screen reads
     * ap_welcome_title_size.
     */
    private float getTitleSize(@DimenRes int res, @DimenRes int smallerRes) {
        boolean isLarge = UIUtils.getScreenLayoutSizeParam(getContext()) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean inMultiwindow = UIUtils.isInMultiWindow(getContext());
        boolean needSmallerSize = isLarge && inMultiwindow;
        int i = needSmallerSize ? smallerRes : res;

        return getResources().getDimension(i);
    }

    private void updateImageLayout() {
        boolean isLandscape = UIUtils.isLandscape(getContext());
        int screenSize = UIUtils.getScreenLayoutSizeParam(getContext());

        // The drawable and both paddings are reset on every call. Without this, padding added for
        // a fullscreen portrait layout would survive after a rotation to landscape.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ap_intro_card_welcome));
        imageView.setPadding(0, 0, 0, 0);
        moreTextView.setPadding(0, 0, 0, 0);

        ViewGroup.LayoutParams imageLp = imageView.getLayoutParams();
        // The height is restored to WRAP_CONTENT first, so that the scaled height set below only
        // applies while the xlarge short-window case holds.
        imageLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if(isNormalScreenSize()) {
            // The extra image and "more" padding applies only to normal-size screens showing the
            // promo fullscreen in portrait.
            if(shouldShowActionPromoFullscreen() && !isLandscape) {
                int topPadding = getResources().getDimensionPixelOffset(R.dimen.ap_welcome_fullscreen_image_top_padding);
                int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.ap_welcome_fullscreen_image_bottom_padding);
                imageView.setPadding(0, topPadding, 0, bottomPadding);

                int topMorePadding = getResources().getDimensionPixelOffset(R.dimen.ap_welcome_fullscreen_more_top_padding);
                moreTextView.setPadding(0, topMorePadding, 0, 0);
            }
        }
        else if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE && !isLandscape) {
            // The window height is compared in pixels against 1000dp converted to pixels, which
            // makes the threshold independent of density.
            boolean isHeightSmall = UIUtils.getWindowHeight(getContext()) < UIUtils.convertDipToPixels(1000);

            if(isHeightSmall) {
                float scale = 0.6f;
                // The image is shown at 60% of its drawable's intrinsic height. For example, an
                // intrinsic height of 800 px gives 480 px. This needs the drawable set at the top
                // of this method to be non-null.
                imageLp.height = (int) (imageView.getDrawable().getIntrinsicHeight() * scale);
            }
        }
    }

    private void updateMargins() {
        int contentTopMargin = getResources().getDimensionPixelOffset(R.dimen.ap_welcome_content_margin);
        float subtitleTop = getFraction(R.fraction.ap_welcome_subtitle_top_margin);
        float imageTop = getFraction(R.fraction.ap_welcome_image_top_margin, R.fraction.ap_welcome_image_top_margin_small);
        float moreTop = getFraction(R.fraction.ap_welcome_more_top_margin, R.fraction.ap_welcome_more_top_margin_small);
        float marginHorizontal = getFraction(R.fraction.ap_welcome_horizontal_margin);

        // The content's parent must supply MarginLayoutParams, or this cast throws. The top margin
        // is a plain pixel offset, unlike the percent margins below.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        lp.topMargin = contentTopMargin;

        updatePercentMarginHorizontal(title, marginHorizontal);
        updatePercentMarginHorizontal(subTitle, marginHorizontal);
        updatePercentMarginHorizontal(moreTextView, marginHorizontal);
        // The percent values are only recorded in the layout info. They take effect the next time
        // the percent-layout parent measures its children.
        updatePercentMarginTop(subTitle, subtitleTop);
        updatePercentMarginTop(imageView, imageTop);
        updatePercentMarginTop(moreTextView, moreTop);
    }

    /**
     * The smaller fraction is used only when all three conditions hold: a SMALL screen layout,
     * landscape, and a window shorter than 300dp. Otherwise the regular fraction is read through
     * the base class's single-argument getFraction.
     */
    private float getFraction(@FractionRes int res, @FractionRes int smallRes) {
        boolean isSmall = UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_SMALL;
        boolean isLandscape = UIUtils.isLandscape(getContext());
        boolean isHeightSmall = UIUtils.getWindowHeight(getContext()) < UIUtils.convertDipToPixels(300);
        boolean needSmallMargin = isSmall && isLandscape && isHeightSmall;

        return needSmallMargin? getFraction(smallRes) : getFraction(res);
    }

    private void updatePercentMarginHorizontal(View view, float margin) {
        updatePercentMarginHorizontal(view, margin, margin);
    }

    /**
     * Start/end and left/right are all written, so the margin holds whether or not the percent
     * layout resolves RTL-relative margins. The view's parent must be a percent layout, or the
     * cast fails.
     */
    private void updatePercentMarginHorizontal(View view, float leftMargin, float rightMargin) {
        PercentLayoutHelper.PercentLayoutParams lp = (PercentLayoutHelper.PercentLayoutParams) view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
        info.startMarginPercent = leftMargin;
        info.endMarginPercent = rightMargin;
        info.leftMarginPercent = leftMargin;
        info.rightMarginPercent = rightMargin;
    }

    private void updatePercentMarginTop(View view, float marginTopPercent) {
        PercentLayoutHelper.PercentLayoutParams lp = (PercentLayoutHelper.PercentLayoutParams) view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
        info.topMarginPercent = marginTopPercent;
    }
}
