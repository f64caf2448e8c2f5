/*
 * Lets the user build or edit a named channel profile: it fetches every channel from the service,
 * shows the channels outside the profile in one grid and those in it in the other, and moves a
 * channel across when its cell is dropped on the other grid. fillData runs once the fetch is
 * parsed. For an intent whose "new_profile" extra is false, it fills the name and the selected
 * grid from the intent and sets current_profile_id. Save and delete post that state back and close
 * the screen with RESULT_OK once the service answers. A rightward swipe also closes it.
 */
package bravilio.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.adaptor.AllChannelsAdaptor;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.ChannelData;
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

public class NewChannelProfileActivity extends Activity {
	/**
	 * allchannels_list holds every channel from the service and serves only as a lookup. The left
	 * grid shows unslectedchannels_list and the right grid shows selectedchannels_list, and each
	 * move takes a channel out of one of these two and adds it to the other.
	 */
	private ArrayList<ChannelData> allchannels_list, unslectedchannels_list, selectedchannels_list;
	private GridView allchannels_gridView, selectedchannels_gridView;
	private AllChannelsAdaptor allchannels_adaptor, selectedchannels_adaptor;
	private EditText profilename_editText;
	private FrameLayout loader_layout, empty_layout;
	private GestureDetectorCompat gestureDetectorCompat;
	private TextView empty_textView, removeprofile_button;
	/**
	 * Empty for a new profile and the profile's id when editing; it is set only in fillData and
	 * read by save and delete.
	 */
	protected String current_profile_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_new_channel_profile);
		allchannels_list = new ArrayList<ChannelData>();
		unslectedchannels_list = new ArrayList<ChannelData>();
		selectedchannels_list = new ArrayList<ChannelData>();
		// Fed from dispatchTouchEvent, so it sees touches on the whole screen.
		gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());
		allchannels_gridView = (GridView) findViewById(R.id.allchannels_gridView);
		selectedchannels_gridView = (GridView) findViewById(R.id.selectedchannels_gridView);
		selectedchannels_adaptor = new AllChannelsAdaptor(NewChannelProfileActivity.this, selectedchannels_list);
		selectedchannels_gridView.setAdapter(selectedchannels_adaptor);
		allchannels_adaptor = new AllChannelsAdaptor(NewChannelProfileActivity.this, unslectedchannels_list);
		allchannels_gridView.setAdapter(allchannels_adaptor);
		Button saveprofile_button = (Button) findViewById(R.id.saveprofile_button);
		Button cancel_button = (Button) findViewById(R.id.cancel_button);
		profilename_editText = (EditText) findViewById(R.id.profilename_editText);
		removeprofile_button = (TextView) findViewById(R.id.removeprofile_button);
		loader_layout = (FrameLayout) findViewById(R.id.loader_layout);
		empty_layout = (FrameLayout) findViewById(R.id.empty_layout);
		empty_textView = (TextView) findViewById(R.id.empty_textView);
		removeprofile_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteProfile();
			}
		});
		saveprofile_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveChannelProfile();
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectedchannels_gridView.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				// only a channel cell moves; other content dragged over the grid (as the name
				// field's selected text) carries no cell
				if (!(event.getLocalState() instanceof View))
					return false;
				View view = (View) event.getLocalState();
				// Returning true for every action of a cell's drag keeps this grid receiving the
				// later events of the drag.
				switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				case DragEvent.ACTION_DROP:
					// a cell dropped back on its own grid stays where it was
					if (view.getParent() == v) {
						view.setVisibility(View.VISIBLE);
						break;
					}
					// The dragged cell's view id is taken as its index in the unselected list, so
					// this relies on each cell's id being its position in that list.
					int position = view.getId();
					selectedchannels_list.add(unslectedchannels_list.get(position));
					selectedchannels_adaptor.notifyDataSetChanged();
					// The channel is added to the selected list first, then removed from the
					// source only while the index is still in range.
					if (unslectedchannels_list.size() > position) {
						unslectedchannels_list.remove(position);
						allchannels_adaptor.notifyDataSetChanged();
					}
					Log.i("On Drag end", "id=" + view.getId());
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					view.setVisibility(View.VISIBLE);
					break;
				}
				return true;
			}
		});
		allchannels_gridView.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				// only a channel cell moves; other content dragged over the grid (as the name
				// field's selected text) carries no cell
				if (!(event.getLocalState() instanceof View))
					return false;
				View view = (View) event.getLocalState();
				switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				case DragEvent.ACTION_DROP:
					// a cell dropped back on its own grid stays where it was
					if (view.getParent() == v) {
						view.setVisibility(View.VISIBLE);
						break;
					}
					int position = view.getId();
					// The add and the remove both happen only when the index lies inside the
					// selected list; otherwise the drop changes nothing.
					if (selectedchannels_list.size() > position) {
						unslectedchannels_list.add(selectedchannels_list.get(position));
						allchannels_adaptor.notifyDataSetChanged();
						selectedchannels_list.remove(position);
						selectedchannels_adaptor.notifyDataSetChanged();
					}
					Log.i("On Drag end", "id=" + view.getId());
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					view.setVisibility(View.VISIBLE);
					break;
				}
				return true;
			}
		});
		getAvalibleChannels();
	}

	/**
	 * Linear scan by channel id. True when no selected channel has this id, so always true
	 * while the selected list is empty.
	 */
	private boolean channelNotSelected(String channel_id) {
		boolean status = true;
		for (int i = 0; i < selectedchannels_list.size(); i++) {
			if (channel_id.equals(selectedchannels_list.get(i).getChannelId())) {
				status = false;
				break;
			}
		}
		return status;
	}

	/**
	 * Returns the logo of the first channel in the full list with this id, or null when none
	 * matches; fillData uses it to rebuild a saved profile's cells from bare ids.
	 */
	private String getChannelIcon(String channel_id) {
		String logo = null;
		for (int i = 0; i < allchannels_list.size(); i++) {
			if (channel_id.equals(allchannels_list.get(i).getChannelId())) {
				logo = allchannels_list.get(i).getLogo();
				break;
			}
		}
		return logo;
	}

	/**
	 * Same lookup as getChannelIcon but for the name, with null when the id is not in the full
	 * list.
	 */
	private String getChannelName(String channel_id) {
		for (int i = 0; i < allchannels_list.size(); i++) {
			if (channel_id.equals(allchannels_list.get(i).getChannelId())) {
				return allchannels_list.get(i).getChannelName();
			}
		}
		return null;
	}

	/**
	 * Shows the loader, posts the getCanales request, and on a reply rebuilds allchannels_list and
	 * hands over to fillData. A network error instead shows the empty layout with the load-failure
	 * text.
	 */
	private void getAvalibleChannels() {
		String request_tag = "get_channels";
		empty_layout.setVisibility(View.GONE);
		loader_layout.setVisibility(View.VISIBLE);
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://tvservice.example/1.2/operacion.php" + NewRequest(), new Response.Listener<String>() {
			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					// Cleared before parsing so the list holds only this reply's channels.
					allchannels_list.clear();
					try {
						JSONObject jobj = new JSONObject(responce);
						// Throws JSONException when the reply has no mensaje_error key, which
						// jumps to the catch before any channel is read; the value itself is not
						// checked.
						jobj.getString("mensaje_error");
						// Channels come from resultados[0].respuesta, and each entry's id, nombre
						// and imagen become a ChannelData. A missing field ends parsing at the
						// catch and keeps the channels read so far.
						JSONArray rarray = jobj.getJSONArray("resultados").getJSONObject(0).getJSONArray("respuesta");
						for (int i = 0; i < rarray.length(); i++) {
							JSONObject obj = rarray.getJSONObject(i);
							allchannels_list.add(new ChannelData(obj.getString("id"), obj.getString("nombre"), obj
									.getString("imagen"), null));
						}
					} catch (JSONException e) {
						loader_layout.setVisibility(View.GONE);
						empty_layout.setVisibility(View.VISIBLE);
						empty_textView.setText(R.string.unable_to_load_data);
						e.printStackTrace();
					}
					// Runs even after a parse failure. With some channels read it fills the grids,
					// and with none it replaces the message with its own error text.
					fillData();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("Responce", error.toString());
				loader_layout.setVisibility(View.GONE);
				empty_layout.setVisibility(View.VISIBLE);
				empty_textView.setText(R.string.unable_to_load_data);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("peticion", new AppConstants().getFeilds("getCanales"));
				return params;
			}
		};
		// A 60-second timeout per attempt, with Volley's default retry count and backoff
		// multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}

	/**
	 * Posts setPerfilCanales with the typed name and the selected channel ids in grid order. An
	 * empty name or an empty selection is sent as it is.
	 */
	protected void SaveChannelProfile() {
		String request_tag = "save_channels";
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://tvservice.example/1.2/operacion.php" + NewRequest(), new Response.Listener<String>() {
			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					Log.i("Responce", responce.toString());
					try {
						// an answer with an error message saved nothing: the screen stays open
						if (!new JSONObject(responce).isNull("mensaje_error")) {
							Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached for a reply without an error message, and also for one that failed
					// to parse; the caller then gets RESULT_OK.
					Intent in = new Intent();
					setResult(RESULT_OK, in);
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("Responce", error.toString());
				Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it builds the POST body, so the name and selection are
				// read at send time.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject params_obj = new JSONObject();
				try {
					params_obj.put("nombre", profilename_editText.getText().toString());
					JSONArray array = new JSONArray();
					for (int i = 0; i < selectedchannels_list.size(); i++) {
						array.put(selectedchannels_list.get(i).getChannelId());
					}
					// current_profile_id is set only by fillData, so this needs the channel load
					// to have reached it. An empty id means a new profile, and then no id is sent.
					if (!current_profile_id.equals("")) {
						params_obj.put("id", current_profile_id);
					}
					params_obj.put("canales", array);
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				params.put("peticion", new AppConstants().getFeilds("setPerfilCanales", params_obj));
				return params;
			}
		};
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}

	/**
	 * Posts deletePerfilCanales with current_profile_id; fillData shows the remove button only
	 * when editing, where it has set that id. Any non-null reply closes the screen with RESULT_OK,
	 * while a network error is only logged and the screen stays open.
	 */
	protected void DeleteProfile() {
		String request_tag = "remove_profile";
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://tvservice.example/1.2/operacion.php" + NewRequest(), new Response.Listener<String>() {
			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					Log.i("Responce", responce.toString());
					Intent in = new Intent();
					setResult(RESULT_OK, in);
					finish();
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
				JSONObject params_obj = new JSONObject();
				try {
					params_obj.put("id", current_profile_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("peticion", new AppConstants().getFeilds("deletePerfilCanales", params_obj));
				return params;
			}
		};
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}

	/**
	 * Needs allchannels_list already loaded. It starts with every channel unselected and then
	 * reads the intent. "new_profile" defaults to true, so an intent without that extra opens an
	 * empty new profile.
	 */
	protected void fillData() {
		if (allchannels_list.size() > 0) {
			loader_layout.setVisibility(View.GONE);
			unslectedchannels_list.clear();
			unslectedchannels_list.addAll(allchannels_list);
			allchannels_adaptor.notifyDataSetChanged();
			Intent in = getIntent();
			if (in != null) {
				boolean new_profile = in.getBooleanExtra("new_profile", true);
				if (!new_profile) {
					String profile_id = in.getStringExtra("profile_id");
					String profile_name = in.getStringExtra("profile_name");
					// Holds channel ids and is read only on the edit path, where it has to be
					// present.
					ArrayList<String> profile_list = in.getStringArrayListExtra("profile_list");
					profilename_editText.setText(profile_name);
					selectedchannels_list.clear();
					// Each saved id becomes a ChannelData whose name and logo are looked up in the
					// full list. An id the service no longer lists still gets a cell, with a null
					// name and logo.
					for (int i = 0; i < profile_list.size(); i++) {
						selectedchannels_list.add(new ChannelData(profile_list.get(i), getChannelName(profile_list.get(i)),
								getChannelIcon(profile_list.get(i)), null));
					}
					selectedchannels_adaptor.notifyDataSetChanged();
					// Rebuilt to leave out the profile's channels, using one linear scan per
					// channel: 200 channels with 10 selected take up to 2000 id comparisons.
					unslectedchannels_list.clear();
					for (int i = 0; i < allchannels_list.size(); i++) {
						if (channelNotSelected(allchannels_list.get(i).getChannelId())) {
							unslectedchannels_list.add(allchannels_list.get(i));
						}
					}
					removeprofile_button.setVisibility(View.VISIBLE);
					current_profile_id = profile_id;
				} else {
					current_profile_id = "";
					selectedchannels_list.clear();
					unslectedchannels_list.clear();
					unslectedchannels_list.addAll(allchannels_list);
					profilename_editText.setText("");
					removeprofile_button.setVisibility(View.GONE);
				}
			}
		} else {
			loader_layout.setVisibility(View.GONE);
			empty_layout.setVisibility(View.VISIBLE);
			empty_textView.setText("error to load channels");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views get the event first, then the gesture detector sees it, so a swipe that starts
		// over a grid can still close the screen. The detector's result is what this returns.
		super.dispatchTouchEvent(ev);
		return gestureDetectorCompat.onTouchEvent(ev);
	}

	/**
	 * Treats a mostly horizontal rightward fling as back, in pixels and pixels per second. Start
	 * x=100, end x=600, vertical drift 50 and velocityX 900 pass all three checks (500>400,
	 * 50<=700, 900>400), while the same fling to the left fails the distance check.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final float SWIPE_MAX_OFF_PATH = 700;
		private static final float SWIPE_MIN_DISTANCE = 400;
		private static final float SWIPE_THRESHOLD_VELOCITY = 400;

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if ((Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)) {
				// Unable to swipe to right
			} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onBackPressed();
			}
			return false;
		}

	}

	/**
	 * Closes without setting a result and plays the slide-to-the-right animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * A random UUID query string makes each request URL differ: "?request=" followed by the
	 * 36-character UUID.
	 */
	private String NewRequest() {
		String uuid = UUID.randomUUID().toString();
		String request = "?request=" + uuid;
		return request;
	}
}
