/*
 * Shows an inspiration screen with two panels: event recommendations split into now, later and
 * tomorrow tabs, and a friends panel with a friends grid and an invite tab. onCreateView binds the
 * views, ties the tab labels to boolean flags, and sends two Volley POST requests whose listeners
 * parse JSON into lists owned by the fragment. fillData and fillFbData read those flags and lists
 * to choose which list, empty message and highlighted label to show. The recommendations request
 * runs again when a local "refresh_recommends" broadcast arrives while the fragment is resumed.
 * Both requests are cancelled by tag when the view is destroyed.
 */
package bravilio.tv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.activity.EventDetailsActivity;
import bravilio.tv.adaptor.BravilioFriendsAdapter;
import bravilio.tv.adaptor.RecommendsAdapter;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.FeatureData;
import bravilio.tv.object.FriendData;
import bravilio.tv.utility.AuthUtility;
import bravilio.tv.utility.TimeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspirationFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lists are created once per fragment instance and outlive view recreation. Each fetch
		// clears its lists before refilling them, so repeated onCreateView calls do not duplicate
		// entries.
		recommends_now_list = new ArrayList<FeatureData>();
		recommends_later_list = new ArrayList<FeatureData>();
		recommends_tomorrow_list = new ArrayList<FeatureData>();
		bravilio_friends_list = new ArrayList<FriendData>();
		// The activity is already attached when onCreate runs, so TimeHelper gets a live context;
		// it is used later to convert each event's start and end strings.
		time_helper = new TimeHelper(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle(
				getResources().getString(R.string.inspiration));
		View v = inflater.inflate(R.layout.fragment_inspiration, container,
				false);
		scroll_view = (NestedScrollView) v.findViewById(R.id.scrollView1);

		now_textView = (TextView) v.findViewById(R.id.now_textView);
		later_textView = (TextView) v.findViewById(R.id.later_textView);
		tommrow_textView = (TextView) v.findViewById(R.id.tommrow_textView);
		
		recommends_loader_layout = (FrameLayout) v
				.findViewById(R.id.recommends_loader_layout);
		recommends_empty_textView = (TextView) v
				.findViewById(R.id.recommends_empty_textView);
		recommends_empty_layout = (FrameLayout) v
				.findViewById(R.id.recommends_empty_layout);
		recommends_listview = (ListView) v
				.findViewById(R.id.recommends_listview);
		// Returning false leaves the event unconsumed, so the ListView still scrolls and handles
		// clicks itself.
		recommends_listview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		recommends_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View v,
							int position, long arg3) {
						// position indexes whichever list the current tab flag names, which is the
						// list fillData last bound. If no flag is set, id_evento stays null and is
						// put into the intent as null.
						String id_evento = null;
						if (now) {
							id_evento = recommends_now_list
									.get(position).getID();
						} else if (later) {
							id_evento = recommends_later_list
									.get(position).getID();
						} else if (tommrow) {
							id_evento = recommends_tomorrow_list
									.get(position).getID();
						}
						
						Intent in = new Intent(getActivity(),
								EventDetailsActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						in.putExtra("id_evento", id_evento);
						getActivity().startActivity(in);
						// Called right after startActivity so the slide animation applies to this
						// transition.
						getActivity().overridePendingTransition(
								R.anim.right_in, R.anim.left_out);
					}

				});
		// Each tab label sets exactly one of the three flags before calling fillData. For example,
		// tapping later gives now=false, later=true, tommrow=false, so fillData takes its later
		// branch. Before any data arrives, have_data is false and the tap only scrolls to the top.
		now_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				now = true;
				later = false;
				tommrow = false;
				fillData();
			}
		});
		later_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				now = false;
				later = true;
				tommrow = false;
				fillData();
			}
		});
		tommrow_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				now = false;
				later = false;
				tommrow = true;
				fillData();
			}
		});
		
		
		invite_layout = (FrameLayout) v.findViewById(R.id.invite_layout);
		fb_button_layout = (LinearLayout) v.findViewById(R.id.fb_button_layout);
		bfriends_textView = (TextView) v
				.findViewById(R.id.bfriends_textView);
		invite_textView = (TextView) v.findViewById(R.id.invite_textView);
		bfriends_loader_layout = (FrameLayout) v
				.findViewById(R.id.bfriends_loader_layout);
		bfriends_empty_textView = (TextView) v
				.findViewById(R.id.bfriends_empty_textView);
		bfriends_empty_layout = (FrameLayout) v
				.findViewById(R.id.bfriends_empty_layout);
		bfriends_listview = (GridView) v
				.findViewById(R.id.bfriends_listview);
		// The adapter wraps bravilio_friends_list directly, so filling that list plus
		// notifyDataSetChanged is enough to refresh the grid.
		bfriendsAdapter = new BravilioFriendsAdapter(getActivity(),
				bravilio_friends_list);
		bfriends_listview.setAdapter(bfriendsAdapter);
		
		bfriends_listview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		bfriends_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View v,
							int position, long arg3) {
					}

				});
		// The friends panel follows the same pattern: one of bfriends/invite is set true and
		// fillFbData redraws the panel.
		bfriends_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bfriends = true;
				invite = false;
				fillFbData();
			}
		});
		invite_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bfriends = false;
				invite = true;
				fillFbData();
			}
		});
		// Tapping this layout inside the invite panel opens the invite dialog.
		fb_button_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInviteDialog();
				
			}
		});
		// Recommendations are always requested, but friends only for a logged-in user. Without a
		// login, the friends panel shows the restricted message and no friends request is sent.
		getRecommends();
		
		if (AuthUtility.isAuthLogin(getActivity())){
			getBravilioFriends();
		}else{
			bfriends_empty_layout.setVisibility(View.VISIBLE);
			bfriends_empty_textView.setText(R.string.restricted_on_buaal_frinds);
		}
		return v;
	}
	


	/**
	 * Builds invite content from an app link and a preview image and shows it with this fragment
	 * as host; when AppInviteDialog.canShow() is false the method does nothing.
	 */
	protected void showInviteDialog() {
		String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
		String previewImageUrl = "https://api.example/1.2/funciones/recortarImagenes.php?src=https://api.example/1.2/contenidos/banners/imagenes/logo_bravilio.png&h=230&w=330&zc=1";

		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(appLinkUrl)
					.setPreviewImageUrl(previewImageUrl).build();
			AppInviteDialog.show(this, content);
		}

	}

	/**
	 * Highlights the selected friends tab label in pink (#ff6699) and the other in white, then
	 * shows the matching panel. If neither flag is set, which holds until a tab is tapped, it
	 * selects the friends tab and writes the flags back.
	 */
	protected void fillFbData() {

		if (bfriends) {
			bfriends_textView.setTextColor(Color.parseColor("#ff6699"));
			invite_textView.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (invite) {
			bfriends_textView.setTextColor(Color.parseColor("#FFFFFF"));
			invite_textView.setTextColor(Color.parseColor("#ff6699"));
		} else {
			bfriends_textView.setTextColor(Color.parseColor("#ff6699"));
			invite_textView.setTextColor(Color.parseColor("#FFFFFF"));
			bfriends = true;
			invite = false;

		}

		// The empty layout is hidden first and shown again only when the list is empty. The
		// message then depends on login, since onCreateView never sends the friends request for a
		// logged-out user.
		if (bfriends) {
			bfriends_empty_layout.setVisibility(View.GONE);
			invite_layout.setVisibility(View.GONE);
			
			if (bravilio_friends_list.size() > 0) {
				
				bfriendsAdapter.notifyDataSetChanged();
			} else {
				bfriends_empty_layout.setVisibility(View.VISIBLE);
				if (AuthUtility.isAuthLogin(getActivity())){
					bfriends_empty_textView.setText(R.string.non_of_friends_are_using_bravilio);	
				}else{
					bfriends_empty_textView.setText(R.string.restricted_on_buaal_frinds);
				}
				
			}
		} else if (invite) {
			// The invite branch only shows invite_layout and leaves the grid and the empty layout
			// as they were.
			invite_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the getAmigosBravilio request and appends each returned friend to
	 * bravilio_friends_list, then lets fillFbData redraw the panel.
	 */
	private void getBravilioFriends() {
		// Must match the tag cancelled in onDestroyView.
		String request_tag = "get_friends";
		bfriends_loader_layout.setVisibility(View.VISIBLE);
		// Cleared before the request, so the response appends to an empty list. The grid is
		// told at once, and again when fillFbData runs.
		bravilio_friends_list.clear();
		bfriendsAdapter.notifyDataSetChanged();
		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
				"https://api.example/1.2/operacion.php"+NewRequest(), new Response.Listener<String>() {
			

			@Override
			public void onResponse(String responce) {
				
				if (responce != null) {
					Log.i("Responce Friends", responce.toString());
					try {
						

						// Expected shape:
						// {"resultados":[{"respuesta":[{"id","name","ciudad","afinidad"},...]}]},
						// and only the first element of resultados is read. A missing key or a
						// wrong type throws JSONException and lands in the catch.
						JSONObject reader = new JSONObject(responce);
						JSONObject result_obj = reader.getJSONArray("resultados").getJSONObject(0);
						
						JSONArray darray = result_obj
								.getJSONArray("respuesta");
						for (int i = 0; i < darray.length(); i++) {
							JSONObject sobj = darray.getJSONObject(i);
							Log.i("Array", darray.getJSONObject(i).toString());

							bravilio_friends_list.add(new FriendData(sobj
									.getString("id"), sobj.getString("name"), sobj
									.getString("ciudad"), sobj.getString("afinidad")));
						}

						// Runs only after the whole array has been added. With no tab chosen yet,
						// it falls back to the friends tab.
						fillFbData();

						bfriends_loader_layout.setVisibility(View.GONE);
						
						
					} catch (JSONException e) {
						// Rows added before a failing item stay in the list, and the error text is
						// shown in the empty layout.
						bfriends_loader_layout.setVisibility(View.GONE);
						bfriends_empty_layout.setVisibility(View.VISIBLE);
						bfriends_empty_textView.setText(R.string.unable_to_load_data);
					} 
				}
			}

		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only hides the loader. The list stays empty from the earlier
				// clear, and no message text is set.
				Log.i("Responce Friends", error.toString());

				bfriends_loader_layout.setVisibility(View.GONE);
				
				}
		}) {

			@Override
			protected Map<String, String> getParams() {

			      Map<String, String>  params = new HashMap<String, String>();  
			     
				// The operation is sent as the form field "peticion", with its value taken from
				// AppConstants.getFeilds for the operation name.
				params.put("peticion", new AppConstants().getFeilds("getAmigosBravilio"));
				return params;

			}

		};
       // Uses a 60000 ms initial timeout with Volley's default retry count and backoff multiplier.
       // With those defaults (one retry, multiplier 1), the retry waits 60000 + 60000×1 = 120000
       // ms.
       jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000,  
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
		MainApplication.getInstance().addToRequestQueue(jsObjRequest,
				request_tag);
		
	}
	@Override 
	public void onResume(){
		super.onResume();
		// The receiver is registered only between onResume and onPause. A "refresh_recommends"
		// broadcast sent while the fragment is paused is not received and is not replayed later.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
			      new IntentFilter("refresh_recommends"));
		
	}
	@Override
	public void onPause() {
		// Unregisters the same receiver instance that onResume registered, so the two calls must
		// stay paired.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}
	/**
	 * On the broadcast, getRecommends shows the loader again and replaces all three lists once the
	 * reply parses.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("refresh_recommends")){
				getRecommends();
			}
		    
		  }
		};

	/**
	 * Posts getInspirateEventos and fills the three recommendation lists from one reply, then sets
	 * have_data and calls fillData.
	 */
	private void getRecommends() {
		String request_tag = "get_recommends";
		recommends_loader_layout.setVisibility(View.VISIBLE);

		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
				"https://api.example/1.2/operacion.php" +NewRequest(), new Response.Listener<String>() {

					
					@Override
					public void onResponse(String responce) {
						if (responce != null) {
							
							try {
								// Expected shape:
								// {"mensaje_error":...,"resultados":[{"respuesta":{"now":[...],"later":[...],"tomorrow":[...]}}]}.
								// mensaje_error is read but not used, yet getString still throws
								// when that key is missing, which sends the reply to the catch.
								JSONObject jobj = new JSONObject(responce);
								String mensaje_error = jobj
										.getString("mensaje_error");
								JSONArray jarray = jobj
										.getJSONArray("resultados");
								JSONObject kobj = jarray.getJSONObject(0);
								JSONObject lobj = kobj.getJSONObject("respuesta");
								
								JSONArray now_array = lobj.getJSONArray("now");
								JSONArray later_array = lobj.getJSONArray("later");
								JSONArray tomorrow_array = lobj.getJSONArray("tomorrow");
								// The lists are cleared only after all three arrays are found, so
								// a reply missing one of them keeps the old lists. A failure
								// inside a loop below leaves the lists partly refilled.
								recommends_now_list.clear();
								recommends_later_list.clear();
								recommends_tomorrow_list.clear();
								
								
								for (int i =0;i<now_array.length();i++) {
									JSONObject obj = now_array.getJSONObject(i);
									// Every event field is required. getString and getInt throw on
									// a missing key, and getInt also throws on a value that is not
									// a number. Start and end times pass through
									// time_helper.fmtUTCtoGMT before they are stored.
									FeatureData event_info = new FeatureData(
											obj.getString("id_evento"),
											obj.getString("titulo"),
											obj.getString("imagen"),
											obj.getString("nombre_canal"),
											 time_helper
											.fmtUTCtoGMT(obj.getString("fecha_inicio")),
											time_helper
											.fmtUTCtoGMT(obj.getString("fecha_fin")),
									obj.getInt("afinidad"),
									obj.getInt("audiencia"),
									obj.getInt("buaalacitos"));
									
									// Android's org.json returns the text "null" for a JSON null,
									// so that string marks "no alert". Any other value is taken as
									// text and parsed again as an object holding tipo_elemento and
									// antelacion. For example, "alerta":null gives
									// setAlert(false).
									String alerta_tag = obj.getString("alerta");
									
									if (!alerta_tag.equals("null")){
										JSONObject alerta = new JSONObject(alerta_tag);
										String tipo_elemento = alerta.getString("tipo_elemento");
										String antelacion  = alerta.getString("antelacion");
										event_info.setAlert(true);
										event_info.setAlertTipo(tipo_elemento);
										event_info.setAlertValue(antelacion);
									}else{
										event_info.setAlert(false);
									}
									
									recommends_now_list.add(event_info);
								}
								// Same parsing as the now loop, filling the later list.
								for (int j =0;j<later_array.length();j++) {
									JSONObject obj = later_array.getJSONObject(j);
									FeatureData event_info = new FeatureData(
											obj.getString("id_evento"),
											obj.getString("titulo"),
											obj.getString("imagen"),
											obj.getString("nombre_canal"),
											 time_helper
											.fmtUTCtoGMT(obj.getString("fecha_inicio")),
											time_helper
											.fmtUTCtoGMT(obj.getString("fecha_fin")),
									obj.getInt("afinidad"),
									obj.getInt("audiencia"),
									obj.getInt("buaalacitos"));
									
									String alerta_tag = obj.getString("alerta");
									
									if (!alerta_tag.equals("null")){
										JSONObject alerta = new JSONObject(alerta_tag);
										String tipo_elemento = alerta.getString("tipo_elemento");
										String antelacion  = alerta.getString("antelacion");
										event_info.setAlert(true);
										event_info.setAlertTipo(tipo_elemento);
										event_info.setAlertValue(antelacion);
									}else{
										event_info.setAlert(false);
									}
									
									recommends_later_list.add(event_info);
								}
								// Same parsing again, filling the tomorrow list.
								for (int i =0;i<tomorrow_array.length();i++) {
									JSONObject obj = tomorrow_array.getJSONObject(i);
									FeatureData event_info = new FeatureData(
											obj.getString("id_evento"),
											obj.getString("titulo"),
											obj.getString("imagen"),
											obj.getString("nombre_canal"),
											 time_helper
											.fmtUTCtoGMT(obj.getString("fecha_inicio")),
											time_helper
											.fmtUTCtoGMT(obj.getString("fecha_fin")),
									obj.getInt("afinidad"),
									obj.getInt("audiencia"),
									obj.getInt("buaalacitos"));
									
									String alerta_tag = obj.getString("alerta");
									
									if (!alerta_tag.equals("null")){
										JSONObject alerta = new JSONObject(alerta_tag);
										String tipo_elemento = alerta.getString("tipo_elemento");
										String antelacion  = alerta.getString("antelacion");
										event_info.setAlert(true);
										event_info.setAlertTipo(tipo_elemento);
										event_info.setAlertValue(antelacion);
									}else{
										event_info.setAlert(false);
									}
									
									
									recommends_tomorrow_list.add(event_info);
								}
								// Set only after all three lists have been filled; this flag is
								// what lets fillData and the tab clicks show anything.
								have_data=true;
								fillData();

							} catch (JSONException e) {

								// On a parse failure the loader is hidden, the error message is
								// shown and have_data is cleared. Tab clicks then stop redrawing
								// the list until a later fetch succeeds.
								recommends_loader_layout
										.setVisibility(View.GONE);
								recommends_empty_layout
										.setVisibility(View.VISIBLE);

								recommends_empty_textView
										.setText(R.string.unable_to_load_data);
								have_data=false;
								e.printStackTrace();
							}

						}
						// Runs after both a successful parse and a JSON failure, so the loader is
						// always hidden once a response arrives, and the bound list's adapter is
						// told its list was cleared and refilled.
						recommends_loader_layout.setVisibility(View.GONE);
						if (recommendsAdapter != null) {
							recommendsAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// A network or server error has the same visible result as a parse
						// failure, but the lists keep whatever the last successful fetch stored.
						Log.i("Error", error.toString());
						recommends_loader_layout.setVisibility(View.GONE);
						recommends_empty_layout.setVisibility(View.VISIBLE);
						recommends_empty_textView
								.setText(R.string.unable_to_load_data);
						have_data=false;
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("peticion",
						new AppConstants().getFeilds("getInspirateEventos"));
				return params;

			}
		};
		
		// Same timeout policy as the friends request.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000,  
		                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
		MainApplication.getInstance().addToRequestQueue(jsObjRequest,
				request_tag);
	
	}
	
	/**
	 * Shows the list for the selected tab and highlights its label. A new adapter is created each
	 * time a non-empty list is shown. With no tab flag set, it falls back to "now", with a new
	 * adapter, and sets the flags to match.
	 */
	protected void fillData() {
		// While have_data is false, the whole tab logic is skipped and only the scroll to the top
		// below runs.
		if (have_data) {
			
		
		
		if (now) {
			// When the chosen list is empty, the message is shown but setAdapter is not called, so
			// the adapter bound earlier stays on the list view.
			if (recommends_now_list.size() > 0) {
				recommends_empty_layout.setVisibility(View.GONE);
				recommendsAdapter = new RecommendsAdapter(getActivity(),
						recommends_now_list);
				recommends_listview.setAdapter(recommendsAdapter);
			} else {
				recommends_empty_layout.setVisibility(View.VISIBLE);
				recommends_empty_textView.setText("no recommends for you");
			}
			now_textView.setTextColor(Color.parseColor("#ff6699"));
			later_textView.setTextColor(Color.parseColor("#FFFFFF"));
			tommrow_textView.setTextColor(Color.parseColor("#FFFFFF"));



		} else if (later) {
			if (recommends_later_list.size() > 0) {
				recommends_empty_layout.setVisibility(View.GONE);
				recommendsAdapter = new RecommendsAdapter(getActivity(),
						recommends_later_list);
				recommends_listview.setAdapter(recommendsAdapter);
			} else {
				recommends_empty_layout.setVisibility(View.VISIBLE);
				recommends_empty_textView.setText("no recommends for you");

			}
			now_textView.setTextColor(Color.parseColor("#FFFFFF"));
			later_textView.setTextColor(Color.parseColor("#ff6699"));
			tommrow_textView.setTextColor(Color.parseColor("#FFFFFF"));

		} else if (tommrow) {
			if (recommends_tomorrow_list.size() > 0) {
				recommends_empty_layout.setVisibility(View.GONE);
				recommendsAdapter = new RecommendsAdapter(getActivity(),
						recommends_tomorrow_list);
				recommends_listview.setAdapter(recommendsAdapter);
			} else {
				recommends_empty_layout.setVisibility(View.VISIBLE);
				recommends_empty_textView.setText("no recommends for you");
			}
			now_textView.setTextColor(Color.parseColor("#FFFFFF"));
			later_textView.setTextColor(Color.parseColor("#FFFFFF"));
			tommrow_textView.setTextColor(Color.parseColor("#ff6699"));
		} else {
			// This fallback binds the now list even when it is empty and leaves the empty layout
			// as it was, unlike the now branch.
			recommendsAdapter = new RecommendsAdapter(getActivity(),
					recommends_now_list);
			recommends_listview.setAdapter(recommendsAdapter);
			now_textView.setTextColor(Color.parseColor("#ff6699"));
			later_textView.setTextColor(Color.parseColor("#FFFFFF"));
			tommrow_textView.setTextColor(Color.parseColor("#FFFFFF"));
			now = true;
			tommrow = false;
			later = false;
		}
	}
		// Posted to the view's message queue, so the jump to the top runs after fillData returns
		// rather than during the adapter swap. It runs on every call, including when have_data is
		// false.
		scroll_view.post(new Runnable() {
	        @Override
	        public void run() {
	        	scroll_view.fullScroll(View.FOCUS_UP);
	        }
	    });
}

	
	@Override
	public void onDestroyView() {
		// Cancels by the same tags used when queuing. Volley does not deliver responses for
		// cancelled requests, so the listeners will not touch views of the destroyed layout.
		MainApplication.getInstance().cancelPendingRequests("get_recommends");
		MainApplication.getInstance().cancelPendingRequests("get_friends");
		super.onDestroyView();
	}

	private FrameLayout invite_layout;
	private LinearLayout fb_button_layout;
	/**
	 * Recommendation tab flags. The click handlers keep exactly one of them true; all are false
	 * until the first tap or until the first fillData call with data.
	 */
	protected boolean now;
	private TextView now_textView;
	protected boolean later;
	private TextView later_textView;
	protected boolean tommrow;
	private TextView tommrow_textView;
	/**
	 * Friends panel flags, using the same scheme. fillFbData sets bfriends when both are false.
	 */
	protected boolean bfriends;
	private TextView bfriends_textView;
	protected boolean invite;
	private TextView invite_textView;
	private FrameLayout recommends_empty_layout;
	private TextView recommends_empty_textView;
	private FrameLayout recommends_loader_layout;
	private ListView recommends_listview;
	private TextView featred_empty_textView;
	/**
	 * True only after a successful recommendations parse, and cleared on any parse or network
	 * failure.
	 */
	protected boolean have_data;
	/**
	 * Null until fillData first binds a list, then replaced by a new adapter each time a non-empty
	 * tab is shown.
	 */
	private RecommendsAdapter recommendsAdapter;
	private BravilioFriendsAdapter bfriendsAdapter;
	private GridView bfriends_listview;
	private FrameLayout bfriends_empty_layout;
	private TextView bfriends_empty_textView;
	private FrameLayout bfriends_loader_layout;
	private ArrayList<FeatureData> recommends_later_list;
	private ArrayList<FeatureData> recommends_tomorrow_list;
	/**
	 * bfriendsAdapter holds this same list, so clear and refill it in place rather than
	 * reassigning it, or the grid keeps showing the old list.
	 */
	private ArrayList<FriendData> bravilio_friends_list;
	private ArrayList<FeatureData> recommends_now_list;
	private TimeHelper time_helper;
	private NestedScrollView scroll_view;
	
	/**
	 * Returns "?request=" followed by a 36-character random UUID, which is appended to each
	 * request URL so that no two requests share a URL.
	 */
	private String NewRequest() {
		UUID uuid = UUID.randomUUID();
		String request = "?request="+uuid.toString();
		return request;
		
	}
	
	
	
	
}
