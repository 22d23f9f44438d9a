package com.torberel.news360app.model.deprecated.model.base;

/**
 * What a command needs to be built for an item: its id (for the command class asking) and the
 * tracking code to send along.
 */
public interface AsyncCommandArguments {

	long getIdArg(Class<?> type);

	String getTrackingCode();
}
