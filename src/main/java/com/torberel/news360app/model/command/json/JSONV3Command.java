package com.torberel.news360app.model.command.json;

import android.content.Context;

import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeviceManager;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * A command of the v3 API, whose paths start with the server's v3 service and the uid:
 * {v3 server}/{uid}/... . It sends the session id (NSID) and the device time as the old v3
 * requests do.
 */
public abstract class JSONV3Command extends JSONCommand {

    protected String getServer() {
        return GlobalDefs.getV3Server();
    }

    @Override
    public List<Header> headers(Context context) {
        List<Header> result = super.headers(context);
        if (GlobalDefs.sessionUUID != null) {
            result.add(new BasicHeader("NSID", GlobalDefs.sessionUUID));
        }
        result.add(new BasicHeader("device-time", DeviceManager.getDeviceTimeForRequestHeader()));
        return result;
    }
}
