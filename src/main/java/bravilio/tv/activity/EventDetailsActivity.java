/*
 * Shows one event's details screen and lets the user act on it through pointer popups: check-in,
 * alarm, calendar entry, like, favorite, rating, comments, sharing and friend suggestions, most of
 * them gated on AuthUtility.isAuth. onCreate builds every popup and wires every button, then
 * getEventInfo posts a form request, parses the JSON reply into event_info_global and the shared
 * lists, and fillData paints the views from them. Seven methods change the user's state; each
 * posts its own request and, on a non-null reply, updates the local DataBase where it applies and
 * calls getEventInfo(false) to repaint without the loader. Listeners read event_info_global, so
 * most actions assume the first load has finished.
 */
package bravilio.tv.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.adaptor.BravilioFriendsSelectionAdapter;
import bravilio.tv.adaptor.CommentsAdaptor;
import bravilio.tv.adaptor.RelatedNewsAdaptor;
import bravilio.tv.adaptor.SchedulesAdaptor;
import bravilio.tv.constants.AppConstants;
import bravilio.tv.custom.MeterLayout;
import bravilio.tv.custom.PointerPopupWindow;
import bravilio.tv.custom.RoundedImageView;
import bravilio.tv.fragment.EventImageFragment;
import bravilio.tv.object.CommentData;
import bravilio.tv.object.EventImageData;
import bravilio.tv.object.EventInfo;
import bravilio.tv.object.FriendData;
import bravilio.tv.object.RelatedNewsData;
import bravilio.tv.object.ScheduleData;
import bravilio.tv.object.SponsoreData;
import bravilio.tv.switchlibrary.SettingsToggle;
import bravilio.tv.utility.AuthUtility;
import bravilio.tv.utility.DataBase;
import bravilio.tv.utility.NotificationHelper;
import bravilio.tv.utility.PopupHelper;
import bravilio.tv.utility.ThemeHelper;
import bravilio.tv.utility.TimeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here runs on the main thread, because Volley delivers each listener callback there,
 * so the fields and lists below are read and written without locking. One event's data lives in
 * event_info_global plus eight lists. Views, popups and adapters are created once in onCreate and
 * repainted by fillData after every successful load.
 */
public class EventDetailsActivity extends AppCompatActivity {
	
	/**
	 * The activity itself. It is handed to DataBase, TimeHelper, NotificationHelper and
	 * AuthUtility.isAuth.
	 */
	private EventDetailsActivity context;
	private DataBase db;
	private TimeHelper time_helper;
	private NotificationHelper notification_helper;
	private SharedPreferences prefs;
	private ImageLoader imageLoader;
	private LayoutInflater inflator;
	/**
	 * Event id that every event request sends and that AlarmTask parses as the notification id. It
	 * is read once from the launching intent and not reassigned afterwards.
	 */
	private String id_evento;
	/**
	 * These lists belong to this activity. getEventInfo fills them, except comments_list (filled
	 * by loadComments) and bravilio_friends_list (filled by getBravilioFriends and the selection
	 * broadcast). The same list objects are passed to the adapters in onCreate, so a refill only
	 * shows after notifyDataSetChanged.
	 */
	private ArrayList<EventImageData> eventimages_list;
	private ArrayList<SponsoreData> sponsored_list;
	private ArrayList<SponsoreData> recommend_list;
	private ArrayList<String> categories_list;
	private ArrayList<RelatedNewsData> related_list;
	private ArrayList<CommentData> comments_list;
	private ArrayList<ScheduleData> schedule_list;
	private ArrayList<FriendData> bravilio_friends_list;
	private LinearLayout main_layout;
	private LinearLayout loader_layout;
	private FrameLayout empty_layout;
	private TextView empty_textView;
	private TextView descripcion_textView;
	private ViewPager pager_eventimages;
	private TextView eventimgsource_textView;
	private CirclePageIndicator indicator_eventimages;
	private ImageView channellogo_imageView;
	private LinearLayout sponsored_layout;
	private LinearLayout empty_sponsored_layout;
	private LinearLayout sponsored_onelistlayout;
	private LinearLayout sponsored_twolistlayout;
	private TextView eventtitle_textview;
	private TextView eventstart_textView;
	private TextView eventsubtitle_textView;
	private MeterLayout meterView_one;
	private MeterLayout meterView_two;
	private MeterLayout meterView_three;
	private ImageView actioncheck_imageView;
	private ImageView actionschedules_imageView;
	private ImageView actionalarm_imageView;
	private ImageView actioncalender_imageView;
	private ImageView actioninspiration_imageView;
	private ImageView actionfav_imageView;
	private ImageView actioncomment_imageView;
	private ImageView actionnews_imageView;
	private ImageView actionprofile_imageView;
	private ImageView actioncategory_imageView;
	private ImageView actionshare_imageView;
	private LinearLayout actionrate_layout;
	private TextView myrating_textView;
	private TextView overallrating_textView;
	private TextView ratingstatus_textView;
	private TextView eventstatus_textView;
	private ProgressBar ps_progressBar;
	private ImageView icino_imageView;
	private TextView intrested_textView;
	private ArrayAdapter<String> categories_adapter;
	private TextView countcomments_textView;
	private RelatedNewsAdaptor related_adapter;
	private CommentsAdaptor comments_adapter;
	private FrameLayout comments_loader;
	private FrameLayout comments_empty_layout;
	private Spinner alerttype_spinner;
	private Spinner alerttime_spinner;
	private ListView friends_listview;
	private ProgressBar friends_progressBar;
	private TextView bfriends_empty_textView;
	private BravilioFriendsSelectionAdapter bfriendsAdapter;
	private LinearLayout actionintrested_layout;
	/**
	 * Local mirror of the interested button. Its click handler flips it and fillData resets it
	 * from the server's dislike flag, so a tap shows at once and the next load confirms it.
	 */
	private boolean is_intrested;
	/**
	 * Read once in onCreate from the shared preferences. It chooses dark or light backgrounds for
	 * every popup and for the two gradient buttons, so a theme change made elsewhere shows only
	 * after the activity is recreated.
	 */
	private boolean is_darktheme;
	/**
	 * dispatchTouchEvent feeds it every touch. Its listener turns a long rightward fling into a
	 * back press.
	 */
	private GestureDetectorCompat gestureDetectorCompat;
	/**
	 * These toggles are fields, unlike the other popup controls, because fillData sets them from
	 * each server reply so the popups open showing the stored choice.
	 */
	private SettingsToggle favsettingsToggle;
	private SettingsToggle likesettingsToggle;
	private SettingsToggle checkinsettingsToggle;
	private SettingsToggle alarmsettingsToggle;
	/**
	 * Receives the Facebook SDK's activity results, which onActivityResult forwards to it.
	 */
	private CallbackManager callbackManager;
	/**
	 * The last parsed event. It is null until the first getEventInfo reply and is replaced by a
	 * fresh object on every reload. Action listeners, share methods and removal requests read it,
	 * so they expect a load to have completed.
	 */
	protected EventInfo event_info_global;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is applied before setContentView, the call that inflates the layout.
		ThemeHelper.applyTheme(EventDetailsActivity.this);
		
		setContentView(R.layout.activity_event_details);
		
		// Kept for listeners and helpers that need the activity as a Context.
		context = EventDetailsActivity.this;
		db = new DataBase(context);
		time_helper = new TimeHelper(context);
		
		notification_helper = new NotificationHelper(context);
		
		eventimages_list = new ArrayList<EventImageData>();
		sponsored_list = new ArrayList<SponsoreData>();
		recommend_list = new ArrayList<SponsoreData>();
		categories_list = new ArrayList<String>();
		related_list = new ArrayList<RelatedNewsData>();
		comments_list = new ArrayList<CommentData>();
		schedule_list = new ArrayList<ScheduleData>();
		bravilio_friends_list = new ArrayList<FriendData>();
		
		gestureDetectorCompat = new GestureDetectorCompat(this,
				new MyGestureListener());
		
		inflator = getLayoutInflater();
		imageLoader = MainApplication.getInstance().getImageLoader();
		// Only dark_theme is read from this preferences file; when the key is unset the light
		// theme is used.
		prefs = getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
		is_darktheme = prefs.getBoolean("dark_theme", false);
		
		// The fixed id is used only when the activity has no intent at all. An intent without the
		// extra leaves id_evento null, and that null is what every request then sends.
		Intent in = getIntent();
		if(in!=null){
			id_evento = in.getStringExtra("id_evento");
		}
		else{
			id_evento = "1022802";
		}
		
		//UI
		loader_layout = (LinearLayout)findViewById(R.id.loader_layout);
		empty_layout = (FrameLayout)findViewById(R.id.empty_layout);
		empty_textView = (TextView)findViewById(R.id.empty_textView);
		
		//Facebook callbacks
		callbackManager = CallbackManager.Factory.create();
	    

		main_layout = (LinearLayout)findViewById(R.id.main_layout);
		// INVISIBLE rather than GONE, so the layout keeps its space until fillData shows it after
		// the first parsed reply. A failed first load leaves it hidden behind the error layout.
		main_layout.setVisibility(View.INVISIBLE);
		
		descripcion_textView = (TextView)findViewById(R.id.descripcion_textView);
		pager_eventimages = (ViewPager)findViewById(R.id.pager_eventimages);
		indicator_eventimages = (CirclePageIndicator)findViewById(R.id.indicator_eventimages);
		eventimgsource_textView = (TextView)findViewById(R.id.eventimgsource_textView);
		eventtitle_textview = (TextView)findViewById(R.id.eventtitle_textview);		
		eventstart_textView = (TextView)findViewById(R.id.eventstart_textView);
		eventsubtitle_textView = (TextView)findViewById(R.id.eventsubtitle_textView);
		channellogo_imageView = (ImageView)findViewById(R.id.channellogo_imageView);
		
		sponsored_onelistlayout = (LinearLayout)findViewById(R.id.sponsored_onelistlayout);
		sponsored_twolistlayout = (LinearLayout)findViewById(R.id.sponsored_twolistlayout);
		
		meterView_one = (MeterLayout)findViewById(R.id.meterView_one);
		meterView_two = (MeterLayout)findViewById(R.id.meterView_two);
		meterView_three = (MeterLayout)findViewById(R.id.meterView_three);
		
		// Each meter gets a fixed type here. fillData later feeds meterView_one with audiencia,
		// meterView_two with buaalacitos and meterView_three with afinidad.
		meterView_one.setMeterType(1);
		meterView_two.setMeterType(3);
		meterView_three.setMeterType(0);
		
		//Action Buttons
		actioncheck_imageView = (ImageView)findViewById(R.id.actioncheck_imageView);
		actionschedules_imageView = (ImageView)findViewById(R.id.actionschedules_imageView);
		actionalarm_imageView = (ImageView)findViewById(R.id.actionalarm_imageView);
		actioncalender_imageView = (ImageView)findViewById(R.id.actioncalender_imageView);
		actioninspiration_imageView = (ImageView)findViewById(R.id.actioninspiration_imageView);
		actionfav_imageView = (ImageView)findViewById(R.id.actionfav_imageView);
		actioncomment_imageView = (ImageView)findViewById(R.id.actioncomment_imageView);
		actionnews_imageView = (ImageView)findViewById(R.id.actionnews_imageView);
		actionprofile_imageView = (ImageView)findViewById(R.id.actionprofile_imageView);
		actioncategory_imageView = (ImageView)findViewById(R.id.actioncategory_imageView);
		actionshare_imageView = (ImageView)findViewById(R.id.actionshare_imageView);
		actionrate_layout = (LinearLayout)findViewById(R.id.actionrate_layout);
		
		//Rating Meter
		myrating_textView = (TextView)findViewById(R.id.myrating_textView);
		overallrating_textView = (TextView)findViewById(R.id.overallrating_textView);
		ratingstatus_textView = (TextView)findViewById(R.id.ratingstatus_textView);
		//Status
		eventstatus_textView = (TextView)findViewById(R.id.eventstatus_textView);
		ps_progressBar = (ProgressBar)findViewById(R.id.ps_progressBar);
		
		//Intrested Icon
		is_intrested = false;
		icino_imageView = (ImageView)findViewById(R.id.icino_imageView);
		intrested_textView = (TextView)findViewById(R.id.intrested_textView);
		actionintrested_layout = (LinearLayout)findViewById(R.id.actionintrested_layout);
		// Flips the flag and swaps the icon and text at once, then sends the new value.
		// DoIntrested's reload lets fillData overwrite this from the server's answer.
		actionintrested_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(is_intrested){
					icino_imageView.setImageResource(R.drawable.icono_nomeinteresa);
					intrested_textView.setText(R.string.not_intrested);
					is_intrested = false;
					DoIntrested(is_intrested);
				}
				else{
					icino_imageView.setImageResource(R.drawable.icono_meinteresa);
					intrested_textView.setText(R.string.im_intrested);
					is_intrested = true;
					DoIntrested(is_intrested);
				}
			}
		});

		//............. Share .............//
		View popupView_Share = inflator.inflate(R.layout.popup_view_share, null);
		// Every popup below is built the same way: inflate its layout, choose the dark or light
		// background, create a PointerPopupWindow through PopupHelper and set the view as its
		// content. Controls inside a popup are looked up on the inflated view, because they are
		// not part of the activity's layout.
		if(is_darktheme){
			popupView_Share.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Share.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		final PointerPopupWindow share_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		
		share_quick_popup.setContentView(popupView_Share);
		
		//Controls
		Button share_button = (Button) popupView_Share.findViewById(R.id.share_button);
		final SettingsToggle fbsettingsToggle = (SettingsToggle)popupView_Share.findViewById(R.id.fbsettingsToggle);
		final SettingsToggle twsettingsToggle = (SettingsToggle)popupView_Share.findViewById(R.id.twsettingsToggle);
		
		share_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each enabled toggle starts its own share, so with both on, the Facebook share
				// and the tweet composer both open. With neither on, the button only closes the
				// popup.
				if(fbsettingsToggle.getSwitchState()){
					shareFacebook();
				}
				if(twsettingsToggle.getSwitchState()){
					shareTwitter();
				}
				
				share_quick_popup.dismiss();
			}
		});
		

		
		//............. Category .............//
		View popupView_Category = inflator.inflate(R.layout.popup_view_category, null);
		if(is_darktheme){
			popupView_Category.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Category.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		ListView categories_listview = (ListView)popupView_Category.findViewById(R.id.categories_listview);
		// ArrayAdapter works on the list it is given, so getEventInfo's refills of categories_list
		// appear once fillData calls notifyDataSetChanged.
		categories_adapter = new ArrayAdapter<String>(this, R.layout.category_list_item, R.id.title, categories_list);
		categories_listview.setAdapter(categories_adapter);
		final PointerPopupWindow category_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		category_quick_popup.setContentView(popupView_Category);
		
		//............. Related News .............//
		View popupView_Related = inflator.inflate(R.layout.popup_view_related, null);
		if(is_darktheme){
			popupView_Related.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Related.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		ListView related_listview = (ListView)popupView_Related.findViewById(R.id.related_listview);
		related_adapter = new RelatedNewsAdaptor(this, related_list);
		related_listview.setAdapter(related_adapter);
		final PointerPopupWindow related_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		related_quick_popup.setContentView(popupView_Related);
		
		//............. Comments .............//
		View popupView_Comments = inflator.inflate(R.layout.popup_view_comments, null);
		if(is_darktheme){
			popupView_Comments.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Comments.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		LinearLayout commentsheader_layout = (LinearLayout)popupView_Comments.findViewById(R.id.commentsheader_layout);
		// The comments header gets its own dark or light strip on top of the popup background.
		if(is_darktheme){
			commentsheader_layout.setBackgroundResource(R.drawable.header_rect_dark);
		}else{
			commentsheader_layout.setBackgroundResource(R.drawable.header_rect_light);
		}
		
		countcomments_textView = (TextView)popupView_Comments.findViewById(R.id.countcomments_textView);
		TextView actioncomment_textView = (TextView)popupView_Comments.findViewById(R.id.actioncomment_textView);
		// Its content view is set further down, after the list, loader and empty layout inside it
		// have been wired.
		final PointerPopupWindow comments_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		
		View popupView_NewComment = inflator.inflate(R.layout.popup_view_newcomment, null);
		if(is_darktheme){
			popupView_NewComment.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_NewComment.setBackgroundResource(R.drawable.bg_popup_light);
		}
		// A separate popup for writing, so the comment list and the editor are never open
		// together.
		final PointerPopupWindow newcomment_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		newcomment_quick_popup.setContentView(popupView_NewComment);
		
		
		final EditText newcomment_editText = (EditText)popupView_NewComment.findViewById(R.id.newcomment_editText);
		final SettingsToggle commentfbsettingsToggle = (SettingsToggle)popupView_NewComment.findViewById(R.id.fbsettingsToggle);
		Button commentsave_button = (Button)popupView_NewComment.findViewById(R.id.commentsave_button);
		commentsave_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The Facebook share uses the event's title, description and first image, not the
				// comment text. The comment is sent even when empty; DoCommentTask then leaves out
				// the texto field.
				if(commentfbsettingsToggle.getSwitchState()){
					shareFacebook();
				}
				
				DoCommentTask(newcomment_editText.getText().toString());
				
				newcomment_quick_popup.dismiss();
			}
		});
		
		actioncomment_textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only signed-in users can write. The list popup closes first, and the editor
				// opens anchored to the comment action button rather than to the tapped text. For
				// a guest, nothing here happens beyond the log line and whatever
				// AuthUtility.isAuth does itself.
				if(AuthUtility.isAuth(context)){
					comments_quick_popup.dismiss();
					newcomment_quick_popup.showAsPointer(actioncomment_imageView);
				}
				Log.i("view", "clicked");
			}
		});
		
		ListView comments_listview = (ListView)popupView_Comments.findViewById(R.id.comments_listview);
		comments_loader = (FrameLayout)popupView_Comments.findViewById(R.id.loader_layut);
		comments_empty_layout = (FrameLayout)popupView_Comments.findViewById(R.id.comments_empty_layout);
		
		// Visible from the start so the first opening shows progress. loadComments shows it again
		// on each opening and hides it when the reply or error arrives.
		comments_loader.setVisibility(View.VISIBLE);
		
		comments_adapter = new CommentsAdaptor(this, comments_list);
		comments_listview.setAdapter(comments_adapter);
		comments_quick_popup.setContentView(popupView_Comments);
		
		
		//............. Mark as Favorite .............//
		View popupView_Favorite = inflator.inflate(R.layout.popup_view_favorite, null);
		if(is_darktheme){
			popupView_Favorite.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Favorite.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		final PointerPopupWindow favorite_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		favorite_quick_popup.setContentView(popupView_Favorite);
		
		favsettingsToggle = (SettingsToggle)popupView_Favorite.findViewById(R.id.favsettingsToggle);
		final SettingsToggle favfbsettingsToggle = (SettingsToggle)popupView_Favorite.findViewById(R.id.favfbsettingsToggle);
		final LinearLayout share_layout = (LinearLayout)popupView_Favorite.findViewById(R.id.share_layout);
		final EditText comment_edittext = (EditText)popupView_Favorite.findViewById(R.id.comment_edittext);
		Button favsave_button = (Button)popupView_Favorite.findViewById(R.id.favsave_button);
		favsave_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares on Facebook only when the user is marking a favorite and asked to share.
				// FavTask runs in both states, so switching the toggle off and saving removes the
				// favorite.
				if(favsettingsToggle.getSwitchState() && favfbsettingsToggle.getSwitchState()){
					shareFacebook();
				}
				
				// Collapsed again so the next opening starts closed; the toggle listener reopens
				// it.
				share_layout.setVisibility(View.GONE);
				
				FavTask(comment_edittext.getText().toString(),favsettingsToggle.getSwitchState());
				
				favorite_quick_popup.dismiss();

			}
		});
		
		favsettingsToggle.setOnSwitchToggleListner(new SettingsToggle.OnSwitchToggleListner(){

			@Override
			public void onSwitchPressed(boolean status) {
				// The share and comment area opens only when switching on an event that the last
				// load did not mark as a favorite. It reads event_info_global, so it expects that
				// load to have finished.
				if(status){
					if(event_info_global.getFavorite()!=1)
						share_layout.setVisibility(View.VISIBLE);
				}
				else{
					share_layout.setVisibility(View.GONE);
				}
			}
			
		});
		
		//............. Mark as Like,  we love .............//
		View popupView_Liked = inflator.inflate(R.layout.popup_view_liked, null);
		if(is_darktheme){
			popupView_Liked.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Liked.setBackgroundResource(R.drawable.bg_popup_light);
		}
		final PointerPopupWindow liked_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		liked_quick_popup.setContentView(popupView_Liked);
		
		likesettingsToggle = (SettingsToggle)popupView_Liked.findViewById(R.id.likesettingsToggle);
		final SettingsToggle likefbsettingsToggle = (SettingsToggle)popupView_Liked.findViewById(R.id.likefbsettingsToggle);
		final LinearLayout likeshare_layout = (LinearLayout)popupView_Liked.findViewById(R.id.likeshare_layout);
		final EditText likecomment_edittext = (EditText)popupView_Liked.findViewById(R.id.comment_edittext);
		Button likesave_button = (Button)popupView_Liked.findViewById(R.id.likesave_button);
		likesave_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same rule as the favorite popup: Facebook only when liking with the share toggle
				// on. LikeTask runs in both states, so saving with the toggle off removes the
				// like.
				if(likesettingsToggle.getSwitchState() && likefbsettingsToggle.getSwitchState()){
					shareFacebook();
				}
				
				likeshare_layout.setVisibility(View.GONE);
				
				LikeTask(likecomment_edittext.getText().toString(),likesettingsToggle.getSwitchState());
				
				liked_quick_popup.dismiss();

			}
		});
		
		likesettingsToggle.setOnSwitchToggleListner(new SettingsToggle.OnSwitchToggleListner(){

			@Override
			public void onSwitchPressed(boolean status) {
				// Unlike favorite and check-in, the like share area opens whenever the toggle
				// turns on, without checking the stored like state.
				if(status)
					likeshare_layout.setVisibility(View.VISIBLE);
				else
					likeshare_layout.setVisibility(View.GONE);
			}
			
		});
		
		//............. Rate Program .............//
		View popupView_Rate = inflator.inflate(R.layout.popup_view_rate, null);
		if(is_darktheme){
			popupView_Rate.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Rate.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		final PointerPopupWindow rate_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		rate_quick_popup.setContentView(popupView_Rate);
		
		final SeekBar rating_seekBar = (SeekBar)popupView_Rate.findViewById(R.id.rating_seekBar);
		final TextView rating_textView = (TextView)popupView_Rate.findViewById(R.id.rating_textView);
		
		Button ratingsave_button = (Button)popupView_Rate.findViewById(R.id.ratingsave_button);
		ratingsave_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The seek bar's integer progress is the score sent. The popup closes without
				// waiting for the reply.
				DoRatingTask(rating_seekBar.getProgress());
				rate_quick_popup.dismiss();
				
			}
		});
		
		//............. Friend Suggestion .............//
		View popupView_Recommend = inflator.inflate(R.layout.popup_view_recommend, null);
			
		final SettingsToggle rfbsettingsToggle = (SettingsToggle)popupView_Recommend.findViewById(R.id.fbsettingsToggle);
		final SettingsToggle rtwsettingsToggle = (SettingsToggle)popupView_Recommend.findViewById(R.id.twsettingsToggle);
		final EditText rcomment_editText = (EditText)popupView_Recommend.findViewById(R.id.comment_editText);
		Button rshare_button = (Button)popupView_Recommend.findViewById(R.id.share_button);
		friends_listview = (ListView)popupView_Recommend.findViewById(R.id.friends_listview);
		friends_progressBar = (ProgressBar)popupView_Recommend.findViewById(R.id.friends_progressBar);
		bfriends_empty_textView = (TextView)popupView_Recommend.findViewById(R.id.bfriends_empty_textView);
		
		bfriendsAdapter = new BravilioFriendsSelectionAdapter(this, bravilio_friends_list);
		friends_listview.setAdapter(bfriendsAdapter);
		// Stops the scrolling parent from taking over the gesture, so the friend list inside the
		// popup can scroll. Returning false lets the list handle the touch normally.
		friends_listview.setOnTouchListener(new View.OnTouchListener() {
		    // Setting on Touch Listener for handling the touch inside ScrollView
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Disallow the touch request for parent scroll on touch of child view
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
		
		if(is_darktheme){
			popupView_Recommend.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Recommend.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		final PointerPopupWindow recommand_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		recommand_quick_popup.setContentView(popupView_Recommend);
		
		rshare_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Walks the whole friend list and posts the shared comment to the feed of each
				// checked friend; PostWithFBWall does nothing when the comment is empty. The
				// public shares afterwards do not depend on which friends are selected.
				for (int i = 0; i < bravilio_friends_list.size(); i++) {
					if(bravilio_friends_list.get(i).isChecked()){
						//post on the selected friend's FB wall
						PostWithFBWall(bravilio_friends_list.get(i).getID(), rcomment_editText.getText().toString());
					}
					
				}
				if(rfbsettingsToggle.getSwitchState()){
					shareFacebook();
				}
				if(rtwsettingsToggle.getSwitchState()){
					shareTwitter();
				}
				recommand_quick_popup.dismiss();
			}
		});
		
		
		//............. Alert Calender .............//
		View popupView_Alert = inflator.inflate(R.layout.popup_view_alert, null);
		if(is_darktheme){
			popupView_Alert.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Alert.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		final PointerPopupWindow alert_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		alert_quick_popup.setContentView(popupView_Alert);
		
		final SettingsToggle alertsettingsToggle = (SettingsToggle)popupView_Alert.findViewById(R.id.alertsettingsToggle);
		final CheckBox calender_checkBox = (CheckBox)popupView_Alert.findViewById(R.id.calender_checkBox);
		Button alertsave_button = (Button)popupView_Alert.findViewById(R.id.alertsave_button);
		alertsave_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With the toggle off, nothing is removed. Saving adds a calendar entry only when
				// both the toggle and the calendar box are on.
				if(alertsettingsToggle.getSwitchState()){
					boolean is_calender_check = calender_checkBox.isChecked();
					AlertTask(is_calender_check);					
				}
				
				alert_quick_popup.dismiss();
			}
		});
		
		//............. Alarm  .............//
		View popupView_Alarm = inflator.inflate(R.layout.popup_view_alarm, null);
		if(is_darktheme){
			popupView_Alarm.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Alarm.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		final PointerPopupWindow alarm_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		alarm_quick_popup.setContentView(popupView_Alarm);
		
		//setup list of Alert Type
		String[] alerttype_list = {"Este evento","Este programa","Este episodio"};
		
		// Spinner positions line up with the alarm_types array in AlarmTask and fillData: 0 maps
		// to evento, 1 to programa, 2 to episodio. Reordering one list without the others breaks
		// that mapping.
		ArrayAdapter<String> alerttype_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, alerttype_list);
		alerttype_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		alerttype_spinner = (Spinner)popupView_Alarm.findViewById(R.id.alerttype_spinner);
		alerttype_spinner.setAdapter(alerttype_adapter);
		
		//setup list of Alert Time
		String[] alerttime_list = {"10 minutos","20 minutos","30 minutos","40 minutos","50 minutos","Una hora"};
		
		// Six positions, matching alarm_val in AlarmTask and fillData and the if-chain that turns
		// a position into milliseconds. Position 5 maps to 60.
		ArrayAdapter<String> alerttime_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, alerttime_list);
		alerttime_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		alerttime_spinner = (Spinner)popupView_Alarm.findViewById(R.id.alerttime_spinner);
		alerttime_spinner.setAdapter(alerttime_adapter);

		alarmsettingsToggle = (SettingsToggle)popupView_Alarm.findViewById(R.id.alarmsettingsToggle);
		Button alarmsave_button = (Button)popupView_Alarm.findViewById(R.id.alarmsave_button);
		alarmsave_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Positions are passed rather than labels. The toggle chooses between setting and
				// removing, so saving with it off sends a removal.
				AlarmTask(alerttype_spinner.getSelectedItemPosition(),alerttime_spinner.getSelectedItemPosition(),alarmsettingsToggle.getSwitchState());
				alarm_quick_popup.dismiss();
				
			}
		});
		
		//............. Other Schedules .............//
		View popupView_Schedule = inflator.inflate(R.layout.popup_view_schedules, null);
		if(is_darktheme){
			popupView_Schedule.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Schedule.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		ListView schedules_listview = (ListView)popupView_Schedule.findViewById(R.id.schedules_listview);
		// Looked up inside the schedules popup; its visibility is decided each time the schedules
		// button is pressed.
		final FrameLayout schedules_empty_layout = (FrameLayout)popupView_Schedule.findViewById(R.id.empty_layout);
		
		SchedulesAdaptor schedules_adaptor = new SchedulesAdaptor(this, schedule_list);
		schedules_listview.setAdapter(schedules_adaptor);
		
		final PointerPopupWindow schedule_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		schedule_quick_popup.setContentView(popupView_Schedule);
		
		
		rating_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Shows the progress as a float, so 7 becomes 7.0. Only the integer is sent.
				rating_textView.setText(String.valueOf((float)progress));
			}
		});
		
		//............. Check in .............//
		View popupView_Check = inflator.inflate(R.layout.popup_view_check, null);
		if(is_darktheme){
			popupView_Check.setBackgroundResource(R.drawable.bg_popup_dark);
		}else{
			popupView_Check.setBackgroundResource(R.drawable.bg_popup_light);
		}
		
		checkinsettingsToggle = (SettingsToggle)popupView_Check.findViewById(R.id.checkinsettingsToggle);
		final SettingsToggle buaalasettingsToggle = (SettingsToggle)popupView_Check.findViewById(R.id.buaalasettingsToggle);
		final SettingsToggle checkfbsettingsToggle = (SettingsToggle)popupView_Check.findViewById(R.id.fbsettingsToggle);
		final SettingsToggle checktwsettingsToggle = (SettingsToggle)popupView_Check.findViewById(R.id.twsettingsToggle);
		final EditText checkcomment_editText = (EditText)popupView_Check.findViewById(R.id.checkcomment_editText);	
		Button savechecked_button = (Button)popupView_Check.findViewById(R.id.savechecked_button);
		final LinearLayout check_main_layout = (LinearLayout)popupView_Check.findViewById(R.id.main_layout);
		
		final PointerPopupWindow check_quick_popup = PopupHelper.getPopupWindow(EventDetailsActivity.this);
		check_quick_popup.setContentView(popupView_Check);
		
		savechecked_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The social shares depend on the buaala toggle alone, whether check-in is being
				// switched on or off. DoCheckTask then gets the check-in toggle state and sends
				// either a set or a delete.
				if(buaalasettingsToggle.getSwitchState()){
					
					if(checkfbsettingsToggle.getSwitchState()){
						//share on FB 
						shareFacebook();
						
					}
					
					if(checktwsettingsToggle.getSwitchState()){
						//share on Twitter 
						shareTwitter();
					}
				}
				
				
				// Collapsed so the next opening starts closed until the toggle listener reopens
				// it.
				check_main_layout.setVisibility(View.GONE);
				
				DoCheckTask(checkinsettingsToggle.getSwitchState(),checkcomment_editText.getText().toString());
				
				check_quick_popup.dismiss();
			}
		});
		
		checkinsettingsToggle.setOnSwitchToggleListner(new SettingsToggle.OnSwitchToggleListner(){

			@Override
			public void onSwitchPressed(boolean status) {
				if(status){
					// The comment and share area appears only when switching on an event that the
					// last load did not mark as checked in.
					if(event_info_global.getChecked()!=1)
						check_main_layout.setVisibility(View.VISIBLE);
				}
				else{
					check_main_layout.setVisibility(View.GONE);
				}
			}			
		});
		
		
		sponsored_layout = (LinearLayout)findViewById(R.id.sponsored_layout);
		empty_sponsored_layout  = (LinearLayout)findViewById(R.id.empty_sponsored_layout);
				
		//--------------Action Buttons--------------
		
		//Rating
		actionrate_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AuthUtility.isAuth(context)){
					// The align mode is set on every click before the popup is shown; no other
					// popup here changes its mode.
					rate_quick_popup.setAlignMode(PointerPopupWindow.AlignMode.AUTO_OFFSET);
					rate_quick_popup.showAsPointer(v);
				}
				
			}	
			});
		//Check in
		actioncheck_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AuthUtility.isAuth(context)){
					// Check-in is allowed only once time_helper says the event has started, judged
					// from the last loaded start and end. Before that a dialog explains it and no
					// request is sent.
					boolean have_started = time_helper.IsEventHaveStarted(event_info_global.getStartDate(), event_info_global.getEndDate());
					if(have_started){
						check_quick_popup.showAsPointer(v);
					}
					else{
						//show alert dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(EventDetailsActivity.this);
						
						builder.setTitle(getResources().getString(R.string.you_can_not_do_checkin));
						builder.setMessage(getResources().getString(R.string.only_you_can_do_in_check));
						builder.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {

						    public void onClick(DialogInterface dialog, int which) {
						    	dialog.dismiss();
						    }
						  
						});						
						
						builder.show();
					}
				}
			}
		});
		//schedules
		actionschedules_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Decided at click time from the list of the last load, so the empty notice
				// matches what the popup will show.
				if(schedule_list.size()>0){
					schedules_empty_layout.setVisibility(View.GONE);
				}
				else{
					schedules_empty_layout.setVisibility(View.VISIBLE);
				}
				schedule_quick_popup.showAsPointer(v);
			}
		});
		//Alarm
		actionalarm_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AuthUtility.isAuth(context)){
					alarm_quick_popup.showAsPointer(v);
				}
			}
		});
		//Alert
		actioncalender_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This popup opens without the sign-in check that most other actions use.
				alert_quick_popup.showAsPointer(v);
			}
		});
		//are we inspire by this program
		actioninspiration_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AuthUtility.isAuth(context)){
					liked_quick_popup.showAsPointer(v);
				}
			}
		});
		//favorite
		actionfav_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AuthUtility.isAuth(context)){
					favorite_quick_popup.showAsPointer(v);
				}
			}
		});
		//Comment
		actioncomment_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup shows first, then loadComments clears the old list and shows the
				// loader, so every opening refetches the first page.
				comments_quick_popup.showAsPointer(v);
				loadComments(); //call webservice
				
			}
		});
		//Related news
		actionnews_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the news list parsed by the last getEventInfo; no request is made here.
				related_quick_popup.showAsPointer(v);
			}
		});
		//who may like
		actionprofile_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens for signed-in users only and reloads the friend list from the server on
				// every opening.
				if(AuthUtility.isAuth(context)){
					recommand_quick_popup.showAsPointer(v);
					getBravilioFriends(); //call webservice
				}
				
			}
		});
		//categories
		actioncategory_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lists the categories parsed by the last load; no request is made here.
				category_quick_popup.showAsPointer(v);				
			}
		});
		//share
		actionshare_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Sharing is offered only to signed-in users.
				if(AuthUtility.isAuth(context)){
					share_quick_popup.showAsPointer(v);
				}
				
			}
		});
		
		pager_eventimages.addOnPageChangeListener (new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                //set image source
                EventImageData image_info = eventimages_list.get(position);
                // Keeps the source label in step with the visible image. It indexes
                // eventimages_list directly, so the adapter and the list must have the same size.
                eventimgsource_textView.setText(getResources().getString(R.string.source)+" : "+image_info.getSource());
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
		
		// Lets the description scroll inside its own bounds. The touch listener below stops the
		// parent from taking over the gesture and returns false so the scrolling still happens.
		descripcion_textView.setMovementMethod(new ScrollingMovementMethod());
		descripcion_textView.setOnTouchListener(new View.OnTouchListener() {
	         @Override
	         public boolean onTouch(View v, MotionEvent event) {
	            v.getParent().requestDisallowInterceptTouchEvent(true);
	            
	            return false;
	         }
	      });
		
		// Runs last because the reply's fillData touches views, toggles and adapters created
		// above. Passing true shows the full-screen loader, and the error layout on failure.
		getEventInfo(true);
	}
	
	/**
	 * Posts the comment as a message to the given Facebook id's feed with the current access
	 * token, through an asynchronous Graph API POST. An empty comment skips the request, and the
	 * response is only logged.
	 */
	protected void PostWithFBWall(String id, String comment) {
		if(!comment.equals("")){
			Bundle params = new Bundle();
			params.putString("message", comment);
			
			new GraphRequest(
			        AccessToken.getCurrentAccessToken(), id+"/feed",params,
			        HttpMethod.POST,
			        new GraphRequest.Callback() {
			            @Override
			            public void onCompleted(GraphResponse response) {
			            	/* handle the result */
			            	Log.i("App Notifications", "response= "+response);
			            }
			        }
			).executeAsync();
		}
		
	}



	/**
	 * Shows the progress bar, hides the empty notice and clears the friend list before posting.
	 * The reply's resultados[0].respuesta array becomes one FriendData per entry.
	 */
	private void getBravilioFriends() {
		
		String request_tag = "get_friends";	
		friends_progressBar.setVisibility(View.VISIBLE);
		bfriends_empty_textView.setVisibility(View.GONE);
		bravilio_friends_list.clear();	
		// Every request in this class targets the same endpoint. The peticion form field chooses
		// the operation, and NewRequest appends a random query parameter so each URL is different.
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
							Log.i("Responce Friends",responce.toString());
							
							try {
								String id,name,city = "";
								JSONObject jobj = new JSONObject(responce);					
								JSONArray resultados = jobj.getJSONArray("resultados");
								// Only the first entry of resultados is read. Its respuesta is an
								// array of friends with id, name, ciudad and afinidad.
								JSONObject robj = resultados.getJSONObject(0);
								JSONArray darray = robj.getJSONArray("respuesta");
								
								for(int index = 0; index<darray.length();index++){
									JSONObject sobj = darray.getJSONObject(index);
										
										Log.i("Array", darray.getJSONObject(index).toString());
										
										// A missing key makes getString throw JSONException, which
										// abandons the loop. Friends already added stay in the
										// list, but fillFbData is skipped.
										id = sobj.getString("id");
										name = sobj.getString("name");
										city = sobj.getString("ciudad");
										String afinidad = sobj.getString("afinidad");
										
										FriendData friend_data = new FriendData(id, name, city,afinidad);
										bravilio_friends_list.add(friend_data);
									
								}
								
								fillFbData();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Hidden after a good parse and after a JSON failure alike, since it
							// sits outside the try. The error listener hides it on network
							// failure.
							friends_progressBar.setVisibility(View.GONE);
							
						}
						
					}

					private void fillFbData() {
						// A non-empty result refreshes the list. An empty one shows the no-friends
						// message in its place.
						if(bravilio_friends_list.size()>0){
							bfriendsAdapter.notifyDataSetChanged();
						}else{
							bfriends_empty_textView.setVisibility(View.VISIBLE);
							bfriends_empty_textView.setText(R.string.non_of_friends_are_using_bravilio);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce Friends", error.toString());
						friends_progressBar.setVisibility(View.GONE);
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						
						// The request carries no event id, only the operation name passed through
						// AppConstants.getFeilds.
						params.put("peticion", new AppConstants().getFeilds("getAmigosBravilio"));
						return params;
					}
				};
		
		// 60 000 ms initial timeout with Volley's default retry count and backoff multiplier;
		// every request in this class uses the same policy.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);			
	}

	/**
	 * Posts a comment for this event and, on a non-null reply, reloads quietly so fillData can
	 * repaint the comment button from the new count.
	 */
	protected void DoCommentTask(final String comment) {

		String request_tag = "set_comment";		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
							Log.i("Responce",responce.toString());
							getEventInfo(false);
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						
						JSONObject params_obj = new JSONObject();							
						try {
							params_obj.put("id",id_evento);
							// An empty comment sends only the id, without a texto field.
							if(!comment.equals("")){
								params_obj.put("texto",comment);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put("peticion", new AppConstants().getFeilds("setComentario",params_obj));
						return params;
					}
				};
		
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);		

	}

	/**
	 * Adds the event to the device calendar when the box was checked. Nothing is sent to the
	 * server, and isEventExists prevents a second identical entry.
	 */
	@SuppressLint("NewApi")
	protected void AlertTask(boolean is_calender_check) {
		if(is_calender_check){
			// CalendarContract arrived in API 14, hence the version check. On older devices the
			// checkbox has no effect.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				if(!isEventExists()){
					ContentResolver cr = getContentResolver();
					ContentValues values = new ContentValues();
					// Start and end come from event_info_global, already passed through
					// fmtUTCtoGMT when parsed, and time_helper converts them to epoch
					// milliseconds. The event's time zone is the device default.
					values.put(CalendarContract.Events.DTSTART, time_helper.getTimeinMilisecs(event_info_global.getStartDate()));
					values.put(CalendarContract.Events.DTEND, time_helper.getTimeinMilisecs(event_info_global.getEndDate()));
					values.put(CalendarContract.Events.TITLE, event_info_global.getTitle());
					values.put(CalendarContract.Events.DESCRIPTION, event_info_global.getDescription());
					// Writes to the calendar with id 1. The URI of the inserted row is not kept,
					// so isEventExists is the only guard against duplicates.
					values.put(CalendarContract.Events.CALENDAR_ID, 1);
					values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
					cr.insert(CalendarContract.Events.CONTENT_URI, values);
				}else{
					Log.i("Event", "already saved");
				}
			
			}
		}

	}

	/**
	 * True when the calendar already holds an instance with this event's title and exactly its
	 * start and end milliseconds.
	 */
	@SuppressLint("NewApi")
	private boolean isEventExists() {
		long begin = time_helper.getTimeinMilisecs(event_info_global.getStartDate());
		long end = time_helper.getTimeinMilisecs(event_info_global.getEndDate());
		String query = event_info_global.getTitle();
		String[] proj = new String[]{
				CalendarContract.Instances._ID,
				CalendarContract.Instances.BEGIN,
				CalendarContract.Instances.END,
				CalendarContract.Instances.EVENT_ID};
		// Instances.query returns the instances in the begin..end range that match the title text.
		// Columns come back in proj order, so column 1 is BEGIN and column 2 is END.
		Cursor cursor = CalendarContract.Instances.query(getContentResolver(), proj, begin, end, query);
		
		// only an instance with this event's own times is this event, not one that merely overlaps it
		boolean exists = false;
		// Scans every row and does not stop at the first match, then closes the cursor.
		while(cursor.moveToNext()){
			if(cursor.getLong(1)==begin && cursor.getLong(2)==end)
				exists = true;
		}
		cursor.close();
		return exists;
	}

	protected void AlarmTask(int alarm_type_pos, final int alarmval_position, final boolean set) {
		//calls the webservice to set or remove the alarm
		 String[] alarm_types = {"evento","programa","episodio"};
		 // Indexed by spinner position, so the positions must be 0 to 2 and 0 to 5, which the
		 // spinners supply. A larger value would throw ArrayIndexOutOfBoundsException before any
		 // request is built.
		 String[] alarm_val = {"10","20","30","40","50","60"};
		 
		 final String selected_alarm = alarm_types[alarm_type_pos];
		 final String selected_alarm_val = alarm_val[alarmval_position];
		 

		// When set is true, the alert is added on the server and a local notification is
		// scheduled. When false, the alert is deleted on the server and the notification is
		// cancelled.
		if(set){	 
			 
			String request_tag = "set_alarm";		
			StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
		
							//set Alert on device
							long before = 0;
							// Turns the position into a lead time in milliseconds. Position 2
							// gives 1000 * 60 * 30 = 1 800 000, so an event starting at 21:00 gets
							// its notification at 20:30. Any other position leaves 0, which would
							// notify at the start time itself.
							if(alarmval_position == 0)
								before = 1000 * 60 * 10;
							else if(alarmval_position == 1)
								before = 1000 * 60 * 20;
							else if(alarmval_position  == 2)
								before = 1000 * 60 * 30;
							else if(alarmval_position  == 3)
								before = 1000 * 60 * 40;
							else if(alarmval_position  == 4)
								before = 1000 * 60 * 50;
							else if(alarmval_position  == 5)
								before = 1000 * 60 * 60;
							
							long start_time = time_helper.getTimeinMilisecs(event_info_global.getStartDate());
							// The alert time is derived from the start of the last loaded event,
							// not from the reply.
							long alert_time = start_time - before;
							String trigger = time_helper.CalculateDateTime(alert_time);
							Log.i("Trgigger time", "="+trigger);
		
							// The numeric event id doubles as the notification id, so one event
							// holds one scheduled notification and the cancel branch addresses the
							// same one. A non-numeric id throws NumberFormatException here.
							int notification_id = Integer.parseInt(id_evento);
							// With position 2 the title is 30, then the minutes-left text, then
							// the event title.
							String title = selected_alarm_val+" "+getResources().getString(R.string.minutes_left_to_start)+" ";
							title += event_info_global.getTitle(); 

							
							notification_helper.makeNotification(notification_id,title,alert_time);
							// The local DataBase changes only after the server replied. The quiet
							// reload then lets fillData repaint the alarm button and toggle.
							db.applyChanges(id_evento, DataBase.ACTION_SET_ALERT);
							getEventInfo(false);
							
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						
						JSONObject params_obj = new JSONObject();
						
						try {
							params_obj.put("id_evento",id_evento);
							params_obj.put("tipo_elemento",selected_alarm);
							params_obj.put("antelacion",selected_alarm_val);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put("peticion", new AppConstants().getFeilds("setAlerta",params_obj));
						return params;
					}
				};
		
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
	}
	else{
		
		//call web service
		
		String request_tag = "remove_alarm";		
		// The delete names the alert as it is stored; the type spinner may have been changed before
		// the toggle was turned off.
		final String stored_alarm = event_info_global.haveAlert() ? event_info_global.getAlertType() : selected_alarm;
		// Removal request. Its form carries the event id and the stored alert type, with no lead
		// time.
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
			new Response.Listener<String>() {
				
				@Override
				public void onResponse(String responce) {
					if(responce!=null){
						Log.i("Responce",responce.toString());
						long before = 0;
						// Rebuilds the lead time, id, title and alert time exactly as the set
						// branch does, from the current spinner position, before handing them to
						// CancelNotification.
						if(alarmval_position == 0)
							before = 1000 * 60 * 10;
						else if(alarmval_position == 1)
							before = 1000 * 60 * 20;
						else if(alarmval_position  == 2)
							before = 1000 * 60 * 30;
						else if(alarmval_position  == 3)
							before = 1000 * 60 * 40;
						else if(alarmval_position  == 4)
							before = 1000 * 60 * 50;
						else if(alarmval_position  == 5)
							before = 1000 * 60 * 60;
						
						long start_time = time_helper.getTimeinMilisecs(event_info_global.getStartDate());
						long alert_time = start_time - before;
						String trigger = time_helper.CalculateDateTime(alert_time);
						Log.i("Trgigger time", "="+trigger);

						int notification_id = Integer.parseInt(id_evento);
						String title = selected_alarm_val+" "+getResources().getString(R.string.minutes_left_to_start)+" ";
						title += event_info_global.getTitle(); 

						notification_helper.CancelNotification(notification_id,title,alert_time);
						// The local DataBase change and the reload follow the server's reply, as
						// in the set branch.
						db.applyChanges(id_evento, DataBase.ACTION_REMOVE_ALERT);
						getEventInfo(false);
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("Responce", error.toString());
				}
			}){
				@Override
				protected Map<String, String> getParams(){
					Map<String, String> params = new HashMap<String, String>();
					
					JSONObject params_obj = new JSONObject();
					
					try {
						params_obj.put("id_evento",id_evento);
						params_obj.put("tipo_elemento",stored_alarm);
	
					} catch (JSONException e) {
						e.printStackTrace();
					}						
					params.put("peticion", new AppConstants().getFeilds("deleteAlerta",params_obj));
					return params;
				}
			};
	
	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			
	MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
		}
	}

	/**
	 * state true posts a check-in with the comment; false deletes the check-in. Each, on a
	 * non-null reply, records the change in the local DataBase and reloads quietly.
	 */
	protected void DoCheckTask(final boolean state, final String comment) {
		//update on web here
			
		if(state){	 
			 
			String request_tag = "set_checked";		
			StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
							Log.i("Responce",responce.toString());
							
							db.applyChanges(id_evento, DataBase.ACTION_SET_CHECKED);
							getEventInfo(false);
							
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						
						JSONObject params_obj = new JSONObject();
						
						try {
							params_obj.put("id_evento",id_evento);
							// mensaje is sent even when empty, unlike the like and favorite
							// requests, which leave it out.
							params_obj.put("mensaje",comment);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put("peticion", new AppConstants().getFeilds("setCheckin",params_obj));
						return params;
					}
				};
		
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
	}
	else{
		
		//call web service
		
		String request_tag = "remove_checked";		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
			new Response.Listener<String>() {
				
				@Override
				public void onResponse(String responce) {
					if(responce!=null){
						Log.i("Responce",responce.toString());
						db.applyChanges(id_evento, DataBase.ACTION_REMOVE_CHECKED);
						getEventInfo(false);
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("Responce", error.toString());
				}
			}){
				@Override
				protected Map<String, String> getParams(){
					Map<String, String> params = new HashMap<String, String>();
					
					JSONObject params_obj = new JSONObject();
					
					try {
						// The delete needs only the event id.
						params_obj.put("id_evento",id_evento);
	
					} catch (JSONException e) {
						e.printStackTrace();
					}						
					params.put("peticion", new AppConstants().getFeilds("deleteCheckin",params_obj));
					return params;
				}
			};
	
	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			
	MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
		}
			
	}

	/**
	 * is_intres true sends setNoMeInteresa and false sends deleteNoMeInteresa, each with only
	 * id_evento. No local DataBase change is made; a non-null reply triggers a quiet reload that
	 * fillData reads back through the dislike flag.
	 */
	protected void DoIntrested(final boolean is_intres) {
		if(is_intres){	 
			 
			String request_tag = "set_intrested";		
			StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
							Log.i("Responce",responce.toString());
							
							getEventInfo(false);
							
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						
						JSONObject params_obj = new JSONObject();
						
						try {
							params_obj.put("id_evento",id_evento);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put("peticion", new AppConstants().getFeilds("setNoMeInteresa",params_obj));
						return params;
					}
				};
		
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
	}
	else{
		
		//call web service
		
		String request_tag = "set_notintrested";		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
			new Response.Listener<String>() {
				
				@Override
				public void onResponse(String responce) {
					if(responce!=null){
						Log.i("Responce",responce.toString());
						getEventInfo(false);
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("Responce", error.toString());
				}
			}){
				@Override
				protected Map<String, String> getParams(){
					Map<String, String> params = new HashMap<String, String>();
					
					JSONObject params_obj = new JSONObject();
					
					try {
						params_obj.put("id_evento",id_evento);
	
					} catch (JSONException e) {
						e.printStackTrace();
					}						
					params.put("peticion", new AppConstants().getFeilds("deleteNoMeInteresa",params_obj));
					return params;
				}
			};
	
	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			
	MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
		}
	}

	/**
	 * Posts the score and reloads quietly so fillData shows the user's score and the new average.
	 * There is no delete path; a new score is just posted again.
	 */
	protected void DoRatingTask(final int rating) {
		
		String request_tag = "set_rating";		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
							Log.i("Responce",responce.toString());
							getEventInfo(false);
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						
						JSONObject params_obj = new JSONObject();							
						try {
							params_obj.put("id_evento",id_evento);
							// Sent as a JSON number, the raw seek bar progress.
							params_obj.put("puntuacion",rating);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put("peticion", new AppConstants().getFeilds("setPuntuacion",params_obj));
						return params;
					}
				};
		
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
	}

	/**
	 * like true posts setMeGusta for this event with an optional message; false posts
	 * deleteMeGusta. Each records the change in the local DataBase and reloads on a non-null
	 * reply.
	 */
	protected void LikeTask(final String comment, boolean like) {
		if(like){	 
			 
			String request_tag = "set_like";		
			StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
							Log.i("Responce",responce.toString());
							
							db.applyChanges(id_evento, DataBase.ACTION_SET_LIKE);
							getEventInfo(false);
							
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						
						JSONObject params_obj = new JSONObject();
						
						try {
							params_obj.put("id_evento",id_evento);
							// An empty comment leaves out mensaje entirely.
							if(!comment.equals("")){
								params_obj.put("mensaje",comment);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put("peticion", new AppConstants().getFeilds("setMeGusta",params_obj));
						return params;
					}
				};
		
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
	}
	else{
		
		//call web service
		
		String request_tag = "unset_like";		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
			new Response.Listener<String>() {
				
				@Override
				public void onResponse(String responce) {
					if(responce!=null){
						Log.i("Responce",responce.toString());
						db.applyChanges(id_evento, DataBase.ACTION_REMOVE_LIKE);
						getEventInfo(false);
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("Responce", error.toString());
				}
			}){
				@Override
				protected Map<String, String> getParams(){
					Map<String, String> params = new HashMap<String, String>();
					
					JSONObject params_obj = new JSONObject();
					
					try {
						// Removal is keyed by the program id from the last load, while setting
						// uses the event id.
						params_obj.put("id_programa", event_info_global.getProgramId());
	
					} catch (JSONException e) {
						e.printStackTrace();
					}						
					params.put("peticion", new AppConstants().getFeilds("deleteMeGusta",params_obj));
					return params;
				}
			};
	
	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			
	MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
		}
	}

	/**
	 * Same shape as LikeTask: fav true posts setFavorito with an optional message, false posts
	 * deleteFavorito. Each updates the local DataBase and reloads after a non-null reply.
	 */
	protected void FavTask(final String comment,boolean fav) {
		if(fav){	 
			 
			String request_tag = "set_fav";		
			StringRequest jsObjRequest = new StringRequest(Request.Method.POST,"https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
							Log.i("Responce",responce.toString());
							
							db.applyChanges(id_evento, DataBase.ACTION_SET_FAVORATE);
							getEventInfo(false);
							
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						
						JSONObject params_obj = new JSONObject();
						
						try {
							params_obj.put("id_evento",id_evento);
							if(!comment.equals("")){
								params_obj.put("mensaje",comment);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put("peticion", new AppConstants().getFeilds("setFavorito",params_obj));
						return params;
					}
				};
		
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
	}
	else{
		
		//call web service
		
		String request_tag = "remove_fav";		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
			new Response.Listener<String>() {
				
				@Override
				public void onResponse(String responce) {
					if(responce!=null){
						Log.i("Responce",responce.toString());
						db.applyChanges(id_evento, DataBase.ACTION_REMOVE_FAVORATE);
						getEventInfo(false);
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("Responce", error.toString());
				}
			}){
				@Override
				protected Map<String, String> getParams(){
					Map<String, String> params = new HashMap<String, String>();
					
					JSONObject params_obj = new JSONObject();
					
					try {
						// Removal is keyed by the program id of the last loaded event rather than
						// by id_evento.
						params_obj.put("id_programa", event_info_global.getProgramId());
	
					} catch (JSONException e) {
						e.printStackTrace();
					}						
					params.put("peticion", new AppConstants().getFeilds("deleteFavorito",params_obj));
					return params;
				}
			};
	
	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			
	MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);	
		}
	}

	protected void shareFacebook() {
	
		String event_logo = "";
		// The first gallery image is the share picture. With no images the string stays empty.
		if(eventimages_list.size()>0)
			event_logo = eventimages_list.get(0).getUrl();
		
		ShareLinkContent content = new ShareLinkContent.Builder()
			.setContentTitle(event_info_global.getTitle())
			.setContentDescription("Bravilio: "+event_info_global.getDescription())
			.setContentUrl(Uri.parse("http://www.site.example/"))
			.setImageUrl(Uri.parse(event_logo))
			.build();
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Posting directly through ShareApi needs a valid, unexpired token that holds
		// publish_actions. Otherwise the SDK's share dialog opens so the user posts it themselves.
		// ShareApi.share gets no callback, so its outcome is not observed.
		if(accessToken!=null && !accessToken.isExpired() && accessToken.getPermissions().contains("publish_actions")){				
			ShareApi.share(content, null);
			
		}
		else{
			ShareDialog.show(EventDetailsActivity.this, content);
		}

	}
	
	protected void  shareTwitter() {
		
		String event_logo = "";
		if(eventimages_list.size()>0)
			event_logo = eventimages_list.get(0).getUrl();
		URL url = null;
		try {
			url = new URL("http://www.site.example/");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// The text is title, a line break and the description. The image is the first gallery URL,
		// or empty when there are no images.
		String content = event_info_global.getTitle()+" \n "+"Bravilio: "+event_info_global.getDescription();
		//shorten long text to fit in a tweet
		if(content.length() > 135){
			// Long text is cut to 135 characters plus three dots. A 200-character text becomes 138
			// characters, which leaves room for the link within a tweet.
			content = content.substring(0, 135);
			content += "...";
		}
		
	    // The composer opens prefilled; the user still sends the tweet.
	    TweetComposer.Builder builder = new TweetComposer.Builder(this)
        .text(content)
        .url(url)
        .image(Uri.parse(event_logo));

		builder.show();

	}

	protected void loadComments() {
		
		String request_tag = "get_comments";
		
		// Cleared and notified before the request, so an opening never shows the previous event's
		// or previous opening's comments while loading.
		comments_list.clear();
		comments_adapter.notifyDataSetChanged();
		comments_loader.setVisibility(View.VISIBLE);
		comments_empty_layout.setVisibility(View.GONE);
		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
							Log.i("Responce",responce.toString());										
							
							// Default count, replaced by the reply's total once it parses.
							String total = "0";
							
							try {
								JSONObject jobj = new JSONObject(responce);
								
								// The value is dropped; the call only makes the parse fail when
								// the key is missing.
								jobj.getString("mensaje_error");
								JSONArray resultados = jobj.getJSONArray("resultados");
								JSONObject robj = resultados.getJSONObject(0);
								JSONObject tobj = robj.getJSONObject("respuesta");
								
								total = tobj.getString("total");								
								
								JSONArray comentarios = tobj.getJSONArray("comentarios");
								for(int index = 0; index<comentarios.length();index++){
									
									JSONObject obj = comentarios.getJSONObject(index);
									
									String tipo = obj.getString("tipo");
									String id = obj.getString("id");
									String id_facebook = obj.getString("id_facebook");
									String nombre = obj.getString("nombre");
									String apellidos = obj.getString("apellidos");
									String texto = obj.getString("texto");
									
									CommentData comment_info = new CommentData(tipo, id, id_facebook, nombre, apellidos, texto);
									comments_list.add(comment_info);		
									
									
								}	
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
																	
							// The count label is rewritten only when at least one comment arrived.
							// After an empty reply it keeps its old text and the empty layout is
							// shown instead.
							if(comments_list.size()>0){
								countcomments_textView.setText(total+" "+getResources().getString(R.string.comments));
								comments_adapter.notifyDataSetChanged();
								comments_loader.setVisibility(View.GONE);
							}
							else{
								comments_loader.setVisibility(View.GONE);
								comments_empty_layout.setVisibility(View.VISIBLE);
							}
							
							
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure only the loader is hidden; the empty layout stays
						// hidden.
						Log.i("Responce", error.toString());
						comments_loader.setVisibility(View.GONE);
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						
						JSONObject params_obj = new JSONObject();
						
						try {
							params_obj.put("id",id_evento);
							// Always asks for page 0; no later pages are requested.
							params_obj.put("pagina","0");
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put("peticion", new AppConstants().getFeilds("getComentarios",params_obj));
						return params;
					}
				};
		
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));			
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
		
		
	}
	
	/**
	 * Loads the whole event: title, times, program, season and episode, channel logo, news,
	 * description, ratings, meters, categories, other schedules, images, user flags, alert and
	 * apps. show_loader true is the first load with loader and error screens; false is the quiet
	 * reload after an action.
	 */
	private void getEventInfo(final boolean show_loader){		
		String request_tag = "get_eventinfo";
		
		// A quiet reload leaves the screen as it is while the request runs.
		if(show_loader)
			loader_layout.setVisibility(View.VISIBLE);
		
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/1.2/operacion.php"+NewRequest(), 
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String responce) {
						if(responce!=null){
							
							try {
								// A fresh object per reply, so values from an earlier load never
								// leak in. It is assigned before parsing, so a failed parse leaves
								// a partly filled event in place.
								event_info_global = new EventInfo();			
								JSONObject jobj = new JSONObject(responce);
								
								// These getString results are dropped. They only make the parse
								// fail when a key is missing, and any missing or mistyped key from
								// here on sends the whole load to the catch below.
								jobj.getString("mensaje_error");
								JSONArray resultados = jobj.getJSONArray("resultados");
								JSONObject robj = resultados.getJSONObject(0);
								JSONObject tobj = robj.getJSONObject("respuesta");
								
								tobj.getString("id_evento");
								
								String titulo = tobj.getString("titulo");
								event_info_global.setTitle(titulo);
								
								String fecha_inicio = tobj.getString("fecha_inicio");
								// Start and end pass through fmtUTCtoGMT before storage. Every
								// later time calculation, including the alarm and calendar times,
								// uses these converted strings.
								event_info_global.setStartDate(time_helper.fmtUTCtoGMT(fecha_inicio));
								
								String fecha_fin = tobj.getString("fecha_fin");
								event_info_global.setEndDate(time_helper.fmtUTCtoGMT(fecha_fin));
								
								String id_programa =  tobj.getString("id_programa");
								event_info_global.setProgramId(id_programa);
								
								// Read only so that a missing key fails the parse; the values are
								// not stored.
								tobj.getString("titulo_programa");
								tobj.getString("id_contenedor");
								tobj.getString("titulo_contenedor");
								
								String temporada = tobj.getString("temporada");
								event_info_global.setSeason(temporada);
								
								String episodio = tobj.getString("episodio");
								event_info_global.setEpisode(episodio);
								
								tobj.getString("id_canal");
								tobj.getString("nombre_canal");
								String logo_canal = tobj.getString("logo_canal");
								event_info_global.setChannelLogo(logo_canal);
								
								tobj.getString("noticias_descripcion");
								tobj.getString("noticias_link");
								
								// Cleared before refilling, so a reload replaces the news list
								// rather than appending to it.
								related_list.clear();
								JSONArray noticias = tobj.getJSONArray("noticias");
								for(int i = 0; i<noticias.length();i++){
									JSONObject obj = noticias.getJSONObject(i);
									RelatedNewsData data = new RelatedNewsData(obj.getString("titulo"), obj.getString("enlace"), obj.getString("fecha"));
									related_list.add(data);
								}
									
								String descripcion = tobj.getString("descripcion");
								event_info_global.setDescription(descripcion);
								
								String imagen = tobj.getString("imagen");
								event_info_global.setEventLogo(imagen);
								
								String puntuacion_media = tobj.getString("puntuacion_media");
								event_info_global.setOverallRating(puntuacion_media);
								
								String puntuacion_usuario =  tobj.getString("puntuacion_usuario");
								event_info_global.setUserRating(puntuacion_usuario);

								// getInt accepts a number or a numeric string; anything else
								// throws and aborts the load.
								int audiencia = tobj.getInt("audiencia");
								int buaalacitos = tobj.getInt("buaalacitos");
								int afinidad = tobj.getInt("afinidad");
								
								event_info_global.setAudienceProgress(audiencia);
								event_info_global.setAfinidaProgress(afinidad);
								event_info_global.setBravilioProgress(buaalacitos);
								
								categories_list.clear();
								JSONArray categorias = tobj.getJSONArray("categorias");
								Log.i("Category size", "="+categorias.length());
								for(int i=0; i< categorias.length();i++){
									String category = categorias.getString(i);
									categories_list.add(category);
								}
								
								JSONArray otros_horarios = tobj.getJSONArray("otros_horarios");
								schedule_list.clear();
								for(int j=0; j< otros_horarios.length();j++){
									JSONObject sobj = otros_horarios.getJSONObject(j);
									ScheduleData schedule_info = new ScheduleData(sobj.getString("id_evento"), sobj.getString("fecha_inicio"), sobj.getString("nombre_canal"), sobj.getString("logo_canal"));
									// Inserting at j right after clear appends in reply order.
									schedule_list.add(j, schedule_info);
								}
								
								// The pager adapter reads this list directly, and fillViewPager
								// builds a new adapter over it on every fill.
								eventimages_list.clear();
								JSONArray imagenes = tobj.getJSONArray("imagenes");									
								for(int i = 0; i<imagenes.length();i++){
									
									JSONObject obj = imagenes.getJSONObject(i);
									
									EventImageData image_info = new EventImageData(obj.getString("link"), obj.getString("fuente"));
									eventimages_list.add(image_info);
									
									
								}
								
								// comentarios is a count and drives only the comment button's
								// look; the other four are 0/1 flags compared with 1 in fillData.
								int comentarios = tobj.getInt("comentarios");
								int check_in = tobj.getInt("check_in");
								int favorito  = tobj.getInt("favorito");
								int me_gusta = tobj.getInt("me_gusta");
								int dislike = tobj.getInt("dislike");
								
								event_info_global.setChecked(check_in);
								
								String alerta_tag = tobj.getString("alerta");
								
								// org.json's getString turns a JSON null into the text null, so
								// that string means no alert. Anything else is parsed as its own
								// JSON object, whether the server sent an object or a string
								// holding one.
								if(!alerta_tag.equals("null")){
									
									JSONObject alerta = new JSONObject(alerta_tag);
									
									String tipo_elemento = alerta.getString("tipo_elemento");
									String antelacion = alerta.getString("antelacion");
									
									event_info_global.setAlert(true);
									event_info_global.setAlertTipo(tipo_elemento);									
									event_info_global.setAlertValue(antelacion);
								}
								else{
									event_info_global.setAlert(false);
								}
								
								event_info_global.setCommented(comentarios);
								event_info_global.setDislike(dislike);
								event_info_global.setFavorite(favorito);
								event_info_global.setLiked(me_gusta);
								
								// Sponsored and recommended apps share the SponsoreData shape;
								// only the sponsored list is drawn, by fillSponsore.
								JSONObject apps = tobj.getJSONObject("apps");
								
								JSONArray patrocinadas = apps.getJSONArray("patrocinadas");
								sponsored_list.clear();
								for(int i = 0; i<patrocinadas.length();i++){
									JSONObject obj = patrocinadas.getJSONObject(i);
									SponsoreData sponsore_info = new SponsoreData(obj.getString("tipo"),obj.getString("nombre"),obj.getString("imagen"),obj.getString("url"));
									sponsored_list.add(sponsore_info);
								}
								
								JSONArray recomendadas = apps.getJSONArray("recomendadas");
								recommend_list.clear();
								for(int i = 0; i<recomendadas.length();i++){
									JSONObject obj = recomendadas.getJSONObject(i);
									SponsoreData sponsore_info = new SponsoreData(obj.getString("tipo"),obj.getString("nombre"),obj.getString("imagen"),obj.getString("url"));
									recommend_list.add(sponsore_info);									
								}
									

								// Called inside the try, so a reply that fails part-way never
								// reaches fillData. The lists may still hold the entries parsed
								// before the failure.
								fillData();
								
							} catch (JSONException e) {
								// Runs for quiet reloads too, so a malformed reply after an action
								// also shows the error text.
								loader_layout.setVisibility(View.GONE);
								empty_layout.setVisibility(View.VISIBLE);
								empty_textView.setText(R.string.unable_to_load_data);
								e.printStackTrace();
							}
							
							// Hidden after a successful or failed parse alike; a quiet reload
							// never showed it.
							if(show_loader){
								loader_layout.setVisibility(View.GONE);
							}
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Responce", error.toString());
						// A network failure on a quiet reload only logs, leaving the previous data
						// on screen.
						if(show_loader){
							loader_layout.setVisibility(View.GONE);
							empty_layout.setVisibility(View.VISIBLE);
							empty_textView.setText(R.string.unable_to_load_data);
						}
					}
				}){
					@Override
					protected Map<String, String> getParams(){
						Map<String, String> params = new HashMap<String, String>();
						JSONObject params_obj = new JSONObject();
						
						try {
							// The only parameter is the event id; the operation name picks the
							// event endpoint.
							params_obj.put("id_evento", id_evento);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						params.put("peticion", new AppConstants().getFeilds("getEvento",params_obj));
						return params;
					}
				};
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MainApplication.getInstance().addToRequestQueue(jsObjRequest, request_tag);
	}
	
	
	/**
	 * Paints every view from event_info_global and the lists, in an order that needs no other step
	 * first. It runs after each successful parse, and it is the only place main_layout is made
	 * visible.
	 */
	protected void fillData() {		
		
		// The interested and rate buttons follow the theme read in onCreate.
		if(is_darktheme){
			actionintrested_layout.setBackgroundResource(R.drawable.bg_gradent_dark_button);
			actionrate_layout.setBackgroundResource(R.drawable.bg_gradent_dark_button);
		}else{
			actionintrested_layout.setBackgroundResource(R.drawable.bg_gradent_light_button);
			actionrate_layout.setBackgroundResource(R.drawable.bg_gradent_light_button);
		}
		
		// Pager and sponsor rows are rebuilt first, then the text, state and meter views.
		fillViewPager();
		fillSponsore();		
		
		//		event Title
		eventtitle_textview.setText(event_info_global.getTitle());
		
		//date
		eventstart_textView.setText(time_helper.formatDeEventTime(event_info_global.getStartDate()));
		// Status text and progress both come from time_helper, using the converted start and end.
		eventstatus_textView.setText(time_helper.getPstatus(event_info_global.getStartDate(), event_info_global.getEndDate()));
		//status
		int progress = time_helper.CalculateTimeProgress(event_info_global.getStartDate(), event_info_global.getEndDate());
		// A positive percentage is shown; zero or less hides the bar.
		if(progress>0)
			ps_progressBar.setProgress(progress);
		else
			ps_progressBar.setVisibility(View.GONE);
		Log.i("Progress", "progress="+progress);
		//					caheck-in
		if(event_info_global.getChecked()==1){
			// Done state: the icon becomes a transparent drawable so only the highlighted
			// background shows, and the toggle is set so the popup opens in the stored state.
			// Alarm, comments, like and favorite below follow the same pattern.
			actioncheck_imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			actioncheck_imageView.setBackgroundResource(R.drawable.bg_check_button);
			checkinsettingsToggle.setSwitchState(true);
		}
		else{
			actioncheck_imageView.setImageResource(R.drawable.ic_check);
			actioncheck_imageView.setBackgroundResource(R.drawable.black_button_round);
			checkinsettingsToggle.setSwitchState(false);
		}
		//					alarm/alert
		if(event_info_global.haveAlert()){
			
			//get Alert
			String[] alarm_types = {"evento","programa","episodio"};
			// Finds the stored type and lead time by exact text match. Stored programa and 30 give
			// positions 1 and 2. An unmatched value keeps position 0.
			String[] alarm_val = {"10","20","30","40","50","60"};
			
			int selected_alerttype_index=0;
			int selected_alerttypeval_index=0;
			
			String tipo_elemento = event_info_global.getAlertType();
			String antelacion = event_info_global.getAlertValue();

			for (int index = 0; index < alarm_types.length; index++) {
				if(tipo_elemento.equals(alarm_types[index]))
					selected_alerttype_index = index;
			}
			for(int index=0; index<alarm_val.length;index++){
				if(antelacion.equals(alarm_val[index]))
					selected_alerttypeval_index = index;
			}
			
			// Putting both spinners on the stored alert means saving again without changes
			// reproduces the same alert.
			alerttype_spinner.setSelection(selected_alerttype_index,true);
			alerttime_spinner.setSelection(selected_alerttypeval_index,true);
			alarmsettingsToggle.setSwitchState(true);
			
			actionalarm_imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			actionalarm_imageView.setBackgroundResource(R.drawable.bg_alarm_button);
		}
		else{
			actionalarm_imageView.setImageResource(R.drawable.ic_alarm);
			actionalarm_imageView.setBackgroundResource(R.drawable.black_button_round);
		}
		//					comments
		if(event_info_global.getCommented()==0){
			// No comments yet keeps the plain icon; any positive count switches to the highlighted
			// background.
			actioncomment_imageView.setImageResource(R.drawable.ic_comments);
			actioncomment_imageView.setBackgroundResource(R.drawable.black_button_round);
		}
		else{
			actioncomment_imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			actioncomment_imageView.setBackgroundResource(R.drawable.bg_commented_button);
		}
		//					like
		if(event_info_global.getLiked()==1){
			actioninspiration_imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			actioninspiration_imageView.setBackgroundResource(R.drawable.bg_liked_button);
			likesettingsToggle.setSwitchState(true);
		}
		else{
			actioninspiration_imageView.setImageResource(R.drawable.ic_inspiration_dark);
			actioninspiration_imageView.setBackgroundResource(R.drawable.black_button_round);
			likesettingsToggle.setSwitchState(false);
		}
		//is intrested
		if(event_info_global.getDislike()==1){
			// The interested look and the local flag follow the server's dislike flag: 1 shows the
			// interested state.
			icino_imageView.setImageResource(R.drawable.icono_meinteresa);
			intrested_textView.setText(R.string.im_intrested);
			is_intrested = true;
		}
		else{
			icino_imageView.setImageResource(R.drawable.icono_nomeinteresa);
			intrested_textView.setText(R.string.not_intrested);
			is_intrested = false;
		}
		
		//Favorite
		if(event_info_global.getFavorite()==1){
			actionfav_imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			actionfav_imageView.setBackgroundResource(R.drawable.bg_favorited_button);
			favsettingsToggle.setSwitchState(true);
		}
		else{
			actionfav_imageView.setImageResource(R.drawable.ic_fav);
			actionfav_imageView.setBackgroundResource(R.drawable.black_button_round);
			favsettingsToggle.setSwitchState(false);
		}

		//rating				
		String overall_rating = event_info_global.getOverallRating();				
		// A JSON null average arrives as the text null through getString. It hides the number and
		// shows the no-scores label.
		if(overall_rating.equals("null")){
			overallrating_textView.setVisibility(View.INVISIBLE);
			ratingstatus_textView.setText(R.string.no_scores);
		}
		else{
			overallrating_textView.setVisibility(View.VISIBLE);
			overallrating_textView.setText(overall_rating);
			ratingstatus_textView.setText(R.string.average_rating);
		}
		
		String user_rating = event_info_global.getUserRating();
		// The same text-null check tells whether this user has rated yet.
		if(user_rating.equals("null")){
			//not rated earlier
			myrating_textView.setText(R.string.rate);
		}
		else{
			//already rated
			myrating_textView.setText(getResources().getString(R.string.your_score)+" "+user_rating);
		}
		
		String season = event_info_global.getSeason();
		String episode = event_info_global.getEpisode();
		
		String seprator = "";
		// The separator is used only when both parts exist. Season 2 and episode 5 give Season 2 -
		// Episode 5; a null season and episode 5 give Episode 5; both null give an empty subtitle.
		if(!season.equals("null") && !episode.equals("null")){
			seprator = " - ";
		}
		
		if(!season.equals("null"))
			season = "Season "+event_info_global.getSeason();
		else
			season = "";
		
		if(!episode.equals("null"))
			episode = "Episode "+event_info_global.getEpisode();
		else{
			episode = "";
		}
		
		String sub_title = season+seprator+episode;
		
		eventsubtitle_textView.setText(sub_title);
		descripcion_textView.setText(event_info_global.getDescription());
		
		String img_url = event_info_global.getChannelLogo();
		
		// Meter values go straight from the parsed integers.
		meterView_one.setProgress(event_info_global.getAudienceProgress());
		meterView_three.setProgress(event_info_global.getAfinidaProgress());
		meterView_two.setProgress(event_info_global.getBravilioProgress());
		
		if(img_url!=null){
			// Loaded through the shared Volley ImageLoader. On error the small placeholder is
			// shown.
			imageLoader.get(img_url, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					channellogo_imageView.setImageResource(R.drawable.placeholder_small);
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley may first call back at once with no bitmap when the image is not
					// cached, so a null bitmap is skipped and the later call with the image fills
					// the view.
					if(response.getBitmap()!=null)
						channellogo_imageView.setImageBitmap(response.getBitmap());					
				}
			});
		}
		
		// The category and news popups show the refilled lists only after these notifications.
		categories_adapter.notifyDataSetChanged();
		related_adapter.notifyDataSetChanged();
		
		// Shown here, so the first load stays hidden until everything above has been painted.
		main_layout.setVisibility(View.VISIBLE);
	}



	private void fillSponsore() {
		if(sponsored_list.size() > 0){
			// Both rows are emptied first, so a reload does not add duplicate tiles.
			sponsored_onelistlayout.removeAllViews();
			sponsored_twolistlayout.removeAllViews();
			
			for (int i = 0; i<sponsored_list.size();i++) {
				
				final SponsoreData sponsore_info = sponsored_list.get(i);
				// A new row per sponsor with its title, and a logo loaded asynchronously with the
				// same null-bitmap and placeholder handling as the channel logo.
				View v = inflator.inflate(R.layout.row_sponsore_item, null);	
				
				final RoundedImageView sthumb_roundedImageView = (RoundedImageView)v.findViewById(R.id.sthumb_roundedImageView);
				TextView stitle_textView = (TextView)v.findViewById(R.id.stitle_textView);
				
				stitle_textView.setText(sponsore_info.getTitle());
				
				String img_url = sponsore_info.getLogo();
				
				if(img_url!=null){
					imageLoader.get(img_url, new ImageLoader.ImageListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
							sthumb_roundedImageView.setImageResource(R.drawable.placeholder_small);
						}
						
						@Override
						public void onResponse(ImageLoader.ImageContainer response,	boolean isImmediate) {
							if(response.getBitmap()!=null)
								sthumb_roundedImageView.setImageBitmap(response.getBitmap());					
						}
						});
				}
				
				// Entries 0 to 3 go in the first row and 4 to 7 in the second. An entry at index 8
				// or later is built but not added to either row.
				if(i>=0 && i<4)
					sponsored_onelistlayout.addView(v);
				else if(i>=4 && i<8)
					sponsored_twolistlayout.addView(v);
							
			
				// Opens the sponsor URL with ACTION_VIEW. startActivity throws
				// ActivityNotFoundException if no app can handle it.
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String url = sponsore_info.getUrl();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						
					}
				});
			}		
			
			
		}
		else{
			// With no sponsors the section keeps its space but is hidden, and the empty notice
			// shows.
			sponsored_layout.setVisibility(View.INVISIBLE);
			empty_sponsored_layout.setVisibility(View.VISIBLE);
		}

	}

	private void fillViewPager() {
		if(eventimages_list.size()>0){
			// A new adapter per fill makes the pager rebuild its pages from the refreshed list.
			// The indicator is bound again so it follows the new adapter.
			ImageSlidePagerAdapter imagesAdapter = new ImageSlidePagerAdapter(getSupportFragmentManager());		
			pager_eventimages.setAdapter(imagesAdapter);
			indicator_eventimages.setViewPager(pager_eventimages);
			EventImageData image_info = eventimages_list.get(0);				
			// The page listener does not fire for the first page, so its source label is set here.
			eventimgsource_textView.setText(getResources().getString(R.string.source)+" : "+image_info.getSource());
		}
		else
			pager_eventimages.setBackgroundResource(R.drawable.placeholder_small);
		
	}
	
	/**
	 * Feeds the image pager from eventimages_list, which it reads directly rather than copying.
	 */
	private class ImageSlidePagerAdapter extends FragmentPagerAdapter
	{
		public ImageSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();				
			// Each page gets its image URL and source in a Bundle under link and fuente, and
			// EventImageFragment.newInstance builds it from that.
			EventImageData image_info = eventimages_list.get(position);
			args.putString("link", image_info.getUrl());
			args.putString("fuente", image_info.getSource());
			EventImageFragment fragment = EventImageFragment.newInstance(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Follows the live list size, so the list must not change under an adapter already
			// attached to the pager.
			return eventimages_list.size();
		}	
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing results to the Facebook callback manager lets the SDK finish the flows it
		// started, such as the share dialog.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		Log.i("Facebook", "onActivityResult");
		
	}
	
	private String NewRequest() {
        // A random UUID as a query parameter gives every request a URL no other request uses, even
        // when the same operation is repeated.
        String uuid = UUID.randomUUID().toString();
        String request = "?request=" + uuid;
        return request;
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Views receive the event first through super, but its result is ignored. The gesture
	    // detector's result is returned, which the fling handler keeps false.
	    super.dispatchTouchEvent(ev);
	    return gestureDetectorCompat.onTouchEvent(ev);
	}

	
	@Override
	public void onBackPressed() {
		
		// The screen closes with a slide-right animation, which both the back key and the swipe
		// use.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Thresholds in pixels and pixels per second. A fling drifting more than 700 px
			// vertically is ignored; otherwise it must move over 400 px to the right at over 400
			// px/s horizontally.
			float SWIPE_MAX_OFF_PATH = 700;
			float SWIPE_MIN_DISTANCE = 400;
            float SWIPE_THRESHOLD_VELOCITY = 400;
            
            if (Math.abs(e1.getY( ) - e2.getY( )) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
			
            // A fling from x = 100 to x = 600 at 900 px/s moves 500 px right, which is over both
            // limits, so the screen closes. A leftward fling never counts, because the difference
            // is negative.
            if(e2.getX( ) - e1.getX( ) > SWIPE_MIN_DISTANCE &&
                     Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                EventDetailsActivity.this.onBackPressed();
                
            }
			// Returns false even after a swipe, so the gesture is not reported as consumed.
			return false;
		}
		
	}

	/**
	 * Replaces the friend list with the selection sent in the selected_data extra; the recommend
	 * share button later reads isChecked from this list.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	@SuppressWarnings("unchecked")
			ArrayList<FriendData> selection_list = (ArrayList<FriendData>)intent.getSerializableExtra("selected_data");	    		    	
	    	// Cleared then refilled with the received items rather than merged, so the broadcast's
	    	// selection becomes the whole list.
	    	bravilio_friends_list.clear();
	    	bravilio_friends_list.addAll(selection_list);
	    	
	    	Log.i("Friend", "selection broadcast size= "+selection_list.size());
	    	
	    }
	};
	
	@Override
	public void onResume() {
	  super.onResume();
	  // Registered only while the screen is in the foreground, listening for the
	  // action_bravilio_friends_selection action.
	  LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
	      new IntentFilter("action_bravilio_friends_selection"));
	}
	
	@Override
	public void onPause() {
	  // Unregistered before super.onPause, mirroring onResume, so a selection broadcast sent while
	  // the screen is paused is not received.
	  LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	  super.onPause();
	}
}
