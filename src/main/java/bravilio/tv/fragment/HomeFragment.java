/*
 * Builds the home screen from five POST requests to one endpoint: a featured-events pager with
 * now, later and tomorrow tabs, a banner pager showing two banners per page, and lists of upcoming
 * events, recent activity and notifications. onCreateView binds every view and adapter to freshly
 * created lists, then fires the requests. Each Volley callback clears and refills its list,
 * notifies the adapter, and swaps that section's loader panel for its content or for an empty or
 * error panel. The now, later and tommrow flags are shared by the tab clicks, fillViewPager and
 * the featured pager adapter, which must all resolve to the same list. A local broadcast received
 * between onResume and onPause reloads the upcoming events, and onDestroyView cancels the tagged
 * requests.
 */
package bravilio.tv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.activity.EventDetailsActivity;
import bravilio.tv.adaptor.NextEventAdapter;
import bravilio.tv.adaptor.NotificationAdapter;
import bravilio.tv.adaptor.RecentAdapter;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.BannerData;
import bravilio.tv.object.FeatureData;
import bravilio.tv.object.NextEventData;
import bravilio.tv.object.NotificationData;
import bravilio.tv.object.RecentData;
import bravilio.tv.utility.TimeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment{

	private ListView nextevents_listView,recents_listView,notifications_listView;

	private LinearLayout gotoguides_layout;
	
	/**
	 * One loader panel per section, shown when its request starts and hidden by the success,
	 * parse-error or network-error path of that request.
	 */
	private FrameLayout recentsloader_layout,notificationsloader_layout,nextguidesloader_layout,intrestingloader_layout,featred_loader_layout;
	/**
	 * Panels paired with the text views below, shown with a "no data" or "unable to load" message
	 * in place of a section's content.
	 */
	private FrameLayout recents_empty_layout,notifications_empty_layout,nextguides_empty_layout,intresting_empty_layout,featred_empty_layout;
	
	private TextView notifications_empty_textView,nextguides_empty_textView,intresting_empty_textView,featred_empty_textView,recents_empty_textView;
	
	
	private ImageView recommendsnextevents_imageView,inspiration_imageView;
	
	/**
	 * True while the upcoming-events list holds recommended events rather than the regular guide;
	 * starts false, so the first load is the regular guide.
	 */
	protected boolean recommend_next_events;
	
	protected static final String TAG = "HomeFragment";
	
	/**
	 * Backing lists for the three featured tabs, all refilled together by getFeatured; which one
	 * the pager reads is picked by the now, later and tommrow flags.
	 */
	private ArrayList<FeatureData> featured_now_list,featured_later_list,featured_tomorrow_list;
	private ArrayList<NextEventData> next_list;
	private ArrayList<RecentData> recent_list;
	private ArrayList<NotificationData> notification_list;
	
	/**
	 * Raw banner entries; the banner pager reads them two per page, by index, in
	 * fillBannerViewPager and BannerSlidePagerAdapter.
	 */
	private ArrayList<BannerData> banners_list;

	private ViewPager intresting_viewpager;
	private BannerSlidePagerAdapter bannerAdapter;
	private CirclePageIndicator intresting_pagerindicator;
	/**
	 * One BannerFragment per banner page; its size is the banner pager's page count.
	 */
	private ArrayList<Fragment> bannerfragments_list;
	
	 
	
	private ViewPager pager_one;
	private ScreenSlideOnePagerAdapter pagerone_adapter;
	
	private RecentAdapter recentsAdapter;
	private NotificationAdapter notificationsAdapter;
	private NextEventAdapter nexteventsAdapter;
	
	private TextView now_textView,tommrow_textView,later_textView;

	private NestedScrollView scroll_view;

	/**
	 * Read in getFeatured's getParams to pick which request name is sent, so it must be set before
	 * that request is queued.
	 */
	protected boolean inspiration;
	
	/**
	 * Used to convert the start and end times of upcoming events while their responses are parsed.
	 */
	private TimeHelper time_helper;
	
	private CirclePageIndicator circlePageIndicator;
	
	/**
	 * Select the featured tab. Tab clicks set exactly one of them; all three start false, which
	 * fillViewPager and the pager adapter treat as the now tab.
	 */
	protected boolean now,tommrow,later;
	
	/**
	 * Fragments need a public no-argument constructor so Android can recreate them.
	 */
	public HomeFragment(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Built in onCreate rather than onCreateView, so it exists before any request callback
		// parses event times.
		time_helper = new TimeHelper(getActivity());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    getActivity().setTitle(getResources().getString(R.string.home));
		// The lists are recreated on every onCreateView, so the adapters built below are given the
		// new instances and data from an earlier view does not carry over.
		featured_now_list = new ArrayList<FeatureData>();
		featured_later_list = new ArrayList<FeatureData>();
		featured_tomorrow_list = new ArrayList<FeatureData>();
		next_list = new ArrayList<NextEventData>();
		recent_list = new ArrayList<RecentData>();
		notification_list = new ArrayList<NotificationData>();
		banners_list = new  ArrayList<BannerData>();
		bannerfragments_list = new ArrayList<Fragment>();
		
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		
		inspiration_imageView = (ImageView)v.findViewById(R.id.inspiration_imageView);
		
		now_textView = (TextView)v.findViewById(R.id.now_textView);
        later_textView = (TextView)v.findViewById(R.id.later_textView);
        tommrow_textView = (TextView)v.findViewById(R.id.tommrow_textView);
		
		featred_loader_layout = (FrameLayout)v.findViewById(R.id.featred_loader_layout);
		featred_empty_textView = (TextView)v.findViewById(R.id.featred_empty_textView);
		featred_empty_layout = (FrameLayout)v.findViewById(R.id.featred_empty_layout);
		
		pager_one = (ViewPager)v.findViewById(R.id.pager_one);
		circlePageIndicator = (CirclePageIndicator)v.findViewById(R.id.circlePageIndicator1);

		// The child fragment manager is used because the featured pages are nested inside this
		// fragment.
		pagerone_adapter = new ScreenSlideOnePagerAdapter(getChildFragmentManager());
		pager_one.setAdapter(pagerone_adapter);
		// The indicator draws one dot per page, so it follows the adapter's getCount for the
		// current tab.
		circlePageIndicator.setViewPager(pager_one);
		
		nextguidesloader_layout = (FrameLayout)v.findViewById(R.id.nextguidesloader_layout);
		nextguides_empty_textView = (TextView)v.findViewById(R.id.nextguides_empty_textView);
		nextguides_empty_layout = (FrameLayout)v.findViewById(R.id.nextguides_empty_layout);
		
		recentsloader_layout = (FrameLayout)v.findViewById(R.id.recentsloader_layout);
		recents_empty_textView = (TextView)v.findViewById(R.id.recents_empty_textView);
		recents_empty_layout = (FrameLayout)v.findViewById(R.id.recents_empty_layout);
		
		notificationsloader_layout = (FrameLayout)v.findViewById(R.id.notificationsloader_layout);
		notifications_empty_textView = (TextView)v.findViewById(R.id.notifications_empty_textView);
		notifications_empty_layout = (FrameLayout)v.findViewById(R.id.notifications_empty_layout);
		
		intrestingloader_layout = (FrameLayout)v.findViewById(R.id.intrestingloader_layout);
		intresting_empty_textView = (TextView)v.findViewById(R.id.intresting_empty_textView);
		intresting_empty_layout = (FrameLayout)v.findViewById(R.id.intresting_empty_layout);
		
		gotoguides_layout = (LinearLayout)v.findViewById(R.id.gotoguides_layout);
		
		intresting_viewpager = (ViewPager) v.findViewById(R.id.intresting_viewpager);
		intresting_pagerindicator = (CirclePageIndicator) v.findViewById(R.id.intresting_pagerindicator);
		
		recommendsnextevents_imageView = (ImageView)v.findViewById(R.id.recommendsnextevents_imageView);
		
		nextevents_listView = (ListView)v.findViewById(R.id.nextevents_listView);
		
		nexteventsAdapter = new NextEventAdapter(getActivity(),next_list);
		nextevents_listView.setAdapter(nexteventsAdapter);
		recommendsnextevents_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between the recommended and regular upcoming-events feeds; both requests
				// refill the same next_list and adapter, and the icon shows which mode is active.
				if (recommend_next_events){
					recommendsnextevents_imageView.setImageResource(R.drawable.ic_inspiration_dark);
					recommend_next_events = false;
					getGuides();
				}else{
					recommendsnextevents_imageView.setImageResource(R.drawable.ic_inspiration_active);
					recommend_next_events = true;
					getRecommendGuides();
				}
				
			}
		});
		
		nextevents_listView.setOnTouchListener(new View.OnTouchListener() 
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        // Stops the enclosing scroll view from taking over the gesture so this list can
		        // scroll inside it; returning false lets the list still handle the touch itself.
		        // The same is done for the recents and notifications lists below.
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
		
		scroll_view = (NestedScrollView)v.findViewById(R.id.scrollView1);
		gotoguides_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new GuideFragment replaces the whole home screen in the activity's content
				// frame.
				GuideFragment fragment = new GuideFragment();
				changeFragment(fragment);

			}
		});

		recents_listView = (ListView)v.findViewById(R.id.recents_listView);
		recentsAdapter = new RecentAdapter(getActivity(),recent_list);
		recents_listView.setAdapter(recentsAdapter);
		
		recents_listView.setOnTouchListener(new View.OnTouchListener() 
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
		
		notifications_listView = (ListView)v.findViewById(R.id.notifications_listView);
		notificationsAdapter = new NotificationAdapter(getActivity(),notification_list);
		notifications_listView.setAdapter(notificationsAdapter);
		
		notifications_listView.setOnTouchListener(new View.OnTouchListener() 
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
		
		inspiration_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches reload the featured pager; only the flipped flag differs, and
				// getFeatured's getParams reads it to choose the request.
				if (inspiration){
					inspiration = false;
					inspiration_imageView.setImageResource(R.drawable.ic_inspiration_dark);
					getFeatured();
				}else{
					inspiration = true;
					inspiration_imageView.setImageResource(R.drawable.ic_inspiration_active);
					getFeatured();
					
				}
			}
		});
		
		now_textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tab is only switched to when its list has items, so a click never leaves the
				// pager on an empty tab. The later and tomorrow handlers below follow the same
				// rule.
				if (featured_now_list.size() > 0){
					now = true;
	                later = false;
	                tommrow = false;
			        fillViewPager();
				}
		        
			}
		});
		
		later_textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (featured_later_list.size() > 0){
                	now = false;
	                later = true;
	                tommrow = false;
	                fillViewPager();
                }
			}
		});
		
		tommrow_textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (featured_tomorrow_list.size() > 0){
                	now = false;
	                later = false;
	                tommrow = true;
	                fillViewPager();
				}
			}
		});
		
		nextevents_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The clicked position indexes next_list, the list passed to this adapter, so both
				// must stay in the same order.
				String id_evento = next_list.get(position).getEventId();
				
				Intent in = new Intent(getActivity(),
						EventDetailsActivity.class);
				// Starts the details screen with the event id as its only extra, under the key
				// "id_evento"; the recents and notifications lists below do the same.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("id_evento", id_evento);
				getActivity().startActivity(in);
				// Called right after startActivity so the slide animation applies to this
				// transition.
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
			}
		});
		
		recents_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String id_evento = recent_list.get(position).getEventId();

				Intent in = new Intent(getActivity(),
						EventDetailsActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("id_evento", id_evento);
				getActivity().startActivity(in);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
			}
		});
		
		notifications_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String id_evento = notification_list.get(position).getEventId();

				Intent in = new Intent(getActivity(),
						EventDetailsActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("id_evento", id_evento);
				getActivity().startActivity(in);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
			}
		});
		
		// Fired last, after every view and adapter is bound, because each response callback writes
		// to those views.
		getBanners();
		getFeatured();
		getGuides();
		getRecents();
		getNotifications();

		return v;
	}
	
	/**
	 * Loads recommended upcoming events into next_list, sharing the loader, empty panel and
	 * adapter with getGuides. Whichever of the two responds last decides what the list shows.
	 */
	protected void getRecommendGuides() {
		nextguidesloader_layout.setVisibility(View.VISIBLE);
		String request_tag = "get_recommend_guides";
		
		// Every request in this class posts to the same URL, with the suffix from
		// AppConstants.NewRequest() appended; the operation is chosen by the "peticion" form field
		// in getParams.
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,"https://api.tvapp.example/1.2/operacion.php"+AppConstants.NewRequest(), new Response.Listener<String>() {

			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					try{
						
						JSONObject jobj = new JSONObject(responce);
						// The value is discarded; the call only requires the key to be present,
						// and a missing key throws JSONException into the error branch. The other
						// requests repeat this check.
						jobj.getString("mensaje_error");
						
						
						// Expected shape: resultados is an array whose first element holds
						// respuesta. Here respuesta is an object whose "now" array is the event
						// list.
						JSONArray jarray = jobj.getJSONArray("resultados");
						JSONObject kobj = jarray.getJSONObject(0);
						JSONObject lobj = kobj.getJSONObject("respuesta");
						JSONArray now_array = lobj.getJSONArray("now");
						
						next_list.clear();

						for (int i = 0; i < now_array.length(); i++){
							
							JSONObject obj = now_array.getJSONObject(i);
				
							// This feed gives no season, episode or channel logo, so empty strings
							// fill those constructor slots.
							NextEventData event_info = new NextEventData(obj.getString("id_evento"), obj.getString("titulo"),obj.getString("imagen"),time_helper.fmtUTCtoGMT(obj.getString("fecha_inicio")),time_helper.fmtUTCtoGMT(obj.getString("fecha_fin")),"","",obj.getString("nombre_canal"),"",obj.getString("buaalacitos"),obj.getString("afinidad"));
							// org.json returns a JSON null as the text "null" through getString,
							// so that string marks an event with no alert; anything else is parsed
							// as an alert object.
							String alerta_tag = obj.getString("alerta");
							if (!alerta_tag.equals("null")){
								JSONObject alerta = new JSONObject(alerta_tag);
								String tipo_elemento = alerta.getString("tipo_elemento");
								String antelacion = alerta.getString("antelacion");
								event_info.setAlert(true);
								event_info.setAlertTipo(tipo_elemento);
								event_info.setAlertValue(antelacion);
							}else{
								event_info.setAlert(false);
							}
							next_list.add(event_info);
						}
					}catch (JSONException e) {
						nextguidesloader_layout.setVisibility(View.GONE);
						nextguides_empty_layout.setVisibility(View.VISIBLE);
						nextguides_empty_textView.setText(R.string.unable_to_load_data);
						e.printStackTrace();
					}
				}
				
				// Runs after a parse error too. If the error came before next_list.clear(), the
				// list still holds the previous load, which is shown and the error panel hidden
				// again; an empty list shows the error message.
				if (next_list.size()> 0){
					nexteventsAdapter.notifyDataSetChanged();
					nextguidesloader_layout.setVisibility(View.GONE);
					nextguides_empty_layout.setVisibility(View.GONE);
				}else{
					nexteventsAdapter.notifyDataSetChanged();
					nextguidesloader_layout.setVisibility(View.GONE);
					nextguides_empty_layout.setVisibility(View.VISIBLE);
					nextguides_empty_textView.setText(R.string.unable_to_load_data);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, error.toString());
				nextguidesloader_layout.setVisibility(View.GONE);
				nextguides_empty_layout.setVisibility(View.VISIBLE);
				nextguides_empty_textView.setText(R.string.unable_to_load_data);
			}
		}) {
			// Called by Volley when it builds the request body; the only field sent is "peticion".
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("peticion", new AppConstants().getFeilds("getInspirateEventos"));
				return params;
			}
		};
        
        // Each attempt may take up to 60000 ms (60 s) before it times out; retries and backoff use
        // Volley's defaults.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
        60000, 
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        // Adding request to request queue
        MainApplication.getInstance().addToRequestQueue(jsObjRequest,
        		request_tag);
	}
	
	/**
	 * Uses the activity-level fragment manager, not the child one, so the home fragment itself is
	 * replaced. Nothing is added to the back stack.
	 */
	protected void changeFragment(GuideFragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		
	}
	
	/**
	 * Loads the banner entries, then rebuilds the banner pager. An empty result only hides the
	 * loader, leaving the section blank with no message.
	 */
	private void getBanners() {
		String request_tag = "get_banners";
		intrestingloader_layout.setVisibility(View.VISIBLE);
		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,"https://api.tvapp.example/1.2/operacion.php"+AppConstants.NewRequest(), new Response.Listener<String>() {

			@Override
			public void onResponse(String responce) {
				try{
					if (responce != null) {
						// Cleared before parsing, so a parse error leaves the list empty or partly
						// filled and the pager is not rebuilt.
						banners_list.clear();
						JSONObject jobj = new JSONObject(responce);
						jobj.getString("mensaje_error");
						JSONArray jarray = jobj.getJSONArray("resultados");
						JSONObject kobj = jarray.getJSONObject(0);
						JSONArray larray = kobj.getJSONArray("respuesta");
						for(int i = 0; i < larray.length(); i++){
							JSONObject lobj = larray.getJSONObject(i);
							banners_list.add(new BannerData(lobj.getString("empresa"), lobj.getString("producto"), lobj.getString("imagen"),
									lobj.getString("tipo"), lobj.getString("url")));
						}
						// The pager is only rebuilt when entries exist. With one entry,
						// fillBannerViewPager makes zero pages because 1 / 2 = 0.
						if (banners_list.size() > 0){
							fillBannerViewPager();
							intrestingloader_layout.setVisibility(View.GONE);		
						}else{
							intrestingloader_layout.setVisibility(View.GONE);
						}
					}
				}catch (JSONException e) {
					intrestingloader_layout.setVisibility(View.GONE);
					intresting_empty_layout.setVisibility(View.VISIBLE);
					intresting_empty_textView.setText(R.string.unable_to_load_data);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, error.toString());
				intrestingloader_layout.setVisibility(View.GONE);
				intresting_empty_layout.setVisibility(View.VISIBLE);
				intresting_empty_textView.setText(R.string.unable_to_load_data);
			}
		}) {

			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("peticion", new AppConstants().getFeilds("getBanners"));
				return params;
			}
		};
        
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
		        60000, 
		        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
		        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		// Adding request to request queue
		MainApplication.getInstance().addToRequestQueue(jsObjRequest,
				request_tag);
	}
	
	/**
	 * Loads notifications and keeps only entries of type "recomendacion"; any other type is
	 * skipped.
	 */
	private void getNotifications() {
		notificationsloader_layout.setVisibility(View.VISIBLE);
		String request_tag = "get_notifications";
		
		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,"https://api.tvapp.example/1.2/operacion.php"+AppConstants.NewRequest(), new Response.Listener<String>() {

			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					try{
						
						JSONObject jobj = new JSONObject(responce);
						
						jobj.getString("mensaje_error");
						
						JSONArray jarray = jobj.getJSONArray("resultados");
						JSONObject kobj = jarray.getJSONObject(0);
						JSONArray notifications_array = kobj.getJSONArray("respuesta");
						Log.i(TAG, "size = "+ notifications_array.length());
						
						// Cleared only after the response has parsed down to its array, so a
						// failure before that point keeps the previous items.
						notification_list.clear();

						for (int i = 0; i < notifications_array.length(); i++){
							
							JSONObject obj = notifications_array.getJSONObject(i);
							
							String tipo = obj.getString("tipo");
							// Each kept entry joins fields from the "usuario" object (who) and the
							// "datos" object (which event), so both objects must be present or the
							// whole load fails.
							if (tipo.equals("recomendacion")){
								
								JSONObject uobj = obj.getJSONObject("usuario");
								JSONObject dobj = obj.getJSONObject("datos");
								
								notification_list.add(new NotificationData(tipo, uobj.getString("id_usuario"), uobj.getString("nombre"),
										uobj.getString("id_facebook"), uobj.getInt("afinidad"), dobj.getString("id_evento"), 
										dobj.getString("titulo"), dobj.getString("imagen"), dobj.getString("nombre_canal"), dobj.getString("hora_inicio"), dobj.getString("hora_fin"), dobj.getString("timestamp")));
								
							}
						}
						// An empty result shows the no_notifications message, not the load-error
						// text used by the catch and error listener.
						if (notification_list.size() > 0){
							notificationsloader_layout.setVisibility(View.GONE);
							notifications_empty_layout.setVisibility(View.GONE);
							notificationsAdapter.notifyDataSetChanged();
						}else{
							notificationsloader_layout.setVisibility(View.GONE);
							notifications_empty_textView.setText(R.string.no_notifications);
							notifications_empty_layout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						notificationsloader_layout.setVisibility(View.GONE);
						notifications_empty_textView.setText(R.string.unable_to_load_data);
						notifications_empty_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, error.toString());
				notificationsloader_layout.setVisibility(View.GONE);
				notifications_empty_textView.setText(R.string.unable_to_load_data);
				notifications_empty_layout.setVisibility(View.VISIBLE);
			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("peticion", new AppConstants().getFeilds("getNotificaciones"));
				return params;
			}
		};
        
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
        60000, 
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        // Adding request to request queue
        MainApplication.getInstance().addToRequestQueue(jsObjRequest,
        		request_tag);
	}
	
	/**
	 * Loads recent activity. Entries of type favorito, me_gusta and comentario are kept and all
	 * other types are dropped.
	 */
	private void getRecents() {
		recentsloader_layout.setVisibility(View.VISIBLE);
		
		String request_tag = "get_recents";
		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,"https://api.tvapp.example/1.2/operacion.php"+AppConstants.NewRequest(), new Response.Listener<String>() {

			@Override
			public void onResponse(String responce) {
				try{
					if (responce != null) {
						
						JSONObject jobj = new JSONObject(responce);

						jobj.getString("mensaje_error");
						
						
						JSONArray jarray = jobj.getJSONArray("resultados");
						JSONObject kobj = jarray.getJSONObject(0);
						JSONArray recents_array = kobj.getJSONArray("respuesta");
						Log.i(TAG, "size = "+ recents_array.length());
						
						// Cleared inside the try, so a parse failure after this point leaves
						// recent_list partly filled while the error panel is shown.
						recent_list.clear();

						for (int i = 0; i < recents_array.length(); i++){
							
							JSONObject obj = recents_array.getJSONObject(i);
							
							String tipo = obj.getString("tipo");
							
							// favorito and me_gusta build identical records from the same fields;
							// only the stored type differs.
							if (tipo.equals("favorito")){
								
								JSONObject uobj = obj.getJSONObject("usuario");
								JSONObject dobj = obj.getJSONObject("datos");
								
								recent_list.add(new RecentData(tipo, uobj.getString("id_usuario"), uobj.getString("nombre"),
										uobj.getString("id_facebook"), uobj.getInt("afinidad"), dobj.getString("id_programa"), 
										dobj.getString("id_evento"), dobj.getString("titulo"),dobj.getString("timestamp"), dobj.getString("imagen")));
								
							}else if (tipo.equals("me_gusta")){
								
								JSONObject uobj = obj.getJSONObject("usuario");
								JSONObject dobj = obj.getJSONObject("datos");
								
								recent_list.add(new RecentData(tipo, uobj.getString("id_usuario"), uobj.getString("nombre"),
										uobj.getString("id_facebook"), uobj.getInt("afinidad"), dobj.getString("id_programa"), 
										dobj.getString("id_evento"), dobj.getString("titulo"),dobj.getString("timestamp"), dobj.getString("imagen")));
								
								
							}else if (tipo.equals("comentario")){
								// Comments pass id_comentario where the other types pass
								// id_programa, and use the longer constructor that also takes
								// channel name, start time and end time.
								JSONObject uobj = obj.getJSONObject("usuario");
								JSONObject dobj = obj.getJSONObject("datos");
								
								recent_list.add(new RecentData(tipo, uobj.getString("id_usuario"), uobj.getString("nombre"),
										uobj.getString("id_facebook"), uobj.getInt("afinidad"), dobj.getString("id_comentario"), 
										dobj.getString("id_evento"), dobj.getString("titulo"),dobj.getString("timestamp"), dobj.getString("imagen"),dobj.getString("nombre_canal"),dobj.getString("hora_inicio"),dobj.getString("hora_fin")));
							}
						}
						// Success hides only the loader and does not touch the empty panel.
						if (recent_list.size()> 0){
							recentsAdapter.notifyDataSetChanged();
							recentsloader_layout.setVisibility(View.GONE);
						}else{
							recentsloader_layout.setVisibility(View.GONE);
							recents_empty_textView.setText(R.string.no_recent_activity);
							recents_empty_layout.setVisibility(View.VISIBLE);
						}
					}
				}catch (JSONException e) {
					recentsloader_layout.setVisibility(View.GONE);
					recents_empty_layout.setVisibility(View.VISIBLE);
					recents_empty_textView.setText(R.string.unable_to_load_data);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, error.toString());
				recentsloader_layout.setVisibility(View.GONE);
				recents_empty_layout.setVisibility(View.VISIBLE);
				recents_empty_textView.setText(R.string.unable_to_load_data);
			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("peticion", new AppConstants().getFeilds("getActividadReciente"));
				return params;
			}
		};
        
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
        60000, 
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        // Adding request to request queue
        MainApplication.getInstance().addToRequestQueue(jsObjRequest,
        		request_tag);
	}

	/**
	 * Loads the regular upcoming-events guide into next_list. It also runs on the refresh
	 * broadcast and when the recommend toggle is switched off.
	 */
	private void getGuides() {
		nextguidesloader_layout.setVisibility(View.VISIBLE);
		String request_tag = "get_guides";
		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,"https://api.tvapp.example/1.2/operacion.php"+AppConstants.NewRequest(), new Response.Listener<String>() {

			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					try{
						
						JSONObject jobj = new JSONObject(responce);

						// A missing key throws before next_list.clear(), so the earlier contents
						// survive and the size check below shows them again.
						jobj.getString("mensaje_error");
						
						
						JSONArray jarray = jobj.getJSONArray("resultados");
						JSONObject kobj = jarray.getJSONObject(0);
						JSONArray next_array = kobj.getJSONArray("respuesta");
						Log.i(TAG, "size = "+ next_array.length());
						
						next_list.clear();

						for (int i = 0; i < next_array.length(); i++){
							
							JSONObject obj = next_array.getJSONObject(i);
				
							// Unlike the recommended feed, this one supplies season, episode and
							// channel logo. Both time fields go through time_helper before they
							// are stored.
							NextEventData event_info = new NextEventData(obj.getString("id_evento"), obj.getString("titulo"),obj.getString("imagen"),time_helper.fmtUTCtoGMT(obj.getString("fecha_inicio")),time_helper.fmtUTCtoGMT(obj.getString("fecha_fin")),obj.getString("temporada"),obj.getString("episodio"),obj.getString("nombre_canal"),obj.getString("logo_canal"),obj.getString("buaalacitos"),obj.getString("afinidad"));
							String alerta_tag = obj.getString("alerta");
							// A JSON null read through getString comes back as "null", marking an
							// event without an alert.
							if (!alerta_tag.equals("null")){
								JSONObject alerta = new JSONObject(alerta_tag);
								String tipo_elemento = alerta.getString("tipo_elemento");
								String antelacion = alerta.getString("antelacion");
								event_info.setAlert(true);
								event_info.setAlertTipo(tipo_elemento);
								event_info.setAlertValue(antelacion);
							}else{
								event_info.setAlert(false);
							}
							
							next_list.add(event_info);
						}
					} catch (JSONException e) {
						nextguidesloader_layout.setVisibility(View.GONE);
						nextguides_empty_layout.setVisibility(View.VISIBLE);
						nextguides_empty_textView.setText(R.string.unable_to_load_data);
						e.printStackTrace();
						
					}
				}

				// Shared ending for success and parse failure. With 0 items it shows the
				// unable-to-load message, so an empty guide and a broken response look the same.
				if (next_list.size()> 0){
					nexteventsAdapter.notifyDataSetChanged();
					nextguidesloader_layout.setVisibility(View.GONE);
					nextguides_empty_layout.setVisibility(View.GONE);
				}else{
					nexteventsAdapter.notifyDataSetChanged();
					nextguidesloader_layout.setVisibility(View.GONE);
					nextguides_empty_layout.setVisibility(View.VISIBLE);
					nextguides_empty_textView.setText(R.string.unable_to_load_data);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, error.toString());
				nextguidesloader_layout.setVisibility(View.GONE);
				nextguides_empty_layout.setVisibility(View.VISIBLE);
				nextguides_empty_textView.setText(R.string.unable_to_load_data);
			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("peticion", new AppConstants().getFeilds("getProximosProgramas"));
				return params;
			}
		};
        
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
        60000, 
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        // Adding request to request queue
        MainApplication.getInstance().addToRequestQueue(jsObjRequest,
        		request_tag);
	}
	
	//reloads the next events list when a refresh is broadcast
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  	// Only the "refresh_nextguides" action reloads the guide. The filter registered in
			  	// onResume already limits delivery to that action.
			  	if (intent.getAction().equals("refresh_nextguides")) {
			  		getGuides();
				  }
			  
		  }
	};
		
	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so broadcasts sent while the
		// fragment is paused are not received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("refresh_nextguides"));
	}
	
	@Override
	public void onDestroyView(){
		// Cancels by the same tags passed to addToRequestQueue, so callbacks for these requests do
		// not run against views that are being torn down.
		MainApplication.getInstance().cancelPendingRequests("get_guides");
		MainApplication.getInstance().cancelPendingRequests("get_recents");
		MainApplication.getInstance().cancelPendingRequests("get_featured");
		MainApplication.getInstance().cancelPendingRequests("get_recommend_guides");
		MainApplication.getInstance().cancelPendingRequests("get_banners");
		
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		// Must pair with the registration in onResume; unregistering a receiver that was never
		// registered throws.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}
	
	
	
	/**
	 * Loads all three featured tabs in one request. Which feed is asked for depends on the
	 * inspiration flag when Volley builds the body.
	 */
	private void getFeatured() {
		featred_loader_layout.setVisibility(View.VISIBLE);
		String request_tag = "get_featured";
		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,"https://api.tvapp.example/1.2/operacion.php"+AppConstants.NewRequest(), new Response.Listener<String>() {

			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					try{
						
						JSONObject jobj = new JSONObject(responce);
						
						// A missing key throws before the lists are cleared, so the tabs keep
						// their previous contents and fillViewPager redraws them.
						jobj.getString("mensaje_error");
						JSONArray jarray = jobj.getJSONArray("resultados");
						
						JSONObject kobj = jarray.getJSONObject(0);
						JSONObject lobj = kobj.getJSONObject("respuesta");
						JSONArray now_array = lobj.getJSONArray("now");
						JSONArray later_array = lobj.getJSONArray("later");
						JSONArray tomorrow_array = lobj.getJSONArray("tomorrow");
						
						
						// All three lists are cleared together. A failure inside one of the loops
						// therefore leaves earlier tabs filled and later tabs empty or partial.
						featured_now_list.clear();
						featured_later_list.clear();
						featured_tomorrow_list.clear();

						
						for (int i = 0; i < now_array.length(); i++){
							
							JSONObject obj = now_array.getJSONObject(i);
							
							featured_now_list.add(new FeatureData(obj.getString("id_evento"), obj.getString("titulo"), obj.getString("imagen"),
									obj.getString("nombre_canal"), obj.getString("fecha_inicio"), obj.getString("fecha_fin"), obj.getInt("afinidad"),
									obj.getInt("audiencia"), obj.getInt("buaalacitos")));
							
							
						}

						for (int i = 0; i < later_array.length(); i++){
							
							JSONObject obj = later_array.getJSONObject(i);
				
							featured_later_list.add(new FeatureData(obj.getString("id_evento"), obj.getString("titulo"), obj.getString("imagen"),
									obj.getString("nombre_canal"), obj.getString("fecha_inicio"), obj.getString("fecha_fin"), obj.getInt("afinidad"),
									obj.getInt("audiencia"), obj.getInt("buaalacitos")));
					
							
						}
						
						for (int i = 0; i < tomorrow_array.length(); i++){
							
							JSONObject obj = tomorrow_array.getJSONObject(i);
				
							featured_tomorrow_list.add(new FeatureData(obj.getString("id_evento"), obj.getString("titulo"), obj.getString("imagen"),
									obj.getString("nombre_canal"), obj.getString("fecha_inicio"), obj.getString("fecha_fin"), obj.getInt("afinidad"),
									obj.getInt("audiencia"), obj.getInt("buaalacitos")));
					
							
						}
						
						// Hidden only when every array parsed, clearing any error panel left from
						// an earlier load.
						featred_empty_layout.setVisibility(View.GONE);
					} catch (JSONException e) {
						featred_loader_layout.setVisibility(View.GONE);
						featred_empty_layout.setVisibility(View.VISIBLE);
						featred_empty_textView.setText(R.string.unable_to_load_data);
						e.printStackTrace();
					}
				    
					// Runs after a parse error as well, so the pager and tab colours always
					// reflect the lists as they stand.
					fillViewPager();
				}
				// Hidden for a null response too, which skips everything above.
				featred_loader_layout.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, error.toString());
				featred_loader_layout.setVisibility(View.GONE);
				featred_empty_layout.setVisibility(View.VISIBLE);
				featred_empty_textView.setText(R.string.unable_to_load_data);
			}
		}) {

			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// true sends getInspirateEventos, the same request name getRecommendGuides uses;
				// false sends getDestacados.
				if (inspiration){
					params.put("peticion", new AppConstants().getFeilds("getInspirateEventos"));
				}else{
					params.put("peticion", new AppConstants().getFeilds("getDestacados"));
				}
				return params;
			}
		};
        
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
        60000, 
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        // Adding request to request queue
        MainApplication.getInstance().addToRequestQueue(jsObjRequest,
        		request_tag);
	}
	

	/**
	 * Redraws the featured pager for the selected tab and highlights that tab. getItemPosition
	 * returns POSITION_NONE, so notifyDataSetChanged rebuilds every page from the current list.
	 */
	public void fillViewPager(){

		// The count comes from the selected list. For example, switching from a 5-item now tab to
		// a 2-item later tab leaves pages 0 and 1, and the pager is reset to 0.
		pagerone_adapter.notifyDataSetChanged();
		pager_one.setCurrentItem(0);

		
		// The selected tab gets the highlight colour #ff6699 and the other two get white.
		if (now){
			now_textView.setTextColor(Color.parseColor("#ff6699"));
			later_textView.setTextColor(Color.parseColor("#FFFFFF"));
			tommrow_textView.setTextColor(Color.parseColor("#FFFFFF"));
		}else if (later){
			now_textView.setTextColor(Color.parseColor("#FFFFFF"));
			later_textView.setTextColor(Color.parseColor("#ff6699"));
			tommrow_textView.setTextColor(Color.parseColor("#FFFFFF"));
		}else if (tommrow){
			now_textView.setTextColor(Color.parseColor("#FFFFFF"));
			later_textView.setTextColor(Color.parseColor("#FFFFFF"));
			tommrow_textView.setTextColor(Color.parseColor("#ff6699"));
		}else{
			// No tab flag set, as on the first load: highlights now and sets its flag, matching
			// the now-list fallback the adapter already used.
			now_textView.setTextColor(Color.parseColor("#ff6699"));
			later_textView.setTextColor(Color.parseColor("#FFFFFF"));
			tommrow_textView.setTextColor(Color.parseColor("#FFFFFF"));
			
			now = true;
			tommrow = false;
			later = false;
		}
		// Posted so the scroll to the top runs after the layout pass triggered by the pager
		// change.
		scroll_view.post(new Runnable() {
            @Override
            public void run() {
            	scroll_view.fullScroll(View.FOCUS_UP);
            }
        });	
	}
	
	
	/**
	 * Featured pager adapter. getItem and getArrayCount both choose their list from the now, later
	 * and tommrow flags in the same order, so the index passed to getItem is always within the
	 * list that sets the count.
	 */
	private class ScreenSlideOnePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlideOnePagerAdapter(FragmentManager fm) {
			super(fm);

		}
		@Override
		public Fragment getItem(int position) {
			Bundle args=new Bundle();
			FeatureData featured_info;
			// Same priority as getArrayCount (now, later, tommrow, then now as the fallback); if
			// the two orders differed, get(position) could go out of range.
			if (now){
				 featured_info = featured_now_list.get(position);
			}else if (later){
				 featured_info = featured_later_list.get(position);
			}else if (tommrow){
				 featured_info = featured_tomorrow_list.get(position);
			}else{
				 featured_info = featured_now_list.get(position);
			}
			
			// Each page receives the event's fields as a Bundle of plain values under the
			// response's own key names.
			args.putString("id_evento", featured_info.getID());
			args.putString("titulo", featured_info.getTitle());
			args.putString("imagen", featured_info.getThumb());
			args.putString("nombre_canal", featured_info.getChannelName());

			args.putString("fecha_inicio", featured_info.getStartDate());
			args.putString("fecha_fin", featured_info.getEndDate());
			args.putInt("afinidad", featured_info.getAffinity());
			args.putInt("audiencia", featured_info.getAudience());
			args.putInt("buaalacitos", featured_info.getBuaalacitos());

			Log.i("Fragment Screenslider", featured_info.getTitle() );
			Log.i("Fragment size", "size= "+ featured_now_list.size() );
			FeaturedFragment fragment = FeaturedFragment.newInstance(args);
			return fragment;
		}
		
		@Override
		public int getCount() {
			return getArrayCount();
		}
		
		
		@Override
	    public int getItemPosition(Object object) {
	    	// Forces every existing page to be destroyed and rebuilt on notifyDataSetChanged,
	    	// which is how a tab switch replaces the pages.
	    	return POSITION_NONE;
	    }
		
		private int getArrayCount() {

			if (now)
		        return featured_now_list.size();
			else if (later)
				return featured_later_list.size();
			else if (tommrow)
		        return featured_tomorrow_list.size();
			else
				return featured_now_list.size();
		}
		@Override
		public Parcelable saveState() {
			// Returning null stores no page state, so after a restore the pages are built fresh
			// from the current lists.
			return null;
		}
		

	}
	
	/**
	 * Rebuilds the banner pager from banners_list. The page count is banners_list.size() / 2 using
	 * integer division, so 7 entries give 3 pages and the seventh is unused.
	 */
	protected void fillBannerViewPager() {
		bannerfragments_list.clear();
		// each page shows two banners
		for (int i=0; i<banners_list.size() / 2; i++) {
			// Fragments are created up front. The adapter hands out these same instances and fills
			// their arguments in getItem.
			bannerfragments_list.add(new BannerFragment());			
		}
		// A new adapter is attached on each rebuild, so pages from a previous banner load are not
		// reused.
		bannerAdapter = new BannerSlidePagerAdapter(getChildFragmentManager());		
		intresting_viewpager.setAdapter(bannerAdapter);
		intresting_pagerindicator.setViewPager(intresting_viewpager);
		bannerAdapter.notifyDataSetChanged();
	}
	

	private class BannerSlidePagerAdapter extends FragmentStatePagerAdapter {
		
		public BannerSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Parcelable saveState() {
			return null;			
		}

		@Override
		public Fragment getItem(int position) {
			// Page p reads banners 2p and 2p+1 for p from 0 to 2; for example, page 1 shows
			// entries 2 and 3.
			Fragment fragment = bannerfragments_list.get(position);
			Bundle args = new Bundle();
			// The two banners are stored under the suffixes _one and _two, each with its image,
			// type and link.
			if (position == 0) {
				BannerData bannerone_info= banners_list.get(0);
				BannerData bannertwo_info= banners_list.get(1);
				
				args.putString("imgurl_one", bannerone_info.getLogo());
				args.putString("tipo_one", bannerone_info.getTipo());
				args.putString("url_one", bannerone_info.getUrl());
				
				args.putString("imgurl_two", bannertwo_info.getLogo());
				args.putString("tipo_two", bannertwo_info.getTipo());
				args.putString("url_two", bannertwo_info.getUrl());
			} else if (position == 1) {
				BannerData bannerone_info= banners_list.get(2);
				BannerData bannertwo_info= banners_list.get(3);
				
				args.putString("imgurl_one", bannerone_info.getLogo());
				args.putString("tipo_one", bannerone_info.getTipo());
				args.putString("url_one", bannerone_info.getUrl());
				
				args.putString("imgurl_two", bannertwo_info.getLogo());
				args.putString("tipo_two", bannertwo_info.getTipo());
				args.putString("url_two", bannertwo_info.getUrl());
			} else if (position == 2) {
				BannerData bannerone_info= banners_list.get(4);
				BannerData bannertwo_info= banners_list.get(5);
				
				args.putString("imgurl_one", bannerone_info.getLogo());
				args.putString("tipo_one", bannerone_info.getTipo());
				args.putString("url_one", bannerone_info.getUrl());
				
				args.putString("imgurl_two", bannertwo_info.getLogo());
				args.putString("tipo_two", bannertwo_info.getTipo());
				args.putString("url_two", bannertwo_info.getUrl());
			}
			// Arguments are set on the stored fragment instance itself, so it must not have been
			// added to a manager yet.
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
	    public int getItemPosition(Object object) {
	    	return POSITION_NONE;
	    }
		
		/**
		 * The count matches the number of fragments built in fillBannerViewPager.
		 */
		@Override
		public int getCount() {
			return bannerfragments_list.size();
		}
	}
}
