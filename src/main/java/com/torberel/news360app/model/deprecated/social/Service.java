package com.torberel.news360app.model.deprecated.social;

import com.torberel.news360app.model.deprecated.model.headline.Headline;

/**
 * One authorization attempt with a social service, as SocialManager hands it out. The marker
 * tells concurrent attempts apart; the credentials stay null until the service has authorized.
 */
public class Service {

	public interface AuthorizationCompletion {
		void invoke(Service service, Exception error);
	}

	public interface DeauthorizationCompletion {
		void invoke(Service service, Exception error);
	}

	public interface ShareCompletion {
		void invoke(Service service, Headline headline, Exception error);
	}

	private final SocialManager.ServiceType type;
	private final int marker;
	private Credentials credentials;

	Service(SocialManager.ServiceType type, int marker) {
		this.type = type;
		this.marker = marker;
	}

	public SocialManager.ServiceType getType() {
		return type;
	}

	public int getMarker() {
		return marker;
	}

	public Credentials getCredentials() {
		return credentials;
	}
}
