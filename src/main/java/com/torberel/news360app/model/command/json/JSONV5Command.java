package com.torberel.news360app.model.command.json;

import android.content.Context;

import com.torberel.news360app.model.command.HeadersManager;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * A command of the v5 API: paths are {server}/v5/...?...&user_id={uid}. It sends the v5 headers
 * of HeadersManager, as the old v5 requests do.
 */
public abstract class JSONV5Command extends JSONCommand {

    /**
     * The bare server (scheme and host); subclasses append /v5/... .
     */
    protected String getServer() {
        return GlobalDefs.getV5Server();
    }

    @Override
    public List<Header> headers(Context context) {
        List<Header> result = super.headers(context);
        for (Map.Entry<String, String> entry : HeadersManager.getInstance().getV5Headers().entrySet()) {
            result.add(new BasicHeader(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
