/*
 * A custom two-state switch view. It inflates the settings_toggle layout and reads styled
 * attributes to pick the drawable for the "on" oval, either by switchtype or by named custom
 * drawables. It then handles clicks on the inner FrameLayout. A tap slides the circle between x=0
 * and x=toggle_width/2 with two 250 ms animators and crossfades the off and on ovals. It then
 * flips state and notifies the listener. setSwitchState instead snaps the view to the new state
 * without a slide or a callback.
 */
package bravilio.tv.switchlibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SettingsToggle extends RelativeLayout implements View.OnClickListener {
 private OnSwitchToggleListner listener;
	private boolean state;

	private ObjectAnimator _oaLeft;
	private ObjectAnimator _oaRight;

	/**
	 * Set when each crossfade starts and cleared only when the fading-out view finishes. Together
	 * with the animators' isRunning checks, it blocks clicks in the middle of a transition.
	 */
	private Boolean _crossfadeRunning = false;
	
	View background_oval_off,background_oval_on,toggleCircle;
	FrameLayout toggle_layout;

	private String _prefName;
	int toggle_width;
	/**
	 * These are the switchtype attribute values. A missing attribute reads as 0, which is
	 * FACEBOOK. Any value other than 0 to 5 leaves the layout's own "on" background in place.
	 */
	public static final int FACEBOOK =0;
	public static final int TWITTER = 1;
	private static final int FAVORITE = 2;
	private static final int LIKE = 3;
	private static final int ALERT = 4;
	private static final int CHECK = 5;
	private Context context; private AttributeSet attrs; private int color_type; private int defStyle;

	public SettingsToggle(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public SettingsToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	public SettingsToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		this.defStyle = defStyle;
		init();
	}

	/**
	 * Runs at the end of every constructor, after context, attrs and defStyle are stored, because
	 * it reads them here. With the one-argument constructor, attrs is null and no custom
	 * attributes apply.
	 */
	@SuppressLint("NewApi") private void init() {
		listener = null;

		// Inflate the layout
		LayoutInflater inflater =(LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.settings_toggle, this, true);

		// Read the custom attributes
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsToggle, defStyle, 0);

		String bgDrawableOff = a.getString(R.styleable.SettingsToggle_oval_background_off);
		String bgDrawableOn = a.getString(R.styleable.SettingsToggle_oval_background_on);

		_prefName = a.getString(R.styleable.SettingsToggle_prefName);
		 color_type = a.getInteger(R.styleable.SettingsToggle_switchtype, 0);
		a.recycle();

		// Find the views
		background_oval_off = findViewById(R.id.background_oval_off);
		background_oval_on = findViewById(R.id.background_oval_on);
		if(color_type == FACEBOOK)
			background_oval_on.setBackgroundResource(R.drawable.settings_fb_oval);
		else if(color_type == TWITTER)
			background_oval_on.setBackgroundResource(R.drawable.settings_twitter_oval);
		 else if(color_type == LIKE)
			background_oval_on.setBackgroundResource(R.drawable.settings_like_oval);
		else if(color_type == FAVORITE)
			background_oval_on.setBackgroundResource(R.drawable.settings_favorite_oval);
		else if(color_type == ALERT)
			background_oval_on.setBackgroundResource(R.drawable.settings_alert_oval);
		else if(color_type == CHECK)
			background_oval_on.setBackgroundResource(R.drawable.settings_check_oval);
		
		toggleCircle = findViewById(R.id.toggleCircle);
		toggle_layout = (FrameLayout)findViewById(R.id.layout);
		// If custom backgrounds are requested, set them
		
		if(bgDrawableOff != null){
			// Resolves the drawable name given in the attribute to a resource id in the
			// application's own package. These custom drawables override the switchtype choice
			// made above.
			int resourceId = getResources().getIdentifier(bgDrawableOff, "drawable",
					context.getPackageName());

			background_oval_off.setBackground(
							getResources().getDrawable(resourceId));
		}
		if(bgDrawableOn != null){
			int resourceId = getResources().getIdentifier(bgDrawableOn, "drawable",
					context.getPackageName());

			background_oval_on.setBackground(
							getResources().getDrawable(resourceId));
		}
		// Assign our onClick listener
		toggle_layout.setOnClickListener(this);

		// Half the toggle width is the circle's "on" x position. For example, a width of 100 px
		// puts the circle at x=50 when on and at x=0 when off.
		toggle_width = getResources().getDimensionPixelSize(R.dimen.settings_toggle_width);

		// The start and end values are fixed, so each slide always runs between the same two
		// positions, whatever x the circle has when it starts.
		_oaLeft = ObjectAnimator.ofFloat(
				toggleCircle, "x",
				toggle_width / 2, 0f)
				.setDuration(250);

		_oaRight = ObjectAnimator.ofFloat(
				toggleCircle, "x", 
				0f, toggle_width / 2)
				.setDuration(250);

		// Set our state!
		setState();
	}

	/**
	 * Snaps the view to the current state. A 1 ms crossfade makes the change effectively instant.
	 */
	public void setState() {
		// Skipped in the layout editor, where positioning and animation are not done.
		if (!isInEditMode())
		{
			if (state) // switch is on
			{
				
				toggleCircle.setX(toggle_width / 2);
				_crossfadeViews(background_oval_off, background_oval_on, 1);
			}
			else
			{
				toggleCircle.setX(0);
				_crossfadeViews(background_oval_on, background_oval_off, 1);
			}
		}
	}

	@SuppressLint("NewApi")
	private void _crossfadeViews(final View begin, View end, int duration) 
	{
		_crossfadeRunning = true;

		// The incoming view starts transparent but visible. The outgoing one is hidden with GONE
		// once its fade ends.
		end.setAlpha(0);
		end.setVisibility(View.VISIBLE);
		end.animate()
		.alpha(1)
		.setDuration(duration)
		.setListener(null);

		begin.animate()
		.alpha(0)
		.setDuration(duration)
		.setListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation){
				begin.setVisibility(View.GONE);
				_crossfadeRunning = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ignores taps while any slide or crossfade is still running, so a fast double tap cannot
		// leave the circle and ovals out of step.
		if (!_oaLeft.isRunning() && !_oaRight.isRunning() && !_crossfadeRunning)
		{
			if (state) // switch is on
			{
				_oaLeft.start();
				_crossfadeViews(background_oval_on, background_oval_off, 110);
			}
			else
			{	_oaRight.start();
			_crossfadeViews(background_oval_off, background_oval_on, 400);
			}

			// State flips after the animations start, so the listener receives the new state: true
			// after switching on.
			state = !state;
			
			if (listener != null)
				listener.onSwitchPressed(state);
		}
	}

	/**
	 * Sets a call back to be invoked when the dot position is toggled.
	 */
	public void setOnSwitchToggleListner(OnSwitchToggleListner onSwitchToggleListner) {
		this.listener = onSwitchToggleListner;
	}

	/**
	 * OnSwitchToggleListner is attached to custom switch to listen for click events
	 */
	public interface OnSwitchToggleListner { public void onSwitchPressed(boolean state); }

	/**
	 * Returns the state of the switch
	 */
	public boolean getSwitchState() { return state; }

	/**
	 * Set the state of the switch programmatically
	 */
	public void setSwitchState(boolean on) { 
		// The listener is not called here, unlike after a tap.
		state = on;
		setState();
	}
}
