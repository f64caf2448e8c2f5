package bravilio.tv.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangedReceiverTest {

	@Test
	public void localeChangeClearsDatesAndCategoriesSoTheGuideFetchesAgain() throws Exception {
		TestServer.start();
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_guide);
		TestServer.waitFor(() -> home.findViewById(R.id.guides_layout) != null
				&& ((ViewGroup) home.findViewById(R.id.guides_layout)).getChildCount() > 0);
		final DataBase db = new DataBase(home);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		assertFalse(db.needRefreshGuides(today));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(db.getGuideDates().isEmpty());
		assertTrue(db.getGuideCategories().isEmpty());
		assertTrue(db.needRefreshGuides(today));

		shadowOf(home).clickMenuItem(R.id.menu_guide);
		TestServer.waitFor(() -> !db.getGuideDates().isEmpty() && !db.getGuideCategories().isEmpty());
		assertFalse(db.needRefreshGuides(today));
	}
}
