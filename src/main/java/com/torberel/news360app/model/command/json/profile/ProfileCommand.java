/*
 * Loads the user's profile from the v4 profile endpoint and sends pending profile changes to its
 * sync endpoint, then parses the response into a new Profile. postData serializes each update of
 * the current profile that is not yet COMPLETE and marks it SENT. A successful post then marks the
 * current profile's updates complete before parsing, while any error marks them as errored.
 * parseProfile reads every section through one shared V4ParseHelper and reports failure if that
 * helper recorded an error. The request header tells the server whether the intro or the menu view
 * is asking.
 */
package com.torberel.news360app.model.command.json.profile;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV4Command;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.entity.Network;
import com.torberel.news360app.model.entity.Premium;
import com.torberel.news360app.model.entity.PushGroup;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.ProfileUpdate;
import com.torberel.news360app.model.entity.profile.theme.Home;
import com.torberel.news360app.model.helper.V4ParseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCommand extends JSONV4Command {

	protected boolean intro;
	/**
	 * Source of the pending updates for postData and the target of their complete or error state
	 * changes; the parsed result goes into profile instead.
	 */
	protected Profile current;
	protected Profile profile;

	public ProfileCommand(Profile current, boolean intro) {
		this.current = current;
		this.intro = intro;
	}

	protected boolean isIntro() {
		return intro;
	}

	protected void setIntro(boolean intro) {
		this.intro = intro;
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, "%s/v4/profile", getServer());
	}

	public Profile getCurrent() {
		return current;
	}

	protected void setCurrent(Profile current) {
		this.current = current;
	}

	public Profile getProfile() {
		return profile;
	}

	protected void setProfile(Profile profile) {
		this.profile = profile;
	}

	@Override
	public String postUrl(Context context) {
		return String.format(Locale.US, "%s/v4/profile/sync", getServer());
	}

	@Override
	public List<Header> headers(Context context) {
		// Sent as the N360-VIEW header on top of whatever headers the parent class supplies.
		String view = isIntro() ? "intro" : "menu";
		List<Header> result = super.headers(context);
		result.add(new BasicHeader("N360-VIEW", view));
		return result;
	}

	@Override
	public String postData() {
		JSONArray result = new JSONArray();
		// Iterates over a copy of the updates, so changing their state here does not disturb the
		// profile's own list.
		for (ProfileUpdate update : getCurrent().getUpdatesCopy()) {
			if (update.getState() != ProfileUpdate.State.COMPLETE) {
				JSONObject object = jsonObjectFromProfileUpdate(update);
				if (object != null) {
					result.put(object);
					// Only updates actually placed in the payload are moved to SENT.
					update.updateState(ProfileUpdate.State.SENT);
				}
			}
		}
		return result.toString();
	}

	/**
	 * Produces {"object": name, "action": action, "data": {...params}}; a JSONException is
	 * rethrown unchecked, so this never returns null.
	 */
	private JSONObject jsonObjectFromProfileUpdate(ProfileUpdate update) {
		try {
			JSONObject result = new JSONObject();
			result.put("object", update.getName());
			result.put("action", update.getAction());
			result.put("data", jsonObjectFromMap(update.getParam()));
			return result;
		} catch (JSONException exc) {
			throw new RuntimeException(exc);
		}
	}

	private JSONObject jsonObjectFromMap(Map<String, Object> dictionary) {
		JSONObject result = new JSONObject();
		Set<String> keys = dictionary.keySet();
		for (String key : keys) {
			try {
				// Values are put as they are, so nested maps or lists rely on JSONObject's own
				// handling of the value type.
				result.put(key, dictionary.get(key));
			} catch (JSONException exc) {
				throw new RuntimeException(exc);
			}
		}
		return result;
	}

	@Override
	public boolean processGetJSON(JSONObject object) {
		return parseProfile(object);
	}

	@Override
	public boolean processDeleteJSON(JSONObject object) {
		return true;
	}

	@Override
	public boolean processPostJSON(JSONObject object) {
		// Updates are completed before parsing, so they stay complete even if the response then
		// fails to parse.
		processUpdates();
		return parseProfile(object);
	}

	@Override
	public boolean processError(Exception exc) {
		// Returns true after marking errors; the errorUpdates call skips the step when no current
		// profile is set.
		errorUpdates();
		return true;
	}

	public void processUpdates() {
		Profile current = getCurrent();
		current.completeUpdates();
	}

	public void errorUpdates() {
		Profile current = getCurrent();
		if (current != null)
			current.errorUpdates();
	}

	@Override
	public String getStatisticsAction() {
		return "profile";
	}

	/**
	 * The new Profile is stored even when the helper reports an error; the return value is the
	 * only sign of failure.
	 */
	boolean parseProfile(JSONObject dictionary) {
		Profile result = new Profile();
		V4ParseHelper helpr = new V4ParseHelper();

		result.setVersion(helpr.integer(dictionary, "version", true));
		result.setEdition(helpr.edition(dictionary, "edition", true));
		result.setIntro(helpr.bool(dictionary, "intro", false));
		result.setMuted(helpr.themes(dictionary, "muted", false));
		result.setDigest(parseDigest(helpr.string(dictionary, "digest", true)));
		result.setDigestEmail(helpr.string(dictionary, "digestEmail", false));
		result.setUser(parseUser(dictionary, helpr));
		result.setHome(parseHome(dictionary, helpr));
		result.setNetworks(parseNetworks(dictionary, helpr));
		result.setPushes(parsePushGoups(dictionary, helpr));
		result.setLocation(parseLocation(dictionary, helpr));
		result.setInvitationToken(helpr.string(dictionary, "invitationToken", false));
		result.setInviter(parseInviter(dictionary, helpr));
		result.setPremium(parsePremium(dictionary, helpr));
		setProfile(result);

		return !helpr.hasError();
	}

	private Location parseLocation(JSONObject dictionary, V4ParseHelper helpr) {
		Location result = null;
		JSONObject locationDictionary = helpr.dictionary(dictionary, "location", false);
		if (locationDictionary != null) {
			result = new Location();
			result.setId(helpr.integer(locationDictionary, "id", true));
			result.setName(helpr.string(locationDictionary, "name", true));

			double lat = helpr.doubleValue(locationDictionary, "latitude", true);
			double lon = helpr.doubleValue(locationDictionary, "longitude", true);
			// A location at exactly 0,0 is treated as having no coordinates; 0 and 12.5 would
			// still be set.
			if (lat != 0 || lon != 0)
				result.setLocation(lat, lon);
		}
		return result;
	}

	private List<PushGroup> parsePushGoups(JSONObject dictionary, V4ParseHelper helpr) {
		List<PushGroup> result = new ArrayList<PushGroup>();
		// A missing "push" array yields an empty list; entries that are not objects are skipped.
		JSONArray array = dictionary.optJSONArray("push");
		if (array == null)
			return result;
		for (int index = 0; index < array.length(); ++index) {
			JSONObject jsonObject = array.optJSONObject(index);
			if (jsonObject != null) {
				PushGroup pusg = new PushGroup();
				String name = helpr.string(jsonObject, "groupName", true);
				String state = helpr.string(jsonObject, "current", true);
				pusg.setName(name);
				// Only "auto" and "always" are recognized; any other value becomes NEVER.
				if (state.equals("auto"))
					pusg.setState(PushGroup.State.AUTO);
				else if (state.equals("always"))
					pusg.setState(PushGroup.State.ALWAYS);
				else
					pusg.setState(PushGroup.State.NEVER);
				result.add(pusg);
			}
		}

		return result;
	}

	private List<Network> parseNetworks(JSONObject dictionary, V4ParseHelper helpr) {
		List<Network> result = new ArrayList<Network>();
		JSONArray array = dictionary.optJSONArray("network");

		if (array != null) {
			for (int index = 0; index < array.length(); ++index) {
				JSONObject netObject = array.optJSONObject(index);
				if (netObject != null) {
					Network network = new Network();
					String name = helpr.string(netObject, "name", true);
					String state = helpr.string(netObject, "state", true);
					network.setName(name);
					// Anything other than "connected" or "disconnected" becomes INVALID.
					if (state.equals("connected"))
						network.setState(Network.State.CONNECTED);
					else if (state.equals("disconnected"))
						network.setState(Network.State.DISCONNECTED);
					else
						network.setState(Network.State.INVALID);

					result.add(network);
				}
			}
		}

		return result;
	}

	private Home parseHome(JSONObject dictionary, V4ParseHelper helpr) {
		Home result = new Home();
		// Images come from "images" and themes from the "tags" key inside the "home" object.
		JSONObject dict = helpr.dictionary(dictionary, "home", true);
		result.setImages(helpr.images(dict, "images", false));
		result.setThemes(helpr.themes(dict, "tags", false));
		return result;
	}

	private User parseUser(JSONObject dictionary, V4ParseHelper helpr) {
		User result = new User();
		result.setName(helpr.string(dictionary, "name", false));
		result.setFullName(helpr.string(dictionary, "fullname", false));
		result.setAvatars(helpr.images(dictionary, "avatar", false));
		result.setEmail(helpr.string(dictionary, "email", false));
		return result;
	}

	public User parseInviter(JSONObject dictionary, V4ParseHelper helpr) {
		JSONObject userDict = helpr.dictionary(dictionary, "inviter", false);
		// Reuses parseUser on the nested "inviter" object, returning null when it is absent.
		return userDict != null ? parseUser(userDict, helpr) : null;
	}

	private Profile.Digest parseDigest(String digest) {
		Profile.Digest result = Profile.Digest.NEVER;
		// Only "daily" and "weekly" are mapped; any other string leaves the default NEVER.
		if (digest.equals("daily"))
			result = Profile.Digest.DAILY;
		else if (digest.equals("weekly"))
			result = Profile.Digest.WEEKLY;

		return result;
	}

	public Premium parsePremium(JSONObject dictionary, V4ParseHelper helpr) {
		JSONObject premiumJson = helpr.dictionary(dictionary, "premium", false);
		return premiumJson != null ? parsePremiumProperties(premiumJson, helpr) : null;
	}

	public Premium parsePremiumProperties(JSONObject dictionary, V4ParseHelper helpr) {
		Premium result = new Premium();
		result.setEndDate(helpr.isoDate(dictionary, "endDate", true));
		// The renewal period and platform are read only when autoRenewing is true; otherwise they
		// stay unset.
		if (helpr.bool(dictionary, "autoRenewing", false)) {
			result.setAutoRenewingPeriod(helpr.string(dictionary, "autoRenewingPeriod", true));
			String platform = helpr.string(dictionary, "autoRenewingPlatform", false);
			result.setAutoRenewingPlatform(parsePremiumPlatform(platform));
		}
		String status = helpr.string(dictionary, "status", true);
		// Any status other than "subscribed", including a missing one, becomes NotSubscribed.
		result.setStatus(status != null && status.equals("subscribed") ? Premium.Status.Subscribed : Premium.Status.NotSubscribed);
		return result;
	}

	private Premium.AutoRenewingPlatform parsePremiumPlatform(String platform) {
		// Exact matches only: "apple" or "google"; anything else, or null, gives a null platform.
		if (platform != null && platform.compareTo("apple") == 0) {
			return Premium.AutoRenewingPlatform.Apple;
		}
		else if (platform != null && platform.compareTo("google") == 0) {
			return Premium.AutoRenewingPlatform.Google;
		}
		return null;
	}

}
