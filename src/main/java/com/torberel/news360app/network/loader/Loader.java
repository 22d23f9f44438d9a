/*
 * Each get, post or delete wraps its command in a Request, and execute builds that request on the
 * caller's thread. The request is then registered in the requests set, and load runs on the
 * background pool. load tries the cache, then sends, processes and stores the response, and finish
 * posts the completion to the main thread. The requests set is the only state shared between these
 * steps: finish runs a completion only if it can still remove its request from the set. That is
 * how destroy suppresses completions. Every command receives the static context set by initialize,
 * so initialize has to be called first.
 */
package com.torberel.news360app.network.loader;

import android.content.Context;

import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.network.cache.CacheManager;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * Runs commands: the request goes over HttpURLConnection on the shared background pool, the
 * command parses the response there, and the completion runs on the main thread with the response
 * bytes or the error (ConnectionError, ServerError, InvalidServerObjectError).
 * The url, headers and body are taken from the command on the calling thread. A GET of a command
 * with a cache interval is answered from CacheManager while its entry is fresh, and successful
 * responses are stored there. After destroy() no completion of this loader runs any more.
 */
public class Loader {

    private static final String TAG = "Loader";

    /**
     * Both values are in milliseconds: 15 s to connect and 30 s between reads. A timeout is an
     * IOException, so it reaches the completion as a ConnectionError.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * The application context, shared by every Loader, rather than the one passed to initialize.
     */
    private static volatile Context context;

    /**
     * Guarded by its own monitor because start, finish and destroy run on different threads. Only
     * membership in this set lets a completion run.
     */
    private final Set<Request> requests = new HashSet<Request>();
    /**
     * Volatile because it is written by destroy and read on the background pool and the main
     * thread.
     */
    private volatile boolean destroyed;

    public static void initialize(Context context) {
        Loader.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void get(Command command, LoaderCompletion completion) {
        execute(new Request(Method.GET, command, completion));
    }

    public void post(Command command, LoaderCompletion completion) {
        execute(new Request(Method.POST, command, completion));
    }

    public void delete(Command command, LoaderCompletion completion) {
        execute(new Request(Method.DELETE, command, completion));
    }

    /**
     * Replays the cached GET responses recorded under cacheIds through the command, in order, as
     * the pages of an earlier load. Entries are read even when expired; a missing one fails the
     * restore.
     */
    public void restoreGetCache(Command command, List<String> cacheIds, LoaderCompletion completion) {
        restore(new Request(Method.GET, command, completion), cacheIds);
    }

    public void restorePostCache(Command command, List<String> cacheIds, LoaderCompletion completion) {
        restore(new Request(Method.POST, command, completion), cacheIds);
    }

    /**
     * The requests started and not yet completed.
     */
    public int getRequestCount() {
        synchronized (requests) {
            return requests.size();
        }
    }

    /**
     * Drops every pending request: their connections are closed and their completions never run.
     */
    public void destroy() {
        // The flag is set first so that start refuses requests racing with destroy. It is also
        // checked again in finish.
        destroyed = true;
        List<Request> pending;
        synchronized (requests) {
            // The set is copied and cleared under the lock, and each request is then cancelled
            // outside it.
            pending = new ArrayList<Request>(requests);
            requests.clear();
        }
        for (Request request : pending) {
            request.cancel();
        }
    }

    private void execute(final Request request) {
        try {
            // Building runs on the caller's thread, so a command's url, headers and body are fixed
            // at call time.
            request.prepare(getContext());
        } catch (RuntimeException e) {
            DeveloperLog.e(TAG, "Cannot build " + request, e);
            // A request that cannot be built, e.g. one whose command has no url, is still
            // registered. Without this, finish could not remove it, and its completion with the
            // error would be skipped.
            start(request);
            finish(request, null, e);
            return;
        }
        start(request);
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                load(request);
            }
        });
    }

    private void restore(final Request request, final List<String> cacheIds) {
        start(request);
        // The ids are copied so that changes the caller makes to its list after this call have no
        // effect.
        final List<String> ids = new ArrayList<String>(cacheIds);
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                Exception error = null;
                CacheManager cache = CacheManager.getInstance(getContext());
                // Pages are handed to the command in list order, and data ends as the bytes of the
                // last page. For ids [a, b, c] with b missing, a is processed, the
                // FileNotFoundException stops the loop, and c is never read. An empty list
                // completes with null data and a null error.
                for (String cacheId : ids) {
                    data = cache.restore(cacheId);
                    if (data == null) {
                        error = new FileNotFoundException("No cached response " + cacheId);
                    } else {
                        error = process(request, data);
                    }
                    if (error != null) {
                        data = null;
                        break;
                    }
                }
                finish(request, data, error);
            }
        });
    }

    private void start(Request request) {
        // After destroy the request is not registered, so finish's remove returns false and no
        // completion runs.
        if (destroyed) {
            return;
        }
        synchronized (requests) {
            requests.add(request);
        }
    }

    private void load(Request request) {
        if (request.cacheId != null && request.method != Method.DELETE) {
            byte[] cached = CacheManager.getInstance(getContext()).get(request.cacheId);
            // The command parses the cached bytes before they count as a hit. A cached entry that
            // it rejects falls through to a network load.
            if (cached != null && process(request, cached) == null) {
                DeveloperLog.d(TAG, "From cache: " + request);
                finish(request, cached, null);
                return;
            }
        }

        byte[] data = null;
        Exception error;
        long startTime = System.currentTimeMillis();
        try {
            data = request.send();
            // Only a send that returned is timed, so a non-2xx status, which throws ServerError,
            // never reaches onExecuted.
            request.command.onExecuted(System.currentTimeMillis() - startTime);
            error = process(request, data);
        } catch (ServerError e) {
            error = e;
        } catch (IOException e) {
            // Timeouts, unknown hosts, broken connections and a cancelled request all become
            // ConnectionError with the original message.
            error = new ConnectionError(e.getMessage());
        } catch (RuntimeException e) {
            error = e;
        }

        if (error == null) {
            // A response is cached only after the command accepted it, so a rejected body is never
            // served from the cache.
            if (request.cacheId != null) {
                CacheManager.getInstance(getContext()).put(request.cacheId, data, request.command.getCacheInterval());
            }
        } else {
            DeveloperLog.w("Request failed: " + request, error);
            data = null;
            try {
                // The result of processError is not used: the completion runs with the error
                // either way.
                request.command.processError(error);
            } catch (RuntimeException e) {
                DeveloperLog.w("processError failed", e);
            }
        }
        finish(request, data, error);
    }

    /**
     * Hands the response to the command; the error it leads to, or null.
     */
    private Exception process(Request request, byte[] data) {
        // Both a false result and any runtime exception from the command become an
        // InvalidServerObjectError. The error is returned, not thrown, so load and the restore
        // loop can branch on it.
        try {
            boolean processed;
            switch (request.method) {
                case POST:
                    processed = request.command.processPostData(data);
                    break;
                case DELETE:
                    processed = request.command.processDeleteData(data);
                    break;
                default:
                    processed = request.command.processData(data);
                    break;
            }
            return processed ? null : new InvalidServerObjectError("Response not accepted by " + request);
        } catch (InvalidServerObjectError e) {
            return e;
        } catch (RuntimeException e) {
            return new InvalidServerObjectError(e);
        }
    }

    private void finish(final Request request, final byte[] data, final Exception error) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean active;
                synchronized (requests) {
                    // remove is true at most once per request, and false once destroy has cleared
                    // the set, so each completion runs at most once.
                    active = requests.remove(request);
                }
                if (active && !destroyed && request.completion != null) {
                    request.completion.invoke(data, error);
                }
            }
        });
    }

    /**
     * On failure data is null; on success error is null.
     */
    public interface LoaderCompletion {

        void invoke(byte[] data, Exception error);

    }

    private enum Method {
        GET, POST, DELETE
    }

    private static class Request {

        final Method method;
        final Command command;
        final LoaderCompletion completion;

        String url;
        List<Header> headers;
        byte[] body;
        String cacheId;

        /**
         * Volatile so that cancel, called from another thread, sees the connection that send
         * opened.
         */
        private volatile HttpURLConnection connection;
        private volatile boolean cancelled;

        Request(Method method, Command command, LoaderCompletion completion) {
            this.method = method;
            this.command = command;
            this.completion = completion;
        }

        void prepare(Context context) {
            url = method == Method.POST ? command.postUrl(context) : command.getUrl(context);
            if (url == null) {
                throw new IllegalStateException("No url for " + this);
            }
            headers = command.headers(context);
            if (method == Method.POST) {
                String data = command.postData();
                // Every POST gets a body, empty when postData is null, so send always writes one
                // with a Content-Type. GET and DELETE keep a null body.
                body = data != null ? data.getBytes(StandardCharsets.UTF_8) : new byte[0];
            }
            // cacheId stays null when the interval is 0 or less, and load then skips the cache in
            // both directions.
            boolean cached = method == Method.GET || (method == Method.POST && command.isPostCache());
            if (cached && command.getCacheInterval() > 0) {
                cacheId = command.getCacheIdentifier(context);
            }
        }

        /**
         * The body of a 2xx response; any other status throws ServerError with the error body as
         * its message.
         */
        byte[] send() throws IOException {
            if (cancelled) {
                throw new IOException("Cancelled");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Published so that cancel can disconnect a connection that is blocked connecting or
            // reading.
            this.connection = connection;
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod(method.name());
                connection.setUseCaches(false);
                boolean hasContentType = false;
                for (Header header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                    // A Content-Type among the command's headers wins; the JSON default below is
                    // added only when there is none.
                    hasContentType |= "Content-Type".equalsIgnoreCase(header.getName());
                }
                if (body != null) {
                    if (!hasContentType) {
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    }
                    connection.setDoOutput(true);
                    // Content-Length is body.length, e.g. 0 for a POST without postData.
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        FileUtil.closeStream(out);
                    }
                }

                int code = connection.getResponseCode();
                // Success is any status from 200 to 299; redirects that the connection does not
                // follow land in the error branch.
                if (code >= 200 && code < 300) {
                    return read(connection.getInputStream());
                }
                InputStream errorStream = connection.getErrorStream();
                // Without an error stream the ServerError carries the status code and a null
                // message.
                String description = errorStream != null
                        ? new String(read(errorStream), StandardCharsets.UTF_8) : null;
                throw new ServerError(code, description);
            } finally {
                connection.disconnect();
                this.connection = null;
            }
        }

        private static byte[] read(InputStream stream) throws IOException {
            try {
                return FileUtil.dataFromStream(stream);
            } finally {
                FileUtil.closeStream(stream);
            }
        }

        void cancel() {
            cancelled = true;
            // Read once into a local because send may clear the field concurrently.
            HttpURLConnection connection = this.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public String toString() {
            // Prints the method and the command's class name, plus the url once prepare has set
            // it.
            return method + " " + StringUtil.getClassSimpleName(command) + (url != null ? " " + url : "");
        }
    }
}
