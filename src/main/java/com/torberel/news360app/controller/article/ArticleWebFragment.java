/*
 * Shows an article's source page in an embedded web view that sits under a progress cover and a
 * touch layer, and reports navigation, host, scroll, failure and back-navigation decisions to one
 * registered listener. loadUrl records the requested URL and its path, shows the cover and starts
 * the load, creating the web view through recreateWebView if needed. The web view and chrome
 * clients post page-start, page-finish and progress events to the main thread, where they update
 * the host title, follow redirects and fade the cover out through displayWebView. Fullscreen state
 * decides whether the touch layer takes taps and flings, whether the web view can take focus, and
 * whether the open-in-reader button appears. The web view is torn down in onDestroyView and
 * rebuilt when its renderer process dies.
 */
package com.torberel.news360app.controller.article;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.model.deprecated.web.OriginalWebViewClient;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.view.ScrollTrackingWebView;
import com.torberel.news360app.utils.ViewColorUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class ArticleWebFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener {
    /**
     * Loaded by cancelLoading to blank the page; shouldHandleUrl filters it out, so blanking never
     * counts as a navigation.
     */
    static final String CLEAR_URL = "about:blank";

    /**
     * Set through onFullscreenStateChanged; when true the touch layer is hidden, the web view is
     * focusable and the open-in-reader button may show.
     */
    private boolean isFullscreen;
    /**
     * When true, the loading title is set to an empty string instead of naming the host.
     */
    private boolean isLoadingRestricted;

    /**
     * Requested visibility of the open-in-reader button; the button only shows when fullscreen is
     * also on.
     */
    private boolean isOpenInReaderVisible;

    private ArticleWebFragmentListener listener;

    private ScrollTrackingWebView webView;

    /**
     * Host last reported to the listener; loadUrl resets it to null so the first host of each new
     * load is always reported.
     */
    private String lastHost;

    /**
     * URL the current load tracks: set by loadUrl, replaced on handled URL overrides and on
     * redirects, cleared by cancelLoading, and reloaded after a renderer crash.
     */
    private String mRequestUrl;

    /**
     * URL of the latest load that loadUrl started; calling loadUrl again with the same URL does
     * nothing until clearWebView resets this to null.
     */
    private String originalRequestUrl;

    public String getOriginalRequestUrl() {
        return originalRequestUrl;
    }

    /**
     * When not -1, the article's URL is sent as the Referer header of each load.
     */
    private long articleId = -1;

    /**
     * Last URL that passed the filter in onPageStarted; onPageFinished compares it with
     * mRequestUrl to tell whether the tracked page itself started.
     */
    private String lastPageStartedUrl;

    /**
     * Path of the requested URL; while JavaScript is on, only URLs containing it get page-event
     * handling.
     */
    private String requestPath;

    private ApplicationColorScheme getAppColorScheme() {
        return ColorSchemeManager.getInstance(getActivity()).getApplicationColorScheme();
    }

    public ArticleColorScheme getColorScheme() {
        return getAppColorScheme().getArticleColorScheme();
    }

    public ViewGroup getContentView() {
        return (ViewGroup) getView();
    }

    public ScrollTrackingWebView getWebView() {
        return webView;
    }

    public View getProgressContainer() {
        return getChildView(R.id.progress_container);
    }

    public TextView getLoadingTitle() {
        return (TextView) getChildView(R.id.loading_title);
    }

    public View getOpenInReaderView() {
        return getChildView(R.id.open_in_reader);
    }

    public View getTouchLayer() {
        return getChildView(R.id.touch_layer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_article_web, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cover starts hidden; loadUrl makes it visible for each new load.
        getProgressContainer().setVisibility(View.INVISIBLE);
        getOpenInReaderView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenReaderFromWebClick();
                }
            }
        });

        // onDown returns true so the detector keeps receiving the rest of the gesture; a tap or a
        // long enough upward fling both reach onShowWebClick.
        final GestureDetectorCompat detector = new GestureDetectorCompat(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onShowWebClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Positive when the finger moves up the screen; e.g. a fling from y=500 to y=400
                // gives 100 pixels, which triggers onShowWebClick if that exceeds 20 dip.
                float distance = e1.getY() - e2.getY();

                if (distance > UIUtils.convertDipToPixels(20)) {
                    onShowWebClick();
                }

                return true;
            }
        });

        getTouchLayer().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // At the start of a touch, ancestors are told not to intercept, so the whole
                // gesture reaches the detector.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }

                return detector.onTouchEvent(event);
            }
        });

        // Registered here and removed in onDestroyView, so scheme changes only reach this fragment
        // while its view exists.
        getColorSchemeManager().addListener(this);
        updateColorScheme();
        updateOpenInReaderVisibility();
    }

    void onShowWebClick() {
        if (listener != null) {
            listener.onShowWebClick();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        destroyWebView();

        getColorSchemeManager().removeListener(this);
        getTouchLayer().setOnTouchListener(null);
    }

    /**
     * Detaches the view from its parent, stops loading, drops the scroll listener and destroys it;
     * nulling the field makes the other methods skip it, and clearWebView resets
     * originalRequestUrl so the same URL can load again later.
     */
    public void destroyWebView() {
        if (webView != null) {
            Log.d("N360WebView", "Destroying web view @" + webView.hashCode());

            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            clearWebView();
            webView.setOnScrollChangedListener(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Always destroys the old web view first; if the fragment has no view the field stays null.
     * The new view is added at index 0, so it is drawn behind the layout's other children.
     */
    public void recreateWebView() {
        destroyWebView();

        if (getView() == null) {
            return;
        }

        webView = new ScrollTrackingWebView(getActivity(), null);
        // Outside fullscreen the web view can't take focus.
        setWebViewFocusable(isFullscreen);

        // JavaScript follows the user setting at creation time; a changed setting applies from the
        // next recreation.
        webView.getSettings().setJavaScriptEnabled(SettingsManager.getInstance(this.getActivity()).isJavaScriptEnabled());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        WebView.enableSlowWholeDocumentDraw();

        if (Constants.SUPPORT_OREO) {
            // The true argument waives the bound priority while the web view is not visible.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }

        OriginalWebViewClient webViewClient = new OriginalWebViewClient() {
            private boolean shouldHandleUrl(WebView view, String url) {
                return !CLEAR_URL.equals(url) && (!view.getSettings().getJavaScriptEnabled() || url.contains(requestPath));
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only main-frame errors are reported, with the view's original URL.
                if (request.isForMainFrame() && listener != null) {
                    listener.onUrlFailed(view.getOriginalUrl());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("N360WebView", "@" + view.hashCode() + " shouldOverrideUrlLoading: " + url);

                // Tracks the new URL but still leaves the loading decision to the base client.
                if (shouldHandleUrl(view, url)) {
                    mRequestUrl = url;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                if (!shouldHandleUrl(view, url)) {
                    return;
                }

                // Posted to the main thread; events that arrive after the fragment's view is gone
                // are dropped.
                ThreadManager.getMainHandler().post(new Runnable() {
                    public void run() {
                        if (getView() == null) {
                            return;
                        }

                        Log.d("N360WebView", "@" + view.hashCode() + " onPageStarted: " + url);

                        lastPageStartedUrl = url;
                        onPageNavigatedEvent(view);
                    }
                });
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                if (!shouldHandleUrl(view, url)) {
                    return;
                }

                ThreadManager.getMainHandler().post(new Runnable() {
                    public void run() {
                        if (getView() == null) {
                            return;
                        }

                        Log.d("N360WebView", "@" + view.hashCode() + " onPageFinished: " + url);

                        String decodedFinishedUrl = decodeUrl(url);
                        String persistedUrl = mRequestUrl != null ? decodeUrl(mRequestUrl) : null;
                        String pageStartedUrl = lastPageStartedUrl != null ? decodeUrl(lastPageStartedUrl) : null;

                        if (isProgressContainerVisible() && persistedUrl != null && persistedUrl.equals(pageStartedUrl)) {
                            if (!decodedFinishedUrl.startsWith(persistedUrl)) {
                                mRequestUrl = url;
                                view.loadUrl(mRequestUrl);
                                Log.d("N360WebView", "WebView@" + view.hashCode() + " is loading redirect url: " + mRequestUrl + ", JS enabled: " + view.getSettings().getJavaScriptEnabled());
                             } else {
                                displayWebView(view);
                            }
                        }

                        // Runs whether or not the redirect branch applied, so a host change on any
                        // handled page reaches the listener.
                        onPageNavigatedEvent(view);
                    }
                });
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Rebuilds the web view and reloads the tracked URL; the rebuild has already reset
                // originalRequestUrl, so loadUrl doesn't skip it. Returning true tells the
                // platform the crash was handled, so the app process is not ended.
                if (webView != null) {
                    recreateWebView();
                    if (getView() != null && mRequestUrl != null) {
                        loadUrl(mRequestUrl);
                    }
                }

                return true;
            }
        };
        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                ThreadManager.getMainHandler().post(new Runnable() {
                    public void run() {
                        // Progress from a web view that has since been replaced is ignored.
                        if (getView() == null || !view.equals(webView)) {
                            return;
                        }

                        Log.d("N360WebView", "@" + view.hashCode() + " onProgressChanged: " + newProgress);

                        // The cover fades once progress passes 85, even before onPageFinished;
                        // e.g. 86 reveals the page, 85 does not.
                        int progressThresholdForDisplay = getDisplayPageProgress();
                        if (newProgress > progressThresholdForDisplay && isProgressContainerVisible()) {
                            displayWebView(view);
                        }
                    }
                });
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Page dialogs are never shown. Each one is answered with cancel, except
                // before-unload, which is confirmed so navigation can proceed.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        };
        webView.setWebChromeClient(webChromeClient);

        webView.setOnScrollChangedListener(new ScrollTrackingWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Any scroll hides the cover at once.
                getProgressContainer().setVisibility(View.INVISIBLE);

                if (listener != null) {
                    listener.onWebScrollChanged(oldt, t);
                }
            }
        });

        getContentView().addView(webView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    /**
     * Uses getView, so it can only run while the fragment's view exists.
     */
    protected void updateColorScheme() {
        ArticleColorScheme colorScheme = getColorScheme();

        getProgressContainer().setBackgroundColor(colorScheme.getBgColor());

        ViewColorUtils.updateProgressBarColor((ProgressBar) getView().findViewById(R.id.web_progress_bar));
    }

    /**
     * Decodes percent escapes so encoded and plain forms of a URL compare equal, e.g. "a%20b"
     * becomes "a b"; malformed escapes return the input unchanged.
     */
    private static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url);
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    /**
     * Requires alpha exactly 1, so a cover already fading in displayWebView counts as hidden and
     * won't start a second fade or a redirect reload.
     */
    private boolean isProgressContainerVisible() {
        View progressContainer = getProgressContainer();
        return progressContainer != null && progressContainer.getVisibility() == View.VISIBLE && progressContainer.getAlpha() == 1.0f;
    }

    /**
     * Uses the view's original URL; a null URL gives the empty host, a URL without a host returns
     * early. The title and listener are updated only when the host differs from the last reported
     * one.
     */
    private void onPageNavigatedEvent(WebView view) {
        String url = view.getOriginalUrl();
        String host = url != null ? Uri.parse(url).getHost() : "";
        if (host == null || host.equals(lastHost)) {
            return;
        }

        lastHost = host;
        updateLoadingTitle(host);

        if (listener != null) {
            listener.onWebHostChanged(host);
        }
    }

    private void updateLoadingTitle(String host) {
        String text = isLoadingRestricted ? "" : getString(R.string.web_loading_title, host);
        getLoadingTitle().setText(text);
    }

    /**
     * Progress percentage past which the page is shown before it finishes loading.
     */
    private int getDisplayPageProgress() {
        return 85;
    }

    /**
     * Ignores stale or null views. Fades the cover to alpha 0 over 300 ms, then hides it and
     * restores alpha 1, so the next loadUrl only has to make it visible again.
     */
    void displayWebView(final WebView view) {
        if (view == null || !view.equals(webView)) {
            return;
        }

        Log.d("N360WebView", "Displaying web view @" + view.hashCode());

        final View progressContainer = getProgressContainer();
        progressContainer.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getView() == null) {
                    return;
                }

                progressContainer.setVisibility(View.INVISIBLE);
                progressContainer.setAlpha(1);
            }
        }).start();
    }

    /**
     * Creates the web view if missing, then returns early when the fragment has no view, the URL
     * equals the last loaded one, or no internet is available. Otherwise resets host tracking,
     * records the URL and its path, shows the cover (and the touch layer outside fullscreen) and
     * starts the load.
     */
    public void loadUrl(String url) {
        if (webView == null) {
            recreateWebView();
        }

        if (getView() == null) {
            return;
        }

        if (url.equals(originalRequestUrl) || !GApp.instance.canUseInternet()) {
            return;
        }

        lastHost = null;
        originalRequestUrl = url;
        requestPath = Uri.parse(url).getPath();
        mRequestUrl = url;

        if (!isFullscreen) {
            getTouchLayer().setVisibility(View.VISIBLE);
        }
        getProgressContainer().setVisibility(View.VISIBLE);

        if (webView != null) {
            if (articleId != -1) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", GlobalDefs.getArticleUrl(articleId).toString());
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }

            // lastHost was just reset, so any non-null host of the view's original URL is reported
            // right away.
            onPageNavigatedEvent(webView);
            Log.d("N360WebView", "WebView@" + webView.hashCode() + " is loading url: " + url + ", JS enabled: " + webView.getSettings().getJavaScriptEnabled());
        }
    }

    public String getLastPageStartedUrl() {
        return lastPageStartedUrl;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public void setLoadingRestricted(boolean isLoadingRestricted) {
        this.isLoadingRestricted = isLoadingRestricted;
    }

    public void setOpenInReaderVisible(boolean isVisible) {
        isOpenInReaderVisible = isVisible;
        updateOpenInReaderVisibility();
    }

    /**
     * Checks for null because setOpenInReaderVisible can be called while the fragment has no view.
     */
    private void updateOpenInReaderVisibility() {
        View view = getOpenInReaderView();
        if (view != null) {
            view.setVisibility(canShowOpenInReader() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean canShowOpenInReader() {
        return isOpenInReaderVisible && isFullscreen;
    }

    /**
     * Stops the current load and forgets originalRequestUrl, so a following loadUrl with the same
     * URL is not skipped.
     */
    private void clearWebView() {
        if (webView != null) {
            Log.d("N360WebView", "Clearing web view @" + webView.hashCode());
            webView.stopLoading();
            originalRequestUrl = null;
        }
    }

    /**
     * Clearing the tracked URL first means no pending redirect check can match; the blank page
     * loaded afterwards is filtered out by shouldHandleUrl.
     */
    public void cancelLoading() {
        mRequestUrl = null;

        clearWebView();
        if (webView != null) {
            webView.loadUrl(CLEAR_URL);
        }
    }

    private void setFullscreen(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        updateOpenInReaderVisibility();
    }

    /**
     * Entering fullscreen hides the open-in-reader button and shows it again after a delay; hiding
     * the touch layer lets touches reach the web view.
     */
    public void onFullscreenStateChanged(boolean isFullscreen) {
        setFullscreen(isFullscreen);

        if (isFullscreen) {
            postOpenInReaderVisibilityChange();
        }

        getTouchLayer().setVisibility(isFullscreen ? View.INVISIBLE : View.VISIBLE);

        if (webView != null) {
            setWebViewFocusable(isFullscreen);
        }
    }

    private void setWebViewFocusable(boolean isFocusable) {
        webView.setFocusable(isFocusable);
        webView.setFocusableInTouchMode(isFocusable);
    }

    /**
     * Tags the button with the current time; the delayed runnable only acts if no later call
     * replaced the tag and the button may still show. E.g. two calls 0.5 s apart: the first
     * runnable sees a newer tag and quits, only the second fades the button in over 200 ms.
     */
    private void postOpenInReaderVisibilityChange() {
        final long timestamp = System.nanoTime();
        final View openInReader = getOpenInReaderView();
        openInReader.setTag(timestamp);
        openInReader.setVisibility(View.INVISIBLE);
        openInReader.postDelayed(new Runnable() {
            public void run() {
                if (!openInReader.getTag().equals(timestamp) || !canShowOpenInReader()) {
                    return;
                }

                openInReader.setVisibility(View.VISIBLE);
                ObjectAnimator a = ObjectAnimator.ofFloat(openInReader, "alpha", 0f, 1f);
                a.setDuration(200);
                a.start();
            }
        }, 1000);
    }

    /**
     * Looks at the previous history entry and lets the listener decide; at index 0 there is no
     * earlier page and the answer is false.
     */
    public boolean canGoBack() {
        boolean canGoBack = false;

        if (webView != null) {
            WebBackForwardList backList = webView.copyBackForwardList();
            int index = backList.getCurrentIndex();

            if (index > 0) {
                WebHistoryItem item = backList.getItemAtIndex(index - 1);
                String url = item.getUrl();

                canGoBack = listener.canWebGoBack(url);
            }
        }

        return canGoBack;
    }

    /**
     * Goes back in the web view only when canGoBack allows it, returning whether it did.
     */
    public boolean perfomBack() {
        if (canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Pause and resume follow the fragment's own onPause and onResume.
     */
    private void webViewPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    private void webViewResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOpenInReaderMargin();
    }

    /**
     * Reread on configuration change because the dimension resource may differ between
     * configurations.
     */
    private void updateOpenInReaderMargin() {
        View view = getOpenInReaderView();
        if (view == null) {
            return;
        }

        int topMargin = getResources().getDimensionPixelOffset(R.dimen.article_web_open_in_reader_top_margin);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = topMargin;
        view.requestLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        webViewPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webViewResume();
    }

    public void setListener(ArticleWebFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Both getters return 0 when no web view exists.
     */
    public int getWebViewContentHeight() {
        return webView != null ? webView.getContentHeight() : 0;
    }

    public int getWebViewScrollY() {
        return webView != null ? webView.getScrollY() : 0;
    }

    /**
     * Callbacks through which the fragment reports page events and asks for back-navigation
     * decisions.
     */
    public interface ArticleWebFragmentListener {
        /**
         * On url failed.
         *
         * @param url the url
         */
        public void onUrlFailed(String url);

        /**
         * On host changed.
         *
         * @param host the host
         */
        void onWebHostChanged(String host);

        /**
         * On scroll changed.
         *
         * @param oldt the previous vertical scroll position
         * @param t    the current vertical scroll position
         */
        void onWebScrollChanged(int oldt, int t);

        /**
         * On Open reader from web click.
         */
        void onOpenReaderFromWebClick();

        /**
         * On show web click.
         */
        void onShowWebClick();

        /**
         * Can web go back.
         *
         * @param url the url of the previous history item
         * @return should web go back
         */
        boolean canWebGoBack(String url);
    }
}
