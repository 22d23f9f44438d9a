package com.torberel.news360app.model.deprecated.social;

/**
 * Access token and secret that a social service hands over once the user has authorized it.
 * Services that use a single token leave the secret null.
 */
public class Credentials {

	public String token;
	public String secret;
}
