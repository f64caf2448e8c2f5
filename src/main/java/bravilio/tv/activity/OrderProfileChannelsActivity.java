/*
 * Lets the user reorder the locally stored channels by dragging them in a grid, and writes the new
 * order back to the database. The list loaded in onCreate is both the adapter's data and what save
 * writes. A long press starts the grid's edit mode, each position change reported during the drag
 * moves the item in the list, and a drop ends edit mode. Save returns RESULT_OK, while cancel,
 * back and a rightward swipe close without one; back and the swipe first leave edit mode if it is
 * on.
 */
package bravilio.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import bravilio.tv.R;
import bravilio.tv.adaptor.AllChannelsDynamicAdaptor;
import bravilio.tv.object.ChannelData;
import bravilio.tv.utility.DataBase;
import bravilio.tv.utility.ThemeHelper;

import dynamicgrid.src.org.askerov.dynamicgrid.DynamicGridView;

import java.util.ArrayList;

public class OrderProfileChannelsActivity extends Activity {
	private DynamicGridView allchannels_gridView;
	private AllChannelsDynamicAdaptor allchannels_adaptor;
	private Button ordersave_button, ordercancel_button;
	private ArrayList<ChannelData> allchannels_list;
	private GestureDetectorCompat gestureDetectorCompat;
	private DataBase db;
	protected static final String TAG = "OrderProfileChannelsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_order_profile_channels);
		db = new DataBase(this);
		allchannels_list = db.getOrderedChannels();
		gestureDetectorCompat = new GestureDetectorCompat(this, new MyGestureListener());
		allchannels_gridView = (DynamicGridView) findViewById(R.id.allchannels_gridView);
		ordersave_button = (Button) findViewById(R.id.ordersave_button);
		ordercancel_button = (Button) findViewById(R.id.ordercancel_button);
		allchannels_adaptor = new AllChannelsDynamicAdaptor(this, allchannels_list, 3);
		allchannels_gridView.setAdapter(allchannels_adaptor);
		allchannels_gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				allchannels_gridView.stopEditMode();
			}
		});
		allchannels_gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Edit mode starts from the pressed cell, and the drop listener above ends it.
				allchannels_gridView.startEditMode(position);
				return false;
			}
		});
		allchannels_gridView.setOnDragListener(new DynamicGridView.OnDragListener() {

			@Override
			public void onDragStarted(int position) {
			}

			// A move from 0 to 2 turns [A,B,C,D] into [B,C,A,D]: removing A gives [B,C,D], and
			// inserting it at index 2 gives the result.
			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				// Each reported move takes the dragged item to the new position and shifts the ones
				// between. This keeps the list in the order the grid shows, and that order is what
				// save writes.
				allchannels_list.add(newPosition, allchannels_list.remove(oldPosition));
				allchannels_adaptor.notifyDataSetChanged();
			}
		});
		ordersave_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the list over in its current order; cancel and back skip this, so the
				// stored order stays as it was.
				db.UpdateOrderChannels(allchannels_list);
				Intent in = new Intent();
				setResult(RESULT_OK, in);
				finish();
			}
		});
		ordercancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While editing, back, and a rightward swipe since it calls this, only leaves edit mode; a
		// second back closes the screen.
		if (allchannels_gridView.isEditMode()) {
			allchannels_gridView.stopEditMode();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureDetectorCompat.onTouchEvent(ev);
	}

	/**
	 * Uses the same swipe rule as the channel profile screen: a rightward fling over 400 px at
	 * more than 400 px/s, with vertical drift of at most 700 px, calls onBackPressed.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final float SWIPE_MAX_OFF_PATH = 700;
		private static final float SWIPE_MIN_DISTANCE = 400;
		private static final float SWIPE_THRESHOLD_VELOCITY = 400;

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if ((Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)) {
				// Unable to swipe to right
			} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				onBackPressed();
			}
			return false;
		}

	}
}
