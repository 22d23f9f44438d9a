/*
 * Sends a batch of stored events to the server as one JSON POST and reports whether the batch can
 * be treated as delivered. The body is an object with an events array, in list order, and a
 * send_time stamp. The connection is wrapped by Firebase Performance instrumentation, uses the
 * configured timeout, and is disconnected in a finally block.
 */
package com.torberel.news360app.analytics;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventNetworking {

    private String endpoint;
    private String userAgent;
    /**
     * Used for both the connect and read timeouts, in milliseconds; 10000 is 10 seconds.
     */
    private int timeout = 10000;

    private DateFormatter dateFormatter = new DateFormatter();


    public EventNetworking(String endpoint, String userAgent) {
        this.endpoint = endpoint;
        this.userAgent = userAgent;
    }

    /*
     * Tries to send analytics data to the server and handles the response
     * Returns if request was successfull or not
     * Should be called from {@link networkExecutor} in the {@link Dispatcher} to perform network request in background
     * Simple implementation using HttpURLConnection
     */
    public boolean sendEvents(List<EventStorage.StoredEvent> events) {
        String url = endpoint + "/stats/v1/events";
        try {

            URL _url = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(_url.openConnection());
            try {
                connection.addRequestProperty("User-Agent", userAgent);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                JSONObject data = createBody(events);

                // Getting the output stream with doOutput set opens the connection, so the later
                // connect call has no further effect.
                OutputStream stream = connection.getOutputStream();
                byte[] outputBytes = data.toString().getBytes("UTF-8");
                stream.write(outputBytes);
                stream.close();

                connection.connect();

                int responseCode = connection.getResponseCode();

                // Any 2xx counts as delivered, and so does 400, so the Dispatcher removes a batch
                // the server rejects as bad data instead of sending it again; for example 204 or
                // 400 give true, 500 or 302 give false.
                boolean isOk = responseCode >= 200 && responseCode < 300;
                boolean hasIncorrectData = responseCode == 400;

                return isOk || hasIncorrectData;
            } finally {
                connection.disconnect();
            }
        }
        catch (final MalformedURLException error) {
            logException("Error generating url: ", error);
            return false;
        }
        catch (final IOException error) {
            logException("Error sending events: ", error);
            return false;
        }
    }

    private JSONObject createBody(List<EventStorage.StoredEvent> events) {
        JSONObject result = new JSONObject();
        JSONArray eventsArray = new JSONArray();
        for (EventStorage.StoredEvent eventData : events)
            eventsArray.put(eventData.event);
        try {
            result.put("events", eventsArray);
            result.put("send_time", dateFormatter.formatCurrentTime());
        }
        catch (JSONException error) {
            logException("Error generating body: ", error);
        }
        return result;
    }


    protected void logException(String message, Exception exception) {
        Log.e(Analytics.TAG, message, exception);
    }

    protected void setTimeout(int timeoutValue) {
        timeout = timeoutValue;
    }

    protected void setDateFormatter(DateFormatter dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

}
