/*
 * Shows or hides the clear icon after every text change and clears the text on a tap over that
 * icon.
 */
package bravilio.tv.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end while it holds text. Every change tells the
 * listener whether the field is now empty.
 */
public class ClearableEditText extends EditText {

	public interface Listener {
		void didClearText(boolean is_cleared);
	}

	private Listener listener;
	private Drawable clear_icon;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear_icon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds form,
		// draws nothing without them.
		clear_icon.setBounds(0, 0, clear_icon.getIntrinsicWidth(), clear_icon.getIntrinsicHeight());
		showClearIcon(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showClearIcon(s.length() > 0);
				if (listener != null)
					listener.didClearText(s.length() == 0);
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private void showClearIcon(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Index 2 is the right drawable; left, top and bottom are kept as they are.
		setCompoundDrawables(d[0], d[1], visible ? clear_icon : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a tap on the icon empties the field
		if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - clear_icon.getIntrinsicWidth()) {
			// setText fires the watcher, which hides the icon and reports is_cleared true;
			// returning true consumes the touch so it does not also move the cursor.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
