/*
 * Keeps one process-wide user profile in memory. At start it reads that profile from a serialized
 * file on a background queue, then refreshes it from the server with ProfileCommand requests sent
 * through the Loader. Every cache, network and error result goes through updatedProfile, which
 * merges it into the held profile, stores the edition id, sets the State and notifies
 * StateListeners. Non-cache, non-error results are written back to the "current" file on a
 * dedicated lock thread. User edits trigger a save plus a sync delayed by ten seconds, and a
 * regained connection triggers a refresh when the state is neither ACTUAL nor INITIALIZING and no
 * request is running.
 */
package com.torberel.news360app.model.holder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.torberel.news360app.model.command.json.profile.ProfileCommand;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.network.cache.CacheManager;
import com.torberel.news360app.network.filesystem.FileManager;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.connectivity.ConnectivityStateChangedListener;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ProfileHolder extends Holder implements ConnectivityStateChangedListener {
	
	public static final String TAG = "ProfileHolder";

	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads never see
	 * a partly constructed holder.
	 */
	private static volatile ProfileHolder instance = null;

	private Context context;
	
	/**
	 * Copy-on-write lets listeners add or remove themselves while updateState is iterating,
	 * without a ConcurrentModificationException; adding the same listener twice keeps one entry.
	 */
	private Set<StateListener> stateListeners = new CopyOnWriteArraySet<StateListener>();
	
	protected Profile current;
	/**
	 * A single background thread whose handler runs file saves and deletes of the "current"
	 * profile one at a time, in the order they were posted.
	 */
	protected HandlerThread lockQueue;
	protected Handler lockHandler;
	protected boolean isIntro;
	protected boolean isExplorer;

	protected State state;
	protected Profile profile;
	protected Exception lastError;
	
	/**
	 * The pending delayed sync posted on the main thread; each syncProfile(delay) call replaces
	 * it, so only the latest schedule runs.
	 */
	protected Runnable syncBlock;
	protected Handler syncHandler;
	
	/**
	 * Read from settings; while it is null, initializeProfile skips both the cache read and the
	 * network refresh.
	 */
	private String uid;

	private ProfileHolder(Context context) {
		// The application context is kept so the singleton holds no reference to a shorter-lived
		// context.
		this.context = context.getApplicationContext();
		initialize();
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * the argument.
	 */
	public static ProfileHolder getInstance(Context context) {
		if (instance == null) {
			synchronized (ProfileHolder.class) {
				if (instance == null) {
					instance = new ProfileHolder(context);
				}
			}
		}
		return instance;
	}
	
	private Context getContext() {
		return context;
	}
	
	public void addStateListener(StateListener listener) {
		stateListeners.add(listener);
	}
	
	public void removeStateListener(StateListener listener) {
		stateListeners.remove(listener);
	}
	
	public Set<StateListener> getStateListeners() {
		return stateListeners;
	}
	
	public Profile getProfile() {
		return profile;
	}
	
	protected void setProfile(Profile profile) {
		this.profile = profile;
	}
	
	protected HandlerThread getLockQueue() {
		return lockQueue;
	}
	
	protected void setLockQueue(HandlerThread queue) {
		lockQueue = queue;
	}
	
	protected Handler getLockHandler() {
		return lockHandler;
	}
	
	protected void setLockHandler(Handler handler) {
		lockHandler = handler;
	}
	
	public State getState() {
		return state;
	}
	
	protected void setState(State state) {
		this.state = state;
	}
	
	public Profile getCurrent() {
		return current;
	}
	
	protected void setCurrent(Profile current) {
		this.current = current;
	}
	
	public Exception getLastError() {
		return lastError;
	}
	
	protected void setLastError(Exception lastError) {
		this.lastError = lastError;
	}
	
	public boolean isIntro() {
		return isIntro;
	}
	
	public void setIntro(boolean isIntro) {
		this.isIntro = isIntro;
	}
	
	public boolean isExplorer() {
		return isExplorer;
	}
	
	public void setExplorer(boolean isExplorer) {
		this.isExplorer = isExplorer;
	}
	
	private String getUid() {
		return uid;
	}
	
	private void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * Home counts as theme 0, followed by its nested themes, so a home with 3 themes gives 4; no
	 * profile or no home gives 0.
	 */
	public int getAllThemesCount() {
		Profile profile = getProfile();
		if (profile != null) {
			Home home = profile.getHome();
			if (home != null) {
				int count = 1;
				List<Theme> themes = home.getThemes();
				if (themes != null) {
					count += themes.size();
				}
				return count;
			}
		}
		return 0;
	}
	
	/**
	 * Index 0 returns the home itself and index i > 0 returns themes[i - 1], so index 2 gives the
	 * second nested theme; a negative or too-large index, or a missing home, gives null.
	 */
	public Theme getProfileTheme(int index) {
		Profile profile = getProfile();
		if (profile != null) {
			Home home = profile.getHome();
			if (home != null) {
				if (index == 0) {
					return home;
				}
				
				List<Theme> themes = home.getThemes();
				if (themes != null && index > 0 && index - 1 < themes.size()) {
					return themes.get(index - 1);
				}
			}
		}
		return null;
	}
	
	/**
	 * Inverse of getProfileTheme: any Home instance maps to 0 and other themes map to their list
	 * position plus one, so the second nested theme gives 2; no profile or home gives -1.
	 */
	public int getProfileThemeIndex(Theme theme) {
		Profile profile = getProfile();
		if (profile != null) {
			Home home = profile.getHome();
			if (home != null) {
				if (theme instanceof Home) {
					return 0;
				} else {
					int index = home.getThemes().indexOf(theme);
					// A not-found result of -1 is left as -1 rather than shifted to 0, which would
					// mean home.
					if (index >= 0) {
						index += 1;
					}
					return index;
				}
			}
		}
		return -1;
	}
	
	void initialize() {
		// The state is set to INITIALIZING first, so connectivity callbacks that arrive during
		// setup do not start a refresh. The uid must be read before initializeProfile checks it,
		// and the lock queue must exist before any save is posted.
		setState(State.INITIALIZING);
		
		initializeUid();
		
		initializeNotifications();
		initializeQueues();
		reinitializeLoader();
		initializeProfile();
	}
	
	private void initializeUid() {
		String uid = SettingsManager.getInstance(getContext()).getUID();
		setUid(uid);
	}
	
	void initializeNetworkNotification() {
		ConnectivityManager.getInstance().addListener(this);
	}
	
	void initializeNotifications() {
		initializeNetworkNotification();
	}
	
	void initializeLockQueue() {
		// Quits any previous lock thread first, so reinitialization does not leave an extra thread
		// running.
		destroyLockQueue();
		
		setLockQueue(new HandlerThread("NWSProfileHolderLockQueue"));
		getLockQueue().start();
		setLockHandler(new Handler(getLockQueue().getLooper()));
	}
	
	private void destroyLockQueue() {
		HandlerThread lockQueue = getLockQueue();
		if (lockQueue != null) {
			lockQueue.quit();
			setLockQueue(null);
		}
	}
	
	void initializeQueues() {
		initializeLockQueue();
	}
	
	void initializeProfile() {
		if (getUid() != null) {
			initializeProfileAsync();
		}
	}
	
	
	/**
	 * Clears the themes in memory and queues removal of the saved copy on the lock thread; a
	 * profile must already be held here.
	 */
	public void startIntro() {
		setIntro(true);
		getProfile().clearThemes();
		deleteProfile();
	}
	
	/**
	 * Marks the profile refreshed, then syncs it with no delay. The intro flag is cleared only
	 * after a successful sync, so a failed sync stays in intro mode, where user edits are not
	 * saved.
	 */
	public void finishIntro(final ProfileCallback callback) {
		getProfile().refreshed();
		syncProfile(new ProfileCallback() {
			
			@Override
			public void finished(Exception error) {
				//after successful sync, set intro false
				if (error == null) {
					setIntro(false);
				}
				if (callback != null) {
					callback.finished(error);
				}
			}

		});
	}
	
	void saveProfile() {
		saveProfileSync();
	}
	
	void deleteProfile() {
		deleteProfileSync();
	}
	
	public void updateProfile() {
		// Pending local changes are pushed with a sync after zero seconds; otherwise the profile
		// is fetched from the server.
		if (getProfile() != null && getProfile().hasUpdates()) {
			syncProfile(0);
		} else {
			loadProfile();
		}
	}
	
	public void changeUID() {
		String uid = SettingsManager.getInstance(context).getUID();
		// Only a real change of the stored uid wipes the cache and reinitializes; the value from
		// settings must be non-null for equals.
		if (!uid.equals(getUid())) {
			setUid(uid);
			onChangeUID();
		}
	}
	
	private void onChangeUID() {
		CacheManager.getInstance(getContext()).remove();
		reinitializeProfile();
	}
	
	public void introFails() {
		reinitializeProfile();
	}
	
	private void reinitializeProfile() {
		// The held profile and the "current" file are cleared before initialize, so its cache read
		// finds nothing and the profile comes only from the network.
		clearProfile();
		initialize();
	}
	
	private void clearProfile() {
		setIntro(false);
		setProfile(null);
		
		// Deletes on the calling thread rather than through the lock queue, so the file is already
		// gone when initialize reads the cache.
		deleteProfile("current");
	}
	
	public void syncProfile(long delay) {
		syncProfile(delay, null);
	}
	
	/**
	 * Each call cancels the previously scheduled block, so a quick run of edits collapses into one
	 * sync after the last delay. The delay is in seconds, and 10 becomes 10000 ms. When the block
	 * runs, it syncs only if the profile has waiting updates; otherwise it reports success to the
	 * callback.
	 */
	public void syncProfile(long delay, final ProfileCallback callback) {
		Handler mainHandler = ThreadManager.getMainHandler();
		if (syncBlock != null) {
			mainHandler.removeCallbacks(syncBlock);
		}
		
		syncBlock = new Runnable() {
			
			@Override
			public void run() {
				Profile profile = getProfile();
				if (profile != null && profile.hasWaitUpdates()) {
					syncProfile(callback);
				} else {
					if (callback != null) { 
						callback.finished(null);
					}
				}
				// Clearing the field after the run means a later call has nothing stale to remove.
				syncBlock = null;
			}

		};
		
		mainHandler.postDelayed(syncBlock, delay * 1000);
	}
	
	/**
	 * Builds a command from the held profile and the intro flag and posts it. The completion
	 * records the error, passes the command's current snapshot to onProfileError or profileLoaded,
	 * then reports the error to the callback.
	 */
	void syncProfile(final ProfileCallback callback) {
		reinitializeLoader();
		
		final ProfileCommand commandBlock = new ProfileCommand(getProfile(), isIntro());
		getLoader().post(commandBlock, new Loader.LoaderCompletion() {

			@Override
			public void invoke(byte[] result, Exception error) {
				updateError(error);
				if (error != null) {
					onProfileError(commandBlock.getCurrent());
				} else {
					profileLoaded(commandBlock.getProfile(), commandBlock.getCurrent());
				}

				if (callback != null) {
					callback.finished(error);
				}
			}
			
		});
	}
	
	/**
	 * Same flow as the posting sync but as a GET, with no caller callback.
	 */
	public void loadProfile() {
		reinitializeLoader();

		final ProfileCommand commandBlock = new ProfileCommand(getProfile(), isIntro());
		getLoader().get(commandBlock, new Loader.LoaderCompletion() {

			@Override
			public void invoke(byte[] result, Exception error) {
				updateError(error);

				if (error != null) {
					onProfileError(commandBlock.getCurrent());
				} else {
					profileLoaded(commandBlock.getProfile(), commandBlock.getCurrent());
				}
			}
			
		});
	}
	
	/**
	 * Returns null when the file is missing or unreadable, or when it holds something other than a
	 * Profile; read failures are logged, not thrown.
	 */
	Profile getProfileFromCache(String profileName) {
		Profile profile = null;
		
		File profileFile = FileManager.getInstance(getContext()).getProfile(profileName);
		if (profileFile != null && profileFile.exists()) {
			ObjectInputStream stream = null;
			FileInputStream fileStream = null;
			try {
				fileStream = new FileInputStream(profileFile);
				stream = new ObjectInputStream(fileStream);
				Object object = stream.readObject();
				if (object instanceof Profile) {
					profile = (Profile) object;
				}
			} catch (Exception e) {
				Log.e(TAG, "GetProfileFromCache error: ", e);
			} finally {
				// Closing the object stream also closes the file stream it wraps, so the file
				// stream is closed directly only when the wrapper failed to construct.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						Log.e(TAG, "GetProfileFromCache error: ", e);
					}
				} else if (fileStream != null) {
					try {
						fileStream.close();
					} catch (IOException e) {
						Log.e(TAG, "GetProfileFromCache error: ", e);
					}
				}
			}
		}
		return profile;
	}
	
	void saveProfile(String profileName) {
		Profile profile = getProfile();
		// With no profile held, nothing is written and any existing file is left as it was.
		if (profile == null) {
			return;
		}
		File profileFile = FileManager.getInstance(getContext()).getProfile(profileName);
		ObjectOutputStream stream = null;
		try {

			stream = new ObjectOutputStream(new FileOutputStream(profileFile));
			// Locking the profile keeps the write consistent with other code
			// that locks the same instance.
			synchronized (profile) {
				stream.writeObject(profile);
			}

		} catch (IOException e) {
			Log.e(TAG, "SaveProfile error: ", e);
		} finally {
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					Log.e(TAG, "SaveProfile error: ", e);
				}
			}
		}
	}
	
	void deleteProfile(String profileName) {
		Context context = getContext();
		File profileFile = FileManager.getInstance(context).getProfile(profileName);
		FileManager.getInstance(context).removeFile(profileFile);
	}
	
	/**
	 * The file is read on the async queue and the result is applied on the main thread. A cached
	 * profile is applied first with state CACHE, then updateProfile always runs to sync or load
	 * from the network.
	 */
	void initializeProfileAsync() {
		ThreadManager.getAsyncQueue().execute(new Runnable() {
			
			@Override
			public void run() {
				final Profile profile = getProfileFromCache("current");
				Handler handler = ThreadManager.getMainHandler();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (profile != null) {
							updatedProfile(profile, State.CACHE);
						}
						updateProfile();
					}
				});
			}
		});
	}
	
	void saveProfileSync() {
		getLockHandler().post(new Runnable() {
			
			@Override
			public void run() {
				saveProfile("current");
			}
		});
	}
	
	void deleteProfileSync() {
		getLockHandler().post(new Runnable() {
			
			@Override
			public void run() {
				deleteProfile("current");
			}
		});
	}
	
	void profileLoaded(Profile profile, Profile current) {
		// A result is applied only if the held profile is still the same object the command
		// reports as current; if the profile was replaced meanwhile, for example by
		// reinitialization, the response is dropped.
		if (getProfile() == current) {
			updatedProfile(profile, State.ACTUAL);
		}
	}
	
	void onProfileError(Profile current) {
		if (getProfile() == current) {
			// On error the held profile is kept as it is; only the state moves to ERROR and
			// listeners are notified.
			updatedProfile(getProfile(), State.ERROR);
		}
	}
	
	void updatedProfile(final Profile profile, State state) {
		if (profile != null) {
			// The listener is attached to the incoming profile, so edits on it call
			// userUpdatedProfile.
			profile.setUserUpdateListener(new Profile.UserUpdateListener() {

				@Override
				public void onUserUpdated() {
					userUpdatedProfile(profile);
				}
				
			});
		}

		if (getProfile() != null) {
			Profile oldProfile = getProfile();
			// The merge result becomes the held profile; if it is not equal to the old one, the
			// old profile's listener is removed, so its later edits no longer cause saves.
			setProfile(oldProfile.merge(profile));
			if (!oldProfile.equals(getProfile())) {
				oldProfile.setUserUpdateListener(null);
			}
		} else {
			setProfile(profile);
		}

		saveEditionId();

		updateState(state);

		// CACHE results came from the file and ERROR results bring no new data, so neither is
		// saved. Otherwise the profile is marked refreshed only when it has no pending local
		// updates, and is then queued for writing.
		if (state != State.CACHE && state != State.ERROR) {
			Profile profileNow = getProfile();
			if (profileNow != null && !profileNow.hasUpdates()) {
				profileNow.refreshed();
			}
			
			saveProfile();
		}
	}
	
	private void saveEditionId() {
		if (getProfile() != null) {
			getSettingsManager().setEditionId(getProfile().getEdition().getId());
		}
	}

	private SettingsManager getSettingsManager() {
		return SettingsManager.getInstance(context);
	}
	
	void userUpdatedProfile(Profile profile) {
		// Edits on a profile that is no longer held are ignored. During intro nothing is saved or
		// synced; otherwise the profile is saved now and synced after 10 seconds.
		if (getProfile() == profile) {
			if (!isIntro()) {
				saveProfile();
				syncProfile(10);
			}
		}
	}
	
	void updateState(State state) {
		setState(state);

		for (StateListener listener : getStateListeners()) {
			listener.onProfileHolderStateChanged();
		}
	}
	
	void updateError(Exception error) {
		setLastError(error);
	}

	@Override
	public void onConnectivityStateChanged(boolean connected) {
		if (connected) {
			boolean isNotActualOrInitializing = getState() != State.ACTUAL && getState() != State.INITIALIZING;
			// A request count of zero means no Loader request is in flight, so a reconnect does
			// not start a duplicate refresh.
			boolean userExists = getUid() != null && getLoader() != null && getLoader().getRequestCount() == 0;
			
			if (isNotActualOrInitializing && userExists) {
				updateProfile();
			}
		}
	}
	
	/**
	 * Asks the server to delete the profile; local state and files are not touched, and only the
	 * error is passed to the callback.
	 */
	void deleteProfile(ProfileCallback callback) {
		final ProfileCallback finalCallback = callback;
		ProfileCommand command = new ProfileCommand(getProfile(), isIntro());
		getLoader().delete(command, new Loader.LoaderCompletion() {
			
			@Override
			public void invoke(byte[] result, Exception error) {
				if (finalCallback != null) {
					finalCallback.finished(error);
				}
			}
		});
	}
	
	/**
	 * The profile's location name replaces the default whenever a location is present.
	 */
	public String getLocalNewsName(String defaultName) {
		String localNewsName = defaultName;
		if (getProfile() != null && getProfile().getLocation() != null) {
			localNewsName = getProfile().getLocation().getName();
		}
		return localNewsName;
	}
	
	public interface ProfileCallback {
		
		void finished(Exception error);
		
	}

	public interface StateListener {

		void onProfileHolderStateChanged();

	}

	/**
	 * INITIALIZING until the first result, CACHE after a file load, ACTUAL after a server success
	 * and ERROR after a failure.
	 */
	public enum State {

		INITIALIZING, ERROR, CACHE, ACTUAL

	}
	
}
