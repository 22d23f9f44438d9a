package com.torberel.news360app.model.deprecated.model.base;

/**
 * The request was cancelled before it was answered; not a failure to show to the user.
 */
public class ActionCancelledException extends Exception {

	private static final long serialVersionUID = -2981472380467711262L;

	public ActionCancelledException() {
		super("Action cancelled");
	}
}
