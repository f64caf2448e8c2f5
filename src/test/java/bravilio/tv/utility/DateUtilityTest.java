package bravilio.tv.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bravilio.tv.object.DateInfo;
import bravilio.tv.object.ProgramData;

@RunWith(RobolectricTestRunner.class)
public class DateUtilityTest {

	private final TimeHelper time = new TimeHelper(RuntimeEnvironment.getApplication());

	@Test
	public void rangeWithNoPreviousDaysStartsToday() {
		List<DateInfo> l = DateUtility.getDateRange(RuntimeEnvironment.getApplication(), 0, 2);
		assertEquals(3, l.size());
		assertEquals(time.getToday(), l.get(0).getFormatedValue());
	}

	@Test
	public void aProgramStartingAfterTonightIsNotToday() {
		ProgramData p = new ProgramData("1", "7", "cc0000", "T", "", "", "2026-03-06 01:00:00", "2026-03-06 02:00:00", "1", "1", "T", 0, 0, 0, 0, 0);
		assertFalse(time.CalculateIsToday("2026-03-05", p, null).isToday());
	}
}
