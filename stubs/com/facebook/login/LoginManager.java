// Stand-in for the Facebook SDK's LoginManager: sign-in succeeds at once with the stand-in
// account, answering (on the main thread) the callback registered for it.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * Grants every requested permission at once with no dialog, unlike the SDK, which asks the
	 * user and answers through the activity result.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccessToken.setCurrentAccessToken(new AccessToken(new HashSet<String>(permissions)));
		Profile.setCurrentProfile(Profile.account());
		final LoginResult result = new LoginResult(AccessToken.getCurrentAccessToken());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
