/*
 * Drives the Profile screen under Robolectric against the local TestServer backend, reaching it
 * the way a user does, through Home's menu. Each test either taps a Facebook or Twitter sign-in
 * button or signs in up front with TestServer.signIn. It then waits in waitProfile until the
 * profile panel shows the expected name and friend count. It then checks what the app wrote to the
 * "bravilio.tv" shared preferences and what the backend now holds, read back with ask. Other cases
 * follow into the profile-info editor, the friends screen, sign-out and the teardown of the
 * profile tracker; setUp starts the server before every test.
 */
package bravilio.tv.activity;

import static bravilio.tv.TestServer.ask;
import static bravilio.tv.TestServer.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.utility.AuthUtility;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	/**
	 * The same preferences file the app keeps its login state in; read back by assertions, and
	 * written directly by one test to flip is_login.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestServer.start();
		// Looked up again in every setUp because Robolectric gives each test its own application
		// instance.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE);
	}

	@Test
	public void facebookSignInShowsProfileAndTopFriends() throws Exception {
		ProfileActivity profile = openProfile();
		// Before any sign-in the login panel is on screen and AuthUtility reports no auth login.
		assertTrue(profile.findViewById(R.id.login_layout).isShown());
		assertFalse(AuthUtility.isAuthLogin(profile));

		// The request log is taken before the click; the last assertion checks that none of its
		// entries is a plain-http call to operacion.php.
		List<String> urls = TestServer.requestedUrls();
		profile.findViewById(R.id.fb_button_layout).performClick();
		// Blocks until the main panel shows the Facebook account's name with 4 friends in its grid
		// and the friends loader gone.
		waitProfile(profile, "Ana Prueba", 4);
		// A Facebook sign-in stores login_type 20, while the Twitter test below expects 10; the
		// default 0 would mean nothing was stored.
		assertEquals(20, prefs.getInt("login_type", 0));
		assertEquals("10150000000000001", prefs.getString("facebook_id", null));
		assertEquals("Ana Prueba", prefs.getString("facebook_name", null));
		// registrarInfoUsuario stored the account's e-mail
		assertEquals("ana.prueba@example.com", ((JSONObject) ask("getPerfil")).getJSONObject("datos_personales").getString("email"));
		assertTrue(AuthUtility.isAuth(profile));
		// Signing in updates this screen in place: no other activity is started.
		assertEquals(null, shadowOf(profile).getNextStartedActivity());
		assertTrue(urls.toString(), urls.stream().noneMatch(u -> u.startsWith("http://") && u.contains("/operacion.php")));
	}

	@Test
	public void twitterSignInShowsProfileAndTopFriends() throws Exception {
		ProfileActivity profile = openProfile();
		profile.findViewById(R.id.tw_button_layout).performClick();
		// The Twitter account shows its screen name and 3 friends.
		waitProfile(profile, "ana_prueba", 3);
		assertEquals(10, prefs.getInt("login_type", 0));
		assertEquals("20150000000000001", prefs.getString("twitter_id", null));
		// The backend profile lists twitter as the type of its first linked account.
		assertEquals("twitter", ((JSONObject) ask("getPerfil")).getJSONArray("accounts").getJSONObject(0).getString("type"));
	}

	@Test
	public void signOutBringsBackTheLoginPanel() throws Exception {
		// Signing in on the backend first makes Profile open already logged in, so waitProfile
		// sees the main panel without any button click.
		signIn("10150000000000001");
		ProfileActivity profile = openProfile();
		waitProfile(profile, "Ana Prueba", 4);
		// Logout swaps the panels back on this screen and also starts ProfileActivity again, as
		// the last assertion checks.
		profile.findViewById(R.id.actionlogout_layout).performClick();
		assertTrue(profile.findViewById(R.id.login_layout).isShown());
		assertFalse(profile.findViewById(R.id.main_layout).isShown());
		assertFalse(AuthUtility.isAuth(profile));
		assertEquals(ProfileActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileInfoIsFilledSavedAndShownAgain() throws Exception {
		// a stand-in Facebook account of its own, signed in through the Profile screen
		System.setProperty("bravilio.facebook.id", "10150000000000701");
		// The system property selects which Facebook id the sign-in uses; it is cleared in finally
		// so a failed wait cannot carry it into later tests.
		ProfileActivity profile = openProfile();
		try {
			profile.findViewById(R.id.fb_button_layout).performClick();
			// This account has no friends on the backend, so the grid is expected to be empty.
			waitProfile(profile, "Ana Prueba", 0);
		} finally {
			System.clearProperty("bravilio.facebook.id");
		}
		// The profile action starts the info editor; its intent is kept and reused to build both
		// editor instances below.
		profile.findViewById(R.id.actionprofile_layout).performClick();
		Intent in = shadowOf(profile).getNextStartedActivity();
		List<String> urls = TestServer.requestedUrls();
		final ProfileinfoActivity info = Robolectric.buildActivity(ProfileinfoActivity.class, in).setup().get();
		// The first name is filled only once the editor's load from the backend has answered.
		TestServer.waitFor(() -> text(info, R.id.fname_editText).equals("Ana"));
		assertEquals("Prueba", text(info, R.id.lname_editText));

		((EditText) info.findViewById(R.id.city_editText)).setText("Bilbao");
		((EditText) info.findViewById(R.id.yt_editText)).setText("youtube.example/ana");
		((Spinner) info.findViewById(R.id.privacycheckins_Spinner)).setSelection(2);
		// Saving finishes the editor once the backend accepts the data.
		info.findViewById(R.id.saveprofile_textView).performClick();
		TestServer.waitFor(() -> info.isFinishing());
		assertTrue(urls.toString(), urls.stream().noneMatch(u -> u.startsWith("http://") && u.contains("/operacion.php")));

		final ProfileinfoActivity again = Robolectric.buildActivity(ProfileinfoActivity.class, in).setup().get();
		TestServer.waitFor(() -> text(again, R.id.city_editText).equals("Bilbao"));
		assertEquals("http://youtube.example/ana", text(again, R.id.yt_editText));
		assertEquals(2, ((Spinner) again.findViewById(R.id.privacycheckins_Spinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) again.findViewById(R.id.privacyprofile_Spinner)).getSelectedItemPosition());
	}

	@Test
	public void friendsListAndInvite() throws Exception {
		signIn("10150000000000001");
		ProfileActivity profile = openProfile();
		waitProfile(profile, "Ana Prueba", 4);
		profile.findViewById(R.id.actionfriends_layout).performClick();
		// The friends action starts FriendsActivity, which is built from the intent Profile fired.
		final FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		final GridView grid = (GridView) friends.findViewById(R.id.bfriends_listview);
		// The grid fills asynchronously; 4 matches the friend count the profile screen showed for
		// this account.
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals("Lucía Martín", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.title_textView)).getText().toString());
		assertFalse(friends.findViewById(R.id.bfriends_empty_layout).isShown());

		// The Facebook invite on the friends screen fires an ACTION_SEND whose text is an https
		// link.
		friends.findViewById(R.id.fb_button_layout).performClick();
		Intent send = shadowOf(friends).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
	}

	@Test
	public void noFriendsShowsEmptyTexts() throws Exception {
		// An account the backend knows with no friends, so both screens must show the
		// empty-friends text.
		signIn("10150000000000702");
		ProfileActivity profile = openProfile();
		waitProfile(profile, "Ana Prueba", 0);
		TestServer.waitFor(() -> profile.findViewById(R.id.bfriends_empty_textView).isShown());
		assertEquals(profile.getString(R.string.non_of_friends_are_using_bravilio), text(profile, R.id.bfriends_empty_textView));

		((android.widget.RadioButton) profile.findViewById(R.id.vertodos_radioButton)).setChecked(true);
		// Checking the "see all" radio button starts FriendsActivity, which shows the same empty
		// text.
		final FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> friends.findViewById(R.id.bfriends_empty_textView).isShown());
		assertEquals(profile.getString(R.string.non_of_friends_are_using_bravilio), text(friends, R.id.bfriends_empty_textView));
	}

	@Test
	public void profileInfoSaveAnsweredWithAnErrorStaysOpenAndSaysSo() throws Exception {
		signIn("10150000000000001");
		// Built with no intent; a non-null profile_info shows that the load has answered.
		final ProfileinfoActivity info = Robolectric.buildActivity(ProfileinfoActivity.class).setup().get();
		TestServer.waitFor(() -> info.profile_info != null);
		// signed out meanwhile, the backend answers the save with its error message
		prefs.edit().putBoolean("is_login", false).commit();
		// With is_login now false, the backend answers the save with an error instead of storing
		// it.
		info.findViewById(R.id.saveprofile_textView).performClick();
		// Waits for either outcome so a wrongly finishing editor ends the wait too; the asserts
		// then require it open with the backend's message as a toast.
		TestServer.waitFor(() -> info.isFinishing() || !info.findViewById(R.id.loader_layout).isShown());
		assertFalse(info.isFinishing());
		assertEquals("Es necesario iniciar sesión", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileTrackerStopsWhenTheScreenIsDestroyedWithoutBack() throws Exception {
		// setup() takes the activity through create, start and resume before the tracker is
		// swapped in.
		ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
		final boolean[] stopped = {false};
		// Reflection replaces the private profileTracker with one that only records stopTracking,
		// so the test sees whether teardown stops it.
		java.lang.reflect.Field f = ProfileActivity.class.getDeclaredField("profileTracker");
		f.setAccessible(true);
		f.set(c.get(), new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
			}

			@Override
			public void stopTracking() {
				stopped[0] = true;
			}
		});
		// Pause, stop and destroy with no back press must still reach stopTracking.
		c.pause().stop().destroy();
		assertTrue(stopped[0]);
	}

	/** From the app's start: Home's menu opens Profile. */
	private ProfileActivity openProfile() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_profile);
		Intent in = shadowOf(home).getNextStartedActivity();
		// Checks that the menu item really targets Profile before building the activity from that
		// intent.
		assertEquals(ProfileActivity.class.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(ProfileActivity.class, in).setup().get();
	}

	/**
	 * Polls through TestServer.waitFor until all four conditions hold at once (main panel shown,
	 * name matches, grid count equals friends, friends loader hidden), then requires the login
	 * panel hidden.
	 */
	private static void waitProfile(final ProfileActivity profile, final String name, final int friends) throws Exception {
		final GridView grid = (GridView) profile.findViewById(R.id.friends_listview);
		TestServer.waitFor(() -> profile.findViewById(R.id.main_layout).isShown() && text(profile, R.id.profilename_textView).equals(name)
				&& grid.getAdapter().getCount() == friends && !profile.findViewById(R.id.bfriends_loader_layout).isShown());
		assertFalse(profile.findViewById(R.id.login_layout).isShown());
	}

	private static String text(Activity a, int id) {
		// Casts to TextView, so it fails with ClassCastException if the id names any other kind of
		// view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
