package com.torberel.news360app.analytics;

import android.util.Log;

import com.torberel.news360app.tools.connectivity.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Every storage access and every change to networkingFuture goes through one single-thread
 * executor, so they never overlap. Network sends run on a second executor.
 */
class Dispatcher {

    private EventStorage storage;
    private EventNetworking networking;
    private ConnectivityManager connectivityManager;

    /*
     * Instantiate two single thread executors:
     * One is used to write and read from local storage in background;
     * Another one to schedule a task that sends analytics data in 30 sec;
     * */
    private ScheduledExecutorService storageExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledExecutorService networkExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Non-null while a send is scheduled. At most one send is pending, so events arriving within
     * the 30 second delay join the same batch.
     */
    private Future networkingFuture;

    public Dispatcher(EventStorage storage, EventNetworking networking, ConnectivityManager connectivityManager) {
        this.storage = storage;
        this.networking = networking;
        this.connectivityManager = connectivityManager;
    }


    /*
     * Schedules events storage in background
     * It can be called from any thread
     */
    public void submitEvent(final JSONObject event) {
        storageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                storage.writeEvent(event);
                // Checked after each write. An event written while offline waits until a
                // connectivity change or a later event schedules a send.
                dispatchSendingIfNeeded();
            }
        });
    }

    /*
     * Schedules network connection check in background
     * Must be called every time after ConnectivityManager notifies about connectivity state changes
     */
    public void onConnectivityChanged() {
        storageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchSendingIfNeeded();
            }
        });
    }

    /*
     * Decides whether to send analytics data to server right now or not
     * Called after new event stoage and after connectivity state changes
     * Combines all events in one batch
     * Have to be called exclusively from {@link storageExecutor}
     */
    private void dispatchSendingIfNeeded() {
        // When offline nothing is scheduled and events stay in storage.
        if (networkingFuture == null && hasConnection()) {
            networkingFuture = networkExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    // The future is cleared on the storage executor before sending, so an event
                    // arriving during the send can schedule the next batch.
                    clearFuture();
                    trySendEvents();
                }
            }, 30, TimeUnit.SECONDS);
        }
    }

    /*
     * {@link networkingFuture} and {@link storageExecutor} are used from different threads at the same time
     * Removes current future from {@link storageExecutor} to avoid multithtreaded acces
     */
    private void clearFuture() {
        storageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                networkingFuture = null;
            }
        });
    }

    /*
     * Reads analytics data from local storage and tries to send it to the server
     * Should be called from {@link networkExecutor} to perform network request in background
     */
    private void trySendEvents() {
        try {
            // Rechecked because the connection may have dropped during the 30 second delay.
            if (hasConnection())
                sendEvents();
        }
        catch (ExecutionException error) {
            logException("Sending execution error: ", error);
        }
        catch (InterruptedException error) {
            logException("Sending interrupted: ", error);
        }
    }

    /*
     * Reads analytics data from local storage and tries to send it to the server
     * Removes analytics data from local storage if it was successfully send to the server
     * Should be called from {@link networkExecutor} to perform network request in background
     */
    private void sendEvents() throws ExecutionException, InterruptedException {
        List<EventStorage.StoredEvent> storedEvents = getStoredEvents();
        // Events are removed only when sendEvents returns true. On failure they stay stored and go
        // out with a later batch. Rows written after the read are not in this list, so they are
        // kept.
        if(storedEvents.size() > 0 && networking.sendEvents(storedEvents))
            acknowledgeEvents(storedEvents);
    }

    /*
     * Reads analytics data from local storage
     * Using {@link EventStorage#readEvents} synchronously from different threads may cause data corruption
     * that why reads data storage from inside {@link storageExecutor}
     * Must not be called from {@link storageExecutor} itself, as it waits for the result
     */
    private List<EventStorage.StoredEvent> getStoredEvents() throws ExecutionException, InterruptedException {
        final List<EventStorage.StoredEvent> result = new ArrayList<>();
        // Tasks queued on the storage executor run first, so the read sees every event submitted
        // before it. The network thread blocks until then.
        storageExecutor.submit(new Runnable() {
            @Override
            public void run() {
                List<EventStorage.StoredEvent> list = storage.readEvents();
                result.addAll(list);
            }
        }).get();
        return result;
    }

    /*
     * Using {@link EventStorage#removeEvents} synchronously from different threads may cause data corruption
     * that why removes data from storage from inside {@link storageExecutor}
     */
    private void acknowledgeEvents(final List<EventStorage.StoredEvent> events) {
        storageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                storage.removeEvents(events);
            }
        });
    }

    private boolean hasConnection() {
        return connectivityManager.isDeviceOnline();
    }

    protected void logException(String message, Exception exception) {
        Log.e(Analytics.TAG, message, exception);
    }


    /**
     * Must be set before any event is submitted. Tasks already queued keep running on the previous
     * executor.
     */
    protected void setStorageExecutor(ScheduledExecutorService storageExecutor) {
        this.storageExecutor = storageExecutor;
    }

    protected void setNetworkExecutor(ScheduledExecutorService networkExecutor) {
        this.networkExecutor = networkExecutor;
    }

}
