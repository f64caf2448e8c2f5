/*
 * Binds each favorite to a list row showing its title, thumbnail and a theme-dependent background,
 * reusing inflated rows through a ViewHolder kept in the row's tag. Tapping the schedules icon
 * opens a pointer popup that lists that favorite's schedule entries through a SchedulesAdaptor.
 * Tapping the close icon leaves the list untouched and sends a local "my-event" broadcast with the
 * row position, so whichever receiver listens for that action does the removal. The dark-theme
 * flag is read once from the "bravilio.tv" preferences when the adapter is built, so a later theme
 * change only shows in a new adapter.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.custom.PointerPopupWindow;
import bravilio.tv.custom.RoundedImageView;
import bravilio.tv.object.FavData;
import bravilio.tv.utility.PopupHelper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class FavAdaptor extends ArrayAdapter<FavData>{
	private final Activity context;
	private final List<FavData> list;
	private ImageLoader imageLoader;
	private SharedPreferences prefs;
	/**
	 * Read only in the constructor. getView and the popups pick their light or dark drawables from
	 * this cached value.
	 */
	private boolean is_darktheme;
	/**
	 * Inflates the schedules popup content. Rows themselves are inflated through
	 * context.getLayoutInflater() in getView.
	 */
	private LayoutInflater inflator;
	
	public FavAdaptor(Activity context,List<FavData> list) {
		super(context, R.layout.row_fav_list,list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
		inflator = context.getLayoutInflater();
		prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		// A missing key counts as false, which selects the light drawables.
		is_darktheme = prefs.getBoolean("dark_theme", false);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FavData fav_info = list.get(position);
		View rowView = convertView;
		// A row is inflated only when no recycled view is offered. Its ViewHolder does the
		// findViewById lookups once, and later binds reuse it through the tag.
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.row_fav_list, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.thumb_imageView = (RoundedImageView) rowView.findViewById(R.id.thumb_imageView);
			viewHolder.close_imageView = (ImageView) rowView.findViewById(R.id.close_imageView);
			viewHolder.schedules_imageView = (ImageView) rowView.findViewById(R.id.schedules_imageView);
			viewHolder.round_linearlayout = (LinearLayout) rowView.findViewById(R.id.round_linearlayout);
			viewHolder.title_textView = (TextView) rowView.findViewById(R.id.title_textView);
			rowView.setTag(viewHolder);
		} 
		
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title_textView.setText(fav_info.getTitle());
		String thumb_url = fav_info.getThumb();
		// A recycled row drops the last item's image, and the view keeps the URL it now waits for,
		// so a late answer for another URL leaves it alone. A null URL starts no request.
		holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
		holder.thumb_imageView.setTag(thumb_url);
		if(thumb_url!=null){
			imageLoader.get(thumb_url, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(thumb_url.equals(holder.thumb_imageView.getTag()))
						holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					// Volley first calls back with a null bitmap when the image is not cached,
					// then again once it has loaded. Skipping null keeps the placeholder
					// meanwhile.
					if( response.getBitmap() != null && thumb_url.equals(holder.thumb_imageView.getTag())){
						holder.thumb_imageView.setImageBitmap(response.getBitmap());
					}
				}
			});
		}
		
		// Listeners are replaced on every bind, so a recycled row acts on the fav_info and
		// position captured in this call rather than on the item it showed before.
		holder.schedules_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh popup and content view are built on each tap. Nothing is kept between
				// taps.
				final PointerPopupWindow schedules_quick_popup = PopupHelper.getPopupWindow(context);
				
				final View popupView_schedules = inflator.inflate(R.layout.popup_view_schedules, null);
				if(is_darktheme){
					popupView_schedules.setBackgroundResource(R.drawable.bg_popup_dark);
				}else{
					popupView_schedules.setBackgroundResource(R.drawable.bg_popup_light);
				}
				
				ListView schedules_listview = (ListView) popupView_schedules.findViewById(R.id.schedules_listview);
				// The popup list shows only this favorite's schedule list, read when the icon is
				// tapped.
				SchedulesAdaptor schedules_adaptor = new SchedulesAdaptor(context,fav_info.getScheduleList());
				schedules_listview.setAdapter(schedules_adaptor);
				
				schedules_quick_popup.setContentView(popupView_schedules);
				
				Log.i("array", "size="+fav_info.getScheduleList().size());
				Log.i("array", "position="+position);
				
				// The popup is anchored to the tapped schedules icon.
				schedules_quick_popup.showAsPointer(v);
			}
			
		});
		
		holder.close_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends the position captured at bind time. It is not looked up again at tap time.
				removeItem(position);
			}
		});
		// Both branches set a background, so a recycled row never keeps a drawable from an earlier
		// bind.
		if(is_darktheme){
			holder.round_linearlayout.setBackgroundResource(R.drawable.list_bg_fav_dark);
		}else{
			holder.round_linearlayout.setBackgroundResource(R.drawable.list_bg_fav_light);
		}
		
		
		return rowView;
	}
	
	static class ViewHolder {
		public ImageView close_imageView;
		public ImageView schedules_imageView;
		public RoundedImageView thumb_imageView;
		public TextView title_textView;
		public LinearLayout round_linearlayout;
	}
	/**
	 * Posts action "my-event" with extras "position" and "message"="data" through
	 * LocalBroadcastManager. Only receivers registered in this process for that action get it, and
	 * any change to the list happens there.
	 */
	protected void removeItem(int position) {
		Intent intent = new Intent("my-event");
		intent.putExtra("position",position);
		intent.putExtra("message","data");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	

}
