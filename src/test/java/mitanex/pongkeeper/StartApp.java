/*
 * Starts the app the way the launcher does and is shared by the other test classes. launch
 * resolves the launch intent from the package manager, so the manifest, not a class name here,
 * decides which activity opens. The start test prints what the screen and dialogs show instead of
 * asserting, giving a quick view of the first screen.
 */
package mitanex.pongkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/*
 * The app's start: PongKeeperMain from the manifest's launcher intent, under Robolectric, and what
 * its screen then shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	// Starts the launcher activity as the host does in a new process, whose match list is empty
	public static ActivityController<? extends Activity> launch() throws Exception {
		// The static history outlives activities in one JVM, so it is cleared. Any restored match
		// must then come from stored preferences.
		PongKeeperMain.gameHistory.clear();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup creates, starts and resumes the activity, so its start-up dialogs are already
		// shown when this returns.
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(main, intent).setup();
	}

	@Test
	public void start() throws Exception {
		Activity a = launch().get();
		System.out.println("== " + a.getClass().getSimpleName());
		for (int id : new int[] { R.id.serve1, R.id.score1, R.id.games1, R.id.games2, R.id.score2, R.id.serve2 }) {
			System.out.println(a.getResources().getResourceEntryName(id) + ": '" + Ui.text(a, id) + "'");
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			ShadowAlertDialog s = shadowOf((AlertDialog) d);
			// Dialogs already dismissed, for example by a choice, are marked closed but still
			// listed.
			System.out.println("dialog '" + s.getTitle() + "'" + (d.isShowing() ? "" : " (closed)"));
			if (!android.text.TextUtils.isEmpty(s.getMessage())) {
				System.out.println("  " + s.getMessage());
			}
			// Only item dialogs have a list view, so message dialogs print no items.
			for (int i = 0; ((AlertDialog) d).getListView() != null && i < s.getItems().length; i++) {
				System.out.println("  [" + s.getItems()[i] + "]");
			}
		}
	}

}
