/*
 * Application base class that tracks whether the app is in the foreground from activity lifecycle
 * counters, and runs a startup chain that ends by notifying an AppInitializationListener. Startup
 * gets a user UID (user initialize, falling back to validation when that fails), loads server
 * settings, waits for the social manager, and optionally loads the profile.
 * checkInitializationCompleted is where these meet; each branch calls it, and it passes only once
 * the flags and the social manager all report ready. Moving into the foreground calls onResume,
 * which updates launch counters, restarts the impressions timer and the session. Going to the
 * background is confirmed 500 ms later and then calls onPause. Subclasses supply global
 * definitions and decide whether the profile is required at start.
 */
package com.torberel.news360app.managers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.torberel.news360app.model.deprecated.ValidationHandler;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.impressions.ImpressionsDataHolder;
import com.torberel.news360app.model.deprecated.model.settings.SettingsCommand;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserInitialize;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.DailyEventsStorage;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.network.cache.CacheManager;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.connectivity.ConnectivityReceiver;
import com.torberel.news360app.tools.connectivity.ConnectivityStateChangedListener;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BusinessApp extends Application implements Application.ActivityLifecycleCallbacks,
        ValidationHandler.ValidationResultListener,
        UserDataHolder.SettingsLoadedListener, UserDataHolder.UidChangeHandler,
        UserDataHolder.UserInitializeListener, SocialManager.InitializationListener, ProfileHolder.StateListener, ConnectivityStateChangedListener {

    /**
     * onInitializationError receives a Runnable that reruns initializeGApp, so the caller can
     * offer a retry.
     */
    public interface AppInitializationListener {
        void onInitializationError(Exception e, Runnable retry);
        void onInitialized();
    }

    private final static String TAG = "BusinessApp";
    /**
     * 30 * 1000 = 30,000 ms between impression sends.
     */
    private static long SEND_IMPRESSIONS_INTERVAL = 30 * 1000; // 30 seconds
    /**
     * 30 * 60 * 1000 = 1,800,000 ms of inactivity before a new session UUID is made.
     */
    private static long SAVE_SESSIONUUID_INTERVAL = 30 * 60 * 1000; // 30 minutes

    private Runnable sendImpressionsRunnable;

    private boolean isAppInitialized = false;
    private boolean isSettingsLoaded = false;
    /**
     * Zero means no session id has been made yet, which forces a new UUID on the first call to
     * updateSessionId.
     */
    private long lastSessionUUIDTimestamp;

    private UserDataHolder userDataHolder;

    private AppInitializationListener appInitializationListener;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate() called");

        DeveloperLog.d("AndroidId: " + DeviceManager.getAndroidId(this) + "; Max heap size: " + Runtime.getRuntime().maxMemory() + " bytes, memory class: ~" + getActivityManager().getMemoryClass() + " MB");
        DeveloperLog.d(UIUtils.getDisplayInfo());
        
        // Stores the first launch time only when none is stored (zero), so later launches keep the
        // original value.
        initializeFirstLaunchDate();

        initializeGlobalDefs(this);
        initializeFlurry(this);

        N360StatisticsDispatcher.getProxy(this);
        setAnalyticsUserId(getSettings().getUID());

        Thread.UncaughtExceptionHandler ueh = new CustomExceptionHandler(this);
        // Installed as the default for every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(ueh);

        Loader.initialize(this);
        BaseDataHolder.initialize(this);
        DateTools.initialize(this);

        // Validation results come back through onValidationCompletion.
        ValidationHandler.getInstance(this).setResultListener(this);

        ConnectivityManager.getInstance().updateConnectivityState(this);
        ConnectivityManager.getInstance().addListener(this);

        userDataHolder = new UserDataHolder(this);

        // On this first call lastSessionUUIDTimestamp is 0, so a new session UUID is always made.
        updateSessionId();

        SocialManager.getInstance(this).setInitializationListener(this);

        // These callbacks drive the foreground and background detection that calls onResume and
        // onPause.
        registerActivityLifecycleCallbacks(this);

        // Sends impressions and then posts itself again, repeating every 30 seconds until
        // stopTimers removes it from the main handler.
        sendImpressionsRunnable = new Runnable() {
            @Override
            public void run() {
                ImpressionsDataHolder.getInstance().sendImpressions();
                ThreadManager.getMainHandler().postDelayed(this, SEND_IMPRESSIONS_INTERVAL);
            }
        };

        // Reads the stopped-correctly flag left by the previous process before onResume clears it
        // for this run.
        checkNativeCrash();
        checkVersionUpdated();
    }

    private void initializeFirstLaunchDate() {
        if(getSettings().getFirstLaunchDate() == 0) {
            getSettings().setFirstLaunchDate(System.currentTimeMillis());
        }
    }

    private void initializeFlurry(final Context context) {

        String applicationId = context.getString(com.torberel.news360app.statistics.R.string.flurry_applicationId);

        // Modules are added by the subclass hook and the user id is set before build, so both
        // apply when the agent starts.
        FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder()
            .withIncludeBackgroundSessionsInMetrics(false)
            .withLogEnabled(false)
            .withLogLevel(Log.VERBOSE);

        initializeFlurryModules(context, flurryBuilder);

        FlurryAgent.setUserId(getSettings().getUID());

        flurryBuilder.build(context, applicationId);
    }

    /**
     * Empty by default; subclasses may add modules to the builder before it is built.
     */
    protected void initializeFlurryModules(final Context context, FlurryAgent.Builder flurryBuilder) {}

    protected abstract void initializeGlobalDefs(final Context context);

    protected void setAnalyticsUserId(String uid) {
        N360StatisticsDispatcher.getProxy(this).setUserId(uid);
    }

    /**
     * Records a NativeCrash event only when the last run never reached onPause (stopped correctly
     * is false) and was not flagged as crashed. For example, stopped=false and crashed=false
     * records the event, while stopped=false and crashed=true does not. The crashed flag is then
     * reset for this run.
     */
    private void checkNativeCrash() {
        SettingsManager settings = getSettings();
        boolean stoppedCorrectly = settings.isAppStoppedCorrectly();
        boolean collapsed = settings.isAppCrashed();
        if (!stoppedCorrectly) {
            if (!collapsed) {
                AppStorage.getInstance(this).getDailyEventsStorage().addEvent(DailyEventsStorage.DailyEventType.NativeCrash, null);
            }
        }

        settings.setAppCrashed(false);
    }

    public static ProfileHolder getProfileHolder(Context context) {
        return ProfileHolder.getInstance(context);
    }

    public static Profile getProfile(Context context) {
        return getProfileHolder(context).getProfile();
    }

    public static boolean isProfilePremiumActive(Context context) {
        Profile profile = getProfile(context);
        // False when no profile is loaded.
        return profile != null && profile.isPremiumActive();
    }

    protected ActivityManager getActivityManager() {
        return ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
    }

    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Registered on each onResume and unregistered in onPause, so the receiver is active only
     * while the app is in the foreground.
     */
    public void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private SettingsManager getSettings() {
        return SettingsManager.getInstance(this);
    }

    /**
     * The window slides because the timestamp is updated on every call. For example, calls at
     * 10:00 and 10:20 keep the same UUID, and a call at 10:51 (31 minutes later) makes a new one.
     */
    private void updateSessionId() {
        long currentTime = System.currentTimeMillis();
        if (lastSessionUUIDTimestamp == 0 || currentTime - lastSessionUUIDTimestamp > SAVE_SESSIONUUID_INTERVAL) {
            GlobalDefs.sessionUUID = UUID.randomUUID().toString();
            N360StatisticsDispatcher.getProxy(this).setInternalSessionId(GlobalDefs.sessionUUID);
        }
        lastSessionUUIDTimestamp = currentTime;
    }

    /**
     * Called from onActivityResumed only when the app moves out of background mode, not on each
     * activity resume.
     */
    protected void onResume() {
        Log.d(TAG, "Resume");

        // Marked false while in the foreground, so if the process dies before onPause,
        // checkNativeCrash on the next start sees the flag as false.
        getSettings().setAppStoppedCorrectly(false);

        initTimers();

        registerConnectivityReceiver();

        getSettings().setLaunchesCount(getSettings().getLaunchesCount() + 1);
        getSettings().setLaunchesAfterLastUpdateCount(getSettings().getLaunchesAfterLastUpdateCount() + 1);
        getSettings().setSessionSaveCount(0);

        updateSessionId();

        if(getSettings().getUID() != null) {
            long currentTime = System.currentTimeMillis();
            // backgroundTimestamp holds when the app went to the background (0 at first launch),
            // so a session starts on first launch or after more than 600,000 ms (10 minutes) away.
            // Skipped while no UID exists.
            if(currentTime - backgroundTimestamp > 10 * 60 * 1000) {
                startSession();
            }

            userDataHolder.loadSettings();
        }
    }

    protected void onPause() {
        Log.d(TAG, "Pause");

        getSettings().setAppStoppedCorrectly(true);

        stopTimers();

        // Unregistering a receiver that is not registered throws, which is swallowed here.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts true so that the first activity resume triggers onResume.
     */
    private boolean backgroundMode = true;
    private long backgroundTimestamp = 0;

    public boolean isBackgroundMode() {
        return backgroundMode;
    }

    /**
     * Counters updated by the lifecycle callbacks. activityCreated is cleared when the last
     * resumed activity pauses, so an activity created during the 500 ms check prevents a switch to
     * background.
     */
    private AtomicInteger createdActivity = new AtomicInteger();
    private AtomicInteger startedActivity = new AtomicInteger();
    private AtomicInteger resumedActivity = new AtomicInteger();
    private boolean activityCreated;

    public void startSession() {
        ValidationHandler.getInstance(this).sessionStart();
        N360StatisticsDispatcher.getProxy(this).startSession(DeviceManager.getInstance(this).appVersionName);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // True only when no activity is alive, which is the only case where caches may be cleared.
        boolean firstActivity = createdActivity.get() == 0;
        clearCacheIfNeeded(firstActivity, savedInstanceState);
        activityCreated = true;
        createdActivity.incrementAndGet();
        showActivityLog();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivity.incrementAndGet();
        showActivityLog();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumedActivity.incrementAndGet() > 0) {
            // Only the move from background to foreground runs onResume; backgroundTimestamp is
            // set after it, so onResume still sees the time the app entered the background.
            if (backgroundMode) {
                onResume();
                backgroundMode = false;
                backgroundTimestamp = System.currentTimeMillis();
            }
        }
        showActivityLog();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Reaching zero means no activity is resumed, so a background check is scheduled.
        if (resumedActivity.decrementAndGet() == 0) {
            activityCreated = false;
            detectBackgroundMode();
        }
        showActivityLog();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The same check is scheduled when the last started activity stops; a second check finds
        // backgroundMode already true and does nothing.
        if (startedActivity.decrementAndGet() == 0) {
            detectBackgroundMode();
        }
        showActivityLog();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivity.decrementAndGet();
        showActivityLog();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void showActivityLog() {
    }

    /**
     * Waits 500 ms on a Timer thread, then runs the check on the main handler so it sees the
     * counters between lifecycle events. The timer is cancelled after its single run.
     */
    public void detectBackgroundMode() {
        if (backgroundMode) {
            return;
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!backgroundMode) {
                            // The app counts as backgrounded only if nothing is started or resumed and no
                            // activity was created since the last resumed one paused. The check is posted
                            // to the main thread, so onPause runs there too.
                            if (startedActivity.get() == 0 && resumedActivity.get() == 0 && !activityCreated) {
                                backgroundMode = true;
                                backgroundTimestamp = System.currentTimeMillis();
                                onPause();
                            }
                        }
                    }
                });
                timer.cancel();
            }
        }, 500);
    }

    protected void initTimers() {
        Handler handler = ThreadManager.getMainHandler();
        // Removing first means repeated onResume calls never leave two copies of the runnable
        // queued.
        handler.removeCallbacks(sendImpressionsRunnable);

        ThreadManager.getMainHandler().postDelayed(sendImpressionsRunnable, SEND_IMPRESSIONS_INTERVAL);
    }

    protected void stopTimers() {
        Handler handler = ThreadManager.getMainHandler();
        handler.removeCallbacks(sendImpressionsRunnable);
    }

    /**
     * Caches are cleared only on a cold start of the first activity; a recreated activity carries
     * a non-null savedInstanceState and keeps them.
     */
    private void clearCacheIfNeeded(boolean firstActivity, Bundle savedInstanceState) {
        /*Re-create Activity case when saveInstanceState != null*/
        if (firstActivity && savedInstanceState == null) {
            Cache.getInstance(this).clearIfNeeded();
            CacheManager.getInstance(this).clearIfNeeded();
        }
    }


    /**
     * Hook; returning false makes settingsLoaded skip storing the advertisement settings.
     */
    protected boolean shouldHandleAdSettings() {
        return true;
    }

    @Override
    public void onSocialManagerInitialized() {
        checkInitializationCompleted();
    }

    /**
     * Entry point for screens: reports at once when already initialized, otherwise starts the
     * chain.
     */
    public void checkAppInitialized() {
        if (isGAppInitialized()) {
            onInitialized();
        } else {
            initializeGApp();
        }
    }

    /**
     * A load is started only from the ERROR state; in other states the listener waits for the
     * holder's own state changes.
     */
    void prepareProfileBeforeIntro() {
        getProfileHolder(this).addStateListener(this);

        if(getProfileHolder(this).getState() == ProfileHolder.State.ERROR) {
            getProfileHolder(this).loadProfile();
        }
    }

    @Override
    public void onProfileHolderStateChanged() {
        profileBeforeIntroLoaded();
    }

    /**
     * ACTUAL or CACHE finishes initialization, and ERROR reports the holder's last error. In both
     * cases the listener is removed so it fires only once. Any other state keeps waiting.
     */
    void profileBeforeIntroLoaded() {
        if (getProfileHolder(this).getState() == ProfileHolder.State.ACTUAL || getProfileHolder(this).getState() == ProfileHolder.State.CACHE) {
            getProfileHolder(this).removeStateListener(this);
            onInitialized();
        } else if (getProfileHolder(this).getState() == ProfileHolder.State.ERROR) {
            getProfileHolder(this).removeStateListener(this);
            Exception e = getProfileHolder(this).getLastError();
            handleInitializationError(e);
        }
    }

    /**
     * The flag is set at once, but the listener is called from the front of the main queue, ahead
     * of messages already waiting. The listener field is read when the Runnable runs.
     */
    private void onInitialized() {
        isAppInitialized = true;
        ThreadManager.getMainHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (appInitializationListener != null) {
                    appInitializationListener.onInitialized();
                }
            }
        });
    }

    void initializeGApp() {
        // Reset so a retry waits for freshly loaded settings before completing.
        isSettingsLoaded = false;
        if (getSettings().getUID() == null) {
            initUser();
        } else {
            loadGlobalData();
        }
    }

    private void checkVersionUpdated() {
        DeviceManager deviceManager = DeviceManager.getInstance(this);

        // onVersionUpdated stores the new code, so the reset runs once for each version increase.
        if (deviceManager.appVersionCode > getSettings().getLastStartVersionCode()) {
            onVersionUpdated();
        }
    }

    protected void onVersionUpdated() {
        resetVersionScopeSettings();

        getSettings().setLastStartVersionCode(DeviceManager.getInstance(this).appVersionCode);
    }

    protected void resetVersionScopeSettings() {
        SettingsManager settings = getSettings();

        settings.setLaunchesAfterLastUpdateCount(0);
        // Clears the launches-after-update counter and sets the push token to an empty string
        // after an update.
        settings.setPushToken("");
    }

    /**
     * Passes only when not yet initialized, settings are loaded and the social manager is ready;
     * whichever of these reports last completes the step. A profile that is not loaded defers
     * completion to the profile listener only when the subclass requires it.
     */
    private void checkInitializationCompleted() {
        if (!isAppInitialized && isSettingsLoaded && SocialManager.getInstance(this).isInitialized()) {
            boolean isProfileLoaded = getProfileHolder(this).getState() == ProfileHolder.State.ACTUAL || getProfileHolder(this).getState() == ProfileHolder.State.CACHE;
            if (!isProfileLoaded && needInitializeProfileAtStart()) {
                prepareProfileBeforeIntro();
            } else {
                onInitialized();
            }
        }
    }

    public abstract boolean needInitializeProfileAtStart();

    private void loadGlobalData() {
        userDataHolder.setSettingsLoadedListener(this);
        userDataHolder.loadSettings();
    }

    private void initUser() {
        userDataHolder.setUserInitializeListener(this);
        userDataHolder.userInitialize();
    }

    /**
     * On failure, validation is started with a random token, and its result arrives in
     * onValidationCompletion.
     */
    @Override
    public void userInitialize(UserDataHolder dataHolder, UserInitialize data, Exception e) {
        if (e != null) {
            String token = UUID.randomUUID().toString();
            ValidationHandler.getInstance(this).fireValidate(getClass(), token);
        } else {
            initializeWithUserUID(data.getUid());
        }
    }

    /**
     * Without a stored UID, an error is reported to the listener, and success starts
     * initialization with the returned UID. With a stored UID, only a successful, different UID is
     * applied, and errors are ignored.
     */
    @Override
    public void onValidationCompletion(String data, Exception e) {
        boolean isFirstTimeInitialization = getSettings().getUID() == null;

        if (isFirstTimeInitialization) {
            if (e != null) {
                handleInitializationError(e);
            } else {
                initializeWithUserUID(data);
            }
        } else if (e == null) {
            String oldUid = getSettings().getUID() != null ? getSettings().getUID() : "";
            String newUid = data;
            if (!oldUid.equals(newUid)) {
                changeUID(newUid);
            }
        }
    }

    @Override
    public final void changeUID(String uid) {
        // For example, a stored "a" and new "a" give uidChanged false, so onUidUpdate only
        // refreshes the profile. A stored null with a non-null uid counts as first-time
        // initialization and as a change.
        boolean firstTimeInitialization = getSettings().getUID() == null && uid != null;
        boolean uidChanged = firstTimeInitialization || !(getSettings().getUID().equals(uid));
        getSettings().setUID(uid);
        setAnalyticsUserId(uid);
        if (firstTimeInitialization) {
            N360StatisticsDispatcher.getProxy(this).firstGuidReceived(uid);
        }
        onUidUpdate(uidChanged);
    }

    /**
     * A changed UID starts a new session and moves the profile holder to it. An unchanged UID
     * refreshes the profile only when a UID exists and the holder is not in intro.
     */
    protected void onUidUpdate(boolean uidChanged) {
        if (uidChanged) {
            startSession();
            getProfileHolder(this).changeUID();
        } else if (getSettings().getUID() != null && !getProfileHolder(this).isIntro()) {
            getProfileHolder(this).updateProfile();
        }
    }

    public void handleInitializationError(Exception e) {
        // appInitializationListener is dereferenced directly, so it must be set before any
        // initialization error can occur.
        appInitializationListener.onInitializationError(e, new Runnable() {
            @Override
            public void run() {
                initializeGApp();
            }
        });
    }

    /**
     * Stores the UID first so the settings request uses it. The final check completes only if
     * settings and social initialization have already been reported; otherwise their callbacks
     * complete it later.
     */
    private void initializeWithUserUID(String uid) {
        changeUID(uid);
        loadGlobalData();
        checkInitializationCompleted();
    }

    public boolean isGAppInitialized() {
        return isAppInitialized;
    }

    @Override
    public void settingsLoaded(UserDataHolder dataHolder, SettingsCommand command, Exception e) {
        // Icon URLs and advertisement settings are stored only on success; on error the previously
        // stored values stay.
        if (e == null) {
            getSettings().setServiceSettingsIconUrl(command.getIconUrl());
            getSettings().setServiceSettingsSourceIconUrl(command.getSourceIconUrl());
        }
        if (e == null && shouldHandleAdSettings()) {
            getSettings().setServiceSettingsSupportAdvertisement(command.isAdvertisementEnabled());
            getSettings().setServiceSettingsAdvertisementStart(command.getAdvertisementStart());
            getSettings().setServiceSettingsAdvertisementRepeat(command.getAdvertisementRepeat());
            getSettings().setServiceSettingsAdvertisementZone(command.getAdvertisementZone());
        }

        // The flag is set even when loading failed, so initialization can go on with the stored
        // settings.
        onSettingsLoaded(new Runnable() {
            @Override
            public void run() {
                isSettingsLoaded = true;
                checkInitializationCompleted();
            }
        });
    }

    /**
     * Subclasses may defer the callback, but until it runs isSettingsLoaded stays false and
     * initialization cannot complete.
     */
    protected void onSettingsLoaded(final Runnable callback) {
        callback.run();
    }

    public void setAppInitializationListener(AppInitializationListener appInitializationListener) {
        this.appInitializationListener = appInitializationListener;
    }

}
