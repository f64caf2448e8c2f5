/*
 * Runs a TV guide screen: a grid of channel rows whose program blocks are sized from stored
 * measurements, a time ruler kept in step with that grid, a pager of featured events, and popups
 * for date, category filter and channel profile. Data goes from network to database to screen:
 * getGuideData posts a Volley request for fetch_date, keeps the events that TimeHelper accepts for
 * that day and that do not overlap, and writes guides, measurements, categories and dates to
 * DataBase before asking fillDatafromDB to redraw. FillDataAsyncTask reads the guides off the main
 * thread, keeps the selected profile's channels in the saved order, then builds rows on the UI
 * thread, hiding programs that fail the category filter or the search. onCreate must run first
 * because it creates db, time_helper, prefs and context, which every later step uses. UPDATE_TIMER
 * repaints between onResume and onPause, and onDestroyView cancels pending work.
 */
package bravilio.tv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.activity.ChannelsActivity;
import bravilio.tv.activity.EventDetailsActivity;
import bravilio.tv.activity.OrderProfileChannelsActivity;
import bravilio.tv.adaptor.CustomCategoryAdaptor;
import bravilio.tv.adaptor.DateSelectionAdaptor;
import bravilio.tv.adaptor.ProfileSelectionAdaptor;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.custom.ClearableEditText;
import bravilio.tv.custom.ClearableEditText.Listener;
import bravilio.tv.custom.ObservableHorizontalScrollView;
import bravilio.tv.custom.PointerPopupWindow;
import bravilio.tv.custom.TimerContentLayout;
import bravilio.tv.custom.TimerLayout;
import bravilio.tv.object.BoundsData;
import bravilio.tv.object.CategoryData;
import bravilio.tv.object.ChannelData;
import bravilio.tv.object.ChannelProfileData;
import bravilio.tv.object.DateInfo;
import bravilio.tv.object.FeatureData;
import bravilio.tv.object.MeasurementData;
import bravilio.tv.object.ParrillaData;
import bravilio.tv.object.ProgramData;
import bravilio.tv.object.ProgramState;
import bravilio.tv.object.TimeData;
import bravilio.tv.utility.AuthUtility;
import bravilio.tv.utility.DataBase;
import bravilio.tv.utility.DateUtility;
import bravilio.tv.utility.PopupHelper;
import bravilio.tv.utility.TimeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideFragment extends Fragment implements ObservableHorizontalScrollView.OnScrollListener{

	/**
	 * Holds one channel panel per drawn row; it is cleared and refilled together with
	 * content_layout so both stay in the same row order.
	 */
	private LinearLayout guides_layout;
	private TimerContentLayout content_layout;

	private FrameLayout loader_layout;
	private ObservableHorizontalScrollView timerhs_scrollview;
	private ObservableHorizontalScrollView contenths_scrollview;

	private TimerLayout timerscrollView;
	
	private ArrayList<TimeData> timer_list;
	private ArrayList<FeatureData> featured_now_list;
	private ArrayList<FeatureData> featured_later_list;
	private ArrayList<FeatureData> featured_tomorrow_list;
	
	/**
	 * prefs and editor are shared by the listeners below: the dark theme flag, the selected
	 * profile id and the saved scroll offsets all live under the "bravilio.tv" preferences file.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Ids of programs whose title matched the last search; it is read only while perform_search is
	 * true.
	 */
	protected ArrayList<String> found_searchlist;
	/**
	 * When true, the redraw shows only programs listed in found_searchlist, whatever category
	 * filter was passed in.
	 */
	protected boolean perform_search;
	private ViewPager topview_pager;
	private boolean is_darktheme;
	private DateSelectionAdaptor date_slection_adaptor;
	private ArrayList<DateInfo> dates_list;
	private TimeHelper time_helper;
	/**
	 * Only the most recent FillDataAsyncTask is kept here, so onDestroyView can cancel only that
	 * one; earlier tasks still run to their end.
	 */
	private FillDataAsyncTask filldataAsyncTask;
	private List<CategoryData> categories_list;
	private CustomCategoryAdaptor category_slection_adaptor;
	private int content_layout_width;
	/**
	 * Records which scroll view the user last touched: true for the time ruler, false for the
	 * content grid. onScrollChanged uses it to decide which view drives the other.
	 */
	private boolean scroll_state;
	/**
	 * Date whose guide is requested and stored; getParams reads it when the guide request body is
	 * built, and addGuidesInfo stores under it.
	 */
	protected String fetch_date;
	private View scaleview;
	protected static final String TAG = "Guide";	
	private LayoutInflater inflator;
	private ArrayList<BoundsData> bonds_list;
	private CustomCategoryAdaptor guidescategory_Adapter;
	private Handler handler = new Handler();
	private DataBase db;
	private ImageLoader imageLoader;
	private ScreenSlidePagerAdapter topview_pager_adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context must be set before time_helper, inflator and prefs are created below, since each
		// of them is built from it.
		context = getActivity();
		db = new DataBase(getActivity());

		featured_now_list = new ArrayList<>();
		featured_later_list = new ArrayList<>();
		featured_tomorrow_list = new ArrayList<>();
		
		bonds_list = new ArrayList<BoundsData>();
		timer_list = new ArrayList<TimeData>();
		found_searchlist = new ArrayList<String>();
		time_helper = new TimeHelper(context);
		
		for (int i = 0; i < 26; i++) {
			timer_list.add(new TimeData(i));
		}
		
		inflator = context.getLayoutInflater();
		imageLoader =  MainApplication.getInstance().getImageLoader();
		
		
		prefs = context.getSharedPreferences("bravilio.tv", Activity.MODE_PRIVATE);
		editor = prefs.edit();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
		getActivity().setTitle(getResources().getString(R.string.guide));
		
		// Read on each view creation, so a change to dark_theme shows in the row backgrounds the
		// next time the view is built.
		is_darktheme = prefs.getBoolean("dark_theme", false);
		// Reset to today every time the view is created, so a date picked in the popup is not kept
		// once the view is rebuilt.
		fetch_date = time_helper.getToday();

		View v = inflater.inflate(R.layout.fragment_guide, container, false);
		
		guides_layout = (LinearLayout)v.findViewById(R.id.guides_layout);
		content_layout = (TimerContentLayout)v.findViewById(R.id.content_layout);
		timerscrollView = (TimerLayout)v.findViewById(R.id.timerscrollView);	
		timerscrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		
		timerhs_scrollview = (ObservableHorizontalScrollView)v.findViewById(R.id.timerhs_scrollview);
		contenths_scrollview = (ObservableHorizontalScrollView)v.findViewById(R.id.contenths_scrollview);
		scaleview = v.findViewById(R.id.scaleview);

		topview_pager = (ViewPager)v.findViewById(R.id.topview_pager);
		// Uses the child fragment manager because the pager's pages are nested inside this
		// fragment.
		topview_pager_adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		topview_pager.setAdapter(topview_pager_adapter);
		
		loader_layout = (FrameLayout)v.findViewById(R.id.loader_layout);
		 
		
		final TextView today_TextView = (TextView)v.findViewById(R.id.today_TextView);
		
		TextView categories_TextView = (TextView)v.findViewById(R.id.categories_TextView);
		TextView channels_profile_TextView = (TextView)v.findViewById(R.id.channels_profile_TextView);
		TextView orderchannels_textView = (TextView)v.findViewById(R.id.orderchannels_textView);
		
		final ClearableEditText searchevents_editText = (ClearableEditText)v.findViewById(R.id.searchevents_editText);
		// Clearing the field after a search turns searching off and redraws everything without a
		// filter. Any other change only sets perform_search, so the next redraw filters by the old
		// found_searchlist until a new search runs.
		searchevents_editText.setListener(new Listener() {
			
			@Override
			public void didClearText(boolean is_cleared) {
				if(is_cleared){
					if(perform_search){
						perform_search = false;
						fillDatafromDB(null);
					}					
				}else{
					perform_search = true;					
				}				
			}
		});
		
		searchevents_editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
	            // Only the keyboard's search action is handled; any other action returns false and
	            // keeps its default handling.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    			// hide the soft keyboard
	    			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);		    			
	    			perform_search = true;
		    		performSearch();
	                handled = true;
	            }
	            return handled;
			}
		    
		    // Scans every program of every stored channel and collects the ids whose title
		    // contains the query, ignoring case. An empty query matches every title, because
		    // contains("") is always true. The found ids are then applied by a full redraw without
		    // a category filter.
		    private void performSearch() {	
	    		found_searchlist.clear();
	    		ArrayList<ParrillaData> guides_list = db.getGuidesArray();	    		    
	    		for(int i = 0; i< guides_list.size(); i++){	    			    				
	    			ArrayList<ProgramData> program_list = guides_list.get(i).getPrograms();	    			    		    			
	    			for(int j = 0; j< program_list.size(); j++){	    				
	    				if(program_list.get(j).getTitle().toLowerCase().contains(searchevents_editText.getText().toString().toLowerCase())){
	    					found_searchlist.add(program_list.get(j).getID());
	    				}	    				
	    			}	    			
	    			
	    		}
	    		fillDatafromDB(null);
		    }
		});
		
		orderchannels_textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(), OrderProfileChannelsActivity.class);
				startActivityForResult(in, REQUEST_ORDERED_LIST);	
			}
		});
		
		// Each popup is inflated once per view creation; the listeners below hold on to these
		// final views and lists.
		final View popupView_Dates = inflator.inflate(R.layout.popup_date_selection_layout, null);
		final PointerPopupWindow dates_quick_popup = PopupHelper.getPopupWindow(getActivity());
		dates_quick_popup.setContentView(popupView_Dates);
		
		final ListView dates_listview = (ListView)popupView_Dates.findViewById(R.id.dates_listview);	
		// Marks as checked only the stored date whose formatted value equals today's. The list can
		// be empty, and the today_TextView click below reloads it in that case.
		dates_list = db.getGuideDates();
		for(int i= 0; i< dates_list.size(); i++){
			if(dates_list.get(i).getFormatedValue().equals(time_helper.getToday())){
				dates_list.get(i).setChecked(true);
			}else{
				dates_list.get(i).setChecked(false);
			}
		}
		date_slection_adaptor = new DateSelectionAdaptor(getActivity(), dates_list);
		dates_listview.setAdapter(date_slection_adaptor);		
		
		dates_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Example: picking the third row ticks only that row, shows its formatted name in
				// today_TextView, sets fetch_date to its formatted value and starts a fetch for
				// it.
				DateInfo date_info = dates_list.get(position);
				String formated_date = date_info.getFormatedName();
				today_TextView.setText(formated_date);
				for(int i= 0; i< dates_list.size(); i++){
					if(i == position){
						dates_list.get(i).setChecked(true);
						
						fetch_date = date_info.getFormatedValue();
						// A date picked here always goes to the network, without the
						// needRefreshGuides check that getData makes.
						getGuideData();						
					}else{
						dates_list.get(i).setChecked(false);
					}
				}
				date_slection_adaptor.notifyDataSetChanged();
				dates_quick_popup.dismiss();
			}
		});
		
		today_TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reloads the dates when the list is empty, for example when none were stored yet
				// when the view was built, and rebuilds the adapter around the new list.
				if(dates_list.size()==0){
					
					dates_list = db.getGuideDates();
					for(int i= 0; i< dates_list.size(); i++){
						if(dates_list.get(i).getFormatedValue().equals(time_helper.getToday())){
							dates_list.get(i).setChecked(true);
						}else{
							dates_list.get(i).setChecked(false);
						}
					}
					date_slection_adaptor = new DateSelectionAdaptor(getActivity(), dates_list);
					dates_listview.setAdapter(date_slection_adaptor);
				}
				dates_quick_popup.showAsPointer(v);
			}
		});
		
		final View popupView_Category = inflator.inflate(R.layout.popup_category_selection_layout, null);
		final PointerPopupWindow category_quick_popup = PopupHelper.getPopupWindow(getActivity());
		category_quick_popup.setContentView(popupView_Category);	
		final ListView category_listview = (ListView)popupView_Category.findViewById(R.id.category_listview);
		
		TextView filter_textview = (TextView)popupView_Category.findViewById(R.id.filter_textview);
		TextView resetfilter_textview = (TextView)popupView_Category.findViewById(R.id.resetfilter_textview);
		
		// Categories come from the database; like the dates, they are reloaded when the popup
		// opens while the list is empty.
		categories_list = db.getGuideCategories();
		category_slection_adaptor = new CustomCategoryAdaptor(getActivity(), categories_list);
		category_listview.setAdapter(category_slection_adaptor);
		
		categories_TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(categories_list.size()==0){
					
					categories_list = db.getGuideCategories();
					category_slection_adaptor = new CustomCategoryAdaptor(getActivity(), categories_list);
					category_listview.setAdapter(category_slection_adaptor);
				}
				category_quick_popup.showAsPointer(v);
			}
		});
		
		filter_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Collects the ids of every ticked category in list order.
				ArrayList<String> selected_category_ids = new ArrayList<String>();
				for(int i= 0; i< categories_list.size(); i++){
					if(categories_list.get(i).isSelected()){
						selected_category_ids.add(categories_list.get(i).getCategoryID());
					}
				}
				category_quick_popup.dismiss();
				// With nothing ticked the popup just closes and the grid stays as it is;
				// resetfilter is the way back to an unfiltered grid.
				if(selected_category_ids.size()>0){					
					fillDatafromDB(selected_category_ids);
				}				
			}
		});
		
		
		resetfilter_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unticks every category, then redraws with a null filter, which checkVisiblity
				// treats as showing all.
				for(int i= 0; i< categories_list.size(); i++){
					categories_list.get(i).setSelected(false);
				}
				category_slection_adaptor.notifyDataSetChanged();
				category_quick_popup.dismiss();
				fillDatafromDB(null);
			}
		});
		
		category_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Toggles the tapped category; the filter is applied only when filter_textview is
				// pressed.
				CategoryData category_info = categories_list.get(position);								
				if(category_info.isSelected()){
					categories_list.get(position).setSelected(false);					
				}else{
					categories_list.get(position).setSelected(true);					
				}
				category_slection_adaptor.notifyDataSetChanged();
			}
		});
		
		
		final View popupView_Channelprofiles = inflator.inflate(R.layout.popup_channelprofiles_selection_layout, null);
		final PointerPopupWindow channelprofiles_quick_popup = PopupHelper.getPopupWindow(getActivity());
		channelprofiles_quick_popup.setContentView(popupView_Channelprofiles);
		
		final ListView channelprofiles_listview = (ListView)popupView_Channelprofiles.findViewById(R.id.channelprofiles_listview);	
		final FrameLayout channelprofiles_loader_layout = (FrameLayout)popupView_Channelprofiles.findViewById(R.id.channelprofiles_loader_layout);
		final FrameLayout channelprofiles_empty_layout = (FrameLayout)popupView_Channelprofiles.findViewById(R.id.channelprofiles_empty_layout);
		final TextView channelprofiles_empty_textView = (TextView)popupView_Channelprofiles.findViewById(R.id.channelprofiles_empty_textView);
			    
	    TextView manageprofiles_textview = (TextView)popupView_Channelprofiles.findViewById(R.id.manageprofiles_textview);
	    
	    // Shared by the adapter and the request callback: each response clears and refills it, and
	    // fillProfileData notifies the adapter.
	    final ArrayList<ChannelProfileData> myprofiles_list = new ArrayList<>();
		final ProfileSelectionAdaptor profile_slection_adaptor = new ProfileSelectionAdaptor(getActivity(), myprofiles_list);	
		channelprofiles_listview.setAdapter(profile_slection_adaptor);
		
		channelprofiles_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ticks only the tapped profile and unticks the rest, so at most one entry is
				// checked afterwards.
				for(int i= 0; i< myprofiles_list.size(); i++){
					if(i == position){
						myprofiles_list.get(i).setChecked(true);
						channelprofiles_quick_popup.dismiss();							
						db.addSelectedProfile(myprofiles_list.get(i).getChannelsList());
						// The chosen profile's channels go to the database, which the redraw
						// reads, and its id to prefs, where fillProfileData finds it to tick
						// the profile.
						editor.putString("selected_channel_profile", myprofiles_list.get(i).getId());
						editor.commit();

						fillDatafromDB(null);
					}else{
						myprofiles_list.get(i).setChecked(false);
					}
				}
			}
		});
		
		manageprofiles_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channelprofiles_quick_popup.dismiss();						
				Intent in = new Intent(getActivity(), ChannelsActivity.class);
				startActivity(in);
				getActivity().overridePendingTransition(R.anim.right_in,R.anim.left_out);	
			}
		});
		
		
		channels_profile_TextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Signed-out users get no popup and no request.
				if(AuthUtility.isAuth(getActivity())){
					// The popup is shown before the request starts, so its loader is visible while
					// the profiles load.
					channelprofiles_quick_popup.showAsPointer(v);						
					getChannelProfiles();		
				}
			}
			private void getChannelProfiles() {
				String request_tag = "get_profiles";

				// Each call shows the loader and hides the empty message again, undoing the state
				// of an earlier failed load.
				channelprofiles_loader_layout.setVisibility(View.VISIBLE);								
				channelprofiles_empty_layout.setVisibility(View.GONE);
				StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://guide-api.example/1.2/operacion.php"+NewRequest(), new Response.Listener<String>() {

					@Override
					public void onResponse(String responce) {

						if(responce != null){
							myprofiles_list.clear();
							
						    // A first entry with id "all_channels" and null image and channels is
						    // always added ahead of the server's profiles; fillProfileData ticks
						    // it by default.
						    ChannelProfileData all_channel = new ChannelProfileData("all_channels", getResources().getString(R.string.all_channels), null, null);
						    myprofiles_list.add(all_channel);

							try {
								JSONObject jobj= new JSONObject(responce);
								// Only checks that the key is present; a missing key throws
								// JSONException and ends in the catch below. The value itself is
								// not read.
								jobj.getString("mensaje_error");
								JSONArray resultados = jobj.getJSONArray("resultados");
								// Only the first element of resultados is read; the profiles are
								// its respuesta array.
								JSONObject robj = resultados.getJSONObject(0);
								JSONArray rarray = robj.getJSONArray("respuesta");
								
								for(int i= 0 ; i < rarray.length(); i++){
									JSONObject obj = rarray.getJSONObject(i);
									JSONArray canalesarray = obj.getJSONArray("canales");
									ArrayList<String> canales = new ArrayList<String>();
									for(int j= 0 ; j < canalesarray.length(); j++){
										// Each channel is stored as its string form, so numeric
										// ids become their decimal text.
										canales.add(canalesarray.get(j).toString());
									}
									
									ChannelProfileData profile_info = new ChannelProfileData(obj.getString("id"), obj.getString("nombre"), obj.getString("imagen"), canales);
									myprofiles_list.add(profile_info);
									
								}
								
								fillProfileData();
								
							} catch (JSONException e) {
								// On a parse error the list may keep the entries read so far, but
								// the adapter is not notified and the error message is shown
								// instead.
								channelprofiles_loader_layout.setVisibility(View.GONE);
								channelprofiles_empty_layout.setVisibility(View.VISIBLE);
								channelprofiles_empty_textView.setText(R.string.unable_to_load_data);
								e.printStackTrace();
							}
						}
					}
					
					// Ticks the profile whose id matches the one saved in prefs, defaulting to
					// "all_channels". When no id matches, nothing is ticked. The list was rebuilt
					// from scratch, so no old ticks remain.
					private void fillProfileData() {
						if(myprofiles_list.size() >0){
							
							channelprofiles_loader_layout.setVisibility(View.GONE);
							String profile_id = prefs.getString("selected_channel_profile", "all_channels");
							for(int i=0; i<myprofiles_list.size(); i++){
								if(myprofiles_list.get(i).getId().equals(profile_id)){
									myprofiles_list.get(i).setChecked(true);
								}
							}
							profile_slection_adaptor.notifyDataSetChanged();
						}else{
							channelprofiles_loader_layout.setVisibility(View.GONE);
							channelprofiles_empty_layout.setVisibility(View.VISIBLE);
							channelprofiles_empty_textView.setText("you have not created any profile");
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						channelprofiles_loader_layout.setVisibility(View.GONE);
						channelprofiles_empty_layout.setVisibility(View.VISIBLE);
						channelprofiles_empty_textView.setText(R.string.unable_to_load_data);
					}
				}){

					@Override
					protected Map<String, String> getParams() {  	
						Map<String, String> params = new HashMap<String, String>();
						AppConstants app_const = new AppConstants();					
						params.put("peticion", app_const.getFeilds("getPerfilesCanales"));	                
						return params;
					}
				};
				//set DefaultRetryPolicy
				jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				// Adding request to request queue
				MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
				
			}
		});

		// The featured request and the guide load start together. The loader is hidden first, and
		// getGuideData or FillDataAsyncTask shows it again while they work.
		getFeatured();
		loader_layout.setVisibility(View.GONE);
	    getData(time_helper.getToday());
		
		return v;
	}
	
	/**
	 * Loads the featured events into the now, later and tomorrow lists that the top pager reads,
	 * then rebuilds the pager pages.
	 */
	private void getFeatured(){
		String request_tag = "get_featured";								
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://guide-api.example/1.2/operacion.php"+NewRequest(), new Response.Listener<String>() {

			@Override
			public void onResponse(String responce) {

				if(responce != null){
					try {
						JSONObject jobj= new JSONObject(responce);
						jobj.getString("mensaje_error");
						JSONArray resultados = jobj.getJSONArray("resultados");
						JSONObject robj = resultados.getJSONObject(0);
						JSONObject lobj = robj.getJSONObject("respuesta");

						JSONArray now_array = lobj.getJSONArray("now");
						JSONArray later_array = lobj.getJSONArray("later");
						JSONArray tomorrow_array = lobj.getJSONArray("tomorrow");

						// The lists are cleared only after all three arrays were found, so a
						// response missing one of them keeps the previous featured events.
						featured_now_list.clear();
						featured_later_list.clear();
						featured_tomorrow_list.clear();

						// A JSONException on any item stops parsing, leaving the current list and
						// any later lists partly filled or empty.
						for(int i = 0; i< now_array.length(); i++){
							JSONObject obj = now_array.getJSONObject(i);
							FeatureData feature_info = new FeatureData(obj.getString("id_evento"), 
									obj.getString("titulo"),obj.getString("imagen"),
									obj.getString("nombre_canal"),
									obj.getString("fecha_inicio"),
									obj.getString("fecha_fin"),
									obj.getInt("afinidad"),
									obj.getInt("audiencia"),
									obj.getInt("buaalacitos"));									

							featured_now_list.add(feature_info);
						}
						for(int j = 0; j< later_array.length(); j++){
							JSONObject obj = later_array.getJSONObject(j);
							FeatureData feature_info = new FeatureData(obj.getString("id_evento"), 
									obj.getString("titulo"),obj.getString("imagen"),
									obj.getString("nombre_canal"),
									obj.getString("fecha_inicio"),
									obj.getString("fecha_fin"),
									obj.getInt("afinidad"),
									obj.getInt("audiencia"),
									obj.getInt("buaalacitos"));						

							featured_later_list.add(feature_info);
						}

						for(int k = 0; k< tomorrow_array.length(); k++){
							JSONObject obj = tomorrow_array.getJSONObject(k);
							FeatureData feature_info = new FeatureData(obj.getString("id_evento"), 
									obj.getString("titulo"),obj.getString("imagen"),
									obj.getString("nombre_canal"),
									obj.getString("fecha_inicio"),
									obj.getString("fecha_fin"),
									obj.getInt("afinidad"),
									obj.getInt("audiencia"),
									obj.getInt("buaalacitos"));						

							featured_tomorrow_list.add(feature_info);
						}

					} catch (JSONException e) {				
						e.printStackTrace();
					}

					// Sits outside the try, so the pager is rebuilt even after a parse error,
					// showing whatever the lists hold.
					fillViewPager();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {}
		}){

			@Override
			protected Map<String, String> getParams() {  	
				Map<String, String> params = new HashMap<String, String>();
				AppConstants app_const = new AppConstants();					
				params.put("peticion", app_const.getFeilds("getDestacados"));	              
				return params;
			}
		};
		//set DefaultRetryPolicy
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to request queue
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);

	}
	
	/**
	 * Because the adapter returns POSITION_NONE, this notify makes the pager rebuild every page
	 * from the current featured lists.
	 */
	protected void fillViewPager() {
		topview_pager_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Uses stored guides when DataBase reports no refresh is needed for the date, and otherwise
	 * fetches them.
	 */
	private void getData(String target_date) {
		if(db.needRefreshGuides(target_date)){		
			getGuideData();
		}else{
			fillDatafromDB(null);		
		}
	}
	

	/**
	 * Fetches the guide for fetch_date, turns each channel's events into kept programs and their
	 * measurements, stores everything, and then redraws from the database, even after a parse
	 * failure.
	 */
	private void getGuideData() {

		Log.d("Executed","start getGuideData");
		String request_tag = "get_guides";								
		loader_layout.setVisibility(View.VISIBLE);	
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
				"https://guide-api.example/1.2/operacion.php"+NewRequest(), new Response.Listener<String>() {

					@Override
					public void onResponse(String responce) {
						Log.d("Executed","finish getGuideData");
						if(responce != null){						
							try {
			    				
								JSONObject jobj = new JSONObject(responce);							
								jobj.getString("mensaje_error");		
																
								JSONArray resultados = jobj.getJSONArray("resultados");		
														
								JSONObject robj = resultados.getJSONObject(0);
					
								JSONObject tobj = robj.getJSONObject("respuesta");					
					
								JSONArray parrilla = tobj.getJSONArray("parrilla");	
						
								ParrillaData guides_info;
								ArrayList<ParrillaData> parrilla_list = new ArrayList<ParrillaData>();
								// Each parrilla element becomes one channel, with its own program
								// list, measurement list and running end and stop values.
								for(int i= 0 ; i < parrilla.length(); i++){
									JSONObject pobj = parrilla.getJSONObject(i);
																
									JSONArray eventos = pobj.getJSONArray("eventos");	
									
									ArrayList<ProgramData> program_list = new ArrayList<ProgramData>();							
									ArrayList<MeasurementData> measure_list = new ArrayList<MeasurementData>();						
									
									ProgramData next_program_info = null;
									String prev_program_end = null;							

									ProgramState program_state;									
									ProgramData program_info;
									
									MeasurementData measurement_data;
									
									long program_start_seconds;
									long program_end_seconds;
									long program_break_duration;									
									
									// Starts at 0, so the first kept program's stop is compared
									// with 0 by CalculateIsNotOverlap.
									long prev_stop_seconds = 0;
									
									
									// For each event, the next event is parsed as well so
									// CalculateIsToday can see both. This means every event except
									// the first and last is parsed twice.
									for(int k = 0; k< eventos.length(); k++){
										JSONObject kobj = eventos.getJSONObject(k);														
			
										program_info = new ProgramData(
                                            kobj.getString("id"),
                                            kobj.getString("id_cat_padre"),
                                            kobj.getString("color_categoria"),
                                            kobj.getString("nombre_evento"),
                                            kobj.getString("temporada"),
                                            kobj.getString("episodio"),
                                            time_helper.fmtUTCtoGMT(kobj.getString("inicio")),
                                            time_helper.fmtUTCtoGMT(kobj.getString("fin")),
                                            kobj.getString("id_programa"),
                                            kobj.getString("id_contenedor"),
                                            kobj.getString("nombre_programa"),
                                            kobj.getInt("recomendacion"),
                                            kobj.getInt("favorito"),
                                            kobj.getInt("checkin"),
                                            kobj.getInt("alerta"),
                                            kobj.getInt("me_gusta"));
										
										// Reset on every pass; the last event keeps null as its
										// next program.
										next_program_info = null;
										if(k < eventos.length()-1){
											JSONObject nobj = eventos.getJSONObject(k+1);
											next_program_info = new ProgramData(
                                                nobj.getString("id"),
                                                nobj.getString("id_cat_padre"),
                                                nobj.getString("color_categoria"),
                                                nobj.getString("nombre_evento"),
                                                nobj.getString("temporada"),
                                                nobj.getString("episodio"),
                                                time_helper.fmtUTCtoGMT(nobj.getString("inicio")),
                                                time_helper.fmtUTCtoGMT(nobj.getString("fin")),
                                                nobj.getString("id_programa"),
                                                nobj.getString("id_contenedor"),
                                                nobj.getString("nombre_programa"),
                                                nobj.getInt("recomendacion"),
                                                nobj.getInt("favorito"),
                                                nobj.getInt("checkin"),
                                                nobj.getInt("alerta"),
                                                nobj.getInt("me_gusta")
                                            );
										}
										
										program_state = time_helper.CalculateIsToday(fetch_date, program_info, next_program_info);										
										
										if(program_state.isToday()){
											// The state may hand back a different ProgramData than
											// the one passed in, and that one is used from here
											// on.
											program_info = program_state.getProgramInfo();											
											
											measurement_data = new MeasurementData();											
											measurement_data.setEventID(program_info.getID());
											
											program_start_seconds = time_helper.CalculateStartSeconds(program_info);
											program_end_seconds = time_helper.CalculateEndSeconds(program_info);
											// For the first program kept on this channel, the
											// previous end is set to its own start, so its break
											// is measured from its start to its start.
											if(prev_program_end == null){
												prev_program_end = program_info.getStartTime();												
											}
											
											// The break is the gap between this program's start
											// and the end of the previous program kept for the
											// day.
											program_break_duration = time_helper.CalculateBreakDuration(program_info.getStartTime(), prev_program_end);											
																						
											measurement_data.setStartSeconds(program_start_seconds);
											measurement_data.setEndSeconds(program_end_seconds);
											measurement_data.setDurationAccurate(time_helper.CalculateDuration(program_info));
											measurement_data.setBreakDuration(program_break_duration);													
											
											if(time_helper.CalculateIsNotOverlap(measurement_data.getStopSeconds(), prev_stop_seconds)){
											    // Do not add overlapping programs
												program_list.add(program_info);
												measure_list.add(measurement_data);
											}																						
											
											// Both values move forward even when the program was
											// skipped as overlapping, so the next program is
											// compared with the skipped one's stop.
											prev_stop_seconds = measurement_data.getStopSeconds();
											prev_program_end = program_info.getEndTime();											
										}
										
				
									}

									// Measurements are written per channel as each one is parsed,
									// and the redraw later reads them back by event id.
									db.addMeasureData(measure_list);									
									guides_info = new ParrillaData(pobj.getString("id"), pobj.getString("nombre"),pobj.getString("imagen"), program_list);

									parrilla_list.add(guides_info);
		
								}
					
					
								// The categorias array must be present or parsing stops here. The
								// category list stored below is the fixed ten entries, not this
								// array.
								tobj.getJSONArray("categorias");	
			
								ArrayList<CategoryData> category_list = new ArrayList<CategoryData>();
								
								category_list.add(new CategoryData("7",getString(R.string.Deportes),"ebf8a4"));								
								category_list.add(new CategoryData("5",getString(R.string.Infoshow),"9c4bed"));
								category_list.add(new CategoryData("10",getString(R.string.Ficcion),"9bba30"));
								category_list.add(new CategoryData("3",getString(R.string.Informacion),"74cf61"));
								category_list.add(new CategoryData("4",getString(R.string.Miscelanea),"e28640"));
								category_list.add(new CategoryData("2",getString(R.string.Divulgativos),"e13f42"));								
								category_list.add(new CategoryData("12",getString(R.string.Programas),"217cea"));										
								category_list.add(new CategoryData("6",getString(R.string.Concursos),"4189b6"));
								category_list.add(new CategoryData("9",getString(R.string.Musicales),"fda300"));
								category_list.add(new CategoryData("1",getString(R.string.Religiosos),"4b68e4"));
								
								JSONObject configuracion = tobj.getJSONObject("configuracion");							
							
								// Both limits are read as ints and passed to
								// DateUtility.getDateRange to build the dates the date popup
								// lists.
								int maxDiasAtras = configuracion.getInt("maxDiasAtras");							    
								int maxDiasAdelante = configuracion.getInt("maxDiasAdelante");							    
							    

								// The DB writes run in this order: guides for fetch_date, then
								// categories, then the date range from the configuration limits. A
								// JSON error before this point leaves them as they were; only the
								// measurements, stored per channel above, are already written.
								loader_layout.setVisibility(View.GONE);
								
								db.addGuidesInfo(parrilla_list, fetch_date);
								parrilla_list.clear();

								db.addGuideCategoryInfo(category_list);
								category_list.clear();
								
								db.addGuideDates(DateUtility.getDateRange(context,maxDiasAtras,maxDiasAdelante));				
							
							} catch (JSONException e) {		
								e.printStackTrace();
							}
						}	
						// Runs whether parsing succeeded or not, so the grid is always redrawn
						// from what the database holds afterwards.
						loader_layout.setVisibility(View.GONE);
						fillDatafromDB(null);	
					}					
				}, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only hides the loader; the grid is not redrawn.
                        loader_layout.setVisibility(View.GONE);
                    }
                })
        {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();			
                        JSONObject params_obj = new JSONObject();
                        try {
                            params_obj.put("fechaInicial", fetch_date);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppConstants app_const = new AppConstants();
                        params.put("peticion", app_const.getFeilds("getParrilla", params_obj));
                        return params;
                    }
					
				};
		//set DefaultRetryPolicy
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to request queue
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}
	

	/**
	 * Shows the loader, does no work in the background, then hides the loader and redraws from the
	 * database.
	 */
	protected void saveToDb(String responce) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				Log.d("Executed","start saveToDb");
				loader_layout.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

			@Override
			protected void onPostExecute(Void result) {				
				loader_layout.setVisibility(View.GONE);
				Log.d("Executed","end saveToDb");
				fillDatafromDB(null);	
				super.onPostExecute(result);
			}
			
		}.execute();				
		
	}

	/**
	 * Each call starts a new task, and only the newest one is kept in filldataAsyncTask. A null
	 * filter shows every category.
	 */
	private void fillDatafromDB(ArrayList<String> selected_category_ids) {

		filldataAsyncTask =new FillDataAsyncTask(selected_category_ids);
		filldataAsyncTask.execute();
				
	}
	
	/**
	 * Reads the guides in the background, filters them by profile and orders them by the saved
	 * channel order, then rebuilds both layouts in onPostExecute.
	 */
	class FillDataAsyncTask extends AsyncTask<Void, Void, ArrayList<ParrillaData>>{

		private ArrayList<String> selected_category_ids;

		public FillDataAsyncTask(ArrayList<String> selected_category_ids){
			this.selected_category_ids = selected_category_ids;
		}

		@Override
		protected void onPreExecute() {
			Log.d("Executed","start fillDatafromDB");
			loader_layout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ParrillaData> doInBackground(Void... params) {
				
			// The database reads run off the main thread. Profile filtering comes first, then
			// ordering, so only channels in both lists remain.
			ArrayList<ParrillaData> parrilla_list = db.getGuidesArray();
			ArrayList<String> channels_ids= db.getProfileChannels();

			parrilla_list = FilterProfileChannels(parrilla_list, channels_ids);
			return OrderProfileChannels(parrilla_list, db.getOrderedChannels());
	
		}

		@Override
		protected void onPostExecute(ArrayList<ParrillaData> parrilla_list) {
			super.onPostExecute(parrilla_list);
			loader_layout.setVisibility(View.GONE);
			// An empty result leaves the rows already on screen as they are and does not call
			// setScrollbar.
			if(parrilla_list.size() >0){								
				guides_layout.removeAllViews();
				content_layout.removeAllViews();	
				
				content_layout_width = 10400;

				// One fixed-size params object is shared by every channel panel.
				final LayoutParams clayout_params = new LayoutParams(100,200);								
				
				ParrillaData guide_info;
				for(int i= 0 ; i < parrilla_list.size(); i++){

					guide_info = parrilla_list.get(i);

					final View guidesView = inflator.inflate(R.layout.row_guides_layout, null);
					final ImageView channelicon_imageView = (ImageView)guidesView.findViewById(R.id.channelicon_imageView);
					LinearLayout channelpanel_layout = (LinearLayout)guidesView.findViewById(R.id.channelpanel_layout);
					channelpanel_layout.setLayoutParams(clayout_params);		

					if(is_darktheme){
						guidesView.setBackgroundResource(R.drawable.bg_dark_channel_shadow);
					}else{
						guidesView.setBackgroundResource(R.drawable.bg_light_channel_shadow);
					}

					final View hrowView = inflator.inflate(R.layout.hrow_guides_layout, null);
					LinearLayout content_tableRow = (LinearLayout)hrowView.findViewById(R.id.content_tableRow);	

					// Totals restart for each channel; they add up the kept programs' durations
					// and breaks so the last program can fill the rest of the day.
					long total_duration = 0 , total_break_duration = 0, fill_duration;
					MeasurementData measure_info;
					
					LayoutParams blank_layout_params;
					LayoutParams layout_params;
					LayoutParams fill_layout_params;					
					
					final ArrayList<ProgramData> program_list = guide_info.getPrograms();											

					for(int j= 0 ; j < program_list.size(); j++){

						final ProgramData program_info = program_list.get(j);

						View childView = inflator.inflate(R.layout.row_program_layout, null);
                        LinearLayout container_layout = (LinearLayout)childView.findViewById(R.id.container_layout);                        
                        LinearLayout blank_layout = (LinearLayout)childView.findViewById(R.id.blank_layout);                        
                        LinearLayout blank_fill_layout = (LinearLayout)childView.findViewById(R.id.blank_fill_layout);

                        ImageView marker_checkin_imageView =  (ImageView)childView.findViewById(R.id.marker_checkin_imageView);
                        ImageView marker_like_imageView =  (ImageView)childView.findViewById(R.id.marker_like_imageView);
                        ImageView marker_alert_imageView =  (ImageView)childView.findViewById(R.id.marker_alert_imageView);
                        ImageView marker_favorite_imageView =  (ImageView)childView.findViewById(R.id.marker_favorite_imageView);
                        
                        // Each marker is shown only when its count is nonzero and is removed from
                        // the layout otherwise.
                        if(program_info.getFavorites() == 0){
            				marker_favorite_imageView.setVisibility(View.GONE);
            			}else{
            				marker_favorite_imageView.setVisibility(View.VISIBLE);
            			}
                        
                        if(program_info.getLikes() == 0){
            				marker_like_imageView.setVisibility(View.GONE);
            			}else{
            				marker_like_imageView.setVisibility(View.VISIBLE);
            			}
                        
                        if(program_info.getCheckins() == 0){
            				marker_checkin_imageView.setVisibility(View.GONE);
            			}else{
            				marker_checkin_imageView.setVisibility(View.VISIBLE);
            			}
                        
                        if(program_info.getAlerts() == 0){
            				marker_alert_imageView.setVisibility(View.GONE);
            			}else{
            				marker_alert_imageView.setVisibility(View.VISIBLE);
            			}

						if(is_darktheme){
                            container_layout.setBackgroundResource(R.drawable.bg_dark_shadow);
						}else{
                            container_layout.setBackgroundResource(R.drawable.bg_light_shadow);
						}

						TextView eventtitle_textView = (TextView)childView.findViewById(R.id.eventtitle_textView);										
						eventtitle_textView.setText(program_info.getTitle());
						
					    View topbar_imageView = childView.findViewById(R.id.topbar_imageView);
					    // mutate gives this view its own drawable, so changing its color does not
					    // change the shared background of other rows.
					    GradientDrawable shapeDrawable = (GradientDrawable)topbar_imageView.getBackground().mutate();
					    String color_str = "#"+program_info.getColor();
					    
					    // A category color that Color.parseColor rejects falls back to the fixed
					    // literal below, so one bad value does not stop the redraw.
					    try {
					    	Color.parseColor("#"+program_info.getColor());					    	
					    } catch (IllegalArgumentException e) {
					    	color_str = "#cc0000";			
					    }
					    shapeDrawable.setColor(Color.parseColor(color_str));
					    topbar_imageView.setBackgroundDrawable(shapeDrawable);

						// The program id must parse as an int, or NumberFormatException is thrown.
						// Widths and heights come from the measurement stored by getGuideData for
						// that id.
						measure_info = db.getMeasurementInfo(Integer.parseInt(program_info.getID()));
						
						blank_layout_params = new LayoutParams(measure_info.getBreakDurationMeasuredWidth(), measure_info.getBreakDurationMeasuredHeight());
						blank_layout.setLayoutParams(blank_layout_params);
						
						layout_params = new LayoutParams(measure_info.getProgramDurationMeasuredWidth(), measure_info.getProgramDurationMeasuredHeight());
						container_layout.setLayoutParams(layout_params);						
						
						// Uses the accurate duration and break of each program in turn to total
						// what the row already covers.
						total_duration += measure_info.getDurationAccurateSeconds();
						total_break_duration += measure_info.getBreakDuration();					
						
						if(j == program_list.size()-1){

							// fill the rest of the day (86400 seconds) after the last program
							fill_duration = 86400L - (total_duration+total_break_duration);
							measure_info.setFillDuration(fill_duration);	
							fill_layout_params = new LayoutParams(measure_info.getProgramFillMeasuredWidth(), measure_info.getProgramDurationMeasuredHeight());						
							blank_fill_layout.setLayoutParams(fill_layout_params);
							
						}			
						
						// Opens the event details screen for this program's id.
						container_layout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String id_evento = program_info.getID();
								
								Intent in = new Intent(getActivity(), EventDetailsActivity.class);		    			
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								in.putExtra("id_evento", id_evento);					
								getActivity().startActivity(in);
							}
						});

						// The category check comes first; during a search the search result then
						// overrides it, so a program matching the search shows even if its
						// category is filtered out.
						if(checkVisiblity(selected_category_ids, program_info.getCategoryID())){
							childView.setVisibility(View.VISIBLE);
						}else{
							childView.setVisibility(View.INVISIBLE);
						}		
						
						// While searching with an empty found_searchlist, every program in the row
						// becomes invisible but still takes its space.
						if(perform_search){
							if(checkSearchVisiblity(found_searchlist, program_info.getID())){
								childView.setVisibility(View.VISIBLE);
							}else{
								childView.setVisibility(View.INVISIBLE);
							}					
						}

						content_tableRow.addView(childView);
						
			            
					}
					
					String thumb_url = guide_info.getLogo();
					if(thumb_url != null){
						// Volley's ImageLoader can answer first with a null bitmap while it loads,
						// so only a non-null bitmap is set; on error the placeholder is shown.
						imageLoader.get(thumb_url, new ImageListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								channelicon_imageView.setImageResource(R.drawable.placeholder_small);
							}

							@Override
							public void onResponse(ImageContainer response, boolean arg1) {
								if (response.getBitmap() != null) {
									channelicon_imageView.setImageBitmap(response.getBitmap());
								}
							}
						});					
					}				
							
					// onPostExecute already runs on the UI thread, so both views are added at
					// once, keeping each channel panel beside its row.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							guides_layout.addView(guidesView);
							content_layout.addView(hrowView);	
						}
					});		
									
					
				}
				Log.d("Executed","end fillDatafromDB");
				// Scroll listeners and the saved offsets are applied after every redraw that draws
				// rows.
				setScrollbar();				
			}
			
		}
		
	}
	
	/**
	 * Linear scan by equals; id must not be null. Returns true on the first match.
	 */
	private boolean checkSearchVisiblity(ArrayList<String> search_list, String id) {
		boolean is_visible = false;
		for(int i= 0; i<search_list.size(); i++){
			if(id.equals(search_list.get(i))){
				is_visible = true;
				break;
			}
		}	
		return is_visible;
	}
	
	/**
	 * The output follows orderedChannels: each ordered id takes every guide with that channel id.
	 * Guides whose channel is not in the order are dropped, so an empty order gives an empty list.
	 */
	private ArrayList<ParrillaData> OrderProfileChannels(ArrayList<ParrillaData> parrilla_list, ArrayList<ChannelData> orderedChannels) {
		
		ArrayList<ParrillaData> new_parrilla_list = new ArrayList<ParrillaData>();
		for(int i=0; i<orderedChannels.size(); i++){
			for(int j=0; j<parrilla_list.size(); j++){
				if(orderedChannels.get(i).getChannelId().equals(parrilla_list.get(j).getChannelID())){
					new_parrilla_list.add(parrilla_list.get(j));
				}
			}
		}		
		return new_parrilla_list;
	}
	
		
	/**
	 * A null id list returns the input unchanged, meaning no profile filter. Otherwise the result
	 * follows channels_ids order, and an id listed twice adds the same guide twice.
	 */
	private ArrayList<ParrillaData> FilterProfileChannels(ArrayList<ParrillaData> parrilla_list, ArrayList<String> channels_ids) {
		ArrayList<ParrillaData> new_parrilla_list;
		if(channels_ids != null){
			
			new_parrilla_list = new ArrayList<ParrillaData>();
			for(int i=0; i<channels_ids.size(); i++){
				for(int j=0; j<parrilla_list.size(); j++){
					if(channels_ids.get(i).equals(parrilla_list.get(j).getChannelID())){
						new_parrilla_list.add(parrilla_list.get(j));
					}
				}
			}

			parrilla_list = new_parrilla_list;
		}
		return parrilla_list;
	}
	
	

	/**
	 * A null filter shows everything; otherwise only listed category ids show. An empty list hides
	 * all, but the filter button never passes one.
	 */
	private boolean checkVisiblity(ArrayList<String> selected_category_ids, String categoryID) {
		boolean is_visible = false;
		if(selected_category_ids != null){
			for(int i= 0; i<selected_category_ids.size(); i++){
				if(categoryID.equals(selected_category_ids.get(i))){
					is_visible = true;
					break;
				}
			}
		}else{
			is_visible = true;
		}

		return is_visible;
	}
	
	protected void initCategories() {
		guidescategory_Adapter.notifyDataSetChanged();
	}
	
	/**
	* Appends a program and its measurement data at the end of the lists.
	*/
	protected void putExtraNode(ArrayList<ProgramData> program_list,
			ArrayList<MeasurementData> measurents_data_array,
			ProgramData program_info, MeasurementData em_data) {
		
		// Using the current size as the index appends. The two lists stay aligned only if they
		// start out the same length.
		int index = program_list.size();
		program_list.add(index,program_info);
		measurents_data_array.add(index,em_data);

		
	}

	/**
	 * Wires both scroll views to onScrollChanged and records which one the user touches, then
	 * restores saved offsets.
	 */
	private void setScrollbar() {
		
		timerhs_scrollview.setOnScrollListener(this);
		contenths_scrollview.setOnScrollListener(this);
		
		timerhs_scrollview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the scroll view still handle the touch; the listener only
				// marks the ruler as the leader.
				scroll_state = true;
				return false;
			}
		});
		contenths_scrollview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scroll_state = false;
				return false;
			}			
		});
		
		float scrollx = prefs.getFloat("init_scrollx", 0f);
	    float scrolly = prefs.getFloat("init_scrolly", 0f);
	    // An offset is restored only when both saved x and y are nonzero, so a saved x with y at 0
	    // is ignored.
	    if(scrollx != 0 && scrolly != 0){
	    	timerhs_scrollview.scrollTo((int)scrollx, (int)scrolly);
	    }
	    
	    float cscrollx = prefs.getFloat("cinit_scrollx", 0f);
	    float cscrolly = prefs.getFloat("cinit_scrolly", 0f);
	    if(cscrollx != 0 && cscrolly != 0){
	    	contenths_scrollview.scrollTo((int)cscrollx, (int)cscrolly);
	    }
	}

	/**
	 * Repaints the grid and ruler once a minute by posting itself again with a 60000 ms delay;
	 * onPause removes it.
	 */
	private Runnable UPDATE_TIMER = new Runnable() {
		public void run() {
			
			content_layout.invalidate();
			timerscrollView.invalidate();
			handler.postDelayed(this, 1000 * 60);
		}
	};
	private FragmentActivity context;
	protected static final int REQUEST_ORDERED_LIST = 40;
	
	/**
	 * Adds a random UUID as the request query parameter, so no two requests share a URL.
	 */
	private String NewRequest() {
		UUID uuid = UUID.randomUUID();
		String randomUUIDString = uuid.toString();
		String request = "?request="+randomUUIDString;
		return request;
	}
	
	@Override
	public void onPause() {
		// Removing the callback stops the repeating repaint; onResume starts it again at once.
		handler.removeCallbacks(UPDATE_TIMER);	
		super.onPause();
	}

	
	@Override
	public void onResume() {
		handler.postDelayed(UPDATE_TIMER, 0);
		super.onResume();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the channel order screen's OK result triggers a redraw, which then reads the new
		// order from the database.
		switch (requestCode) {
		case REQUEST_ORDERED_LIST:
			if (resultCode == Activity.RESULT_OK) {	
				fillDatafromDB(null);			
			}
			break;
		}		
	}
	
	@Override
	public void onDestroyView() {
		// cancel(false) lets a running doInBackground finish, but AsyncTask then skips
		// onPostExecute, so no views are built for a destroyed layout.
		if(filldataAsyncTask != null ){
			filldataAsyncTask.cancel(false);
		}
		// Answers that arrive after the view is gone are dropped; onCreateView asks again.
		MainApplication.getInstance().cancelPendingRequests("get_guides");
		MainApplication.getInstance().cancelPendingRequests("get_featured");
		MainApplication.getInstance().cancelPendingRequests("get_profiles");
		super.onDestroyView();
	}
	
	
	
	
	/**
	 * Builds three featured pages, each a GuideTopFragment given the thumbnail URLs and event ids
	 * of one list, copied at page creation.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            ArrayList<FeatureData> data_info_list = new ArrayList<>();
            Bundle args = new Bundle();
            ArrayList<String> img_urls_array;
            ArrayList<String> id_eventos_array;

            // Position 0 is now, 1 is later, 2 is tomorrow; any other position falls back to now.
            if(position == 0){
            	data_info_list = featured_now_list;
            }else if(position == 1){
            	data_info_list = featured_later_list;
            }else if(position == 2){
            	data_info_list = featured_tomorrow_list;
            }else{
            	data_info_list = featured_now_list;
            }

            img_urls_array = new ArrayList<>();
    		id_eventos_array = new ArrayList<>();	
			for(int i= 0; i < data_info_list.size(); i++){		
				img_urls_array.add(data_info_list.get(i).getThumb());
				id_eventos_array.add(data_info_list.get(i).getID());
			}
			
			args.putStringArrayList("img_urls", img_urls_array);
			args.putStringArrayList("id_eventos", id_eventos_array);
			GuideTopFragment fragment = GuideTopFragment.newInstance(args);       

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, one per featured list, even when a list is empty.
            return 3;
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no page state, so pages are always rebuilt from the current
            // lists.
            return null;
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed on notifyDataSetChanged, which is what makes
            // fillViewPager refresh them.
            return POSITION_NONE;
        }
        
    }

	@Override
	public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y,
			int oldX, int oldY) {
		// Only the view the user last touched drives the other, so the scroll set here does not
		// echo back into this branch.
		if(scrollView == timerhs_scrollview){
			if(scroll_state){
				
				int total_width = timerscrollView.getAccurateWidth();
				int total_width_content = content_layout.getAccurateWidth();
				// Maps the ruler offset to the grid by whole percentage. Example: x = 500 on a
				// 2000‑wide ruler gives 25%, and a 10400‑wide grid scrolls to 2600. x = 499
				// truncates to 24% and gives 2496.
				int scroll_percent = (int) (((float)x / (float)total_width) * 100);
				final int value = (int) ((total_width_content)*((float)scroll_percent/100));
				
                // Posting to a Handler on this thread's looper runs the scroll after the current
                // scroll callback returns.
                Handler scroll_handler = new Handler();

				scroll_handler.post(new Runnable() {
					
					@Override
					public void run() {
						contenths_scrollview.scrollTo(value,y);					
					}
				});			


			}
		}else if(scrollView == contenths_scrollview){
			// The reverse mapping: x = 2600 on a 10400‑wide grid is 25%, which moves a 2000‑wide
			// ruler to 500.
			if(!scroll_state){
				int total_width = timerscrollView.getAccurateWidth();
				int total_width_content = content_layout.getAccurateWidth();

				int scroll_percent = (int) (((float)x / (float)total_width_content) * 100);
				final int value = (int) ((total_width)*((float)scroll_percent/100));
				Handler scroll_handler = new Handler();
				scroll_handler.post(new Runnable() {
					
					@Override
					public void run() {
						timerhs_scrollview.scrollTo(value, y);					
					}
				});


			}
		}


	}

    @Override
    public void onEndScroll(ObservableHorizontalScrollView scrollView) {

    }

}
