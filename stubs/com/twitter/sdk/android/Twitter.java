// Stand-in for Twitter Kit's Twitter: holds the stand-in account's session once signed in.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

public final class Twitter {

	private static final SessionManager<TwitterSession> sessions = new SessionManager<TwitterSession>();

	public static SessionManager<TwitterSession> getSessionManager() {
		return sessions;
	}
}
