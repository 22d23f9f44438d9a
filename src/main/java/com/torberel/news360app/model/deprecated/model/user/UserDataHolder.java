/*
 * Runs user account requests (session start, settings, initialization, sign-in, sign-out, password
 * reset, validation and network attach/detach) and applies their results to shared settings, the
 * social service and the user id. Some calls post a command on getNewLoader() with a completion
 * callback; others hand it to getLoader().doLoad, and results for UserInitialize and UserValidate
 * are routed to listeners in modelCommandCompleted. settingsCommand and signOutCommand double as
 * in-flight markers that block a second settings load or sign-out until the first completes.
 * Successful sign-in and sign-out both change the user id through the injected UidChangeHandler
 * and update sign-in state in SettingsManager.
 */
package com.torberel.news360app.model.deprecated.model.user;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.normreading.SessionCommand;
import com.torberel.news360app.model.deprecated.model.settings.SettingsCommand;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.thread.ThreadManager;

/**
 * User related data + loading
 */
public class UserDataHolder extends BaseDataHolder {

    /**
     * Network identifiers passed to sign-in; UserSignIn.getSignInType maps all of them except
     * EVERNOTE_NETWORK to a SettingsManager.SignIn value.
     */
    public static final String EVERNOTE_NETWORK = "evernote";
    public static final String MAIL_NETWORK     = "news360";
    public static final String TWITTER_NETWORK  = "twitter";
    public static final String FACEBOOK_NETWORK = "facebook";
    public static final String GOOGLE_ID_NETWORK = "google";

    private UserInitializeListener      userInitializeListener;
    private UserValidateListener        userValidateListener;
    private SettingsLoadedListener      settingsLoadedListener;
    private SettingsCommand             settingsCommand;
    private UserSignOut                 signOutCommand;
    /**
     * Receives the uid reported by a successful sign-in or sign-out; it is called without a null
     * check, so the constructor argument must be non-null.
     */
    private UidChangeHandler            uidChangeHandler;

    public UserDataHolder(UidChangeHandler uidChangeHandler) {
        super();
        this.uidChangeHandler = uidChangeHandler;
    }

    public void sessionStart() {
        SessionCommand sessionCommand = new SessionCommand(context);
        // Posted with no completion, so the session result is not reported to anyone here.
        getNewLoader().post(sessionCommand, null);
    }

    public void loadSettings() {
        // Non-null while a settings request is running, so repeated calls during that time are
        // ignored rather than starting a second request.
        if (settingsCommand == null) {
            settingsCommand = new SettingsCommand();
            getNewLoader().get(settingsCommand, new Loader.LoaderCompletion() {
                @Override
                public void invoke(byte[] data, Exception error) {
                    if (settingsLoadedListener != null)
                        settingsLoadedListener.settingsLoaded(UserDataHolder.this, settingsCommand, error);
                    // Cleared only after the listener has seen the command, which lets the next
                    // loadSettings call start a new request.
                    settingsCommand = null;
                }
            });
        }
    }

    public void userInitialize() {
        UserInitialize command = new UserInitialize(context);
        getLoader().doLoad(command);
    }

    public void signIn(Service service, final String network, String userName,
                       String token, String secret, String refreshToken,
                       boolean createUser,
                       final String viewName, final UserSignInListener listener ) {
        // Set before the request so the service is current while it runs; processUserSignInLoaded
        // clears it again on any error.
        SocialManager.getInstance(context).setCurrentService(service);
        final UserSignIn signIn = new UserSignIn(context, network, userName, token, secret, refreshToken, createUser, viewName );
        getNewLoader().post(signIn, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                processUserSignInLoaded(signIn, error);
                // Called unconditionally after the result is applied, so listener must not be
                // null, and on success it sees settings that are already updated.
                listener.onUserSignedIn(UserDataHolder.this, signIn, error);
            }
        });
    }

    public void signOut(final UserSignOutCallback callback) {
        // If a sign-out is already in flight this call does nothing, and its callback is never
        // invoked.
        if (!isSigningOut()) {
            startSignOutCommand(callback);
        }
    }

    protected void startSignOutCommand(final UserSignOutCallback callback) {
        // Assigned before the profile sync starts, so isSigningOut is true from here until the
        // request completes.
        signOutCommand = new UserSignOut(context);

        ProfileHolder.ProfileCallback profileCallback = new ProfileHolder.ProfileCallback() {

            @Override
            public void finished(Exception e) {
                // The sign-out request is posted on the main handler after the profile sync
                // finishes, whether or not that sync reported an exception.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getNewLoader().post(signOutCommand, new Loader.LoaderCompletion() {
                            @Override
                            public void invoke(byte[] data, Exception error) {
                                // The field is read into a local and cleared first, so
                                // isSigningOut is already false before settings change and before
                                // the callback runs.
                                UserSignOut signOut = signOutCommand;
                                signOutCommand = null;
                                // Only a successful request resets the current service, moves to
                                // the uid the sign-out returned and marks the user signed out; the
                                // callback is told either way.
                                if (error == null) {
                                    SocialManager.getInstance(context).setCurrentService(null);
                                    uidChangeHandler.changeUID(signOut.getUid());
                                    SettingsManager.getInstance(context).setUserSignIn(SettingsManager.SignIn.NONE);
                                    SettingsManager.getInstance(context).setUserSignedIn(false);
                                    N360StatisticsDispatcher.getProxy(context).signOut();
                                }
                                if (callback != null) {
                                    callback.onUserSignOutLoad(signOut, error);
                                }
                            }
                        });
                    }
                });
            }
        };
        ProfileHolder.getInstance(context).syncProfile(0, profileCallback);
    }

    public boolean isSigningOut() {
        return (signOutCommand != null);
    }

    public void resetUserPassword(String email, final UserPasswordResetCallback callback) {
        final UserResetPasswordCommand command = new UserResetPasswordCommand(email);
        getNewLoader().post(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] result, Exception error) {
                // callback is used without a null check, so callers must supply one.
                callback.onComplete(command, error);
            }
        });
    }

    public void validateUser(String userName, String sum, String deviceName, String phoneNumber) {
        UserValidate command = new UserValidate(context, userName, sum, deviceName, phoneNumber);
        getLoader().doLoad(command);
    }

    public void attachNetwork(String network, String userName, String token, String secret, String refreshToken,
                                String viewName ) {
        UserAttachNetworkAction attachNetworkCommand = new UserAttachNetworkAction(network, userName, token, secret, refreshToken,
                        viewName);
        getLoader().doLoad(attachNetworkCommand);
    }

    public void detachNetwork(String network) {
        UserDetachNetworkAction detachNetworkCommand = new UserDetachNetworkAction(network);
        getLoader().doLoad(detachNetworkCommand);
    }

    @Override
    public void modelCommandCompleted(AsyncServerCommand command, Exception error) {
        super.modelCommandCompleted(command, error);
        // Only UserInitialize and UserValidate have listeners here; other commands finish with the
        // base handling alone.
        if (command instanceof UserInitialize) {
            if (userInitializeListener != null)
                userInitializeListener.userInitialize(this, (UserInitialize) command, error);
        } else if (command instanceof UserValidate) {
            if (userValidateListener != null)
                userValidateListener.userValidated(this, (UserValidate) command, error);
        }
    }

    private void processUserSignInLoaded(UserSignIn command, Exception error) {
        if (error != null) {
            SocialManager.getInstance(context).setCurrentService(null);
            // Only a ServerError can flag an authorization failure, and only code 403 sets it;
            // other errors leave the flag unchanged.
            if (error instanceof ServerError) {
                int code = ((ServerError) error).getCode();
                command.setAuthorizationError(code == 403);
            }
        } else if (command.isSuccessful()) {
            uidChangeHandler.changeUID(command.getUid());
            SettingsManager.getInstance(context).setUserSignIn(command.getSignInType());
            SettingsManager.getInstance(context).setUserSignedIn(true);
            N360StatisticsDispatcher.getProxy(context).signIn(command.isNew());
        }
    }

    public void setSettingsLoadedListener(SettingsLoadedListener settingsLoadedListener) {
        this.settingsLoadedListener = settingsLoadedListener;
    }


    public void setUserInitializeListener(UserInitializeListener listener) {
        userInitializeListener = listener;
    }

    public void setUserValidateListener(UserValidateListener listener) {
        userValidateListener = listener;
    }

    public interface UserValidateListener {
        public void userValidated(UserDataHolder holder,
                                        UserValidate userValidate, Exception error);
    }

    public interface UserPasswordResetCallback {
        public void onComplete(UserResetPasswordCommand command, Exception error);
    }

    public interface UserInitializeListener {
        public void userInitialize(UserDataHolder holder,
                                   UserInitialize userInitialize, Exception error);
    }

    public interface SettingsLoadedListener {
        public void settingsLoaded(UserDataHolder holder,
                                   SettingsCommand settingsCommand, Exception error);
    }

    public interface UserSignInListener {
        public void onUserSignedIn(UserDataHolder holder, UserSignIn userSignIn, Exception error);
    }

    public interface UserSignOutCallback {
        public void onUserSignOutLoad(UserSignOut signOut, Exception error);
    }

    public interface UidChangeHandler {
        void changeUID(String uid);
    }

}
