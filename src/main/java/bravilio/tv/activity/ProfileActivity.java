/*
 * Shows the signed-in user's profile screen: it lets the user sign in with Facebook or Twitter,
 * registers that identity with the app's backend, then loads the linked accounts and the user's
 * friends. Login state lives in the "bravilio.tv" shared preferences (is_login, login_type, ids
 * and names), which every screen refresh reads back. onResume calls initViews; when logged in it
 * calls loadProfile, which feeds setViews, and getBravilioFriends, which feeds the grid adapter.
 * Both login paths end in getTwitterData or getFBData, then putPrefs, then UpdateAccount, and each
 * of these ends by refreshing through initViews. Login results reach the SDKs only through
 * onActivityResult.
 */
package bravilio.tv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.adaptor.BravilioFriendsAdapter;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.object.FbDataInfo;
import bravilio.tv.object.FriendData;
import bravilio.tv.utility.ThemeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity{

	/**
	 * Values stored under the "login_type" preference; 0 (the read default) means no login type is
	 * stored.
	 */
	private static final int TWITTER_ACCOUNT = 10;
	private static final int FACEBOOK_ACCOUNT = 20;
	/**
	 * Calls getFBData whenever the current Facebook profile changes; started at the end of
	 * onCreate, stopped in onBackPressed and onDestroy.
	 */
	private ProfileTracker profileTracker;
	private SharedPreferences prefs;
	private TextView bfriends_empty_textView,empty_textView,profilename_textView;
	private FrameLayout empty_layout,bfriends_empty_layout,loader_layout,bfriends_loader_layout;
	private LinearLayout fb_button_layout, tw_button_layout,login_layout,actionprofile_layout,actionfriends_layout,actionchannels_layout,actioncheckins_layout,actionalerts_layout,actionfavorites_layout,actionlogout_layout,header_layout,main_layout;
	private ImageView vm_iconImageView,fk_iconImageView,in_iconImageView,yt_iconImageView,fb_iconImageView,tw_iconImageView,profile_imageView;
	private GestureDetectorCompat gestureDetectorCompat;
	private Editor editor;
	private CallbackManager callbackManager;
	private TwitterAuthClient mTwitterAuthClient;
	/**
	 * Read once in onCreate; no other code in this class reads it.
	 */
	private TwitterSession twitter_session;
	/**
	 * Holds the last identity fetched from Facebook or Twitter; putPrefs and UpdateAccount both
	 * read it, so it must be set before either runs.
	 */
	private FbDataInfo fbdata_info;
	private boolean is_login,is_darktheme;
	/**
	 * Which platform the current login flow came from; putPrefs, setViews and UpdateAccount branch
	 * on it, so it is set before putPrefs is called.
	 */
	private int login_type;
	/**
	 * Parallel lists filled by loadProfile: index i of accounts_array is a platform type such as
	 * "facebook", and the same index of accounts_ids holds that account's id.
	 */
	private ArrayList<String> accounts_array,accounts_ids;
	private ImageLoader imageLoader;
	private ArrayList<FriendData> bravilio_friends_list;
	private GridView friends_listview;
	private BravilioFriendsAdapter bfriendsAdapter;
	private RadioButton topamigos_radioButton, vertodos_radioButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied and the Facebook SDK initialized before setContentView, and before
		// the CallbackManager and ProfileTracker are created, so both exist when a login result or
		// profile change arrives.
		super.onCreate(savedInstanceState);

		ThemeHelper.applyTransparentTheme(this);
		FacebookSdk.sdkInitialize(this);
		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.activity_profile);

		prefs = getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
		twitter_session = Twitter.getSessionManager().getActiveSession();
		editor = prefs.edit();
		imageLoader = MainApplication.getInstance().getImageLoader();
		accounts_array = new ArrayList<String>();
		accounts_ids = new ArrayList<String>();
		bravilio_friends_list = new ArrayList<FriendData>();
		gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());

		// A tap on the blank area outside the panel behaves like the back button.
		LinearLayout blank_layout = (LinearLayout) findViewById(R.id.blank_layout);
		blank_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});

		fb_button_layout = (LinearLayout) findViewById(R.id.fb_button_layout);
		tw_button_layout = (LinearLayout) findViewById(R.id.tw_button_layout);

		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		header_layout = (LinearLayout) findViewById(R.id.header_layout);
		loader_layout = (FrameLayout) findViewById(R.id.loader_layout);
		empty_layout = (FrameLayout) findViewById(R.id.empty_layout);
		empty_textView = (TextView) findViewById(R.id.empty_textView);

		actionprofile_layout = (LinearLayout) findViewById(R.id.actionprofile_layout);
		actionfriends_layout = (LinearLayout) findViewById(R.id.actionfriends_layout);
		actionchannels_layout = (LinearLayout) findViewById(R.id.actionchannels_layout);
		actioncheckins_layout = (LinearLayout) findViewById(R.id.actioncheckins_layout);
		actionalerts_layout = (LinearLayout) findViewById(R.id.actionalerts_layout);
		actionfavorites_layout = (LinearLayout) findViewById(R.id.actionfavorites_layout);
		actionlogout_layout = (LinearLayout) findViewById(R.id.actionlogout_layout);

		profile_imageView = (ImageView) findViewById(R.id.profile_imageView);
		profilename_textView = (TextView) findViewById(R.id.profilename_textView);
		fb_iconImageView = (ImageView) findViewById(R.id.fb_iconImageView);
		tw_iconImageView = (ImageView) findViewById(R.id.tw_iconImageView);
		yt_iconImageView = (ImageView) findViewById(R.id.yt_iconImageView);
		in_iconImageView = (ImageView) findViewById(R.id.in_iconImageView);
		fk_iconImageView = (ImageView) findViewById(R.id.fk_iconImageView);
		vm_iconImageView = (ImageView) findViewById(R.id.vm_iconImageView);

		topamigos_radioButton = (RadioButton) findViewById(R.id.topamigos_radioButton);
		vertodos_radioButton = (RadioButton) findViewById(R.id.vertodos_radioButton);

		topamigos_radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
			}
		});
		
		// Only a change to checked opens FriendsActivity, so getBravilioFriends can uncheck this
		// button without starting navigation.
		vertodos_radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Intent in = new Intent(ProfileActivity.this, FriendsActivity.class);
					startActivity(in);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
				
			}
		});

		friends_listview = (GridView) findViewById(R.id.friends_listview);
		bfriends_loader_layout = (FrameLayout) findViewById(R.id.bfriends_loader_layout);
		bfriends_empty_textView = (TextView) findViewById(R.id.bfriends_empty_textView);
		bfriends_empty_layout = (FrameLayout) findViewById(R.id.bfriends_empty_layout);
		bfriendsAdapter = new BravilioFriendsAdapter(ProfileActivity.this, bravilio_friends_list);
		friends_listview.setAdapter(bfriendsAdapter);

		// With a live, unexpired token, the profile is fetched directly; otherwise the Facebook
		// login UI starts and its result comes back through onActivityResult to callbackManager,
		// which fires onSuccess and then getFBData.
		fb_iconImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken != null && !accessToken.isExpired()) {
					getFBData();
				}else {
					LoginManager.getInstance().logInWithReadPermissions(ProfileActivity.this, Arrays.asList("public_profile","email","user_friends"));
					LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							Log.i("Facebook", "onSuccess");
							getFBData();
						}

						@Override
						public void onCancel() {
							Log.i("Facebook", "onCancel");

						}

						@Override
						public void onError(FacebookException exception) {
							Log.i("Facebook", "onError");
						}
					});
				}
			}
		});

		// A new auth client is kept in mTwitterAuthClient so onActivityResult can hand it the
		// result of the Twitter login screen; success leads to getTwitterData.
		tw_iconImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTwitterAuthClient= new TwitterAuthClient();
				mTwitterAuthClient.authorize(ProfileActivity.this, new Callback<TwitterSession>() {
					@Override
					public void success(Result<TwitterSession> twitterSessionResult) {
						// Success
						getTwitterData(twitterSessionResult);
					}

					@Override
					public void failure(TwitterException e) {
						e.printStackTrace();
					}
				});
			}
		});

		yt_iconImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProfileinfo();
			}
		});

		fk_iconImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProfileinfo();
			}
		});

		in_iconImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProfileinfo();
			}
		});

		vm_iconImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProfileinfo();
			}
		});

		// Same Facebook flow as the icon, for the login layout's button.
		fb_button_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken != null && !accessToken.isExpired()) {
					getFBData();
				}else {
					LoginManager.getInstance().logInWithReadPermissions(ProfileActivity.this, Arrays.asList("public_profile","email","user_friends"));
					LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							Log.i("Facebook", "onSuccess");
							getFBData();
						}

						@Override
						public void onCancel() {
							Log.i("Facebook", "onCancel");

						}

						@Override
						public void onError(FacebookException exception) {
							Log.i("Facebook", "onError");
						}
					});
				}
			}
		});

		// Same Twitter flow as the icon, for the login layout's button.
		tw_button_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTwitterAuthClient= new TwitterAuthClient();
				mTwitterAuthClient.authorize(ProfileActivity.this, new Callback<TwitterSession>() {
					@Override
					public void success(Result<TwitterSession> twitterSessionResult) {
						// Success
						getTwitterData(twitterSessionResult);
					}

					@Override
					public void failure(TwitterException e) {
						e.printStackTrace();
					}
				});
			}
		});


		actionlogout_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogOut();				
			}
		});

		actionprofile_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProfileinfo();			
			}
		});

		actionfriends_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ProfileActivity.this, FriendsActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		actionchannels_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ProfileActivity.this, ChannelsActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		actioncheckins_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ProfileActivity.this, CheckInActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		actionalerts_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ProfileActivity.this, AlertsActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		actionfavorites_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ProfileActivity.this, FavoritesActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		// The header and the action buttons use dark or light drawables from the "dark_theme"
		// preference, which is read only once, in onCreate.
		if (is_darktheme) {
			header_layout.setBackgroundResource(R.drawable.header_rect_dark);
		}else {
			header_layout.setBackgroundResource(R.drawable.header_rect_light);
		}

		if (is_darktheme) {
			actionprofile_layout.setBackgroundResource(R.drawable.bg_profile_button_dark);
			actionfriends_layout.setBackgroundResource(R.drawable.bg_profile_button_dark);
			actionchannels_layout.setBackgroundResource(R.drawable.bg_profile_button_dark);
			actioncheckins_layout.setBackgroundResource(R.drawable.bg_profile_button_dark);
			actionalerts_layout.setBackgroundResource(R.drawable.bg_profile_button_dark);
			actionfavorites_layout.setBackgroundResource(R.drawable.bg_profile_button_dark);
		}else {
			actionprofile_layout.setBackgroundResource(R.drawable.bg_profile_button_light);
			actionfriends_layout.setBackgroundResource(R.drawable.bg_profile_button_light);
			actionchannels_layout.setBackgroundResource(R.drawable.bg_profile_button_light);
			actioncheckins_layout.setBackgroundResource(R.drawable.bg_profile_button_light);
			actionalerts_layout.setBackgroundResource(R.drawable.bg_profile_button_light);
			actionfavorites_layout.setBackgroundResource(R.drawable.bg_profile_button_light);
		}

		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				getFBData();
			}
		};

		profileTracker.startTracking();

	}

	/**
	 * Shared by the profile action and the YouTube, LinkedIn, Flickr and Vimeo icons.
	 */
	protected void showProfileinfo() {
		Intent in = new Intent(ProfileActivity.this, ProfileinfoActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Called by UpdateAccount once the backend answers, whether it succeeded or failed.
	 */
	protected void showProfile() {
		initViews();
	}

	/**
	 * Clears the login flag, the stored login type and both platform ids, then logs out of
	 * Facebook; commit writes synchronously, so the initViews call that follows reads is_login as
	 * false and shows the login layout.
	 */
	protected void LogOut() {
		editor.putBoolean("is_login", false);
		editor.remove("login_type");
		editor.remove("twitter_id");
		editor.remove("facebook_id");
		editor.commit();
		LoginManager.getInstance().logOut();
		initViews();
	}

	/**
	 * Chooses between the login layout and the profile from the stored is_login flag. The
	 * visibility checks change a view only when it differs from the target state. When logged in,
	 * main_layout is shown, but loadProfile hides it again right away until its request completes.
	 */
	private void initViews() {
		is_login = prefs.getBoolean("is_login", false);
		if (is_login) {
			if (login_layout.getVisibility() == View.VISIBLE) {
				login_layout.setVisibility(View.GONE);
			}
			if (main_layout.getVisibility() == View.GONE) {
				main_layout.setVisibility(View.VISIBLE);
			}
			loadProfile();
			getBravilioFriends();
		}else {
			if (login_layout.getVisibility() == View.GONE) {
				login_layout.setVisibility(View.VISIBLE);
			}
			if (main_layout.getVisibility() == View.VISIBLE) {
				main_layout.setVisibility(View.GONE);
			}
			if (loader_layout.getVisibility() == View.VISIBLE) {
				loader_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The loader is shown and the login, main and empty layouts are hidden, so only the spinner is
	 * visible while the request is pending.
	 */
	private void loadProfile() {
		final String request_tag = "get_profile_data";
		if (loader_layout.getVisibility() == View.GONE) {
			loader_layout.setVisibility(View.VISIBLE);
		}
		if (login_layout.getVisibility() == View.VISIBLE) {
			login_layout.setVisibility(View.GONE);
		}
		if (main_layout.getVisibility() == View.VISIBLE) {
			main_layout.setVisibility(View.GONE);
		}
		if (empty_layout.getVisibility() == View.VISIBLE) {
			empty_layout.setVisibility(View.GONE);
		}

		// The URL gets a fresh random query string from NewRequest, so no two requests share a
		// URL.
		StringRequest  jsObjRequest = new StringRequest (Request.Method.POST,"https://app.service.example/1.2/operacion.php" + NewRequest(),new Listener<String>() {
			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					Log.i("Responce", responce.toString());
					try {
						JSONObject jobj = new JSONObject(responce);
						// getString throws when "mensaje_error" is missing, so a response without
						// it falls into the catch even though the value is not used.
						String mensaje_error = jobj.getString("mensaje_error");
						JSONArray jarray = jobj.getJSONArray("resultados");
						JSONObject jObject = jarray.getJSONObject(0);
						JSONObject robj = jObject.getJSONObject("respuesta");
						JSONArray accounts = robj.getJSONArray("accounts");
						// The lists are cleared only once the whole path down to "accounts" has
						// parsed; if parsing fails earlier, they keep their previous contents.
						accounts_array.clear();
						accounts_ids.clear();
						for (int i = 0; i < accounts.length(); i++) {
							JSONObject obj = accounts.getJSONObject(i);
							String type = obj.getString("type");
							String id = obj.getString("id");
							accounts_array.add(type);
							accounts_ids.add(id);
						}
					} catch (JSONException e) {
						if (loader_layout.getVisibility() == View.VISIBLE) {
							loader_layout.setVisibility(View.GONE);
						}
						if (empty_layout.getVisibility() == View.GONE) {
							empty_layout.setVisibility(View.VISIBLE);
							empty_textView.setText(R.string.unable_to_load_data);
						}
						e.printStackTrace();
					}
					// setViews still runs after a parse failure, using the lists as described
					// above; on a first load they are empty, so the login layout replaces the
					// error message.
					if (loader_layout.getVisibility() == View.VISIBLE) {
						loader_layout.setVisibility(View.GONE);
					}
					setViews();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("Responce", error.toString());
				if (loader_layout.getVisibility() == View.VISIBLE) {
					loader_layout.setVisibility(View.GONE);
				}
				if (empty_layout.getVisibility() == View.GONE) {
					empty_layout.setVisibility(View.VISIBLE);
					empty_textView.setText(R.string.unable_to_load_data);
				}
			}
		})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("peticion", new AppConstants().getFeilds("getPerfil"));
				return params;
			}
		};

		// A 60-second initial timeout together with Volley's default retry count and backoff
		// multiplier; the same policy is used for the other two backend requests.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}

	/**
	 * An empty accounts list is treated as logged out: the main layout is hidden and the login
	 * layout shown, even though is_login may still be true.
	 */
	private void setViews() {
		if (accounts_array.size() > 0) {
			String user_name = "";
			String user_pic = "";
			// The displayed name and picture come from preferences, not from the server response.
			// With no stored type, both stay at their empty defaults.
			login_type = prefs.getInt("login_type",0);
			if (login_type == FACEBOOK_ACCOUNT) {
				user_name = prefs.getString("facebook_name","");
				String facebook_id = prefs.getString("facebook_id","");
				// For a Facebook id such as "123", this builds the Graph picture URL for that id
				// with type=normal.
				user_pic = "https://graph.facebook.com/" + facebook_id + "/picture?type=normal";
			}else if (login_type == TWITTER_ACCOUNT) {
				user_name = prefs.getString("twitter_name","");
				// The Twitter picture URL is built from the stored screen name, not from the
				// numeric id.
				user_pic = "https://twitter.com/" + user_name + "/profile_image?size=bigger";
			}			
			profilename_textView.setText(user_name);
			imageLoader.get(user_pic, new ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					profile_imageView.setImageResource(R.drawable.placeholder_small);
				}

				@Override
				public void onResponse(ImageContainer response, boolean arg1) {
					// Volley may first call this with a null bitmap while the image is still
					// loading, so only a real bitmap is set.
					if (response.getBitmap() != null) {
						profile_imageView.setImageBitmap(response.getBitmap());
					}
				}
			});
			// Every icon is reset to inactive first, so an account that is missing from this
			// response does not stay highlighted from an earlier load.
			fb_iconImageView.setImageResource(R.drawable.ic_profile_fb_inactive);
			tw_iconImageView.setImageResource(R.drawable.ic_profile_tw_inactive);
			yt_iconImageView.setImageResource(R.drawable.ic_profile_yt_inactive);
			in_iconImageView.setImageResource(R.drawable.ic_profile_in_inactive);
			fk_iconImageView.setImageResource(R.drawable.ic_profile_fk_inactive);
			vm_iconImageView.setImageResource(R.drawable.ic_profile_vm_inactive);
			// Each listed type turns on its icon; types not named here are ignored.
			for (int i = 0; i < accounts_array.size(); i++) {
				String type = accounts_array.get(i);
				if (type.equals("facebook")) {
					fb_iconImageView.setImageResource(R.drawable.ic_profile_fb_active);
					fb_iconImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {


						}
					});
				}else if (type.equals("twitter")) {
					tw_iconImageView.setImageResource(R.drawable.ic_profile_tw_active);
					tw_iconImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {


						}
					});
				}else if (type.equals("youtube")) {
					yt_iconImageView.setImageResource(R.drawable.ic_profile_yt_active);
				}else if (type.equals("linkedin")) {
					in_iconImageView.setImageResource(R.drawable.ic_profile_in_active);
				}else if (type.equals("flickr")) {
					fk_iconImageView.setImageResource(R.drawable.ic_profile_fk_active);
				}else if (type.equals("vimeo")) {
					vm_iconImageView.setImageResource(R.drawable.ic_profile_vm_active);
				}
			}
			if (main_layout.getVisibility() == View.GONE) {
				main_layout.setVisibility(View.VISIBLE);
			}
		}else {
			if (main_layout.getVisibility() == View.VISIBLE) {
				main_layout.setVisibility(View.GONE);
			}
			if (login_layout.getVisibility() == View.GONE) {
				login_layout.setVisibility(View.VISIBLE);
			}
			if (loader_layout.getVisibility() == View.VISIBLE) {
				loader_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns a URL for the first stored account of the given type. For example, type "twitter" at
	 * index 0 with id "42" gives the Twitter user-intent URL ending in user_id=42. Types other
	 * than Facebook and Twitter return the stored id unchanged. With no match, it returns the
	 * fixed site URL.
	 */
	private String getProfileURI(String type) {
		for (int i = 0; i < accounts_array.size(); i++) {
			if (accounts_array.get(i).equals(type)) {
				if (type.equals("facebook")) {
					return "https://www.facebook.com/app_scoped_user_id/" + accounts_ids.get(i);
				}else if (type.equals("twitter")) {
					return "https://twitter.com/intent/user?user_id=" + accounts_ids.get(i);
				}else {
					return accounts_ids.get(i);
				}
			}
		}
		return "http://www.site.example/";
	}

	private void getTwitterData(Result<TwitterSession> result) {
		// The numeric user id is stored as a string, and the screen name takes the first-name
		// slot. All other profile fields are null, and timezone is 0.
		long twitter_id = result.data.getUserId();
		String twitter_name = result.data.getUserName();
		fbdata_info = new FbDataInfo(String.valueOf(twitter_id),twitter_name, null , null, null, null, 0L, "twitter");
		// login_type must be set before putPrefs, which branches on it. putPrefs must run before
		// UpdateAccount, which reads the other platform's id from preferences.
		login_type = TWITTER_ACCOUNT;
		putPrefs();
		UpdateAccount();
	}

	private void getFBData() {
		// Set first so that putPrefs, UpdateAccount and setViews treat this as a Facebook login,
		// including when the ProfileTracker triggers this call.
		login_type = FACEBOOK_ACCOUNT;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// The permission log is skipped without a token, but the Graph request below is still
		// built and sent.
		if (accessToken != null) {
			Set<String> user_permissions = accessToken.getPermissions();
			Log.i("Facebook", "premissions = " + user_permissions.toString());
		}
		GraphRequest request = GraphRequest.newMeRequest(accessToken,new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject obj, GraphResponse response) {
				// obj is null when the Graph call fails, and then nothing is saved.
				if (obj != null) {
					Log.i("FB GRAPH","res= " + obj.toString());
					try {
						// getString and getLong throw when id, first_name, last_name, locale or
						// timezone is missing, and the catch then skips saving. gender and email
						// may be absent and become null. location, birthday and bio are requested
						// but not passed on.
						fbdata_info = new FbDataInfo(obj.getString("id"),obj.getString("first_name"), obj.getString("last_name") , obj.optString("gender", null), obj.optString("email", null), obj.getString("locale"), obj.getLong("timezone"),"facebook");
						putPrefs();
						UpdateAccount();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,first_name,last_name,gender,email,locale,location,birthday,bio,timezone");
		request.setParameters(parameters);
		request.executeAsync();
	}

	protected void UpdateAccount() {
		final String request_tag = "create_account";
		// Registers the current identity with the backend. Success and error both call
		// showProfile, so the screen refreshes either way.
		StringRequest  jsObjRequest = new StringRequest (Request.Method.POST,"https://app.service.example/1.2/operacion.php" + NewRequest(),new Listener<String>() {
			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					Log.i("Responce", responce.toString());
					showProfile();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("Responce", error.toString());
				showProfile();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject params_obj = new JSONObject();

				try {
					JSONArray perfil = new JSONArray();
					JSONArray intereses = new JSONArray();
					JSONArray deseos = new JSONArray();
					JSONArray vistos = new JSONArray();
					JSONArray amigos = new JSONArray();
					JSONObject perobj = new JSONObject();
					JSONObject cuentas = new JSONObject();

					// links the other social account already stored, if any
					if (login_type == FACEBOOK_ACCOUNT) {
						String twitter_id = prefs.getString("twitter_id", null);
						if (twitter_id != null) {
							cuentas.put("usuario", twitter_id);
							cuentas.put("cuenta", "twitter");
						}
					}else if (login_type == TWITTER_ACCOUNT) {
						String facebook_id = prefs.getString("facebook_id", null);
						if (facebook_id != null) {
							cuentas.put("usuario", facebook_id);
							cuentas.put("cuenta", "facebook");
						}
					}
					// org.json's put with a null value removes the key, so null fields (every
					// field except id and firstname for Twitter) are left out of the profile
					// object.
					perobj.put("id", fbdata_info.getId());				
					perobj.put("firstname", fbdata_info.getFirstName());
					perobj.put("lastname", fbdata_info.getLastName());
					perobj.put("gender", fbdata_info.getGender());
					perobj.put("email", fbdata_info.getEmail());			
					perobj.put("locale", fbdata_info.getLocale());
					perobj.put("location", fbdata_info.getLocation());
					perobj.put("timezone", String.valueOf(fbdata_info.getTimeZone()));
					perobj.put("birthday", fbdata_info.getBirthday());
					perobj.put("bio", fbdata_info.getBio());
					perfil.put(perobj);

					params_obj.put("perfil",perfil);
					params_obj.put("intereses", intereses);
					params_obj.put("deseos", deseos);
					params_obj.put("vistos", vistos);
					params_obj.put("amigos", amigos);
					params_obj.put("cuentas", cuentas);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If building the JSON threw, the request is still sent with whatever params_obj
				// held by then.
				params.put("peticion", new AppConstants().getFeilds("registrarInfoUsuario",params_obj));
				return params;
			}
		};

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}

	/**
	 * Only the current platform's keys are written; the other platform's id is left in place so
	 * UpdateAccount can link it. The Facebook name is first and last name joined by a space, and
	 * the Twitter name is the screen name. commit is synchronous, so initViews immediately sees
	 * is_login as true and starts the profile and friends requests; UpdateAccount's response later
	 * repeats them through showProfile.
	 */
	protected void putPrefs() {
		if (login_type == FACEBOOK_ACCOUNT) {
			editor.putBoolean("is_login", true);
			editor.putInt("login_type", FACEBOOK_ACCOUNT);
			editor.putString("facebook_id", fbdata_info.getId());
			editor.putString("facebook_name", fbdata_info.getFirstName() + " " + fbdata_info.getLastName());
			editor.commit();
		}else if (login_type == TWITTER_ACCOUNT) {
			editor.putBoolean("is_login", true);
			editor.putInt("login_type", TWITTER_ACCOUNT);
			editor.putString("twitter_id", fbdata_info.getId());
			editor.putString("twitter_name", fbdata_info.getFirstName());
			editor.commit();
		}
		initViews();
	}

	private void getBravilioFriends() {
		// Resets the filter to top friends each time the list is reloaded.
		topamigos_radioButton.setChecked(true);
		vertodos_radioButton.setChecked(false);
		final String request_tag = "get_friends";
		if (bfriends_loader_layout.getVisibility() == View.GONE) {
			bfriends_loader_layout.setVisibility(View.VISIBLE);
		}
		if (bfriends_empty_textView.getVisibility() == View.VISIBLE) {
			bfriends_empty_textView.setVisibility(View.GONE);
		}
		StringRequest  jsObjRequest = new StringRequest (Request.Method.POST,"https://app.service.example/1.2/operacion.php" + NewRequest(),new Listener<String>() {
			@Override
			public void onResponse(String responce) {
				if (responce != null) {
					// Old entries are dropped only when a response arrives, so on a network error
					// the previous list stays on screen.
					bravilio_friends_list.clear();
					bfriendsAdapter.clear();
					Log.i("Responce Friends", responce.toString());
					try {
						JSONObject jobj = new JSONObject(responce);
						JSONArray jarray = jobj.getJSONArray("resultados");
						JSONObject jObject = jarray.getJSONObject(0);
						JSONArray darray = jObject.getJSONArray("respuesta");
							for (int i = 0; i < darray.length(); i++) {
								JSONObject sobj = darray.getJSONObject(i);
								Log.i("Array", darray.getJSONObject(i).toString());
								// A missing id, name, ciudad or afinidad key throws and ends the
								// loop; entries added before it remain, but fillFbData is skipped.
								bravilio_friends_list.add(new FriendData(sobj.getString("id"), sobj.getString("name"), sobj.getString("ciudad"),  sobj.getString("afinidad")));
							}
							fillFbData();
					} catch (JSONException e) {
						e.printStackTrace();						
					}
					if (bfriends_loader_layout.getVisibility() == View.VISIBLE) {
						bfriends_loader_layout.setVisibility(View.GONE);
					}
				}
			}

			// A non-empty list refreshes the grid; an empty one shows the "no friends using the
			// app" message in the empty layout.
			private void fillFbData() {
				if (bravilio_friends_list.size() > 0) {
					bfriendsAdapter.notifyDataSetChanged();
				}else {
					if (bfriends_empty_layout.getVisibility() == View.GONE) {
						bfriends_empty_layout.setVisibility(View.VISIBLE);
					}
					if (bfriends_empty_textView.getVisibility() == View.GONE) {
						bfriends_empty_textView.setVisibility(View.VISIBLE);
						bfriends_empty_textView.setText(R.string.non_of_friends_are_using_bravilio);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("Responce Friends", error.toString());
				if (bfriends_loader_layout.getVisibility() == View.VISIBLE) {
					bfriends_loader_layout.setVisibility(View.GONE);
				}
			}
		})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();		
				params.put("peticion", new AppConstants().getFeilds("getAmigosBravilio"));
				return params;
			}
		};

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}

	/**
	 * Returns a query string holding a random UUID, for example "?request=" followed by 36
	 * characters, so every call produces a different URL.
	 */
	private String NewRequest() {
		String uuid = UUID.randomUUID().toString();
		String request = "?request=" + uuid;
		return request;
	}

	/**
	 * Detects a horizontal fling used to close the screen.
	 */
	class MyGestureListener extends SimpleOnGestureListener {
		private static final float SWIPE_MIN_DISTANCE = 200;
		private static final float SWIPE_MAX_OFF_PATH = 700;
		private static final float SWIPE_THRESHOLD_VELOCITY = 200;
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

			// Flings that drift more than 700 pixels vertically are ignored.
			if(Math.abs(event1.getY()-event2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// left to right swipe closes the screen
			if(event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onBackPressed();						
			}
			// Returns false in every case, so the gesture is never reported as consumed.
			return false;
		}
	}
	
	/**
	 * Runs initViews before super.onResume, so the profile and friends reload each time the screen
	 * comes back, including on return from the activities opened here.
	 */
	@Override
	protected void onResume() {
		initViews();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Results go to Facebook's callbackManager every time, and to the Twitter client only once
		// a Twitter login has been started. Both login flows finish through this method.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (mTwitterAuthClient != null) {
			mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}
		Log.i("Facebook", "onActivityResult");
	}

	@Override
	public void onDestroy() {
		profileTracker.stopTracking();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Stops profile tracking before finishing, then plays the reverse of the forward
		// transition used when opening other screens.
		profileTracker.stopTracking();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views get the touch through the normal dispatch first. The return value is the gesture
		// detector's result, which lets the swipe listener see every event.
		super.dispatchTouchEvent(ev);
		return gestureDetectorCompat.onTouchEvent(ev);
	}
}
