/*
 * Forwards each scroll change to one listener and, by re-posting a single delayed runnable, fires
 * onEndScroll once after changes stop for END_SCROLL_DELAY milliseconds.
 */
package bravilio.tv.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll change, and the end of a scroll once it has
 * been still for a moment.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollListener {
		void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);

		void onEndScroll(ObservableHorizontalScrollView scrollView);
	}

	private static final int END_SCROLL_DELAY = 100;
	private OnScrollListener listener;

	/**
	 * One shared instance, so removeCallbacks can find and drop the pending end signal.
	 */
	private final Runnable end_scroll = new Runnable() {
		@Override
		public void run() {
			if (listener != null)
				listener.onEndScroll(ObservableHorizontalScrollView.this);
		}
	};

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (listener != null) {
			listener.onScrollChanged(this, x, y, oldX, oldY);
			// Each change pushes the end back: a fling with changes every 16 ms yields one
			// onEndScroll, 100 ms after the last.
			removeCallbacks(end_scroll);
			postDelayed(end_scroll, END_SCROLL_DELAY);
		}
	}
}
