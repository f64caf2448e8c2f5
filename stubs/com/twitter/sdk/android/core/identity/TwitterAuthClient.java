// Stand-in for Twitter Kit's TwitterAuthClient: authorizing succeeds at once with the stand-in account.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		TwitterSession session = new TwitterSession(Long.parseLong(System.getProperty("bravilio.twitter.id", "20150000000000001")),
				System.getProperty("bravilio.twitter.name", "ana_prueba"));
		Twitter.getSessionManager().setActiveSession(session);
		callback.success(new Result<TwitterSession>(session));
	}

	/**
	 * Does nothing here, unlike Twitter Kit, which completes a pending authorization from it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
