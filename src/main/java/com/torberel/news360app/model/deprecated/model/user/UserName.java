/*
 * Asks the server to change the user's display name. The name travels URL-encoded in the path
 * after the user UID. loadFromJSON stores the numeric UpdateNameResult code, and isSuccess,
 * isOccupied and isForbidden compare it with the three result constants.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONObject;

public class UserName extends LoadableModelObjectBase {

    private static final long serialVersionUID = -7406803106904917065L;
    private static final String USER_NAME_URL = "%s/%s/user/name/%s";
    private static final String USER_NAME_ROOT = "UpdateNameResult";

    // result codes
    private static final int USER_NAME_SUCCESS = 1; 	// ok, name is changed
    private static final int USER_NAME_OCCUPIED = 0; 	// name is already occupied by another user
    private static final int USER_NAME_FORBIDDEN =-1; 	// forbidden name

    private String name;

    /**
     * Holds the code from the last reply. optInt gives 0 when the key is missing or is not a
     * number.
     */
    private int result;

    public UserName(String name) {
        this.name = name;
        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        result = json.optInt(USER_NAME_ROOT);
        Log.d(USER_NAME_ROOT, json.toString());
    }

    @Override
    public String getUrl(Context context) {
        // Uri.encode escapes reserved characters so the name stays a single path segment. For
        // example, a b/c becomes a%20b%2Fc.
        return String.format(Locale.US, USER_NAME_URL, GlobalDefs.getV3Server(), getUID(context), Uri.encode(name));
    }

    public boolean isSuccess() {
        return result == USER_NAME_SUCCESS;
    }

    public boolean isOccupied() {
        return result == USER_NAME_OCCUPIED;
    }

    public boolean isForbidden() {
        return result == USER_NAME_FORBIDDEN;
    }

    public String getName() {
        return name;
    }

}
