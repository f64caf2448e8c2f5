/*
 * Shows the splash layout for SPLASH_TIME milliseconds, then opens HomeActivity and finishes
 * itself so Back from the host does not return here.
 */
package bravilio.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import bravilio.tv.R;
import bravilio.tv.utility.ThemeHelper;

public class SplashActivity extends Activity {

	private static final int SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		// ThemeHelper restarts the app with skip_splash: the host opens at once.
		if ("skip_splash".equals(getIntent().getAction())) {
			openHome();
			return;
		}
		setContentView(R.layout.activity_splash);
		// The Handler is created on the main thread, so openHome runs there after the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openHome();
			}
		}, SPLASH_TIME);
	}

	private void openHome() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
