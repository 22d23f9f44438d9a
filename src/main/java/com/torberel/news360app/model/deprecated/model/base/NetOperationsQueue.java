/*
 * Keeps one process-wide AsyncOperationsQueue, created lazily with double-checked locking, that
 * runs AsyncServerCommand operations on a pool of worker threads. After shutdown the queue is
 * null, and addOperation only logs a warning until reinitializeQueue builds a new pool.
 */
package com.torberel.news360app.model.deprecated.model.base;

import android.util.Log;

import com.torberel.news360app.tools.thread.AsyncOperation;
import com.torberel.news360app.tools.thread.AsyncOperationsQueue;

public class NetOperationsQueue {

	/**
	 * Read when the singleton is built and by the no-argument reinitializeQueue, so changing it
	 * affects only queues created afterwards.
	 */
	public static int THREADS_POOL_SIZE = 5;
	
	private static volatile NetOperationsQueue instance = null;
	
	private AsyncOperationsQueue<AsyncServerCommand> queue;
	
	public static NetOperationsQueue getInstance()
	{
		if(instance == null)
		{			
			synchronized (NetOperationsQueue.class) 
			{
				if(instance == null)
				{	
					instance = new NetOperationsQueue();
				}			
			}			
		}
		
		return instance;
	}
	
	private NetOperationsQueue()
	{				
		queue = AsyncOperationsQueue.newAsyncOperationsQueue(THREADS_POOL_SIZE);
	}
	
	public void addOperation(AsyncOperation<AsyncServerCommand> operation)
	{
		if(queue == null)
		{
			Log.w("com.torberel.model", "Unable to process operation. NetOperationsQueue is not initialized.");
		} else
		{
			queue.addOperation(operation);
		}
	}
	
	public void shutdown()
	{
		queue.shutdown();
		queue = null;
	}
	
	public void reinitializeQueue()
	{
		reinitializeQueue(THREADS_POOL_SIZE);
	}
	
	/**
	 * Any running queue is shut down before the new one replaces it.
	 */
	public void reinitializeQueue(int threadsCount)
	{
		if(queue != null)
		{	
			queue.shutdown();			
		}
		
		queue = AsyncOperationsQueue.newAsyncOperationsQueue(threadsCount);
	}
}
