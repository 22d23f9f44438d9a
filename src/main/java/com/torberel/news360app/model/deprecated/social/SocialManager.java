package com.torberel.news360app.model.deprecated.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.base.ActionCancelledException;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the social services (Facebook, Twitter, Google, Evernote, OneNote) the user authorizes
 * for sign-in, sharing and personalization. The sign-in SDKs of these services are not part of
 * this build and their web sign-in pages can't be reached, so no service is ever logged in: the
 * manager is initialized at once with none restored, and each authorization attempt ends with an
 * error or, on a web page, with the user's cancel, answered later on the main thread (callers
 * store their completion under the returned marker first).
 */
public class SocialManager {

	private static final String TAG = "SocialManager";

	private static final String TWITTER_AUTHENTICATE_URL = "https://api.twitter.com/oauth/authenticate";

	public enum ServiceType {
		Facebook, Twitter, Google, Evernote, OneNote
	}

	public interface InitializationListener {
		void onSocialManagerInitialized();
	}

	public interface AuthorizationListener {
		/**
		 * A web authorization flow asks to show the given page.
		 */
		void loadUrl(Service service, String url);
	}

	private static SocialManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Service> authorizedServices = new ArrayList<Service>();
	private final List<Service> authorizingServices = new ArrayList<Service>();
	private int nextMarker = 1;
	private boolean initialized;
	private InitializationListener initializationListener;
	private AuthorizationListener authorizationListener;
	private Service currentService;

	public static synchronized SocialManager getInstance(Context context) {
		if (instance == null) {
			instance = new SocialManager(context.getApplicationContext());
		}
		return instance;
	}

	private SocialManager(Context context) {
		this.context = context;
		// No service SDK can restore a session here, so nothing is authorized and the
		// initialization is complete right away.
		initialized = true;
		DeveloperLog.i(TAG, "Initialized: no social service is logged in");
	}

	public static String getServiceLocalizedName(Context context, ServiceType type) {
		if (type == ServiceType.Evernote) {
			return context.getString(R.string.evernote_name);
		}
		// The other brand names are written the same in every language.
		return type.name();
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Tells the listener at once when the initialization has already finished.
	 */
	public void setInitializationListener(InitializationListener listener) {
		initializationListener = listener;
		if (initialized && listener != null) {
			listener.onSocialManagerInitialized();
		}
	}

	public AuthorizationListener getAuthorizationListener() {
		return authorizationListener;
	}

	public void setAuthorizationListener(AuthorizationListener listener) {
		authorizationListener = listener;
	}

	/**
	 * The service the user is signing in with, or null when no sign-in runs.
	 */
	public void setCurrentService(Service service) {
		currentService = service;
	}

	public List<Service> getAuthorizedServicesByType(ServiceType type) {
		return filterByType(authorizedServices, type);
	}

	public List<Service> getAuthorizingServices() {
		return new ArrayList<Service>(authorizingServices);
	}

	public List<Service> getAuthorizingServicesByType(ServiceType type) {
		return filterByType(authorizingServices, type);
	}

	/**
	 * Starts an authorization with the service of the given type and returns its marker. The
	 * completion always runs later on the main thread. Twitter signs in on its web page, which the
	 * activity's web dialog is asked to load; that page can't be reached from this build, so the
	 * attempt stays open until the user cancels it. The other services answer with an error, as
	 * their SDKs are absent.
	 */
	public int authorize(final ServiceType type, Activity activity, final Service.AuthorizationCompletion completion) {
		final Service service = new Service(type, nextMarker++);
		authorizingServices.add(service);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A cancelled attempt has already been answered by cancelAuthorization.
				if (!authorizingServices.contains(service)) {
					return;
				}
				if (type == ServiceType.Twitter) {
					if (authorizationListener != null) {
						authorizationListener.loadUrl(service, TWITTER_AUTHENTICATE_URL);
					}
				} else {
					authorizingServices.remove(service);
					DeveloperLog.w(TAG, type + " authorization is not available");
					completion.invoke(service, new Exception(getServiceLocalizedName(context, type) + " sign-in is not available"));
				}
			}
		});
		return service.getMarker();
	}

	/**
	 * Stops the authorization with the given marker and answers the completion with an
	 * ActionCancelledException.
	 */
	public void cancelAuthorization(int marker, Service.AuthorizationCompletion completion) {
		Service service = findByMarker(authorizingServices, marker);
		if (service != null) {
			authorizingServices.remove(service);
			if (completion != null) {
				completion.invoke(service, new ActionCancelledException());
			}
		}
	}

	/**
	 * Returns true when the page of a web authorization flow was taken over; no flow runs here,
	 * so the web view loads every page itself.
	 */
	public boolean onUrlReceived(Activity activity, int marker, String url) {
		return false;
	}

	/**
	 * Results of the service SDKs' own screens come here; no such screen is started in this build.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Nothing stores the permission: personalization takes the credentials straight from the
	 * service (see IntroFragment.startPersonalization).
	 */
	public void allowPersonalizationForService(Service service) {
		DeveloperLog.d(TAG, "Personalization allowed for " + service.getType());
	}

	public void share(final Service service, final Headline headline, final Service.ShareCompletion completion) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (completion != null) {
					completion.invoke(service, headline, new Exception(getServiceLocalizedName(context, service.getType()) + " sharing is not available"));
				}
			}
		});
	}

	/**
	 * Logs out of every authorized service, answering the completion once per service.
	 */
	public void deauthorizeAllServices(Activity activity, Service.DeauthorizationCompletion completion) {
		List<Service> services = new ArrayList<Service>(authorizedServices);
		authorizedServices.clear();
		if (services.contains(currentService)) {
			currentService = null;
		}
		for (Service service : services) {
			completion.invoke(service, null);
		}
	}

	private static List<Service> filterByType(List<Service> services, ServiceType type) {
		List<Service> result = new ArrayList<Service>();
		for (Service service : services) {
			if (service.getType() == type) {
				result.add(service);
			}
		}
		return result;
	}

	private static Service findByMarker(List<Service> services, int marker) {
		for (Service service : services) {
			if (service.getMarker() == marker) {
				return service;
			}
		}
		return null;
	}
}
