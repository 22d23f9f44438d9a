package com.torberel.news360app.managers;

import android.content.Context;

import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeveloperLog;

/**
 * Installed by BusinessApp as the default handler. It logs the crash and flags it in the
 * settings, so the next start (checkNativeCrash) does not count this run as a native crash, then
 * hands the exception to the handler that was installed before, which ends the process.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CustomExceptionHandler(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        DeveloperLog.e("CustomExceptionHandler", "Uncaught exception in " + thread.getName(), throwable);

        SettingsManager.getInstance(context).setAppCrashed(true);

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
