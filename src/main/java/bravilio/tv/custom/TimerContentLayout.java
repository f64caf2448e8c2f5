package bravilio.tv.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * The guide's programme rows, with the current-time line drawn over them on the same 26-column
 * scale as TimerLayout (column 0 before midnight, columns 1..24 the hours). The line's top point
 * is saved to the "bravilio.tv" preferences as cinit_scrollx / cinit_scrolly.
 */
public class TimerContentLayout extends LinearLayout {

	private Paint paint;
	private int total_width;
	private SharedPreferences.Editor editor;

	public TimerContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(6f);
		paint.setColor(Color.parseColor("#c34e60"));
		paint.setStyle(Paint.Style.STROKE);
		editor = context.getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE).edit();
		setWillNotDraw(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		total_width = w;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Calendar now = Calendar.getInstance();
		int total_min = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		Rect bounds = canvas.getClipBounds();
		float time_line_width = (float) (total_width / 26) * 24;
		float x_pos = (float) (total_width / 26) + ((time_line_width / 1440) * (float) total_min);
		float stopY = bounds.top + 5;
		// drawn after the rows so the cells don't hide it
		canvas.drawLine(x_pos, bounds.bottom, x_pos, stopY, paint);
		editor.putFloat("cinit_scrollx", x_pos);
		editor.putFloat("cinit_scrolly", stopY);
		editor.commit();
	}

	public int getAccurateWidth() {
		return total_width;
	}
}
