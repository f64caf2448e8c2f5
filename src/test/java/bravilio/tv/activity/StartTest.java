/*
 * Checks app start-up and the theme restart. The launcher activity is SplashActivity, which after
 * a delay starts HomeActivity with HomeFragment in its content frame and finishes itself.
 * Switching theme from Home's menu stores the dark flag, finishes Home and restarts through the
 * splash with the skip_splash action, which goes straight to Home in the dark theme.
 */
package bravilio.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import bravilio.tv.R;
import bravilio.tv.TestServer;
import bravilio.tv.fragment.HomeFragment;
import bravilio.tv.utility.ThemeHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void launcherShowsSplashThenHostWithHome() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("bravilio.tv");
		// Resolves the launcher intent through the package manager and takes its first match.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
		assertEquals(SplashActivity.class.getName(), launcher);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Nothing is started while the splash delay is still running.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advancing the main looper by 2 seconds runs the splash's delayed start of Home.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}

	@Test
	public void themeSwitchRestartsThroughSkipSplashInTheOtherTheme() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The default theme, with no stored preference, is the light one.
		assertTrue(isLight(home));

		shadowOf(home).clickMenuItem(R.id.menu_theme);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE)
				.getBoolean(ThemeHelper.Dark_Theme, false));
		assertTrue(home.isFinishing());
		Intent restart = shadowOf(home).getNextStartedActivity();
		// The restart intent carries the skip_splash action.
		assertEquals("skip_splash", restart.getAction());

		// skip_splash opens the host at once, with no splash delay.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(isLight(Robolectric.buildActivity(HomeActivity.class, next).setup().get()));
	}

	private static boolean isLight(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
		// A non-zero value of the resolved isLightTheme attribute counts as light.
		return value.data != 0;
	}
}
