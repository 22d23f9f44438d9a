/*
 * Posts a status update to Twitter on behalf of a user. The object carries the status text and the
 * user's OAuth token and secret. prepareRequest attaches the status, signs the request with the
 * app consumer key and the user token, and then hands the request to the base class. loadFromJSON
 * turns a non-empty error field in the reply into a ServerError.
 */
package com.torberel.news360app.model.deprecated.social.twitter;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.net.Android22HttpClient;
import com.torberel.news360app.model.deprecated.net.HttpClient;
import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.tools.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TwitterPost extends LoadableModelObjectBase {
    private static final long serialVersionUID = -6966548646244490320L;

    private static final String TWITTER_POST_STATUS_URI = "https://api.twitter.com/1.1/statuses/update.json";

    private String status;

    private Credentials credentials;

    public TwitterPost(String status, Credentials creds) {
        setStatus(status);

        credentials = creds;
    }

    @Override
    public String getUrl(Context context) {
        return TWITTER_POST_STATUS_URI;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns a fixed method code. This class overrides the getter, unlike the other model objects
     * here, which call setRequestMethod.
     */
    @Override
    public int getRequestMethod() {
        return 2;
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        // optString gives an empty string when the reply has no error key, so only a present,
        // non-empty error raises ServerError.
        String error = json.optString("error");
        if (!StringUtil.isNullOrEmpty(error))
            throw new ServerError(error);
    }

    @Override
    public void prepareRequest(Object request) {
        if (request instanceof HttpPost) {
            HttpPost httppost = (HttpPost) request;
            // The form entity is set before signing because the signer reads form-encoded bodies
            // and must include the status parameter in the OAuth signature.
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("status", status));

            // A new consumer is built on each call from the app key and secret plus this user's
            // token and secret.
            OAuthConsumer consumer = new CommonsHttpOAuthConsumer(TwitterService.CONSUMER_KEY, TwitterService.CONSUMER_SECRET);
            consumer.setTokenWithSecret(credentials.token, credentials.secret);
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Encoding and signing failures are rethrown unchecked, so this branch does not
                // return normally with an unsigned request.
                throw new RuntimeException(e);
            }

            // don't send the Expect header to the server
            httppost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
            try {
                consumer.sign(httppost);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } else if (request instanceof HttpURLConnection) {
            HttpURLConnection conn = (HttpURLConnection) request;
            // For a plain connection, the status goes in a request header named status instead of
            // a form body.
            conn.setRequestProperty("status", status);

            OAuthConsumer consumer = new CommonsHttpOAuthConsumer(TwitterService.CONSUMER_KEY, TwitterService.CONSUMER_SECRET);
            consumer.setTokenWithSecret(credentials.token, credentials.secret);

            try {
                consumer.sign(request);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        // Runs for every request type: after signing in the two handled cases, and directly for
        // any other type.
        super.prepareRequest(request);
    }

    @Override
    public HttpClient getHttpClient(Context context) {
        // A new client is built on each call.
        return new Android22HttpClient(context);
    }
}
