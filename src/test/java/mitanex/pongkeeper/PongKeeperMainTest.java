/*
 * Tests PongKeeperMain through the touches and dialogs a player would use. start launches the app
 * and answers the server picker. rallies taps a score view for each character, and screen reduces
 * the six views to one string such as "2-1 games 0-0 server 2". replay skips the touches: it
 * replaces the static gameHistory, replays it and redraws the views. gameHistory is static and
 * survives between launches in one JVM, so StartApp.launch clears it. Default SharedPreferences
 * keep the stored match and settings between starts within a test.
 */
package mitanex.pongkeeper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import mitanex.pongkeeper.util.SavedGame;
import mitanex.pongkeeper.util.SavedGameDao;

import static mitanex.pongkeeper.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PongKeeperMainTest {

	/**
	 * Replaced on every start, so main() always refers to the newest launch.
	 */
	private ActivityController<? extends Activity> app;

	private PongKeeperMain main() {
		return (PongKeeperMain) app.get();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	// Starts the app and picks the starting server: 0 top, 1 bottom
	private void start(int server) throws Exception {
		app = StartApp.launch();
		choose(dialog(), server);
	}

	private void rallies(String teams) {
		for (char team : teams.toCharArray()) {
			// '1' taps the top score view and any other character the bottom one.
			tap(main().findViewById(team == '1' ? R.id.score1 : R.id.score2));
		}
	}

	// score, games and server as the views show them
	private String screen() {
		Activity a = main();
		// The server is reported as 1 when serve1 reads "SERVER", otherwise as 2.
		return text(a, R.id.score1) + "-" + text(a, R.id.score2) + " games " + text(a, R.id.games1) + "-"
				+ text(a, R.id.games2) + " server " + (text(a, R.id.serve1).equals("SERVER") ? 1 : 2);
	}

	private String replay(String history) {
		// Split on single spaces. The first token is the rules header "S<server>C<serve
		// change>W<winning score>E" and each later token names a rally's winner.
		PongKeeperMain.gameHistory = new ArrayList<String>(Arrays.asList(history.split(" ")));
		main().replayHistory();
		// replayHistory recomputes the score from the history, and updateScoreViews is needed to
		// copy it into the views that screen reads.
		main().updateScoreViews();
		return screen();
	}

	private static String repeat(String rally, int times) {
		// A new char array is all '\0', and each one is replaced by the rally, so repeat(" 1 2",
		// 2) gives " 1 2 1 2".
		return new String(new char[times]).replace("\0", rally);
	}

	private void grantStorage() {
		// Granting both permissions lets popup item 2 open saved games directly instead of
		// requesting access.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void startShowsTheInstructionsUnlessTurnedOffThenMarksTheChosenServer() throws Exception {
		start(0);
		// Two dialogs are shown, the instructions and the server picker. With
		// checkbox_instructions off only the picker remains.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals("0-0 games 0-0 server 1", screen());

		prefs().edit().putBoolean("checkbox_instructions", false).commit();
		// Clears the dialog record so the next count covers only the second start.
		ShadowDialog.reset();
		start(1);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("", text(main(), R.id.serve1));
		assertEquals("SERVER", text(main(), R.id.serve2));
	}

	@Test
	public void tapsScoreRalliesThroughDeuceToTheNextGame() throws Exception {
		start(0);
		// With the serve changing every 2 rallies, the second rally passes it to player 2, and the
		// third leaves it there.
		rallies("112");
		assertEquals("2-1 games 0-0 server 2", screen());
		// Twenty rallies in all give 10-10, and ten serve changes, an even number, return it to
		// player 1.
		rallies(repeat("1", 8) + repeat("2", 9));
		assertEquals("10-10 games 0-0 server 1", screen());
		// From 10-10 the serve passes every rally. 12-10 then wins the game, and player 2 serves
		// first in the next because player 2 received first.
		rallies("1");
		assertEquals("11-10 games 0-0 server 2", screen());
		rallies("1");
		assertEquals("0-0 games 1-0 server 2", screen());
	}

	@Test
	public void swipeUndoesTheLastRallyAndResetsWhenNoneIsLeft() throws Exception {
		start(0);
		rallies("12");
		// A swipe removes the last rally whichever view it is on, here the "2", leaving the header
		// and "1".
		swipe(main().findViewById(R.id.score2));
		assertEquals("1-0 games 0-0 server 1", screen());
		assertEquals(Arrays.asList("S1C2W11E", "1"), PongKeeperMain.gameHistory);
		swipe(main().findViewById(R.id.score1));
		// The second swipe finds only the header left, clears the history and asks for a server
		// again.
		swipe(main().findViewById(R.id.score1));
		assertTrue(PongKeeperMain.gameHistory.isEmpty());
		assertEquals("Select starting server", shadowOf(dialog()).getTitle());
	}

	@Test
	public void longPressResetsTheMatch() throws Exception {
		start(0);
		rallies("121");
		// A long press clears both the in-memory history and the stored copy under
		// win_history_string.
		longPress(main().findViewById(R.id.score2));
		assertTrue(PongKeeperMain.gameHistory.isEmpty());
		assertEquals("", prefs().getString("win_history_string", null));
		assertEquals("0", text(main(), R.id.score1));
	}

	@Test
	public void announcementsFollowTheSpeechSetting() throws Exception {
		// The speech mode decides what is spoken: "true" adds the words and server changes,
		// "scoreonly" the scores alone, "false" nothing.
		String[][] spoken = { { "true", "[Score Is Now, 1 to 0, Change Server, Score Is Now, 1 all]" },
				{ "scoreonly", "[1 to 0, 1 all]" }, { "false", "[]" } };
		for (String[] mode : spoken) {
			// Removing the stored history makes each start a new match rather than restoring the
			// previous mode's rallies.
			prefs().edit().putString("list_text_to_speech", mode[0]).remove("win_history_string").commit();
			start(0);
			rallies("12");
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			assertEquals(mode[1], shadowOf(tts).getSpokenTextList().toString());
		}
	}

	@Test
	public void theMatchSurvivesARestart() throws Exception {
		start(1);
		rallies("1121");
		// launch clears the static history, so the 3-1 score must come back from stored
		// preferences. The serve is back with player 2 after two changes.
		app.pause().stop().destroy();
		app = StartApp.launch();
		assertEquals("3-1 games 0-0 server 2", screen());
		// The instructions dialog is the latest shown, so a restored match does not ask for a
		// server.
		assertEquals("How to keep score", shadowOf(dialog()).getTitle());
	}

	@Test
	public void changedRulesResetTheMatchAndOrientationReloads() throws Exception {
		start(0);
		rallies("11");
		app.pause().stop();
		// A serve interval that differs from the header's C2 makes the resumed screen reset the
		// match.
		prefs().edit().putString("list_change_server", "5").commit();
		app.restart().start().resume();
		// Runs the reset posted during resume before the history is checked.
		idle();
		assertTrue(PongKeeperMain.gameHistory.isEmpty());
		assertEquals("0", text(main(), R.id.score1));

		app.pause().stop();
		// A changed orientation finishes the activity and starts a new one, whose intent is then
		// launched by hand.
		prefs().edit().putString("list_screen_orientation", "landscape").commit();
		app.restart().start();
		assertTrue(main().isFinishing());
		Activity landscape = Robolectric.buildActivity(PongKeeperMain.class,
				shadowOf(main()).getNextStartedActivity()).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
		// In landscape the server picker names the sides Left and Right.
		assertEquals("Left", shadowOf(dialog()).getItems()[0]);
		assertEquals("Right", shadowOf(dialog()).getItems()[1]);
	}

	@Test
	public void popupOpensSettingsAndSavedGamesAndAsksForStorage() throws Exception {
		start(0);
		// Popup item 0 opens settings, and item 2, without storage permission, requests it first.
		menu(main(), 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main()).getNextStartedActivity().getComponent().getClassName());

		menu(main(), 2);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main()).getNextStartedActivity().getAction());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main()).getLastRequestedPermission().requestedPermissions[0]);
		// a cancelled request delivers empty arrays
		main().onRequestPermissionsResult(1, new String[0], new int[0]);
		assertEquals("Read/Write permission was NOT granted!", ShadowToast.getTextOfLatestToast());
		main().onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Read/Write permission was NOT granted!", ShadowToast.getTextOfLatestToast());
		// Only a grant result for the request opens saved games. Empty arrays and a denial both
		// give the toast.
		main().onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(SavedGamesActivity.class.getName(), shadowOf(main()).getNextStartedActivity().getComponent().getClassName());

		grantStorage();
		menu(main(), 2);
		assertEquals(SavedGamesActivity.class.getName(), shadowOf(main()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saveNeedsAFinishedGameAndTwoNames() throws Exception {
		SavedGameDao dao = new SavedGameDao(RuntimeEnvironment.getApplication());
		dao.open();
		// An earlier match with Ann lets the player 1 field offer her name as a suggestion.
		dao.insertGame("Ann", "Zed", "11 ", "0 ", 1, 0, "S1C2W11E");
		grantStorage();
		start(0);
		// Popup item 1 saves. With no finished game, the "Not enough data" dialog appears instead.
		menu(main(), 1);
		assertEquals("Not enough data", shadowOf(dialog()).getTitle());

		// Eleven rallies to player 1 win a game 11-0, and one more to player 2 starts the next, so
		// a finished game exists.
		rallies(repeat("1", 11) + "2");
		// The first pass leaves player 2 blank once trimmed and is refused; the second uses "Bob"
		// and saves.
		for (String player2 : new String[] { " ", "Bob" }) {
			menu(main(), 1);
			assertEquals("Save this match?", shadowOf(dialog()).getMessage());
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
			AlertDialog names = dialog();
			AutoCompleteTextView player1Et = names.findViewById(R.id.editTextPlayer1);
			AutoCompleteTextView player2Et = names.findViewById(R.id.editTextPlayer2);
			assertEquals("Player name - Top", player1Et.getHint());
			assertEquals("Player name - Bottom", player2Et.getHint());
			// The suggestion order is not fixed, so Ann is looked for at either of the first two
			// positions.
			assertEquals("Ann", player1Et.getAdapter().getItem(player1Et.getAdapter().getItem(0).equals("Ann") ? 0 : 1));
			player1Et.setText("Ann");
			player2Et.setText(player2.trim());
			click(names, DialogInterface.BUTTON_POSITIVE);
			if (player2.trim().isEmpty()) {
				assertEquals("Blank name", shadowOf(dialog()).getTitle());
				assertEquals(1, dao.getAllGames().size());
			}
		}
		List<SavedGame> games = dao.getAllGames();
		assertEquals(2, games.size());
		// Ann won one game 11-0. The date part is cut off because it depends on the clock.
		assertEquals("Ann (1) (11 ) vs Bob (0) (0 )", games.get(0).toString().replaceAll(" on .*", ""));
		assertTrue(PongKeeperMain.gameHistory.isEmpty());
		// A save clears the current match and opens the saved games list.
		assertEquals(SavedGamesActivity.class.getName(), shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replayRules() throws Exception {
		start(0);
		// the serve passes every changeServerEvery rallies
		assertEquals("1-0 games 0-0 server 1", replay("S1C2W11E 1"));
		assertEquals("1-1 games 0-0 server 2", replay("S1C2W11E 1 2"));
		// With S2C5, four rallies leave player 2 serving, and the fifth passes the serve to player
		// 1.
		assertEquals("4-0 games 0-0 server 2", replay("S2C5W21E 1 1 1 1"));
		assertEquals("5-0 games 0-0 server 1", replay("S2C5W21E 1 1 1 1 1"));
		// from 10-10 every rally; 11-10 goes on, 12-10 and 11-9 win
		String deuce = "S1C2W11E" + repeat(" 1 2", 10);
		assertEquals("11-10 games 0-0 server 2", replay(deuce + " 1"));
		assertEquals("11-11 games 0-0 server 1", replay(deuce + " 1 2"));
		// From 10-10, two rallies to player 2 make 10-12 and win the game for player 2.
		assertEquals("0-0 games 0-1 server 2", replay(deuce + " 2 2"));
		// Here player 2 served first, so player 1 opens the next game.
		assertEquals("0-0 games 0-1 server 1", replay("S2C2W11E" + repeat(" 1 2", 9) + " 2 2"));
		// the next game is served first by the side that received first
		assertEquals("1-0 games 1-0 server 2", replay("S1C2W11E" + repeat(" 1", 11) + " 1"));
		// an entry that starts with S but does not fit the pattern changes nothing
		assertEquals("2-0 games 0-0 server 2", replay("S1C2W11E 1 Sx 1"));
	}

}
