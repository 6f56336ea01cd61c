/*
 * Builds its whole screen from the preferences XML resource, so adding a setting means editing
 * that resource, not this class.
 */
package mitanex.pongkeeper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/*
 * Edits the settings that PongKeeperMain reads from the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

}
