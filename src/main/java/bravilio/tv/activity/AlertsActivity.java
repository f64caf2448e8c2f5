/*
 * Shows the user's alerts in a list fetched from a remote service, and lets the user delete an
 * alert or leave the screen with a rightward swipe. onCreate themes the header, binds AlertAdaptor
 * to alerts_list and calls getAlerts. getAlerts posts a Volley request and refills alerts_list
 * from the JSON reply, then fillData refreshes the list and the empty view. alerts_list is shared
 * by the adapter, the parse callback and the broadcast receiver, and each change to it is followed
 * by fillData. A local "remove_alert" broadcast, handled only between onResume and onPause, drops
 * an entry locally and sends a matching delete request to the service.
 */
package bravilio.tv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.adaptor.AlertAdaptor;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.AlertData;
import bravilio.tv.object.ScheduleData;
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

public class AlertsActivity extends Activity{
	
	private GestureDetectorCompat gestureDetectorCompat;
	private SharedPreferences prefs;	
	/**
	 * Read once in onCreate from the "dark_theme" preference; it only chooses the header
	 * background.
	 */
	private boolean is_darktheme = false;
	
	private LinearLayout header_layout;
	private ListView alerts_listview;
	/**
	 * Passed to alert_adaptor at creation and never reassigned; every update clears, adds or
	 * removes in place on this same instance.
	 */
	private ArrayList<AlertData> alerts_list;
	private AlertAdaptor alert_adaptor;
	private ArrayList<ScheduleData> schedule_list;
	/**
	 * loader_layout is shown while the fetch is in flight; empty_layout is shown when alerts_list
	 * has no entries.
	 */
	private FrameLayout empty_layout,loader_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so whatever ThemeHelper applies is in place when the layout
		// inflates.
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_alerts);
		
		prefs = getSharedPreferences("bravilio.tv", MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
			
		alerts_list = new ArrayList<AlertData>();
		gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());
		
		header_layout = (LinearLayout)findViewById(R.id.header_layout);
		loader_layout = (FrameLayout)findViewById(R.id.loader_layout);
		empty_layout = (FrameLayout)findViewById(R.id.empty_layout);
		alerts_listview = (ListView)findViewById(R.id.alerts_listview);
		alert_adaptor = new AlertAdaptor(AlertsActivity.this, alerts_list);
		alerts_listview.setAdapter(alert_adaptor);
		 
		if(is_darktheme)
		{
			header_layout.setBackgroundResource(R.drawable.header_rect_dark);
		}
		else
		{
			header_layout.setBackgroundResource(R.drawable.header_rect_light);
		}		
		
		// Called last because its callbacks use loader_layout, empty_layout and the adapter set up
		// above.
		getAlerts();
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // Paired with the unregister in onPause on the same mMessageReceiver instance, so removal
	  // broadcasts are handled only while the activity is in the foreground.
	  LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("remove_alert"));
	}
	
	@Override
    protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
    }

	private void getAlerts() {
		String request_tag = "get_alerts";
		
		// The loader stays visible until one of the callbacks below hides it.
		loader_layout.setVisibility(View.VISIBLE);
			StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
					"https://service.example/1.2/operacion.php" + NewRequest(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String responce) {
							if (responce != null) {
								Log.i("Responce", responce.toString());
								// Cleared before parsing so each reply replaces the old contents;
								// if parsing throws partway, the entries added before the error
								// stay and fillData still runs.
								alerts_list.clear();
								try {
									JSONObject jobj = new JSONObject(responce);
									// The value is discarded; the call only throws JSONException
									// when the key is absent, which sends control to the catch.
									jobj.getString("mensaje_error");
										
									JSONArray resultados = jobj.getJSONArray("resultados");
										
									// Only the first element of resultados is read, and the alerts
									// sit under its respuesta.alertas.
									JSONObject robj = resultados.getJSONObject(0);
									JSONObject tobj = robj.getJSONObject("respuesta");
									JSONArray alertas = tobj.getJSONArray("alertas");
									
									for (int i = 0; i < alertas.length(); i++) 
									{
										JSONObject obj = alertas.getJSONObject(i);
										// Every field is read with getString, so one alert missing
										// any key throws and ends the loop at that entry.
										alerts_list.add(new AlertData(obj.getString("tipo_elemento"), obj.getString("id_evento"), obj.getString("antelacion"), obj.getString("id_programa"), obj.getString("temporada"), obj.getString("episodio"), obj.getString("titulo"), obj.getString("fecha_inicio"), obj.getString("imagen")));
									}
									
									fillData();
									
								} catch (JSONException e) {
									e.printStackTrace();
									fillData();
								}
								loader_layout.setVisibility(View.GONE);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("Responce", error.toString());
							// On a network or server error the list keeps its earlier contents;
							// fillData only resyncs the views.
							fillData();
							loader_layout.setVisibility(View.GONE);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					JSONObject params_obj = new JSONObject();
					try {
						params_obj.put("pagina", "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("peticion", new AppConstants().getFeilds(
							"getAlertas", params_obj));
					return params;
				}
			};
			// Each attempt may take up to 60000 ms, with Volley's default retry count and backoff
			// multiplier.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			MainApplication.getInstance().addToRequestQueue(jsObjRequest,
					request_tag);
		
	}
	
	/**
	 * Both branches notify the adapter; only the visibility of empty_layout depends on whether any
	 * alerts remain.
	 */
	protected void fillData() {
		if(alerts_list.size() > 0)
		{
			empty_layout.setVisibility(View.GONE);			
			alert_adaptor.notifyDataSetChanged();
		}
		else
		{
			empty_layout.setVisibility(View.VISIBLE);
			alert_adaptor.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Comes after finish so the slide animations replace the default exit transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Adds a fresh random UUID as the "request" query parameter, so every call produces a
	 * different URL.
	 */
	private String NewRequest() {
		String uuid = UUID.randomUUID().toString();
		String request = "?request=" + uuid;
		return request;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Child views receive the event first; the value from super is ignored and the gesture
		// detector's result is returned instead.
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
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		
		@Override
		  public void onReceive(Context context, Intent intent) {
		    // Get extra data included in the Intent
		    String message = intent.getStringExtra("message");
		    // position indexes alerts_list as the adapter shows it and defaults to 0 when the
		    // extra is absent.
		    int position = intent.getIntExtra("position", 0);
		    // The event id and type are read before the entry is removed; swapping these two lines
		    // would send the following alert's ids.
		    RemoveAlertTask(alerts_list.get(position).getEventId(), alerts_list.get(position).getTipo());
		    alerts_list.remove(position);
		    // Notifies the adapter so the row disappears, and shows empty_layout once the last
		    // alert is gone.
		    fillData();
		    Log.d("receiver", "Got message: " + message);
		  }
		
		// The callbacks only log, so a failed delete leaves the alert removed locally while it
		// remains on the service.
		private void RemoveAlertTask(final String id_evento, final String tipo_elemento) {
			String request_tag = "remove_alert";
			
				StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
						"https://service.example/1.2/operacion.php" + NewRequest(),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String responce) {
								if (responce != null) {
									Log.i("Responce", responce.toString());
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.i("Responce", error.toString());
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						// The payload carries the event id and element type and is wrapped under
						// the operation name "deleteAlerta".
						JSONObject params_obj = new JSONObject();
						try {
							params_obj.put("id_evento", id_evento);
							params_obj.put("tipo_elemento", tipo_elemento);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						params.put("peticion", new AppConstants().getFeilds(
								"deleteAlerta", params_obj));
						return params;
					}
				};
				jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				MainApplication.getInstance().addToRequestQueue(jsObjRequest,
						request_tag);
			
		}
	};

}
