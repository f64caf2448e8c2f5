// Stand-in for askerov's DynamicGridView (not on Maven Central): a GridView whose edit mode reports each drag move and the drop.
package dynamicgrid.src.org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

	public interface OnDropListener {
		void onActionDrop();
	}

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	private OnDropListener drop_listener;
	private OnDragListener drag_listener;
	private boolean edit_mode;
	private int mobile_position = INVALID_POSITION;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDropListener(OnDropListener listener) {
		drop_listener = listener;
	}

	public void setOnDragListener(OnDragListener listener) {
		drag_listener = listener;
	}

	public void startEditMode(int position) {
		edit_mode = true;
		mobile_position = position;
		requestDisallowInterceptTouchEvent(true);
		if (drag_listener != null)
			drag_listener.onDragStarted(position);
	}

	public void stopEditMode() {
		edit_mode = false;
		mobile_position = INVALID_POSITION;
		requestDisallowInterceptTouchEvent(false);
	}

	public boolean isEditMode() {
		return edit_mode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!edit_mode || mobile_position == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// the dragged item takes the place of the cell under the finger
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != mobile_position) {
				// Only the listener hears of the move; the adapter's items are not reordered and
				// nothing is animated, unlike askerov's view, which swaps the items in its
				// adapter.
				if (drag_listener != null)
					drag_listener.onDragPositionsChanged(mobile_position, position);
				mobile_position = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mobile_position = INVALID_POSITION;
			if (drop_listener != null)
				drop_listener.onActionDrop();
			break;
		}
		return true;
	}
}
