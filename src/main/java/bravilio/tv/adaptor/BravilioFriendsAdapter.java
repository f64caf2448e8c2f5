/*
 * Lists friends with their name, a friend-affinity gauge and their public Facebook profile
 * picture, recycling rows through a ViewHolder. The dark or light row background follows the
 * dark_theme preference as read when the adapter is built.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.custom.CircularImageView;
import bravilio.tv.custom.MeterLayout;
import bravilio.tv.object.FriendData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.List;

public class BravilioFriendsAdapter extends ArrayAdapter<FriendData> {

	private final Activity context;
	private final List<FriendData> list;
	private ImageLoader imageLoader;
	/**
	 * Read once in the constructor; a theme switch shows in rows only after a new adapter is
	 * created.
	 */
	private SharedPreferences prefs;
	private boolean is_darktheme;

	public BravilioFriendsAdapter(Activity context, List<FriendData> list) {
		super(context, R.layout.row_bravilio_friends, list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
		prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
	}

	static class ViewHolder {
		public LinearLayout block_layout;
		public CircularImageView profile_imageView;
		public TextView title_textView;
		public MeterLayout meterView;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		final FriendData friend_info = list.get(position);
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_bravilio_friends, null);
			// Views are looked up only when a row is first inflated and kept in its tag for reuse.
			ViewHolder holder = new ViewHolder();
			holder.block_layout = (LinearLayout) rowView.findViewById(R.id.block_layout);
			holder.profile_imageView = (CircularImageView) rowView.findViewById(R.id.profile_imageView);
			holder.title_textView = (TextView) rowView.findViewById(R.id.title_textView);
			holder.meterView = (MeterLayout) rowView.findViewById(R.id.meterView);
			rowView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title_textView.setText(friend_info.getName());
		// Type 2 selects the friend colour; MeterLayout clamps the value to 0-100 and shows it as
		// a percentage.
		holder.meterView.setProgress(friend_info.getProgress(), 2);
		// Built from the friend's Facebook id with type=large, so the URL is never null and every
		// bind asks the loader; repeated URLs can be served from the 20-entry bitmap cache.
		String facebook_profilepic = "https://graph.facebook.com/" + friend_info.getFacebookId() + "/picture?type=large";
		// A recycled row drops the last picture, and the view keeps the URL it now waits for, so a
		// late answer for another URL leaves it alone.
		holder.profile_imageView.setImageResource(R.drawable.placeholder_small);
		holder.profile_imageView.setTag(facebook_profilepic);
		// On a cache miss the loader first calls onResponse at once with a null bitmap, which is
		// skipped.
		this.imageLoader.get(facebook_profilepic, new ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (facebook_profilepic.equals(holder.profile_imageView.getTag()))
					holder.profile_imageView.setImageResource(R.drawable.placeholder_small);
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null && facebook_profilepic.equals(holder.profile_imageView.getTag())) {
					holder.profile_imageView.setImageBitmap(response.getBitmap());
				}
			}
		});
		// Both branches set a background, so a recycled row never keeps the other theme's one.
		if (is_darktheme) {
			holder.block_layout.setBackgroundResource(R.drawable.bg_dark_shadow);
		} else {
			holder.block_layout.setBackgroundResource(R.drawable.bg_light_shadow);
		}
		return rowView;
	}
}
