/*
 * Binds schedule entries to rows that show a formatted timestamp and a thumbnail fetched through
 * the image loader taken from the application object. getView recycles rows through a holder kept
 * in the tag, resets the thumbnail to a placeholder and then asks the loader for the image. Both
 * image callbacks act only if the image view's tag still holds the URL they were asked for.
 * fmtDate rewrites the entry's title string from the stored timestamp pattern into day, month name
 * and time.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.object.ScheduleData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SchedulesAdaptor extends ArrayAdapter<ScheduleData> {

	private final Activity context;
	private final List<ScheduleData> list;
	/**
	 * Taken once from the application object and used for every row's thumbnail request.
	 */
	private ImageLoader imageLoader;
	
	static class ViewHolder{
		public ImageView thumb_imageView;
		public TextView title_textView;
	
	}


	public SchedulesAdaptor(Activity context, List<ScheduleData> list) {
		super(context, R.layout.row_schedule_list, list);
		this.context = context;
		this.list = list;
		imageLoader = MainApplication.getInstance().getImageLoader();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ScheduleData schedule_info = list.get(position);
		View rowView = convertView;		
		if (rowView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			rowView = inflator.inflate(R.layout.row_schedule_list, null);
			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.thumb_imageView = (ImageView) rowView.findViewById(R.id.thumb_imageView);
			viewHolder.title_textView = (TextView) rowView.findViewById(R.id.title_textView);

			
			rowView.setTag(viewHolder);
		}

		// Valid on both paths: a new row just had its holder set, and a recycled row carries the
		// one set when it was created.
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		
		// Shown as "d MMMM / HH:mm"
		holder.title_textView.setText(fmtDate(schedule_info.getTitle()));
		
		
			String thumb_url = schedule_info.getThumb();
			// A recycled row drops the last item's image, and the view keeps the URL it now waits
			// for, so a late answer for another URL leaves it alone.
			holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
			holder.thumb_imageView.setTag(thumb_url);

			// A null URL keeps the placeholder and sends no request.
			if (thumb_url != null) {
				imageLoader.get(thumb_url, new ImageListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	if (thumb_url.equals(holder.thumb_imageView.getTag()))
		            		holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
		            }

					@Override
					public void onResponse(ImageContainer response, boolean immediate) {
						// Volley's loader can call this first with no bitmap while the fetch is
						// still running, so a null bitmap is ignored and the placeholder stays.
						if (response.getBitmap() != null && thumb_url.equals(holder.thumb_imageView.getTag())) {
		            		holder.thumb_imageView.setImageBitmap(response.getBitmap());
	                    }
					}        
		        });					 
			}
		

		
		return rowView;
	}

	
	 private CharSequence fmtDate(String date){
	  	
			// Parsing and formatting both use the default time zone, so the clock time is not
			// shifted; the month name comes out in the default locale's language.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date inputDate = null;
			try {
				inputDate = fmt.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
				// An unreadable date is shown as it came.
				return date;
			}
			SimpleDateFormat tfmt = new SimpleDateFormat("d MMMM / HH:mm");
			String dateString = tfmt.format(inputDate);
			
			return dateString;
		}
	 


}
