/*
 * Drives the TV guide shown inside HomeActivity against TestServer. It covers the grid of channel
 * rows and program cells, the date picker, category filter and search, and channel profiles. It
 * also covers channel ordering in OrderProfileChannelsActivity, the featured thumbnails and the
 * dropping of pending requests on leaving. Most tests open Home, select the guide menu and wait
 * until rows appear. Expected values come from the backend through ask or from the app's DataBase
 * copy of the guide. Popups are reached as the application's latest PopupWindow, and clicks and
 * drags idle the main looper so posted work runs before asserting. openOrder keeps the for-result
 * intent in last, which the ordering test hands back to Home.
 */
package bravilio.tv.fragment;

import static bravilio.tv.TestServer.ask;
import static bravilio.tv.TestServer.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.activity.EventDetailsActivity;
import bravilio.tv.activity.HomeActivity;
import bravilio.tv.activity.MyListsTest;
import bravilio.tv.activity.OrderProfileChannelsActivity;
import bravilio.tv.activity.ProfileActivity;
import bravilio.tv.adaptor.GuidesAdaptor;
import bravilio.tv.custom.TimerLayout;
import bravilio.tv.object.CategoryData;
import bravilio.tv.object.ChannelData;
import bravilio.tv.object.ChannelProfileData;
import bravilio.tv.object.DateInfo;
import bravilio.tv.object.ParrillaData;
import bravilio.tv.object.ProgramData;
import bravilio.tv.utility.DataBase;
import com.android.volley.RequestQueue;
import dynamicgrid.src.org.askerov.dynamicgrid.DynamicGridView;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {

	/**
	 * Set by open or directly by a test; every view helper below reads through it.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void gridForTodayPlacedByTimeScrolledToNowAndCellOpensEvent() throws Exception {
		// Marks the third event of today's first channel as favourite before the guide loads, so
		// its cell must show the favourite marker.
		signIn("10150000000000701");
		JSONObject first = guide(today()).getJSONObject(0).getJSONArray("eventos").getJSONObject(2);
		ask("setFavorito", new JSONObject().put("id_evento", first.getString("id")).put("mensaje", ""));
		open();

		JSONArray parrilla = guide(today());
		// The app's DataBase holds one entry per channel in the backend's guide, and the grid
		// shows one row for each.
		assertEquals(parrilla.length(), new DataBase(home).getGuidesArray().size());
		assertEquals(parrilla.length(), rows().getChildCount());
		for (int r = 0; r < parrilla.length(); r++) {
			JSONArray eventos = parrilla.getJSONObject(r).getJSONArray("eventos");
			ViewGroup row = (ViewGroup) rows().getChildAt(r);
			assertEquals(eventos.length(), row.getChildCount());
			// x adds up each cell's blank gap and width in turn, so after adding a blank it is the
			// pixel where that cell starts.
			int x = 0;
			for (int i = 0; i < eventos.length(); i++) {
				JSONObject e = eventos.getJSONObject(i);
				View cell = row.getChildAt(i);
				assertEquals(e.getString("nombre_evento"), title(cell));
				// the cell starts at its time of day, 5 seconds a pixel
				x += cell.findViewById(R.id.blank_layout).getLayoutParams().width;
				// For example, an event starting at 01:00:00 expects x near 3600 / 5 = 720; the
				// tolerance grows by one pixel per cell to absorb rounding in each width.
				assertTrue(Math.abs(x - secondOfDay(e.getString("inicio")) / 5) <= i + 1);
				x += cell.findViewById(R.id.container_layout).getLayoutParams().width;
				GradientDrawable bar = (GradientDrawable) cell.findViewById(R.id.topbar_imageView).getBackground();
				// The cell's top bar takes the category colour given as a hex string without "#".
				assertEquals(Color.parseColor("#" + e.getString("color_categoria")), bar.getColor().getDefaultColor());
				assertEquals(e.getInt("favorito") == 1, cell.findViewById(R.id.marker_favorite_imageView).getVisibility() == View.VISIBLE);
			}
		}
		assertEquals(View.VISIBLE, ((ViewGroup) rows().getChildAt(0)).getChildAt(2).findViewById(R.id.marker_favorite_imageView).getVisibility());

		// the timer strip and the grid draw the now line at the same place; the next redraw scrolls there
		Calendar now = Calendar.getInstance();
		// A real draw pass is what stores the now-line position in preferences.
		draw();
		// Twelve pixels a minute plus an offset of 720; at 10:30 that is 720 + 630 * 12 = 8280,
		// and the tolerance of 12 allows one minute.
		float now_x = 720 + (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 12;
		assertEquals(now_x, prefs().getFloat("cinit_scrollx", 0), 12);
		assertEquals(prefs().getFloat("cinit_scrollx", 0), prefs().getFloat("init_scrollx", 0), 0);
		// Selecting the guide again makes its next redraw scroll the grid to the stored position.
		shadowOf(home).clickMenuItem(R.id.menu_guide);
		TestServer.waitFor(() -> home.findViewById(R.id.contenths_scrollview).getScrollX() > 0);
		assertEquals((int) prefs().getFloat("cinit_scrollx", 0), home.findViewById(R.id.contenths_scrollview).getScrollX());

		// The favourite cell marked at the start opens its own event.
		cell(0, 2).findViewById(R.id.container_layout).performClick();
		assertOpens(first.getString("id"));
	}

	@Test
	public void pickingAnotherDateShowsThatDay() throws Exception {
		open();
		home.findViewById(R.id.today_TextView).performClick();
		ListView dates = (ListView) popup().findViewById(R.id.dates_listview);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		final String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		// Finds tomorrow's entry in the dates list by its formatted date.
		int pos = -1;
		for (int i = 0; i < dates.getCount(); i++)
			if (((DateInfo) dates.getItemAtPosition(i)).getFormatedValue().equals(tomorrow))
				pos = i;
		// At first the entry just before tomorrow, that is today, is the selected one.
		assertTrue(((DateInfo) dates.getItemAtPosition(pos - 1)).isSelected());
		click(dates, pos);

		final JSONArray eventos = guide(tomorrow).getJSONObject(0).getJSONArray("eventos");
		// Waits until the first row's titles equal the backend's events for tomorrow.
		TestServer.waitFor(() -> titles(0).equals(titles(eventos)));
		assertEquals(home.getString(R.string.tomorrow), ((TextView) home.findViewById(R.id.today_TextView)).getText().toString());
		// The stored guide is replaced too: the first channel's second program starts on
		// tomorrow's date.
		assertTrue(new DataBase(home).getGuidesArray().get(0).getPrograms().get(1).getStartTime().startsWith(tomorrow));
	}

	@Test
	public void categoryFilterAndReset() throws Exception {
		open();
		home.findViewById(R.id.categories_TextView).performClick();
		View v = popup();
		ListView list = (ListView) v.findViewById(R.id.category_listview);
		// The category popup lists 10 entries.
		assertEquals(10, list.getCount());
		int sports = -1;
		for (int i = 0; i < list.getCount(); i++)
			if (((CategoryData) list.getItemAtPosition(i)).getCategoryID().equals("7"))
				sports = i;
		// Sports is the entry with category id "7"; position 0 is then clicked twice before
		// filtering, and the result must show only category 7.
		click(list, sports);
		click(list, 0);
		click(list, 0);
		v.findViewById(R.id.filter_textview).performClick();

		final Map<String, String> cats = categories();
		// Waits for a filtered state: some cells shown but fewer than all.
		TestServer.waitFor(() -> !visible().isEmpty() && visible().size() < all().size());
		for (String t : visible())
			assertEquals("7", cats.get(t));
		// Each cell is visible exactly when its category is 7.
		for (String t : all())
			assertEquals("7".equals(cats.get(t)), visible().contains(t));

		home.findViewById(R.id.categories_TextView).performClick();
		// Reset brings every cell back.
		popup().findViewById(R.id.resetfilter_textview).performClick();
		TestServer.waitFor(() -> visible().size() == all().size());
	}

	@Test
	public void searchShowsMatchingCellsAndClearingShowsAll() throws Exception {
		open();
		final EditText search = (EditText) home.findViewById(R.id.searchevents_editText);
		search.setText("NOTICIAS");
		// Sends the keyboard's search action as a user would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServer.waitFor(() -> !visible().isEmpty() && visible().size() < all().size());
		for (String t : all())
			assertEquals(t.toLowerCase().contains("noticias"), visible().contains(t));

		// a tap on the clear icon
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP 4 pixels in from the right edge and 4 down from the top lands on the clear
		// icon, which empties the field.
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, search.getWidth() - 4, 4, 0));
		assertEquals("", search.getText().toString());
		TestServer.waitFor(() -> visible().size() == all().size());
	}

	@Test
	public void channelProfileShowsOnlyItsChannelsAndAllChannelsBringsThemBack() throws Exception {
		open();
		final int all = rows().getChildCount();
		home.findViewById(R.id.channels_profile_TextView).performClick();
		// Signed out, the channel-profiles button opens ProfileActivity instead of the popup.
		assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		signIn("10150000000000701");
		// a failed load, then one that works: the error goes
		TestServer.down();
		home.findViewById(R.id.channels_profile_TextView).performClick();
		final View empty = popup().findViewById(R.id.channelprofiles_empty_layout);
		TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// Creates a profile of channels 6 and 2 on the backend for the next load to find.
		ask("setPerfilCanales", new JSONObject().put("nombre", "Mis deportes").put("canales", new JSONArray().put("6").put("2")));
		home.findViewById(R.id.channels_profile_TextView).performClick();
		final ListView list = (ListView) popup().findViewById(R.id.channelprofiles_listview);
		TestServer.waitFor(() -> list.getCount() >= 2);
		// The empty layout captured on the failed load is hidden after this successful one.
		assertEquals(View.GONE, empty.getVisibility());
		// The first entry is always "all channels", followed by the user's profiles.
		assertEquals(home.getString(R.string.all_channels), title(list, 0));
		int pos = -1;
		for (int i = 0; i < list.getCount(); i++)
			if (title(list, i).equals("Mis deportes"))
				pos = i;
		click(list, pos);
		// The grid keeps only the profile's two channels, shown as channel 2 then channel 6.
		TestServer.waitFor(() -> rows().getChildCount() == 2);
		assertEquals(titles(channel("2")), titles(0));
		assertEquals(titles(channel("6")), titles(1));

		home.findViewById(R.id.channels_profile_TextView).performClick();
		final ListView again = (ListView) popup().findViewById(R.id.channelprofiles_listview);
		TestServer.waitFor(() -> again.getCount() >= 2);
		// On reopening, the chosen profile is marked as selected.
		assertTrue(((ChannelProfileData) again.getItemAtPosition(pos)).isSelected());
		// Picking "all channels" restores the full row count.
		click(again, 0);
		TestServer.waitFor(() -> rows().getChildCount() == all);
	}

	@Test
	public void orderChannelsByDragSaveAndCancel() throws Exception {
		open();
		OrderProfileChannelsActivity order = openOrder();
		DynamicGridView grid = (DynamicGridView) order.findViewById(R.id.allchannels_gridView);
		// Dragging the first channel over positions 1 and 2 moves it to third place, so 1 2 3 4
		// becomes 2 3 1 4, as the asserts after saving show.
		drag(grid, 0, 1, 2);
		// Releasing the drag leaves edit mode.
		assertFalse(grid.isEditMode());
		order.findViewById(R.id.ordersave_button).performClick();
		assertTrue(order.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		// Hands the order screen's result back to Home through the recorded for-result intent,
		// which makes the guide reload in the new order.
		shadowOf(home).receiveResult(last.intent, Activity.RESULT_OK, new Intent());
		TestServer.waitFor(() -> titles(0).equals(titles(channel("2"))));
		assertEquals(titles(channel("3")), titles(1));
		assertEquals(titles(channel("1")), titles(2));
		assertEquals(titles(channel("4")), titles(3));

		// reopened, it shows the saved order; a drag then cancel, or back, keeps it
		order = openOrder();
		grid = (DynamicGridView) order.findViewById(R.id.allchannels_gridView);
		// A reopened order screen starts from the saved order.
		assertEquals("2 3 1 4", ids(grid, 4));
		drag(grid, 0, 1);
		// Dragging the first over the second swaps them, but cancel below discards the change.
		assertEquals("3 2 1 4", ids(grid, 4));
		order.findViewById(R.id.ordercancel_button).performClick();
		assertTrue(order.isFinishing());
		order = openOrder();
		grid = (DynamicGridView) order.findViewById(R.id.allchannels_gridView);
		// A long press enters edit mode; the first back press only leaves edit mode, and the
		// second one finishes the screen.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		order.onBackPressed();
		assertFalse(grid.isEditMode());
		assertFalse(order.isFinishing());
		order.onBackPressed();
		assertTrue(order.isFinishing());
		// Neither cancel nor back changed the stored order.
		assertEquals("2 3 1 4", ids(new DataBase(home).getOrderedChannels(), 4));

		// dragged a full row up, the channel takes that cell and the ones between shift on; save keeps that order
		order = openOrder();
		grid = (DynamicGridView) order.findViewById(R.id.allchannels_gridView);
		String[] was = ids(grid, 6).split(" ");
		// Dragging position 4 up to position 1 turns a b c d e f into a e b c d f.
		drag(grid, 4, 1);
		String moved = String.join(" ", was[0], was[4], was[1], was[2], was[3], was[5]);
		assertEquals(moved, ids(grid, 6));
		order.findViewById(R.id.ordersave_button).performClick();
		// Saving stores that moved order in the DataBase.
		assertEquals(moved, ids(new DataBase(home).getOrderedChannels(), 6));
	}

	@Test
	public void featuredThumbnailOpensItsEvent() throws Exception {
		open();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.topview_pager);
		JSONObject featured = (JSONObject) ask("getDestacados", null);
		// The click listeners are attached only once the featured data is bound, so this waits for
		// it.
		TestServer.waitFor(() -> page(pager, 0).findViewById(R.id.gthumb_one_imageView).hasOnClickListeners());
		// On page 0 the second thumbnail opens the second event of the "now" list.
		page(pager, 0).findViewById(R.id.gthumb_two_imageView).performClick();
		assertOpens(featured.getJSONArray("now").getJSONObject(1).getString("id_evento"));
		pager.setCurrentItem(2);
		// On page 2 the third thumbnail opens the third event of the "tomorrow" list.
		page(pager, 2).findViewById(R.id.gthumb_three_imageView).performClick();
		assertOpens(featured.getJSONArray("tomorrow").getJSONObject(2).getString("id_evento"));
	}

	@Test
	public void recycledGuideRowHoldsOnlyItsOwnProgramsAndLogo() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The row is bound first to a channel with a logo, then to one with none and no programs.
		View row = MyListsTest.rebound(new GuidesAdaptor(a, java.util.Arrays.asList(new ParrillaData("1", "Uno", MyListsTest.LOGO + "1.png", new ArrayList<ProgramData>()),
				new ParrillaData("2", "Dos", null, new ArrayList<ProgramData>()))), R.id.channelicon_imageView, MyListsTest.LOGO + "1.png");
		// After that second binding, the content row holds a single child, so no cells are kept
		// from the earlier channel.
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.content_tableRow)).getChildCount());
	}

	@Test
	public void leavingWhileTheGuideOrInspirationLoadsDropsTheirAnswers() throws Exception {
		final java.util.Set<Object> pending = java.util.concurrent.ConcurrentHashMap.newKeySet();
		// Tracks every request the Volley queue reports as queued until it reports it finished.
		MainApplication.getInstance().getRequestQueue().addRequestEventListener((r, e) -> {
			if (e == RequestQueue.RequestEvent.REQUEST_QUEUED)
				pending.add(r);
			else if (e == RequestQueue.RequestEvent.REQUEST_FINISHED)
				pending.remove(r);
		});
		signIn("10150000000000001");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_guide);
		// Opening guide and inspiration, then leaving for home at once, leaves their loads in
		// flight.
		shadowOf(home).clickMenuItem(R.id.menu_inspiration);
		shadowOf(home).clickMenuItem(R.id.menu_home);
		shadowOf(Looper.getMainLooper()).idle();
		// Passes only once every queued request has been reported finished.
		TestServer.waitFor(() -> pending.isEmpty());
	}

	@Test
	public void timeStripRedrawsOnceItKnowsItsWidth() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TimerLayout strip = new TimerLayout(home);
		((ViewGroup) home.findViewById(R.id.content_frame)).addView(strip);
		// Clears the invalidated flag set by adding the view, so only a redraw requested during
		// layout counts.
		shadowOf(strip).clearWasInvalidated();
		// Idling runs layout, which gives the strip its width.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(strip.getAccurateWidth() > 0);
		assertTrue(shadowOf(strip).wasInvalidated());
	}

	// ---- helpers ----

	private IntentForResult last;

	private void open() throws Exception {
		// A fresh HomeActivity each time; the guide is selected from its menu and the wait ends
		// once the first row exists.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_guide);
		TestServer.waitFor(() -> rows() != null && rows().getChildCount() > 0);
	}

	private OrderProfileChannelsActivity openOrder() {
		home.findViewById(R.id.orderchannels_textView).performClick();
		// Keeps the for-result intent so a test can later pass a result back to Home.
		last = shadowOf(home).getNextStartedActivityForResult();
		// visible() attaches the window so the grid lays out child views that drag can target.
		OrderProfileChannelsActivity order = Robolectric.buildActivity(OrderProfileChannelsActivity.class, last.intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return order;
	}

	/** Long-presses the first position, moves over the others in turn, releases. */
	private static void drag(DynamicGridView grid, int... positions) {
		// The long press starts edit mode on the first position's child view.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(positions[0]), positions[0], 0);
		assertTrue(grid.isEditMode());
		long t = SystemClock.uptimeMillis();
		for (int i = 1; i < positions.length; i++) {
			View to = grid.getChildAt(positions[i]);
			// Each move targets the centre of the child view at the next position; all events
			// share one timestamp t.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to.getLeft() + to.getWidth() / 2, to.getTop() + to.getHeight() / 2, 0));
		}
		// The ACTION_UP ends the drag; its coordinates are not used as a target.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the first n items in grid order; n larger than the grid's item count fails.
	 */
	private static String ids(DynamicGridView grid, int n) {
		List<ChannelData> l = new ArrayList<ChannelData>();
		for (int i = 0; i < n; i++)
			l.add((ChannelData) grid.getItemAtPosition(i));
		return ids(l, n);
	}

	/**
	 * Joins the first n channel ids with spaces, for example "2 3 1 4".
	 */
	private static String ids(List<ChannelData> l, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++)
			s.append(i > 0 ? " " : "").append(l.get(i).getChannelId());
		return s.toString();
	}

	private ViewGroup rows() {
		return (ViewGroup) home.findViewById(R.id.content_layout);
	}

	private View cell(int row, int i) {
		return ((ViewGroup) rows().getChildAt(row)).getChildAt(i);
	}

	private static String title(View cell) {
		return ((TextView) cell.findViewById(R.id.eventtitle_textView)).getText().toString();
	}

	private List<String> titles(int row) {
		List<String> l = new ArrayList<String>();
		// Returns an empty list while the row does not exist yet, so waitFor can poll before the
		// guide has loaded.
		if (rows().getChildCount() > row)
			for (int i = 0; i < ((ViewGroup) rows().getChildAt(row)).getChildCount(); i++)
				l.add(title(cell(row, i)));
		return l;
	}

	private static List<String> titles(JSONArray eventos) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < eventos.length(); i++)
			l.add(eventos.getJSONObject(i).getString("nombre_evento"));
		return l;
	}

	private List<String> titles(ParrillaData channel) {
		List<String> l = new ArrayList<String>();
		for (ProgramData p : channel.getPrograms())
			l.add(p.getTitle());
		return l;
	}

	private ParrillaData channel(String id) {
		for (ParrillaData p : new DataBase(home).getGuidesArray())
			if (p.getChannelID().equals(id))
				return p;
		// Fails the test when the stored guide has no channel with that id.
		throw new AssertionError("no channel " + id);
	}

	private List<String> cells(boolean only_visible) {
		List<String> l = new ArrayList<String>();
		// Walks every cell of every row, optionally keeping only those currently VISIBLE.
		for (int r = 0; r < rows().getChildCount(); r++)
			for (int i = 0; i < ((ViewGroup) rows().getChildAt(r)).getChildCount(); i++)
				if (!only_visible || cell(r, i).getVisibility() == View.VISIBLE)
					l.add(title(cell(r, i)));
		return l;
	}

	private List<String> visible() {
		return cells(true);
	}

	private List<String> all() {
		return cells(false);
	}

	private Map<String, String> categories() {
		Map<String, String> m = new HashMap<String, String>();
		// Maps each title to its category; when a title appears twice, the last program read wins.
		for (ParrillaData c : new DataBase(home).getGuidesArray())
			for (ProgramData p : c.getPrograms())
				m.put(p.getTitle(), p.getCategoryID());
		return m;
	}

	private static String title(ListView list, int i) {
		// Builds a fresh item view from the adapter, with no recycled view, to read its title.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_textView)).getText().toString();
	}

	private static void click(ListView list, int i) {
		// Clicks with a freshly built item view, then idles so the click's posted work runs.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View popup() {
		// The most recently shown popup window of the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static View page(ViewPager pager, int position) {
		// Idles first so the pager's pages have views before one is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	private void assertOpens(String id_evento) {
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(id_evento, in.getStringExtra("id_evento"));
	}

	private void draw() {
		View root = home.getWindow().getDecorView();
		// Draws the whole window onto a bitmap the size of the decor view.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
	}


	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
	}

	/**
	 * Parses the time as UTC but reads the hour, minute and second in the default time zone, so
	 * the seconds are local; for example, "2024-05-03 20:00:00" in a UTC+2 zone gives 79200 + 0 =
	 * 22:00, that is 79200.
	 */
	private static long secondOfDay(String utc) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		Calendar c = Calendar.getInstance();
		c.setTime(f.parse(utc));
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	private static JSONArray guide(String date) throws Exception {
		// The backend's guide for one day, one entry per channel with its "eventos" array.
		return ((JSONObject) ask("getParrilla", new JSONObject().put("fechaInicial", date))).getJSONArray("parrilla");
	}

}
