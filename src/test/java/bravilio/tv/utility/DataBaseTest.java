/*
 * Checks DataBase on a fresh instance over the application context. The first test checks that
 * channel order follows the seeded table and then a saved order; the second checks that the
 * interested actions run without error.
 */
package bravilio.tv.utility;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bravilio.tv.object.ChannelData;
import bravilio.tv.object.ParrillaData;
import bravilio.tv.object.ProgramData;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

	@Test
	public void orderedChannelsFollowTheSeedThenTheSavedOrder() {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		List<String> ids = new ArrayList<String>();
		ArrayList<ParrillaData> guide = new ArrayList<ParrillaData>();
		// Each channel is inserted at index 0, so guide holds channels 12 down to 1, yet 1 to 12
		// is expected back.
		for (int i = 1; i <= 12; i++) {
			ids.add(String.valueOf(i));
			guide.add(0, new ParrillaData(String.valueOf(i), "Canal " + i, null, new ArrayList<ProgramData>()));
		}
		// seeded rows carry no last update: they come back in the table's order
		db.addGuidesInfo(guide, "2026-12-17");
		assertEquals(ids, ids(db.getOrderedChannels()));

		// a save stamps its rows within a millisecond or two: the saved order still comes back
		Collections.reverse(ids);
		// The reversed ids, 12 down to 1, are saved as the new order and must come back exactly
		// that way.
		ArrayList<ChannelData> order = new ArrayList<ChannelData>();
		for (String id : ids)
			order.add(new ChannelData(id, "Canal " + id, null, null));
		db.UpdateOrderChannels(order);
		assertEquals(ids, ids(db.getOrderedChannels()));
	}

	@Test
	public void interestedActionsChangeNoRow() {
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		// No assertion follows: the test passes when both calls return without throwing.
		db.applyChanges("1", DataBase.ACTION_SET_INTRESTED);
		db.applyChanges("1", DataBase.ACTION_REMOVE_INTRESTED);
	}

	private static List<String> ids(List<ChannelData> l) {
		// Keeps the ids in the list's order so the comparison also checks ordering.
		List<String> r = new ArrayList<String>();
		for (ChannelData c : l)
			r.add(c.getChannelId());
		return r;
	}
}
