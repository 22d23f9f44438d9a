/*
 * Describes the sign-in request for a social or mail network. It builds the signin URL, a JSON
 * body with the credentials and device details, and an optional NView header, then reads the
 * SignInResult object of the response into uid, network, name and the new/upgraded flags. All
 * inputs are captured in the constructor, including the installation id and the DeviceManager read
 * from the context. UserDataHolder posts it, then reads isSuccessful, getUid and getSignInType to
 * update settings, and sets the authorization-error flag itself.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.Cryptography;
import com.torberel.news360app.tools.DeviceManager;

import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class UserSignIn extends JSONV3Command {

    private static final String SIGN_IN_URL     = "%s/%s/user/signin";
    private static final String SIGN_IN_ROOT    = "SignInResult";

    private String network;
    private String token;
    private String secret;

    /**
     * Filled from the response in processJSON; they stay at their defaults when SignInResult is
     * missing.
     */
    private String loginNetwork;
    private boolean isNew;
    private boolean upgraded;
    private boolean isSuccessful;
    /**
     * Never set by response parsing; UserDataHolder sets it after a failed request that returned
     * server code 403.
     */
    private boolean isAuthorizationError;

    private String name;
    private String uid;

    private String inputUserName;
    private String installationId;
    private boolean createUser;

    private String refreshToken;
    private DeviceManager deviceManager;
    private String viewName;

    public UserSignIn(Context context, String network, String userName, String token, String secret, String refreshToken,
                      boolean createUser, String viewName) {
        this.network    = network;
        this.token      = token;
        this.secret     = secret;
        this.createUser = createUser;
        inputUserName = userName;
        this.refreshToken  = refreshToken;
        this.viewName   = viewName;

        installationId = SettingsManager.getInstance(context).getInstallationId();
        deviceManager = DeviceManager.getInstance(context);
    }

    public String getUid() {
        return uid;
    }

    public String getResultNetwork() {
        return loginNetwork;
    }

    public boolean isCreateUser() {
        return createUser;
    }

    public SettingsManager.SignIn getSignInType() {
        // Based on the network passed in, not the LoginNetwork the server returns; for example
        // "evernote" or an unknown string gives NONE.
        if (UserDataHolder.TWITTER_NETWORK.equals(getNetwork())) {
            return SettingsManager.SignIn.TWITTER;
        } else if (UserDataHolder.FACEBOOK_NETWORK.equals(getNetwork())) {
            return SettingsManager.SignIn.FACEBOOK;
        } else if (UserDataHolder.GOOGLE_ID_NETWORK.equals(getNetwork())) {
            return SettingsManager.SignIn.GOOGLE_ID;
        } else if (UserDataHolder.MAIL_NETWORK.equals(getNetwork())) {
            return SettingsManager.SignIn.MAIL;
        } else {
            return SettingsManager.SignIn.NONE;
        }
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public boolean isAuthorizationError() {
        return  isAuthorizationError;
    }

    public void setAuthorizationError(boolean authorizationError) {
        isAuthorizationError = authorizationError;
    }

    public String  getNetwork() {
        return network;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean processJSON(JSONObject json) {
        Log.d(SIGN_IN_ROOT, json.toString());
        JSONObject user = json.optJSONObject(SIGN_IN_ROOT);
        if (user != null) {
            // optString returns an empty string for a missing key, so these fields become empty
            // rather than null; new String makes a separate copy.
            uid = new String(user.optString("Uid").toCharArray());
            loginNetwork = new String(user.optString("LoginNetwork").toCharArray());
            isNew = user.optBoolean("IsNew");
            upgraded = user.optBoolean("Upgraded");
            name = new String(user.optString("Name").toCharArray());
        }
        // Returns true even when SignInResult is absent; success is reported through isSuccessful
        // instead.
        isSuccessful = (user != null);
        return true;
    }

    @Override
    public String url(Context context) {
        String userName = getUser(context);
        // Example: a server value S and user U give S/U/user/signin.
        String url      = String.format(Locale.US, SIGN_IN_URL, GlobalDefs.getV3Server(), userName);
        return url;
    }

    @Override
    public String postData() {
        JSONObject json = new JSONObject();
        String     data = "";
        try {
            json.put("network", network);
            // token and secret go through encryptString, while the sum is computed from the
            // unencrypted token followed by the secret.
            json.put("token", Cryptography.encryptString(token));
            json.put("secret", Cryptography.encryptString(secret));
            String md5Sum = Cryptography.getMD5Hash(token + secret);
            json.put("sum", md5Sum);

            json.put("udid", installationId);
            json.put("model", deviceManager.model);
            json.put("appName", deviceManager.os);
            json.put("appVersion", deviceManager.osVersion);
            json.put("version", deviceManager.appVersionName);

            json.put("createUser", createUser);

            // authorizationErrorSupport is sent as a JSON boolean but newKey as the string "true".
            json.put("authorizationErrorSupport", true);
            json.put("newKey", "true");

            json.put("copySaved", 1);

            // userName and refreshToken are sent only when not null; the user name is trimmed
            // first.
            if (inputUserName != null) {
                json.put("userName", inputUserName.trim());
            }

            if (refreshToken != null) {
                json.put("refreshToken", refreshToken);
            }

            data = json.toString();

        } catch (Exception e) {

        }
        // If any step above throws, the exception is dropped and an empty body is returned.
        return data;
    }

    @Override
    public List<Header> headers(Context context) {
        List<Header> headers = super.headers(context);
        // NView is added only for a non-null view name; the list returned by super.headers is
        // extended in place.
        if (viewName != null) {
            headers.add(new BasicHeader("NView", viewName));
        }
        return headers;
    }

    @Override
    public String getStatisticsAction() {
        return "user signin";
    }
}
