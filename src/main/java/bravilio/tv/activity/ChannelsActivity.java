/*
 * Lists the user's channel profiles in a grid loaded from the remote service and opens
 * NewChannelProfileActivity to create or edit one. onCreate wires the grid and the create button,
 * themes the header and calls getAvalibleProfiles. That method posts a Volley request, rebuilds
 * myprofiles_list from the reply and hands off to fillProfileData, which refreshes the grid and
 * the empty or error message. Both launches use request code 20, and onActivityResult reloads the
 * whole list when that screen returns RESULT_OK. A rightward fling anywhere on the screen acts
 * like the back button.
 */
package bravilio.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.adaptor.ChannelsProfileAdaptor;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.ChannelProfileData;
import bravilio.tv.utility.ThemeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsActivity extends Activity {
	
	private GestureDetectorCompat gestureDetectorCompat;
	private SharedPreferences prefs;	
	/**
	 * Set once from the "dark_theme" preference; it only picks the header drawable.
	 */
	private boolean is_darktheme = false;
	private LayoutInflater inflator;
	private LinearLayout header_layout;
	private FrameLayout loader_layout,empty_layout;
	/**
	 * Sits inside empty_layout and switches between the "no profiles" text and the load-failure
	 * text.
	 */
	private TextView empty_textView;
	/**
	 * Given to channelsprofile_adaptor at creation and only cleared and refilled in place, never
	 * reassigned.
	 */
	private ArrayList<ChannelProfileData> myprofiles_list;
	private GridView profiles_gridView;
	private ChannelsProfileAdaptor channelsprofile_adaptor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_channels);
		
		myprofiles_list = new ArrayList<ChannelProfileData>();
		prefs = getSharedPreferences("bravilio.tv", MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
		inflator = getLayoutInflater();
		
		TextView createprofile_textView = (TextView)findViewById(R.id.createprofile_textView);
		profiles_gridView = (GridView)findViewById(R.id.profiles_gridView);
		
		gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());
		header_layout = (LinearLayout)findViewById(R.id.header_layout);
		loader_layout = (FrameLayout)findViewById(R.id.loader_layout);
		empty_layout = (FrameLayout)findViewById(R.id.empty_layout);
		empty_textView = (TextView)findViewById(R.id.empty_textView);
		
		channelsprofile_adaptor = new ChannelsProfileAdaptor(ChannelsActivity.this, myprofiles_list);
		profiles_gridView.setAdapter(channelsprofile_adaptor);
		
		profiles_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes myprofiles_list, the same list the grid adapter was built from.
				ChannelProfileData profile_info = myprofiles_list.get(position);
				Intent in = new Intent(ChannelsActivity.this, NewChannelProfileActivity.class);
				// Edit launch: new_profile is false, and the profile's id, name and channel list
				// travel as extras; the create button below sends only new_profile true.
				in.putExtra("new_profile", false);
				in.putExtra("profile_id", profile_info.getId());
				in.putExtra("profile_name", profile_info.getTitle());
				in.putExtra("profile_list", profile_info.getChannelsList());
				// Request code 20 must match the check in onActivityResult, or the grid will not
				// reload after an edit.
				startActivityForResult(in, 20);
			}
		});
		
		createprofile_textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(ChannelsActivity.this, NewChannelProfileActivity.class);
				in.putExtra("new_profile", true);
				startActivityForResult(in, 20);
			}
		});
		 
		if(is_darktheme)
		{
			header_layout.setBackgroundResource(R.drawable.header_rect_dark);
		}
		else
		{
			header_layout.setBackgroundResource(R.drawable.header_rect_light);
		}
		
		// Called last because its callbacks rely on the views and adapter set up above.
		getAvalibleProfiles();
	}

	private void getAvalibleProfiles() {
				String request_tag = "get_profiles";
				
				// Every outcome path below hides the loader again: success through
				// fillProfileData, and failure in the catch or error listener.
				loader_layout.setVisibility(View.VISIBLE);
				StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://service.example/1.2/operacion.php" + NewRequest(),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String responce) {
								if (responce != null) {
									Log.i("Responce", responce.toString());
									// Cleared first so each reply replaces the previous profiles
									// rather than appending to them.
									myprofiles_list.clear();
									try {
										JSONObject jobj = new JSONObject(responce);
										// The value is discarded; the call only throws
										// JSONException when the key is absent, which sends
										// control to the catch.
										jobj.getString("mensaje_error");
											
										JSONArray resultados = jobj.getJSONArray("resultados");
										
										JSONObject robj = resultados.getJSONObject(0);
										// Here respuesta is itself the array of profiles, read
										// from the first element of resultados.
										JSONArray rarray = robj.getJSONArray("respuesta");
										
										for (int i = 0; i < rarray.length(); i++)
										{
											JSONObject obj = rarray.getJSONObject(i);
											JSONArray canalesarray = obj.getJSONArray("canales");
											ArrayList<String> canales = new ArrayList<String>();
											for (int j = 0; j < canalesarray.length(); j++) 
											{
												// Each channel entry is turned into text with
												// toString, so a numeric 5 and a string "5" both
												// become "5".
												canales.add(canalesarray.get(j).toString());
											}
										// id, nombre and imagen are read with getString, so a
										// profile missing any of them throws and ends the loop.
										myprofiles_list.add(new ChannelProfileData(obj.getString("id"), obj.getString("nombre"), obj.getString("imagen"), canales));
										}
										fillProfileData();
									} 
									catch (JSONException e) 
									{
										// A parse failure only swaps in the error message; the
										// adapter is not notified here.
										loader_layout.setVisibility(View.GONE);
										empty_layout.setVisibility(View.VISIBLE);
										empty_textView.setText(R.string.unable_to_load_data);
										e.printStackTrace();
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.i("Responce", error.toString());
								loader_layout.setVisibility(View.GONE);
								// A network or server error shows the same message as a parse
								// failure.
								empty_layout.setVisibility(View.VISIBLE);
								empty_textView.setText(R.string.unable_to_load_data);
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						// This getFeilds call passes only the operation name "getPerfilesCanales"
						// with no JSON payload; the result is sent as the form field "peticion".
						params.put("peticion", new AppConstants().getFeilds("getPerfilesCanales"));
						return params;
					}
				};
				// Each attempt may take up to 60000 ms, with Volley's default retry count and
				// backoff multiplier.
				jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}
	
	/**
	 * Both branches hide the loader and notify the adapter; the "no profiles" text is set only
	 * when the list is empty.
	 */
	protected void fillProfileData() {
		if(myprofiles_list.size() > 0)
		{
			loader_layout.setVisibility(View.GONE);
			empty_layout.setVisibility(View.GONE);
			channelsprofile_adaptor.notifyDataSetChanged();
		}
		else
		{
			loader_layout.setVisibility(View.GONE);
			empty_layout.setVisibility(View.VISIBLE);
			empty_textView.setText(R.string.you_have_not_created_channel_profiles);
			channelsprofile_adaptor.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled editor or any other request code leaves the current grid as it is.
		if(resultCode == RESULT_OK && requestCode == 20)
		{
			getAvalibleProfiles();
		}
	}
	
	private String NewRequest() {
		String uuid = UUID.randomUUID().toString();
		// Adds a fresh random UUID as the "request" query parameter, so each call has a different
		// URL.
		String request = "?request=" + uuid;
		return request;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Child views receive the event first; the value from super is ignored and the gesture
		// detector's result is returned.
		super.dispatchTouchEvent(ev);
		return gestureDetectorCompat.onTouchEvent(ev);
	}
	
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			float SWIPE_MAX_OFF_PATH = 700;
			float SWIPE_MIN_DISTANCE = 400;
			float SWIPE_THRESHOLD_VELOCITY = 400;
			if (Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH) 
			{
			    return false;
			}
			if(event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
			{
			   onBackPressed();
			}  
			return false;
		}
		

	}
	
}
