/*
 * Builds one process-wide proxy for N360Statistics and forwards each call made on it to a list of
 * trackers created once in the constructor. Methods declared in N360StatisticsSynchronous run at
 * once on the caller's thread. All other methods are posted to a single HandlerThread and run
 * there in order. Each tracker receives the same Method and arguments, and a failure in one is
 * logged without stopping the rest.
 */
package com.torberel.news360app.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeveloperLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class N360StatisticsDispatcher implements InvocationHandler {

    /**
     * volatile lets the double-checked locking in getProxy publish a dispatcher whose proxy field
     * is already set.
     */
    private static volatile N360StatisticsDispatcher instance;
    private N360Statistics proxy;
    private List<N360Statistics> statisticsList;
    private Handler statisticsQueue;
    private HandlerThread statisticsThread;
    /**
     * The public methods of N360StatisticsSynchronous. invoke checks each incoming Method against
     * this list to decide which thread runs it.
     */
    private List<Method> synchronousMethods = Arrays.asList(N360StatisticsSynchronous.class.getMethods());

    public static N360Statistics getProxy(Context context) {
        if (instance == null) {
            synchronized (N360StatisticsDispatcher.class) {
                if (instance == null) {
                    N360StatisticsDispatcher dispatcher = new N360StatisticsDispatcher(context);
                    // proxy is assigned before instance, so any thread that sees a non-null
                    // instance also sees its proxy. The proxy implements only N360Statistics,
                    // which already includes the synchronous methods.
                    dispatcher.proxy = (N360Statistics)Proxy.newProxyInstance(N360StatisticsDispatcher.class.getClassLoader(), new Class[]{ N360Statistics.class }, dispatcher);
                    instance = dispatcher;
                }
            }
        }

        return instance.proxy;
    }

    public N360StatisticsDispatcher(Context context) {
        Context applicationContext = context.getApplicationContext();

        statisticsList = new ArrayList<N360Statistics>();

        // List order is dispatch order, so this tracker receives each event first. The dev-version
        // check and the three resource flags decide which of the others are added.
        statisticsList.add(new N360FacebookStatistics(applicationContext));

        if (!GlobalDefs.isDevVersion){
            statisticsList.add(new N360FirebaseStatistics(applicationContext));
            statisticsList.add(new N360FlurryStatistics(applicationContext));
        }

        statisticsList.add(new N360InternalStatistics(applicationContext));

        if(shouldSupportEM(applicationContext)){
            statisticsList.add(new N360EMStatistics(applicationContext));
        }

        if(shouldSupportCxense(applicationContext)){
            statisticsList.add(new N360CxenseStatistics(applicationContext));
        }

        if (shouldSupportAppsFlyer(applicationContext)) {
            // This tracker needs an Application. If the application context is not one, the
            // tracker is skipped without any log.
            if (applicationContext instanceof Application) {
                statisticsList.add(new N360AFStatistics((Application)applicationContext));
            }
        }

        // The thread must be started before getLooper is called, because getLooper otherwise
        // returns null. The Handler then runs every posted event on that one thread.
        statisticsThread = new HandlerThread("StatisticsQueue");
        statisticsThread.start();
        statisticsQueue = new Handler(statisticsThread.getLooper());
    }

    private boolean shouldSupportEM(Context context){
        return context.getResources().getBoolean(R.bool.should_support_effective_measure_statistics);
    }

    private boolean shouldSupportCxense(Context context){
        return context.getResources().getBoolean(R.bool.should_support_cxense_statistics);
    }

    private boolean shouldSupportAppsFlyer(Context context){
        return context.getResources().getBoolean(R.bool.should_support_apps_flyer_statistics);
    }

    @Override
    public Object invoke(Object obj, final Method method, final Object[] args) throws Throwable {
        if (isAsyncMethod(method)) {
            statisticsQueue.post(new Runnable() {
                @Override
                public void run() {
                    forwardInvocation(method, args);
                }
            });
        }
        else {
            forwardInvocation(method, args);
        }

        return null;
    }

    boolean isAsyncMethod(Method method) {
        return !synchronousMethods.contains(method);
    }

    /**
     * InvocationTargetException wraps an exception thrown by a tracker. Catching it for each
     * tracker keeps the loop going, so the remaining trackers still receive the event.
     */
    void forwardInvocation(Method method, Object[] args) {
        for (N360Statistics statistics : statisticsList) {
            try {
                method.invoke(statistics, args);
            }
            catch (InvocationTargetException e) {
                DeveloperLog.w("N360Statistics problems", e);
            }
            catch (IllegalAccessException e) {
                DeveloperLog.w("N360Statistics problems", e);
            }
        }
    }
}
