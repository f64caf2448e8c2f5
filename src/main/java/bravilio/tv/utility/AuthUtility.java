/*
 * Reads the sign-in flag from private preferences; isAuth also opens ProfileActivity when signed
 * out.
 */
package bravilio.tv.utility;

import android.content.Context;
import android.content.Intent;

import bravilio.tv.activity.ProfileActivity;

public class AuthUtility {

	// true when signed in; otherwise opens the sign-in screen
	public static boolean isAuth(Context context) {
		if (isAuthLogin(context)) {
			return true;
		}
		Intent in = new Intent(context, ProfileActivity.class);
		context.startActivity(in);
		return false;
	}

	public static boolean isAuthLogin(Context context) {
		// A missing key reads as false, so a fresh install counts as signed out.
		return context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE).getBoolean("is_login", false);
	}
}
