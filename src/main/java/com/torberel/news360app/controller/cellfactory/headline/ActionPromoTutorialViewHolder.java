/*
 * Drives the swipe tutorial promo cell: a title, a subtitle, card images with a hand, and a more
 * strip wrapped in an ActionPromoSwipeInsertViewHolder. The constructor wires the views, creates a
 * TutorialAnimationHelper from the hand and the center card, and starts a looping animation. That
 * animation plays the hand animation together with a card animation chosen by
 * UIUtils.isNormalLayout. updateLayout rewrites strings, text sizes and PercentLayoutHelper
 * margins, reloads the card drawables, and rebuilds the animation after stopping the previous one.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentLayoutHelper;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LineHeightSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoSwipeInsertViewHolder;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;
import com.romainpiel.shimmer.ShimmerTextView;

public class ActionPromoTutorialViewHolder extends ActionPromoViewHolder {
    private TextView title;
    private TextView subTitle;

    private View animationView;
    private ImageView imageLeft;
    private ImageView imageCenter;
    private ImageView imageRight;
    private ImageView imageRightSecond;
    private ImageView hand;

    private TutorialAnimationHelper animationHelper;
    /**
     * Keeps the running set so animateLayout can stop it before building a replacement; it is null
     * only until the first animateLayout call.
     */
    private AnimatorSet animation;
    private ActionPromoSwipeInsertViewHolder swipeHolder;

    public ActionPromoTutorialViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        subTitle = (TextView) itemView.findViewById(R.id.subtitle);

        animationView = itemView.findViewById(R.id.animation_view);
        imageCenter = (ImageView) itemView.findViewById(R.id.image_center);
        imageLeft = (ImageView) itemView.findViewById(R.id.image_left);
        imageRight = (ImageView) itemView.findViewById(R.id.image_right);
        imageRightSecond = (ImageView) itemView.findViewById(R.id.image_right_second);
        hand = (ImageView) itemView.findViewById(R.id.hand);

        View swipeView = itemView.findViewById(R.id.more_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipeView);
        swipeHolder.textView.setText(R.string.ap_tutorial_more);

        // Must exist before animateLayout below, which asks it for the hand and card animators.
        animationHelper = new TutorialAnimationHelper(hand, imageCenter);

        applyTutorialCellTypeface();
        updateImageVisibility();
        animateLayout();
    }
    private void applyTutorialCellTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface());
        subTitle.setTypeface(fontsManager.getDefaultTypeface());
    }

    private void updateImageVisibility() {
        // When isNormalLayout holds, all four cards show. Otherwise the left and second-right
        // cards are INVISIBLE and keep their slots, matching fillTabletCardsAnimation, which moves
        // only the center and right cards.
        boolean isSmart = UIUtils.isNormalLayout(getContext());
        imageLeft.setVisibility(isSmart ? View.VISIBLE : View.INVISIBLE);

        imageRightSecond.setVisibility(isSmart ? View.VISIBLE : View.INVISIBLE);
    }

    private void animateLayout() {

        // A previous set is handed to the helper to stop, and every animated view, hand included,
        // goes through the helper's resetView before the new set is built.
        if (animation != null) {
            animationHelper.stopAnimation(animation);
            resetAnimationViews();
        }

        animation = new AnimatorSet();

        Animator cardsAnimator = createCardsAnimation();
        Animator handAnimator = animationHelper.createHandAnimation();

        // Hand and cards start together after a 500 ms delay; the card set adds its own 150 ms, so
        // the cards begin 650 ms after start.
        animation.play(handAnimator).with(cardsAnimator);
        animation.setStartDelay(500);

        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.start();

            }
        });

        animation.start();
    }

    private Animator createCardsAnimation() {
        AnimatorSet set = new AnimatorSet();
        boolean isNormal = UIUtils.isNormalLayout(view.getContext());
        if (isNormal) {
            fillSmartCardsAnimation(set);
        } else {
            fillTabletCardsAnimation(set);
        }

        // AnimatorSet.setDuration overrides every child's duration, so each card animation lasts
        // 1000 ms on normal layouts and 1500 ms otherwise, with deceleration factor 3 instead of
        // 2.
        set.setStartDelay(150);
        set.setDuration(isNormal ? 1000 : 1500);
        set.setInterpolator(new DecelerateInterpolator(isNormal ? 2 : 3));
        return set;
    }

    private void fillSmartCardsAnimation(AnimatorSet set) {

        Animator centerAnimator = animationHelper.createCardAnimation(imageCenter, 1, 0.4f);
        Animator leftAnimator = animationHelper.createCardAnimation(imageLeft, 0.4f, 0);
        Animator rightAnimator = animationHelper.createCardAnimation(imageRight, 0.4f, 1);
        Animator right2Animator = animationHelper.createCardAnimation(imageRightSecond, 0, 0.4f);

        set.playTogether(centerAnimator, leftAnimator, rightAnimator, right2Animator);
    }

    private void fillTabletCardsAnimation(AnimatorSet set) {
        Animator centerAnimator = animationHelper.createCardAnimation(imageCenter, 1, 0);
        Animator rightAnimator = animationHelper.createCardAnimation(imageRight, 0, 1);
        set.playTogether(centerAnimator, rightAnimator);
    }

    @Override
    public void updateLayout() {
        // updateAnimationViewLayout reloads the cards and rebuilds the looping animation, so every
        // updateLayout call restarts it from the beginning.
        updateTitle();
        updateTitleLayout();
        updateSubtitleLayout();
        updateAnimationViewLayout();
        updateMoreLayout();
    }

    private void updateTitle() {
        title.setText(getTitleString());
    }

    private String getTitleString() {
        int titleRes = isSmartphone() ? R.string.ap_tutorial_title : R.string.ap_tutorial_title_large;
        return getResources().getString(titleRes);
    }

    private String getSubtitleString() {
        int subtitleRes = isSmartphone() ?  R.string.ap_tutorial_subtitle : R.string.ap_tutorial_subtitle_large;
        return getResources().getString(subtitleRes);
    }

    private void updateTitleLayout() {
        float horizontalPadding = getHorizontalMargin();
        updatePercentMarginHorizontal(title, horizontalPadding);

        float topMargin = getFraction(R.fraction.ap_tutorial_title_top_margin);
        // The title's top fraction is fixed, while its bottom fraction switches to the tall
        // variant through getFraction(res, tallRes).
        float bottomMargin = getFraction(R.fraction.ap_tutorial_title_bottom_margin, R.fraction.ap_tutorial_title_bottom_margin_tall);
        updatePercentMarginVertical(title, topMargin, bottomMargin);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ap_tutorial_title_size));
    }

    private void updateSubtitleLayout() {
        float horizontalPadding = getHorizontalMargin();
        updatePercentMarginHorizontal(subTitle, horizontalPadding);

        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ap_tutorial_subtitle_size));
        subTitle.setText(getSubtitle());
    }

    private CharSequence getSubtitle() {
        CharSequence resultText;

        // Only the first line gets extra spacing. For "Swipe left" followed by a newline and "to
        // see more", indexOf returns 10, so RowSpan covers characters 0 to 10. Text without a
        // newline is returned unstyled.
        String text = getSubtitleString();
        int newLineIndex = text.indexOf('\n');

        if (newLineIndex != -1) {
            int spacing = getResources().getDimensionPixelOffset(R.dimen.ap_tutorial_subtitle_text_spacing);

            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new RowSpan(spacing), 0, newLineIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            resultText = spannable;
        } else {
            resultText = text;
        }

        return resultText;
    }

    private void updateAnimationViewLayout() {

        float topMargin = getFraction(R.fraction.ap_tutorial_cards_top_margin, R.fraction.ap_tutorial_cards_top_margin_tall);
        float bottomMargin = getFraction(R.fraction.ap_tutorial_cards_bottom_margin, R.fraction.ap_tutorial_cards_bottom_margin_tall);

        updatePercentMarginVertical(animationView, topMargin, bottomMargin);
        updateCards();
        animationHelper.updateHand();

        // Restarting after updateCards and updateHand builds the new set against the refreshed
        // cards and hand.
        animateLayout();
    }

    private void updateCards() {
        updateCard(imageLeft);
        updateCard(imageCenter);
        updateCard(imageRight);
        updateCard(imageRightSecond);
        updateImageVisibility();
    }

    private void updateCard(ImageView view) {
        Context context = view.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ap_tutorial_cards_asset);
        view.setImageDrawable(drawable);
    }

    private void resetAnimationViews() {
        animationHelper.resetView(imageLeft);
        animationHelper.resetView(imageCenter);
        animationHelper.resetView(imageRight);
        animationHelper.resetView(imageRightSecond);
        animationHelper.resetView(hand);
    }

    private void updateMoreLayout() {
        // The more strip gets the horizontal margin on its start/left side only, with the end set
        // to 0, and only a bottom margin vertically.
        updatePercentMarginHorizontal(swipeHolder.root, getHorizontalMargin(), 0);
        float bottomMargin = getFraction(R.fraction.ap_tutorial_more_bottom_margin);
        updatePercentMarginVertical(swipeHolder.root, 0, bottomMargin);
        ShimmerTextView swipeText = (ShimmerTextView) view.findViewById(R.id.swipe_to_skip_text);
        float swipeTextSize = getResources().getDimensionPixelSize(R.dimen.ap_tutorial_more_text_size);
        swipeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, swipeTextSize);
    }

    private void updatePercentMarginHorizontal(View view, float margin){
        updatePercentMarginHorizontal(view, margin, margin);
    }

    private void updatePercentMarginHorizontal(View view, float lefMargin, float rightMargin){
        // The cast requires the parent to be a percent layout whose params implement
        // PercentLayoutParams. New percents apply when that layout next measures; start/end and
        // left/right are both set, so either direction resolves the same.
        PercentLayoutHelper.PercentLayoutParams lp = (PercentLayoutHelper.PercentLayoutParams) view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
        info.startMarginPercent = lefMargin;
        info.endMarginPercent = rightMargin;
        info.leftMarginPercent = lefMargin;
        info.rightMarginPercent = rightMargin;
    }

    private void updatePercentMarginVertical(View view, float topMargin, float bottomMargin){
        PercentLayoutHelper.PercentLayoutParams lp = (PercentLayoutHelper.PercentLayoutParams) view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo lpInfo = lp.getPercentLayoutInfo();
        lpInfo.topMarginPercent = topMargin;
        lpInfo.bottomMarginPercent = bottomMargin;
    }

    private float getFraction(int res, int tallRes) {
        boolean isNormalLayout = UIUtils.isNormalLayout(getContext());
        // A window counts as tall when the height UIUtils reports reaches convertDipToPixels(600).
        // If that returns 1800, a 1920 px window picks tallRes when isNormalLayout holds and res
        // otherwise.
        boolean isTall = UIUtils.getWindowHeight(getContext()) >= UIUtils.convertDipToPixels(600);
        boolean needTallFraction = isNormalLayout && isTall;

        return needTallFraction ? getFraction(tallRes) : getFraction(res);
    }

    private float getHorizontalMargin() {
        // With base and pbase both 1, the resource comes back as a plain fraction, so 10% or 10%p
        // yields 0.1, the scale PercentLayoutInfo uses.
        return getResources().getFraction(R.fraction.ap_tutorial_horizontal_margin, 1, 1);
    }

    /**
     * Line-height span that lengthens each line it touches by a fixed pixel amount.
     */
    private static class RowSpan implements LineHeightSpan {
        private final int height;

        RowSpan(int height) {
            this.height = height;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
            // Adding the amount to both bottom and descent pushes the next line down by that many
            // pixels, leaving a gap under the spanned line.
            fm.bottom += height;
            fm.descent += height;
        }
    }
}
