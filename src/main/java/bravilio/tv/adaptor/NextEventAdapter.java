/*
 * Binds upcoming events to rows. Each row shows a title, a "channel | start-end" subtitle, a
 * TimeHelper status text, two meters, a thumbnail and a channel logo, plus an alarm icon that
 * looks different when the event already has an alert. Tapping the alarm, once the user is signed
 * in, opens a pointer popup. It holds an alert-type spinner, a lead-time spinner and an on/off
 * toggle, preset from the event's stored alert. Saving passes the spinner positions and toggle
 * state to AlarmTask, which posts a setAlerta or deleteAlerta request on the application's Volley
 * queue. A successful response sends a local "refresh_nextguides" broadcast so a receiver can
 * reload the list.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.custom.MeterLayout;
import bravilio.tv.custom.PointerPopupWindow;
import bravilio.tv.object.NextEventData;
import bravilio.tv.switchlibrary.SettingsToggle;
import bravilio.tv.utility.AuthUtility;
import bravilio.tv.utility.PopupHelper;
import bravilio.tv.utility.TimeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NextEventAdapter  extends ArrayAdapter<NextEventData>{
	private final Activity context;
	private final List<NextEventData> list;
	private ImageLoader imageLoader;
	private LayoutInflater inflator;
	private SharedPreferences prefs;
	private boolean is_darktheme;
	private TimeHelper time_helper;
	/**
	 * These three fields hold the views of the most recently built popup. showPopup overwrites
	 * them, and the save button reads them when it is tapped.
	 */
	private SettingsToggle alarmsettingsToggle;
	private Spinner alerttime_spinner;
	private Spinner alerttype_spinner;
	
	public NextEventAdapter(Activity context,List<NextEventData> list) {
		super(context, R.layout.row_nextguide_list,list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
		inflator = context.getLayoutInflater();
		prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		// Read once. Every row and popup uses this cached value.
		is_darktheme = prefs.getBoolean("dark_theme", false);
		// Formats the clock times in the subtitle and derives the status text from the start and
		// end dates.
		time_helper = new TimeHelper(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NextEventData event_info = list.get(position);
		View rowView = convertView;
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.row_nextguide_list, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.title_textView = (TextView) rowView.findViewById(R.id.title_textView);
			viewHolder.subtitle_textView = (TextView) rowView.findViewById(R.id.subtitle_textView);
			viewHolder.thumb_imageView = (ImageView) rowView.findViewById(R.id.thumb_imageView);
			viewHolder.channel_imageView = (ImageView) rowView.findViewById(R.id.channel_imageView);
			viewHolder.meterView = (MeterLayout) rowView.findViewById(R.id.meterView);
			viewHolder.rectmeterView = (MeterLayout) rowView.findViewById(R.id.rectmeterView);
			viewHolder.alarm_imageView = (ImageView) rowView.findViewById(R.id.alarm_imageView);
			viewHolder.pstatus_textView = (TextView)rowView.findViewById(R.id.pstatus_textView);
			rowView.setTag(viewHolder);
		} 
		
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title_textView.setText(event_info.getTitle());
		holder.subtitle_textView.setText(fmt(event_info));
		holder.pstatus_textView.setText(time_helper.getPstatus(event_info.getStartDate(), event_info.getEndDate()));
		// The progress values are cast to int, which drops any fractional part. For example, 42.9
		// becomes 42.
		holder.meterView.setProgress((int) event_info.getProgress(),0);
		holder.rectmeterView.setProgress((int) event_info.getRectProgress(),3);
		// Set on every bind, so recycled rows also draw these text views with a software layer.
		holder.title_textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		holder.subtitle_textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		holder.pstatus_textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		
		// Each branch sets both the image and the background, so a recycled row cannot mix the
		// alarm look of two different events.
		if(event_info.haveAlert()){
			holder.alarm_imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			holder.alarm_imageView.setBackgroundResource(R.drawable.bg_alarm_button);
		}else{
			holder.alarm_imageView.setImageResource(R.drawable.ic_alarm);
			holder.alarm_imageView.setBackgroundResource(R.drawable.black_button_round);
		}
		
		
		
		String thumb_imgurl = event_info.getThumb();
		// A recycled row drops the last event's images, and each view keeps the URL it now waits
		// for, so a late answer for another URL leaves it alone.
		holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
		holder.thumb_imageView.setTag(thumb_imgurl);
		if(thumb_imgurl!=null){
			imageLoader.get(thumb_imgurl, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(thumb_imgurl.equals(holder.thumb_imageView.getTag()))
						holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					if( response.getBitmap() != null && thumb_imgurl.equals(holder.thumb_imageView.getTag())){
						holder.thumb_imageView.setImageBitmap(response.getBitmap());
					}
				}
			});
		}
		// The channel logo follows the same placeholder-and-tag pattern as the thumbnail. Its tag
		// is separate, so the two requests never block each other's result.
		String channel_imgurl = event_info.getChannelLogo();
		holder.channel_imageView.setImageResource(R.drawable.placeholder_small);
		holder.channel_imageView.setTag(channel_imgurl);
		if(channel_imgurl!=null){
			imageLoader.get(channel_imgurl, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(channel_imgurl.equals(holder.channel_imageView.getTag()))
						holder.channel_imageView.setImageResource(R.drawable.placeholder_small);
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					if( response.getBitmap() != null && channel_imgurl.equals(holder.channel_imageView.getTag())){
						holder.channel_imageView.setImageBitmap(response.getBitmap());
					}
				}
			});
		}
		
		// The click checks sign-in on every tap, then opens the popup for the position captured at
		// bind time.
		holder.alarm_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For users who are not signed in, AuthUtility.isAuth opens the sign-in screen instead.
				if(AuthUtility.isAuth(context)){
					showPopup(position,v);
				}
				
			}
		});
		
		
		return rowView;
	}
	
	/**
	 * Builds a new popup on each call and repoints the spinner and toggle fields at its views.
	 * Saving only sends spinner positions, and AlarmTask maps them to request values.
	 */
	protected void showPopup(final int position, View view) {
		View popupView_Alarm = inflator.inflate(R.layout.popup_view_alarm, null);
		if(is_darktheme){
			popupView_Alarm.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Alarm.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		final PointerPopupWindow alarm_quick_popup = PopupHelper.getPopupWindow(context);
		alarm_quick_popup.setContentView(popupView_Alarm);

		// The order must match alarm_types in AlarmTask and below. Position 0 maps to "evento", 1
		// to "programa" and 2 to "episodio".
		String[] alerttype_list = { "Este evento", "Este programa", "Este episodio" };
		ArrayAdapter<String> alerttype_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, alerttype_list);
		alerttype_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alerttype_spinner = (Spinner) popupView_Alarm.findViewById(R.id.alerttype_spinner);
		alerttype_spinner.setAdapter(alerttype_adapter);

		// The six entries line up with alarm_val "10" to "60". For example, position 5, "Una
		// hora", sends "60".
		String[] alerttime_list = {"10 minutos","20 minutos","30 minutos","40 minutos","50 minutos","Una hora"};
		ArrayAdapter<String> alerttime_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, alerttime_list);
		alerttime_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alerttime_spinner = (Spinner) popupView_Alarm.findViewById(R.id.alerttime_spinner);
		alerttime_spinner.setAdapter(alerttime_adapter);
		
		// The toggle state decides whether AlarmTask sets or deletes the alert.
		alarmsettingsToggle = (SettingsToggle) popupView_Alarm.findViewById(R.id.alarmsettingsToggle);
		Button alarmsave_button = (Button)  popupView_Alarm.findViewById(R.id.alarmsave_button);
		alarmsave_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event id is read from the list by position when save is tapped. The spinner
				// fields are read at that moment too.
				AlarmTask(list.get(position).getEventId(),alerttype_spinner.getSelectedItemPosition(),alerttime_spinner.getSelectedItemPosition(),alarmsettingsToggle.getSwitchState(),position);
				// The popup closes at once. It does not wait for the server's answer.
				alarm_quick_popup.dismiss();
				
			}
		});
		// Presetting only happens for events that already have an alert. Otherwise both spinners
		// keep their first entry and the toggle keeps its layout state.
		if(list.get(position).haveAlert()){
			String[] alarm_types = { "evento", "programa", "episodio" };
			String[] alarm_val = {"10","20","30","40","50","60"};
			int selected_alerttype_index = 0;
			int selected_alerttypeval_index = 0;
			String tipo_elemento = list.get(position).getAlertType();
			String antelacion = list.get(position).getAlertValue();
			// A stored value found in neither array leaves index 0. For example, "programa" with
			// "60" selects positions 1 and 5, while "45" falls back to "10 minutos".
			for(int i=0;i<alarm_types.length;i++){
				if(tipo_elemento.equals(alarm_types[i]))
					selected_alerttype_index =i;
				
			}
			for(int i=0;i<alarm_val.length;i++){
				if(antelacion.equals(alarm_val[i]))
					selected_alerttypeval_index =i;
				
			}
			alerttype_spinner.setSelection(selected_alerttype_index, true);
			alerttime_spinner.setSelection(selected_alerttypeval_index, true);
			// The toggle is switched on to match the existing alert, so saving without changes
			// sends setAlerta again.
			alarmsettingsToggle.setSwitchState(true);
		}
		
		alarm_quick_popup.showAsPointer(view);
	}
	
	/**
	 * Broadcasts "refresh_nextguides" with no extras. The receiver decides what to reload.
	 */
	protected void RefreshView(int position) {
		Intent intent = new Intent("refresh_nextguides");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		
	}
	/**
	 * The positions index the local arrays directly, so both spinner adapters must keep these
	 * lengths and this order. For example, type position 1 and time position 3 send "programa" and
	 * "40".
	 */
	protected void AlarmTask(final String id_evento, final int alarm_type_pos, final int alarmval_position,final boolean set,final int position) {
		String[] alarm_types = { "evento", "programa", "episodio" };
		String[] alarm_val = {"10","20","30","40","50","60"};
		final String selected_alarm = alarm_types[alarm_type_pos];
		final String selected_alarm_val = alarm_val[alarmval_position];
		
		// A true value sends setAlerta with the id, type and lead time. A false value sends
		// deleteAlerta.
		if(set){
			String request_tag = "set_alarm";
			StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+AppConstants.NewRequest(), new Response.Listener<String>() {
				
				@Override
				public void onResponse(String responce) {
					if(responce!=null){
						Log.i("Responce", responce.toString());
					}
					// The view is refreshed only on success. An error is only logged, so the row
					// keeps its old alarm look.
					RefreshView(position);
				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("Responce", error.toString());
				}

			}){
				@Override
				protected Map<String,String> getParams(){
					Map<String,String> params = new HashMap<String, String>(); 
					JSONObject params_obj = new JSONObject();
					try {
						params_obj.put("id_evento",id_evento);
						params_obj.put("tipo_elemento",selected_alarm);
						params_obj.put("antelacion",selected_alarm_val);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("peticion",new AppConstants().getFeilds("setAlerta",params_obj));
					return params;  
				}
			};
			// Sets a 60-second initial timeout and uses Volley's default retry count and backoff
			// multiplier.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
		}else{
			// For example, with a stored alert "evento" and the spinner moved to "programa",
			// turning the toggle off still deletes "evento". Without a stored alert, the spinner's
			// type is sent.
			String request_tag = "remove_alarm";
			// The delete names the alert as it is stored; the type spinner may have been changed before
			// the toggle was turned off.
			final String stored_alarm = list.get(position).haveAlert() ? list.get(position).getAlertType() : selected_alarm;
			StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+AppConstants.NewRequest(), new Response.Listener<String>() {
				
				@Override
				public void onResponse(String responce) {
					if(responce!=null){
						Log.i("Responce", responce.toString());
					}
					// This branch also refreshes only after a successful response.
					RefreshView(position);
				}
			}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("Responce", error.toString());
				}

			}){
				@Override
				protected Map<String,String> getParams(){
					Map<String,String> params = new HashMap<String, String>(); 
					JSONObject params_obj = new JSONObject();
					try {
						// Deleting sends only the event id and the stored type. The lead time is not
						// part of it.
						params_obj.put("id_evento",id_evento);
						params_obj.put("tipo_elemento",stored_alarm);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("peticion",new AppConstants().getFeilds("deleteAlerta",params_obj));
					return params;  
				}
			};
			// Uses the same timeout and retry settings as the set request.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
			
		}
		
		
		
	}

	static class ViewHolder {
		public TextView title_textView;
		public TextView subtitle_textView;
		public ImageView thumb_imageView;
		public MeterLayout meterView;
		public MeterLayout  rectmeterView;
		public ImageView channel_imageView;
		public ImageView alarm_imageView;
		public TextView pstatus_textView;
		
	}
	
	/**
	 * Builds "channel | start-end" from the two CalculateClock results. A null channel name
	 * appears as "null".
	 */
	private String fmt(NextEventData info){
		String channel_name = info.getChannelName();
		String start_date = time_helper.CalculateClock(info.getStartDate());
		String end_date = time_helper.CalculateClock(info.getEndDate());
		String subtitle = channel_name + " | " + start_date + "-" + end_date;
		return subtitle;
	}

}
