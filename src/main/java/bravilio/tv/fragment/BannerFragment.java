/*
 * Shows two banner images fetched through the application's shared Volley ImageLoader. Image URLs,
 * click types and click targets come from the fragment arguments or, when there are no arguments,
 * from built-in defaults. A click on either banner opens its target with ACTION_VIEW when its type
 * is "url", or builds a YouTube watch address when it is "youtube"; any other type does nothing.
 */
package bravilio.tv.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class BannerFragment extends Fragment 
{
	private String  bannerone_url; 
	private ImageLoader imageLoader; 
	private ImageView bannerone_imageView;
	private ImageView bannertwo_imageView;
	private String bannertwo_url;
	private String url_one;
	private String tipo_one;
	private String url_two;
	private String tipo_two;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The loader comes from the application singleton and must be set here because
		// onCreateView uses it.
		imageLoader = MainApplication.getInstance(). getImageLoader(); 	
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v =  inflater.inflate(R.layout.fragment_banner, container, false);
	
		bannerone_imageView = (ImageView) v.findViewById(R.id.bannerone_imageView);
		bannertwo_imageView = (ImageView) v.findViewById(R.id.bannertwo_imageView);
		
		Bundle bundle = getArguments();
		
		// With no arguments at all, the fallback types are empty and match neither branch, so
		// clicks do nothing.
		if(bundle != null)
		{
			bannerone_url = bundle.getString("imgurl_one");
			bannertwo_url = bundle.getString("imgurl_two");
			tipo_one = bundle.getString("tipo_one");
			tipo_two = bundle.getString("tipo_two");
			url_one = bundle.getString("url_one");
			url_two = bundle.getString("url_two");
		}
		else
		{
			bannerone_url = "http://media.example/1.1.1/funciones/recortarImagenes.php?src=http://media.example/1.1.1/contenidos/banners/imagenes/logo_main.png&h=230&w=330&zc=1";
			bannertwo_url = "http://media.example/1.1.1/funciones/recortarImagenes.php?src=http://media.example/1.1.1/contenidos/banners/imagenes/logo_partner.png&h=230&w=330&zc=1";
			tipo_one = "";
			tipo_two = "";
			url_one = "";
			url_two = "";
		}
		// Volley may call onResponse at once with a null bitmap on a cache miss and again when the
		// download finishes, hence the null check.
		imageLoader.get(bannerone_url, new ImageLoader.ImageListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A failed download shows the small placeholder instead.
				bannerone_imageView.setImageResource(R.drawable.placeholder_small);
			}
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
			{
				if(response.getBitmap() != null)
				{
					bannerone_imageView.setImageBitmap(response.getBitmap());
				}
			}
		});
		
		imageLoader.get(bannertwo_url, new ImageLoader.ImageListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				bannertwo_imageView.setImageResource(R.drawable.placeholder_small);
			}
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
			{
				if(response.getBitmap() != null)
				{
					bannertwo_imageView.setImageBitmap(response.getBitmap());
				}
			}
		});
		
		
		bannerone_imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// For "url" the stored value is opened as given; for "youtube" it is taken as a
				// video id and appended after "watch?v=" in the address built below.
				if(tipo_one.equals("url"))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url_one));
					startActivity(i);
				}
				else if(tipo_one.equals("youtube"))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					String yt_url = "http://www.youtube.com/watch?v="+url_one;
					i.setData(Uri.parse(yt_url));
					startActivity(i);
				}
			}
		});
		
		bannertwo_imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				// Same dispatch as the first banner, using tipo_two and url_two.
				if(tipo_two.equals("url"))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url_two));
					startActivity(i);
				}
				else if(tipo_two.equals("youtube"))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					String yt_url = "http://www.youtube.com/watch?v="+url_two;
					i.setData(Uri.parse(yt_url));
					startActivity(i);
				}
			}
		});
		return v;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();  
	}
}
