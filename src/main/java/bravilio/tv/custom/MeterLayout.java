/*
 * Compound view inflated from layout_meter: a progress bar tinted by meter type and, except for
 * the bar type, a percentage label.
 */
package bravilio.tv.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bravilio.tv.R;

/**
 * Gauge filled to a 0-100 value. Type: 0 affinity, 1 audience, 2 friend affinity, 3 bar.
 */
public class MeterLayout extends LinearLayout {

	/**
	 * Indexed by meter type, so its order must stay 0 to 3 as listed.
	 */
	private static final int[] meter_colors = { R.color.meter_affinity, R.color.meter_audience, R.color.meter_friend, R.color.meter_bar };
	private ProgressBar meter_progressBar;
	private TextView meter_textView;
	private int meter_type;

	public MeterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_meter, this, true);
		meter_progressBar = (ProgressBar) findViewById(R.id.meter_progressBar);
		meter_textView = (TextView) findViewById(R.id.meter_textView);
		setMeterType(0);
	}

	public void setMeterType(int type) {
		// Out-of-range types fall back to 0: type 7 draws an affinity gauge.
		meter_type = (type < 0 || type > 3) ? 0 : type;
		meter_progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(meter_colors[meter_type])));
		meter_textView.setVisibility(meter_type == 3 ? View.GONE : View.VISIBLE);
	}

	public void setProgress(int value) {
		// Clamped first: 130 shows a full bar and "100%", -5 an empty bar and "0%".
		value = Math.max(0, Math.min(100, value));
		meter_progressBar.setProgress(value);
		meter_textView.setText(value + "%");
	}

	public void setProgress(int value, int type) {
		// Type first, so tint and label visibility match before the value is drawn.
		setMeterType(type);
		setProgress(value);
	}
}
