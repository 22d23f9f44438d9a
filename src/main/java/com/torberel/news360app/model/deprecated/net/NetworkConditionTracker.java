package com.torberel.news360app.model.deprecated.net;

/**
 * Judges the network from how long the last image loads took: an average of the recent
 * execution times maps to a NetworkQuality.
 */
public class NetworkConditionTracker {

	public enum NetworkQuality {
		LOW,
		NORMAL,
		HIGH
	}

	private static final int TRACKED_COUNT = 10;
	private static final long HIGH_MAX_MS = 500;
	private static final long NORMAL_MAX_MS = 2000;

	private static final NetworkConditionTracker instance = new NetworkConditionTracker();

	private final long[] executionTimes = new long[TRACKED_COUNT];
	private int count;
	private int next;

	public static NetworkConditionTracker getInstance() {
		return instance;
	}

	public synchronized void trackExecution(long executionTime) {
		executionTimes[next] = executionTime;
		next = (next + 1) % TRACKED_COUNT;
		if (count < TRACKED_COUNT) {
			count++;
		}
	}

	/**
	 * NORMAL until something was tracked.
	 */
	public synchronized NetworkQuality getNetworkQuality() {
		if (count == 0) {
			return NetworkQuality.NORMAL;
		}
		long sum = 0;
		for (int i = 0; i < count; i++) {
			sum += executionTimes[i];
		}
		long average = sum / count;
		if (average <= HIGH_MAX_MS) {
			return NetworkQuality.HIGH;
		}
		return average <= NORMAL_MAX_MS ? NetworkQuality.NORMAL : NetworkQuality.LOW;
	}
}
