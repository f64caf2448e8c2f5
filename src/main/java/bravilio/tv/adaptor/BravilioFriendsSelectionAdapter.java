/*
 * Shows friends as selectable rows and reports each change to listeners in the same process.
 * getView reuses a ViewHolder stored as the row's tag. It fills the name and meter, loads a
 * profile picture through the app-wide Volley ImageLoader and draws the checkbox from the item's
 * checked flag. The click handler writes the new flag straight into the list passed to the
 * constructor. sendBroadcast then sends every item, checked or not, and redraws the rows. The
 * dark-theme choice is read once in the constructor, so a later change to it only shows in a newly
 * built adapter.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for picking friends. A tap on a row flips that friend's checked flag and broadcasts the
 * whole list locally under ACTION_BRAVILIO_FRIENDS_SELECTION.
 */
public class BravilioFriendsSelectionAdapter extends ArrayAdapter<FriendData> {

	private final Activity context;
	private final List<FriendData> list;
	private ImageLoader imageLoader;
	private SharedPreferences prefs;
	private boolean is_darktheme;
	
	/**
	 * A receiver has to register for this exact string with LocalBroadcastManager to get the
	 * selection. The extra holds unchecked friends too, told apart only by isChecked.
	 */
	private static final String ACTION_BRAVILIO_FRIENDS_SELECTION = "action_bravilio_friends_selection";

	public BravilioFriendsSelectionAdapter(Activity context,
			List<FriendData> list) {
		super(context, R.layout.row_bravilio_friends_selection, list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
		prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		// With no "dark_theme" key stored, every row gets the light shadow background.
		is_darktheme = prefs.getBoolean("dark_theme", false);
	}

	/**
	 * Holds the looked-up child views of one row so a recycled row skips the findViewById calls.
	 */
	static class ViewHolder {
		public LinearLayout block_layout;
		public CircularImageView profile_imageView;
		public TextView title_textView;
		public MeterLayout meterView;
		public CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		// The value is final so the click listener created below toggles the friend shown in this
		// row.
		final FriendData friend_info = list.get(position);
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_bravilio_friends_selection,
					null);
			// configure view holder
			final ViewHolder holder = new ViewHolder();
			holder.block_layout = (LinearLayout) rowView
					.findViewById(R.id.block_layout);
			holder.profile_imageView = (CircularImageView) rowView
					.findViewById(R.id.profile_imageView);
			holder.title_textView = (TextView) rowView
					.findViewById(R.id.title_textView);
			holder.meterView = (MeterLayout) rowView
					.findViewById(R.id.meterView);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);

			rowView.setTag(holder);
		}

		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title_textView.setText(friend_info.getName());
		holder.meterView.setProgress(friend_info.getProgress(), 2);
		// The URL depends only on the friend's Facebook id, and this exact string is what the
		// listener compares with the view's tag.
		String facebook_profilepic = "https://graph.facebook.com/"
				+ friend_info.getFacebookId() + "/picture?type=large";
		// A recycled row drops the last friend's picture, and the view keeps the URL it now waits
		// for, so a late answer for another URL leaves it alone.
		holder.profile_imageView.setImageResource(R.drawable.placeholder_small);
		holder.profile_imageView.setTag(facebook_profilepic);
		this.imageLoader.get(facebook_profilepic, 
				new ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (facebook_profilepic.equals(holder.profile_imageView.getTag()))
							holder.profile_imageView
									.setImageResource(R.drawable.placeholder_small);
					}

					@Override
					public void onResponse(ImageContainer response,
							boolean isImmediate) {
						// Volley can call onResponse at once with a null bitmap while the request
						// is still in flight. Skipping that call leaves the placeholder in
						// place.
						if (response.getBitmap() != null && facebook_profilepic.equals(holder.profile_imageView.getTag())) {
							holder.profile_imageView.setImageBitmap(response
									.getBitmap());
						}

					}
				});
		if (is_darktheme) {
			holder.block_layout.setBackgroundResource(R.drawable.bg_dark_shadow);
		} else {
			holder.block_layout.setBackgroundResource(R.drawable.bg_light_shadow);
		}
		// INVISIBLE keeps the checkbox's space, so rows do not shift when a friend is ticked. Both
		// branches set the state, so a recycled row never shows the previous friend's tick.
		if (friend_info.isChecked()) {
			holder.checkBox.setChecked(true);
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		// A new listener is set on every bind, so a recycled row's block always toggles the friend
		// it now shows.
		holder.block_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox was just set from the flag, so it mirrors isChecked: a ticked row
				// turns the flag false, an unticked one true.
				if (holder.checkBox.isChecked()) {
					friend_info.setChecked(false);
				} else {
					friend_info.setChecked(true);
				}
				sendBroadcast();
			}
		});

		return rowView;
	}

	/**
	 * This runs on every tap, so each change sends the whole list again rather than only the
	 * toggled friend.
	 */
	protected void sendBroadcast() {
		Intent intent = new Intent(ACTION_BRAVILIO_FRIENDS_SELECTION);
		// An ArrayList matches the Serializable overload of putExtra. It holds the same FriendData
		// objects, not copies of them.
		ArrayList<FriendData> itemsList = new ArrayList<FriendData>();
		for (int i = 0; i < list.size(); i++) {
			itemsList.add(list.get(i));
		}
		// Data you need to pass to activity
		intent.putExtra("selected_data", itemsList);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		// Redrawing makes getView show or hide the checkbox for the new flag. Without it the tick
		// would not change until the row was bound again.
		notifyDataSetChanged();
	}

}
