/*
 * Tests SavedGamesActivity, PlayerStatsActivity and SavedGame.computeStats over three 11-0
 * matches. The matches are inserted through the DAO before each test and are listed newest first,
 * so position 0 is Bob vs Ann, 1 is Cat vs Ann and 2 is Ann vs Bob. The summary, edit, delete and
 * statistics tests compare the screens with what the DAO then returns. computeStatsRules sets a
 * history directly and checks the eight per-player totals.
 */
package mitanex.pongkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mitanex.pongkeeper.util.SavedGame;
import mitanex.pongkeeper.util.SavedGameDao;

import static mitanex.pongkeeper.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedGamesTest {

	private SavedGameDao dao;

	private static String elevenTo0(String winner) {
		// Eleven copies of " " plus the winner, such as " 1 1 ... 1", which is eleven rallies to
		// one side.
		return new String(new char[11]).replace("\0", " " + winner);
	}

	// Three 11-0 matches, oldest first: Ann beats Bob serving first, Ann beats Cat receiving first
	// from the second seat, Bob beats Ann
	@Before
	public void saveMatches() throws Exception {
		dao = new SavedGameDao(RuntimeEnvironment.getApplication());
		dao.open();
		dao.insertGame("Ann", "Bob", "11 ", "0 ", 1, 0, "S1C2W11E" + elevenTo0("1") + " ");
		// The pauses give each match a distinct timestamp, so the newest-first order is fixed.
		Thread.sleep(5);
		dao.insertGame("Cat", "Ann", "0 ", "11 ", 0, 1, "S1C2W11E" + elevenTo0("2") + " ");
		Thread.sleep(5);
		dao.insertGame("Bob", "Ann", "11 ", "0 ", 1, 0, "S1C2W11E" + elevenTo0("1") + " ");
	}

	private ListActivity savedGames() {
		return Robolectric.buildActivity(SavedGamesActivity.class).setup().get();
	}

	private void longPress(ListView list, int position, int choice) {
		// Calls the list's long-press listener directly. The handler uses only the position, so a
		// null view and id 0 are enough.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		choose(dialog(), choice);
	}

	private Activity playerStats(String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerStatsActivity.class).putExtra("player_name", name);
		return Robolectric.buildActivity(PlayerStatsActivity.class, i).setup().get();
	}

	@Test
	public void aTappedMatchShowsItsSummaryAndOpensAPlayersStats() {
		ListActivity list = savedGames();
		// Position 1 is Cat vs Ann. Ann received first, so with the serve changing every 2 she
		// serves rallies 3, 4, 7, 8 and 11: 5 serves.
		shadowOf(list.getListView()).performItemClick(1);
		AlertDialog summary = dialog();
		assertEquals(dao.getAllGames().get(1).buildSummary().toString(), shadowOf(summary).getMessage().toString());
		assertTrue(shadowOf(summary).getMessage().toString().contains("Ann:\n\tGames Won: 1\n\tTotal Points: 11\n\tTotal Serves: 5\n"));
		// The negative button names player 2, here Ann.
		click(summary, DialogInterface.BUTTON_NEGATIVE);
		Intent stats = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayerStatsActivity.class.getName(), stats.getComponent().getClassName());
		assertEquals("Ann", stats.getStringExtra("player_name"));
	}

	@Test
	public void editNeedsBothNamesAndDeleteRemovesTheMatch() {
		ListActivity list = savedGames();
		// Choice 0 edits the newest match, Bob vs Ann, so the player 1 field starts as "Bob".
		longPress(list.getListView(), 0, 0);
		AlertDialog edit = dialog();
		EditText player1Et = edit.findViewById(R.id.editTextPlayer1);
		assertEquals("Bob", player1Et.getText().toString());
		player1Et.setText("");
		click(edit, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Blank name", shadowOf(dialog()).getTitle());
		// A blank name leaves the stored match unchanged.
		assertEquals("Bob", dao.getAllGames().get(0).getPlayer1Name());

		longPress(list.getListView(), 0, 0);
		edit = dialog();
		((EditText) edit.findViewById(R.id.editTextPlayer1)).setText("Dan");
		click(edit, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Dan", dao.getAllGames().get(0).getPlayer1Name());
		assertTrue(list.getListAdapter().getItem(0).toString().startsWith("Dan: 1"));

		// Choice 1 deletes the newest match, and the refreshed list then starts with the Cat
		// match.
		longPress(list.getListView(), 0, 1);
		assertEquals(2, dao.getAllGames().size());
		assertEquals(2, list.getListAdapter().getCount());
		assertTrue(list.getListAdapter().getItem(0).toString().startsWith("Cat: 0"));
	}

	@Test
	public void statsReportCountsMatchesGamesAndPointsPerOpponent() {
		// Ann won 2 of 3 matches and scored 11 + 11 + 0 points. Against Bob she served first and
		// took 6 rallies while serving; against Cat she received first and took 5.
		String report = text(playerStats("Ann"), R.id.text_player_stats);
		// The oldest match is last in the newest-first list, so its date is the first match
		// played.
		String date = dao.getAllGames().get(2).getFormattedDate();
		assertTrue(report, report.startsWith("Player Name: Ann\nTotal Matches Played: 3\nTotal Matches Won: 2\n"
				+ "% of Matches Won: 66.67%\nTotal Matches Tied: 0\nTotal Games Played: 3\nTotal Games Won: 2\n"
				+ "% of Games Won: 66.67%\nTotal Points Scored: 22\nTotal Points Scored While Serving: 11\n"
				+ "Total Points Scored While Receiving: 11\nFirst Match Played:\n\t" + date + "\n"));
		assertTrue(report, report.contains("Ann played 2 matches against Bob and won 1 (50%) of them. "
				+ "Ann played 2 games against Bob and won 1 (50%) of them. "
				+ "Of 11 points made against Bob, Ann made 6 while serving and 5 while receiving.\n"));
		assertTrue(report, report.contains("Ann played 1 matches against Cat and won 1 (100%) of them. "
				+ "Ann played 1 games against Cat and won 1 (100%) of them. "
				+ "Of 11 points made against Cat, Ann made 5 while serving and 6 while receiving.\n"));
	}

	@Test
	public void statsMenuEmailsOrCopiesTheReport() {
		Activity stats = playerStats("Cat");
		String report = text(stats, R.id.text_player_stats);
		shadowOf(stats).clickMenuItem(R.id.action_email_stats);
		Intent chooser = shadowOf(stats).getNextStartedActivity();
		// The email action is wrapped in a chooser, and the send intent is carried in its
		// EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(report, email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		shadowOf(stats).clickMenuItem(R.id.action_copy_to_clipboard);
		ClipboardManager clipboard = (ClipboardManager) stats.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Makes starting an activity that nothing resolves fail, so the email item falls back to
		// the "no email clients" toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(stats).clickMenuItem(R.id.action_email_stats);
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void computeStatsRules() {
		SavedGame g = new SavedGame();
		// one serve a turn to 3: 3-2 goes on, 4-2 wins; player 2 then opens the next set
		g.setWinHistory("S1C1W3E 1 2 1 2 1 1 2");
		g.computeStats();
		g.computeStats(); // as when a summary is built again: the totals are not added twice
		// Traced: player 1 serves rallies 1, 3 and 5 and wins 1, 3, 5 and 6. Player 2 serves
		// rallies 2, 4, 6 and 7 and wins 2, 4 and 7, all while serving.
		assertArrayEquals(new int[] { 4, 3, 3, 1, 3, 4, 3, 0 }, new int[] { g.player1TotalPoints, g.player1TotalServes,
				g.player1PointsWhileServing, g.player1PointsWhileReceiving, g.player2TotalPoints, g.player2TotalServes,
				g.player2PointsWhileServing, g.player2PointsWhileReceiving });
	}

}
