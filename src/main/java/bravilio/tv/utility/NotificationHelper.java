/*
 * Schedules and cancels one-shot local alerts: makeNotification hands AlarmManager a broadcast for
 * Receiver, CancelNotification withdraws both the alarm and any posted notification, and Receiver
 * builds the notification that opens EventDetailsActivity.
 */
package bravilio.tv.utility;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import bravilio.tv.R;
import bravilio.tv.activity.EventDetailsActivity;

/**
 * Local alerts for events: an alarm at alertTime fires Receiver, which posts the notification.
 * The event id is the alarm's request code and the notification id; the title is only an extra.
 */
public class NotificationHelper {

	/**
	 * Must match between channel creation and each notification, or nothing shows on Android O and
	 * later.
	 */
	private static final String CHANNEL_ID = "alertas";
	private Context context;

	public NotificationHelper(Context context){
		this.context = context;
	}

	public void makeNotification(int id, String title, long alertTime){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, alertTime, getAlarmIntent(id, title));
	}

	public void CancelNotification(int id, String title, long alertTime){
		// Rebuilt with the same request code and target so AlarmManager matches the scheduled
		// alarm; extras are not compared, so title need not match.
		PendingIntent pi = getAlarmIntent(id, title);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		pi.cancel();
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	private PendingIntent getAlarmIntent(int id, String title){
		Intent intent = new Intent(context, Receiver.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		// FLAG_UPDATE_CURRENT swaps in new extras when a PendingIntent for this id already exists,
		// so rescheduling an event updates its title.
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = intent.getIntExtra("id", 0);
			Intent open = new Intent(context, EventDetailsActivity.class);
			open.putExtra("id_evento", String.valueOf(id));
			PendingIntent pi = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Channels exist only from Android O; re-creating an existing one keeps the user's
			// settings, so this runs on every alert.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentIntent(pi)
					.setAutoCancel(true);
			// Posting under the event id replaces an earlier notification for that event.
			nm.notify(id, builder.build());
		}
	}
}
