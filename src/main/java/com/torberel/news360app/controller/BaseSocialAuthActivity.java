package com.torberel.news360app.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberel.news360app.model.deprecated.ValidationHandler;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.statistics.N360Statistics;

/**
 * Base activity which can perform social services authorization.
 */
public abstract class BaseSocialAuthActivity extends BaseActivity implements SocialManager.AuthorizationListener,
        SocialManager.InitializationListener {

    /**
     * Pending caller completions, keyed by the marker that SocialManager.authorize returns. An
     * entry is removed when its completion is invoked or when the authorization is cancelled. Any
     * remaining entries are dropped in onDestroy.
     */
    private SparseArray<Service.AuthorizationCompletion> authCompletions = new SparseArray<Service.AuthorizationCompletion>();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private SocialManager getSocialManager() {
        return SocialManager.getInstance(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SocialManager socialManager = getSocialManager();
        // Only clears the listener if this activity is still the registered one, so a listener set
        // by another activity is left in place.
        if (equals(socialManager.getAuthorizationListener())) {
            socialManager.setAuthorizationListener(null);
        }
        // Drops completions that never fired, so none of them can be invoked for a destroyed
        // activity.
        authCompletions.clear();
    }

    /**
     * Checks given social services type and returns value which indicates whether corresponding
     * social auth view should be displayed.
     *
     * @param serviceType social service type.
     * @return true if social auth view should be displayed, false otherwise.
     */
    private boolean shouldDisplaySocialAuthView(SocialManager.ServiceType serviceType) {
        // Results: Facebook always gets false, Google gets true only in the Amazon App Store
        // build, and every other type gets true.
        boolean shouldDisplay = true;
        switch (serviceType) {
            // Facebook sets false and falls through; the Google branch can only set false too, so
            // the market does not matter here.
            case Facebook:
                shouldDisplay = false;
                // falls through
            case Google:
                if (GlobalDefs.MARKET != GlobalDefs.Market.AmazonAppStore) {
                    shouldDisplay = false;
                }
                break;
            default:
                break;
        }
        return shouldDisplay;
    }

    /**
     * Performs authorization in given social services if necessary and then invokes given
     * handler.
     *
     * @param serviceType social service type.
     * @param attachNetwork true if authorized service should be attached to server
     *                      automatically.
     * @param completion    completion handler.
     */
    protected void performAuthorizedSocialAction(final SocialManager.ServiceType serviceType,
                                                 boolean attachNetwork,
                                                 Service.AuthorizationCompletion completion) {
        // With a null completion nothing happens at all: no authorization is started.
        if (completion != null) {
            SocialManager socialManager = getSocialManager();
            // If a service of this type is already authorized, the first one is used directly and
            // no login is shown.
            if (socialManager
                    .getAuthorizedServicesByType(serviceType).size() > 0) {
                completion.invoke(socialManager.getAuthorizedServicesByType(serviceType).get(0), null);
            } else {
                // The error argument is null on this already-authorized path.
                authorize(serviceType, attachNetwork, completion);
            }
        }
    }

    /**
     * Authorizes in given social service.
     *
     * @param serviceType social service type.
     * @param attachNetwork true if authorized service should be attached to server
     *                      automatically.
     * @param completion completion handler.
     */
    private void authorize(final SocialManager.ServiceType serviceType, final boolean attachNetwork,
                           Service.AuthorizationCompletion completion) {
        final SocialManager socialManager = getSocialManager();
        // Registered before authorize starts so that listener callbacks made during the attempt,
        // such as loadUrl, reach this activity.
        socialManager.setAuthorizationListener(this);
        int serviceMarker = socialManager.authorize(serviceType, this,
                new Service.AuthorizationCompletion() {
                    @Override
                    public void invoke(Service service, Exception error) {
                        // The listener is released once the attempt ends, whether it succeeded or
                        // failed.
                        socialManager.setAuthorizationListener(null);
                        // Attaching to the server happens only on success and only when requested,
                        // even if the activity is finishing.
                        if (error == null && attachNetwork) {
                            ValidationHandler.getInstance(BaseSocialAuthActivity.this).attachNetwork(service);
                        }
                        // Once the activity is finishing, the view is not touched and the caller
                        // is not notified; the stored completion then stays until onDestroy clears
                        // it.
                        if (!isFinishing()) {
                            hideSocialAuthView(service.getMarker(), service.getType());
                            Service.AuthorizationCompletion completion =
                                    authCompletions.get(service.getMarker());
                            if (completion != null) {
                                // Removed before invoking, so each caller completion runs at most
                                // once for a marker.
                                authCompletions.remove(service.getMarker());
                                completion.invoke(service, error);
                            }
                        }
                    }
                });
        // Stored only after authorize returns. The wrapped callback finds the caller's completion
        // by marker, so it must run after this put or the caller is never notified.
        authCompletions.put(serviceMarker, completion);
        if (shouldDisplaySocialAuthView(serviceType)) {
            trackLoginScreen(serviceType);
            displaySocialAuthView(serviceMarker, serviceType);
            WebView authWebView = getAuthWebView(serviceMarker);
            if (authWebView != null) {
                // The marker is kept on the view so cancelWebAuthorization can find the pending
                // completion.
                authWebView.setTag(serviceMarker);
                // Clears any page left from an earlier attempt before the new flow loads.
                authWebView.clearView();
                authWebView.loadUrl("about:blank");
                // The client is bound to this marker, so URLs and errors from the page go to the
                // matching authorization.
                authWebView.setWebViewClient(new WebAuthWebViewClient(serviceMarker));
                authWebView.getSettings().setJavaScriptEnabled(true);
                authWebView.getSettings().setUserAgentString(GlobalDefs.USER_AGENT);
                authWebView.setWebChromeClient(new WebChromeClient());

                // Touches make the web view request focus, so form fields on the page can take
                // input. Returning false lets the web view still handle the event itself.
                authWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!view.hasFocus()) {
                                    view.requestFocus();
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * {@link WebView} client which is used by this activity to handle incoming message from
     * opened web pages.
     */
    class WebAuthWebViewClient extends WebViewClient {

        /**
         * Marker of the authorization this client serves; it is fixed for the client's lifetime.
         */
        private int serviceMarker;

        /**
         * Creates new instance of WebAuthWebViewClient to handle incoming urls.
         *
         * @param serviceMarker service marker.
         */
        public WebAuthWebViewClient(int serviceMarker) {
            this.serviceMarker = serviceMarker;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("BaseSocialAuthActivity", "shouldOverrideUrlLoading: " + url);
            // Returning true means SocialManager handled the URL and the web view does not
            // navigate to it; false lets the page load.
            return getSocialManager().onUrlReceived(BaseSocialAuthActivity.this, serviceMarker, url);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error description is passed on with the marker, so the subclass knows which auth
            // view failed.
            onWebAuthError(serviceMarker, description);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("BaseSocialAuthActivity", "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
            // The progress view is optional; a null view is skipped.
            View progress = getAuthWebViewProgress(serviceMarker);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("BaseSocialAuthActivity", "onPageFinished: " + url);
            super.onPageFinished(view, url);
            View progress = getAuthWebViewProgress(serviceMarker);
            if (progress != null) {
                // INVISIBLE keeps the layout space of the progress view, unlike GONE.
                progress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Is invoked when authorization screen with given service marker must be displayed.
     *
     * @param serviceMarker service marker.
     * @param serviceType   service type.
     */
    protected abstract void displaySocialAuthView(int serviceMarker, SocialManager.ServiceType serviceType);

    /**
     * Is invoked when authorization screen with given service marker must be hidden.
     *
     * @param serviceMarker service marker.
     * @param serviceType   service type.
     */
    protected abstract void hideSocialAuthView(int serviceMarker, SocialManager.ServiceType serviceType);

    /**
     * Returns web view which is used for the authorization in social service with given
     * marker.
     *
     * @param serviceMarker marker of service for which auth web view should be returned.
     * @return web view which is used for the authorization.
     */
    protected abstract WebView getAuthWebView(int serviceMarker);

    /**
     * Returns progress view which is used while loading of given social auth web view.
     *
     * @param serviceMarker marker of service for which progress view should be returned.
     * @return progress view which is used while loading of social auth web view.
     */
    protected abstract View getAuthWebViewProgress(int serviceMarker);

    /**
     * Is called after error during loading of authorization URL occurred.
     *
     * @param serviceMarker   marker of service for which auth web error occurred.
     * @param errorDescription description of occurred error.
     */
    protected abstract void onWebAuthError(int serviceMarker, String errorDescription);

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSocialManagerInitialized() {
    }

    /**
     * Sends authorization screen statistics message.
     *
     * @param serviceType type of service for which authorization screen is being displayed.
     */
    private void trackLoginScreen(SocialManager.ServiceType serviceType) {
        // Types with no screen name send no screen event.
        String screenName = getLoginScreenName(serviceType);
        if (screenName != null) {
            getStatisticsDispatcher().trackScreen(this, screenName);
        }
    }

    /**
     * Returns authorization screen name for service of given type.
     *
     * @param serviceType service type.
     * @return screen name for service of given type.
     */
    private String getLoginScreenName(SocialManager.ServiceType serviceType) {
        // Returns null for any type not listed, which makes trackLoginScreen skip tracking.
        String screenName = null;
        switch (serviceType) {
            case Facebook:
                screenName = "Login-Facebook";
                break;
            case Google:
                screenName = "Login-Google+";
                break;
            case Evernote:
                screenName = "Login-Evernote";
                break;
            case Twitter:
                screenName = "Login-Twitter";
                break;
            case OneNote:
                screenName = "Login-OneNote";
                break;
        }
        return screenName;
    }

    /**
     * Sends service personalization messages.
     *
     * @param serviceType type of service for which user selected such option.
     * @param place       personalization place.
     */
    protected void sendPersonalizationStatistics(SocialManager.ServiceType serviceType,
                                                 N360Statistics.PersonalizationPlace place) {
        N360Statistics.PersonalizationService serviceName = getPersonalizationServiceName(serviceType);
        if (serviceName != null) {
            getStatisticsDispatcher().personalizeService(serviceName, place);
        }
    }

    /**
     * Returns personalization service name for given service type.
     *
     * @param serviceType type of service for which personalization service name should be returned.
     * @return personalization service name for service of given type.
     */
    private N360Statistics.PersonalizationService getPersonalizationServiceName(SocialManager.ServiceType serviceType) {
        // OneNote has a login screen name but no personalization value, so it sends no
        // personalization event.
        N360Statistics.PersonalizationService serviceName = null;
        switch (serviceType) {
            case Facebook:
                serviceName = N360Statistics.PersonalizationService.PersonalizationServiceFacebook;
                break;
            case Google:
                serviceName = N360Statistics.PersonalizationService.PersonalizationServiceGooglePlus;
                break;
            case Evernote:
                serviceName = N360Statistics.PersonalizationService.PersonalizationServiceEvernote;
                break;
            case Twitter:
                serviceName = N360Statistics.PersonalizationService.PersonalizationServiceTwitter;
                break;
        }
        return serviceName;
    }

    /**
     * Cancels web authorization procedure.
     *
     * @param webView instance of web view which is used for the authorization.
     */
    protected void cancelWebAuthorization(WebView webView) {
        // The web view must be one prepared by authorize. Otherwise the tag is null and unboxing
        // it throws.
        int serviceMarker = (Integer) webView.getTag();
        Service.AuthorizationCompletion completion = authCompletions.get(serviceMarker);
        // Removed here so the wrapped callback cannot also invoke it. The completion is handed to
        // SocialManager instead.
        authCompletions.remove(serviceMarker);
        getSocialManager().cancelAuthorization(serviceMarker, completion);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to SocialManager, whatever its request code.
        getSocialManager().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Sends given headline for sharing using given service.
     *
     * @param headline    headline which should be shared.
     * @param serviceType service type.
     * @param completion  completion handler.
     */
    public void shareHeadline(final Headline headline,
                              SocialManager.ServiceType serviceType,
                              final Service.ShareCompletion completion) {

        // Sharing always attaches the authorized network to the server.
        performAuthorizedSocialAction(serviceType, true, new Service.AuthorizationCompletion() {
            @Override
            public void invoke(Service service, Exception error) {
                if (error == null) {
                    // On success the share goes ahead even if the activity is finishing; only the
                    // error report checks isFinishing.
                    shareHeadline(headline, service, completion);
                } else if (!isFinishing()) {
                    if (completion != null) {
                        completion.invoke(service, headline, error);
                    }
                }
            }
        });
    }

    /**
     * Sends given headline for sharing using given social service.
     *
     * @param headline   headline which should be shared.
     * @param service    social service for sharing.
     * @param completion completion handler.
     */
    private void shareHeadline(Headline headline,
                               final Service service,
                               final Service.ShareCompletion completion) {
        getSocialManager().share(service, headline, completion);
    }

    /**
     * Deauthorizes from all authorized social services and detaches them from user account on
     * the server.
     *
     * @param completion completion handler.
     */
    public void deauthorizeAllServices(final Service.DeauthorizationCompletion completion) {
        getSocialManager().deauthorizeAllServices(this, new Service.DeauthorizationCompletion() {
            @Override
            public void invoke(final Service service, Exception error) {
                if (error == null) {
                    // A network is detached only for services whose deauthorization succeeded. The
                    // caller is notified in either case.
                    ValidationHandler.getInstance(BaseSocialAuthActivity.this).detachNetwork(service);
                }
                if (completion != null) {
                    completion.invoke(service, error);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadUrl(Service service, String url) {
        Log.d("BaseSocialAuthActivity", "loadUrl: " + url);

        // If the subclass has no web view for this marker, the URL is ignored.
        WebView authWebView = getAuthWebView(service.getMarker());
        if (authWebView != null) {
            authWebView.loadUrl(url);
        }
    }
}
