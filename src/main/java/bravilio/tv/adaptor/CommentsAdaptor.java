/*
 * Shows activity on a program: who acted, what they did, an optional comment and their profile
 * picture. getView reuses a ViewHolder and turns the entry's type code into a localized line with
 * getAction. It hides the comment box when there is no comment. The picture loads through the
 * shared Volley ImageLoader and is written only while the row still waits for that URL. The
 * dark-theme flag, read once in the constructor, picks both the comment box background and the row
 * colour.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.object.CommentData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.List;

public class CommentsAdaptor extends ArrayAdapter<CommentData> {

	private final Activity context;
	private final List<CommentData> list;
	private ImageLoader imageLoader;
	private SharedPreferences prefs;
	private boolean is_darktheme;

	public CommentsAdaptor(Activity context, List<CommentData> list) {
		super(context, R.layout.comments_list_item, list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
		prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
	}

	static class ViewHolder {
		public TextView title_textView;
		public TextView subtitle_textView;
		public TextView comment_textView;
		public ImageView thumb_imageview;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		final CommentData comment_info = list.get(position);
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.comments_list_item, null);
			// configure view holder
			final ViewHolder holder = new ViewHolder();
			holder.title_textView = (TextView) rowView
					.findViewById(R.id.title_textView);
			holder.subtitle_textView = (TextView) rowView
					.findViewById(R.id.subtitle_textView);
			holder.comment_textView = (TextView) rowView
					.findViewById(R.id.comment_textView);
			holder.thumb_imageview = (ImageView) rowView
					.findViewById(R.id.thumb_imageview);

			rowView.setTag(holder);
		}

		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title_textView.setText(comment_info.getTitle());
		// getTipo supplies the raw type code, which getAction maps to one of three resource
		// strings.
		holder.subtitle_textView.setText(getAction(comment_info.getTipo()));
		holder.comment_textView.setText(comment_info.getComment());
		// A missing comment arrives as the text "null" or as an empty string, and both hide the
		// box with GONE so it takes no space. Visibility is set on every bind because a recycled
		// row may have had it hidden.
		if (comment_info.getComment().equals("null") || comment_info.getComment().equals("")) {
			holder.comment_textView.setVisibility(TextView.GONE);
		} else {
			holder.comment_textView.setVisibility(TextView.VISIBLE);
		}

		// The URL depends only on the Facebook id, so entries from the same person share one URL
		// and the tag check treats them alike.
		String facebook_profilepic = "https://graph.facebook.com/"
				+ comment_info.getFacebookId() + "/picture?type=large";
		// A recycled row drops the last commenter's picture, and the view keeps the URL it now
		// waits for, so a late answer for another URL leaves it alone.
		holder.thumb_imageview.setImageResource(R.drawable.placeholder_small);
		holder.thumb_imageview.setTag(facebook_profilepic);
		imageLoader.get(facebook_profilepic,
				new ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (facebook_profilepic.equals(holder.thumb_imageview.getTag()))
							holder.thumb_imageview
									.setImageResource(R.drawable.placeholder_small);
					}

					@Override
					public void onResponse(ImageContainer response,
							boolean isImmediate) {
						if (response.getBitmap() != null && facebook_profilepic.equals(holder.thumb_imageview.getTag())) {
							holder.thumb_imageview.setImageBitmap(response
									.getBitmap());
						}

					}
				});

		// Row and comment box colours are set together, so the box always sits on a background of
		// the same theme.
		if (is_darktheme) {
			holder.comment_textView.setBackgroundResource(R.drawable.comment_bg_dark);
			rowView.setBackgroundColor(Color.BLACK);
		} else {
			holder.comment_textView.setBackgroundResource(R.drawable.comment_bg_light);
			rowView.setBackgroundColor(Color.WHITE);
		}
		return rowView;
	}

	/**
	 * The code is compared with equals, so it must be non-null. For example "me_gusta" gives the
	 * likes_this_program string. Any other code yields a single space instead of the code itself.
	 */
	private String getAction(String action) {
		String action_text;
		if (action.equals("me_gusta")) {
			action_text = context.getString(R.string.likes_this_program);
		} else if (action.equals("comentario")) {
			action_text = context.getString(R.string.comment_this_program);
		} else if (action.equals("favorito")) {
			action_text = context.getString(R.string.favorite_this_program);
		} else {
			action_text = " ";
		}
		return action_text;
	}

}
