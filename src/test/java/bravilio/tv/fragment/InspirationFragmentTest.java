/*
 * Exercises the inspiration screen, opened from HomeActivity's menu, against TestServer. It covers
 * recommendations for now, later and tomorrow, per-row alerts, the friends grid with invite
 * sharing, the signed-out restrictions, and a refresh served by a separate local HTTP server. Each
 * test starts TestServer, signs in when it needs a user, then start() switches home to
 * InspirationFragment. Rows are read as FeatureData through item(), and waitTitles and
 * TestServer.waitFor poll until the asynchronous loads show.
 */
package bravilio.tv.fragment;

import static bravilio.tv.TestServer.ask;
import static bravilio.tv.TestServer.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.activity.EventDetailsActivity;
import bravilio.tv.activity.HomeActivity;
import bravilio.tv.activity.ProfileActivity;
import bravilio.tv.object.FeatureData;

@RunWith(RobolectricTestRunner.class)
public class InspirationFragmentTest {

	/**
	 * Set only by start(), which every test calls before touching views.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void recommendationsNowLaterTomorrowAndRowOpensEvent() throws Exception {
		start();
		ListView list = (ListView) home.findViewById(R.id.recommends_listview);
		// Each tab must show the matching array of the inspiration response, with titles in order.
		JSONObject inspire = (JSONObject) ask("getInspirateEventos");
		waitTitles(list, inspire.getJSONArray("now"));
		home.findViewById(R.id.later_textView).performClick();
		waitTitles(list, inspire.getJSONArray("later"));
		home.findViewById(R.id.tommrow_textView).performClick();
		waitTitles(list, inspire.getJSONArray("tomorrow"));

		// A null-view click on position 0 must open EventDetailsActivity for the first tomorrow
		// item.
		list.performItemClick(null, 0, 0);
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(inspire.getJSONArray("tomorrow").getJSONObject(0).getString("id_evento"), in.getStringExtra("id_evento"));
	}

	@Test
	public void rowAlertIsSetAndRemoved() throws Exception {
		signIn("10150000000000001");
		start();
		final ListView list = (ListView) home.findViewById(R.id.recommends_listview);
		TestServer.waitFor(() -> list.getChildCount() > 0);
		// The first row's id is kept so the waits confirm the alert changed on that same event,
		// not on another row that moved to position 0.
		final String id = item(list, 0).getID();
		// Type position 1 with a flip stores a "programa" alert, and repeating the same call flips
		// the toggle back and removes it.
		alarm(list, 1, true);
		TestServer.waitFor(() -> item(list, 0).getID().equals(id) && item(list, 0).haveAlert()
				&& "programa".equals(item(list, 0).getAlertType()));
		alarm(list, 1, true);
		TestServer.waitFor(() -> item(list, 0).getID().equals(id) && !item(list, 0).haveAlert());
	}

	@Test
	public void friendsUsingTheAppWhenSignedInAndInvite() throws Exception {
		signIn("10150000000000001");
		start();
		final GridView grid = (GridView) home.findViewById(R.id.bfriends_listview);
		// This signed-in user is expected to have four friends in the grid, so the empty layout
		// stays hidden.
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 4);
		assertFalse(home.findViewById(R.id.bfriends_empty_layout).isShown());

		home.findViewById(R.id.invite_textView).performClick();
		assertTrue(home.findViewById(R.id.invite_layout).isShown());
		home.findViewById(R.id.fb_button_layout).performClick();
		Intent send = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
	}

	@Test
	public void signedOutFriendsAreRestrictedAndAlertAsksForSignIn() throws Exception {
		start();
		final ListView list = (ListView) home.findViewById(R.id.recommends_listview);
		TestServer.waitFor(() -> list.getChildCount() > 0);
		// Signed out, the alarm starts ProfileActivity and no popup is shown.
		list.getChildAt(0).findViewById(R.id.alarm_imageView).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(popup());

		assertTrue(home.findViewById(R.id.bfriends_empty_layout).isShown());
		assertEquals(home.getString(R.string.restricted_on_buaal_frinds),
				((TextView) home.findViewById(R.id.bfriends_empty_textView)).getText().toString());
		// Moving to the invite tab and back to friends must still show the restricted text.
		home.findViewById(R.id.invite_textView).performClick();
		home.findViewById(R.id.bfriends_textView).performClick();
		assertEquals(home.getString(R.string.restricted_on_buaal_frinds),
				((TextView) home.findViewById(R.id.bfriends_empty_textView)).getText().toString());
	}

	@Test
	public void refreshWithABadItemEmptiesTheShownList() throws Exception {
		start();
		final ListView list = (ListView) home.findViewById(R.id.recommends_listview);
		TestServer.waitFor(() -> list.getCount() > 0);
		// The response body has a single "now" item that is an empty JSON object, with empty later
		// and tomorrow lists.
		byte[] bad = "{\"mensaje_error\":\"\",\"resultados\":[{\"respuesta\":{\"now\":[{}],\"later\":[],\"tomorrow\":[]}}]}".getBytes();
		// Port 0 lets the system pick a free port, and the handler answers every path with status
		// 200 and that body.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			x.sendResponseHeaders(200, bad.length);
			x.getResponseBody().write(bad);
			x.close();
		});
		s.start();
		// Pointing the bravilio.server property at this server sends the refresh there; the
		// refresh_recommends broadcast reloads, and the bad item must leave the list empty with
		// its empty layout shown.
		System.setProperty("bravilio.server", "http://127.0.0.1:" + s.getAddress().getPort());
		LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("refresh_recommends"));
		TestServer.waitFor(() -> list.getCount() == 0);
		s.stop(0);
		assertTrue(home.findViewById(R.id.recommends_empty_layout).isShown());
	}

	/** From the app's start: Home's menu opens Inspiration. */
	private void start() {
		// Builds the home screen, then uses the menu to move to Inspiration; idling runs the
		// fragment transaction before the check.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_inspiration);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InspirationFragment);
	}



	/**
	 * Expected titles come straight from each item's "titulo". Shown titles come from
	 * FeatureData.getTitle, and a missing adapter counts as an empty list, which the non-empty
	 * check never accepts.
	 */
	private static void waitTitles(final ListView list, JSONArray items) throws Exception {
		final List<String> expected = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++)
			expected.add(items.getJSONObject(i).getString("titulo"));
		assertFalse(expected.isEmpty());
		TestServer.waitFor(() -> {
			List<String> shown = new ArrayList<String>();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				shown.add(item(list, i).getTitle());
			return shown.equals(expected);
		});
	}

	private static FeatureData item(ListView list, int position) {
		return (FeatureData) list.getAdapter().getItem(position);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the first row's alert popup, picks the type, flips the toggle and saves. */
	private static void alarm(ListView list, int type, boolean flip) {
		// Idling lets rows be laid out, since only the first child's alarm is used.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.alarm_imageView).performClick();
		View v = popup().getContentView();
		assertTrue(popup().isShowing());
		((android.widget.Spinner) v.findViewById(R.id.alerttype_spinner)).setSelection(type);
		// the toggle ignores clicks while its first crossfade runs
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		if (flip)
			v.findViewById(R.id.alarmsettingsToggle).findViewById(R.id.layout).performClick();
		v.findViewById(R.id.alarmsave_button).performClick();
		assertFalse(popup().isShowing());
	}
}
