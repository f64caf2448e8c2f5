/*
 * Binds ChannelData to the order grid's cells, name and logo, recycling cells through a ViewHolder
 * and loading logos through the application's shared ImageLoader. It only reads the list; whatever
 * reorders the list has to call notifyDataSetChanged for the grid to redraw.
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
import bravilio.tv.object.ChannelData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.ArrayList;

/**
 * Cells of the channel order grid: logo and name, in the order of the list the screen reorders.
 */
public class AllChannelsDynamicAdaptor extends ArrayAdapter<ChannelData> {

	private final Activity context;
	private final ArrayList<ChannelData> list;
	private ImageLoader imageLoader;

	// columns: the grid's column count, set on the grid itself by its layout
	public AllChannelsDynamicAdaptor(Activity context, ArrayList<ChannelData> list, int columns) {
		super(context, R.layout.row_order_channel, list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
	}

	static class ViewHolder {
		public ImageView channelicon_imageView;
		public TextView channelname_textView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		// The item is captured for the image callbacks, which compare its logo with the one the
		// view now waits for.
		final ChannelData channel_info = list.get(position);
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Inflated with no parent, so the root layout_ attributes of the row layout are not
			// applied by this call.
			rowView = inflater.inflate(R.layout.row_order_channel, null);
			final ViewHolder holder = new ViewHolder();
			holder.channelicon_imageView = (ImageView) rowView.findViewById(R.id.channelicon_imageView);
			holder.channelname_textView = (TextView) rowView.findViewById(R.id.channelname_textView);
			rowView.setTag(holder);
		}

		// Both new and recycled cells reach here with the holder in their tag.
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.channelname_textView.setText(channel_info.getChannelName());
		// The view keeps the URL it now waits for, so a late answer for another URL leaves it alone.
		holder.channelicon_imageView.setImageResource(R.drawable.placeholder_small);
		holder.channelicon_imageView.setTag(channel_info.getLogo());
		// With no logo the cell keeps the placeholder and no request is made.
		if (channel_info.getLogo() != null) {
			imageLoader.get(channel_info.getLogo(), new ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (channel_info.getLogo().equals(holder.channelicon_imageView.getTag()))
						holder.channelicon_imageView.setImageResource(R.drawable.placeholder_small);
				}

				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					// ImageLoader first answers a miss at once with a null bitmap; only a real
					// bitmap for the awaited URL is shown.
					if (response.getBitmap() != null && channel_info.getLogo().equals(holder.channelicon_imageView.getTag())) {
						holder.channelicon_imageView.setImageBitmap(response.getBitmap());
					}
				}
			});
		}
		return rowView;
	}
}
