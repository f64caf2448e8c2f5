/*
 * Builds a PointerPopupWindow sized to the screen's shorter side, with a fixed background colour,
 * an up-arrow pointer image and a 5-unit screen margin, for callers to fill and show.
 */
package bravilio.tv.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;

import bravilio.tv.R;
import bravilio.tv.custom.PointerPopupWindow;

public class PopupHelper {
	public static PointerPopupWindow getPopupWindow(Context context)
	{
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		int height = displaymetrics.heightPixels;
		int width  = displaymetrics.widthPixels;

		// The shorter side keeps the popup within the screen in either orientation; for example,
		// 1080x1920 pixels gives 1080 in portrait and in landscape.
		final int selected_width = Math.min(height, width);

		PointerPopupWindow p = new PointerPopupWindow(context, selected_width);
		p.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff6699")));
		p.setPointerImageRes(R.drawable.quickaction_arrow_up);
		p.setMarginScreen(5);
		return p;
	}
}
