/*
 * Binds ChannelData to grid cells showing logo and name, reusing cells through a ViewHolder and
 * loading logos through the shared ImageLoader. Each bind stamps the cell's id with its position
 * and makes it visible again, which the drag started on long press relies on.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.content.ClipData;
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
 * Channel cells of the profile editor's grids. A cell's id is its position in this list; a long
 * press starts a drag with the cell as local state and hides it, and the grids' drag listeners
 * move the channel.
 */
public class AllChannelsAdaptor extends ArrayAdapter<ChannelData> {

	private final Activity context;
	private final ArrayList<ChannelData> list;
	private ImageLoader imageLoader;

	static class ViewHolder {
		public ImageView channellogo_imageView;
		public TextView channelname_textView;
	}

	public AllChannelsAdaptor(Activity context, ArrayList<ChannelData> list) {
		super(context, R.layout.row_channel_grid, list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		ChannelData channel_info = list.get(position);
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.row_channel_grid, null);
			ViewHolder holder = new ViewHolder();
			holder.channellogo_imageView = (ImageView) rowView.findViewById(R.id.channellogo_imageView);
			holder.channelname_textView = (TextView) rowView.findViewById(R.id.channelname_textView);
			rowView.setTag(holder);
			// Set once per inflated cell; it reads the id at press time, so a recycled cell still
			// sends its current position.
			rowView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The clip text is the position as a string, for example "4" for the fifth
					// cell; the cell view itself travels as local state.
					v.startDrag(ClipData.newPlainText("channel", String.valueOf(v.getId())), new View.DragShadowBuilder(v), v, 0);
					// Hidden so only the drag shadow shows where the cell was.
					v.setVisibility(View.INVISIBLE);
					return true;
				}
			});
		}

		final ViewHolder holder = (ViewHolder) rowView.getTag();
		rowView.setId(position);
		// A cell hidden by an earlier drag comes back visible when it is bound again.
		rowView.setVisibility(View.VISIBLE);
		holder.channelname_textView.setText(channel_info.getChannelName());
		// The view keeps the URL it now waits for, so a late answer for another URL leaves it alone.
		holder.channellogo_imageView.setImageResource(R.drawable.placeholder_small);
		String logo_url = channel_info.getLogo();
		holder.channellogo_imageView.setTag(logo_url);
		if (logo_url != null) {
			imageLoader.get(logo_url, new ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (logo_url.equals(holder.channellogo_imageView.getTag()))
						holder.channellogo_imageView.setImageResource(R.drawable.placeholder_small);
				}

				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					// A null bitmap is the immediate answer of a load still in flight; the
					// placeholder stays until the real one.
					if (response.getBitmap() != null && logo_url.equals(holder.channellogo_imageView.getTag())) {
						holder.channellogo_imageView.setImageBitmap(response.getBitmap());
					}
				}
			});
		}
		return rowView;
	}
}
