/*
 * Shows three event thumbnails from the "img_urls" argument list, loaded through the shared Volley
 * ImageLoader, and makes each one open EventDetailsActivity with the id at the same position in
 * "id_eventos". Nothing is wired or loaded when the URL list is empty; otherwise positions 0 to 2
 * are read, so both lists need at least three entries.
 */
package bravilio.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.activity.EventDetailsActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class GuideTopFragment extends Fragment
{
	private ImageLoader imageLoader;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// onCreateView reads this bundle and both lists without null checks, so arguments must be
		// supplied, as newInstance does.
		bundle = getArguments();
		imageLoader = MainApplication.getInstance(). getImageLoader(); 			
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View v =  inflater.inflate(R.layout.fragment_guide_top, container, false);

		final ImageView gthumb_one_imageView = (ImageView) v.findViewById(R.id.gthumb_one_imageView);
		final ImageView gthumb_two_imageView = (ImageView) v.findViewById(R.id.gthumb_two_imageView);
		final ImageView gthumb_three_imageView = (ImageView) v.findViewById(R.id.gthumb_three_imageView);

		ArrayList<String> img_urls_array = bundle.getStringArrayList("img_urls");
		final ArrayList<String> id_eventos_array = bundle.getStringArrayList("id_eventos");

		if(img_urls_array.size() > 0)
		{
			// Thumbnail k is paired with id_eventos entry k by position; each id is read at click
			// time from the final list captured above.
			gthumb_one_imageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent in = new Intent(getActivity(), EventDetailsActivity.class);
					// Unlike FeaturedFragment, no transition animation is set after the start.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					in.putExtra("id_evento", id_eventos_array.get(0)); 
					getActivity().startActivity(in);
				}
			});
			
			gthumb_two_imageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent in = new Intent(getActivity(), EventDetailsActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					in.putExtra("id_evento", id_eventos_array.get(1)); 
					getActivity().startActivity(in);
				}
			});
			
			gthumb_three_imageView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent in = new Intent(getActivity(), EventDetailsActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					in.putExtra("id_evento", id_eventos_array.get(2)); 
					getActivity().startActivity(in);
				}
			});
			
			// Volley may first call onResponse with a null bitmap on a cache miss, so only a real
			// bitmap replaces the image; a failure shows the placeholder.
			imageLoader.get(img_urls_array.get(0), new ImageLoader.ImageListener() 
			{
				@Override
				public void onErrorResponse(VolleyError arg0){
					gthumb_one_imageView.setImageResource(R.drawable.placeholder_small);
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
				{
					if(response.getBitmap() != null)
					{
						gthumb_one_imageView.setImageBitmap(response.getBitmap());
					}
				}
			}); 

			// The second and third thumbnails follow the same pattern with positions 1 and 2.
			imageLoader.get(img_urls_array.get(1), new ImageLoader.ImageListener() 
			{
				@Override
				public void onErrorResponse(VolleyError arg0){

					gthumb_two_imageView.setImageResource(R.drawable.placeholder_small);
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
				{
					if(response.getBitmap() != null)
					{
						gthumb_two_imageView.setImageBitmap(response.getBitmap());
					}
				}
			}); 

			imageLoader.get(img_urls_array.get(2), new ImageLoader.ImageListener() 
			{
				@Override
				public void onErrorResponse(VolleyError arg0){

					gthumb_three_imageView.setImageResource(R.drawable.placeholder_small);
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
				{
					if(response.getBitmap() != null)
					{
						gthumb_three_imageView.setImageBitmap(response.getBitmap());
					}
				}
			}); 
		}

		return v;
	}

	/**
	 * Attaches the bundle carrying "img_urls" and "id_eventos" that onCreate reads.
	 */
	public static GuideTopFragment newInstance(Bundle args){
		GuideTopFragment fragmentFirst = new GuideTopFragment();
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}
}
