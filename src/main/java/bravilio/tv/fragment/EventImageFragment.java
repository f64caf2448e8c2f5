/*
 * Shows one event image in a RoundedImageView, loaded through the shared Volley ImageLoader from
 * the "link" argument; newInstance creates the fragment and attaches the argument bundle.
 */
package bravilio.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.custom.RoundedImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class EventImageFragment extends Fragment
{
	private ImageLoader  imageLoader; 
	private Bundle bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// onCreateView reads this bundle without a null check, so the fragment must be given
		// arguments, as newInstance does.
		bundle = getArguments();
		imageLoader = MainApplication.getInstance().getImageLoader(); 	
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View v =  inflater.inflate(R.layout.fragment_eventimages, container, false);

		final RoundedImageView eventthumb_imageview = (RoundedImageView) v.findViewById(R.id.eventthumb_ImageView);
		String img_url = bundle.getString("link");
		String img_source = bundle.getString("fuente");
		
		// Without a link, no request is made and the view keeps its inflated image.
		if(img_url != null)
		{
			imageLoader.get(img_url, new ImageLoader.ImageListener() 
			{
				@Override
				public void onErrorResponse(VolleyError arg0){

					eventthumb_imageview.setImageResource(R.drawable.placeholder_small);
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
				{
					// The first callback may carry a null bitmap before the download completes.
					if(response.getBitmap() != null)
					{
						eventthumb_imageview.setImageBitmap(response.getBitmap());
					}
				}
			}); 
		}
			
		return v;
	}
	
	public static EventImageFragment newInstance(Bundle args){
    	EventImageFragment fragmentFirst = new EventImageFragment();
		fragmentFirst.setArguments(args);
    	return fragmentFirst;
	}
}
