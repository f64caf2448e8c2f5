/*
 * Wraps the caller's content in a vertical layout below an arrow image, so setContentView and
 * setBackgroundDrawable act on the inner content frame. showAsPointer fits the width to the
 * screen, picks the left edge by the align mode and clamps it inside the margins, then shifts the
 * arrow so it sits under the anchor's centre.
 */
package bravilio.tv.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Popup shown under its anchor with an arrow image pointing at the anchor's centre.
 */
public class PointerPopupWindow extends PopupWindow {

	public enum AlignMode { DEFAULT, CENTER_FIX, AUTO_OFFSET }

	private LinearLayout container_layout;
	private ImageView pointer_imageView;
	private FrameLayout content_layout;
	private int margin_screen;
	private AlignMode align_mode = AlignMode.DEFAULT;

	public PointerPopupWindow(Context context, int width) {
		super(context);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		container_layout = new LinearLayout(context);
		container_layout.setOrientation(LinearLayout.VERTICAL);
		pointer_imageView = new ImageView(context);
		container_layout.addView(pointer_imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content_layout = new FrameLayout(context);
		container_layout.addView(content_layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// super is called because the overridden setContentView would now put the container inside
		// its own child.
		super.setContentView(container_layout);
		super.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	@Override
	public void setContentView(View view) {
		// Calls that arrive before this constructor assigns content_layout go to the window
		// itself.
		if (content_layout == null) {
			super.setContentView(view);
			return;
		}
		content_layout.removeAllViews();
		content_layout.addView(view);
	}

	// the background goes under the content, not behind the arrow
	@Override
	public void setBackgroundDrawable(Drawable background) {
		if (content_layout == null) {
			super.setBackgroundDrawable(background);
			return;
		}
		content_layout.setBackground(background);
	}

	public void setPointerImageRes(int res) {
		pointer_imageView.setImageResource(res);
	}

	public void setMarginScreen(int margin) {
		// Taken in dp and kept in px: 16 at density 2 gives 32.
		margin_screen = (int) (margin * content_layout.getResources().getDisplayMetrics().density);
	}

	public void setAlignMode(AlignMode mode) {
		align_mode = mode;
	}

	public void showAsPointer(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screen_width = anchor.getResources().getDisplayMetrics().widthPixels;
		int width = Math.min(getWidth(), screen_width - 2 * margin_screen);
		setWidth(width);
		int anchor_center = location[0] + anchor.getWidth() / 2;
		int x;
		if (align_mode == AlignMode.CENTER_FIX) {
			x = (screen_width - width) / 2;
		} else if (align_mode == AlignMode.AUTO_OFFSET) {
			// Example on a 1080 px screen with a 540 px popup: an anchor centred at 900 gives x =
			// 450, one at 100 gives x = 50, so the popup slides with the anchor's place on screen.
			x = anchor_center - anchor_center * width / screen_width;
		} else {
			x = anchor_center - width / 2;
		}
		// In DEFAULT mode that anchor at 900 gives 630, cut back here to 540 with no margin.
		x = Math.max(margin_screen, Math.min(x, screen_width - width - margin_screen));
		pointer_imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pointer_imageView.getLayoutParams();
		// The margin counts from the popup's left edge, so the arrow's centre lands on the
		// anchor's centre, or the arrow sits at 0 if that would be negative.
		lp.leftMargin = Math.max(0, anchor_center - x - pointer_imageView.getMeasuredWidth() / 2);
		pointer_imageView.setLayoutParams(lp);
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] + anchor.getHeight());
	}
}
