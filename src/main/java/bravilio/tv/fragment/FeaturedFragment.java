/*
 * Fills a featured-event card from the fragment arguments: a title, a subtitle of channel name
 * with local start and end times, three MeterLayout values, and an image loaded through the shared
 * Volley ImageLoader. The card background follows the "dark_theme" preference, and a click on the
 * card opens EventDetailsActivity with the event id. Start and end times arrive as UTC text in
 * yyyy-MM-dd HH:mm:ss form and pass through fmtUTCtoGMT and then fmtDate to become local HH:mm.
 */
package bravilio.tv.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.activity.EventDetailsActivity;
import bravilio.tv.custom.MeterLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FeaturedFragment extends Fragment 
{

	private ImageLoader imageLoader;
	private Bundle bundle;
	private LayoutInflater inflator;
	private SharedPreferences prefs;
	private LinearLayout info_layout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		bundle = getArguments();
		imageLoader = MainApplication.getInstance().getImageLoader();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v =  inflater.inflate(R.layout.fragment_featured, container, false);
		inflator = getActivity().getLayoutInflater();
		// This is the same "bravilio.tv" preferences file that TimerLayout writes its marker
		// position to; only "dark_theme" is read here, defaulting to false, which selects the
		// light background.
		prefs = getActivity().getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		info_layout = (LinearLayout) v.findViewById(R.id.info_layout);

		boolean is_darktheme = prefs.getBoolean("dark_theme",false);
		if(is_darktheme)
		{
			info_layout.setBackgroundResource(R.drawable.featured_bottom_round_dark);
		}
		else
		{
			info_layout.setBackgroundResource(R.drawable.featured_bottom_round_light);
		}

		final String id_evento = bundle.getString("id_evento");
		String titulo = bundle.getString("titulo");
		String img_url = bundle.getString("imagen");
		String nombre_canal = bundle.getString("nombre_canal");
		String fecha_inicio = bundle.getString("fecha_inicio");
		String fecha_fin = bundle.getString("fecha_fin");

		// getInt gives 0 for any missing key.
		int afinidad = bundle.getInt("afinidad");
		int audiencia = bundle.getInt("audiencia");
		int buaalacitos = bundle.getInt("buaalacitos");

		Log.i("Fragment oncreateView", titulo);

		String start_date = fmtDate(fecha_inicio);
		String end_date = fmtDate(fecha_fin);
		
		// With channel "News" and local times 20:00 and 21:30, this reads "News | 20:00-21:30".
		String subtitle = nombre_canal+" | "+start_date+"-"+end_date;

		final ImageView fthumb_imageview = (ImageView) v.findViewById(R.id.fthumb_imageView);
		TextView title_textView = (TextView) v.findViewById(R.id.title_textView);
		TextView channelname_textView = (TextView) v.findViewById(R.id.channelname_textView);

		MeterLayout meterView_one = (MeterLayout) v.findViewById(R.id.meterView_one);
		MeterLayout meterView_two = (MeterLayout) v.findViewById(R.id.meterView_two);
		MeterLayout meterView_three = (MeterLayout) v.findViewById(R.id.meterView_three);

		title_textView.setText(titulo);
		channelname_textView.setText(subtitle); 

		meterView_one.setProgress(audiencia,1);
		meterView_two.setProgress(afinidad,0);
		meterView_three.setProgress(buaalacitos,3);

		LinearLayout main_layout = (LinearLayout) v.findViewById(R.id.main_layout);

		main_layout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent in = new Intent(getActivity(), EventDetailsActivity.class);
				// Starts EventDetailsActivity with the event id; overridePendingTransition then
				// sets the slide animation for that start.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("id_evento", id_evento);
				getActivity().startActivity(in);
				getActivity().overridePendingTransition(R.anim.right_in,R.anim.left_out);
			}
		});

		// Without an image URL no request is made; Volley may first answer with a null bitmap, so
		// onResponse checks for it.
		if(img_url != null)
		{
			imageLoader.get(img_url, new ImageLoader.ImageListener() 
			{
				@Override
				public void onErrorResponse(VolleyError arg0){
					fthumb_imageview.setImageResource(R.drawable.placeholder_small);
				}
				@Override 
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1)
				{
					if(response.getBitmap() != null)
					{
						fthumb_imageview.setImageBitmap(response.getBitmap());
					}
				}
			}); 
		}

		return v;
	}
	
	/**
	 * Works in two passes: fmtUTCtoGMT returns the local time as a full yyyy-MM-dd HH:mm:ss
	 * string, which is parsed again in the default zone and cut to HH:mm. For example, 18:30:00
	 * UTC in a zone three hours behind becomes 15:30.
	 */
	private String fmtDate(String date)
	{
		String local_time = fmtUTCtoGMT(date);
	
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat tfmt = new SimpleDateFormat("HH:mm");
		Date inputDate = null;
		try 
		{
			inputDate = fmt.parse(local_time);
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		String dateString = tfmt.format(inputDate);
		return dateString;
	}

	/**
	 * One formatter does the conversion: it parses with its zone set to UTC, then switches to the
	 * device default zone before formatting, so the wall-clock text shifts by the zone offset.
	 */
	private String fmtUTCtoGMT(String date)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC")); 
		Date inputDate = null;
		try 
		{
			inputDate = fmt.parse(date);
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		fmt.setTimeZone(TimeZone.getDefault());	
		String formattedDate = fmt.format(inputDate);
		return formattedDate;
	}

	/**
	 * Attaches the bundle that onCreate reads; every field shown on the card comes from it.
	 */
	public static FeaturedFragment newInstance(Bundle args){
		FeaturedFragment fragmentFirst = new FeaturedFragment();
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}
}
