/*
 * Phone variant of the article screen's web-view transitions. showOnlyWebView scrolls the article
 * text up by one screen height and then switches to the web container without animation. showWeb
 * and hideWeb either change visibility and page-view state at once, or run a vertical
 * TranslateAnimation between the container's window top and a computed collapsed top. Both
 * animated paths refuse to start while the container already carries an animation. The hide path
 * leaves the final hiding to a posted main-thread task once the slide ends.
 */
package com.torberel.news360app.controller.article;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.view.ScrollTrackingScrollView;

public class PhoneArticleFragment extends ArticleFragment {
    /**
     * Duration in milliseconds shared by the show and hide slides; the scroll in showOnlyWebView
     * uses its own 700 ms.
     */
    private static final int WEB_ANIMATION_DURATION = 400;

    @Override
    protected void showOnlyWebView() {
        // The blocker view stays visible from here until the reset that is posted after the scroll
        // animation ends.
        View blockerView = getBlockerView();
        blockerView.setVisibility(View.VISIBLE);

        final ScrollTrackingScrollView articleTextScroll = getArticleTextScroll();
        articleTextScroll.setVerticalScrollBarEnabled(false);
        final View textContainer = getTextContainer();
        // Doubling the minimum height makes the text content tall enough to scroll by one full
        // viewport height; for a 900 px viewport the container becomes at least 1800 px.
        textContainer.setMinimumHeight(articleTextScroll.getMeasuredHeight() * 2);

        // Posting defers the animation until after the pending layout, so the enlarged minimum
        // height has taken effect before scrollY is animated.
        articleTextScroll.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator scrollAnim = ObjectAnimator.ofInt(articleTextScroll, "scrollY", articleTextScroll.getMeasuredHeight());

                scrollAnim.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fragment's view may have been destroyed during the 700 ms scroll; in
                        // that case no web or error state is touched.
                        if (PhoneArticleFragment.this.getView() == null) {
                            return;
                        }
                        showWeb(false);
                        setMainArticleErrorFromFullTextIfNeeded();

                        // The reset is posted so it runs after showWeb's visibility and layout
                        // changes, then returns the text to its top and drops the extra height.
                        articleTextScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                blockerView.setVisibility(View.INVISIBLE);
                                articleTextScroll.scrollTo(0, 0);
                                textContainer.setMinimumHeight(0);
                            }
                        });
                    }

                });

                scrollAnim.setDuration(700).start();
            }
        });
    }

    @Override
    protected void showWeb(boolean animated) {
        View webFullscreenContainer = getWebFullscreenContainer();
        // The non-animated path does all the state work: it clears the selection, switches the
        // reader button and page-view stack to WEB, updates the layout, shows the container and
        // expands the app bar. The web page load starts only for the current article fragment.
        if (!animated) {
            textFragment.removeTextSelection();
            updateReaderButtonState(N360Statistics.ArticlePageViewState.WEB);
            pushArticlePageView(N360Statistics.ArticlePageViewState.WEB);
            updateWebFragmentLayout(true);
            webFullscreenContainer.setVisibility(View.VISIBLE);
            getAppBar().setExpanded(true);
            if (isCurrentArticleFragment()) {
                startLoadWebView();
            }
        } else if (webFullscreenContainer.getAnimation() == null) {
            // The container is made visible and all state is switched first; the animation then
            // only moves it visually.
            showWeb(false);

            int viewTop = getWebViewExpandedTop();
            int webTop = getWebViewCollapsedTop();

            // Slides from a y offset of collapsed top minus expanded top back to 0; an expanded
            // top of 120 and a collapsed top of 820 start the container 700 px below its laid-out
            // place.
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, webTop - viewTop, TranslateAnimation.ABSOLUTE, 0);

            translateAnimation.setDuration(WEB_ANIMATION_DURATION);
            webFullscreenContainer.startAnimation(translateAnimation);
        }
    }

    @Override
    protected void hideWeb(boolean animated) {
        // Page-view and button state are reverted at once, even when the visual hide is animated
        // or is skipped because an animation is already running.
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

    private Animation getHideWebAnimation(View webFullscreenContainer) {
        int viewTop = getWebViewExpandedTop();
        int webTop = getWebViewCollapsedTop();
        // The slide moves downward by collapsed top minus expanded top, capped at the container
        // height; with a height of 600 and a gap of 700 it moves 600 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, Math.min(webFullscreenContainer.getHeight(), webTop - viewTop));

        translateAnimation.setDuration(WEB_ANIMATION_DURATION);
        // Fill-after holds the container at the end offset until the posted task hides it, so it
        // does not jump back to its laid-out place in between.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding runs in a later main-thread message rather than inside the animation
                // callback; the null check skips it when the container getter no longer returns a
                // view.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        View webFullscreenContainer = getWebFullscreenContainer();
                        if (webFullscreenContainer != null) {
                            // Clearing the animation lets the getAnimation() guard in showWeb and
                            // hideWeb accept the next request.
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

        return translateAnimation;
    }

    private void hideWebImmediately() {
        updateWebFragmentLayout(false);
        getWebFullscreenContainer().setVisibility(View.INVISIBLE);
        onWebViewHidden();
    }

    /**
     * The expanded top is the container's y position in window coordinates.
     */
    private int getWebViewExpandedTop() {
        View webFullscreenContainer = getWebFullscreenContainer();
        int[] location = new int[2];
        webFullscreenContainer.getLocationInWindow(location);
        return location[1];
    }

    private int getWebViewCollapsedTop() {
        View webFullscreenContainer = getWebFullscreenContainer();

        // The container slides in from its own bottom edge when the web view is shown in reader
        // mode with full text, or when it cannot be shown in the excerpt. Otherwise it starts from
        // the web container's window y.
        boolean isWebInTextReaderMode = this.getCurrentViewState() == N360Statistics.ArticlePageViewState.READER && this.shouldLoadFullText();
        boolean shouldShowWebInFullscreen = isWebInTextReaderMode || !canShowWebInExcerpt();
        int webBottom;

        if (!shouldShowWebInFullscreen) {
            View webContainer = getWebContainer();
            int[] location = new int[2];
            webContainer.getLocationInWindow(location);

            webBottom = location[1];
        } else {
            webBottom = webFullscreenContainer.getBottom();
        }

        // Both branches are reduced by the fullscreen container's top padding.
        return webBottom - webFullscreenContainer.getPaddingTop();
    }

}
