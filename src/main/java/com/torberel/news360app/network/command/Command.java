package com.torberel.news360app.network.command;

import android.content.Context;

import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * One request of the new network stack, run by network.loader.Loader.
 * A GET or DELETE goes to getUrl(context), which defaults to url(context) and then url(). A POST
 * goes to postUrl(context), which defaults to postUrl() and then to the GET url, with postData()
 * as its body. The response bytes come back to processData, processPostData or
 * processDeleteData; a false result fails the request.
 */
public abstract class Command {

    public String getUrl(Context context) {
        return url(context);
    }

    public String url(Context context) {
        return url();
    }

    protected String url() {
        return null;
    }

    public String postUrl(Context context) {
        String url = postUrl();
        return url != null ? url : getUrl(context);
    }

    public String postUrl() {
        return null;
    }

    /**
     * The body of a POST; null sends an empty body.
     */
    public String postData() {
        return null;
    }

    /**
     * Every request carries the app's User-Agent, e.g.
     * "<app label> for <targets>/<version> (<model>; Android <os version>; en)". Subclasses add
     * their own headers to the returned list.
     */
    public List<Header> headers(Context context) {
        List<Header> result = new ArrayList<Header>();
        result.add(new BasicHeader("User-Agent", getUserAgentString(context)));
        return result;
    }

    private String getUserAgentString(Context context) {
        DeviceManager deviceManager = DeviceManager.getInstance(context);
        return String.format("%s for %s/%s (%s; Android %s; %s)",
                context.getPackageManager().getApplicationLabel(context.getApplicationInfo()),
                deviceManager.targetDevices,
                deviceManager.appVersionName,
                deviceManager.getFullModelName(),
                deviceManager.osVersion,
                Locale.getDefault().getLanguage());
    }

    /**
     * The response of a GET, from the server or from the cache.
     */
    public boolean processData(byte[] data) {
        return true;
    }

    public boolean processPostData(byte[] data) {
        return processData(data);
    }

    public boolean processDeleteData(byte[] data) {
        return processData(data);
    }

    /**
     * Told about a failed request before its completion runs; true when the command handled it.
     */
    public boolean processError(Exception error) {
        return false;
    }

    /**
     * How long, in seconds, a response stays in the cache; 0 keeps none.
     */
    public float getCacheInterval() {
        return 0;
    }

    /**
     * Whether a POST response is cached too (under the post url and body).
     */
    public boolean isPostCache() {
        return false;
    }

    /**
     * The key of this request's response in the cache: the MD5 of its url, plus the body for a
     * cached POST.
     */
    public String getCacheIdentifier(Context context) {
        if (isPostCache()) {
            String data = postData();
            return StringUtil.md5(postUrl(context) + (data != null ? data : ""));
        }
        return StringUtil.md5(getUrl(context));
    }

    public String getStatisticsGroup() {
        return "api";
    }

    public String getStatisticsAction() {
        return StringUtil.getClassSimpleName(this);
    }

    /**
     * Called after the request went over the network, with its duration in milliseconds.
     */
    public void onExecuted(long duration) {
        DeveloperLog.d("Loader", String.format(Locale.US, "%s %s: %d ms",
                getStatisticsGroup(), getStatisticsAction(), duration));
    }
}
