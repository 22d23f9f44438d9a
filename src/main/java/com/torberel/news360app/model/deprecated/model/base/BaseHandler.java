/*
 * Loads server commands through a shared network queue, trying local storage, then the disk cache,
 * then the network, and reports each result to a listener and an optional completion block. Each
 * doLoad call wraps the command in an AsyncOperationImpl. That operation goes to
 * NetOperationsQueue and currentOperations, or, while ValidationHandler reports the queue stopped,
 * it waits in delayedOperations. updateRequestQueueState moves operations between these two lists.
 * processServerResponse parses HTTP bodies, caches valid ones, and turns failure codes into
 * ServerError or a user-validation retry. The restore methods read saved state on the async queue
 * and post completion to the main handler.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.content.Context;

import com.torberel.news360app.model.deprecated.ValidationHandler;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.cache.CacheRule;
import com.torberel.news360app.model.deprecated.cache.CacheSettings;
import com.torberel.news360app.model.deprecated.model.articles.ArticleStatistics;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.images.SimpleImage;
import com.torberel.news360app.model.deprecated.model.user.UserInitialize;
import com.torberel.news360app.model.deprecated.net.HttpClient;
import com.torberel.news360app.model.deprecated.net.HttpClientResponse;
import com.torberel.news360app.model.deprecated.net.NetworkConditionTracker;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.thread.AsyncOperation;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public abstract class BaseHandler implements ValidationHandler.ValidationHandlerListener {

    /**
     * Holds the application context, taken from whatever context the constructor receives.
     */
    protected Context context;
    /**
     * Notified by processLoadCompleted after each non-cancelled load; shutdown sets it to null so
     * later completions reach no listener.
     */
    private ModelLoaderListener listener;

    /**
     * Snapshot of the global ValidationHandler flag taken at construction; it changes only when
     * updateRequestQueueState runs.
     */
    private boolean isQueueStopped = ValidationHandler.isQueueStopped;
    /**
     * Set once by shutdown; nothing in this class checks it before loading, it is only reported by
     * isShutdown.
     */
    private boolean isShutdown;

    /**
     * Text returned by getInfo to the validation handler; stays "no info" until setInfo is called.
     */
    private String info = "no info";

    /**
     * Operations waiting for the queue to restart or for user validation; a synchronized list,
     * drained front to back into load.
     */
    private List<AsyncOperationImpl> delayedOperations = Collections.synchronizedList(new ArrayList<AsyncOperationImpl>());
    /**
     * Operations handed to NetOperationsQueue and not yet completed or cancelled; cancel and
     * shutdown iterate a copy so removals during the loop don't disturb iteration.
     */
    private List<AsyncOperationImpl> currentOperations = Collections.synchronizedList(new ArrayList<AsyncOperationImpl>());

    /**
     * One queued execution of a command; runInBackground does the work on the queue thread and
     * processCompleted delivers the result. Cancellation is a sticky flag checked between every
     * stage.
     */
    protected class AsyncOperationImpl implements AsyncOperation<AsyncServerCommand>
    {
        final AsyncServerCommand command;
        final BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion;
        final AsyncOperation.OperationPriority priority;
        /**
         * Assigned under this object's lock in runInBackground so that cancel, also synchronized,
         * sees it and can abort the request in flight.
         */
        HttpClient client;
        boolean isCancelled;
        /**
         * Timestamp of the cache entry the command was loaded from; 0 means it did not come from
         * cache, and the current time becomes the loaded time.
         */
        long lastModifiedTime;

        public AsyncOperationImpl(AsyncServerCommand command, BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion, AsyncOperation.OperationPriority priority)
        {
            this.command = command;
            this.completion = completion;
            this.priority = priority;
        }

        @Override
        public OperationPriority getPriority()
        {
            return priority;
        }

        /**
         * Marks the operation cancelled and, if a request has started, aborts it on a fresh
         * single-thread executor so the caller does not wait for cancelRequest; shutting the
         * executor down lets its thread end after that one task.
         */
        @Override
        public synchronized void cancel()
        {
            isCancelled = true;

            if (client != null)
            {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        client.cancelRequest();
                    }
                });
                executor.shutdown();
            }
        }

        /**
         * An interrupt of the running thread also counts as cancellation and is recorded in the
         * flag, so later checks stay true even after the interrupt status is cleared.
         */
        synchronized boolean isCancelled()
        {
            if (Thread.currentThread().isInterrupted())
            {
                isCancelled = true;
            }

            return isCancelled;
        }

        /**
         * Returns true only when the command has a cache rule, a non-empty cache id, a stored
         * entry, and that entry parses. ignoreForceReload is false on the first attempt and true
         * for the fallback after a network error, so a force-reloading command can still be served
         * stale data once the server fails.
         */
        private boolean loadFromCache(boolean ignoreForceReload)
        {
            CacheRule rule = CacheSettings.getCacheRule(command);
            if (rule == null)
            {
                return false;
            }

            String cacheId = command.getCacheUniqueHash(context);
            if (StringUtil.isNullOrEmpty(cacheId))
            {
                return false;
            }

            // A forced reload while online skips the cache. The entry is deleted here unless the
            // command displaces cache; a displacing command keeps its old entry as the error
            // fallback, and processServerResponse deletes it once the server answers with success.
            if (command.isForceReload() && ConnectivityManager.getInstance().isDeviceOnline() && !ignoreForceReload)
            {
                // In case command.loadFromCache will fail we need to make sure that cache will be deleted before request will go to sever.
                if (!command.isDisplacingCache())
                {
                    Cache.getInstance(context).delete(cacheId, rule);
                }

                return false;
            }

            Cache.CacheData cacheData = Cache.getInstance(context).load(cacheId, rule, false);
            if (cacheData == null)
            {
                return false;
            }

            try {
                ((Loadable)command).loadFromStream(cacheData.stream);

                // The entry's last-modified time later becomes the command's loaded time instead
                // of now.
                this.lastModifiedTime = cacheData.lastModified;

                return true;
            }
            catch (Exception ex) {
                // A parse failure falls through to the delete below, so a corrupt entry is read at
                // most once.
                ex.printStackTrace();
            } finally {
                FileUtil.closeStream(cacheData.stream);
            }

            // Cache data is corrupted and needs to be deleted
            Cache.getInstance(context).delete(cacheId, rule);

            return false;
        }

        @Override
        public AsyncServerCommand runInBackground() throws Exception
        {
            if (isDebug())
            {
                DeveloperLog.d("com.torberel.model", "Loading " + command.toString(context));
            }

            // Start time for the execution duration logged and passed to trackNetworkCondition;
            // lastModifiedTime is reset so a previous run's cache time cannot leak in.
            final long startTime = System.currentTimeMillis();
            lastModifiedTime = 0;

            // Each cancellation check between stages returns null without calling afterLoad or
            // setting an error type.
            if (isCancelled())
            {
                return null;
            }

            // Tracks whether storage or cache already filled the command; the network is used only
            // while it is false.
            boolean loaded = false;

            // Loading data from storage if possible
            if (command.isForceLoadFromStorage())
            {
                // Throwing this RuntimeException in case developer wants to load command from storage and command does not
                // implement StorageLoadable interface
                if (!(command instanceof StorageLoadable))
                {
                    // A command that asks for storage loading must implement StorageLoadable;
                    // otherwise this RuntimeException escapes runInBackground directly.
                    String errorText = "Instance " + command + " does not implement StorageLoadable interface";

                    throw new RuntimeException(errorText);
                }

                // Loading command from storage
                loaded = ((StorageLoadable)command).loadFromStorage(context);
                // A storage miss is only logged; the cache and network stages below still run.
                if (loaded)
                {
                    if (isDebug())
                    {
                        DeveloperLog.d("com.torberel.model", "Loaded from storage: " + command.toString(context));
                    }
                    command.setLoadedFromStorage(true);
                }
                else
                {
                    if (isDebug())
                    {
                        DeveloperLog.w("com.torberel.model", "Failed to load from storage: " + command.toString(context));
                    }
                }
            }

            if (isCancelled())
            {
                return null;
            }

            // A refreshing command skips the cache and goes straight to the network.
            if (!loaded && !command.isRefreshing())
            {
                loaded = loadFromCache(false);
                command.setLoadedFromCache(loaded);
            }

            if (isCancelled())
            {
                return null;
            }

            Exception error = null;

            // Loading data from network if it was not loaded from storage or cache
            if (!loaded)
            {
                // On a 3G connection with 3G usage disabled in settings, no request is made and
                // the error is recorded instead, which can still trigger the cache fallback below.
                if (isConnectionRestricted())
                {
                    error = new Exception("Internet connection is restricted.");
                }
                else
                {
                    // The lock matches cancel(), so a cancel arriving now either sees this client
                    // or runs before it exists.
                    synchronized (this) {
                        client = command.getHttpClient(context);
                    }

                    // Loading new data from server
                    HttpClientResponse response = client.processCommand(command, GlobalDefs.USER_AGENT, getUseCompression());
                    // The finally block closes the response whether parsing succeeds, throws, or
                    // the operation was cancelled while the request ran.
                    try
                    {
                        if (!isCancelled())
                        {
                            if (response.getException() != null)
                            {
                                error = response.getException();
                            }
                            else
                            {
                                // Parsing and caching happen here; a non-success HTTP code
                                // surfaces as an exception caught below and kept as the error.
                                processServerResponse(response, command, this);
                            }
                        }
                        else
                        {
                            return null;
                        }
                    }
                    catch (Exception exception)
                    {
                        error = exception;
                    }
                    finally
                    {
                        if (response != null)
                        {
                            response.close();
                        }
                    }
                }
            }

            // After this check the run always finishes: statistics, afterLoad hooks, loaded time,
            // and error classification.
            if (isCancelled())
            {
                return null;
            }

            // Trying to load data from cache in case there is an error
            if (error != null && command.isDisplacingCache())
            {
                // Fallback for displacing commands: a network error is cleared if the cached copy
                // still loads, so the caller gets stale data instead of a failure.
                loaded = loadFromCache(true);
                command.setLoadedFromCache(loaded);

                if (loaded)
                {
                    error = null;
                }
            }

            if (command.getGeneratedArticleReadingStatistics() != null)
            {
                // Sent data only if command was loaded from server
                boolean isCommandLoadedFromServerOnly = (!command.isLoadedFromCache() && !command.isLoadedFromStorage()) && error == null;

                // The generated reading statistics are always handed over and then cleared,
                // whether or not they counted as sent.
                ArticleStatistics.getInstance(context).handleReadingInfoSent(command.getGeneratedArticleReadingStatistics(), isCommandLoadedFromServerOnly);

                command.cleanGeneratedArticleReadingStatistics();
            }

            // Performing after load operations
            command.afterLoad(error);
            // The command's own hook runs first, then the handler's overridable hook, both on the
            // queue thread and with the final error.
            afterLoad(command, error);

            // Setting date of last successfully load command
            if (lastModifiedTime == 0)
            {
                command.setLoadedTime(new Date());
            }
            else
            {
                command.setLoadedTime(new Date(lastModifiedTime));
            }

            // Throwing error if there was an error while processing command
            if (error != null)
            {
                // Checked in order, so a ServerError is classified before any connection check.
                if (error instanceof ServerError)
                {
                    command.setErrorType(AsyncServerCommand.ErrorType.SERVER_ERROR);
                }
                else if (error instanceof ActionCancelledException)
                {
                    command.setErrorType(AsyncServerCommand.ErrorType.ACTION_CANCELLED_ERROR);
                }
                else if (error instanceof InvalidServerObjectError)
                {
                    command.setErrorType(AsyncServerCommand.ErrorType.INVALID_SERVER_OBJECT_ERROR);
                }
                else if (error instanceof SocketTimeoutException)
                {
                    command.setErrorType(AsyncServerCommand.ErrorType.SOCKET_TIMEOUT_ERROR);
                }
                else if (isConnectionError(error))
                {
                    // Unknown-host and host-connect failures are replaced by a ConnectionError
                    // with the same message; that replacement is what trackHttpError sees and
                    // runInBackground throws.
                    error = new ConnectionError(error.getMessage());
                    command.setErrorType(AsyncServerCommand.ErrorType.UNKNOWN_HOST_ERROR);
                }
                else
                {
                    command.setErrorType(AsyncServerCommand.ErrorType.UNKNOWN_ERROR);
                }

                // Statistics are logged before the throw so every failed load is counted.
                trackHttpError(error);

                throw error;
            }
            else
            {
                command.setErrorType(AsyncServerCommand.ErrorType.NO_ERROR);
            }

            // Measured only on success, because error paths throw above.
            final long executionTime = System.currentTimeMillis() - startTime;

            if (isDebug())
            {
                DeveloperLog.d("com.torberel.model", "Finish Loading " + command.toString(context) + "; executionTime - " + executionTime);
            }

            trackNetworkCondition(command, executionTime);

            return command;
        }

        /**
         * Logs an error event whose text names the URL: a timeout gives "Timeout <url>", a
         * ServerError with code 404 gives "404 <url>". ServerError codes below 300, and other
         * exception types, log nothing. A timeout is also counted per command class, but only
         * while the device is online.
         */
        private void trackHttpError(Exception error)
        {
            String url = command.getUrl(context);

            boolean isTimedOut = false;
            String statisticsEventText = null;

            if (error instanceof ConnectTimeoutException
                    || error instanceof SocketTimeoutException)
            {
                isTimedOut = true;
            }

            if (isTimedOut)
            {
                statisticsEventText = "Timeout " + url;
            }
            else if (error instanceof ServerError)
            {
                int responseCode = ((ServerError)error).getCode();
                if (responseCode >= 300)
                {
                    statisticsEventText = responseCode + " " + url;
                }
            }

            if (statisticsEventText != null)
            {
                N360StatisticsDispatcher.getProxy(context).logError(null, statisticsEventText, error, false);
            }

            boolean isDeviceOnline = ConnectivityManager.getInstance().isDeviceOnline();
            if (isTimedOut && isDeviceOnline)
            {
                String commandName = StringUtil.getClassSimpleName(command);
                N360StatisticsDispatcher.getProxy(context).timeoutExceeded(commandName);
            }
        }

        /**
         * True only when the device is in 3G mode and the user setting forbids 3G usage.
         */
        public boolean isConnectionRestricted()
        {
            return ConnectivityManager.getInstance().is3gMode() &&
                    !SettingsManager.getInstance(context).is3gUsageAllowed();
        }

        /**
         * Both exception types mean the host could not be reached; runInBackground maps them to
         * UNKNOWN_HOST_ERROR.
         */
        public boolean isConnectionError(Exception error)
        {
            return (error instanceof UnknownHostException) ||
                    (error instanceof HttpHostConnectException);
        }

        /**
         * Only NewsImage commands fetched from the network feed the tracker, so timings from
         * storage or cache loads never count as network speed.
         */
        private void trackNetworkCondition(AsyncServerCommand command, long executionTime)
        {
            if (command instanceof NewsImage
                    && !command.isLoadedFromStorage()
                    && !command.isLoadedFromCache())
            {
                NetworkConditionTracker.getInstance().trackExecution(executionTime);
            }
        }

        /**
         * Always removes itself from currentOperations and marks the command no longer loading and
         * loaded, even on error or cancellation. The listener, then the completion block, are
         * called only if the operation was not cancelled.
         */
        @Override
        public void processCompleted(AsyncServerCommand response, Exception error)
        {
            currentOperations.remove(this);

            command.setLoading(false);
            command.setLoaded(true);

            if (!isCancelled())
            {
                if (error == null)
                {
                    if (isDebug())
                    {
                        DeveloperLog.d("com.torberel.model", command.toString(context) + " execution completed successfully!");
                    }
                }
                else
                {
                    if (isDebug())
                    {
                        DeveloperLog.e("com.torberel.model", command.toString(context) + " execution completed with error: " + error, error);
                    }
                }
                BaseHandler.this.processLoadCompleted(command, error);

                if (completion != null)
                {
                    completion.completed(command, error);
                }
            }
            else
            {
                if (isDebug())
                {
                    DeveloperLog.d("com.torberel.model", command.toString(context) + " execution was cancelled!");
                }
            }
        }
    }

    /**
     * Keeps only the application context and registers with ValidationHandler, from which
     * updateRequestQueueState is received; shutdown removes this registration.
     */
    protected BaseHandler(Context context)
    {
        this.context = context.getApplicationContext();

        ValidationHandler.getInstance(context).addListener(this);
    }

    /**
     * Handles one HTTP response. On 200 or 201, a Loadable command parses the body and, when the
     * command has a cache id and rule and validates, the same bytes are written to the cache. A
     * 409 for a non-image command returns normally after delaying the operation for user
     * validation; other codes throw ServerError with the body as description.
     */
    protected void processServerResponse(HttpClientResponse response, AsyncServerCommand serverCommand, AsyncOperationImpl asyncCommand) throws IllegalStateException, IOException
    {
        int responseCode = response.getCode();
        InputStream responseInputStream = response.getData();

        serverCommand.setResponseCode(responseCode);
        if (responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_CREATED)
        {
            // Command return successful response code, so we will process it.
            if (serverCommand instanceof Loadable)
            {
                String cacheId = serverCommand.getCacheUniqueHash(context);
                CacheRule cacheRule = CacheSettings.getCacheRule(serverCommand);

                // Caching needs both a non-empty cache id and a rule for the command.
                boolean needCache = !StringUtil.isNullOrEmpty(cacheId) && cacheRule != null;

                if (serverCommand.isDisplacingCache())
                {
                    // Force reset cache before processing response
                    Cache.getInstance(context).delete(cacheId, cacheRule);
                }

                // Decompression happens only when this handler asks for compression and the
                // response says its body needs it.
                boolean needDecompressResponse = getUseCompression() ? response.getNeedUncompress() : false;

                if (needDecompressResponse)
                {
                    responseInputStream = new GZIPInputStream(responseInputStream);
                }

                // When caching, the whole decompressed body is copied into memory so it can be
                // parsed once and then replayed into the cache; without caching the network stream
                // is parsed directly.
                if (needCache)
                {
                    // Recreating uncompressed input stream. In case cache is enable simple uncompressed stream is recreated of compressed stream.
                    // After that it will be loaded into cache without recompression.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try
                    {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = responseInputStream.read(buffer)) != -1)
                        {
                            byteArrayOutputStream.write(buffer, 0, bytesRead);
                        }

                        // Creating new input stream with uncompressed data
                        responseInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                    }
                    finally
                    {
                        FileUtil.closeStream(byteArrayOutputStream);
                    }

                }
                try
                {
                    // Try to load from InputStream
                    ((Loadable)serverCommand).loadFromStream(responseInputStream);

                    boolean addedToCache = false;

                    // Part of code below will write the same data to cache.
                    // Checking if data just loaded is valid before putting it to cache.
                    if (needCache && serverCommand.isValid())
                    {
                        addedToCache = true;
                    }

                    if (addedToCache)
                    {
                        try
                        {
                            // Resetting InputStream: new data will be taken from the beginning of stream.
                            responseInputStream.reset();

                            // Add InputStream to cache.
                            Cache.getInstance(context).addToCacheWithKey(cacheId, CacheSettings.getCacheRule(serverCommand), responseInputStream);
                        }
                        catch (Exception e)
                        {
                            // Cache exception is not fatal.
                            e.printStackTrace();
                        }
                    }

                }
                finally
                {

                    // Closes the network, gzip, or in-memory stream, whichever was used last.
                    FileUtil.closeStream(responseInputStream);
                }
            }
        }
        else
        {
            // Trying to extract error description from response
            String description = null;
            // The error body, if any, is read as text and becomes the ServerError description.
            if (responseInputStream != null)
            {
                description = StringUtil.stringFromStream(responseInputStream);
            }

            // A 500 is tagged here, but it still falls through to the throw at the end, and
            // runInBackground reclassifies any ServerError as SERVER_ERROR.
            if (responseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
            {
                serverCommand.setErrorType(AsyncServerCommand.ErrorType.SERVER_ERROR);
            }

            if (responseCode == HttpStatus.SC_MOVED_TEMPORARILY)
            {

                // A 302 is reported as a ServerError and never followed.
                throw new ServerError(responseCode, description);
            }

            // Checking error code
            if (responseCode == HttpStatus.SC_CONFLICT)
            {
                // Image commands treat response 409 as ServerError, otherwise we process User not exists error.
                if (serverCommand instanceof NewsImage
                        || serverCommand instanceof SimpleImage)
                {
                    // For image commands a 409 is an ordinary server error.
                    throw new ServerError(responseCode, description);
                }
                else
                {
                    // No exception is thrown on this path, so runInBackground finishes with no
                    // error, while the same operation object also waits in delayedOperations to be
                    // loaded again after validation.
                    processUserNotExistsError(asyncCommand);
                }
            }
            else
            {
                throw new ServerError(responseCode, description);
            }
        }
    }

    /**
     * Peeks the first two bytes and compares them with the gzip signature. The stream must support
     * mark, as a BufferedInputStream does, so that it is reset to read them again. Any IOException
     * counts as "not compressed".
     */
    public boolean needDecompressStream(InputStream in)
    {
        try
        {
            // A mark limit of 2 is enough because only the two signature bytes are read before
            // reset.
            in.mark(2);

            byte[] signature = new byte[2];
            in.read(signature);
            in.reset();

            // The two bytes are combined little-endian, first byte low, to compare against
            // GZIPInputStream.GZIP_MAGIC (0x8b1f); a gzip stream starting 0x1f, 0x8b gives exactly
            // that value.
            int head = ((int) signature[0] & 0xff) | ((signature[1] << 8) & 0xff00);

            if ((GZIPInputStream.GZIP_MAGIC) == head)
            {
                return true;
            }
        }
        catch (IOException ioe)
        {
            return false;
        }

        return false;
    }

    /**
     * Runs with no completion block and NORMAL priority.
     */
    public void doLoad(AsyncServerCommand threadCommand)
    {
        doLoad(threadCommand, null);
    }

    public void doLoad(AsyncServerCommand threadCommand, BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion)
    {
        doLoad(threadCommand, AsyncOperation.OperationPriority.NORMAL, completion);
    }

    /**
     * The command is marked loading at once, whether it is queued now or parked until the queue
     * restarts.
     */
    public void doLoad(AsyncServerCommand asyncCommand, AsyncOperation.OperationPriority priority, BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion)
    {
        AsyncOperationImpl operation = new AsyncOperationImpl(asyncCommand, completion, priority);

        asyncCommand.setLoading(true);

        if (isQueueStopped)
        {
            addOperationToDelayedList(operation);
        }
        else
        {
            load(operation);
        }

    }

    /**
     * Registered in currentOperations before queuing so cancel, shutdown, and
     * updateRequestQueueState can find it even if it starts immediately.
     */
    private void load(AsyncOperationImpl operation)
    {
        if (isDebug())
        {
            DeveloperLog.d("com.torberel.model", "BaseHandler.doLoad" + operation.command.toString(context) + ", priority: " + operation.priority);
        }

        currentOperations.add(operation);

        NetOperationsQueue.getInstance().addOperation(operation);
    }

    /**
     * Inserts at a position so updateRequestQueueState can put interrupted operations ahead of
     * ones already waiting. A UserInitialize command is never added, so doLoad neither queues nor
     * parks it while the queue is stopped.
     */
    private void addOperationToDelayedList(int atIndex, AsyncOperationImpl operation)
    {
        if (!(operation.command instanceof UserInitialize))
        {
            if (isDebug())
            {
                DeveloperLog.d("com.torberel.model", "BaseHandler.addCommandToDelayedList" + operation.command.toString(context));
            }

            this.delayedOperations.add(atIndex, operation);
        }
    }
    private void addOperationToDelayedList(AsyncOperationImpl operation)
    {
        if (!(operation.command instanceof UserInitialize))
        {
            if (isDebug())
            {
                DeveloperLog.d("com.torberel.model", "BaseHandler.addCommandToDelayedList" + operation.command.toString(context));
            }

            this.delayedOperations.add(operation);
        }
    }

    /**
     * Replaces the single listener; passing null silences notifications.
     */
    public void setListener(ModelLoaderListener newListener)
    {
        listener = newListener;
    }

    /**
     * Cancels only the first running operation whose command equals the argument; operations still
     * in delayedOperations are not searched. Because the operation is flagged cancelled, neither
     * the listener nor its completion block will be called.
     */
    public void cancel(AsyncServerCommand asyncCommand)
    {
        if (asyncCommand != null)
        {
            ArrayList<AsyncOperationImpl> operations = new ArrayList<AsyncOperationImpl>(currentOperations);

            for (AsyncOperationImpl operation : operations)
            {
                if (asyncCommand.equals(operation.command))
                {
                    operation.cancel();
                    currentOperations.remove(operation);

                    return;
                }
            }
        }
    }

    /**
     * Cancels every running operation without callbacks, drops the listener, and unregisters from
     * ValidationHandler. Delayed operations stay in their list.
     */
    public void shutdown()
    {
        ArrayList<AsyncOperationImpl> operations = new ArrayList<AsyncOperationImpl>(currentOperations);

        for (AsyncOperationImpl operation : operations)
        {
            operation.cancel();
        }
        currentOperations.clear();

        isShutdown = true;

        setListener(null);

        ValidationHandler.getInstance(context).removeListener(this);
    }

    public boolean isShutdown()
    {
        return isShutdown;
    }

    /**
     * Subclass hook called from runInBackground on the queue thread after the command's own
     * afterLoad; the default does nothing.
     */
    protected void afterLoad(AsyncServerCommand asyncCommand, Exception error)
    {
    }

    /**
     * Reads the field once into a local so a concurrent setListener(null) cannot cause a null call
     * between the check and the call.
     */
    protected void processLoadCompleted(AsyncServerCommand asyncCommand, Exception error)
    {
        ModelLoaderListener currentListener = listener;
        if (currentListener != null)
        {
            currentListener.modelCommandCompleted(asyncCommand, error);
        }
    }

    /**
     * Called when the global queue state changes. Stopping cancels every running operation and
     * parks a fresh copy with the same command, completion, and priority; fresh copies are needed
     * because the cancelled ones keep their flag. Restarting drains the delayed list front to back
     * into load.
     */
    @Override
    public void updateRequestQueueState()
    {
        this.isQueueStopped = ValidationHandler.isQueueStopped;

        if (isQueueStopped)
        {
            // Walking from last to first while inserting at index 0 keeps the original order ahead
            // of anything already waiting: running [A,B,C] with delayed [D] becomes [A',B',C',D].
            for (int i = currentOperations.size() - 1; i >= 0; i--)
            {
                AsyncOperationImpl op = currentOperations.get(i);
                op.cancel();
                addOperationToDelayedList(0, new AsyncOperationImpl(op.command, op.completion, op.priority)); //Preserving priority & completion handlers
            }
            currentOperations.clear();
        }
        else
        {
            if (delayedOperations != null)
            {
                while (delayedOperations.size() > 0)
                {
                    load(delayedOperations.remove(0));
                }
            }
        }
    }

    public void suspendAll()
    {

    }

    public void resumeAll()
    {

    }


    /**
     * Parks the operation, then asks ValidationHandler to validate the stored UID for this handler
     * class, unless the queue is already stopped. The parked operation is replayed when
     * updateRequestQueueState sees the queue running again.
     */
    private void processUserNotExistsError(AsyncOperationImpl operation)
    {
        addOperationToDelayedList(operation);

        if (!isQueueStopped)
        {
            ValidationHandler.getInstance(context).fireValidate(this.getClass(), SettingsManager.getInstance(context).getUID());
        }
    }

    /**
     * Default for all requests from this handler; it also decides whether processServerResponse
     * honours the response's uncompress flag.
     */
    protected boolean getUseCompression()
    {
        return true;
    }

    protected void prepareServerRequest(HttpRequestBase request, AsyncServerCommand asyncCommand)
    {

    }

    @Override
    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    /**
     * Debug logging is tied to the development build flag.
     */
    private static boolean isDebug()
    {
        return GlobalDefs.isDevVersion;
    }

    /**
     * Storage commands restore from storage; otherwise only the command's own cache id is tried.
     */
    public void restoreCommand(AsyncServerCommand command, BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion)
    {
        if (command.isForceLoadFromStorage())
        {
            restoreFromStorage(command, completion);
        }
        else
        {
            List<String> cacheIds = new ArrayList<>();
            cacheIds.add(command.getCacheUniqueHash(context));
            restoreFromCache(command, cacheIds, completion);
        }
    }

    /**
     * Restores command state from disk (using cache needed populating and displaying data before reaching server).
     *
     * @param command
     * @param cacheIds
     * @param completion
     */
    public void restoreFromCache(final AsyncServerCommand command, List<String> cacheIds, final BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion)
    {
        // Copies the list so later changes by the caller cannot affect the background loop.
        cacheIds = new ArrayList<String>(cacheIds);
        final List<String> cacheKeysIds = cacheIds;

        command.setLoading(true);

        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;

                // Entries load into the same command in order. The first failure stops the loop
                // and becomes the reported error; an empty list reports no error.
                for (String cacheId : cacheKeysIds)
                {
                    error = loadFromCache(command, cacheId);

                    // Stop on the first cache id that fails to load
                    if (error != null)
                    {
                        break;
                    }
                }

                final Exception errorRef = error;

                // Loading flags and the completion block are applied on the main thread, after all
                // background work is finished.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        command.setLoading(false);
                        command.setLoaded(true);

                        completion.completed(command, errorRef);
                    }
                });
            }

            // A missing rule or entry becomes an exception naming the cache id, so one absent id
            // fails the whole restore.
            public Exception loadFromCache(AsyncServerCommand command, String cacheId)
            {
                Exception error = null;

                Cache.CacheData cacheData = getCacheData(command, cacheId);
                if (cacheData != null)
                {
                    try {
                        ((Loadable)command).loadFromStream(cacheData.stream);
                    } catch (Exception ex) {
                        error = ex;
                    } finally {
                        FileUtil.closeStream(cacheData.stream);
                    }
                }
                else
                {
                    error = new Exception("Command has no cache for id: " + cacheId);
                }

                return error;
            }

            private Cache.CacheData getCacheData(AsyncServerCommand command, String cacheId)
            {
                Cache.CacheData cacheData = null;

                CacheRule rule = CacheSettings.getCacheRule(command);
                if (rule != null)
                {
                    cacheData = Cache.getInstance(context).load(cacheId, rule, true);

                }

                return cacheData;
            }

        });
    }

    /**
     * Restores command state from disk (using storage) operation is executed asynchronously
     *
     * @param command
     * @param completion
     */
    public void restoreFromStorage(final AsyncServerCommand command, final BaseDataHolder.CompletionBlock<AsyncServerCommand, Exception> completion)
    {
        // Same thread pattern as restoreFromCache: storage is read on the async queue and
        // completion is posted to the main handler. A command that is not StorageLoadable, or that
        // has no stored data, completes with an error.
        command.setLoading(true);

        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {

                Exception error = null;

                if (command instanceof StorageLoadable)
                {
                    boolean loaded = ((StorageLoadable)command).loadFromStorage(context);
                    if (!loaded)
                    {
                        error = new Exception("Command has no storage data");
                    }
                }
                else
                {
                    error = new Exception("Command can not be loaded from storage");
                }

                final Exception errorRef = error;

                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        command.setLoading(false);
                        command.setLoaded(true);
                        completion.completed(command, errorRef);
                    }
                });
            }
        });
    }

}
