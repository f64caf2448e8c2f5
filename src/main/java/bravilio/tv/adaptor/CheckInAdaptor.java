/*
 * Lists check-ins with a thumbnail, title, a season and episode line, a time range, the channel
 * name and a comment. getView builds the subtitle through getSubtitle and the time range through
 * fmt, which reformats both timestamps with fmtDate. The thumbnail loads through the shared Volley
 * ImageLoader when a URL is present. The close icon does not change the list itself: removeItem
 * only sends a local "remove_check" broadcast with the row position. The row stays until the list
 * is changed elsewhere and the adapter refreshed.
 */
package bravilio.tv.adaptor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.object.CheckInData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckInAdaptor extends ArrayAdapter<CheckInData> {

	private final Activity context;
	private final List<CheckInData> list;
	private ImageLoader imageLoader;
	private LayoutInflater inflator;
	
	public CheckInAdaptor(Activity context, List<CheckInData> list) {
		super(
				context, 
				R.layout.row_checkin_list, 
				list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
		inflator = context.getLayoutInflater();
	}
	
	static class ViewHolder{
		public ImageView thumb_imageView;
		public TextView title_textView;
		public TextView subtitle_textView;
		public TextView channelname_textView;
		public TextView timing_textView;
		public TextView comment_textView;
		public ImageView close_imageView;
	}

	@Override
	public View getView(
			final int position, 
			View view, 
			ViewGroup parent) {
		View rowView = view;
		final CheckInData check_info = list.get(position);
		if(rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_checkin_list, null);
			//configure view holder
			final ViewHolder holder = new ViewHolder();
			holder.thumb_imageView = (ImageView) rowView.findViewById(R.id.thumb_imageView);
			holder.title_textView = (TextView) rowView.findViewById(R.id.title_textView);
			holder.subtitle_textView = (TextView) rowView.findViewById(R.id.subtitle_textView);
			holder.channelname_textView = (TextView) rowView.findViewById(R.id.channelname_textView);
			holder.timing_textView = (TextView) rowView.findViewById(R.id.timing_textView);
			holder.comment_textView = (TextView) rowView.findViewById(R.id.comment_textView);
			holder.close_imageView = (ImageView) rowView.findViewById(R.id.close_imageView);
			
			rowView.setTag(holder);
		}
		
		//fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title_textView.setText(check_info.getTitle());
		holder.channelname_textView.setText(check_info.getChannelName());
		holder.subtitle_textView.setText(getSubtitle(check_info));
		// Start and end come out as hours and minutes joined by a dash, such as 20:00-21:30.
		holder.timing_textView.setText(fmt(check_info));
		holder.comment_textView.setText(check_info.getComment());
		String thumb_url = check_info.getThumb();
		// A recycled row drops the last entry's image, and the view keeps the URL it now waits
		// for, so a late answer for another URL leaves it alone.
		holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
		// A null URL leaves the placeholder and a null tag, and no request starts.
		holder.thumb_imageView.setTag(thumb_url);
		if(thumb_url!=null) {
			imageLoader.get(thumb_url,
					new ImageListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							if(thumb_url.equals(holder.thumb_imageView.getTag()))
								holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
						}
						
						@Override
						public void onResponse(ImageContainer response,
								boolean isImmediate) {
							if(response.getBitmap() !=  null && thumb_url.equals(holder.thumb_imageView.getTag())) {
								holder.thumb_imageView.setImageBitmap(response.getBitmap());
							}
							
						}
					});	
		}
		
		// The listener is replaced on each bind, so the position it sends is the one this recycled
		// row now shows.
		holder.close_imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeItem(position);
			}
		});
		
		
		return rowView;
	}
	
	/**
	 * Missing season or episode values arrive as the text "null", and both must be non-null
	 * strings. Season "2" and episode "5" give "Season 2 - Episode 5". Season "null" and episode
	 * "5" give "Episode 5", and both "null" give an empty line.
	 */
	private CharSequence getSubtitle(CheckInData check_info){
		String season = check_info.getSeason();
		String episode = check_info.getEpisode();
		String seprator = "";
		// The dash is added only when both parts exist, so a lone part never gets a stray
		// separator.
		if(!season.equals("null") && !episode.equals("null")){
			seprator = " - ";
		}
		if(!season.equals("null")){
			season = "Season "+check_info.getSeason();
		}else{
			season = "";
		}
		if(!episode.equals("null")){
			episode = "Episode "+check_info.getEpisode();
		}else{
			episode = "";
		}
		String sub_title = season + seprator + episode;
		
		return sub_title;
	}
	
	/**
	 * Each end is formatted on its own, so one unreadable timestamp is shown raw while the other
	 * still shows as HH:mm.
	 */
	private String fmt(CheckInData info) {
		String start_date = fmtDate(info.getStartDate());
		String end_date = fmtDate(info.getEndDate());
		String subtitle = start_date+"-"+end_date;
		return subtitle;
	}
	
	/**
	 * The position goes out as an int extra, and "message" always carries the fixed text "data".
	 */
	protected void removeItem(int position) {
		Intent intent = new Intent("remove_check");
		intent.putExtra("position", position);
	    intent.putExtra("message", "data");
	    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Parsing and formatting both use the device's default time zone, so the hours and minutes
	 * print as written in the input, with the date part dropped.
	 */
	@SuppressLint("SimpleDateFormat")
	private String fmtDate(String date) {
		// DateFormat.parse reads from the start of the string and may ignore trailing text, so
		// extra characters after the seconds still parse.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date inputDate = null;
		try {
			inputDate = fmt.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unreadable date is shown as it came.
			return date;
		}
		SimpleDateFormat tfmt = new SimpleDateFormat("HH:mm");
		String dateString = tfmt.format(inputDate);
		return dateString;

	}

}
