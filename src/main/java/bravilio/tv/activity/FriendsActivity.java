/*
 * Shows the user's friends in a themed grid, loaded from the server when the screen opens.
 * getBravilioFriends posts a request and parses the reply into bravilio_friends_list, the list the
 * grid adapter also holds. The response callbacks then toggle the loader and empty layouts.
 * getFbFriends fills the same list from the Facebook Graph friends endpoint instead. The header
 * button opens a Facebook app invite, and a left-to-right fling or the back key closes the screen
 * with a slide animation.
 */
package bravilio.tv.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.adaptor.BravilioFriendsAdapter;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.FriendData;
import bravilio.tv.utility.ThemeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends Activity {

	private SharedPreferences prefs;
	/**
	 * Read once in onCreate from the dark_theme preference; it only picks the header background.
	 */
	private boolean is_darktheme;
	// GridView & Adapter
	private GridView bfriends_listview;
	/**
	 * Cleared and refilled by both loaders; the grid sees each refill only through fillFbData's
	 * notifyDataSetChanged.
	 */
	private ArrayList<FriendData> bravilio_friends_list;
	private BravilioFriendsAdapter bfriendsAdapter;
	private FrameLayout bfriends_loader_layout,bfriends_empty_layout;
	private LinearLayout fb_button_layout;
	private LinearLayout header_layout;
	private TextView bfriends_empty_textView;
	/**
	 * Fed every touch from dispatchTouchEvent so a fling anywhere on the screen, even over the
	 * grid, can close it.
	 */
	private GestureDetectorCompat gestureDetectorCompat;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_friends);
		// With no saved dark_theme value the default false gives the light header.
		prefs = getSharedPreferences("bravilio.tv",MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
		bravilio_friends_list = new ArrayList<FriendData>();
		gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());

		bfriends_loader_layout = (FrameLayout) findViewById(R.id.bfriends_loader_layout);
		header_layout = (LinearLayout) findViewById(R.id.header_layout);
		fb_button_layout = (LinearLayout) findViewById(R.id.fb_button_layout);

		fb_button_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInviteDialog();
			}
		});

		bfriends_empty_textView = (TextView) findViewById(R.id.bfriends_empty_textView);
		bfriends_empty_layout = (FrameLayout) findViewById(R.id.bfriends_empty_layout);

		bfriends_listview = (GridView) findViewById(R.id.bfriends_listview);

		// The adapter and this activity share bravilio_friends_list. Changes reach the grid only
		// after notifyDataSetChanged.
		bfriendsAdapter = new BravilioFriendsAdapter(this,bravilio_friends_list);

		bfriends_listview.setAdapter(bfriendsAdapter);

		if(is_darktheme)
		{
			header_layout.setBackgroundResource(R.drawable.header_rect_dark);
		}else
		{
			header_layout.setBackgroundResource(R.drawable.header_rect_light);
		}

		// Runs last because its callbacks use the loader, empty and grid views bound above.
		getBravilioFriends();
	}


	/*
	 * // Get Facebook Friends
	 */
	private void getFbFriends() {
		// The callback clears the list only when the reply arrives, so the old entries stay until
		// then. Each item of the reply's data array becomes a FriendData with just an id and a
		// name.
		bfriends_loader_layout.setVisibility(View.VISIBLE);

		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(), 
				"/me/friends", 
				null, 
				HttpMethod.GET, 
				new GraphRequest.Callback() { 
			public void onCompleted(GraphResponse response) {
				if(response!=null)
				{

					JSONObject jobj = response.getJSONObject();
					bravilio_friends_list.clear();

					try {
						JSONArray jarray = jobj.getJSONArray("data");
						for(int i = 0;i<jarray.length();i++)
						{
							JSONObject obj = jarray.getJSONObject(i);

							bravilio_friends_list.add(new FriendData(obj.getString("id"), obj.getString("name")));
						}

						fillFbData();
						// The loader hides after the grid refresh on success and also in the
						// parse-error branch below.
						bfriends_loader_layout.setVisibility(View.GONE);
					} catch (JSONException e) {

						bfriends_loader_layout.setVisibility(View.GONE);
						bfriends_empty_layout.setVisibility(View.VISIBLE);
						bfriends_empty_textView.setText(R.string.unable_to_load_data);
						e.printStackTrace();
					}

					Log.i("FB GRAPH", "res= "+jobj.toString());
				}
			} 
		}); 
		Bundle parameters = new Bundle(); 
		// Asks the Graph API for only the id and name fields, the two the parser reads.
		parameters.putString("fields", "id,name"); 
		request.setParameters(parameters); 
		request.executeAsync(); 
	} 

	/*
	 * ------------ Facebook Event
	 */
	protected void showInviteDialog() {

	    String appLinkUrl, previewImageUrl;

	    appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
	    previewImageUrl = "https://api.example/1.2/funciones/recortarImagenes.php?src=https://api.example/1.2/contenidos/banners/imagenes/logo.png&h=230&w=330&zc=1";

	    // If the invite dialog can't be shown, the click does nothing and gives the user no
	    // message.
	    if (AppInviteDialog.canShow()) {
	        AppInviteContent content = new AppInviteContent.Builder()
	                .setApplinkUrl(appLinkUrl)
	                .setPreviewImageUrl(previewImageUrl)
	                .build();
	        
	        AppInviteDialog.show(this, content);
	    }
	}



	/*
	 * // Add Facebook data to adapter
	 */
	protected void fillFbData() {
		// With no friends the grid keeps its old state and the empty layout shows the no-friends
		// text instead.
		if(bravilio_friends_list.size()>0)
		{
			bfriendsAdapter.notifyDataSetChanged();
		}else
		{
			bfriends_empty_layout.setVisibility(View.VISIBLE);
			bfriends_empty_textView.setText(R.string.non_of_friends_are_using_bravilio);
		}

	}

	/*
	 * ------------ Back event
	 */
	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so this exit uses the slide animations rather than the default
		// transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
	}


	private void getBravilioFriends()
	{
		// Tag under which the application's request queue holds this request.
		String request_tag = "get_friends";

		// Resets the screen before the request: loader on, empty message hidden, list emptied.
		bfriends_loader_layout.setVisibility(View.VISIBLE);
		bfriends_empty_textView.setVisibility(View.GONE);
		bravilio_friends_list.clear();
		// The URL gets a fresh random request id from NewRequest each time, and the POST body
		// comes from getParams below.
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
				"https://api.example/1.2/operacion.php"+NewRequest(),
				new Response.Listener<String>() {

			@Override
			public void onResponse(String responce) {

				if(responce != null)
				{
					Log.i("Responce Friends", responce.toString());

					try {
						JSONObject res = new JSONObject(responce);

						// Expects resultados[0].respuesta to be an array. A missing key or an
						// empty resultados throws, and then the empty layout says it couldn't load.
						JSONArray darray =  res.getJSONArray("resultados").getJSONObject(0).getJSONArray("respuesta");

						for(int i = 0;i<darray.length();i++)
						{
							JSONObject sobj = darray.getJSONObject(i);
							Log.i("Array", darray.getJSONObject(i).toString());

							// All four keys must be present in every item, or getString throws and
							// the whole load is shown as unable to load.
							bravilio_friends_list.add( new FriendData(sobj.getString("id"),sobj.getString("name"), sobj.getString("ciudad"), sobj.getString("afinidad")));
						}

						fillFbData();

					} catch (JSONException e) {
						e.printStackTrace();
						bfriends_empty_layout.setVisibility(View.VISIBLE);
						bfriends_empty_textView.setVisibility(View.VISIBLE);
						bfriends_empty_textView.setText(R.string.unable_to_load_data);
					}
					// Hides the loader after both a good parse and a parse failure.
					bfriends_loader_layout.setVisibility(View.GONE);

				}
			}

			// Shadows the activity's fillFbData. This copy also re-shows the empty text view,
			// because getBravilioFriends hides it first.
			private void fillFbData() {

				if(bravilio_friends_list.size()>0)
				{
					bfriendsAdapter.notifyDataSetChanged();
				}else
				{
					bfriends_empty_layout.setVisibility(View.VISIBLE);
					bfriends_empty_textView.setVisibility(View.VISIBLE);
					bfriends_empty_textView.setText(R.string.non_of_friends_are_using_bravilio);
				}

				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// A network error only hides the loader, so the grid stays as it was and no
				// message is shown.
				Log.i("Responce Friends", error.toString());
				bfriends_loader_layout.setVisibility(View.GONE);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The body has one form field, peticion, whose value AppConstants builds from the
				// getAmigosBravilio key.
				params.put("peticion",new AppConstants().getFeilds("getAmigosBravilio"));
				return params;
			}

		};
		// Each attempt waits up to 60000 ms, with Volley's default retry count and backoff
		// multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				60000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// You need to call the super even if you’re overriding the
		// method so that normal processing of touch events still happens

		super.dispatchTouchEvent(ev);

		// Then we delegate the touch event to our instance of the
		// GestureDetectorCompat class
		return gestureDetectorCompat.onTouchEvent(ev);
	}


	/**
	 * Closes the screen on a quick left-to-right fling that stays roughly level; the thresholds
	 * are raw pixel and pixel-per-second values. Example: a fling from x=100 to x=600 with 50 px
	 * of vertical drift at velocityX 1000 passes, because 500 > 400 and 1000 > 400, so it triggers
	 * back. The same fling with 800 px of vertical drift is rejected first. A right-to-left fling
	 * never triggers, and onFling always returns false.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MAX_OFF_PATH = 700;
		private static final int SWIPE_MIN_DISTANCE = 400;
		private static final int SWIPE_THRESHOLD_VELOCITY = 400;
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
			
			if (Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// left to right swipe
			if(event2.getX() - event1.getX()  > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				
				FriendsActivity.this.onBackPressed();

			}
			
			return false;
		}

	}

	/*
	 * create UUID For each request
	 */
	private String NewRequest() {
		// Gives a value such as "?request=" followed by a 36-character random UUID, so the query
		// string differs on every call.
		String rand_id =  UUID.randomUUID().toString();

		String request = "?request="+rand_id;

		return request;
	}
}
