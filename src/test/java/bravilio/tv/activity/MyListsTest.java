package bravilio.tv.activity;

import static bravilio.tv.TestServer.ask;
import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import bravilio.tv.R;
import bravilio.tv.TestServer;

/** J37–J39: each list shows what the signed-in user saved, and its close icon removes the entry. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@Before
	public void signIn() throws Exception {
		TestServer.start();
		// a user of its own for each test, so the lists hold only what the test saved
		TestServer.signIn("7" + System.nanoTime());
	}

	@Test
	public void favoritesListOtherAiringsAndRemove() throws Exception {
		JSONObject calle = event("Calle Mayor"), planeta = event("Planeta Azul");
		ask("setFavorito", new JSONObject().put("id_evento", calle.getString("id_evento")).put("mensaje", ""));
		ask("setFavorito", new JSONObject().put("id_evento", planeta.getString("id_evento")).put("mensaje", "Precioso"));
		List<String> urls = TestServer.requestedUrls();
		Activity a = Robolectric.buildActivity(FavoritesActivity.class, new Intent()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.fav_listview);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
		String first = text(row(list, 0), R.id.title_textView), second = text(row(list, 1), R.id.title_textView);
		assertEquals(new HashSet<String>(Arrays.asList("Calle Mayor", "Planeta Azul")), new HashSet<String>(Arrays.asList(first, second)));

		row(list, 1).findViewById(R.id.schedules_imageView).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView airings = (ListView) popup.findViewById(R.id.schedules_listview);
		JSONArray otros = ((JSONObject) ask("getFavoritos", new JSONObject().put("pagina", "0"))).getJSONArray("favoritos")
				.getJSONObject(1).getJSONArray("otros_horarios");
		assertTrue(otros.length() > 0);
		assertEquals(otros.length(), airings.getAdapter().getCount());
		assertTrue(text(airings.getAdapter().getView(0, null, airings), R.id.title_textView).matches("\\d+ \\S+ / \\d\\d:\\d\\d"));

		row(list, 0).findViewById(R.id.close_imageView).performClick();
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1 && favorites() == 1);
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
		assertTrue(text(row, R.id.subtitle_textView).matches("Season 3 - Episode \\d+"));
		assertEquals(calle.getString("nombre_canal"), text(row, R.id.channelname_textView));
		assertTrue(text(row, R.id.timing_textView).matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		assertEquals("Viéndolo", text(row, R.id.comment_textView));

		row.findViewById(R.id.close_imageView).performClick();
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
		assertEquals("Aviso 30 min antes", text(row, R.id.alert_textView));

		row.findViewById(R.id.close_imageView).performClick();
		TestServer.waitFor(() -> ((JSONObject) ask("getAlertas", new JSONObject().put("pagina", "0"))).getJSONArray("alertas").length() == 0);
		assertEmpty(list, a, R.id.empty_layout);
	}

	@Test
	public void listsSettleWhenServerUnreachable() throws Exception {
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
			c.pause(); // its receiver leaves the LocalBroadcastManager, which outlives the test
		}
	}

	/** After the next frame no row is left on screen, and the empty view shows. */
	private static void assertEmpty(ListView list, Activity a, int empty_id) {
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
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

}
