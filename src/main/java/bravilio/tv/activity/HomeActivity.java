/*
 * Hosts the app's top-level sections as fragments swapped into one content frame, and starts the
 * search and profile screens as separate activities from the options menu.
 */
package bravilio.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import bravilio.tv.R;
import bravilio.tv.fragment.GuideFragment;
import bravilio.tv.fragment.HomeFragment;
import bravilio.tv.fragment.InspirationFragment;
import bravilio.tv.utility.ThemeHelper;

/**
 * The host: its content frame shows Home first; the options menu reaches every part of the app.
 */
public class HomeActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated views use it.
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// After a recreation the fragment manager restores the fragment that was showing; adding
		// Home again would replace it.
		if (savedInstanceState == null)
			showFragment(new HomeFragment());
	}

	private void showFragment(Fragment fragment) {
		// No back stack entry is added, so Back leaves the activity instead of returning to the
		// previous section.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			showFragment(new HomeFragment());
			return true;
		case R.id.menu_guide:
			showFragment(new GuideFragment());
			return true;
		case R.id.menu_inspiration:
			showFragment(new InspirationFragment());
			return true;
		case R.id.menu_search:
			startActivity(new Intent(this, SearchActivity.class));
			return true;
		case R.id.menu_profile:
			startActivity(new Intent(this, ProfileActivity.class));
			return true;
		case R.id.menu_theme:
			ThemeHelper.switchTheme(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
