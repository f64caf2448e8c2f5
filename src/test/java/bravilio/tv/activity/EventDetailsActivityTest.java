/*
 * Drives EventDetailsActivity under Robolectric against TestServer, checking that each action on
 * an event (comment, check-in, alarm, calendar, like, favourite, rating, not-interested,
 * recommend, share) changes both the screen's event_info_global and what the server reports back.
 * A test reaches the screen either straight by intent through show, or through HomeActivity with
 * open, which also sets the shared id field that comment and the server lookups read. Popups are
 * taken from the application's latest popup window, and toggles are flipped only after the main
 * looper has idled for a second. Server state is read back through ask and answer, which turn key,
 * value varargs into a JSON parameter object.
 */
package bravilio.tv.activity;

import static bravilio.tv.TestServer.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.adaptor.BravilioFriendsSelectionAdapter;
import bravilio.tv.adaptor.CommentsAdaptor;
import bravilio.tv.object.CommentData;
import bravilio.tv.object.FriendData;
import bravilio.tv.object.NextEventData;
import bravilio.tv.utility.TimeHelper;
import calendar.CalendarStandIn;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {

	/**
	 * The screen under test, replaced on each show call; list, mark and the waits read this field,
	 * so they always act on the most recently shown event.
	 */
	private EventDetailsActivity event;
	/**
	 * Event id of the shown screen, set by open from the intent Home started or directly by the
	 * first test; comment and the find lookups filter on it.
	 */
	private String id;

	@Before
	public void setUp() throws Exception {
		// Only the server is started here; signing in is left to each test, so
		// likeAsksForSignInThenLikesAndUnlikes can act signed out first.
		TestServer.start();
	}

	@Test
	public void showsTheEventWithShowingsNewsCategoriesAndApps() throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole seed
		// file as one token.
		JSONArray progs = new JSONObject(new Scanner(getClass().getResourceAsStream("/backend/seed.json"), "UTF-8").useDelimiter("\\A").next())
				.getJSONArray("programas");
		// Walks to the first programme that has news, so the news list checked below is not empty;
		// getJSONObject throws if no programme has any.
		int p = 0;
		while (!progs.getJSONObject(p).has("noticias"))
			p++;
		// Takes the first search result for that title; the news assertions hold only if that
		// result is the programme picked from the seed.
		id = ((JSONArray) answer("buscarEventos", "texto", progs.getJSONObject(p).getString("titulo"))).getJSONObject(0).getString("id_evento");
		show(new Intent().putExtra("id_evento", id));
		JSONObject e = ask("getEvento", "id_evento", id);
		assertEquals(e.getString("titulo"), text(event.findViewById(R.id.eventtitle_textview)));
		TimeHelper th = new TimeHelper(event);
		// fecha_inicio is given in UTC; running it through the same TimeHelper the screen uses
		// makes the expected strings follow whatever format the screen applies.
		String start = th.fmtUTCtoGMT(e.getString("fecha_inicio"));
		assertEquals(th.formatDeEventTime(start), text(event.findViewById(R.id.eventstart_textView)));
		assertEquals(th.getPstatus(start, th.fmtUTCtoGMT(e.getString("fecha_fin"))), text(event.findViewById(R.id.eventstatus_textView)));
		assertEquals(e.getString("descripcion"), text(event.findViewById(R.id.descripcion_textView)));
		assertEquals(e.getJSONArray("imagenes").length(), ((ViewPager) event.findViewById(R.id.pager_eventimages)).getAdapter().getCount());
		// Only the first image's source is compared, the one shown while the pager sits on its
		// first page.
		assertEquals("Fuente : " + e.getJSONArray("imagenes").getJSONObject(0).getString("fuente"), text(event.findViewById(R.id.eventimgsource_textView)));
		assertEquals(e.isNull("puntuacion_media") ? "Sin valoraciones" : "Valoración media", text(event.findViewById(R.id.ratingstatus_textView)));

		// list opens the popup behind the action icon and returns the list inside it, so these
		// counts are read from the popups.
		assertEquals(e.getJSONArray("otros_horarios").length(), list(R.id.actionschedules_imageView, R.id.schedules_listview).getCount());
		assertEquals(e.getJSONArray("categorias").length(), list(R.id.actioncategory_imageView, R.id.categories_listview).getCount());
		ListView news = list(R.id.actionnews_imageView, R.id.related_listview);
		assertEquals(e.getJSONArray("noticias").length(), news.getCount());
		// getView builds a new row rather than using one on screen; clicking it must start an
		// activity whose data is the first news link.
		news.getAdapter().getView(0, null, news).performClick();
		assertEquals(e.getJSONArray("noticias").getJSONObject(0).getString("enlace"), shadowOf(event).getNextStartedActivity().getDataString());
		JSONArray apps = e.getJSONObject("apps").getJSONArray("patrocinadas");
		// At most four sponsored apps are laid out: six apps give four children, two apps give
		// two.
		assertEquals(Math.min(4, apps.length()), ((android.view.ViewGroup) event.findViewById(R.id.sponsored_onelistlayout)).getChildCount());
		((android.view.ViewGroup) event.findViewById(R.id.sponsored_onelistlayout)).getChildAt(0).performClick();
		assertEquals(apps.getJSONObject(0).getString("url"), shadowOf(event).getNextStartedActivity().getDataString());

		// A second screen for id 99 must show the load-failure text in its empty layout instead of
		// the main content.
		final EventDetailsActivity unknown = Robolectric.buildActivity(EventDetailsActivity.class,
				new Intent().putExtra("id_evento", "99")).setup().get();
		TestServer.waitFor(() -> unknown.findViewById(R.id.empty_layout).isShown());
		assertEquals(unknown.getString(R.string.unable_to_load_data), text(unknown.findViewById(R.id.empty_textView)));
	}

	@Test
	public void commentsListedThenPostedCommentIsListed() throws Exception {
		signIn("10150000000000001");
		// Captures the URLs the app requests from here on, checked at the end of the test.
		List<String> urls = TestServer.requestedUrls();
		// Picks a next-programmes row whose event has no comments yet, so the popup starts empty
		// and the count after posting is exactly 1.
		open(false, x -> ask("getComentarios", "id", x).getInt("total") == 0);
		final ListView comments = list(R.id.actioncomment_imageView, R.id.comments_listview);
		final View content = popup().getContentView();
		TestServer.waitFor(() -> content.findViewById(R.id.comments_empty_layout).isShown());
		// The text in the empty state opens the editor; popup() is called again afterwards because
		// the latest popup window may now be another one.
		content.findViewById(R.id.actioncomment_textView).performClick();
		((EditText) popup().getContentView().findViewById(R.id.newcomment_editText)).setText("Buenísimo");
		popup().getContentView().findViewById(R.id.commentsave_button).performClick();
		// Waits on the screen's own flag, which is set once the post has gone through.
		TestServer.waitFor(() -> event.event_info_global.getCommented() == 1);

		// The waits below read comments and content found before posting, so they pass only if
		// reopening shows the same popup views with the reloaded list.
		event.findViewById(R.id.actioncomment_imageView).performClick();
		TestServer.waitFor(() -> comments.getCount() == 1);
		assertFalse(content.findViewById(R.id.comments_empty_layout).isShown());
		assertEquals("1 comentarios", text(content.findViewById(R.id.countcomments_textView)));
		assertEquals("Buenísimo", text(comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_textView)));
		// No request may go to operacion.php over plain http; the URL list is put in the failure
		// message.
		assertTrue(urls.toString(), urls.stream().noneMatch(u -> u.startsWith("http://") && u.contains("/operacion.php")));
	}

	@Test
	public void checkInWhileAiringAndUndoNotBeforeItStarts() throws Exception {
		signIn("10150000000000001");
		// Takes the first row starting more than two minutes from now: "yyyy-MM-dd HH:mm:ss"
		// becomes ISO by swapping the space for T and is read as UTC, so a 20:00 UTC start fits
		// only before 19:58 UTC.
		open(false, x -> LocalDateTime.parse(ask("getEvento", "id_evento", x).getString("fecha_inicio").replace(' ', 'T'))
				.toInstant(ZoneOffset.UTC).toEpochMilli() > System.currentTimeMillis() + 120000);
		event.findViewById(R.id.actioncheck_imageView).performClick();
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// A check-in on an event that has not started is refused with this dialog text.
		assertEquals(event.getString(R.string.only_you_can_do_in_check), text(dialog.findViewById(android.R.id.message)));

		// The second open takes the first featured "now" card, an airing event, and replaces event
		// and id.
		open(true, x -> true);
		event.findViewById(R.id.actioncheck_imageView).performClick();
		View v = popup().getContentView();
		// Flipping turns check-in on and must reveal the main layout holding the comment box.
		flip(v, R.id.checkinsettingsToggle);
		assertTrue(v.findViewById(R.id.main_layout).isShown());
		((EditText) v.findViewById(R.id.checkcomment_editText)).setText("En el sofá");
		v.findViewById(R.id.savechecked_button).performClick();
		TestServer.waitFor(() -> event.event_info_global.getChecked() == 1);
		assertEquals("En el sofá", find(ask("getCheckins").getJSONArray("checkins"), id).getString("mensaje"));

		// v is the content of the earlier popup; the test relies on the action showing that same
		// view again, and this flip turns check-in off.
		event.findViewById(R.id.actioncheck_imageView).performClick();
		flip(v, R.id.checkinsettingsToggle);
		v.findViewById(R.id.savechecked_button).performClick();
		TestServer.waitFor(() -> event.event_info_global.getChecked() == 0);
		// find returns null when no entry carries this id.
		assertNull(find(ask("getCheckins").getJSONArray("checkins"), id));
	}

	@Test
	public void alarmSchedulesTheNotificationAndRemovalCancelsIt() throws Exception {
		signIn("10150000000000001");
		open(false, x -> true);
		event.findViewById(R.id.actionalarm_imageView).performClick();
		View v = popup().getContentView();
		((Spinner) v.findViewById(R.id.alerttype_spinner)).setSelection(1);
		((Spinner) v.findViewById(R.id.alerttime_spinner)).setSelection(2);
		flip(v, R.id.alarmsettingsToggle);
		v.findViewById(R.id.alarmsave_button).performClick();
		TestServer.waitFor(() -> event.event_info_global.haveAlert());
		assertEquals("programa", event.event_info_global.getAlertType());
		assertEquals("30", find(ask("getAlertas", "pagina", "0").getJSONArray("alertas"), id).getString("antelacion"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) event.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		TimeHelper th = new TimeHelper(event);
		// The alarm is due 30 minutes before the start: trigger = start in ms − 30 × 60000, i.e.
		// start − 1,800,000 ms.
		assertEquals(th.getTimeinMilisecs(event.event_info_global.getStartDate()) - 30 * 60000, alarm.getTriggerAtMs());
		// Sends the PendingIntent by hand, then drains the main looper so the receiver posts the
		// notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) event.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the event id read as a number, so id must parse as an int.
		Notification n = shadowOf(nm).getNotification(Integer.parseInt(id));
		assertEquals("30 minutos para que empiece " + event.event_info_global.getTitle(), shadowOf(n).getContentTitle());
		assertEquals(id, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id_evento"));

		// Reopening, flipping off and saving must cancel the alarm, clear the notification and
		// remove the alert on the server.
		event.findViewById(R.id.actionalarm_imageView).performClick();
		flip(v, R.id.alarmsettingsToggle);
		v.findViewById(R.id.alarmsave_button).performClick();
		TestServer.waitFor(() -> !event.event_info_global.haveAlert());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(shadowOf(nm).getNotification(Integer.parseInt(id)));
		assertNull(find(ask("getAlertas", "pagina", "0").getJSONArray("alertas"), id));
	}

	@Test
	public void addsBackToBackShowsToTheCalendarEachOnce() throws Exception {
		// Registers CalendarStandIn for the calendar authority, so both the inserts and the final
		// query go to it.
		Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
		// The first channel of today's grid; its first two shows must be back to back.
		JSONArray shows = ask("getParrilla", "fechaInicial", LocalDate.now().toString()).getJSONArray("parrilla")
				.getJSONObject(0).getJSONArray("eventos");
		assertEquals(shows.getJSONObject(0).getString("fin"), shows.getJSONObject(1).getString("inicio"));
		// Show 0 is saved twice and show 1 once: the inner loop runs 2 − s times, so s=0 does
		// i=0,1 and s=1 does i=0. Only the first pass ticks the checkbox, later ones just save
		// again, yet only two calendar rows may result.
		for (int s = 0; s < 2; s++) {
			show(new Intent().putExtra("id_evento", shows.getJSONObject(s).getString("id")));
			for (int i = 0; i < 2 - s; i++) {
				event.findViewById(R.id.actioncalender_imageView).performClick();
				View v = popup().getContentView();
				if (i == 0) {
					flip(v, R.id.alertsettingsToggle);
					v.findViewById(R.id.calender_checkBox).performClick();
				}
				v.findViewById(R.id.alertsave_button).performClick();
			}
		}
		Cursor c = event.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
		assertEquals(2, c.getCount());
		// Rows are compared with shows in grid order, so the provider must return them in
		// insertion order.
		for (int s = 0; s < 2; s++) {
			c.moveToNext();
			assertEquals(shows.getJSONObject(s).getString("nombre_evento"), c.getString(c.getColumnIndex(CalendarContract.Events.TITLE)));
		}
		c.close();
	}

	@Test
	public void addsBackToBackShowingsOfOneProgrammeEachOnce() throws Exception {
		Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
		JSONArray channels = ask("getParrilla", "fechaInicial", LocalDate.now().toString()).getJSONArray("parrilla");
		JSONObject a = null, b = null;
		// Scans channel after channel until two neighbouring shows share a name; getJSONObject
		// throws once the channels run out without a match.
		for (int c = 0; b == null; c++) {
			JSONArray shows = channels.getJSONObject(c).getJSONArray("eventos");
			for (int s = 1; b == null && s < shows.length(); s++)
				if (shows.getJSONObject(s).getString("nombre_evento").equals(shows.getJSONObject(s - 1).getString("nombre_evento"))) {
					a = shows.getJSONObject(s - 1);
					b = shows.getJSONObject(s);
				}
		}
		assertEquals(a.getString("fin"), b.getString("inicio"));
		for (JSONObject e : new JSONObject[] {a, b}) {
			show(new Intent().putExtra("id_evento", e.getString("id")));
			event.findViewById(R.id.actioncalender_imageView).performClick();
			View v = popup().getContentView();
			flip(v, R.id.alertsettingsToggle);
			v.findViewById(R.id.calender_checkBox).performClick();
			v.findViewById(R.id.alertsave_button).performClick();
		}
		Cursor c = event.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
		// Two calendar entries must exist even though both showings share a name and touch in
		// time.
		assertEquals(2, c.getCount());
		c.close();
	}

	@Test
	public void likeAsksForSignInThenLikesAndUnlikes() throws Exception {
		open(false, x -> true);
		event.findViewById(R.id.actioninspiration_imageView).performClick();
		// Signed out, the like icon starts ProfileActivity instead of opening a popup.
		assertEquals(ProfileActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
		signIn("10150000000000001");
		// With a share layout and a message, mark turns the like on with that text.
		mark(R.id.actioninspiration_imageView, R.id.likesettingsToggle, R.id.likeshare_layout, R.id.likesave_button, "Me encanta");
		TestServer.waitFor(() -> event.event_info_global.getLiked() == 1);
		assertEquals("Me encanta", comment("me_gusta").getString("texto"));
		// With share 0 and no message, mark only flips and saves, turning the like off.
		mark(R.id.actioninspiration_imageView, R.id.likesettingsToggle, 0, R.id.likesave_button, null);
		TestServer.waitFor(() -> event.event_info_global.getLiked() == 0);
		assertNull(comment("me_gusta"));
	}

	@Test
	public void favoriteWithMessageAndUnfavorite() throws Exception {
		signIn("10150000000000001");
		open(false, x -> true);
		mark(R.id.actionfav_imageView, R.id.favsettingsToggle, R.id.share_layout, R.id.favsave_button, "Para el finde");
		TestServer.waitFor(() -> event.event_info_global.getFavorite() == 1);
		assertEquals("Para el finde", comment("favorito").getString("texto"));
		mark(R.id.actionfav_imageView, R.id.favsettingsToggle, 0, R.id.favsave_button, null);
		TestServer.waitFor(() -> event.event_info_global.getFavorite() == 0);
		assertNull(comment("favorito"));
	}

	@Test
	public void rateShowsOwnAndAverageAfterReload() throws Exception {
		signIn("10150000000000001");
		open(false, x -> true);
		event.findViewById(R.id.actionrate_layout).performClick();
		((SeekBar) popup().getContentView().findViewById(R.id.rating_seekBar)).setProgress(7);
		popup().getContentView().findViewById(R.id.ratingsave_button).performClick();
		TestServer.waitFor(() -> text(event.findViewById(R.id.myrating_textView)).equals("Tu puntuación: 7"));
		// After rating, the overall figure shown must equal the server's new average as a string.
		assertEquals(ask("getEvento", "id_evento", id).getString("puntuacion_media"), text(event.findViewById(R.id.overallrating_textView)));
	}

	@Test
	public void notInterestedAndBack() throws Exception {
		signIn("10150000000000001");
		open(false, x -> true);
		assertEquals("No me interesa", text(event.findViewById(R.id.intrested_textView)));
		event.findViewById(R.id.actionintrested_layout).performClick();
		TestServer.waitFor(() -> event.event_info_global.getDislike() == 1);
		assertEquals(1, ask("getEvento", "id_evento", id).getInt("dislike"));
		// The label swaps to the opposite wording once the event is marked as not interesting.
		assertEquals("Me interesa", text(event.findViewById(R.id.intrested_textView)));
		event.findViewById(R.id.actionintrested_layout).performClick();
		TestServer.waitFor(() -> event.event_info_global.getDislike() == 0);
	}

	@Test
	public void recommendPostsOnCheckedFriendsWalls() throws Exception {
		signIn("10150000000000001");
		open(false, x -> true);
		final ListView friends = list(R.id.actionprofile_imageView, R.id.friends_listview);
		final JSONArray all = (JSONArray) answer("getAmigosBravilio");
		// At least two friends are required, and the popup must list every one of them.
		assertTrue(all.length() > 1);
		TestServer.waitFor(() -> friends.getCount() == all.length());
		friends.getAdapter().getView(0, null, friends).performClick();
		// Idling lets the row's click handler run before the checked flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((FriendData) friends.getAdapter().getItem(0)).isChecked());
		View v = popup().getContentView();
		((EditText) v.findViewById(R.id.comment_editText)).setText("Tienes que verlo");
		// The log is cleared, so exactly one "App Notifications" entry must come from this
		// recommendation.
		ShadowLog.clear();
		v.findViewById(R.id.share_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("App Notifications").size());
	}

	@Test
	public void shareHandsTheContentOnToFacebookAndTwitter() throws Exception {
		signIn("10150000000000001");
		open(false, x -> true);
		event.findViewById(R.id.actionshare_imageView).performClick();
		View v = popup().getContentView();
		flip(v, R.id.fbsettingsToggle);
		flip(v, R.id.twsettingsToggle);
		v.findViewById(R.id.share_button).performClick();
		String title = event.event_info_global.getTitle();
		// Started activities come out in order: the tweet first, then the post; no third may
		// follow.
		Intent tweet = shadowOf(event).getNextStartedActivity(), post = shadowOf(event).getNextStartedActivity();
		assertEquals(title, post.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(title));
		assertNull(shadowOf(event).getNextStartedActivity());
	}

	@Test
	public void recycledRowsDropThePreviousPicture() throws Exception {
		// A plain Activity serves as the context; with a null url, rebound checks only that
		// rebinding a row drops the previous picture.
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		MyListsTest.rebound(new CommentsAdaptor(a, Arrays.asList(new CommentData("comentario", "1", "11", "Ana", "Ruiz", "Hola"),
				new CommentData("comentario", "2", "12", "Luis", "Gil", "Adiós"))), R.id.thumb_imageview, null);
		MyListsTest.rebound(new BravilioFriendsSelectionAdapter(a, Arrays.asList(new FriendData("11", "Ana", "", "50"), new FriendData("12", "Luis", "", "50"))),
				R.id.profile_imageView, null);
	}

	/** Opens a mark popup, flips its toggle, writes the message when given, saves. */
	private void mark(int action, int toggle, int share, int save, String message) {
		event.findViewById(action).performClick();
		View v = popup().getContentView();
		flip(v, toggle);
		if (message != null) {
			// The share layout must be showing after the flip before the message can be typed.
			assertTrue(v.findViewById(share).isShown());
			((EditText) v.findViewById(share).findViewById(R.id.comment_edittext)).setText(message);
		}
		v.findViewById(save).performClick();
	}

	/** The signed-in user's entry of that kind among the event's comments, or null. */
	private JSONObject comment(String tipo) throws Exception {
		// Only the first page (pagina 0) of comments is searched.
		JSONArray l = ask("getComentarios", "id", id, "pagina", "0").getJSONArray("comentarios");
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).getString("tipo").equals(tipo) && l.getJSONObject(i).getString("id_facebook").equals("10150000000000001"))
				return l.getJSONObject(i);
		return null;
	}

	/** Opens Home, then the first featured "now" card (airing) or the first next-programmes row that fits. */
	private void open(boolean airing, final Check fits) throws Exception {
		// A new Home screen is built on each call, so open always starts from its first items.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		if (airing) {
			final ViewPager pager = (ViewPager) home.findViewById(R.id.pager_one);
			TestServer.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
			// Idling lets the pager's first fragment create its view before it is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.main_layout).performClick();
		} else {
			final ListView list = (ListView) home.findViewById(R.id.nextevents_listView);
			TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			int i = 0;
			// Asks fits about each row in turn, each call possibly querying the server; running
			// past the last row throws.
			while (!fits.test(((NextEventData) list.getAdapter().getItem(i)).getEventId()))
				i++;
			// Home must answer the click by starting the details screen, whose intent is taken
			// below.
			list.performItemClick(null, i, 0);
		}
		Intent in = shadowOf(home).getNextStartedActivity();
		id = in.getStringExtra("id_evento");
		show(in);
	}

	private void show(Intent in) throws Exception {
		event = Robolectric.buildActivity(EventDetailsActivity.class, in).setup().get();
		// Waits until main_layout is visible, i.e. until the event has loaded.
		TestServer.waitFor(() -> event.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
	}

	/**
	 * Lets the row test throw checked exceptions from server calls, which
	 * java.util.function.Predicate does not allow.
	 */
	interface Check {
		boolean test(String id_evento) throws Exception;
	}

	private ListView list(int action, int list) {
		event.findViewById(action).performClick();
		// Idling lets the popup's content be laid out before the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) popup().getContentView().findViewById(list);
	}

	private static void flip(View popup, int toggle) {
		// Runs tasks posted up to one second ahead before the click, so the popup has settled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The click goes to the inner R.id.layout inside the toggle view, not to the toggle
		// itself.
		popup.findViewById(toggle).findViewById(R.id.layout).performClick();
	}

	private static PopupWindow popup() {
		// The latest popup in the whole application; if a click opened none, the previous one is
		// returned.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static JSONObject find(JSONArray items, String id_evento) throws Exception {
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString("id_evento").equals(id_evento))
				return items.getJSONObject(i);
		return null;
	}


	/** What the backend replacement answers this user for an operation, its parameters given as key, value pairs. */
	private static JSONObject ask(String op, String... param) throws Exception {
		return (JSONObject) answer(op, param);
	}

	/**
	 * Parameters go in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException. The
	 * answer is returned untyped because some operations answer with an array.
	 */
	private static Object answer(String op, String... param) throws Exception {
		JSONObject params = new JSONObject();
		for (int i = 0; i < param.length; i += 2)
			params.put(param[i], param[i + 1]);
		return TestServer.ask(op, params);
	}
}
