/*
 * Runs when the system locale changes, and only for that broadcast action. It blanks "saved_date"
 * in the "bravilio.tv" shared preferences and empties the guide dates and guide category info held
 * in DataBase.
 */
package bravilio.tv.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class LocaleChangedReceiver extends BroadcastReceiver {

	private DataBase db;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED))
		{
			SharedPreferences prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("saved_date", "");
			// commit() writes synchronously, so the blank value is stored before the database
			// tables are cleared.
			editor.commit();
			
			db = new DataBase(context);
			db.clearGuideDates();
			db.clearGuideCategoryInfo();
			
			Log.v("LocaleChangedRecevier","received ACTION_LOCALE_CHANGED");
		}

	}

}
