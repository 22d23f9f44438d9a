/*
 * Shows a short message with an optional icon and action button, fading and scaling it in and out.
 * Callers set the text, action text and icon first, then call show: if the bar is visible it is
 * first animated out and shown again, otherwise the dismiss listener is stored, the action is
 * wired, a 150 ms show animation runs and an auto-hide is posted on the main-thread handler for
 * 3000 ms later. hide cancels any running show animation, fires the dismiss listener at most once,
 * turns off clicks and then fades out or jumps straight to alpha 0. onFinishInflate must run
 * before any other call, since it finds the child views and creates the handler. Configuration
 * changes re-read width, padding and margin resources.
 */
package com.torberel.news360app.view.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.media.R;

import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;

public class Snackbar extends FrameLayout {

    /**
     * Bound to the main looper in onFinishInflate, so the auto-hide always runs on the UI thread.
     */
    private Handler mainHandler;
    /**
     * The pending auto-hide task: each show replaces it and onHide removes and clears it, so a
     * manual hide cancels the scheduled one.
     */
    private Runnable hideRunnable;

    private TextView textView;
    private TextView actionView;
    private ImageView iconView;

    /**
     * The stored texts reach the views only when the show animation starts, so changing them while
     * the bar is visible has no effect until the next show.
     */
    private CharSequence descriptionText;
    private CharSequence actionText;

    /**
     * Called at most once per show, because invokeDismissListener clears it after the call.
     */
    private OnDismissListener dismissListener;

    /**
     * Kept so that hide can strip its listeners and cancel it; otherwise a late end callback would
     * set alpha back to 1 and re-enable clicks after the hide.
     */
    private Animator showAnimator;

    public Snackbar(Context context) {
        super(context);
    }

    public Snackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Snackbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView)findViewById(R.id.text);
        actionView = (TextView) findViewById(com.torberel.news360app.R.id.action);
        iconView = (ImageView) findViewById(com.torberel.news360app.R.id.icon);

        applyTypeface();

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the snackbar itself
            }
        });
        // setOnClickListener makes the view clickable, so clicks are switched off again here until
        // onShow turns them on. While clickable, the empty listener stops taps from reaching the
        // views behind the bar.
        setClickable(false);

        mainHandler = new Handler(getContext().getMainLooper());

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Params are null when the view was inflated without a parent, so new ones are made with a
        // wrap-content height.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(getWidthParam(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        layoutParams.width = getWidthParam();

        setLayoutParams(layoutParams);

        updatePaddings();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());

        textView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        actionView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
    }

    /**
     * Wraps the listener so that, after it runs, both listeners are cleared before hiding;
     * clearing the dismiss listener first means a tap on the action never also fires onDismiss.
     * Passing null installs a wrapper that ignores taps.
     */
    public void setActionListener(final View.OnClickListener clickListener) {
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onClick(v);
                    setActionListener(null);
                    setDismissListener(null);
                    hide(true, null);
                }
            }
        });
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setText(CharSequence text) {
        this.descriptionText = text;
    }

    public void setActionText(CharSequence actionText) {
        this.actionText = actionText;
    }

    public void setTextResource(int descriptionTextId) {
        setText(getResourceString(descriptionTextId));
    }

    public void setActionTextResource(int actionTextId) {
        setActionText(getResourceString(actionTextId));
    }

    private String getResourceString(int resourceId) {
        return getContext().getResources().getString(resourceId);
    }

    public void setIconView(Integer imageId) {
        // A null id clears the drawable and shrinks the icon to 0 by 0 px with no margin; any
        // other id gives a 20 dp square with a 16 dp left margin.
        boolean hasImage = (imageId != null);

        Drawable imageDrawable = null;

        if(hasImage) {
            imageDrawable = getResourceDrawable(imageId);
        }

        iconView.setImageDrawable(imageDrawable);

        setIconMargin(hasImage);
    }

    private void setIconMargin(boolean hasImage) {
        float rightMargin = hasImage ? 16 : 0;
        float dimension =  hasImage ? 20 : 0;

        int imageDimension = (int) UIUtils.convertDipToPixels(dimension);

        // The cast requires the icon's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = imageDimension;
        layoutParams.height = imageDimension;

        layoutParams.leftMargin = (int) UIUtils.convertDipToPixels(rightMargin);

        iconView.setLayoutParams(layoutParams);
    }

    private Drawable getResourceDrawable(int imageId) {
        return getContext().getResources().getDrawable(imageId);
    }

    public void show() {
        // Clearing the action text leaves the action view empty, and null listeners mean neither
        // an action nor a dismiss callback.
        setActionText(null);
        show(null, null);
    }

    public void show(final View.OnClickListener clickListener, final OnDismissListener dismissListener) {
        // The call is dropped while a view Animation is attached.
        if(getAnimation() != null) {
            return;
        }

        mainHandler.removeCallbacks(hideRunnable);

        // When the bar is still visible, it is animated out first and this method runs again with
        // the same arguments once alpha is 0. For example, calling show while fully shown gives a
        // 150 ms fade-out (which fires the previous dismiss listener), then a 150 ms fade-in.
        if(getAlpha() != 0) {
            hide(true, new Runnable() {
                @Override
                public void run() {
                    show(clickListener, dismissListener);
                }
            });
        } else {
            this.dismissListener = dismissListener;
            setActionListener(clickListener);

            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    hide(true, null);
                }
            };

            Runnable showFinished = new Runnable() {

                @Override
                public void run() {
                    onShow();
                }
            };

            show(showFinished);

            // The delay starts with the 150 ms show animation, so the bar stays fully visible for
            // about 2850 ms before fading.
            mainHandler.postDelayed(hideRunnable, 3000);
        }
    }

    private void show(final Runnable completion) {
        clearAnimation();

        textView.setText(descriptionText);
        // Marks the text view for re-measuring, since its text may differ in length from the last
        // show.
        textView.forceLayout();

        actionView.setText(actionText);

        Animator animator = getShowAnimator();

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                // Sets the final alpha explicitly so the bar ends fully opaque whatever the
                // animator left.
                setAlpha(1);

                if(completion != null) {
                    completion.run();
                }
            }
        });

        showAnimator = animator;
        animator.start();
    }

    public void hide(boolean animated, final Runnable completion) {
        if(showAnimator != null) {
            // Listeners are removed before cancel because cancelling still delivers
            // onAnimationEnd, which would set alpha to 1 and run onShow after the hide.
            showAnimator.removeAllListeners();
            showAnimator.cancel();
            showAnimator = null;
        }

        // Runs even when the bar is already hidden, and the dismiss listener fires when the hide
        // starts, not when the fade ends.
        onHide();

        // No fade is needed when not animating or already invisible, and the completion then runs
        // synchronously.
        if(!animated || getAlpha() == 0) {
            setAlpha(0);

            if(completion != null) {
                completion.run();
            }
        } else {
            clearAnimation();

            Animator animator = getHideAnimator();

            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    setAlpha(0);

                    if(completion != null) {
                        completion.run();
                    }
                }
            });

            animator.start();
        }
    }

    private void onShow() {
        setClickable(true);
        // Clicks are turned on only after the show animation ends, so taps during the fade-in are
        // ignored.
        actionView.setClickable(true);
    }

    private void onHide() {
        mainHandler.removeCallbacks(hideRunnable);
        hideRunnable = null;
        setClickable(false);
        actionView.setClickable(false);

        invokeDismissListener();
    }

    private void invokeDismissListener() {
        if(dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
    }

    private Animator getShowAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Alpha is set to 0 at once so the bar does not flash at its old opacity before the
        // animator's first frame.
        setAlpha(0f);

        animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)).with(ObjectAnimator.ofFloat(this, "scaleX", 0.6f, 1f)).with(ObjectAnimator.ofFloat(this, "scaleY", 0.6f, 1f));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(150);

        return animatorSet;
    }

    private Animator getHideAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Alpha jumps to 1 first, so hiding a bar that is partly faded in restarts the fade from
        // fully opaque.
        setAlpha(1f);

        animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)).with(ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.6f)).with(ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.6f));
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(150);

        return animatorSet;
    }

    private void updatePaddings() {
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
    }

    private int getWidthParam() {
        // Full width when UIUtils.isNormalLayout is true; otherwise the bar wraps its content.
        return UIUtils.isNormalLayout(getContext()) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updatePaddings();

        updateWidth();

        updateContainerLayout();

        updateTextViewLayout();

        updateActionViewLayout();
    }

    private void updateWidth() {
        // Edits the existing layout params object in place, so it relies on them having been set
        // in onFinishInflate.
        getLayoutParams().width = getWidthParam();
    }

    private void updateContainerLayout() {
        View container = findViewById(com.torberel.news360app.ui.R.id.container);

        // The container is optional: when present, its width comes from the snackbar_width
        // dimension and its background is reset.
        if(container != null) {
            container.getLayoutParams().width = getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.snackbar_width);
            container.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), com.torberel.news360app.R.drawable.snackbar_bg));
        }
    }

    private void updateTextViewLayout() {
        int padding = getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.snackbar_horizontal_padding);

        // Only the left padding is replaced; the other three are kept.
        textView.setPadding(padding, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
    }

    private void updateActionViewLayout() {
        int margin = getResources().getDimensionPixelOffset(com.torberel.news360app.R.dimen.snackbar_action_right_margin);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) actionView.getLayoutParams();
        // Only the action view's right margin is changed; the other margins are kept.
        lp.rightMargin = margin;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
