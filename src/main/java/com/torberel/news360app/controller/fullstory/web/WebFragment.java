/*
 * Shows an article's page in a scroll-tracking WebView with a loading overlay, a host label and a
 * connection error screen, and measures how the article is read. loadUrl starts a load, or shows
 * the error screen when offline. The WebViewClient and WebChromeClient callbacks post to the main
 * handler to update the loading title, hide the overlay or show the error screen. Reading time is
 * timed between onResume and onPause, and scroll depth is kept as the highest percentage reached.
 * onStop reports both to ArticleStatistics. The headline, the depth and the first-report flag
 * survive state saving; the accumulated duration does not.
 */
package com.torberel.news360app.controller.fullstory.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.view.ScrollTrackingWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Base fragment for Web View screen
 */
public class WebFragment extends BaseFragment {

    public static final String NEWS360_ARTICLE_PAGE = "http://newsapp.example/article/";

    /**
     * Highest read depth seen, a whole number from 0 to 100 held as a float. In this class it only
     * grows, except when it is restored from a saved bundle.
     */
    protected float readPercentage;
    /**
     * Milliseconds of reading accumulated since the last report. It is zeroed after each onStop
     * and on state restore.
     */
    protected long readDuration;

    private static final String CLEAR_URL = "about:blank";
    public static final String WEB_FRAGMENT_STATE_HEADLINE = "WEB_FRAGMENT_STATE_HEADLINE";
    public static final String WEB_FRAGMENT_STATE_READ_PERCENTAGE = "WEB_FRAGMENT_STATE_READ_PERCENTAGE";
    public static final String WEB_FRAGMENT_STATE_READ_IS_FIRST_READ_SENT = "WEB_FRAGMENT_STATE_READ_IS_FIRST_READ_SENT";

    private Headline headline;
    /**
     * URL of the page the view is on. loadUrl and every page start or finish update it, and load
     * errors count only when they match it.
     */
    private String currentPageUrl;
    /**
     * Wall-clock millis when the current timing span began. A value of 0 means no span is open, so
     * addCurrentArticleReadTime adds nothing.
     */
    private long startReadTime;
    /**
     * Set once a report has been sent, which switches later reports to the ContinueReading type.
     */
    private boolean isFirstReadSent;

    /**
     * Sets headline of the currently shown article
     * @param headline headline to show in Web View
     */
    public void setHeadline(Headline headline) {
        this.headline = headline;
    }

    /**
     * Get progress view
     * @return ProgressBar - View that relates to progress bar
     */
    private View getLoadingView() {
        return getChildView(R.id.web_progress);
    }

    /**
     * Get loading title TextView element
     * @return Loading text title
     */
    private TextView getLoadingUrlTextView() {
        return (TextView) getChildView(R.id.loading_title);
    }

    /**
     * Get ScrollTrackingWebView element
     * @return WebView
     */
    private ScrollTrackingWebView getWebView() {
        return (ScrollTrackingWebView) getChildView(R.id.web_view);
    }

    /**
     * Get TextView that shows URL host to user
     * @return URL host TextView
     */
    private TextView getUrlTextView() {
        return (TextView) getChildView(R.id.web_host);
    }

    private View getConnectionErrorView() {
        return getChildView(R.id.connection_error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prepareViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(WEB_FRAGMENT_STATE_HEADLINE, headline);
        outState.putFloat(WEB_FRAGMENT_STATE_READ_PERCENTAGE, readPercentage);
        outState.putBoolean(WEB_FRAGMENT_STATE_READ_IS_FIRST_READ_SENT, isFirstReadSent);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            headline = savedInstanceState.getParcelable(WEB_FRAGMENT_STATE_HEADLINE);
            readPercentage = savedInstanceState.getFloat(WEB_FRAGMENT_STATE_READ_PERCENTAGE);
            isFirstReadSent = savedInstanceState.getBoolean(WEB_FRAGMENT_STATE_READ_IS_FIRST_READ_SENT);

            // Only the headline, depth and first-report flag come back from the bundle, so reading
            // time starts from zero after recreation.
            clearReadDuration();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        destroyWebView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onPause has already run by now, so only the time between pause and stop is still to be
        // added before the report.
        sendArticleUsageInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opens a new timing span each time the fragment resumes.
        resetArticleStartReadTime();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the span by adding its length to readDuration.
        addCurrentArticleReadTime();
    }

    /**
     * Initialize fragment views
     */
    private void prepareViews() {
        setBackgroundColor();

        prepareWebView();
        prepareErrorView();
    }

    /**
     * Set background color to page progress background view
     */
    private void setBackgroundColor() {
        View loadingView = getLoadingView();
        if (loadingView != null) {
            loadingView.setBackgroundColor(getResources().getColor(R.color.web_bg_color));
        }
    }

    /**
     * Initialize WebView view
     */
    private void prepareWebView() {
        ScrollTrackingWebView webView = getWebView();

        prepareWebViewSettings(webView);

        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(getWebChromeClient());
        // Any scroll hides the loading overlay and may raise the recorded read depth; t is the new
        // vertical scroll offset.
        webView.setOnScrollChangedListener(new ScrollTrackingWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                hideLoading(true);
                updateWebReadPercentage(t);
            }
        });

        webView.setFocusable(false);
    }

    /**
     * Set settings for WebView element
     * @param webView WebView view to set settings
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void prepareWebViewSettings(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);

        // This is a static call that affects every WebView in the process, not only this one.
        WebView.enableSlowWholeDocumentDraw();
    }

    private void prepareErrorView() {
        View connectionErrorView = getConnectionErrorView();
        connectionErrorView.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTryAgain();
            }
        });

        connectionErrorView.setBackgroundColor(getResources().getColor(R.color.web_bg_color));
    }

    private void showErrorView() {
        WebView webView = getWebView();
        if(webView != null) {
            // Loads a blank page so the failed page is no longer shown behind the error screen.
            webView.loadUrl(CLEAR_URL);
        }

        View connectionErrorView = getConnectionErrorView();
        if(connectionErrorView != null) {
            connectionErrorView.setVisibility(View.VISIBLE);
            connectionErrorView.requestFocus();

            // Hides the overlay without animation so the error screen is seen at once.
            hideLoading(false);
        }
    }

    private void handleTryAgain() {
        // A retry needs the headline, since the URL comes from it. Otherwise the error screen is
        // hidden and loadUrl runs again, which re-checks connectivity.
        if (headline == null) {
            return;
        }
        getConnectionErrorView().setVisibility(View.INVISIBLE);
        loadUrl(headline.getWebViewUrl());
    }

    private boolean isConnectionError(int errorCode) {
        // Only timeouts and proxy authentication failures count. Other WebViewClient error codes
        // never bring up the error screen.
        return errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION;
    }

    /**
     * WebViewClient that tracks page navigation and loading errors
     * @return Initialized instance of WebViewClient class
     */
    private WebViewClient getWebViewClient() {
        // Each callback posts its work to the main handler. The ones that check getView() do
        // nothing once the fragment's view is gone.
        return new WebViewClient() {

            @Override
            public void onReceivedError(final WebView view, final int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Errors for subresources or for a page other than the one last navigated
                        // to are ignored. For example, a timeout on an image URL leaves the page
                        // shown.
                        if (isConnectionError(errorCode) && currentPageUrl.equals(failingUrl)) {
                            showErrorView();
                        }
                    }
                });
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            hideLoading(true);
                            // The finished URL becomes the current one, so a redirect updates both
                            // the title and the URL that errors are matched against.
                            onPageNavigatedEvent(view, url);
                        }
                    }
                });
            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            onPageNavigatedEvent(view, url);
                        }
                    }
                });
            }
        };
    }

    /**
     * Handles loading progress to update it
     * @return WebChromeClient to update progress
     */
    public WebChromeClient getWebChromeClient() {

        return new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollTrackingWebView webView = getWebView();
                        // Reacts only for this fragment's own WebView, and only while its view
                        // exists.
                        if (getView() != null && webView != null && view.equals(webView)) {
                            int displayProgress = getDisplayPageProgress();
                            boolean isProgressContainerVisible = isProgressViewVisible();

                            // The overlay is hidden as soon as progress passes the threshold, for
                            // example at 60 with a threshold of 50, without waiting for
                            // onPageFinished.
                            if (newProgress > displayProgress && isProgressContainerVisible) {
                                hideLoading(true);
                            }
                        }
                    }
                });
            }

            // The script dialogs return true, so no dialog is shown. Alert, confirm and prompt
            // are cancelled; before-unload is confirmed, so navigation away goes on.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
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
        };
    }

    /**
     * Check whether loading view is visible
     * @return true - loading view is visible, false in other case
     */
    private boolean isProgressViewVisible() {
        View loadingView = getLoadingView();
        return loadingView != null && getLoadingView().getVisibility() == View.VISIBLE;
    }

    /**
     * Get constant display progress for currently running OS
     * @return progress value
     */
    private int getDisplayPageProgress() {
        // Returns 85 when Constants.SUPPORT_KIT_KAT is set and 50 otherwise. onProgressChanged
        // hides the overlay once progress exceeds this value.
        return Constants.SUPPORT_KIT_KAT ? 85 : 50;
    }

    /**
     * Initialize WebView with an URL to start loading
     * @param url String URL link to start loading into WebView
     */
    public void loadUrl(String url) {
        // Recorded first so that onReceivedError can match a failure for this URL.
        currentPageUrl = url;

        getUrlTextView().setText(getUrlHost(url));

        // When offline, nothing is loaded and the error screen appears straight away. Its
        // try-again button calls back into this method.
        if(!ConnectivityManager.getInstance().isDeviceOnline()) {
            showErrorView();
        }
        else {
            ScrollTrackingWebView webView = getWebView();
            // With a headline, the request carries a Referer header made of the article page
            // prefix and the headline's article id.
            if(headline != null) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", NEWS360_ARTICLE_PAGE + headline.getArticleId());
                webView.loadUrl(url, extraHeaders);
            }
            else {
                webView.loadUrl(url);
            }

            // Puts the new host into the loading title before the overlay is shown.
            onPageNavigatedEvent(webView, url);
            showLoading();
        }
    }

    /**
     * Stop loading and detach current WebView
     */
    public void destroyWebView() {
        ScrollTrackingWebView webView = getWebView();

        if(webView != null) {
            // Stops loading and detaches the view from its parent. It also drops the scroll
            // listener, which would otherwise call back into this fragment, before destroy.
            clearWebView();

            if(webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.setOnScrollChangedListener(null);
            webView.destroy();
        }
    }

    private void clearWebView() {
        ScrollTrackingWebView webView = getWebView();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Initialize scroll with a velocity
     * @param velocityY Velocity of scroll
     */
    public void flingScroll(int velocityY) {
        // Horizontal velocity is 0, so only vertical scrolling happens. Positive values scroll
        // toward the end of the page, as the activity's D-pad down uses.
        getWebView().flingScroll(0, velocityY);
    }

    /**
     * Show progress view
     */
    private void showLoading() {
        View loadingView = getLoadingView();
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animation behavior to hide progress with animation if it needs
     * @param animate If this variable is true than it will hide with animation
     */
    private void hideLoading(boolean animate) {
        // Fades over 300 ms when animating, and at once otherwise. If the view still exists, the
        // end listener makes the overlay invisible and restores full alpha, so the next
        // showLoading shows it opaque.
        long l1 = animate ? 300: 0;

        final View loadingView = getLoadingView();
        if(loadingView != null) {
            loadingView.animate().alpha(0).setDuration(l1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(getView() != null) {
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.setAlpha(1);
                    }
                }
            }).start();
        }
    }

    /**
     * Change URL when page navigates
     * @param view WebView that started to navigate
     * @param url Url navigating to
     */
    private void onPageNavigatedEvent(WebView view, String url) {
        currentPageUrl = url;

        String host = getUrlHost(url);

        TextView loadingUrlTextView = getLoadingUrlTextView();
        // Uri.getHost returns null for URIs with no authority, such as the about:blank page loaded
        // by showErrorView, and the title then keeps its previous text.
        if(host != null && loadingUrlTextView != null) {
            loadingUrlTextView.setText(getString(R.string.web_loading_title, host));
        }
    }

    /**
     * Get URL host
     * @param url Url address
     * @return URL host value from Uri Android parse method
     */
    private String getUrlHost(String url) {
        // A null URL gives an empty host, but a URL without an authority can still give null.
        String host = "";
        if(url != null) {
            host = Uri.parse(url).getHost();
        }

        return host;
    }

    /**
     * Send information about current Article to ArticleStatistics class
     */
    protected void sendArticleUsageInfo() {
        // Reports only once the page has content, and adds the time pending since the last pause
        // first. Example: resume at 0 ms, pause at 4000 ms (readDuration 4000, start reset to
        // 4000), then stop at 4100 ms adds 100, so 4100 ms is reported.
        if(getWebView().getContentHeight() > 0) {
            addCurrentArticleReadTime();

            // Totals of 1000 ms or less are not reported. Before the report, the read depth is
            // refreshed from the current scroll.
            if(readDuration > 1000) {
                updateWebReadPercentage(getWebView().getScrollY());
                ArticleStatistics.getInstance(getActivity()).addArticleReadingInfo(getCurrentArticleReadType(), headline, readDuration, readPercentage);

                isFirstReadSent = true;
            }
        }

        // The duration is cleared whether or not a report went out. A start time of 0 stops timing
        // until onResume opens a new span.
        clearReadDuration();
        startReadTime = 0;
    }

    private void clearReadDuration() {
        readDuration = 0;
    }

    /**
     * Add current article read time to read duration for articles statistics
     */
    protected void addCurrentArticleReadTime() {
        addCurrentArticleReadTime(getCurrentArticleReadType());
    }

    private ArticleStatistics.ArticleStatisticsType getCurrentArticleReadType() {
        ArticleStatistics.ArticleStatisticsType type;
        // Before the first report, the type depends on whether the headline is web-view-only.
        // After it, every report uses ContinueReading.
        if(isFirstReadSent) {
            type = ArticleStatistics.ArticleStatisticsType.ContinueReading;
        }
        else {
            if(isOnlyWebView()) {
                type = ArticleStatistics.ArticleStatisticsType.WebViewWithoutExerpt;
            }
            else {
                type = ArticleStatistics.ArticleStatisticsType.WebView;
            }
        }

        return type;
    }

    /**
     * Check whether article has only Web View
     * @return true if web view had been only one shown, false in other case
     */
    protected final boolean isOnlyWebView() {
        // Without a headline this returns false.
        return headline != null && headline.isOnlyWebView();
    }

    private void addCurrentArticleReadTime(ArticleStatistics.ArticleStatisticsType type) {
        // With no open span (start time 0, as after onStop and before onResume), nothing is added.
        if(type == null || startReadTime == 0) {
            return;
        }

        long duration = System.currentTimeMillis() - startReadTime;
        // The elapsed time is added and a new span starts now, so calling this twice never counts
        // the same milliseconds twice. A zero or negative difference leaves both values unchanged.
        if(duration > 0) {
            readDuration += duration;
            resetArticleStartReadTime();
        }
    }

    /**
     * Set new start read time
     */
    protected void resetArticleStartReadTime() {
        startReadTime = System.currentTimeMillis();
    }

    private void updateWebReadPercentage(int currentScroll) {
        float percent = calculateWebReadPercentage(currentScroll);
        // Keeps the maximum, so scrolling back up never lowers the recorded depth.
        readPercentage = Math.max(readPercentage, percent);
    }

    private float calculateWebReadPercentage(int currentScroll) {
        // The content height goes through UIUtils.convertDipToPixels before it is compared with
        // the view's height plus scroll offset, which is the bottom edge of what is on screen.
        float textBottom = UIUtils.convertDipToPixels(getWebViewContentHeight());
        float visibleTextBottom = getWebView().getHeight() + currentScroll;

        return calculateReadPercentage(visibleTextBottom, textBottom);
    }

    /**
     * Calculates read percentage from current scroll value and text length
     * @param visibleBottom Current scroll value
     * @param totalLength Length of the text
     * @return percentage of read
     */
    private float calculateReadPercentage(float visibleBottom, float totalLength) {
        // Example: a visible bottom of 2000 px over a total of 4000 px gives 0.5, stored as 50. A
        // bottom past the end, such as 4500, is clamped to 1 and gives 100.
        float percent = visibleBottom / totalLength;
        percent = Math.min(Math.max(0, percent), 1);

        return Math.round(percent * 100);
    }

    /**
     * Get web view content height
     * @return web view content height
     */
    public int getWebViewContentHeight() {
        ScrollTrackingWebView webView = getWebView();
        // Gives 0 when the web view is not present.
        return webView != null ? webView.getContentHeight() : 0;
    }
}
