/*
 * Inflates the switch library's demo MainActivity and checks its first SettingsToggle. It must
 * start on, with only the "on" oval visible, and one tap must turn it off, show the "off" oval and
 * call the listener exactly once with false.
 */
package bravilio.tv.switchlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class SettingsToggleTest {

	@Test
	public void demoScreenInflatesToggleThatFlipsOnTapAndTellsItsListener() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingsToggle toggle = (SettingsToggle) activity.findViewById(R.id.settingsToggle1);
		shadowOf(Looper.getMainLooper()).idle();
		// setSwitchState(true) in onCreate shows it on: the "on" oval is the one visible.
		assertTrue(toggle.getSwitchState());
		assertEquals(View.VISIBLE, toggle.findViewById(R.id.background_oval_on).getVisibility());
		assertEquals(View.GONE, toggle.findViewById(R.id.background_oval_off).getVisibility());

		// Records every state the listener receives, so the count proves one call per tap.
		final List<Boolean> told = new ArrayList<Boolean>();
		toggle.setOnSwitchToggleListner(new SettingsToggle.OnSwitchToggleListner() {
			@Override
			public void onSwitchPressed(boolean state) {
				told.add(state);
			}
		});
		// The tap goes to the inner layout view, and idling runs any posted work before the state
		// is read.
		toggle.findViewById(R.id.layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(toggle.getSwitchState());
		assertEquals(View.VISIBLE, toggle.findViewById(R.id.background_oval_off).getVisibility());
		assertEquals(1, told.size());
		assertFalse(told.get(0));
	}
}
