/*
 * Application object that sets up process-wide services at launch and then acts as a hub that
 * activities, widgets and storage call back into. onCreate runs a fixed sequence: notification
 * channels and launcher shortcuts, then attribution listeners that all feed one pending deep-link
 * slot, then a remote-config fetch on a background queue, color scheme, storage cleanup, widget
 * refresh, the saved-articles handler and a self-rescheduling statistics task. The fetch releases
 * a semaphore that onSettingsLoaded waits on, so the settings completion runs only after the fetch
 * finishes or its 5 second wait runs out. Saved-article sync passes through SavedHandler, the
 * ProcessSavedListTask callback and background upload and delete threads, with
 * processSavedListTask guarding against overlapping runs. Widgets are driven through the
 * WidgetUpdateManagerBase array and screen on/off broadcasts.
 */
package com.torberel.news360app.controller.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.applinks.AppLinkData;
import com.flurry.android.FlurryAgent;
import com.flurry.android.marketing.FlurryMarketingModule;
import com.flurry.android.marketing.FlurryMarketingOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torberel.news360app.MessagingHelper;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.appwidget.WidgetReceiver;
import com.torberel.news360app.controller.appwidget.WidgetReceiverBase;
import com.torberel.news360app.controller.appwidget.WidgetUpdateManager;
import com.torberel.news360app.controller.appwidget.WidgetUpdateManagerBase;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.managers.gcm.FCMManager;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.appwidget.WidgetPreferences;
import com.torberel.news360app.model.command.HeadersManager;
import com.torberel.news360app.model.deprecated.app.ProcessSavedListTask;
import com.torberel.news360app.model.deprecated.model.actionpromo.ActionPromoImpressionsHolder;
import com.torberel.news360app.model.deprecated.model.articles.DislikedArticle;
import com.torberel.news360app.model.deprecated.model.articles.PushDislikeCommand;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.ModelLoaderListener;
import com.torberel.news360app.model.deprecated.model.categories.PersonalizeDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.reporterror.ReportErrorDataHolder;
import com.torberel.news360app.model.deprecated.model.saved.SavedArticleGroup;
import com.torberel.news360app.model.deprecated.model.saved.SavedHandler;
import com.torberel.news360app.model.deprecated.model.saved.SavedList;
import com.torberel.news360app.model.deprecated.model.stories.ThemeClusterList;
import com.torberel.news360app.model.deprecated.social.google.GoogleService;
import com.torberel.news360app.model.deprecated.social.twitter.TwitterService;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.AppStorageDelegate;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.deprecated.storage.DailyEventsStorage;
import com.torberel.news360app.model.share.ShareHolder;
import com.torberel.news360app.model.subscription.SubscriptionManager;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.view.snackbar.SnackbarToast;

import em.app.network.NetworkChangeReceiver;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class GApp extends BusinessApp implements ProcessSavedListTask.ProcessSavedListTaskListener, ModelLoaderListener, AppStorageDelegate {
    /**
     * Remote-config and analytics key names. The four option keys that
     * initializeFirebaseRemoteConfig gives a default read as false or 0 until a fetched value is
     * activated.
     */
    private final String FIREBASE_REMOTE_CONFIG_CUSTOM_FIRST_OPEN_TIME_PROPERTY = "custom_first_open_time";
    private final String FIREBASE_REMOTE_CONFIG_WELCOME_CARD_PROPERTY = "welcome_ac_exp_enrolled";
    private final String FIREBASE_REMOTE_CONFIG_NAVIGATION_PROPERTY = "navigation_exp_enrolled";
    private final String FIREBASE_REMOTE_CONFIG_ONE_LINK_OPTION = "one_link_enabled";
    private final String FIREBASE_REMOTE_CONFIG_WOOTRIC_ENROLLMENT_OPTION = "wootric_enrollment_rate";
    private final String FIREBASE_REMOTE_CONFIG_NAVIGATION_OPTION = "navigation_option";
    private final String FIREBASE_REMOTE_CONFIG_ADV_OPTION = "advertisement_enabled";
    private final String FIREBASE_REMOTE_CONFIG_REMOVE_ADS_OPTION = "remove_ads_option";

    private static final String TAG = GApp.class.getSimpleName();

    /**
     * Set in the constructor, so it points at the running application from the moment the process
     * creates it.
     */
    public static GApp instance;

    private ReportErrorDataHolder reportErrorDataHolder;

    private ActionPromoImpressionsHolder actionPromoImpressionsHolder;

    /**
     * Tracks whether the saved-articles screen is hidden; savedOnHiddenChanged writes it and uses
     * it to decide whether to trigger a Wi-Fi-only sync.
     */
    private boolean savedIsHidden = true;

    /**
     * Article ids that each home-screen widget has shown, keyed by widget id; lists are created
     * lazily by addWidgetArticleSeen and may hold the same id more than once.
     */
    private SparseArray< ArrayList<Long> > widgetArticlesSeen = new SparseArray<>();

    /**
     * Non-null only while a downloaded saved list is being processed; syncSavedList starts nothing
     * while it is set, and savedListProcessed or cancelSavedSync clear it.
     */
    private ProcessSavedListTask processSavedListTask;

    private SavedHandler savedHandler;

    private Activity currentActivity;

    private FirebaseRemoteConfig firebaseRemoteConfig;

    /**
     * A single pending deep link. Each attribution source overwrites it, and openDeferredUri
     * clears it after launching, so each stored link opens once.
     */
    private Uri deferredUri;

    private BackendExperiment backendExperiment = new BackendExperiment();

    /**
     * Starts with zero permits and gets one release when the startup experiment finishes;
     * onSettingsLoaded waits on it and then sets it to null so later settings loads go straight
     * through.
     */
    private Semaphore experimentSemaphore;

    /**
     * Delay between statistics dispatches in milliseconds: 300000 (5 minutes) by default, lowered
     * to 60000 (1 minute) on smartphones by initializeGlobalDefs. It is static and read on every
     * repost, so a change applies from the next cycle.
     */
    private static long SEND_STATISTIC_INTERVAL = 300000L;
    private Runnable sendStatisticRunnable;
    private SubscriptionManager subscriptionManager;

    private final ScreenStatusReceiver screenStatusReceiver = new ScreenStatusReceiver();

    static {
        // Runs once when the class loads, before any instance exists. With isDevVersion false,
        // remote config is cached for 12 hours and the survey check requires real enrollment.
        GlobalDefs.MARKET = GlobalDefs.Market.valueOf("AndroidMarket");
        GlobalDefs.isDevVersion = false;

        DeveloperLog.setAppDebuggable(GlobalDefs.isDevVersion);
    }

    public GApp() {
        // Publishing the instance here makes it reachable through the static field before onCreate
        // has run.
        instance = this;
    }

    public void hideKeyboard(IBinder token) {
        // Flag 0 hides the soft keyboard attached to the window that owns this token, with no
        // extra conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    //region System
    @Override
    public synchronized void onCreate() {
        // The order matters: channels exist before anything can post to them, remote config is
        // fetched before settings finish loading, and the color scheme is applied before any
        // screen draws. Storage cleanup and widget refresh follow, and the saved handler and
        // statistics runnable are created last.
        super.onCreate();

        // Channels exist only on API 26 and later, so this is skipped on older devices.
        initializeNotificationChannels();

        // Before the intro is finished only the home shortcut is published; onIntroFinished
        // publishes the full set later.
        createShortcutsIfNeeded();

        // A hook that does nothing here; subclasses can override it, and it runs before the
        // attribution and experiment setup.
        initializeSettings();
        initializeAppsFlyerListenerIfNeeded();
        initializeFBDeferredAppLink();
        registerEffectiveMeasureReceiverIfNeeded();

        handleVerticalGridIfNeeded();

        initViewConfiguration();

        // Creates experimentSemaphore synchronously, before onCreate returns, so a later
        // onSettingsLoaded call finds it and waits for the fetch.
        runExperimentAsyncIfNeeded();

        initializeSubscriptionManager();
        updateCreateCardBlock();

        initializeColorScheme();

        AppStorage.getInstance(this).setDelegate(this);
        AppStorage.getInstance(this).getDailyEventsStorage().removeObsoleteRecords();
        AppStorage.getInstance(this).getReportErrorStorage().removeObsoleteRecords();
        reportErrorDataHolder = new ReportErrorDataHolder();
        reportErrorDataHolder.loadReportedErrorsList();

        WidgetUpdateManagerBase[] widgetsUpdateManagers = getWidgetsUpdateManagers();
        // Refreshes every widget already placed on the home screen so they show current content
        // after the process restarts.
        for (WidgetUpdateManagerBase wum: widgetsUpdateManagers) {
            wum.onUpdate(this, AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wum.getWidgetsReceiverClass())));
        }
        // Turns off the GPS preference on devices without the location feature; a stored true
        // stays true only when isGPSOnBoard also returns true.
        getSettings().setUseGpsLocation(getSettings().getUseGpsLocation() && isGPSOnBoard());

        savedHandler = new SavedHandler(this);
        savedHandler.setListener(this);

        // Dispatches statistics only while the app is in the foreground, then always reposts
        // itself. It runs until stopTimers removes it, and the interval is reread on every cycle.
        sendStatisticRunnable = new Runnable() {
            @Override
            public void run() {
                if(isBackgroundMode() == false){
                    N360StatisticsDispatcher.getProxy(GApp.this).dispatch();
                }

                ThreadManager.getMainHandler().postDelayed(this,SEND_STATISTIC_INTERVAL);
            }

        };

        Context appContext = this.getApplicationContext();
        actionPromoImpressionsHolder = new ActionPromoImpressionsHolder(appContext);

        // Refreshes the push registration on every launch, not only when the user id changes.
        FCMManager.getInstance(this).updateRegistration();
    }

    protected void initializeColorScheme(){
        ColorScheme colorScheme;

        // Premium builds first migrate any stored scheme, then let ColorSchemeManager pick one;
        // other builds apply the stored scheme as it is.
        if(isPremiumSupported()){
            getSettings().migrateColorSchemeIfNeeded();
            colorScheme = ColorSchemeManager.getInstance(this).resolveColorScheme();
        } else {
            colorScheme = getSettings().getColorScheme();
        }

        ColorSchemeManager.getInstance(this).updateScheme(colorScheme);
    }

    @Override
    protected void initializeGlobalDefs(Context context) {
        // Copies branding, URLs, CDN hosts, user agent and social-service credentials from string
        // resources into static fields that the rest of the app reads.
        GlobalDefs.APP_NAME = context.getString(R.string.app_name);
        GlobalDefs.APP_HOST = context.getString(R.string.app_host);
        GlobalDefs.APP_WEBSITE = context.getString(R.string.app_website);
        GlobalDefs.APP_SHARING_URL = context.getString(R.string.app_sharing_url);
        GlobalDefs.ABOUT_URL = context.getString(R.string.app_about);
        GlobalDefs.FEEDBACK_MAIL = context.getString(R.string.app_mailto);
        GlobalDefs.TERMS_OF_USE_URL = context.getString(R.string.app_terms_of_use);
        GlobalDefs.PRIVACY_POLICY_URL = context.getString(R.string.app_privacy_policy);
        GlobalDefs.FAQ_URL = context.getString(R.string.app_faq);
        GlobalDefs.USER_RULES_URL = context.getString(R.string.app_user_rules);

        GlobalDefs.IMAGE_CDNS = getResources().getStringArray(R.array.app_cdns);
        GlobalDefs.USER_AGENT = context.getString(R.string.app_user_agent);
        GlobalDefs.GCM_SENDER_ID = context.getString(R.string.gcm_sender_id);

        GoogleService.CONSUMER_KEY_WEBAUTH = context.getString(R.string.google_service_consumer_key);
        GoogleService.CLIENT_SECRET_WEBAUTH = context.getString(R.string.google_service_consumer_secret);

        TwitterService.CONSUMER_KEY = context.getString(R.string.twitter_service_consumer_key);
        TwitterService.CONSUMER_SECRET = context.getString(R.string.twitter_service_consumer_secret);
        TwitterService.CALLBACK_URL = context.getString(R.string.twitter_service_callback_url);

        String serverPath = this.getString(R.string.app_api_server);
        // Smartphones talk to the "/smart" API path and send statistics every minute. Tablets use
        // "/droid" and keep the default 5 minute interval.
        if (isSmartphone(this)) {
            GlobalDefs.setServer(serverPath, "/smart");
            GApp.setSendStatisticsInterval(60000L);
        }
        else {
            GlobalDefs.setServer(serverPath, "/droid");
        }
    }

    @Override
    protected void initializeFlurryModules(Context context, FlurryAgent.Builder flurryBuilder) {
        super.initializeFlurryModules(context, flurryBuilder);

        // The current push token is handed to the marketing module for manual messaging
        // integration. Its default notifications use the news channel id created in
        // createNewsNotificationChannel.
        String token = FirebaseInstanceId.getInstance().getToken();
        FlurryMarketingOptions options =
                new FlurryMarketingOptions.Builder()
                        .setupMessagingWithManualIntegration(token)
                        .withDefaultNotificationChannelId(getString(R.string.news_channel_id))
                        .withDefaultNotificationIconResourceId(R.drawable.statusbar_notify_icon)
                        .withDefaultNotificationIconAccentColor(ContextCompat.getColor(context, R.color.notification_accent_color))
                        .withFlurryMessagingListener(new MessagingHelper().createFlurryListener(context))
                        .build();

        flurryBuilder.withModule(new FlurryMarketingModule(options));
    }

    @Override
    protected void setAnalyticsUserId(String uid) {
        super.setAnalyticsUserId(uid);

        // Tags crash reports with the same user id that analytics receives.
        Crashlytics.setUserIdentifier(uid);
    }

    private void initializeNotificationChannels() {
        if (Constants.SUPPORT_OREO) {
            createNotificationChannels();
        }
    }

    @TargetApi(26)
    private void createNotificationChannels() {
        NotificationManager notificationManager = getNotificationManager();
        createNewsNotificationChannel(notificationManager);
        createAudioBriefingNotificationChannel(notificationManager);
    }

    @TargetApi(26)
    private void createNewsNotificationChannel(NotificationManager notificationManager) {
        // The news channel has default importance with vibration, a badge and full lock-screen
        // content. Creating a channel whose id already exists does not reset settings the user has
        // changed.
        String newsChannelId = getString(R.string.news_channel_id);
        String newsChannelName = getString(R.string.news_channel_name);
        String newsChannelDescription = getString(R.string.news_channel_description);

        NotificationChannel newsChannel = new NotificationChannel(newsChannelId, newsChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        newsChannel.enableVibration(true);
        newsChannel.setShowBadge(true);
        newsChannel.setDescription(newsChannelDescription);
        newsChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(newsChannel);
    }

    @TargetApi(26)
    private void createAudioBriefingNotificationChannel(NotificationManager notificationManager) {
        String ttsChannelId = getString(R.string.tts_channel_id);
        String ttsChannelName = getString(R.string.tts_channel_name);

        // The audio-briefing channel has low importance, no vibration and no badge, so ongoing
        // playback notifications stay quiet.
        NotificationChannel ttsChannel = new NotificationChannel(ttsChannelId, ttsChannelName, NotificationManager.IMPORTANCE_LOW);
        ttsChannel.enableVibration(false);
        ttsChannel.setShowBadge(false);
        ttsChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(ttsChannel);
    }

    private void createShortcutsIfNeeded() {
        if (Constants.SUPPORT_NOUGAT_MR1) {
            createShortcuts(!isIntroFinished());
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void createShortcuts(boolean onlyDefault) {
        // setDynamicShortcuts replaces the whole published set each time. With onlyDefault true
        // the result is one home shortcut; otherwise it holds four: home, top stories, local news
        // and saved.
        ShortcutManager shortcutManager = this.getSystemService(ShortcutManager.class);

        List<ShortcutInfo> shortcuts = new ArrayList<>();
        shortcuts.add(createShortcut(R.string.shortcut_home_id, R.string.shortcut_home, R.drawable.shortcut_home));

        if (onlyDefault == false) {
            ShortcutInfo topStoriesShortcut = createShortcut(R.string.shortcut_topstories_id, R.string.shortcut_topstories, R.drawable.shortcut_topstories);
            ShortcutInfo localNewsShortcut = createShortcut(R.string.shortcut_localnews_id, R.string.shortcut_localnews, R.drawable.shortcut_localnews);
            ShortcutInfo savedShortcut = createShortcut(R.string.shortcut_saved_id, R.string.shortcut_saved, R.drawable.shortcut_saved);

            shortcuts.addAll(Arrays.asList(topStoriesShortcut, localNewsShortcut, savedShortcut));
        }

        shortcutManager.setDynamicShortcuts(shortcuts);
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private ShortcutInfo createShortcut(int idResId, int titleResId, int iconResId) {
        // The shortcut id string also serves as the intent data URI, so IntentLauncher tells
        // shortcuts apart by the same text used as their id.
        String id = this.getString(idResId);
        String title = this.getString(titleResId);

        return new ShortcutInfo.Builder(this, id)
                .setShortLabel(title)
                .setLongLabel(title)
                .setIcon(Icon.createWithResource(this, iconResId))
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(id), this, IntentLauncher.class))
                .build();
    }

    private void updateCreateCardBlock() {
        // Blocks the create-card block only when the welcome-card hint has never been shown (count
        // 0) and the welcome is full screen, which isWelcomeFullScreen ties to smartphones.
        ThemeClusterList.isCreateCardBlocked = getSettings().getHintDisplayCount(SettingsManager.HintType.WELCOME_CARD) == 0 && isWelcomeFullScreen();
    }

    private void initializeSubscriptionManager() {
        subscriptionManager = new SubscriptionManager(this);

        // Products are loaded only in builds that support premium; the manager is still created in
        // every build because onResume calls restorePurchases on it.
        if(isPremiumSupported()) subscriptionManager.loadProducts();
    }

    protected void handleVerticalGridIfNeeded() {
        // Runs the vertical-grid hook only until a vertical-mode value has been stored; the hook
        // does nothing here and is meant to be overridden.
        if (getSettings().isVerticalModeStored() == false) {
            handleVerticalGrid();
        }
    }

    public static PersonalizeDataHolder getPersonalizeDataHolder(){
        return PersonalizeDataHolder.getInstance();
    }


    protected void handleVerticalGrid() {
    }

    private void initViewConfiguration() {
        // Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to true, so the
        // framework reports a hardware menu key. Any reflection failure is printed and ignored,
        // and startup goes on.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initializeAppsFlyerListenerIfNeeded() {
        if (getResources().getBoolean(R.bool.should_support_apps_flyer_statistics)) {
            initializeAppsFlyerListener();
        }
    }

    private void initializeFBDeferredAppLink() {
        // The callback can arrive after launch; a non-null target URI goes through
        // updateDeferredUri like every other deep-link source.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null) {
                    Uri targetUri = appLinkData.getTargetUri();

                    if (targetUri != null) {
                        updateDeferredUri(targetUri);
                    }
                }
            }
        });
    }

    private void registerEffectiveMeasureReceiverIfNeeded() {
        if (getResources().getBoolean(R.bool.should_support_effective_measure_statistics)) {
            registerEffectiveMeasureReceiver();
        }
    }

    private void registerEffectiveMeasureReceiver() {
        // Registered on the application context for connectivity and Wi-Fi state broadcasts, and
        // kept for the life of the process.
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

        registerReceiver(receiver, filter);
    }

    //endregion

    //region AppsFlyer

    private void initializeAppsFlyerListener() {
        // Only install conversion data is used; the open-attribution and failure callbacks do
        // nothing.
        AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(final Map<String, String> conversionData) {
                // Posted to the main thread because handling the data reads currentActivity and
                // may start an activity.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (conversionData != null) {
                            handleAFConversionData(conversionData);
                        }
                    }
                });
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            public void onAttributionFailure(String s) {

            }
        });
    }

    private void handleAFConversionData(Map<String, String> conversionData) {
        // "af_dp" carries the deep link from install attribution. A settings flag makes this apply
        // only once per install.
        String deepLinkValue = conversionData.get("af_dp");

        boolean isConversionDataUsed = SettingsManager.getInstance(this).isAppsFlyerConversionTracked();

        if(deepLinkValue != null && isConversionDataUsed == false) {
            // The flag is set before decoding, so later conversion callbacks are ignored even if
            // this link turns out to be unusable.
            SettingsManager.getInstance(this).setAppsFlyerConversionTracked(true);

            try {
                // If decoding fails, the raw encoded value is parsed as it is.
                deepLinkValue = URLDecoder.decode(deepLinkValue, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }

            Uri deepLink = Uri.parse(deepLinkValue);
            if (deepLink != null) {
                updateDeferredUri(deepLink);
            }
        }
    }

    //endregion

    // region Deferred URIs

    private void updateDeferredUri(Uri uri) {
        // The link opens at once only when MainActivity is the current activity; otherwise it
        // waits until openDeferredUriIfNeeded is called.
        deferredUri = uri;

        if (currentActivity instanceof MainActivity) {
            openDeferredUri();
        }
    }

    public void openDeferredUriIfNeeded() {
        if (deferredUri != null) {
            openDeferredUri();
        }
    }

    private void openDeferredUri() {
        // Launches the stored link and then clears it, so a second call finds nothing to open.
        startIntentLauncher(deferredUri);
        deferredUri = null;
    }

    private void startIntentLauncher(Uri uri) {
        Intent intent = new Intent(this, IntentLauncher.class);
        intent.setData(uri);
        // CLEAR_TOP plus NEW_TASK is needed because the intent starts from the application
        // context, and it places IntentLauncher on top of the existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    //endregion

    //region Experiment

    private void runExperimentAsyncIfNeeded() {
        // The user properties are set before the fetch so they can be used for targeting.
        // updateBackendExperiment runs here with defaults or previously activated values, then
        // runs again once fresh values are activated.
        initializeFirebaseUserProperty();
        initializeFirebaseRemoteConfig();
        updateBackendExperiment();
        runExperimentAsync();
    }

    public void retrieveFirebaseDynamicLink(Activity activity) {
        // The success listener is bound to the activity, so the platform drops it when that
        // activity stops; a found link goes into the shared deferred-URI slot.
        FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            if (deepLink != null) {
                                updateDeferredUri(deepLink);
                            }
                        }
                    }
                });
    }

    private void updateBackendExperiment() {
        // Pushes remote-config values into the shared HeadersManager, so later server requests
        // reflect the active experiment.
        backendExperiment.applyRemoteConfig(HeadersManager.getInstance(), firebaseRemoteConfig);
    }

    private void handleAdvExperimentIfNeeded() {
        // The advertisement experiment applies only in builds with native ads; other builds keep
        // ad settings from shouldHandleAdSettings.
        if (isNativeAdEnabled()) {
            handleAdvExperiment();
        }
    }

    private void handleAdvExperiment() {
        boolean advExperimentEnabled = advExperimentConfigValue();

        // The stored support flag follows the remote value either way; turning the experiment off
        // clears it.
        getSettings().setServiceSettingsSupportAdvertisement(advExperimentEnabled);

        if (advExperimentEnabled) {
            onAdvExperimentEnabled();
        }
    }

    private void onAdvExperimentEnabled() {
        SettingsManager settings = getSettings();

        // Records the premium-invite start date only the first time, when it is still 0; later
        // activations keep the original date.
        if (settings.getPremiumInviteStartDate() == 0) {
            settings.setPremiumInviteStartDate();
        }

        // Ad start position and repeat spacing come from integer resources, not from remote
        // config.
        settings.setServiceSettingsAdvertisementStart(getResources().getInteger(R.integer.native_ad_start));
        settings.setServiceSettingsAdvertisementRepeat(getResources().getInteger(R.integer.native_ad_repeat));
    }

    private boolean advExperimentConfigValue() {
        return firebaseRemoteConfig.getBoolean(FIREBASE_REMOTE_CONFIG_ADV_OPTION);
    }

    public long getRemoveAdsConfigValue() {
        return firebaseRemoteConfig.getLong(FIREBASE_REMOTE_CONFIG_REMOVE_ADS_OPTION);
    }

    public boolean isTTSActive() {
        // The demo lasts 24 hours (86400000 ms) from its start date; 0 means it never started. For
        // example, a demo started 23 hours ago is active, and one started 25 hours ago is not
        // unless the profile has active premium.
        long startDate = getSettings().ttsDemoStartDate();
        boolean demoIsActive = startDate != 0 && System.currentTimeMillis() - startDate < 86400000L;
        boolean premiumIsActive = isProfilePremiumActive(this);

        return demoIsActive || premiumIsActive;
    }

    public boolean isTTSDemoStarted() {
        return getSettings().isTTSDemoStarted();
    }

    public boolean canShowTTS() {
        return isPremiumSupported();
    }

    public boolean isPremiumSupported() {
        return getResources().getBoolean(R.bool.is_premium_supported);
    }

    public boolean isPremiumColorScheme(ColorScheme colorScheme) {
        // Every scheme except LightWhite and DarkBlue counts as premium.
        return colorScheme != ColorScheme.LightWhite
                && colorScheme != ColorScheme.DarkBlue;
    }

    public boolean isFontFamilyPremium(FontsManager.FontFamily fontFamily) {
        // Lora, Vollkorn, Nunito and Lato are premium; any other family is free.
        return fontFamily == FontsManager.FontFamily.Lora
                || fontFamily == FontsManager.FontFamily.Vollkorn
                || fontFamily == FontsManager.FontFamily.Nunito
                || fontFamily == FontsManager.FontFamily.Lato;
    }

    public boolean canStartWootricSurvey() {
        // Requires the resource switch and a smartphone. After that, dev builds pass without
        // enrollment and release builds need isWootricEnrolled.
        return canUseWootric() && (GlobalDefs.isDevVersion || isWootricEnrolled());
    }

    private boolean isWootricEnrolled() {
        // 60 days in milliseconds: 60 * 24 * 3600000 = 5184000000. Enrollment holds only while the
        // first launch is at most that long ago and the remote flag reads true; its default of 0
        // reads as false.
        long limitDate = 60 /*days*/ * 24 /*hours*/ * 3600000L;

        return firebaseRemoteConfig.getBoolean(FIREBASE_REMOTE_CONFIG_WOOTRIC_ENROLLMENT_OPTION) &&
                (System.currentTimeMillis() - getSettings().getFirstLaunchDate() <= limitDate);
    }

    public boolean isWelcomeFullScreen() {
        return isSmartphone(this);
    }

    public boolean needShowTabs() {
        // With the default of 0, tabs stay hidden until an activated remote value above 0 arrives.
        long value = getNavigationExperimentValue();

        return value > 0;
    }


    /**
     * One main screen serves phones and tablets: MainActivity lays itself out by the device.
     */
    public Class<? extends Activity> getMainActivityClass(boolean isSmartphone) {
        return MainActivity.class;
    }

    public long getNavigationExperimentValue() {
        return firebaseRemoteConfig.getLong(FIREBASE_REMOTE_CONFIG_NAVIGATION_OPTION);
    }

    private boolean canUseWootric() {
        return getResources().getBoolean(R.bool.wootric_enabled) && isSmartphone(this);
    }

    public static boolean isSoccerIntroCardSupported(Context context) {
        return isSoccerCardEnabled(context) && isSmartphone(context);
    }

    private static boolean isSmartphone(Context context) {
        return DeviceManager.getInstance(context).isSmartphone();
    }

    public static boolean isSoccerCardEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.soccer_card_enabled);
    }

    public static boolean isSoccerHomeEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.soccer_home_enabled);
    }

    private void initializeFirebaseRemoteConfig() {
        // Defaults cover four keys at 0; the advertisement key gets no default here.
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> valuesMap = new HashMap<>();
        valuesMap.put(FIREBASE_REMOTE_CONFIG_ONE_LINK_OPTION, 0);
        valuesMap.put(FIREBASE_REMOTE_CONFIG_WOOTRIC_ENROLLMENT_OPTION, 0);
        valuesMap.put(FIREBASE_REMOTE_CONFIG_NAVIGATION_OPTION, 0);
        valuesMap.put(FIREBASE_REMOTE_CONFIG_REMOVE_ADS_OPTION, 0);

        firebaseRemoteConfig.setDefaults(valuesMap);
    }

    private void initializeFirebaseUserProperty() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        long timeStampMilliSec = getSettings().getFirstLaunchDate();

        // The first-launch timestamp is stored in milliseconds and sent in whole seconds, e.g.
        // 1500000000123 ms becomes "1500000000".
        String firstOpenTimeInSec = Long.toString(timeStampMilliSec / 1000);
        firebaseAnalytics.setUserProperty(FIREBASE_REMOTE_CONFIG_CUSTOM_FIRST_OPEN_TIME_PROPERTY, firstOpenTimeInSec);

        boolean isSmartphone = isSmartphone(this);

        // Both experiment properties are "enrolled" on smartphones and "not_enrolled" on tablets.
        String soccerEnabled = isSmartphone ? "enrolled" : "not_enrolled";
        firebaseAnalytics.setUserProperty(FIREBASE_REMOTE_CONFIG_WELCOME_CARD_PROPERTY, soccerEnabled);

        String navigationEnabled = isSmartphone ? "enrolled" : "not_enrolled";
        firebaseAnalytics.setUserProperty(FIREBASE_REMOTE_CONFIG_NAVIGATION_PROPERTY, navigationEnabled);
    }

    private void runExperimentAsync() {
        experimentSemaphore = new Semaphore(0);

        // The fetch blocks its thread for up to 5 seconds, so it runs on the async queue and
        // signals the semaphore when done instead of holding up onCreate.
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                runExperiment(new Runnable() {
                    @Override
                    public void run() {
                        experimentSemaphore.release();
                    }
                });
            }
        });
    }

    private void runExperiment(final Runnable completion) {
        final Semaphore remoteConfigSemaphore = new Semaphore(0);

        // The argument is the cache expiration in seconds; a cached result younger than that is
        // returned without a network fetch.
        firebaseRemoteConfig.fetch(remoteConfigCache()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                remoteConfigSemaphore.release();
            }
        });

        // Stays true if the wait is interrupted, so an interrupt is handled like a timeout and
        // nothing is activated.
        boolean timeoutExpired = true;

        try {
            // Waits at most 5000 ms for the fetch callback, which fires on success or failure.
            timeoutExpired =  remoteConfigSemaphore.tryAcquire(5000, TimeUnit.MILLISECONDS) == false;
        } catch (InterruptedException ignored){
            ignored.printStackTrace();
        }

        if (timeoutExpired == false) {
            // Activation and the follow-up handling happen only when the callback arrived in time;
            // after a timeout the previously active values stay in use.
            firebaseRemoteConfig.activateFetched();

            onRemoteConfigActivated();
        }

        // Runs on every path, so the startup semaphore is always released and the settings
        // completion cannot wait forever.
        completion.run();
    }

    private long remoteConfigCache() {
        // 300 seconds (5 minutes) for dev builds and 43200 seconds (12 hours) otherwise.
        return GlobalDefs.isDevVersion ? 300L : 43200L;
    }

    private void onRemoteConfigActivated() {
        trackExperimentEnrollments();
        updateBackendExperiment();
        handleAdvExperimentIfNeeded();
    }

    private void trackExperimentEnrollments() {
        // Reports each key returned for a null prefix, with its current string value, to the
        // statistics dispatcher as an experiment enrollment.
        for (String key: firebaseRemoteConfig.getKeysByPrefix(null)) {
            String value = firebaseRemoteConfig.getString(key);

            N360StatisticsDispatcher.getProxy(this).enrollExperiment(key, value);
        }
    }

    public boolean needShareOneLink() {
        // Needs both the resource switch and the remote flag; the remote default of 0 keeps it off
        // until a fetched value turns it on.
        return isOneLinkSharingEnabled() && firebaseRemoteConfig.getBoolean(FIREBASE_REMOTE_CONFIG_ONE_LINK_OPTION);
    }

    private boolean isOneLinkSharingEnabled() {
        return getResources().getBoolean(R.bool.onelink_sharing_enabled);
    }

    private void waitExperiment(final Runnable completion) {
        // Blocks on the async queue rather than the main thread, then hands the completion back to
        // the main thread. If the semaphore is already null it posts the completion at once.
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (experimentSemaphore != null) {
                        experimentSemaphore.acquire();
                    }
                } catch (InterruptedException ignored) {
                    ignored.printStackTrace();
                }

                ThreadManager.getMainHandler().post(completion);
            }
        });
    }

    //endregion

    //region Settings

    @Override
    protected boolean shouldHandleAdSettings() {
        // Native Ad settings are loaded from Firebase Remote Config
        return isNativeAdEnabled() == false;
    }

    private boolean isNativeAdEnabled() {
        return getResources().getBoolean(R.bool.native_ad_enabled);
    }

    @Override
    protected void onSettingsLoaded(final Runnable completion) {
        // When the startup fetch is still pending, the parent's settings handling is deferred
        // until it completes. The semaphore is then set to null so it is waited on only once.
        if (experimentSemaphore != null) {
            waitExperiment(new Runnable() {
                @Override
                public void run() {
                    experimentSemaphore = null;

                    GApp.super.onSettingsLoaded(completion);
                }
            });
        } else {
            super.onSettingsLoaded(completion);
        }
    }

    protected void initializeSettings() {
    }

    //endregion

    //region Device
    protected String getDeviceFamily() {
        // Returns exactly "Smartphone" or "Tablet", depending on DeviceManager.
        return getDevice().isSmartphone() ? "Smartphone" : "Tablet";
    }

    public void registerScreenStatusReceiver(){
        IntentFilter filter = new IntentFilter();
        // Screen on/off broadcasts drive the widgets' auto-reload timers through
        // onScreenStatusChanged.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStatusReceiver, filter);
    }

    @Override
    public void onTerminate() {
        Log.d(TAG, "Terminate");

        super.onTerminate();
    }

    public boolean isGPSOnBoard() {
        // Uses the general location feature, not GPS hardware specifically.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    private DeviceManager getDevice() {
        return DeviceManager.getInstance(this);
    }

    private String getDeviceVersionName() {
        return getDevice().appVersionName;
    }

    protected SettingsManager getSettings() {
        return SettingsManager.getInstance(this);
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    //endregion

    //region ConnectivityStateReceiver
    @Override
    public void onConnectivityStateChanged(boolean isOnline) {
        // Reacts only while in the foreground with a known activity: going offline shows a
        // snackbar, and switching to mobile data without permission asks the user through a
        // dialog.
        if (isBackgroundMode() == false && currentActivity != null) {
            if (isOnline == false) {
                new SnackbarToast(this, R.string.internet_connection_is_lost, Toast.LENGTH_LONG).show();
            }

            if (ConnectivityManager.getInstance().is3gMode() && getSettings().is3gUsageAllowed() == false && currentActivity != null) {
                show3gUsageDialog(currentActivity, null);
            }
        }
    }

    public boolean canUseInternet() {
        // Online alone is not enough; on mobile data with 3G usage not allowed, this returns false
        // even though the device is connected.
        return ConnectivityManager.getInstance().isDeviceOnline() && isConnectionRestricted() == false;
    }

    public boolean isConnectionRestricted() {
        return ConnectivityManager.getInstance().is3gMode() && getSettings().is3gUsageAllowed() == false;
    }

    public boolean isConnectionError(Exception exception) {
        // With no usable connection, for example on 3G with 3G disallowed, every exception counts
        // as a connection error; otherwise only ConnectionError does.
        return canUseInternet() == false || exception instanceof ConnectionError;
    }
    //endregion

    //region Screen state manager
    public boolean isAnyWidgetsPresent() {
        // Stops at the first manager with at least one widget, so the result is true if any
        // manager has widgets.
        boolean isAnyWidget = false;
        WidgetUpdateManagerBase[] widgetsUpdateManagers = getWidgetsUpdateManagers();

        for (WidgetUpdateManagerBase wum: widgetsUpdateManagers) {
            isAnyWidget = wum.getWidgetsCount() > 0;
            if (isAnyWidget) {
                break;
            }
        }

        return isAnyWidget;
    }

    public void onScreenStatusChanged(boolean isScreenOn) {
        WidgetUpdateManagerBase[] widgetsUpdateManagers = getWidgetsUpdateManagers();
        for (WidgetUpdateManagerBase wum: widgetsUpdateManagers) {
            // Managers with no widgets are skipped. Screen on refills empty widgets and restarts
            // the timer with the preferred refresh interval; screen off stops the timer.
            if (wum.getWidgetsCount() > 0) {
                if (isScreenOn) {
                    wum.checkEmptyWidgets(this);
                    wum.restartAutoReloadTimer(this, WidgetPreferences.getAutoRefreshMilliseconds());
                } else {
                    wum.stopAutoReloadTimer(this);
                }
            }
        }
    }
    //endregion

    //region Saved list

    @Override
    public void modelCommandCompleted(AsyncServerCommand command, Exception exception) {
        // Only SavedList results are handled; any other command completion is ignored here.
        if(command instanceof SavedList){
            processSavedListLoaded((SavedList) command, exception);
        }
    }

    public synchronized void syncSavedList(boolean wifiOnly){
        if (processSavedListTask == null) {
            // Works out to: return when there is no user id, or when wifiOnly is true and the
            // device is not on Wi-Fi. For example, wifiOnly true on mobile data returns early,
            // while wifiOnly false starts a load on any connection.
            if (getSettings().getUID() == null || ((wifiOnly == false || ConnectivityManager.getInstance().isWifiMode() == false) && wifiOnly == true)) {
                return;
            }
            // Cancels any load still running on the handler before starting a new one, so two list
            // downloads never run together.
            cancelSavedSync();
            loadSavedList(wifiOnly);
        }
    }

    private void showSavedSyncError(){
        new SnackbarToast(this, R.string.saved_sync_error, Toast.LENGTH_LONG).show();
    }

    private void loadSavedList(boolean wifiOnly){
        if (savedHandler != null) {
            savedHandler.loadSavedList(wifiOnly);
        }
    }

    void recreateSavedHandler() {
        if (savedHandler != null) {
            // Shuts the old handler down before replacing it; callers must set the UI listener
            // again on the new instance.
            savedHandler.shutdown();
        }
        savedHandler = new SavedHandler(this);
        savedHandler.setListener(this);
    }

    private synchronized void processSavedListLoaded(SavedList command, Exception exception){
        // On success the downloaded list is processed on a task that reports back through
        // savedListProcessed. On failure the error is shown only for requests that were not
        // Wi-Fi-only background refreshes.
        if(exception == null){
            processSavedListTask = new ProcessSavedListTask();
            processSavedListTask.setListener(this);
            processSavedListTask.execute(command);
        } else if (command.isOnlyWifi() == false){
            showSavedSyncError();
        }
    }

    private ArticleStorage getArticleStorage(){
        return AppStorage.getInstance(this).getArticleStorage();
    }


    public SubscriptionManager getSubscriptionManager(){
        return subscriptionManager;
    }

    @Override
    public void syncDeletedArticles() {

        // Does nothing without a usable connection, so locally deleted entries remain queued for a
        // later call.
        if(canUseInternet())
        {
            Runnable task = new Runnable() {
                @Override
                public void run() {

                    ArticleStorage as = getArticleStorage();

                    // For each sync type, deleted entries are first sent to the server, then
                    // removed locally where deleteArticleIfNotNeeded finds them no longer needed.
                    List<ArticleStorage.SyncStorageEntity> loaded = as.loadDeletedEntities(ArticleStorage.SyncType.Saved);
                    if(loaded.size()>0)
                    {
                        savedHandler.deleteFromServer(loaded,ArticleStorage.SyncType.Saved);

                        for (int i=0;i<loaded.size();i++)
                        {
                            as.deleteArticleIfNotNeeded(loaded.get(i).id,ArticleStorage.SyncType.Saved);
                        }
                    }

                    loaded = as.loadDeletedEntities(ArticleStorage.SyncType.Shared);
                    if(loaded.size()>0)
                    {
                        savedHandler.deleteFromServer(loaded,ArticleStorage.SyncType.Shared);

                        for (int i=0;i<loaded.size();i++)
                        {
                            as.deleteArticleIfNotNeeded(loaded.get(i).id,ArticleStorage.SyncType.Shared);
                        }
                    }

                    loaded = as.loadDeletedEntities(ArticleStorage.SyncType.Liked);
                    if(loaded.size()>0)
                    {
                        savedHandler.deleteFromServer(loaded,ArticleStorage.SyncType.Liked);

                        for (int i=0;i<loaded.size();i++)
                        {
                            as.deleteArticleIfNotNeeded(loaded.get(i).id,ArticleStorage.SyncType.Liked);
                        }
                    }
                }
            };

            // Runs on its own thread because it reads and writes article storage.
            new Thread(task).start();
        }
    }

    @Override
    public void syncSavedArticles() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ArticleStorage as = getArticleStorage();
                List<SavedArticleGroup> groups = new ArrayList<SavedArticleGroup>();

                List<ArticleStorage.SyncStorageEntity> loaded = new ArrayList<ArticleStorage.SyncStorageEntity>();

                // Collects unsynced Saved, Liked and Shared entries into one upload batch.
                loaded.addAll(as.loadNotSyncedEntities(ArticleStorage.SyncType.Saved));
                loaded.addAll(as.loadNotSyncedEntities(ArticleStorage.SyncType.Liked));
                loaded.addAll(as.loadNotSyncedEntities(ArticleStorage.SyncType.Shared));

                for (int i=0;i<loaded.size();i++)
                {
                    ArticleStorage.SyncStorageEntity item = loaded.get(i);

                    // A shared entry becomes one group per app-data pair; for example, an article
                    // shared to two apps yields two groups, each carrying its own key and value.
                    if(item.syncType == ArticleStorage.SyncType.Shared)
                    {
                        for(AbstractMap.SimpleEntry<String,String> appData:item.sharedAppData)
                        {
                            SavedArticleGroup article = new SavedArticleGroup(item);
                            article.setSharedAppData(appData.getKey(),appData.getValue());

                            groups.add(article);
                        }
                    }
                    else
                    {
                        groups.add(new SavedArticleGroup(item));
                    }

                    // Each entry is marked as synced while it is grouped, before addToServer is
                    // called for the batch.
                    as.setSyncedWithServer(item.id,loaded.get(i).syncType);
                }

                // No request is made when nothing is waiting to sync.
                if(groups.size()>0)
                {
                    savedHandler.addToServer(groups);
                }
            }
        };

        new Thread(task).start();
    }

    @Override
    public void syncArticleDisliked(long id, boolean liked, String reportedFrom) {
        // Sent through the shared handler, so cancelSavedSync replacing the handler also affects
        // where later commands go.
        savedHandler.doLoad(new DislikedArticle(id, liked, reportedFrom));
    }

    public void savedOnHiddenChanged(SavedHandler.SaveHandlerListener listener, boolean hidden) {
        savedIsHidden = hidden;
        // A hidden screen gets no progress callbacks. Showing it attaches the listener and starts
        // a Wi-Fi-only sync.
        savedHandler.setSaveHandlerListener( hidden ? null : listener );
        if(savedIsHidden == false){
            syncSavedList(true);
        }
    }

    public boolean getCurrentSaveHandlerLoading() {
        return savedHandler.getLoadingState();
    }

    public void setSaveHandlerListener(SavedHandler.SaveHandlerListener listener) {
        savedHandler.setSaveHandlerListener(listener);
    }

    public synchronized void cancelSavedSync() {
        // A handler that is mid-load cannot be stopped in place, so it is replaced. The UI
        // listener moves to the new handler and is notified so it sees the loading state change.
        if (savedHandler != null && savedHandler.getLoadingState()) {
            SavedHandler.SaveHandlerListener listener = savedHandler.getSaveHandlerListener();
            recreateSavedHandler();
            savedHandler.setSaveHandlerListener(listener);
            savedHandler.notifySaveHandlerListener();
        }

        if(processSavedListTask != null){
            // The listener is detached so a cancelled task cannot report back into
            // savedListProcessed.
            processSavedListTask.cancel();
            processSavedListTask.setListener(null);
            processSavedListTask = null;
        }

        AppStorage.getInstance(this).stopSaveArticle();
    }

    @Override
    protected void onUidUpdate(boolean isUidChanged) {
        super.onUidUpdate(isUidChanged);

        // On a user change, the previous user's local articles are cleared and any sync is
        // cancelled first. The new list is fetched only when online over Wi-Fi, and push
        // registration is updated for the new id.
        if(isUidChanged){
            cancelSavedSync();
            getArticleStorage().clear();

            if (ConnectivityManager.getInstance().isDeviceOnline() && ConnectivityManager.getInstance().isWifiMode()) {
                loadSavedList(true);
            }
            updateFCMRegistration();
        }
    }

    protected void updateFCMRegistration() {
        FCMManager.getInstance(this).updateRegistration();
    }

    public void updateSaved() {
        syncSavedList(true);
    }
    //endregion

    //region Application Lifecycle
    @Override
    protected void initTimers() {
        super.initTimers();
        Handler handler = ThreadManager.getMainHandler();

        // Removing any pending copy first keeps repeated calls from scheduling several dispatch
        // chains; the first dispatch comes 15 seconds later.
        handler.removeCallbacks(sendStatisticRunnable);
        handler.postDelayed(sendStatisticRunnable, 15000L);
    }

    @Override
    protected void stopTimers() {
        super.stopTimers();

        ThreadManager.getMainHandler().removeCallbacks(sendStatisticRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so widgets get screen events while the app is in use.
        registerScreenStatusReceiver();

        ShareHolder.getInstance().rebuildShareList();

        // Restores purchases on every resume, so premium state follows the store account.
        subscriptionManager.restorePurchases();

        if(getSettings().getUID() != null) updateSaved();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The receiver stays registered while widgets exist, so their timers keep following the
        // screen. Unregistering a receiver that is not registered throws, and that exception is
        // ignored.
        if (isAnyWidgetsPresent() == false) {
            try {
                unregisterReceiver(screenStatusReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    //endregion

    //region Callbacks

    @Override
    public void savedListProcessed(ProcessSavedListTask task) {
        // Uploads local additions and deletions only after the server list is processed; clearing
        // the task afterwards lets syncSavedList start again.
        syncSavedArticles();
        syncDeletedArticles();

        processSavedListTask = null;
    }

    public void sendPushDislike(long id) {
        savedHandler.doLoad(new PushDislikeCommand(id));
    }

    //endregion

    //region Actions

    public WidgetUpdateManagerBase getWidgetsUpdateManager(Class<? extends WidgetReceiverBase> widgetClass) {
        WidgetUpdateManagerBase wum = null;
        // Returns null for any receiver class other than WidgetReceiver.
        if (WidgetReceiver.class.equals(widgetClass)) {
            wum = WidgetUpdateManager.getInstance(this);
        }

        return wum;
    }

    public WidgetUpdateManagerBase[] getWidgetsUpdateManagers() {
        // A one-element array; every widget loop in this class iterates it.
        return new WidgetUpdateManagerBase[] {
                WidgetUpdateManager.getInstance(this)
        };
    }

    public static void setSendStatisticsInterval(long sendStatisticInterval) {
        SEND_STATISTIC_INTERVAL = sendStatisticInterval;
    }

    public void show3gUsageDialog(Context ctx, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(getString(R.string.use_3g_dialog_text))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the positive button stores permission; cancel leaves 3G usage
                        // disallowed, so the dialog can appear again on the next connectivity
                        // change.
                        getSettings().set3gUsageAllowed(true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setTitle(R.string.use_3g_dialog_title)
                .setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = builder.create();
        // A null listener is accepted, as onConnectivityStateChanged passes.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }

    public void setColorScheme(ColorScheme scheme) {
        // Persists the scheme and applies it at once, so the stored and displayed schemes stay the
        // same.
        getSettings().setColorScheme(scheme);
        ColorSchemeManager.getInstance(this).updateScheme(scheme);
    }

    public ColorScheme getColorScheme() {
        return getSettings().getColorScheme();
    }

    public void increaseSharesCountForApp(String appId) {
        getSettings().increaseSharesCountForApp(appId);
        // The share list is re-sorted after every count change, so apps used more often move up.
        ShareHolder.getInstance().resortShareList();
    }

    public void addWidgetArticleSeen(int widgetId, long articleId) {
        // The list for a widget is created on its first seen article; ids are appended with no
        // duplicate check.
        if (widgetArticlesSeen.indexOfKey(widgetId) < 0) {
            widgetArticlesSeen.put(widgetId, new ArrayList<Long>());
        }
        ArrayList<Long> seenList = widgetArticlesSeen.get(widgetId);
        seenList.add(articleId);
    }

    public ArrayList<Long> getWidgetArticlesSeen(int widgetId) {
        // Returns null for a widget that has no recorded articles yet.
        return widgetArticlesSeen.get(widgetId);
    }

    public void updateWidget(int widgetId) {
        WidgetUpdateManagerBase[] widgetsUpdateManagers = getWidgetsUpdateManagers();
        for (WidgetUpdateManagerBase wum : widgetsUpdateManagers) {
            wum.onUpdate(this, new int[]{widgetId});
        }
    }

    public void updateWidgetOnCategoryRemoved(long categoryId) {
        WidgetUpdateManagerBase[] widgetsUpdateManagers = getWidgetsUpdateManagers();
        for (WidgetUpdateManagerBase wum : widgetsUpdateManagers) {
            int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wum.getWidgetsReceiverClass()));
            boolean doUpdate = false;
            // Widgets that showed the removed category are switched to the profile's home
            // category. All widgets of that receiver are refreshed once if at least one changed.
            for (int id : ids) {
                WidgetModel wm = wum.getWidgetModel(id);
                if (wm.getThemeID() == categoryId) {
                    WidgetPreferences.setTheme(id, getProfile(this).getHome());
                    doUpdate = true;
                }
            }
            if (doUpdate) {
                wum.onUpdate(this, AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wum.getWidgetsReceiverClass())));
            }
        }
    }

    public void updateWidgetOnLocalCategoryChanged() {
        WidgetUpdateManagerBase[] widgetsUpdateManagers = getWidgetsUpdateManagers();
        for (WidgetUpdateManagerBase wum : widgetsUpdateManagers) {
            boolean hasLocalCategory = false;
            int[] widgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wum.getWidgetsReceiverClass()));
            // A single widget on a location-based category is enough to refresh every widget of
            // that receiver.
            for (int id : widgetIds) {
                WidgetModel wm = wum.getWidgetModel(id);
                if (wm != null && wm.isGeoCategory()) {
                    hasLocalCategory = true;
                    break;
                }
            }

            if (hasLocalCategory) {
                wum.onUpdate(this, AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, wum.getWidgetsReceiverClass())));
            }
        }
    }

    @Override
    protected void onVersionUpdated() {
        super.onVersionUpdated();

        // Runs on each version update, but does its work only once per install because of the
        // restored flag.
        enableJSIfNeeded();
    }

    private void enableJSIfNeeded() {
        SettingsManager settingsManager = getSettings();

        if (settingsManager.isJavaScriptRestored() == false) {
            // Native crash records are cleared before JavaScript is re-enabled, so crashes logged
            // earlier do not count against the restored setting.
            AppStorage.getInstance(this).getDailyEventsStorage().removeAllRecords(DailyEventsStorage.DailyEventType.NativeCrash, null);
            settingsManager.setJavaScriptRestored(true);
            settingsManager.setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void resetVersionScopeSettings() {
        super.resetVersionScopeSettings();

        SettingsManager settings = getSettings();

        // Clears the rate-after-update flag so that prompt can be shown again for the new version.
        settings.setShowedHelp("ShowedRateAfterUpdateDialog", false);
    }

    public boolean needToInitializeProfile() {
        return isIntroFinished() == false;
    }

    public void setIntroFinished() {
        // Stores the current version code; isIntroFinished treats any nonzero stored version as
        // finished.
        getSettings().setLastIntroShowVersion(DeviceManager.getInstance(this).appVersionCode);
        onIntroFinished();
    }

    protected void onIntroFinished() {
        // Rebuilds launcher shortcuts, now with the full set because the intro is marked finished.
        createShortcutsIfNeeded();
    }

    public boolean isIntroFinished() {
        return getSettings().getLastIntroShowVersion() != 0;
    }


    public final boolean isListMode()
    {
        // List mode needs both a smartphone and the resource switch.
        return isSmartphone(this) && getResources().getBoolean(R.bool.list_mode_supported);
    }

    public ActionPromoImpressionsHolder getActionPromoImpressionsHolder() {
        return actionPromoImpressionsHolder;
    }

    public void setActionPromoImpressionsHolder(ActionPromoImpressionsHolder actionPromoImpressionsHolder) {
        this.actionPromoImpressionsHolder = actionPromoImpressionsHolder;
    }

    public ReportErrorDataHolder getReportErrorDataHolder() {
        return reportErrorDataHolder;
    }

    public void setCurrentActivity(Activity a) {
        currentActivity = a;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public boolean needInitializeProfileAtStart() {
        return false;
    }

    public void trackRevenueIfNeeded(final Headline advertisement) {
        // Only promoted ads that are not test campaigns count; the storage check runs on the async
        // queue.
        if (advertisement != null && advertisement.isPromoted() && advertisement.isTestCampaign() == false) {
            final String articleIdLabel = String.valueOf(advertisement.getId());

            ThreadManager.getAsyncQueue().execute(new Runnable() {
                @Override
                public void run() {
                    int active_records_count = AppStorage.getInstance(GApp.this).
                            getDailyEventsStorage().
                            getActualEventsCount(DailyEventsStorage.DailyEventType.RevenueTracking, articleIdLabel);

                    // Revenue is logged only when no counted event exists for this article id. An
                    // event is added on every call, so later impressions are recorded without
                    // logging revenue again.
                    if (active_records_count == 0) {
                        N360StatisticsDispatcher.getProxy(GApp.this).logRevenue(advertisement.getId(), advertisement.getCpc(), advertisement.getPromotedBy());
                    }

                    AppStorage.getInstance(GApp.this).getDailyEventsStorage().
                            addEvent(DailyEventsStorage.DailyEventType.RevenueTracking, articleIdLabel);
                }
            });
        }
    }

    //endregion
}
