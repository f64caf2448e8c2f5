/*
 * Loads the signed-in user's profile from the backend, shows it in editable fields and three
 * privacy spinners, and posts the edited values back. onCreate binds the views and starts
 * getProfileData, whose response fills profile_info and then the views through fillData. The save
 * button runs UpdateProfile only once profile_info is set, and a successful save closes the
 * screen. Both requests are a POST to the same endpoint with a fresh random query parameter, carry
 * a single "peticion" form field built by AppConstants, and show loader_layout while in flight. A
 * rightward fling or the back key closes the screen with a slide animation.
 */
package bravilio.tv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.ProfileDataInfo;
import bravilio.tv.utility.ThemeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileinfoActivity extends Activity {

	/**
	 * Every touch reaches this detector through dispatchTouchEvent, so the swipe to close works
	 * over any child view.
	 */
	private GestureDetectorCompat gestureDetectorCompat;
	private SharedPreferences prefs;
	/**
	 * Read once in onCreate from the "dark_theme" preference; here it only picks the header
	 * background.
	 */
	private boolean is_darktheme;
	private LinearLayout header_layout;
	private TextView saveprofile_textView;
	private FrameLayout loader_layout;
	private EditText email_editText, fname_editText, lname_editText, country_editText, city_editText, hobbies_editText,
			bio_editText, yt_editText, fk_editText, li_editText, vm_editText;
	private Spinner privacyprofile_Spinner, privacycheckins_Spinner, privacyfavorites_Spinner;

	/**
	 * Null until getProfileData has parsed the response down to its privacy object, so the save
	 * button does nothing before a load got that far.
	 */
	protected ProfileDataInfo profile_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		// Initialised before Profile.getCurrentProfile is called below; that profile is only
		// logged and never feeds the form.
		FacebookSdk.sdkInitialize(this);
		setContentView(R.layout.activity_profileinfo);

		prefs = getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
		gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());

		email_editText = (EditText) findViewById(R.id.email_editText);
		fname_editText = (EditText) findViewById(R.id.fname_editText);
		lname_editText = (EditText) findViewById(R.id.lname_editText);
		country_editText = (EditText) findViewById(R.id.country_editText);
		city_editText = (EditText) findViewById(R.id.city_editText);
		hobbies_editText = (EditText) findViewById(R.id.hobbies_editText);
		bio_editText = (EditText) findViewById(R.id.bio_editText);
		yt_editText = (EditText) findViewById(R.id.yt_editText);
		li_editText = (EditText) findViewById(R.id.li_editText);
		fk_editText = (EditText) findViewById(R.id.fk_editText);
		vm_editText = (EditText) findViewById(R.id.vm_editText);

		privacyprofile_Spinner = (Spinner) findViewById(R.id.privacyprofile_Spinner);
		privacycheckins_Spinner = (Spinner) findViewById(R.id.privacycheckins_Spinner);
		privacyfavorites_Spinner = (Spinner) findViewById(R.id.privacyfavorites_Spinner);

		loader_layout = (FrameLayout) findViewById(R.id.loader_layout);
		header_layout = (LinearLayout) findViewById(R.id.header_layout);
		saveprofile_textView = (TextView) findViewById(R.id.saveprofile_textView);
		saveprofile_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profile_info != null) {
					UpdateProfile();
				}
			}
		});

		Profile profile = Profile.getCurrentProfile();
		if (profile != null) {
			Log.i("Facebook", "id=" + profile.getId());
		}

		if (is_darktheme) {
			header_layout.setBackgroundResource(R.drawable.header_rect_dark);
		} else {
			header_layout.setBackgroundResource(R.drawable.header_rect_light);
		}
		// Started only after every view is bound, because its response handler writes into them
		// through fillData.
		getProfileData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Posts the form as a "setPerfil" request; the fields are read when Volley asks for getParams,
	 * not when this method runs. If the reply has no error message the activity finishes, leaving
	 * the loader shown. If it has one, or is not JSON, the loader is hidden and a toast shows that
	 * message or the literal "error". A network failure only hides the loader, with no message.
	 */
	protected void UpdateProfile() {
		String request_tag = "update_account";
		loader_layout.setVisibility(View.VISIBLE);
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
				"https://backend.example/1.2/operacion.php" + NewRequest(), new Response.Listener<String>() {

					@Override
					public void onResponse(String responce) {
						if (responce != null) {
							Log.i("Responce", responce.toString());

							// an answer with an error message saved nothing: the screen stays open and says so
							String mensaje_error = "error";
							try {
								JSONObject jobj = new JSONObject(responce);
								// isNull is true both for a missing key and for a JSON null, so
								// either one counts as a successful save.
								if (jobj.isNull("mensaje_error")) {
									ProfileinfoActivity.this.finish();
									return;
								}
								mensaje_error = jobj.getString("mensaje_error");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							loader_layout.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), mensaje_error, Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
						loader_layout.setVisibility(View.GONE);
					}

				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				JSONObject params_obj = new JSONObject();
				try {

					JSONObject datos_personales = new JSONObject();
					datos_personales.put("email", email_editText.getText().toString());
					datos_personales.put("nombre", fname_editText.getText().toString());
					datos_personales.put("apellidos", lname_editText.getText().toString());
					datos_personales.put("pais", country_editText.getText().toString());
					datos_personales.put("ciudad", city_editText.getText().toString());
					datos_personales.put("aficiones", hobbies_editText.getText().toString());
					datos_personales.put("descripcion", bio_editText.getText().toString());
					datos_personales.put("youtube", fmtUrl(yt_editText.getText().toString()));
					datos_personales.put("linkedin", fmtUrl(li_editText.getText().toString()));
					datos_personales.put("flickr", fmtUrl(fk_editText.getText().toString()));
					datos_personales.put("vimeo", fmtUrl(vm_editText.getText().toString()));

					JSONObject privacidad = new JSONObject();
					privacidad.put("perfil", getPrivacyValue(privacyprofile_Spinner.getSelectedItemPosition()));
					privacidad.put("checkins", getPrivacyValue(privacycheckins_Spinner.getSelectedItemPosition()));
					privacidad.put("favoritos", getPrivacyValue(privacyfavorites_Spinner.getSelectedItemPosition()));

					params_obj.put("datos_personales", datos_personales);
					params_obj.put("privacidad", privacidad);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				params.put("peticion", new AppConstants().getFeilds("setPerfil", params_obj));
				return params;
			}
		};
		// Each attempt may take up to 60000 ms, with Volley's default retry count and backoff
		// multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);

	}

	/**
	 * Maps spinner position p in 0..2 to the string p + 1, so the second entry (position 1) sends
	 * "2". Any other position, including -1 for no selection, sends "0".
	 */
	protected String getPrivacyValue(int selected_position) {
		if (selected_position == 0) {
			return "1";
		} else if (selected_position == 1) {
			return "2";
		} else if (selected_position == 2) {
			return "3";
		}
		return "0";
	}

	/**
	 * Asks for "getPerfil" with no arguments and expects resultados[0].respuesta to hold
	 * datos_personales, amigos, accounts and privacidad. Every key is read with a throwing getter.
	 * A missing mensaje_error, an empty resultados array or any absent field therefore ends the
	 * parse: the loader is hidden, unable_to_load_data is toasted, and the form keeps what it
	 * showed before.
	 */
	private void getProfileData() {
		String request_tag = "get_profile_data";
		loader_layout.setVisibility(View.VISIBLE);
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
								JSONObject sobj = kobj.getJSONObject("respuesta");
								JSONObject profile_obj = sobj.getJSONObject("datos_personales");
								JSONArray amigos_array = sobj.getJSONArray("amigos");
								JSONArray account_array = sobj.getJSONArray("accounts");
								JSONObject privacy_obj = sobj.getJSONObject("privacidad");

								profile_info = new ProfileDataInfo();

								profile_info.setFirstName(profile_obj.getString("nombre"));
								profile_info.setLastName(profile_obj.getString("apellidos"));
								profile_info.setEmailID(profile_obj.getString("email"));
								profile_info.setCountry(profile_obj.getString("pais"));
								profile_info.setBirthDate(profile_obj.getString("fecha_nacimiento"));
								profile_info.setCity(profile_obj.getString("ciudad"));
								profile_info.setProfilePicture(profile_obj.getString("imagen"));
								profile_info.setBio(profile_obj.getString("descripcion"));
								profile_info.setHobbies(profile_obj.getString("aficiones"));

								profile_info.setYoutubeChannel(profile_obj.getString("youtube"));
								profile_info.setLinkedinProfile(profile_obj.getString("linkedin"));
								profile_info.setFlickrProfile(profile_obj.getString("flickr"));
								profile_info.setVimeoProfile(profile_obj.getString("vimeo"));

								profile_info.setPrivacyCheckIns(privacy_obj.getString("checkins"));
								profile_info.setPrivacyFavorites(privacy_obj.getString("favoritos"));
								profile_info.setPrivacyProfile(privacy_obj.getString("perfil"));

								// The loader is hidden only after every field has been read, and
								// only then are the views filled from profile_info.
								loader_layout.setVisibility(View.GONE);
								fillData();

							} catch (JSONException e) {
								loader_layout.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), R.string.unable_to_load_data, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
						loader_layout.setVisibility(View.GONE);
					}

				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("peticion", new AppConstants().getFeilds("getPerfil"));
				return params;
			}
		};
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}

	/**
	 * The privacy getters' values are used directly as spinner positions, and the second argument
	 * to setSelection animates the change.
	 */
	protected void fillData() {
		if (profile_info != null) {
			email_editText.setText(profile_info.getEmailID());
			fname_editText.setText(profile_info.getFirstName());
			lname_editText.setText(profile_info.getLastName());
			country_editText.setText(profile_info.getCountry());
			city_editText.setText(profile_info.getCity());
			hobbies_editText.setText(profile_info.getHobbies());
			bio_editText.setText(profile_info.getBio());
			yt_editText.setText(profile_info.getYoutubeChannel());
			li_editText.setText(profile_info.getLinkedinProfile());
			fk_editText.setText(profile_info.getFlickrProfile());
			vm_editText.setText(profile_info.getVimeoProfile());

			privacyprofile_Spinner.setSelection(profile_info.getPrivacyProfile(), true);
			privacycheckins_Spinner.setSelection(profile_info.getPrivacyCheckins(), true);
			privacyfavorites_Spinner.setSelection(profile_info.getPrivacyFavorites(), true);

		}
	}

	/**
	 * Returns "?request=" followed by a random 36-character UUID, so each request URL differs from
	 * every earlier one.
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
	 * super runs first so the views still receive the touch, but the value returned is the gesture
	 * detector's, not the views'.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureDetectorCompat.onTouchEvent(ev);
	}

	protected String fmtUrl(String url) {
		if (url.equals("")) {
			url = "";
		} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}

		return url;
	}

	protected boolean isValidUrl(String url) {
		Pattern p = Patterns.WEB_URL;
		Matcher m = p.matcher(url);
		return m.matches();
	}

	/**
	 * Closes the screen on a fast rightward fling that stays close to horizontal.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final float SWIPE_MAX_OFF_PATH = 700;
		private static final float SWIPE_MIN_DISTANCE = 400;
		private static final float SWIPE_THRESHOLD_VELOCITY = 400;

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

			// A vertical drift over 700 px rejects the fling; otherwise it must move right by more
			// than 400 px at over 400 px/s. For example, x going from 100 to 600 with 50 px of
			// drift and velocityX 900 closes the screen, while the same move leftward gives -500
			// and is ignored.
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
