package bravilio.tv.utility;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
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
		ArrayList<ParrillaData> guide = new ArrayList<ParrillaData>();
		for (String id : new String[] { "3", "1", "2" })
			guide.add(new ParrillaData(id, "Canal " + id, null, new ArrayList<ProgramData>()));
		// seeded rows carry no last update: the table's order comes back
		db.addGuidesInfo(guide, "2026-12-17");
		assertEquals(Arrays.asList("1", "2", "3"), ids(db.getOrderedChannels()));

		// a save stamps every row within the same millisecond: the saved order still comes back
		ArrayList<ChannelData> order = new ArrayList<ChannelData>();
		for (String id : new String[] { "2", "3", "1" })
			order.add(new ChannelData(id, "Canal " + id, null, null));
		db.UpdateOrderChannels(order);
		assertEquals(Arrays.asList("2", "3", "1"), ids(db.getOrderedChannels()));

		// a later guide refresh keeps it
		guide.add(new ParrillaData("1", "Canal 1", null, new ArrayList<ProgramData>()));
		db.addGuidesInfo(guide, "2026-12-18");
		assertEquals(Arrays.asList("2", "3", "1"), ids(db.getOrderedChannels()));
	}

	private static List<String> ids(List<ChannelData> l) {
		List<String> r = new ArrayList<String>();
		for (ChannelData c : l)
			r.add(c.getChannelId());
		return r;
	}
}
