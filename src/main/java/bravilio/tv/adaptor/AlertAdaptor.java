/*
 * Fills each alert row from its AlertData: title, a season/episode line, the start time
 * reformatted, the lead-time text and a thumbnail loaded through the application's shared
 * ImageLoader. Rows are recycled through a ViewHolder kept in the row's tag. The adapter does not
 * change its list itself; removal waits on whoever receives the broadcast.
 */
package bravilio.tv.adaptor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.object.AlertData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * List of alerts. The close icon asks AlertsActivity, through the local broadcast "remove_alert",
 * to remove the entry.
 */
public class AlertAdaptor extends ArrayAdapter<AlertData> {

	private final Activity context;
	/**
	 * The same list handed to ArrayAdapter, read directly by position in getView.
	 */
	private final List<AlertData> list;
	private ImageLoader imageLoader;

	static class ViewHolder {
		public ImageView thumb_imageView;
		public TextView title_textView;
		public TextView subtitle_textView;
		public TextView timing_textView;
		public TextView alert_textView;
		public ImageView close_imageView;
	}

	public AlertAdaptor(Activity context, List<AlertData> list) {
		super(context, R.layout.row_alert_list, list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		final AlertData alert_info = list.get(position);
		// Views are looked up only when a row is first inflated; a recycled row reuses the holder
		// in its tag.
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.row_alert_list, null);
			final ViewHolder holder = new ViewHolder();
			holder.thumb_imageView = (ImageView) rowView.findViewById(R.id.thumb_imageView);
			holder.title_textView = (TextView) rowView.findViewById(R.id.title_textView);
			holder.subtitle_textView = (TextView) rowView.findViewById(R.id.subtitle_textView);
			holder.timing_textView = (TextView) rowView.findViewById(R.id.timing_textView);
			holder.alert_textView = (TextView) rowView.findViewById(R.id.alert_textView);
			holder.close_imageView = (ImageView) rowView.findViewById(R.id.close_imageView);
			rowView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title_textView.setText(alert_info.getTitle());
		holder.subtitle_textView.setText(getSubtitle(alert_info));
		holder.timing_textView.setText(fmtDate(alert_info.getStartDate()));
		// alert_before is a format string filled with the alert value.
		holder.alert_textView.setText(context.getString(R.string.alert_before, alert_info.getAlertValue()));
		String thumb_url = alert_info.getThumb();
		// A recycled row drops the last picture, and the view keeps the URL it now waits for, so a
		// late answer for another URL leaves it alone.
		holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
		holder.thumb_imageView.setTag(thumb_url);
		if (thumb_url != null) {
			imageLoader.get(thumb_url, new ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (thumb_url.equals(holder.thumb_imageView.getTag()))
						holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
				}

				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					// On a cache miss ImageLoader first calls back at once with a null bitmap;
					// that call is ignored so the placeholder stays until the real answer.
					if (response.getBitmap() != null && thumb_url.equals(holder.thumb_imageView.getTag())) {
						holder.thumb_imageView.setImageBitmap(response.getBitmap());
					}
				}
			});
		}

		// A new listener is set on every bind, so a recycled row reports its current position, not
		// the one it was first built for.
		holder.close_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeItem(position);
			}
		});
		return rowView;
	}

	/** "Temporada 2 - Episodio 5"; a part that arrives as "null" is left out. */
	private String getSubtitle(AlertData alert_info) {
		String season = alert_info.getSeason();
		String episode = alert_info.getEpisode();
		// Example: season "3" and episode "null" give "Temporada 3" with no separator; both "null"
		// give an empty string.
		season = season.equals("null") ? "" : "Temporada " + season;
		episode = episode.equals("null") ? "" : "Episodio " + episode;
		// The " - " goes in only when both parts are present.
		return season + (season.isEmpty() || episode.isEmpty() ? "" : " - ") + episode;
	}

	protected void removeItem(int position) {
		Intent intent = new Intent("remove_alert");
		// Only the position identifies the entry; no field of AlertData is sent.
		intent.putExtra("position", position);
		intent.putExtra("message", "data");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/** "2024-05-03 21:30:00" gives "3 mayo / 21:30", as SchedulesAdaptor shows a start. */
	@SuppressLint("SimpleDateFormat")
	private String fmtDate(String date) {
		try {
			return new SimpleDateFormat("d MMMM / HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
		} catch (ParseException e) {
			// Text that does not match the input pattern is shown as it arrived.
			return date;
		}
	}
}
