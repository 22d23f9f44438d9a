package com.torberel.news360app.model.deprecated;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserValidate;
import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.tools.Cryptography;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the user a valid uid again when the server answers 409 (user unknown): it stops the
 * request queue (every BaseHandler parks its requests), sends UserValidate, tells the result
 * listener the uid, then restarts the queue so the parked requests run again.
 */
public class ValidationHandler {

	public static volatile boolean isQueueStopped;

	private static ValidationHandler instance;

	private final Context context;
	private final List<ValidationHandlerListener> listeners = new ArrayList<>();
	private UserDataHolder userDataHolder;
	private ValidationResultListener resultListener;

	public interface ValidationHandlerListener {
		void updateRequestQueueState();

		String getInfo();
	}

	public interface ValidationResultListener {
		void onValidationCompletion(String uid, Exception error);
	}

	public static synchronized ValidationHandler getInstance(Context context) {
		if (instance == null) {
			instance = new ValidationHandler(context.getApplicationContext());
		}
		return instance;
	}

	private ValidationHandler(Context context) {
		this.context = context;
	}

	public synchronized void addListener(ValidationHandlerListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(ValidationHandlerListener listener) {
		listeners.remove(listener);
	}

	public void setResultListener(ValidationResultListener listener) {
		resultListener = listener;
	}

	public void sessionStart() {
		getUserDataHolder().sessionStart();
	}

	public void attachNetwork(Service service) {
		Credentials credentials = service.getCredentials();
		getUserDataHolder().attachNetwork(networkName(service), null, credentials.token, credentials.secret, null, null);
	}

	public void detachNetwork(Service service) {
		getUserDataHolder().detachNetwork(networkName(service));
	}

	/**
	 * Validates userName (the current uid, or a fresh token when there is none). A call while a
	 * validation runs is ignored. The caller is only logged.
	 */
	public void fireValidate(Class<?> caller, String userName) {
		UserDataHolder holder = getUserDataHolder();
		synchronized (this) {
			if (isQueueStopped) {
				return;
			}
			isQueueStopped = true;
		}
		DeveloperLog.d("com.torberel.model", "Validation started by " + caller.getSimpleName());
		notifyListeners();

		DeviceManager deviceManager = DeviceManager.getInstance(context);
		holder.validateUser(userName, Cryptography.getMD5Hash(userName), deviceManager.model, "");
	}

	/**
	 * Made on first use, not in the constructor: its handler registers with this class. It
	 * leaves the listeners at once, so that its own UserValidate is never parked.
	 */
	private synchronized UserDataHolder getUserDataHolder() {
		if (userDataHolder == null) {
			userDataHolder = new UserDataHolder(new UserDataHolder.UidChangeHandler() {
				@Override
				public void changeUID(String uid) {
				}
			});
			userDataHolder.removeValidationHandlerListener();
			userDataHolder.setUserValidateListener(new UserDataHolder.UserValidateListener() {
				@Override
				public void userValidated(UserDataHolder holder, UserValidate userValidate, Exception error) {
					onValidated(userValidate, error);
				}
			});
		}
		return userDataHolder;
	}

	/**
	 * The result listener changes the uid before the parked requests are sent again.
	 */
	private void onValidated(UserValidate command, Exception error) {
		if (error == null && !command.isSuccessful()) {
			error = new Exception("User validation failed");
		}
		ValidationResultListener listener = resultListener;
		if (listener != null) {
			listener.onValidationCompletion(error == null ? command.getUid() : null, error);
		}
		isQueueStopped = false;
		notifyListeners();
	}

	private void notifyListeners() {
		List<ValidationHandlerListener> copy;
		synchronized (this) {
			copy = new ArrayList<>(listeners);
		}
		for (ValidationHandlerListener listener : copy) {
			listener.updateRequestQueueState();
		}
	}

	private static String networkName(Service service) {
		switch (service.getType()) {
			case Facebook:
				return UserDataHolder.FACEBOOK_NETWORK;
			case Twitter:
				return UserDataHolder.TWITTER_NETWORK;
			case Google:
				return UserDataHolder.GOOGLE_ID_NETWORK;
			case Evernote:
				return UserDataHolder.EVERNOTE_NETWORK;
			default:
				return "";
		}
	}
}
