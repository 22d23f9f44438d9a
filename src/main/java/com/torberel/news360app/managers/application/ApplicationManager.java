/*
 * Handles PIN authorization and sign-out for the app by delegating to AuthorizationHolder and
 * UserDataHolder. authorizePin forwards to the authorization holder; on success it marks the user
 * signed in within settings and passes the uid to the application before calling the caller's
 * listener. signOut shuts down any running UserDataHolder and starts a fresh one, so at most one
 * sign-out is held at a time. cancelSignOut shuts that holder down and clears it, after which
 * isSigningOut reports false.
 */
package com.torberel.news360app.managers.application;

import android.content.Context;

import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.holder.AuthorizationHolder;
import com.torberel.news360app.settings.SettingsManager;

public class ApplicationManager {

    private AuthorizationHolder authorizationHolder;
    private UserDataHolder userDataHolder;

    protected ApplicationManager() {
        authorizationHolder = new AuthorizationHolder();
    }

    public void loadPin(AuthorizationHolder.OnPinLoadCallback listener) {
        authorizationHolder.loadPin(listener);
    }

    public void authorizePin(Context context, String pin, final AuthorizationHolder.OnPinAuthorizeCallback listener) {

        // changeUID casts its context to BusinessApp, so the application context is taken here; an
        // activity context would fail that cast inside the callback.
        final Context applicationContext = context.getApplicationContext();
        authorizationHolder.authorizePin(pin, new AuthorizationHolder.OnPinAuthorizeCallback() {
            @Override
            public void onPinAuthorized(String uid, Exception error) {
                // The uid is stored only when authorization succeeded, but the caller's listener
                // is notified in both cases and receives the error.
                if (error == null) {
                    changeUID(applicationContext, uid);
                }
                if (listener != null) {
                    listener.onPinAuthorized(uid, error);
                }
            }
        });
    }

    public void cancelAuthorization() {
        authorizationHolder.cancel();
    }

    public void signOut(Context context, UserDataHolder.UserSignOutCallback listener) {
        // Any earlier sign-out holder is shut down first, so a repeated call restarts sign-out
        // rather than running two at once.
        shutdownUserDataHolder();

        BusinessApp application = (BusinessApp) context.getApplicationContext();

        userDataHolder = new UserDataHolder(application);
        userDataHolder.signOut(listener);
    }

    public void cancelSignOut() {
        shutdownUserDataHolder();
    }

    public boolean isSigningOut() {
        return userDataHolder != null && userDataHolder.isSigningOut();
    }

    private void shutdownUserDataHolder() {
        if (userDataHolder != null) {
            userDataHolder.shutdown();
            userDataHolder = null;
        }
    }

    private void changeUID(Context context, String uid) {
        SettingsManager settings = SettingsManager.getInstance(context);
        settings.setUserSignedIn(true);

        // This cast needs the application context, which authorizePin supplies; any other Context
        // throws ClassCastException.
        BusinessApp application = (BusinessApp) context;
        application.changeUID(uid);
    }

}
