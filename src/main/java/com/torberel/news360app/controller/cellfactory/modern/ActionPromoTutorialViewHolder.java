/*
 * Builds a tutorial promo card: it binds the title, subtitle, four card images, a hand image and
 * spacer views, then runs a looping animation of the hand and cards. TutorialAnimationHelper
 * builds the hand and per-card animators, and this class combines them into one AnimatorSet held
 * in the animation field. updateLayout re-applies fonts, texts and spacers, reloads the card
 * drawables and then rebuilds the animation. Subclasses supply the font sizes, the subtitle text
 * and the spacer sizing.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LineHeightSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.controller.cellfactory.headline.TutorialAnimationHelper;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;

public abstract class ActionPromoTutorialViewHolder extends ActionPromoViewHolder {

    /**
     * hand and imageCenter must be bound before the helper is created, because it receives them.
     * The animation starts here with whatever drawables the inflated layout holds; updateCards
     * only runs later, from updateLayout.
     */
    public ActionPromoTutorialViewHolder(View view, Boolean isFullLayout) {
        super(view, isFullLayout);

        cardBackground = (ImageView)view.findViewById(R.id.card_background);
        title = (TextView)view.findViewById(androidx.media.R.id.title);
        subTitle = (TextView)view.findViewById(R.id.subtitle);

        imageCenter = (ImageView)view.findViewById(R.id.image_center);
        imageLeft = (ImageView)view.findViewById(R.id.image_left);
        imageRight = (ImageView)view.findViewById(R.id.image_right);
        imageRightSecond = (ImageView)view.findViewById(R.id.image_right_second);

        hand = (ImageView)view.findViewById(R.id.hand);

        topSpacer = view.findViewById(R.id.top_spacer);
        titleSubtitleSpacer = view.findViewById((R.id.title_subtitle_spacer));
        subtitleCardsSpacer = view.findViewById(R.id.subtitle_cards_spacer);
        imageSpacer = view.findViewById(R.id.image_spacer);
        bottomSpacer = view.findViewById(R.id.bottom_spacer);

        animationHelper = new TutorialAnimationHelper(hand, imageCenter);

        applyTypeface();
        updateImageVisibility();
        animateLayout();
    }

    private void applyTypeface() {
        FontsManager manager = FontsManager.getInstance(getContext());

        title.setTypeface(manager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));

        updateSubtitleTypeface();
    }

    /**
     * Normal layouts get SemiBold and other layouts get Regular. updateLayout calls this again so
     * a layout change switches the style.
     */
    private void updateSubtitleTypeface() {
        FontsManager manager = FontsManager.getInstance(getContext());

        FontsManager.FontStyle style;
        if (UIUtils.isNormalLayout(getContext())) {
            style = FontsManager.FontStyle.SemiBold;
        } else {
            style = FontsManager.FontStyle.Regular;
        }

        subTitle.setTypeface(manager.getDefaultTypeface(style));
    }

    /**
     * A height of 0 leaves the weight alone to size the view along a vertical LinearLayout. For
     * example, spacers weighted 1 and 3 split the free space 1:3.
     */
    @Override
    protected void updateParamsWeight(LinearLayout.LayoutParams params, int weight) {
        params.height = 0;
        params.weight = weight;
    }

    /**
     * Cards are updated before the animation is rebuilt because fillSmartCardsAnimation picks its
     * variant from the type of the center drawable.
     */
    @Override
    public void updateLayout() {
        updateSubtitleTypeface();
        updateFontSize();
        updateTexts();
        updateSpacers();
        updateAnimationViewLayout();
    }

    private void updateFontSize() {
        float titleSize = getTitleFontSize();
        float subTitleSize = getSubtitleFontSize();

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
    }

    abstract float getTitleFontSize();

    abstract float getSubtitleFontSize();

    private void updateTexts() {
        title.setText(getTitleString());
        subTitle.setText(getSubtitle());
    }

    /**
     * isSmartphone picks between the phone title resource and the large title resource.
     */
    private String getTitleString() {
        int titleId;
        if (isSmartphone()) {
            titleId = R.string.ap_tutorial_title;
        } else {
            titleId = R.string.ap_tutorial_title_large;
        }
        return getResources().getString(titleId);
    }

    protected abstract String getSubtitleString();

    /**
     * Adds a fixed number of pixels to the bottom and descent of every line the span covers, which
     * puts a gap under those lines.
     */
    private static class RowSpan implements LineHeightSpan {
        private final int height;

        RowSpan(int height) {
            this.height = height;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
            fm.bottom += height;
            fm.descent += height;
        }

    }

    /**
     * The span runs from 0 to the first newline. For "Swipe\nto read" that is [0, 5), so the extra
     * spacing is added under "Swipe". Text with no newline is returned unchanged as a plain
     * String.
     */
    private CharSequence getSubtitle() {
        String subtitleString = getSubtitleString();
        CharSequence result = subtitleString;

        // Adds extra spacing below the first row of the subtitle
        int rowIndex = subtitleString.indexOf('\n');
        if (rowIndex != -1) {
            int height = getResources().getDimensionPixelOffset(R.dimen.ap_tutorial_subtitle_text_spacing);
            SpannableString spannableString = new SpannableString(result);
            spannableString.setSpan(new RowSpan(height), 0, rowIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            result = spannableString;
        }

        return result;
    }

    protected abstract void updateSpacers();

    // --- Animation

    private void updateAnimationViewLayout() {

        updateCards();
        animationHelper.updateHand();

        animateLayout();
    }

    /**
     * Any running set is stopped and the views are reset first, so a rebuild never starts from
     * views left partway through the old animation. Hand and cards play together after a 500 ms
     * delay.
     */
    private void animateLayout() {

        if (animation != null) {
            animationHelper.stopAnimation(animation);
            resetAnimationViews();
        }

        animation = new AnimatorSet();

        Animator cardsAnimation = createCardsAnimation();
        Animator handAnimation = animationHelper.createHandAnimation();

        animation.play(handAnimation).with(cardsAnimation);

        int startDelay = 500;
        animation.setStartDelay(startDelay);

        // Restarting on end makes the set loop. Each restart applies the 500 ms start delay again.
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                animator.start();
            }
        });
        animation.start();
    }

    /**
     * Normal layout: 150 ms delay, 1000 ms duration, DecelerateInterpolator(2). Other layouts:
     * 1500 ms and a factor of 3.
     */
    private Animator createCardsAnimation() {
        AnimatorSet set = new AnimatorSet();

        boolean normalLayout = UIUtils.isNormalLayout(view.getContext());
        if (normalLayout) {
            fillSmartCardsAnimation(set);
        } else {
            fillTabletCardsAnimation(set);
        }

        set.setStartDelay(150);
        long duration = normalLayout ? 1000 : 1500;
        set.setDuration(duration);

        float interpolatorFactor = normalLayout ? 2 : 3;
        set.setInterpolator(new DecelerateInterpolator(interpolatorFactor));

        return set;
    }

    /**
     * A TransitionDrawable in the center image selects the cross-fade variant. Any other drawable
     * selects the variant with values between 0.4 and 1.
     */
    private void fillSmartCardsAnimation(AnimatorSet set){
        if (imageCenter.getDrawable() instanceof TransitionDrawable) {
            fillSmartCrossFadeAnimation(set);
        } else {
            fillSmartAlphaAnimation(set);
        }
    }

    /**
     * The helper gets 1,1 for the center and right cards, 1,0 for the left card and 0,1 for the
     * second right card.
     */
    private void fillSmartCrossFadeAnimation(AnimatorSet set) {

        Animator centerCardsAnimator = animationHelper.createCardAnimation(imageCenter, 1f, 1f);
        Animator leftCardsAnimator =animationHelper.createCardAnimation(imageLeft, 1f, 0f);
        Animator rightCardsAnimator =animationHelper.createCardAnimation(imageRight, 1f, 1f);
        Animator rightSecondCardsAnimator = animationHelper.createCardAnimation(imageRightSecond, 0f, 1f);

        scheduleCardTransition(imageCenter, centerCardsAnimator);
        // The right card's transition is also started by the center animator, so both drawable
        // transitions begin at the same moment.
        scheduleCardTransition(imageRight, centerCardsAnimator);

        set.playTogether(centerCardsAnimator, leftCardsAnimator,
                rightCardsAnimator, rightSecondCardsAnimator);
    }

    private void fillSmartAlphaAnimation(AnimatorSet set) {
        Animator centerCardsAnimator = animationHelper.createCardAnimation(imageCenter, 1f, 0.4f);
        Animator leftCardsAnimator =animationHelper.createCardAnimation(imageLeft, 0.4f, 0f);
        Animator rightCardsAnimator =animationHelper.createCardAnimation(imageRight, 0.4f, 1f);
        Animator rightSecondCardsAnimator = animationHelper.createCardAnimation(imageRightSecond, 0f, 0.4f);

        set.playTogether(centerCardsAnimator, leftCardsAnimator,
                rightCardsAnimator, rightSecondCardsAnimator);
    }

    /**
     * The transition runs for 60% of the animator's duration. With the 1000 ms normal duration
     * that is (int)(1000 * 0.6) = 600 ms.
     */
    private void scheduleCardTransition(final ImageView imageView, Animator animator) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                float progress = 0.6f;
                int duration = (int) (animation.getDuration() * progress);
                startCardTransition(imageView, duration);
            }
        });
    }

    /**
     * Other layouts animate only the center and right cards, passing 1,0 and 0,1 to the helper.
     */
    private void fillTabletCardsAnimation(AnimatorSet set) {
        Animator centerCardsAnimator = animationHelper.createCardAnimation(imageCenter, 1f, 0f);
        Animator rightCardsAnimator = animationHelper.createCardAnimation(imageRight, 0f, 1f);

        set.playTogether(centerCardsAnimator, rightCardsAnimator);
    }

    private void startCardTransition(ImageView imageView, int duration) {
        TransitionDrawable drawable = (TransitionDrawable)imageView.getDrawable();
        drawable.startTransition(duration);
    }

    /**
     * Visibility is refreshed after the drawables because the layout type may have changed.
     */
    private void updateCards(){
        updateCard(imageLeft);
        updateCard(imageCenter);
        updateCard(imageRight);
        updateCard(imageRightSecond);
        updateImageVisibility();
    }

    /**
     * INVISIBLE rather than GONE keeps the side cards' space, so the layout does not shift between
     * modes.
     */
    private void updateImageVisibility() {
        boolean normalLayout = UIUtils.isNormalLayout(getContext());
        imageLeft.setVisibility(normalLayout ? View.VISIBLE : View.INVISIBLE);
        imageRightSecond.setVisibility(normalLayout ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateCard(ImageView image) {
        image.setImageDrawable(getCardDrawable(image));
    }

    private Drawable getCardDrawable(ImageView image) {
        int resId = getCardResource(image);
        return ContextCompat.getDrawable(getContext(), resId);
    }

    private int getCardResource(ImageView view) {
        return UIUtils.isNormalLayout(getContext()) ? getNormalCardResource(view) : getLargeCardResource();
    }

    /**
     * Any view that is not the center or right card, which here means the left and second right
     * cards, gets the swiped-cards drawable.
     */
    private int getNormalCardResource(ImageView view) {
        int resourceId;
        if (view == imageCenter) {
            resourceId = R.drawable.ap_tutorial_center_cards;
        } else if (view == imageRight) {
            resourceId = R.drawable.ap_tutorial_right_cards;
        } else {
            resourceId = R.drawable.ap_tutorial_swiped_cards;
        }

        return resourceId;
    }

    private void resetAnimationViews() {
        animationHelper.resetView(imageLeft);
        animationHelper.resetView(imageCenter);
        animationHelper.resetView(imageRight);
        animationHelper.resetView(imageRightSecond);
        animationHelper.resetView(hand);
    }

    private int getLargeCardResource() {
        return R.drawable.ap_tutorial_cards_asset;
    }

    protected ImageView cardBackground;

    private TextView title;
    private TextView subTitle;

    private ImageView imageCenter;
    private ImageView imageLeft;
    private ImageView imageRight;
    private ImageView imageRightSecond;

    private ImageView hand;

    protected View topSpacer;
    protected View titleSubtitleSpacer;
    protected View subtitleCardsSpacer;
    protected View imageSpacer;
    protected View bottomSpacer;

    /**
     * The looping set currently playing; it stays null until the first animateLayout.
     */
    private AnimatorSet animation;
    private TutorialAnimationHelper animationHelper;
}
