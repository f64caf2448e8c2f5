/*
 * Searches events by free text, lists the results and opens an event's details on tap. The search
 * button accepts a query of at least three characters, stores it in query and runs searchData,
 * which posts a "buscarEventos" request and rebuilds event_list from the response. The adapter
 * shows that same list, so results appear once fillData notifies it. While the screen is in front,
 * a local "refresh_nextguides" broadcast reruns the last search. A rightward fling or the back key
 * closes the screen with a slide animation.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.adaptor.SearchEventAdapter;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.SearchEventData;
import bravilio.tv.utility.ThemeHelper;
import bravilio.tv.utility.TimeHelper;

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

public class SearchActivity extends Activity {

	private GestureDetectorCompat gestureDetectorCompat;
	private LinearLayout header_layout;
	private boolean is_darktheme;
	private EditText query_editText;
	private Button search_button;
	private FrameLayout search_loader_layout, results_empty_layout;
	private TextView results_empty_textView;
	/**
	 * Shared by reference with resultsAdapter and read by the item click handler, so it is only
	 * changed in place, followed by notifyDataSetChanged.
	 */
	private ArrayList<SearchEventData> event_list;
	private SearchEventAdapter resultsAdapter;

	private ListView results_listView;

	private SharedPreferences prefs;
	/**
	 * Set only by the search button after the length check. The refresh broadcast reuses it, and
	 * it is still null if no search has run yet.
	 */
	protected String query;

	private TimeHelper time_helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_search);
		time_helper = new TimeHelper(SearchActivity.this);
		event_list = new ArrayList<SearchEventData>();

		prefs = getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
		header_layout = (LinearLayout) findViewById(R.id.header_layout);
		gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());
		search_loader_layout = (FrameLayout) findViewById(R.id.search_loader_layout);
		results_empty_layout = (FrameLayout) findViewById(R.id.results_empty_layout);
		results_empty_textView = (TextView) findViewById(R.id.results_empty_textView);

		search_button = (Button) findViewById(R.id.search_button);
		query_editText = (EditText) findViewById(R.id.query_editText);

		results_listView = (ListView) findViewById(R.id.results_listView);
		results_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes event_list directly, which holds because the adapter was built
				// on this same list.
				String id_evento = event_list.get(position).getEventId();

				Intent in = new Intent(SearchActivity.this, EventDetailsActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.putExtra("id_evento", id_evento);
				startActivity(in);
			}
		});
		resultsAdapter = new SearchEventAdapter(SearchActivity.this, event_list);
		results_listView.setAdapter(resultsAdapter);

		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A two-character query such as "ab" shows the minimum-length message instead of
				// searching. The text is not trimmed, so spaces count toward the three characters.
				if (query_editText.getText().toString().length() >= 3) {
					query = query_editText.getText().toString();
					searchData();
				} else {
					results_empty_layout.setVisibility(View.VISIBLE);
					results_empty_textView.setText(R.string.search_must_be_atlest_three_char);
				}
			}
		});

		if (is_darktheme) {
			header_layout.setBackgroundResource(R.drawable.header_rect_dark);
		} else {
			header_layout.setBackgroundResource(R.drawable.header_rect_light);
		}

	}

	/**
	 * Hides any earlier message, shows the loader and posts the query. The reply must hold
	 * resultados[0].respuesta as an array. In each element the dates go through
	 * TimeHelper.fmtUTCtoGMT, and every listed key is read with a throwing getter.
	 */
	private void searchData() {
		results_empty_layout.setVisibility(View.GONE);
		search_loader_layout.setVisibility(View.VISIBLE);
		String request_tag = "search_data";

		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
				"https://backend.example/1.2/operacion.php" + NewRequest(), new Response.Listener<String>() {

					@Override
					public void onResponse(String responce) {
						if (responce != null) {
							Log.i("Responce", responce.toString());

							try {
								JSONObject jobj = new JSONObject(responce);
								String mensaje_error = jobj.getString("mensaje_error");
								JSONArray jarray = jobj.getJSONArray("resultados");
								JSONObject kobj = jarray.getJSONObject(0);
								JSONArray results_array = kobj.getJSONArray("respuesta");

								// The old results are dropped before the loop. If an element fails
								// to parse, the list keeps only the elements read before it; the
								// catch still notifies the adapter, so the list view matches, then
								// shows the error text.
								event_list.clear();
								for (int i = 0; i < results_array.length(); i++) {
									JSONObject obj = results_array.getJSONObject(i);
									SearchEventData event_info = new SearchEventData(obj.getString("id_evento"),
											obj.getString("titulo"), obj.getString("imagen"),
											obj.getString("nombre_canal"),
											time_helper.fmtUTCtoGMT(obj.getString("fecha_inicio")),
											time_helper.fmtUTCtoGMT(obj.getString("fecha_fin")),
											obj.getInt("afinidad"), obj.getInt("audiencia"),
											obj.getInt("buaalacitos"), obj.getInt("tiempo_restante"),
											obj.getString("alerta"));
									// getString returns a JSON null as the text "null", which
									// means no alert. Any other value is itself parsed as a JSON
									// object to read tipo_elemento and antelacion.
									String alerta_tag = obj.getString("alerta");
									if (!alerta_tag.equals("null")) {
										JSONObject alerta = new JSONObject(alerta_tag);
										String tipo_elemento = alerta.getString("tipo_elemento");
										String antelacion = alerta.getString("antelacion");

										event_info.setAlert(true);
										event_info.setAlertTipo(tipo_elemento);
										event_info.setAlertValue(antelacion);
									} else {
										event_info.setAlert(false);
									}

									event_list.add(event_info);
								}

								fillData();

							} catch (JSONException e) {
								e.printStackTrace();
								resultsAdapter.notifyDataSetChanged();
								showErrorView();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure leaves the previous results in event_list and only
						// shows the error text.
						Log.i("Responce", error.toString());
						showErrorView();
					}

				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				JSONObject params_obj = new JSONObject();
				try {
					params_obj.put("texto", query);
				} catch (JSONException e) {
					showErrorView();
					e.printStackTrace();
				}
				params.put("peticion", new AppConstants().getFeilds("buscarEventos", params_obj));
				return params;
			}
		};
		// Each attempt may take up to 60000 ms, with Volley's default retry count and backoff
		// multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so refreshes arrive only while the screen is in
		// front.
		LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver),
				new IntentFilter("refresh_nextguides"));
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refresh_nextguides"))
				searchData();
		}
	};

	protected void showErrorView() {
		search_loader_layout.setVisibility(View.GONE);
		results_empty_layout.setVisibility(View.VISIBLE);
		results_empty_textView.setText("unable to fetch data");
	}

	/**
	 * The loader is hidden in both branches. The empty message only needs showing, since
	 * searchData already hid it before the request.
	 */
	protected void fillData() {
		if (event_list.size() > 0) {
			search_loader_layout.setVisibility(View.GONE);
			resultsAdapter.notifyDataSetChanged();
		} else {
			search_loader_layout.setVisibility(View.GONE);
			results_empty_layout.setVisibility(View.VISIBLE);
			results_empty_textView.setText(R.string.no_results_found);
			resultsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A fresh random UUID as query parameter makes each request URL distinct.
	 */
	private String NewRequest() {
		UUID uuid = UUID.randomUUID();
		String request = "?request=" + uuid.toString();
		return request;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * super runs first so the list and buttons still get the touch; the detector's result is what
	 * is returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureDetectorCompat.onTouchEvent(ev);
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final float SWIPE_MAX_OFF_PATH = 700;
		private static final float SWIPE_MIN_DISTANCE = 400;
		private static final float SWIPE_THRESHOLD_VELOCITY = 400;

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

			// A vertical drift over 700 px rejects the fling. Otherwise a rightward move of more
			// than 400 px at over 400 px/s closes the screen, as with x going from 100 to 600 at
			// velocityX 900.
			if (Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH) {
				// Too much off path
			} else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onBackPressed();
			}

			return false;
		}
	}

}
