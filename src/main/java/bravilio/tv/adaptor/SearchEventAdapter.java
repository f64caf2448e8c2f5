/*
 * Binds search results for broadcast events to rows showing title, channel, a time range, three
 * progress meters, a status text, a thumbnail and an alarm button, and lets a signed-in user set
 * or remove an alert for an event. getView fills each row and wires the alarm button to showPopup.
 * showPopup builds a popup with alert-type and lead-time spinners plus an on/off toggle,
 * pre-filled from any alert the event already has. Its save button calls AlarmTask, which posts
 * either a set or a delete request through the application's request queue. A successful reply
 * calls RefreshView, which sends the local broadcast "refresh_nextguides".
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
import bravilio.tv.custom.RoundedImageView;
import bravilio.tv.object.SearchEventData;
import bravilio.tv.switchlibrary.SettingsToggle;
import bravilio.tv.utility.AuthUtility;
import bravilio.tv.utility.PopupHelper;
import bravilio.tv.utility.TimeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEventAdapter extends ArrayAdapter<SearchEventData> {

	private final Activity context;
	private final List<SearchEventData> list;
	private ImageLoader imageLoader;
	private TimeHelper time_helper;
	/**
	 * This toggle and the two spinners are set by each showPopup call and read by that popup's
	 * save listener when it is clicked.
	 */
	private SettingsToggle alarmsettingsToggle;
	private Spinner alerttype_spinner;
	private Spinner alerttime_spinner;
	/**
	 * Used by showPopup; getView inflates rows with its own local inflater.
	 */
	private LayoutInflater inflator;
	/**
	 * Read once in the constructor, so the popup background follows the theme preference as it was
	 * when the adapter was created.
	 */
	private boolean is_darktheme;
	private SharedPreferences prefs;
	
	static class ViewHolder{
		public TextView title_textView;
		public TextView subtitle_textView;
		public TextView schedule_textView;
		public TextView pstatus_textView;
		public RoundedImageView thumb_imageView;
		public MeterLayout onemeterView;
		public MeterLayout twometerView;
		public MeterLayout meterView;		
		public ImageView alarm_imageView;
	
	}


	public SearchEventAdapter(Activity context, List<SearchEventData> list) {
		super(context, R.layout.row_search_guide_list, list);
		this.context = context;
		this.list = list;
		imageLoader = MainApplication.getInstance().getImageLoader();
		time_helper = new TimeHelper(context);
		inflator = context.getLayoutInflater();
        prefs = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE); 
        is_darktheme = prefs.getBoolean("dark_theme", false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SearchEventData event_info = list.get(position);
		View rowView = convertView;		
		// Only a new row looks up its child views; a recycled row reuses the holder stored in its
		// tag.
		if (rowView == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			rowView = inflator.inflate(R.layout.row_search_guide_list, null);
			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.title_textView = (TextView) rowView.findViewById(R.id.title_textView);
			viewHolder.subtitle_textView = (TextView) rowView.findViewById(R.id.subtitle_textView);
			viewHolder.schedule_textView = (TextView) rowView.findViewById(R.id.schedule_textView);
			viewHolder.thumb_imageView = (RoundedImageView) rowView.findViewById(R.id.thumb_imageView);
			viewHolder.onemeterView = (MeterLayout) rowView.findViewById(R.id.onemeterView);
			viewHolder.twometerView = (MeterLayout) rowView.findViewById(R.id.twometerView);
			viewHolder.meterView = (MeterLayout) rowView.findViewById(R.id.meterView);
			viewHolder.alarm_imageView = (ImageView) rowView.findViewById(R.id.alarm_imageView);
			viewHolder.pstatus_textView = (TextView) rowView.findViewById(R.id.pstatus_textView);
			
			rowView.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.title_textView.setText(event_info.getTitle());
		holder.subtitle_textView.setText(event_info.getChannelName());

		holder.schedule_textView.setText(fmt(event_info));
		
        holder.onemeterView.setProgress(event_info.getCheckProgress(),1);
        // The Bravilio progress value is narrowed to int by the cast; the other two meters take
        // their values as returned.
        holder.twometerView.setProgress((int)event_info.getBravilioProgress(),3);
        holder.meterView.setProgress(event_info.getInspProgress(),0);
        holder.pstatus_textView.setText(time_helper.getPstatus(event_info.getStartDate(), event_info.getEndDate()));
		
		String thumb_imgurl = event_info.getThumb();
		// A recycled row drops the last event's image, and the view keeps the URL it now waits
		// for, so a late answer for another URL leaves it alone.
		holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
		// The view remembers the URL it now waits for, so the callbacks below can ignore answers
		// meant for an event the row showed earlier.
		holder.thumb_imageView.setTag(thumb_imgurl);
		// A null URL keeps the placeholder and sends no request.
		if (thumb_imgurl != null) {
			imageLoader.get(thumb_imgurl, new ImageListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	if (thumb_imgurl.equals(holder.thumb_imageView.getTag()))
	            		holder.thumb_imageView.setImageResource(R.drawable.placeholder_small);
	            }

				@Override
				public void onResponse(ImageContainer response, boolean immediate) {
					// The loader can first answer with no bitmap while fetching, so a null bitmap
					// is skipped and the placeholder stays.
					if (response.getBitmap() != null && thumb_imgurl.equals(holder.thumb_imageView.getTag())) {
	            		holder.thumb_imageView.setImageBitmap(response.getBitmap());
                    }
				}        
	        });					 
		}
		
        
        // Both branches set image and background, so a recycled row never keeps the alarm look of
        // the event it showed before.
        if(event_info.haveAlert()){
        	holder.alarm_imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        	holder.alarm_imageView.setBackgroundResource(R.drawable.bg_alarm_button);
        } else {
    		holder.alarm_imageView.setImageResource(R.drawable.ic_alarm);
    		holder.alarm_imageView.setBackgroundResource(R.drawable.black_button_round);
    	}
        
        // The listener is replaced on every bind and uses this row's position; when AuthUtility
        // reports no sign-in, a tap does nothing.
        holder.alarm_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AuthUtility.isAuth(context))
					showPopup(position,v);

			}
		});
	
    
        
		return rowView;
	
	}
	
	private String fmt(SearchEventData info)
	{
		// Each end is turned into clock text by TimeHelper and the two are joined with a hyphen,
		// giving "start-end".
		String start_date = time_helper.CalculateClock(info.getStartDate());
		String end_date = time_helper.CalculateClock(info.getEndDate());
		String subtitle = start_date+"-"+end_date;
		return subtitle;
	}
	
	protected void showPopup(final int position, View view) {
		
		// A new popup view and window are built on every tap; nothing carries over from an earlier
		// popup.
		View popupView_Alarm = inflator.inflate(R.layout.popup_view_alarm, null);
		if(is_darktheme)
			popupView_Alarm.setBackgroundResource(R.drawable.bg_popup_dark);
		else
			popupView_Alarm.setBackgroundResource(R.drawable.bg_popup_light);
		
		// PopupHelper supplies the window, and the inflated alarm layout becomes its content.
		final PointerPopupWindow alarm_quick_popup = PopupHelper.getPopupWindow(context);
		alarm_quick_popup.setContentView(popupView_Alarm);

        // Spinner order matters: the selected position later indexes the parallel type array in
        // AlarmTask and in the pre-fill below, so entry i here must stay matched to entry i there.
        String[] alerttype_list = { "Este evento", "Este programa", "Este episodio" };
        ArrayAdapter<String> alerttype_adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, alerttype_list);
        // Specify the layout to use when the list of choices appears
        alerttype_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //setup the spinner with adapter
        alerttype_spinner = (Spinner) popupView_Alarm.findViewById(R.id.alerttype_spinner);
        alerttype_spinner.setAdapter(alerttype_adapter);
        
        // Six lead times whose positions map one to one onto the value array; position 5, "Una
        // hora", becomes "60".
        String[] alerttime_list = { "10 minutos", "20 minutos", "30 minutos", "40 minutos", "50 minutos", "Una hora" };
        ArrayAdapter<String> alerttime_adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, alerttime_list);
        // Specify the layout to use when the list of choices appears
        alerttime_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //setup the spinner with adapter
        alerttime_spinner = (Spinner) popupView_Alarm.findViewById(R.id.alerttime_spinner);
        alerttime_spinner.setAdapter(alerttime_adapter);
        
        alarmsettingsToggle = (SettingsToggle) popupView_Alarm.findViewById(R.id.alarmsettingsToggle);
        
        Button alarmsave_button = (Button) popupView_Alarm.findViewById(R.id.alarmsave_button);
        // The popup is dismissed as soon as AlarmTask has queued the request; the server's answer
        // is handled later by AlarmTask's listeners.
        alarmsave_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggle picks the operation: on sends a set request with both selections, off
				// sends a delete request.
				AlarmTask(list.get(position).getEventId(),alerttype_spinner.getSelectedItemPosition(),alerttime_spinner.getSelectedItemPosition(),alarmsettingsToggle.getSwitchState(),position);
				alarm_quick_popup.dismiss();	
			}
		});
        
        // Without an existing alert both spinners start at their first entry and the toggle keeps
        // the state it has in the layout.
        if(list.get(position).haveAlert()){
        	String[] alarm_types = {"evento","programa","episodio"};
        	String[] alarm_val = {"10","20","30","40","50","60"};
        	int selected_alerttype_index = 0;
        	int selected_alerttypeval_index = 0;
        	
        	String tipo_elemento = list.get(position).getAlertType();
        	String antelacion = list.get(position).getAlertValue();
        	
        	// Linear search for the stored type; with no match the index stays 0. Example: a
        	// stored "programa" gives index 1, so the spinner shows "Este programa".
        	for(int i=0 ; i < alarm_types.length ; i++){
        		if(tipo_elemento.equals(alarm_types[i])){
        			selected_alerttype_index = i;
        		}
        	}
        	// Example: a stored lead time of "30" matches index 2 and shows "30 minutos"; a value
        	// not in the list, such as "15", falls back to index 0.
        	for(int i=0 ; i < alarm_val.length ; i++){
        		if(antelacion.equals(alarm_val[i])){
        			selected_alerttypeval_index = i;
        		}
        	}
        
        	alerttype_spinner.setSelection(selected_alerttype_index, true);
        	alerttime_spinner.setSelection(selected_alerttypeval_index, true);
         	// The toggle starts on, so saving without changes sends the existing alert again as a
         	// set request.
         	alarmsettingsToggle.setSwitchState(true);
         }
		// Shown anchored to the tapped alarm button.
		alarm_quick_popup.showAsPointer(view);
	}
	
	 /**
	  * Sends an intent with only the action "refresh_nextguides" through LocalBroadcastManager,
	  * which delivers it only to receivers registered in this app's process.
	  */
	 protected void RefreshView(int position) {
         Intent intent = new Intent("refresh_nextguides");
         LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	 
	 /**
	  * The two positions index arrays that run parallel to the popup's spinners. Example: type
	  * position 1 and time position 5 give "programa" and "60".
	  */
	 protected void AlarmTask(final String id_evento, int alarm_type_pos, int alarmval_position, boolean set, final int position) {

	    	String[] alarm_types = {"evento","programa","episodio"};
	    	String[] alarm_val = {"10","20","30","40","50","60"};
	    	final String selected_alarm = alarm_types[alarm_type_pos];
	    	final String selected_alarm_val = alarm_val[alarmval_position];
	    	
	    	if(set){
	 		// The tag files this request in the application queue under "set_alarm".
	 		String request_tag = "set_alarm";
	 		
	        // Post params to be sent to the server
	        StringRequest jsObjRequest = new StringRequest(Method.POST, "https://tvguide.example/1.2/operacion.php"+AppConstants.NewRequest(),
	        		
	    		new Response.Listener<String>() {
	    		    @Override
	    		    public void onResponse(String responce) {
	    		    	// Only the log line is guarded by the null check; the refresh broadcast is
	    		    	// sent for every successful response.
	    		    	if(responce!=null)
	    		    	Log.i("Responce",responce.toString());
	    		    	RefreshView(position);
	    			}
	    		}, new Response.ErrorListener() {
	    		    @Override
	    		    public void onErrorResponse(VolleyError error) {
	    		    	 // Failures are only logged and no refresh is sent, so the list keeps the
	    		    	 // alarm state it showed before.
	    		    	 Log.i("Responce",error.toString());
	    		    }
	    		}) {
	    		    @Override
	    		    protected Map<String, String> getParams() {
	    		        Map<String, String>  params = new HashMap<String, String>();
	    		        JSONObject params_obj = new JSONObject();
	    	        	// If a put throws JSONException, the object keeps the keys already added
	    	        	// and is still sent.
	    	        	try{			       	        		
	    	            	params_obj.put("id_evento", id_evento);
	    	            	params_obj.put("tipo_elemento", selected_alarm);
	    	            	params_obj.put("antelacion",selected_alarm_val);
	    	        		}catch(JSONException e){
	    	    	            	e.printStackTrace();
	    	        		}

	    		        // The whole operation travels as one form field, "peticion", built by
	    		        // AppConstants from the operation name and the JSON object.
	    		        params.put("peticion", new AppConstants().getFeilds("setAlerta", params_obj) );
	    		        return params;
	    		    }
	    		};

	        // Adding request to request queue
	    	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    	// The retry policy set just above lets each attempt wait up to 60000 ms, with Volley's
	    	// default retry count and backoff, before the request is queued here.
	    	MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);      	    		
	    	} else {
	     		
	     		// A delete sends only the event id and the alert type, with no lead time, under
	     		// the tag "remove_alarm".
	     		String request_tag = "remove_alarm";
	     		// The delete names the alert as it is stored; the type spinner may have been changed before
	     		// the toggle was turned off.
	     		final String stored_alarm = list.get(position).haveAlert() ? list.get(position).getAlertType() : selected_alarm;
	     		
	            // Post params to be sent to the server
	            StringRequest jsObjRequest = new StringRequest(Method.POST, "https://tvguide.example/1.2/operacion.php"+AppConstants.NewRequest(),
	            		
	        		new Response.Listener<String>() {
	        		    @Override
	        		    public void onResponse(String responce) {
	        		    	if(responce!=null)
	        		    	Log.i("Responce",responce.toString());
	        		    	// As in the set branch, the refresh runs for every successful
	        		    	// response, whether or not it is null.
	        		    	RefreshView(position);
	        			}
	        		}, new Response.ErrorListener() {
	        		    @Override
	        		    public void onErrorResponse(VolleyError error) {
	        		    	 Log.i("Responce",error.toString());
	        		    }
	        		}) {
	        		    @Override
	        		    protected Map<String, String> getParams() {
	        		        Map<String, String>  params = new HashMap<String, String>();
	        		        JSONObject params_obj = new JSONObject();
	        	        	try{			       	        		
		        	            	params_obj.put("id_evento", id_evento);
		        	            	params_obj.put("tipo_elemento", stored_alarm);
	        	        		}catch(JSONException e){
	        	    	            	e.printStackTrace();
	        	        		}

	        		        params.put("peticion", new AppConstants().getFeilds("deleteAlerta", params_obj) );
	        		        return params;
	        		    }
	        		};

	            // Adding request to request queue
	        	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);      	    		
	    	}
	    
	    }
	 
	 
}
