/*
 * Checks that the app's parts work together. The launcher opens the main screen and its dialogs,
 * and the library's ResourceIds agree with the app's R. A winning score chosen on the settings
 * screen reaches the next game's history, and the saved games list shows inserted matches newest
 * first. Each test drives real activities under Robolectric through the shared Ui helpers and
 * StartApp.launch.
 */
package mitanex.pongkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.preference.PreferenceActivity;

import com.zenbevo.android.lib.ui.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mitanex.pongkeeper.util.SavedGameDao;

import static mitanex.pongkeeper.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void launcherStartsTheMainScreenWithItsDialogs() throws Exception {
		Activity a = StartApp.launch().get();
		assertTrue(a instanceof PongKeeperMain);
		// The first dialog shown is the instructions and the latest is the server picker, which
		// dialog() returns.
		assertEquals("How to keep score", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getTitle());
		assertEquals("Select starting server", shadowOf(dialog()).getTitle());
		assertEquals("0", text(a, R.id.score1));
	}

	@Test
	public void resourceIdsAgreeWithR() {
		// Compares each ResourceIds constant with the app's R value of the same name, so an id
		// changed on one side fails here.
		assertEquals(R.layout.activity_file_selector, ResourceIds.LayoutIds.activity_file_selector);
		assertEquals(R.layout.list_item_file, ResourceIds.LayoutIds.list_item_file);
		assertEquals(R.id.textView1, ResourceIds.ViewIds.textView1);
		assertEquals(R.id.textView2, ResourceIds.ViewIds.textView2);
		assertEquals(R.id.imageView1, ResourceIds.ViewIds.imageView1);
		assertEquals(R.id.listView, ResourceIds.ViewIds.listView);
		assertEquals(R.id.progressBar, ResourceIds.ViewIds.progressBar);
		assertEquals(R.id.buttonCancel, ResourceIds.ViewIds.buttonCancel);
		assertEquals(R.id.buttonOk, ResourceIds.ViewIds.buttonOk);
		assertEquals(R.string.error_dir_access, ResourceIds.StringIds.error_dir_access);
		assertEquals(R.drawable.ic_dir_black, ResourceIds.DrawableIds.ic_dir_black);
		assertEquals(R.drawable.ic_dir_white, ResourceIds.DrawableIds.ic_dir_white);
		assertEquals(R.drawable.ic_doc_black, ResourceIds.DrawableIds.ic_doc_black);
		assertEquals(R.drawable.ic_doc_white, ResourceIds.DrawableIds.ic_doc_white);
	}

	@Test
	public void winningScoreSetOnTheSettingsScreenIsPlayedByTheMainScreen() throws Exception {
		ActivityController<? extends Activity> main = StartApp.launch();
		// Item 0 picks the top player as server, then popup item 0 starts SettingsActivity.
		choose(dialog(), 0);
		menu(main.get(), 0);
		// The main screen is paused and stopped as when the settings screen covers it, so resuming
		// it later rereads the settings.
		main.pause().stop();
		Intent settings = shadowOf(main.get()).getNextStartedActivity();
		PreferenceActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// The second preference row and its second choice change the winning score; the final
		// assertion shows the result as W21.
		shadowOf(s.getListView()).performItemClick(1);
		choose(dialog(), 1);
		// Changed rules reset the match on resume, so the server picker appears again and must be
		// answered before a rally counts.
		main.restart().start().resume();
		choose(dialog(), 0);
		tap(main.get().findViewById(R.id.score1));
		// The first history entry is the rules header: server 1, serve changes every 2 rallies,
		// game to 21.
		assertEquals("S1C2W21E", PongKeeperMain.gameHistory.get(0));
	}

	@Test
	public void savedGamesListsTheMatchesNewestFirst() throws Exception {
		SavedGameDao dao = new SavedGameDao(RuntimeEnvironment.getApplication());
		dao.open();
		dao.insertGame("Ann", "Bob", "11 ", "3 ", 1, 0, "S1C2W11E");
		// The pause gives the second match a later timestamp, so the newest-first order is not
		// left to a tie.
		Thread.sleep(5);
		dao.insertGame("Cat", "Dan", "4 ", "11 ", 0, 1, "S1C2W11E");
		ListActivity list = Robolectric.buildActivity(SavedGamesActivity.class).setup().get();
		assertEquals(2, list.getListAdapter().getCount());
		// Row 0 is the later insert. It begins with player 1's name and games won, then the
		// highlighted scores.
		assertTrue(list.getListAdapter().getItem(0).toString().startsWith("Cat: 0\n 4|\nDan: 1\n11|\n"));
		assertTrue(list.getListAdapter().getItem(1).toString().startsWith("Ann: 1\n11|\nBob: 0\n 3|\n"));
	}

}
