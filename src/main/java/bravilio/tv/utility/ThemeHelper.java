/*
 * Keeps a dark-or-light choice as the boolean "dark_theme" in the "bravilio.tv" shared
 * preferences, defaulting to light. applyTheme and applyTransparentTheme read that flag and set
 * the matching style, so they must run before an activity inflates its views. switchTheme flips
 * the flag and restarts through SplashActivity so that every screen is rebuilt under the new
 * style.
 */
package bravilio.tv.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bravilio.tv.R;
import bravilio.tv.activity.SplashActivity;

public class ThemeHelper {
	
	public static final String Dark_Theme = "dark_theme";
	
	public static void applyTheme(final Activity context)
	{
	    final SharedPreferences prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		boolean is_darktheme = prefs.getBoolean(Dark_Theme, false);
		if (is_darktheme) {
			context.setTheme(R.style.BravilioTheme_Dark);
		} else {
			context.setTheme(R.style.BravilioTheme_Light);
		}
	}
	
	/**
	 * Both branches commit before restarting, so the relaunched activities read the new value.
	 */
	public static void switchTheme(final Activity context)
	{
		final SharedPreferences prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		boolean is_darktheme = prefs.getBoolean(Dark_Theme, false);
		if (is_darktheme) {
			editor.putBoolean(Dark_Theme, false);
			editor.commit();
			restartApp(context);
		} else {
			editor.putBoolean(Dark_Theme, true);
			editor.commit();
			restartApp(context);
		}
	}
	
	/**
	 * The "skip_splash" action is passed on to SplashActivity. NEW_TASK with CLEAR_TOP clears the
	 * activities above it, and finish() closes the calling screen.
	 */
	private static void restartApp(Activity context)
	{
		Intent i = new Intent(context, SplashActivity.class);
		i.setAction("skip_splash");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
		context.finish();
	}
	
	public static void applyTransparentTheme(Activity context) {
	    final SharedPreferences prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		boolean is_darktheme = prefs.getBoolean(Dark_Theme, false);
		if (is_darktheme) {
			context.setTheme(R.style.Theme_Transparent_Dark);
		} else {
			context.setTheme(R.style.Theme_Transparent_Light);
		}
	}


}
