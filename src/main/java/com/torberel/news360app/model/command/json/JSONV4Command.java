package com.torberel.news360app.model.command.json;

import android.content.Context;

import java.util.List;

import com.torberel.news360app.settings.GlobalDefs;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * A command of the v4 API: paths are {server}/v4/... with no uid in them, so the user goes in the
 * N360-USER header.
 */
public abstract class JSONV4Command extends JSONCommand {

    /**
     * The bare server (scheme and host); subclasses append /v4/... .
     */
    protected String getServer() {
        return GlobalDefs.getV4Server();
    }

    @Override
    public List<Header> headers(Context context) {
        List<Header> result = super.headers(context);
        String user = getUser(context);
        if (user != null) {
            result.add(new BasicHeader("N360-USER", user));
        }
        return result;
    }
}
