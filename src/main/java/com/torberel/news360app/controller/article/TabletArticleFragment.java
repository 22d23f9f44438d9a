/*
 * Tablet variant of the article screen's web-view transitions; it animates the web container's
 * layout margins through MarginAnimation instead of translating the container. showWeb and hideWeb
 * either switch page-view state and visibility at once, or run a margin animation built from
 * getWebCollapsedMargins. That rectangle is either a one-height downward offset in full-text
 * reader mode or the inline web container's place measured against the fragment's root view. As on
 * phones, an attached animation blocks new requests, and the hide path finishes in a posted
 * main-thread task.
 */
package com.torberel.news360app.controller.article;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.animation.MarginAnimation;

public class TabletArticleFragment extends ArticleFragment {
    private static final int WEB_ANIMATION_DURATION = 400;

    @Override
    public void showWeb(final boolean animated) {
        View webFullscreenContainer = getWebFullscreenContainer();
        // Same state switch as the phone path, except that the app bar is not expanded here.
        if (!animated) {
            textFragment.removeTextSelection();
            updateReaderButtonState(N360Statistics.ArticlePageViewState.WEB);
            pushArticlePageView(N360Statistics.ArticlePageViewState.WEB);
            updateWebFragmentLayout(true);
            webFullscreenContainer.setVisibility(View.VISIBLE);
            if (isCurrentArticleFragment()) {
                startLoadWebView();
            }
        } else if (webFullscreenContainer.getAnimation() == null) {
            showWeb(false);

            // The margins are set to the collapsed rectangle before the animation starts, so
            // layout begins at the collapsed position; MarginAnimation gets true here and false in
            // the hide path.
            Rect webMargins = getWebCollapsedMargins();
            updateFragmentMargins(webFullscreenContainer, webMargins);

            Animation marginAnimation = new MarginAnimation(webFullscreenContainer, webMargins, true);
            marginAnimation.setDuration(WEB_ANIMATION_DURATION);
            webFullscreenContainer.startAnimation(marginAnimation);
        }
    }

    @Override
    public void hideWeb(final boolean animated) {
        // Page-view and button state are reverted immediately, whether or not the visual hide
        // runs.
        popArticlePageView();
        updateReaderButtonState(getCurrentViewState());
        if (!animated) {
            hideWebImmediately();
        } else {
            View webFullscreenContainer = getWebFullscreenContainer();
            if (webFullscreenContainer.getAnimation() == null) {
                webFullscreenContainer.startAnimation(getHideWebAnimation(webFullscreenContainer));
            }
        }
    }

    private Animation getHideWebAnimation(View webView) {
        Rect margins = getWebCollapsedMargins();
        Animation marginAnimation = new MarginAnimation(webView, margins, false);
        marginAnimation.setDuration(WEB_ANIMATION_DURATION);
        marginAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding is deferred to a later main-thread message; the null check skips it when
                // the container getter no longer returns a view, and clearing the animation
                // reopens the guards above.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        View webFullscreenContainer = getWebFullscreenContainer();
                        if (webFullscreenContainer != null) {
                            webFullscreenContainer.setAnimation(null);
                            hideWebImmediately();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return marginAnimation;
    }

    private void hideWebImmediately() {
        updateWebFragmentLayout(false);
        getWebFullscreenContainer().setVisibility(View.INVISIBLE);
        onWebViewHidden();
    }

    private void updateFragmentMargins(View fragment, Rect margins) {
        // The cast requires the container's parent to use margin layout parameters, otherwise it
        // throws ClassCastException; requestLayout applies the new margins on the next pass.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fragment.getLayoutParams();
        layoutParams.leftMargin = margins.left;
        layoutParams.topMargin = margins.top;
        layoutParams.rightMargin = margins.right;
        layoutParams.bottomMargin = margins.bottom;
        fragment.requestLayout();
    }

    private Rect getWebCollapsedMargins() {

        boolean isWebInTextReaderMode = this.getCurrentViewState() == N360Statistics.ArticlePageViewState.READER && this.shouldLoadFullText();
        Rect margins;
        // In reader mode with full text, the top margin equals the measured height and the bottom
        // margin is its negative. A 900 px tall container gets Rect(0, 900, 0, -900): one full
        // height lower, with its size unchanged.
        if (isWebInTextReaderMode) {
            View webFullscreenContainer = getWebFullscreenContainer();
            margins = new Rect(0, webFullscreenContainer.getMeasuredHeight(), 0, -webFullscreenContainer.getMeasuredHeight());
        } else { //showWebWithPreview
            margins = getWebPreviewMargins();
        }
        return margins;
    }

    private Rect getWebPreviewMargins() {
        // Builds margins that place the inline web container's rectangle inside the fragment's
        // root view. Top is made relative by subtracting the root's window y, while left keeps the
        // window x. Example: a root at window y 80 sized 640 x 1000, and a container at (20, 380)
        // sized 600 x 300, give left 20, top 300, right 20 and bottom 400. Each value is then
        // grown by the matching padding.
        View view = getView();
        View webContainer = getWebContainer();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int viewTop = location[1];

        webContainer.getLocationInWindow(location);
        int webLeft = location[0];

        int webTop = location[1] - viewTop;

        int webRight = view.getWidth() - (webLeft + webContainer.getWidth());
        int webBottom = view.getHeight() - (webTop + webContainer.getHeight());

        return new Rect(webLeft + webContainer.getPaddingLeft(), webTop + webContainer.getPaddingTop(),
                webRight + webContainer.getPaddingRight(), webBottom + webContainer.getPaddingBottom());
    }

    @Override
    protected void showOnlyWebView() {
        // Already in WEB state, so nothing is done and showWeb does not push WEB again.
        if (getCurrentViewState() == N360Statistics.ArticlePageViewState.WEB) {
            return;
        }
        getArticleTextScroll().setVisibility(View.VISIBLE);
        showWeb(false);
        setMainArticleErrorFromFullTextIfNeeded();
    }
}
