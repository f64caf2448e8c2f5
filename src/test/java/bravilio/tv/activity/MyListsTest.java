/*
 * Checks the favourites, check-ins and alerts screens against TestServer: entries are saved
 * straight on the server through ask, the screen is built and waited on until its list fills, rows
 * are compared with the saved data, and tapping a row's close icon must remove the entry on the
 * server and leave the empty view showing. It also checks that each screen hides its loader and
 * shows its empty view when the server is down. Finally it checks that the list adapters, when a
 * row is rebound to another item, neither keep nor later receive the previous item's picture;
 * rebound is public and EventDetailsActivityTest calls it too.
 */
package bravilio.tv.activity;

import static bravilio.tv.TestServer.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.adaptor.AlertAdaptor;
import bravilio.tv.adaptor.CheckInAdaptor;
import bravilio.tv.adaptor.FavAdaptor;
import bravilio.tv.adaptor.SchedulesAdaptor;
import bravilio.tv.object.AlertData;
import bravilio.tv.object.CheckInData;
import bravilio.tv.object.FavData;
import bravilio.tv.object.ScheduleData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/** Each list shows what the signed-in user saved, and its close icon removes the entry. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@Before
	public void signIn() throws Exception {
		// A new server for each test, started before signing in.
		TestServer.start();
		// a user of its own for each test, so the lists hold only what the test saved
		TestServer.signIn("7" + System.nanoTime());
	}

	@Test
	public void favoritesListOtherAiringsAndRemove() throws Exception {
		JSONObject calle = event("Calle Mayor"), planeta = event("Planeta Azul");
		// Both favourites are saved on the server before the screen opens, one with an empty
		// message.
		ask("setFavorito", new JSONObject().put("id_evento", calle.getString("id_evento")).put("mensaje", ""));
		ask("setFavorito", new JSONObject().put("id_evento", planeta.getString("id_evento")).put("mensaje", "Precioso"));
		// Captures the URLs requested from here on, checked at the end.
		List<String> urls = TestServer.requestedUrls();
		Activity a = Robolectric.buildActivity(FavoritesActivity.class, new Intent()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.fav_listview);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
		// Row order is not fixed, so the two titles are compared as a set.
		String first = text(row(list, 0), R.id.title_textView), second = text(row(list, 1), R.id.title_textView);
		assertEquals(new HashSet<String>(Arrays.asList("Calle Mayor", "Planeta Azul")), new HashSet<String>(Arrays.asList(first, second)));

		// The second row's airings are compared with favourite 1 from the server, which assumes
		// the server and the screen list in the same order.
		row(list, 1).findViewById(R.id.schedules_imageView).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView airings = (ListView) popup.findViewById(R.id.schedules_listview);
		JSONArray otros = ((JSONObject) ask("getFavoritos", new JSONObject().put("pagina", "0"))).getJSONArray("favoritos")
				.getJSONObject(1).getJSONArray("otros_horarios");
		assertTrue(otros.length() > 0);
		assertEquals(otros.length(), airings.getAdapter().getCount());
		// An airing row reads as a day number, a word, a slash and hh:mm, such as "3 may / 20:00".
		assertTrue(text(airings.getAdapter().getView(0, null, airings), R.id.title_textView).matches("\\d+ \\S+ / \\d\\d:\\d\\d"));

		row(list, 0).findViewById(R.id.close_imageView).performClick();
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1 && favorites() == 1);
		// After the first row is removed, the remaining favourite moves up to row 0.
		assertEquals(second, text(row(list, 0), R.id.title_textView));
		row(list, 0).findViewById(R.id.close_imageView).performClick();
		TestServer.waitFor(() -> favorites() == 0);
		assertEmpty(list, a, R.id.empty_layout);
		assertTrue(urls.toString(), urls.stream().noneMatch(u -> u.startsWith("http://") && u.contains("/operacion.php")));
	}

	@Test
	public void checkInsListedAndRemoved() throws Exception {
		JSONObject calle = event("Calle Mayor");
		ask("setCheckin", new JSONObject().put("id_evento", calle.getString("id_evento")).put("mensaje", "Viéndolo"));
		List<String> urls = TestServer.requestedUrls();
		Activity a = Robolectric.buildActivity(CheckInActivity.class, new Intent()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.checkins_listview);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("Calle Mayor", text(row, R.id.title_textView));
		// Check-in rows use the "Season N - Episode N" form, while alert rows below use "Temporada
		// N - Episodio N".
		assertTrue(text(row, R.id.subtitle_textView).matches("Season 3 - Episode \\d+"));
		assertEquals(calle.getString("nombre_canal"), text(row, R.id.channelname_textView));
		assertTrue(text(row, R.id.timing_textView).matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		assertEquals("Viéndolo", text(row, R.id.comment_textView));

		row.findViewById(R.id.close_imageView).performClick();
		// getCheckins is asked with null in place of a parameter object.
		TestServer.waitFor(() -> ((JSONObject) ask("getCheckins", null)).getJSONArray("checkins").length() == 0);
		assertEmpty(list, a, R.id.checkinempty_layout);
		assertTrue(urls.toString(), urls.stream().noneMatch(u -> u.startsWith("http://") && u.contains("/operacion.php")));
	}

	@Test
	public void alertsListedAndRemoved() throws Exception {
		JSONObject calle = event("Calle Mayor");
		ask("setAlerta", new JSONObject().put("id_evento", calle.getString("id_evento")).put("tipo_elemento", "programa").put("antelacion", "30"));
		Activity a = Robolectric.buildActivity(AlertsActivity.class, new Intent()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.alerts_listview);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("Calle Mayor", text(row, R.id.title_textView));
		assertTrue(text(row, R.id.subtitle_textView).matches("Temporada 3 - Episodio \\d+"));
		assertTrue(text(row, R.id.timing_textView).matches("\\d+ \\S+ / \\d\\d:\\d\\d"));
		// A notice of "30" shows as "Aviso 30 min antes".
		assertEquals("Aviso 30 min antes", text(row, R.id.alert_textView));

		row.findViewById(R.id.close_imageView).performClick();
		TestServer.waitFor(() -> ((JSONObject) ask("getAlertas", new JSONObject().put("pagina", "0"))).getJSONArray("alertas").length() == 0);
		assertEmpty(list, a, R.id.empty_layout);
	}

	@Test
	public void listsSettleWhenServerUnreachable() throws Exception {
		// With the server down, every load fails.
		TestServer.down();
		assertSettles(FavoritesActivity.class, R.id.loader_layout, R.id.empty_layout);
		assertSettles(CheckInActivity.class, R.id.checkinloader_layout, R.id.checkinempty_layout);
		assertSettles(AlertsActivity.class, R.id.loader_layout, R.id.empty_layout);
	}

	/** The failed load hides the loader and shows the empty view. */
	private static void assertSettles(Class<? extends Activity> screen, int loader_id, int empty_id) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent()).setup();
		try {
			TestServer.waitFor(() -> c.get().findViewById(loader_id).getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, c.get().findViewById(empty_id).getVisibility());
		} finally {
			// Runs even when an assertion fails, so no screen stays registered for later tests.
			c.pause(); // its receiver leaves the LocalBroadcastManager, which outlives the test
		}
	}

	@Test
	public void recycledRowsShowTheirOwnPictureAndAnUnreadableDateAsItCame() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The second item's end time "luego" cannot be parsed and must appear as it came:
		// "20:00-luego".
		View row = rebound(new CheckInAdaptor(a, Arrays.asList(
				new CheckInData("1", "1", "A", LOGO + "1.png", "null", "null", "Uno", "2024-05-03 20:00:00", "2024-05-03 21:00:00", ""),
				new CheckInData("1", "2", "B", null, "null", "null", "Dos", "2024-05-03 20:00:00", "luego", ""))), R.id.thumb_imageView, LOGO + "1.png");
		assertEquals("20:00-luego", text(row, R.id.timing_textView));
		rebound(new FavAdaptor(a, Arrays.asList(new FavData("1", "1", "A", LOGO + "2.png", "", null),
				new FavData("1", "2", "B", null, "", null))), R.id.thumb_imageView, LOGO + "2.png");
		// A schedule whose date is "pronto" must show that text as its title.
		row = rebound(new SchedulesAdaptor(a, Arrays.asList(new ScheduleData("1", "2024-05-03 20:00:00", "Uno", LOGO + "3.png"),
				new ScheduleData("2", "pronto", "Dos", null))), R.id.thumb_imageView, LOGO + "3.png");
		assertEquals("pronto", text(row, R.id.title_textView));
		rebound(new AlertAdaptor(a, Arrays.asList(new AlertData("programa", "1", "30", "1", "1", "1", "A", "2024-05-03 20:00:00", LOGO + "4.png"),
				new AlertData("programa", "2", "30", "2", "1", "1", "B", "2024-05-03 20:00:00", null))), R.id.thumb_imageView, LOGO + "4.png");
	}

	/** A channel logo the backend replacement serves. */
	public static final String LOGO = "http://img.example/canales/";

	/**
	 * Binds item 0 and gives its row a picture, as if item 0's had come, then rebinds the row to
	 * item 1: that picture goes. With url (item 0's, still loading) the picture arriving after the
	 * rebind stays out of the row; bound to item 0 again the row shows it, bound to item 1 again no
	 * more. Returns the row, bound to item 1.
	 */
	public static View rebound(ArrayAdapter<?> adapter, int image_id, String url) throws Exception {
		// A null convertView makes the adapter inflate a new row; passing that row back for item 1
		// acts as list recycling.
		View row = adapter.getView(0, null, null);
		ImageView image = (ImageView) row.findViewById(image_id);
		// A one-element array lets the anonymous listener below write the bitmap.
		Bitmap[] got = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
		image.setImageBitmap(got[0]);
		adapter.getView(1, row, null);
		// Binding to item 1 must replace the bitmap set for item 0.
		assertNotSame(got[0], bitmap(image));
		if (url != null) {
			got[0] = null;
			// The request goes through the application's shared ImageLoader, the same one the
			// adapters use, so the picture lands where the row would get it.
			MainApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
				public void onResponse(ImageLoader.ImageContainer c, boolean immediate) { got[0] = c.getBitmap(); }
				// Failing to load the picture fails the test.
				public void onErrorResponse(VolleyError e) { throw new AssertionError(e); }
			});
			// the loader hands pictures out a moment after they come
			TestServer.waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return got[0] != null; });
			// The picture arriving now must not land in the row, which is bound to item 1.
			assertNotSame(got[0], bitmap(image));
			adapter.getView(0, row, null);
			// Bound to item 0 again, the row must show that very bitmap object.
			assertSame(got[0], bitmap(image));
			adapter.getView(1, row, null);
			assertNotSame(got[0], bitmap(image));
		}
		return row;
	}

	private static Bitmap bitmap(ImageView image) {
		Drawable d = image.getDrawable();
		// Null when there is no drawable or it is not a BitmapDrawable.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** After the next frame no row is left on screen, and the empty view shows. */
	private static void assertEmpty(ListView list, Activity a, int empty_id) {
		// Idling a second lets the list lay out again after its last row is removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, list.getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(empty_id).getVisibility());
	}

	private static int favorites() throws Exception {
		return ((JSONObject) ask("getFavoritos", new JSONObject().put("pagina", "0"))).getJSONArray("favoritos").length();
	}

	/** The first search result for a title. */
	private static JSONObject event(String titulo) throws Exception {
		return ((JSONArray) ask("buscarEventos", new JSONObject().put("texto", titulo))).getJSONObject(0);
	}

	private static View row(ListView list, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition; idling first makes the layout current.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

}
