// Stand-in for the Facebook SDK's GraphRequest: /me answers the stand-in account's profile,
// every other call completes with an empty answer. Answers arrive on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final Callback callback;
	private final GraphJSONObjectCallback meCallback;

	public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.token = token;
		this.callback = callback;
		this.meCallback = null;
	}

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = null;
		this.meCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	/**
	 * Parameters are dropped here, unlike the SDK, which sends them with the request; the
	 * constructor's path and method are dropped too, so every call other than /me answers an empty
	 * object.
	 */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (meCallback != null) {
					JSONObject me = token == null ? null : me();
					meCallback.onCompleted(me, new GraphResponse(me));
				} else if (callback != null) {
					callback.onCompleted(new GraphResponse(new JSONObject()));
				}
			}
		});
	}

	private static JSONObject me() {
		Profile p = Profile.account();
		String name = p.getName();
		int space = name.indexOf(' ');
		try {
			return new JSONObject().put("id", p.getId())
					.put("first_name", space < 0 ? name : name.substring(0, space))
					.put("last_name", space < 0 ? "" : name.substring(space + 1))
					.put("gender", "female").put("email", name.toLowerCase().replace(' ', '.') + "@example.com")
					.put("locale", "es_ES").put("timezone", 1);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
