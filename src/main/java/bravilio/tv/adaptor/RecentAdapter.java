/*
 * Binds a list of RecentData items to list rows showing a title, a name, a progress meter, a
 * reformatted date, a localized action label, a rounded thumbnail and a circular profile picture.
 * getView recycles rows through a ViewHolder kept in the row's tag and refills every field on each
 * call. Images come through the Volley ImageLoader held by MainApplication. fmtDate converts the
 * server's date-time text to day-month-year.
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
import bravilio.tv.custom.CircularImageView;
import bravilio.tv.custom.MeterLayout;
import bravilio.tv.custom.RoundedImageView;
import bravilio.tv.object.RecentData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecentAdapter extends ArrayAdapter<RecentData>{
	/**
	 * The Activity provides the LayoutInflater for new rows and the string resources used for
	 * action labels.
	 */
	private final Activity context;
	/**
	 * This is the list handed to ArrayAdapter, and getView indexes it directly with the position
	 * it is given.
	 */
	private final List<RecentData> list;
	private ImageLoader imageLoader;
	

	public RecentAdapter(Activity context, List<RecentData> list) {
		super(context, R.layout.row_recent_list, list);
		this.context = context;
		this.list = list;
		// The loader is fetched once per adapter, and every image request from its rows goes
		// through it.
		imageLoader =MainApplication.getInstance().getImageLoader();					
	
	}

	/**
	 * A row is inflated and its views cached in a ViewHolder only when convertView is null;
	 * otherwise the recycled row's tag already holds the holder, which is read back either way.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecentData recent_info=list.get(position);
				
		View rowView = convertView;
		ViewHolder viewHolder = null;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_recent_list, null);
			viewHolder=new ViewHolder();

			viewHolder.title_textView = (TextView)rowView.findViewById(R.id.title_textView);
			viewHolder.subtitle_textView = (TextView)rowView.findViewById(R.id.subtitle_textView);
			viewHolder.name_textView = (TextView)rowView.findViewById(R.id.name_textView);
			viewHolder.action_textView = (TextView)rowView.findViewById(R.id.action_textView);
			viewHolder.meterView = (MeterLayout) rowView.findViewById(R.id.meterview);
			viewHolder.thumb_imageView=(RoundedImageView)rowView.findViewById(R.id.thumb_imageView);
			viewHolder.profile_imageView=(CircularImageView)rowView.findViewById(R.id.profile_imageView);

			
			rowView.setTag(viewHolder);
		} 
		final ViewHolder holder=(ViewHolder) rowView.getTag();
		
		//Display text on list items
		holder.title_textView.setText(recent_info.getTitle());
		holder.name_textView.setText(recent_info.getName());
		holder.meterView.setProgress(recent_info.getProgress(), 2);
		// The subtitle is a date-time string that fmtDate reformats before it is shown.
		holder.subtitle_textView.setText(fmtDate(recent_info.getSubTitle()));
		
		// The three action codes map to localized strings with "..." appended. Unknown codes blank
		// the label, so a reused row does not show the previous item's action.
		String action=recent_info.getAction();
		if(action.equals("me_gusta"))
			holder.action_textView.setText(context.getString(R.string.liked)+"...");
		else if(action.equals("comentario"))
			holder.action_textView.setText(context.getString(R.string.commented)+"...");
		else if(action.equals("favorito"))
			holder.action_textView.setText(context.getString(R.string.favorited)+"...");
		else
			holder.action_textView.setText("");
					
		//Display image on list items with image loader
		
		String thumb_url=recent_info.getThumb();
		// A recycled row drops the last item's images, and each view keeps the URL it now waits
		// for, so a late answer for another URL leaves it alone.
		holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
		holder.thumb_imageView.setTag(thumb_url);
		if(thumb_url!=null){
				// Volley's ImageLoader may first answer immediately with a null bitmap when the
				// image is not cached, then again when it loads. The null check leaves the
				// placeholder in place for that first call.
				imageLoader.get(thumb_url, new ImageListener() {				
					@Override
					public void onErrorResponse(VolleyError error) {
						if(thumb_url.equals(holder.thumb_imageView.getTag()))
							holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);			
					}

					@Override
					public void onResponse(ImageContainer response, boolean arg1) {
							if (response.getBitmap() != null && thumb_url.equals(holder.thumb_imageView.getTag())) {
		                // load image into imageview
								holder.thumb_imageView.setImageBitmap(response.getBitmap());
		            }
					}
				});
		}
		// Built from the item's Facebook id; there is no null guard because the concatenated URL
		// is never null.
		String facebook_profilepic="https://graph.facebook.com/"+recent_info.getFacebookId()+"/picture?type=large";
		holder.profile_imageView.setImageResource(R.drawable.placeholder_small);
		holder.profile_imageView.setTag(facebook_profilepic);
			imageLoader.get(facebook_profilepic, new ImageListener() {				
				@Override
				public void onErrorResponse(VolleyError error) {
					if(facebook_profilepic.equals(holder.profile_imageView.getTag()))
						holder.profile_imageView.setImageResource(R.drawable.placeholder_small);			
				}

				@Override
				public void onResponse(ImageContainer response, boolean arg1) {
						if (response.getBitmap() != null && facebook_profilepic.equals(holder.profile_imageView.getTag())) {
	                // load image into imageview
							holder.profile_imageView.setImageBitmap(response.getBitmap());
	            }
				}
			});
		return rowView;
	}
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" input and returns it as "dd-MM-yyyy" with the time dropped, so
	 * year Y, month M and day D become "D-M-Y". Fresh formatters with the default locale and zone
	 * are made per call, so the day does not shift between parsing and formatting.
	 */
	private CharSequence fmtDate(String date) { 
		SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		Date inputDate = null;
		try {
			inputDate = fmt.parse(date);
		} catch (ParseException e) {
			
			e.printStackTrace();
			// An unreadable date is shown as it came.
			return date;
		}		  
		SimpleDateFormat tfmt=new SimpleDateFormat("dd-MM-yyyy");
		String dateString = tfmt.format(inputDate);
		return dateString;
	 }
	
	//Static class (View holder pattern)
	static class ViewHolder {
		public ImageView channel_imageView;
    /**
     * These are the row's views, found once at inflation and reused on each bind; the thumbnail is
     * a RoundedImageView here.
     */
    public RoundedImageView thumb_imageView;
    public CircularImageView profile_imageView;
    public TextView title_textView;
    public TextView subtitle_textView;
    public TextView name_textView;
    public TextView action_textView;
    public MeterLayout meterView;
  }


}
