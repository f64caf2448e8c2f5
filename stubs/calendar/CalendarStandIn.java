// Stand-in for the device's calendar provider (authority CalendarContract.AUTHORITY), kept in
// memory: inserts into Events; queries of Events, and text searches of Instances
// (instances/search/BEGIN/END/QUERY: the events overlapping that range whose title contains QUERY). Under
// Robolectric: Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY).
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

public class CalendarStandIn extends ContentProvider {

	private final List<ContentValues> events = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(CalendarContract.Events._ID, (long)events.size() + 1);
		events.add(row);
		return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, events.size());
	}

	/**
	 * Selection, its arguments and the sort order are ignored here, unlike the platform provider,
	 * which filters and orders rows by them; rows come back in insert order.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		boolean instances = path.get(0).equals("instances");
		long begin = instances ? Long.parseLong(path.get(2)) : Long.MIN_VALUE;
		long end = instances ? Long.parseLong(path.get(3)) : Long.MAX_VALUE;
		if(projection == null)
			projection = new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND};
		String text = instances ? path.get(4) : "";
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : events) {
			long start = row.getAsLong(CalendarContract.Events.DTSTART), stop = row.getAsLong(CalendarContract.Events.DTEND);
			if(start > end || stop < begin || !row.getAsString(CalendarContract.Events.TITLE).contains(text))
				continue;
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String column = projection[i];
				if(column.equals(CalendarContract.Instances.BEGIN)) column = CalendarContract.Events.DTSTART;
				else if(column.equals(CalendarContract.Instances.END)) column = CalendarContract.Events.DTEND;
				else if(column.equals(CalendarContract.Instances.EVENT_ID)) column = CalendarContract.Events._ID;
				values[i] = row.get(column);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Deletes nothing and reports 0 rows, as update below also does, unlike the platform provider,
	 * which changes the matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
