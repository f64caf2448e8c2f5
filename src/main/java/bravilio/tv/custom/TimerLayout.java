/*
 * Lays out one inflated time_view_row per entry of a 26-item TimeData list, then paints a vertical
 * marker for the current time of day beneath those rows and, when scale is set, a tick-and-label
 * scale. Drawing depends on total_width, which stays 0 until a runnable posted from fillView reads
 * the laid-out width and calls invalidate. Each dispatchDraw pass recomputes the marker from the
 * clock and writes its top endpoint to shared preferences.
 */
package bravilio.tv.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import bravilio.tv.R;
import bravilio.tv.object.TimeData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Row of 26 equal columns drawn over the inflated time rows. When scale is true, it also draws
 * hour ticks and labels. A vertical line always marks the current time of day, and its position is
 * saved to the "bravilio.tv" preferences.
 */
public class TimerLayout extends LinearLayout {

	private boolean init;
	/**
	 * Built in init with values -1 through 24; its size fixes how many rows are inflated, and
	 * entries 1 to 24 supply the scale labels.
	 */
	private ArrayList<TimeData> timer_list;
	private Paint paint;	
	private Paint text_paint;
	private Paint scale_paint;
	private LayoutInflater mInflater;
	/**
	 * Laid-out width in pixels; it is 0 until the posted runnable runs, so the first draw puts the
	 * marker at x = 0.
	 */
	private int total_width;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private boolean scale ; // true-- haz escala 

	public TimerLayout(Context context) 
	{
		super(context);
		init(context);
	}

	public TimerLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.TimerLayout,0, 0);
		try 
		{
			// Without the attribute, or without attrs, scale stays false.
			scale = a.getBoolean(R.styleable.TimerLayout_scale, false);
		} finally 
		{
			// Recycling in finally returns the TypedArray even if reading the attribute throws.
			a.recycle();	
		}
		init(context);
	}

	public TimerLayout(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.TimerLayout,0, 0);
		try 
		{
			scale = a.getBoolean(R.styleable.TimerLayout_scale, false);
		} finally 
		{
			a.recycle();	
		}
		init(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) 
	{
		if(scale)
		{
			canvas.drawColor(Color.parseColor("#666666"));
		}
		
		// Hour and minute come from the device clock in the default time zone as 24-hour strings,
		// then are parsed back to ints.
		SimpleDateFormat sdfh = new SimpleDateFormat("HH");
		SimpleDateFormat sdfm = new SimpleDateFormat("mm");
		String hour_str = sdfh.format(new Date());
		String min_str = sdfm.format(new Date());

		Log.i("Time","HH="+hour_str);
		Log.i("Time","mm="+min_str);

		int mHour = Integer.parseInt(hour_str);
		int mMin = Integer.parseInt(min_str);

		// Minutes since midnight, 0 to 1439; for 14:30 it is 870.
		int total_min = (mHour*60)+mMin;

		Rect bounds = canvas.getClipBounds();
		Log.i("TimerLayout", "total_width= "+total_width);

		// 26 columns: the first marks the start, 24 cover the hours of the day
		float time_line_width = (float)(total_width/26)*24;
		// The integer division runs before the cast, so leftover pixels are dropped: for
		// total_width 1300 a column is 50 and the hour span is 1200, so at 870 minutes x = 50 +
		// 1200/1440*870 = 775. A width of 1310 also gives a column of 50.
		float x_pos = (float)(total_width/26)+((time_line_width/1440)*(float)total_min);
		float startX = x_pos;
		float startY = bounds.bottom;
		float stopX = x_pos;
		float stopY = bounds.top+5;

		if(scale)
		{
			// Ticks go on the left edge of columns 1 to 24, and entry i was built from i-1.
			for(int i=1; i<25; i++)
			{
				TimeData time_info = timer_list.get(i);
				float scale_xpos = (float)(total_width/26)*i;

				float scale_two_xpos = scale_xpos;
				// Half-column offset for the minor tick; with a column of 50, the ticks for i = 1
				// sit at 50 and 75.
				scale_two_xpos += (float)(total_width/52);

				canvas.drawLine(scale_xpos, bounds.centerY()-5, scale_xpos, bounds.top, scale_paint);
				canvas.drawLine(scale_two_xpos, bounds.centerY()/2, scale_two_xpos, bounds.top, scale_paint);

				// text_paint is centre-aligned, so each label is centred on its tick, with the
				// baseline halfway between the vertical centre and the bottom.
				canvas.drawText(time_info.getFormatedTime(), scale_xpos, bounds.centerY()+((bounds.bottom-bounds.centerY())/2), text_paint);
			}
		}


		// Drawn before super.dispatchDraw, so the child rows paint over the background, scale and
		// marker.
		canvas.drawLine(startX, startY, stopX, stopY, paint);

		// commit writes synchronously, and it runs on every draw pass.
		editor.putFloat("init_scrollx", stopX); 
		editor.putFloat("init_scrolly", stopY);
		editor.commit();

		Log.i("TimerLayout", "dispatchDraw called");
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Called last by each constructor; timer_list must be filled before fillView because its size
	 * sets how many rows are added.
	 */
	private void init(Context context) 
	{
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(6f);
		paint.setColor(Color.parseColor("#c34e60"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		
		scale_paint = new Paint();
		scale_paint.setAntiAlias(true);
		scale_paint.setStrokeWidth(4f);
		scale_paint.setColor(Color.WHITE);
		scale_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		scale_paint.setStrokeJoin(Paint.Join.ROUND);
		
		text_paint = new Paint();
		text_paint.setAntiAlias(true);
		text_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		text_paint.setTextSize(30f);
		text_paint.setTextAlign(Paint.Align.CENTER);
		text_paint.setColor(Color.WHITE);

		timer_list = new ArrayList<TimeData>();
		for(int i=0; i<26; i++)
		{
			timer_list.add(new TimeData(i-1));
		}
		
		prefs = context.getSharedPreferences("bravilio.tv",Context.MODE_PRIVATE);
		editor = prefs.edit();


		fillView();
	}

	private void fillView()
	{
		for(int i=0; i<timer_list.size(); i++)
		{
			// Inflated with a null root, so the row's own layout parameters from XML are not
			// applied and addView gives it default LinearLayout parameters.
			View rowView = mInflater.inflate(R.layout.time_view_row, null);
			addView(rowView);
		}
		// getWidth() is still 0 during construction. Posting defers the read until after the first
		// layout pass; the redraw then places the marker and scale.
		post(new Runnable() {
			@Override
			public void run() {
				Log.i("TEST", "Layout width : " + getWidth());
				total_width = getWidth();	
				invalidate();
			}
		});

	}
	
	/**
	 * Returns 0 until the posted runnable has read the width.
	 */
	public int getAccurateWidth()
	{
		return total_width;
	}

}
