package com.torberel.news360app.model.deprecated.model.base;

import android.content.Context;
import android.os.Parcel;

import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.StringUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server command whose answer is one JSON object: loadFromStream parses the body and hands
 * the object to loadFromJSON.
 */
public abstract class LoadableModelObjectBase extends AsyncServerCommand implements Loadable {

	private static final long serialVersionUID = 5116386914447069045L;

	public LoadableModelObjectBase() {
		super();
	}

	public LoadableModelObjectBase(Parcel source) {
		super(source);
	}

	public abstract void loadFromJSON(JSONObject json);

	/**
	 * For objects that read more than one API version's format; the others have one format.
	 */
	public void loadFromJSON(JSONObject json, int version) {
		loadFromJSON(json);
	}

	/**
	 * A body that cannot be read or is not a JSON object raises InvalidServerObjectError.
	 */
	@Override
	public void loadFromStream(InputStream stream) {
		try {
			loadFromJSON(new JSONObject(StringUtil.stringFromStream(stream)));
		} catch (JSONException e) {
			throw new InvalidServerObjectError(e);
		} catch (IOException e) {
			throw new InvalidServerObjectError(e);
		}
	}

	/**
	 * JSON strings are copied, so that the parsed object does not keep the whole response alive;
	 * a JSON null ("null" from getString) becomes an empty string.
	 */
	protected static String getCorrectedJsonString(String value) {
		if (value == null || "null".equals(value)) {
			return "";
		}
		return new String(value.toCharArray());
	}

	protected long getEditionId(Context context) {
		return SettingsManager.getInstance(context).getEditionId();
	}
}
