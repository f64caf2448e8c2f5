/*
 * Builds the pieces sent with each request: a unique request query string and the JSON peticion
 * text naming the operation, its parameters and, when a user is signed in, that user's id and name
 * from the stored preferences.
 */
package bravilio.tv.constants;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import bravilio.tv.MainApplication;

public class AppConstants {

	/**
	 * Each call draws a new random UUID, giving "?request=" followed by 36 characters.
	 */
	public static String NewRequest() {
		return "?request=" + UUID.randomUUID();
	}

	public String getFeilds(String operation) {
		return getFeilds(operation, null);
	}

	/**
	 * The peticion field: the operation, its params and the signed-in user, if any.
	 */
	public String getFeilds(String operation, JSONObject params) {
		JSONObject peticion = new JSONObject();
		try {
			peticion.put("operacion", operation);
			// org.json drops a key put with a null value, so with no params the JSON has no
			// parametros at all.
			peticion.put("parametros", params);
			SharedPreferences prefs = MainApplication.getInstance().getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
			if (prefs.getBoolean("is_login", false)) {
				// A stored type other than 10, including the default 0, reads the facebook_ keys.
				int login_type = prefs.getInt("login_type", 0);
				// login_type 10 is a Twitter account, 20 a Facebook one.
				String account = login_type == 10 ? "twitter" : "facebook";
				JSONObject usuario = new JSONObject();
				usuario.put("login_type", login_type);
				usuario.put("id", prefs.getString(account + "_id", null));
				usuario.put("nombre", prefs.getString(account + "_name", null));
				peticion.put("usuario", usuario);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return peticion.toString();
	}
}
