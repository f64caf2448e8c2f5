/*
 * Shows the activity_main layout and logs each user tap on its SettingsToggle. It then switches
 * the toggle on in code.
 */
package bravilio.tv.switchlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        SettingsToggle sto = (SettingsToggle)findViewById(R.id.settingsToggle1);
        sto.setOnSwitchToggleListner(new SettingsToggle.OnSwitchToggleListner () {
			
			@Override
			public void onSwitchPressed(boolean state) {
				Log.i("Switch", "status ="+state);
			}
		});
        // Setting the state in code does not call the listener, so this produces no log line.
        sto.setSwitchState(true);
    }
}
