/*
 * Shows channel profiles as grid cells with a title, a count line and a channel logo. getView
 * reuses a ViewHolder held in the cell's tag and sets the text. It starts a Volley image request
 * only when the profile has a logo URL, and the listener writes the result only while the cell
 * still waits for that URL. The dark-theme flag is read from SharedPreferences once when the
 * adapter is built, and it picks the shadow background of every cell.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.object.ChannelProfileData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.List;

public class ChannelsProfileAdaptor extends ArrayAdapter<ChannelProfileData> {

	private final Activity context;
	private final List<ChannelProfileData> list;
	private SharedPreferences prefs;
	private boolean is_darktheme;
	private ImageLoader imageLoader;

	public ChannelsProfileAdaptor(Activity context,
			List<ChannelProfileData> list) {
		super(context, R.layout.row_channelprofile_grid, list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
		prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
	}

	static class ViewHolder {
		public LinearLayout block_layout;
		public ImageView channelicon_imageView;
		public TextView profilename_textView;
		public TextView count_textView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		final ChannelProfileData profile_info = list.get(position);
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_channelprofile_grid, null);
			// configure view holder
			final ViewHolder holder = new ViewHolder();
			holder.block_layout = (LinearLayout) rowView
					.findViewById(R.id.block_layout);
			holder.channelicon_imageView = (ImageView) rowView
					.findViewById(R.id.channelicon_imageView);
			holder.profilename_textView = (TextView) rowView
					.findViewById(R.id.profilename_textView);
			holder.count_textView = (TextView) rowView
					.findViewById(R.id.count_textView);
			rowView.setTag(holder);
		}

		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.profilename_textView.setText(profile_info.getTitle());
		// For a count of 5 the text is "5 " followed by the selected_channels string.
		holder.count_textView.setText(profile_info.getCount() + " "
				+ context.getString(R.string.selected_channels));
		String channel_imgurl = profile_info.getChannelLogo();
		// A recycled cell drops the last profile's logo, and the view keeps the URL it now waits
		// for, so a late answer for another URL leaves it alone. A null logo URL makes no request.
		holder.channelicon_imageView.setImageResource(R.drawable.placeholder_small);
		// With a null URL the tag becomes null and the placeholder stays, since no listener is
		// registered.
		holder.channelicon_imageView.setTag(channel_imgurl);
		if (channel_imgurl != null) {
			imageLoader.get(channel_imgurl,
					new ImageListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							// Checking the tag keeps a failed request for an earlier profile from
							// touching a cell that now shows another one.
							if (channel_imgurl.equals(holder.channelicon_imageView.getTag()))
								holder.channelicon_imageView.setImageResource(R.drawable.placeholder_small);
						}
						
						@Override
						public void onResponse(ImageContainer response,
								boolean isImmediate) {
							// Volley may first report a null bitmap while loading. Only a real
							// bitmap replaces the placeholder.
							if (response.getBitmap() != null && channel_imgurl.equals(holder.channelicon_imageView.getTag())) {
								holder.channelicon_imageView.setImageBitmap(response
										.getBitmap());
							}
							
						}
					});	
		}
		
		// Both branches set a background, so every cell, recycled or new, matches the theme flag.
		if (is_darktheme) {
			holder.block_layout.setBackgroundResource(R.drawable.bg_dark_shadow);
		} else {
			holder.block_layout.setBackgroundResource(R.drawable.bg_light_shadow);
		}
		return rowView;
	}

}
