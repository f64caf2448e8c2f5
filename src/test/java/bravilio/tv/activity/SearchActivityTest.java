/*
 * Exercises the search screen opened from Home's menu against TestServer. It checks the message
 * for a too-short query, the fields of a result row, the no-results state and opening an event
 * from a row. It also sets and clears an alert through the row's alert popup. open sets the search
 * and list fields, so it must run before query, row or item; expected values are read back from
 * the backend with ask. Rows are taken only after idling the main looper so the ListView has laid
 * out its children, and the last test checks recycled rows through MyListsTest.rebound.
 */
package bravilio.tv.activity;

import static bravilio.tv.TestServer.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.adaptor.SearchEventAdapter;
import bravilio.tv.object.SearchEventData;

/** Search from the host's menu, and the alert popup on a result row. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Both are null until open runs and are replaced on every call to it.
	 */
	private SearchActivity search;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void searchShowsRowsNoResultsTooShortAndOpensEvent() throws Exception {
		open();
		query("Ca");
		// "Ca" has two characters, so the screen shows the three-character message and no loader,
		// meaning no search is sent.
		assertEquals(search.getString(R.string.search_must_be_atlest_three_char), text(search.findViewById(R.id.results_empty_textView)));
		assertEquals(View.GONE, search.findViewById(R.id.search_loader_layout).getVisibility());

		query("calle mayor");
		TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(View.GONE, search.findViewById(R.id.results_empty_layout).getVisibility());
		View row = row(0);
		// The same query sent straight to the backend gives the first result to compare the row
		// with.
		JSONObject first = ((org.json.JSONArray) ask("buscarEventos", new JSONObject().put("texto", "calle mayor"))).getJSONObject(0);
		assertEquals("Calle Mayor", text(row.findViewById(R.id.title_textView)));
		assertEquals(first.getString("nombre_canal"), text(row.findViewById(R.id.subtitle_textView)));
		// The schedule reads as two clock times, for example "20:00-21:30".
		assertTrue(text(row.findViewById(R.id.schedule_textView)).matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		assertFalse(text(row.findViewById(R.id.pstatus_textView)).isEmpty());
		assertFalse(item(0).haveAlert());

		query("zzzqqq");
		TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(search.getString(R.string.no_results_found), text(search.findViewById(R.id.results_empty_textView)));
		// After idling, the ListView must hold no child views, so no rows from the previous
		// results remain drawn.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildCount());

		query("calle mayor");
		TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
		// Clicking a result opens EventDetailsActivity with that event's id_evento.
		list.performItemClick(row(0), 0, 0);
		Intent in = shadowOf(search).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(first.getString("id_evento"), in.getStringExtra("id_evento"));
	}

	@Test
	public void alertSetAndRemovedFromAResultRow() throws Exception {
		// A user id made from nanoTime starts with no alerts, so the backend's alert list holds
		// only what this test adds.
		TestServer.signIn("9" + System.nanoTime());
		open();
		query("calle mayor");
		TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
		final String id = item(0).getEventId();

		// Type position 1 and time position 2 give alert type "programa" with value "30", as the
		// asserts below check.
		alarm(1, 2);
		TestServer.waitFor(() -> item(0).haveAlert());
		assertEquals("programa", item(0).getAlertType());
		assertEquals("30", item(0).getAlertValue());
		assertEquals(id, ((JSONObject) ask("getAlertas", new JSONObject().put("pagina", "0"))).getJSONArray("alertas")
				.getJSONObject(0).getString("id_evento"));

		// The same steps flip the toggle back, which removes the alert on the row and on the
		// backend.
		alarm(1, 2);
		TestServer.waitFor(() -> !item(0).haveAlert());
		assertEquals(0, ((JSONObject) ask("getAlertas", new JSONObject().put("pagina", "0"))).getJSONArray("alertas").length());
	}

	@Test
	public void recycledRowShowsItsOwnPicture() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String at = "2024-05-03 20:00:00";
		// Two items are bound in turn where only the first has a logo, so a recycled row must not
		// keep the first item's picture.
		MyListsTest.rebound(new SearchEventAdapter(a, Arrays.asList(new SearchEventData("1", "A", MyListsTest.LOGO + "1.png", "Uno", at, at, 50, 50, 50, 0, null),
				new SearchEventData("2", "B", null, "Dos", at, at, 50, 50, 50, 0, null))), R.id.thumb_imageView, MyListsTest.LOGO + "1.png");
	}

	/** The host's menu opens the search screen. */
	private void open() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_search);
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), in.getComponent().getClassName());
		search = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
		list = (ListView) search.findViewById(R.id.results_listView);
	}

	private void query(String text) {
		((EditText) search.findViewById(R.id.query_editText)).setText(text);
		search.findViewById(R.id.search_button).performClick();
	}

	/** Opens row 0's alert popup, picks type and lead time, flips the toggle and saves. */
	private void alarm(int type, int time) {
		// The alarm icon opens a popup window; the application shadow returns the most recent one.
		row(0).findViewById(R.id.alarm_imageView).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View v = popup.getContentView();
		((Spinner) v.findViewById(R.id.alerttype_spinner)).setSelection(type);
		((Spinner) v.findViewById(R.id.alerttime_spinner)).setSelection(time);
		// Lets the main-looper work queued by the two spinner selections run before the toggle is
		// flipped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The click goes to the toggle's inner layout view, found by id inside the toggle.
		v.findViewById(R.id.alarmsettingsToggle).findViewById(R.id.layout).performClick();
		v.findViewById(R.id.alarmsave_button).performClick();
		// Saving closes the popup.
		assertFalse(popup.isShowing());
	}

	private SearchEventData item(int i) {
		return (SearchEventData) list.getAdapter().getItem(i);
	}

	private View row(int i) {
		// Idling first lets the ListView lay out rows for the newest adapter data.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only laid-out rows, so the adapter position is made relative to the
		// first visible one; with first visible position 0, row(0) is child 0.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
