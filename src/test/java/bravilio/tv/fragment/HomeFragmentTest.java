/*
 * Drives the home screen of HomeActivity under Robolectric against TestServer. It checks that the
 * featured pager, banner pager, next-programmes list, friends' activity, notifications and row
 * alerts show what the server returns, and that taps start the expected activity. Each test starts
 * TestServer in setUp, signs in when it needs a user, then builds the activity; expected data is
 * the response ask() gives for the same call name. Loading is asynchronous, so the waitTitles
 * overloads and waitAlert poll through TestServer.waitFor until the views match. assertOpens, row
 * and alarm then read started intents, visible rows and the latest popup of that same activity.
 */
package bravilio.tv.fragment;

import static bravilio.tv.TestServer.ask;
import static bravilio.tv.TestServer.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.activity.EventDetailsActivity;
import bravilio.tv.activity.HomeActivity;
import bravilio.tv.activity.MyListsTest;
import bravilio.tv.activity.ProfileActivity;
import bravilio.tv.adaptor.NextEventAdapter;
import bravilio.tv.adaptor.NotificationAdapter;
import bravilio.tv.adaptor.RecentAdapter;
import bravilio.tv.object.NextEventData;
import bravilio.tv.object.NotificationData;
import bravilio.tv.object.RecentData;
import bravilio.tv.utility.TimeHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Set by start() or by goToGuideReplacesHome; assertOpens and text read it, so a test must
	 * build the activity before calling them.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so any signIn call a test makes comes after the server is up.
		TestServer.start();
	}

	@Test
	public void featuredTabsInspireSwitchAndCardOpensEvent() throws Exception {
		start();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.pager_one);
		// The featured response holds one array per tab, and the pager must show them in order as
		// the now, later and tomorrow tabs are chosen.
		final JSONObject featured = (JSONObject) ask("getDestacados");
		waitTitles(pager, featured.getJSONArray("now"));
		home.findViewById(R.id.later_textView).performClick();
		waitTitles(pager, featured.getJSONArray("later"));
		home.findViewById(R.id.tommrow_textView).performClick();
		waitTitles(pager, featured.getJSONArray("tomorrow"));

		// With the tomorrow tab still chosen, the inspiration button swaps the pager to the
		// inspiration response's tomorrow array, and a second click returns it to the featured
		// one.
		home.findViewById(R.id.inspiration_imageView).performClick();
		waitTitles(pager, ((JSONObject) ask("getInspirateEventos")).getJSONArray("tomorrow"));
		home.findViewById(R.id.inspiration_imageView).performClick();
		waitTitles(pager, featured.getJSONArray("tomorrow"));

		// Tapping the first page's main layout must open EventDetailsActivity with the first
		// featured tomorrow item's id_evento.
		page(pager, 0).findViewById(R.id.main_layout).performClick();
		assertOpens(featured.getJSONArray("tomorrow").getJSONObject(0).getString("id_evento"));
	}

	@Test
	public void bannersTwoAPageOpenTheirLinks() throws Exception {
		start();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.intresting_viewpager);
		JSONArray banners = (JSONArray) ask("getBanners");
		// Waits for a non-empty adapter, then expects two banners per page: 6 banners give 3
		// pages, and integer division turns 5 into 2.
		TestServer.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		assertEquals(banners.length() / 2, pager.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			JSONObject banner = banners.getJSONObject(i);
			// Both banners sit on page 0, with banner 0 on the first image view and banner 1 on
			// the second.
			page(pager, 0).findViewById(i == 0 ? R.id.bannerone_imageView : R.id.bannertwo_imageView).performClick();
			Intent in = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, in.getAction());
			String url = banner.getString("url");
			// A youtube-type banner must open its url value appended to the YouTube watch address,
			// and any other type opens the url exactly as given.
			assertEquals(banner.getString("tipo").equals("youtube") ? "http://www.youtube.com/watch?v=" + url : url, in.getDataString());
		}
	}

	@Test
	public void nextProgrammesRecommendSwitchAndRowOpensEvent() throws Exception {
		start();
		final ListView list = (ListView) home.findViewById(R.id.nextevents_listView);
		JSONArray next = (JSONArray) ask("getProximosProgramas");
		waitTitles(list, next);
		// Row 0 is built fresh through getView; its status text must equal TimeHelper.getPstatus
		// for the item's start and end dates, and this same view is clicked at the end of the
		// test.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(new TimeHelper(home).getPstatus(item(list, 0).getStartDate(), item(list, 0).getEndDate()),
				((TextView) row.findViewById(R.id.pstatus_textView)).getText().toString());

		// The recommended list comes in UTC, like the next programmes: shown in the device's zone.
		TimeZone zone = TimeZone.getDefault();
		// A zone away from UTC makes the check below meaningful; the finally block restores the
		// previous default so later tests keep their zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Santiago"));
		try {
			home.findViewById(R.id.recommendsnextevents_imageView).performClick();
			JSONArray recommended = ((JSONObject) ask("getInspirateEventos")).getJSONArray("now");
			waitTitles(list, recommended);
			// The first shown start date must equal fmtUTCtoGMT applied to the raw fecha_inicio of
			// the first recommended item.
			assertEquals(new TimeHelper(home).fmtUTCtoGMT(recommended.getJSONObject(0).getString("fecha_inicio")), item(list, 0).getStartDate());
		} finally {
			TimeZone.setDefault(zone);
		}
		// A second click on the same button must bring the next-programmes list back.
		home.findViewById(R.id.recommendsnextevents_imageView).performClick();
		waitTitles(list, next);

		// Clicking position 0 must open the first next-programme's event.
		list.performItemClick(row, 0, 0);
		assertOpens(next.getJSONObject(0).getString("id_evento"));
	}

	@Test
	public void friendsActivityAndNotificationsOpenTheirEvents() throws Exception {
		// With this id signed in, both friend lists have items, and their titles and event ids are
		// read from each item's nested "datos" object.
		signIn("10150000000000001");
		start();
		ListView recents = (ListView) home.findViewById(R.id.recents_listView);
		ListView notifications = (ListView) home.findViewById(R.id.notifications_listView);
		JSONArray recent = (JSONArray) ask("getActividadReciente");
		JSONArray notified = (JSONArray) ask("getNotificaciones");
		waitTitles(recents, recent);
		waitTitles(notifications, notified);
		// A click with a null view still reaches the list's item listener, and each click is
		// checked against its own started intent.
		recents.performItemClick(null, 0, 0);
		assertOpens(recent.getJSONObject(0).getJSONObject("datos").getString("id_evento"));
		notifications.performItemClick(null, 0, 0);
		assertOpens(notified.getJSONObject(0).getJSONObject("datos").getString("id_evento"));
	}

	@Test
	public void noFriendsShowsEmptyTexts() throws Exception {
		// For this id the test expects both friend lists empty, so each shows its empty layout and
		// text while the recents loader stays hidden.
		signIn("10150000000000999");
		start();
		TestServer.waitFor(() -> home.findViewById(R.id.recents_empty_layout).isShown()
				&& home.findViewById(R.id.notifications_empty_layout).isShown());
		assertEquals(home.getString(R.string.no_recent_activity), text(R.id.recents_empty_textView));
		assertEquals(home.getString(R.string.no_notifications), text(R.id.notifications_empty_textView));
		assertFalse(home.findViewById(R.id.recentsloader_layout).isShown());
	}

	@Test
	public void alertSetChangedAndRemovedFromARow() throws Exception {
		start();
		final ListView list = (ListView) home.findViewById(R.id.nextevents_listView);
		// The alarm click goes to a laid-out child, so the test waits until rows exist.
		TestServer.waitFor(() -> list.getChildCount() > 0);
		// signed out: the alarm asks for sign-in
		list.getChildAt(0).findViewById(R.id.alarm_imageView).performClick();
		// While signed out, the alarm starts ProfileActivity and no popup window is ever shown.
		assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(popup());

		signIn("10150000000000001");
		// The list from requestedUrls is checked at the end: none of its entries may be a
		// plain-http request to operacion.php.
		List<String> urls = TestServer.requestedUrls();
		// a show that starts while the test runs leaves the list
		String id = null;
		// Takes the first item that starts more than 120000 ms (two minutes) from now; if item 0
		// starts in 1 minute and item 1 in 10, item 1's event is used.
		for (int i = 0; id == null; i++)
			if (new TimeHelper(home).getTimeinMilisecs(item(list, i).getStartDate()) > System.currentTimeMillis() + 120000)
				id = item(list, i).getEventId();
		// Type position 1, time position 2 and a toggle flip must store a "programa" alert valued
		// "30", and the row's alarm icon becomes a ColorDrawable.
		alarm(list, id, 1, 2, true);
		waitAlert(list, id, "programa", "30");
		assertTrue(((android.widget.ImageView) row(list, id).findViewById(R.id.alarm_imageView)).getDrawable() instanceof ColorDrawable);
		// Changing only the time position to 5, without a flip, keeps the alert and changes its
		// value to "60".
		alarm(list, id, 1, 5, false);
		waitAlert(list, id, "programa", "60");
		// Flipping the toggle again removes the alert, which waitAlert checks through its null
		// type.
		alarm(list, id, 0, 0, true);
		waitAlert(list, id, null, null);
		assertTrue(urls.toString(), urls.stream().noneMatch(u -> u.startsWith("http://") && u.contains("/operacion.php")));
	}

	@Test
	public void recycledRowsShowTheirOwnPicturesAndAnUnreadableDateAsItCame() throws Exception {
		// The adapters are built on a plain Activity, so no home screen is involved.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String logo = MyListsTest.LOGO, at = "2024-05-03 20:00:00";
		List<String> urls = TestServer.requestedUrls();
		// Each adapter gets two rows, the first with a thumbnail URL and the second with null, and
		// rebound is handed the first row's URL for thumb_imageView.
		View row = MyListsTest.rebound(new NotificationAdapter(a, Arrays.asList(
				new NotificationData("recomendacion", "1", "Ana", "11", 50, "1", "A", logo + "1.png", "Uno", at, at, at),
				new NotificationData("recomendacion", "2", "Luis", "12", 50, "2", "B", null, "Dos", at, at, "ayer"))), R.id.thumb_imageView, logo + "1.png");
		// The second row's date "ayer" is not a date the app can read, and it must appear in the
		// subtitle exactly as it came.
		assertEquals("ayer", MyListsTest.text(row, R.id.subtitle_textView));
		row = MyListsTest.rebound(new RecentAdapter(a, Arrays.asList(new RecentData("favorito", "1", "Ana", "21", 50, "1", "1", "A", at, logo + "2.png"),
				new RecentData("favorito", "2", "Luis", "22", 50, "2", "2", "B", "ayer", null))), R.id.thumb_imageView, logo + "2.png");
		assertEquals("ayer", MyListsTest.text(row, R.id.subtitle_textView));
		// a row without a thumbnail still asks for its friend's picture
		assertTrue(urls.toString(), urls.containsAll(Arrays.asList("https://graph.facebook.com/12/picture?type=large", "https://graph.facebook.com/22/picture?type=large")));
		MyListsTest.rebound(new NextEventAdapter(a, Arrays.asList(new NextEventData("1", "A", logo + "3.png", at, at, "1", "1", "Uno", null, "50", "50"),
				new NextEventData("2", "B", null, at, at, "1", "1", "Dos", null, "50", "50"))), R.id.thumb_imageView, logo + "3.png");
	}

	@Test
	public void goToGuideReplacesHome() throws Exception {
		// The controller is kept so the same activity can be recreated at the end.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		home = c.get();
		TestServer.waitFor(() -> ((ViewPager) home.findViewById(R.id.pager_one)).getChildCount() > 0);
		// The guide link must put a GuideFragment in content_frame; idling the main looper runs
		// the pending fragment transaction first.
		home.findViewById(R.id.gotoguides_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GuideFragment);
		// each screen's pages go with it; a turn brings the screen back
		assertEquals(1, home.getSupportFragmentManager().getFragments().size());
		TestServer.waitFor(() -> ((ViewPager) home.findViewById(R.id.topview_pager)).getChildCount() > 0);
		// The home menu item must bring the featured pager back, again with a single fragment
		// registered.
		shadowOf(home).clickMenuItem(R.id.menu_home);
		shadowOf(Looper.getMainLooper()).idle();
		TestServer.waitFor(() -> ((ViewPager) home.findViewById(R.id.pager_one)).getChildCount() > 0);
		assertEquals(1, home.getSupportFragmentManager().getFragments().size());
		// After recreation, the featured pager of the new activity must fill with pages again.
		c.recreate();
		TestServer.waitFor(() -> ((ViewPager) c.get().findViewById(R.id.pager_one)).getChildCount() > 0);
	}

	private void start() {
		// Tests that need a user call signIn before this, so the activity's first requests are
		// already made signed in.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}



	/**
	 * Each title comes from "datos.titulo" when the item has a "datos" object, otherwise from its
	 * own "titulo"; friend activity and notifications use the nested form.
	 */
	private static List<String> titles(JSONArray items) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			l.add(o.has("datos") ? o.getJSONObject("datos").getString("titulo") : o.getString("titulo"));
		}
		return l;
	}

	/**
	 * Polls until the "titulo" arguments of the pager's adapter items equal the expected titles in
	 * order. An empty expected list is rejected first, because a missing or empty adapter would
	 * match it at once.
	 */
	private static void waitTitles(final ViewPager pager, JSONArray items) throws Exception {
		final List<String> expected = titles(items);
		assertFalse(expected.isEmpty());
		TestServer.waitFor(() -> {
			List<String> shown = new ArrayList<String>();
			for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++)
				shown.add(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getArguments().getString("titulo"));
			return shown.equals(expected);
		});
	}

	/**
	 * Reads title_textView from a freshly built view for every adapter position, not only the rows
	 * on screen, and compares the list in order.
	 */
	private static void waitTitles(final ListView list, JSONArray items) throws Exception {
		final List<String> expected = titles(items);
		assertFalse(expected.isEmpty());
		TestServer.waitFor(() -> {
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_textView)).getText().toString());
			return shown.equals(expected);
		});
	}

	private static View page(ViewPager pager, int position) {
		// Idling first runs pending fragment work; instantiateItem then returns the fragment at
		// that position, whose view is handed back.
		shadowOf(Looper.getMainLooper()).idle();
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	private void assertOpens(String id_evento) {
		// Each call takes the next started intent, so two calls in a row check two launches in the
		// order they happened.
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(id_evento, in.getStringExtra("id_evento"));
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static PopupWindow popup() {
		// Returns the application's latest popup window, which is null until one is shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static NextEventData item(ListView list, int position) {
		return (NextEventData) list.getAdapter().getItem(position);
	}

	/**
	 * Maps on-screen children to adapter positions with getFirstVisiblePosition: if that is 3,
	 * child 1 holds item 4. It throws when the event has no visible row.
	 */
	private static View row(ListView list, String id) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++)
			if (item(list, list.getFirstVisiblePosition() + i).getEventId().equals(id))
				return list.getChildAt(i);
		throw new AssertionError("no row for event " + id);
	}

	/** Opens the row's alert popup, picks type and lead time, flips the toggle if asked, saves. */
	private static void alarm(ListView list, String id, int type, int time, boolean flip) {
		// type and time are spinner positions, not alert values.
		row(list, id).findViewById(R.id.alarm_imageView).performClick();
		View v = popup().getContentView();
		assertTrue(popup().isShowing());
		((Spinner) v.findViewById(R.id.alerttype_spinner)).setSelection(type);
		((Spinner) v.findViewById(R.id.alerttime_spinner)).setSelection(time);
		// Advancing the clock a second lets the toggle accept the flip click; saving must then
		// close the popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		if (flip)
			v.findViewById(R.id.alarmsettingsToggle).findViewById(R.id.layout).performClick();
		v.findViewById(R.id.alarmsave_button).performClick();
		assertFalse(popup().isShowing());
	}

	/**
	 * Finds the item with that id and polls until its alert matches: a null type passes when the
	 * item has no alert or has left the list, and otherwise type and value must both be equal.
	 */
	private static void waitAlert(final ListView list, final String id, final String type, final String value) throws Exception {
		TestServer.waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				NextEventData e = item(list, i);
				if (e.getEventId().equals(id))
					return type == null ? !e.haveAlert() : e.haveAlert() && type.equals(e.getAlertType()) && value.equals(e.getAlertValue());
			}
			return type == null;
		});
	}
}
