package mitanex.pongkeeper;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mitanex.pongkeeper.util.PlayerStats;
import mitanex.pongkeeper.util.SavedGame;
import mitanex.pongkeeper.util.SavedGameDao;

/**
 * Shows a text report of one player's matches, with the player passed by name in the "player_name"
 * extra. The report can be sent by email or copied to the clipboard.
 */
public class PlayerStatsActivity extends AppCompatActivity {

	private SavedGameDao database;
	private List<SavedGame> matches;
	private TextView statsView;

	/*
	 * Loops over all matches in the List<SavedGame> "matches"
	 * and builds a report detailing important statistics, returned as a string.
	 */
	public String buildStatsReport(String playerName) {

		String statsString = "";

		PlayerStats opponentStats;

		HashMap<String, PlayerStats> opponentStatsMap = new HashMap<>();

		String firstMatchDate = "";
		String lastMatchDate = "";

		String opponentName, playerNameFromSavedGame;
		int  totalPointsWon = 0, totalPointsServing = 0, totalGamesWon = 0, totalMatches = 0, totalGames = 0, matchesWon = 0, matchesTied = 0,
				pointsInReceivingGames = 0;
		for (int i = 0; i < matches.size(); i++) {
			// first get the name of the opponent.
			opponentName = matches.get(i).getPlayer2Name();
			playerNameFromSavedGame = matches.get(i).getPlayer1Name();
			// lastMatchDate keeps the first element's date and firstMatchDate ends with the last
			// element's, so the labels hold only when matches arrive newest first.
			firstMatchDate = matches.get(i).getFormattedDate();
			lastMatchDate = lastMatchDate.contentEquals("") ? matches.get(i).getFormattedDate() : lastMatchDate;
			matches.get(i).getTimestamp();
			// Fills the points totals read below from the match's rally history.
			matches.get(i).computeStats();

			if (playerNameFromSavedGame.contentEquals(playerName)) {

				// first, create a new PlayerStats object or get the existing one.
				if (opponentStatsMap.containsKey(opponentName)) {
					opponentStats = opponentStatsMap.get(opponentName);
				} else {
					// Creates a PlayerStats object so that the opponent for this instance of the loop
					// has his stats saved.
					opponentStats = new PlayerStats(opponentName);

					// this actually saves the object to the HashMap.
					opponentStatsMap.put(opponentName, opponentStats);
				}

				// Won or lost is decided by comparing the two match scores; equal scores count as
				// a tie.
				if (matches.get(i).getPlayer1Games() > matches.get(i).getPlayer2Games()) {
					// increment wins
					opponentStatsMap.get(opponentName).matchesWon += 1;
					matchesWon++;
				} else if (matches.get(i).getPlayer1Games() < matches.get(i).getPlayer2Games()) {
					// increment losses
					opponentStatsMap.get(opponentName).matchesLost += 1;
				} else {
					// increment ties
					opponentStatsMap.get(opponentName).matchesTied += 1;
					matchesTied++;
				}

				opponentStatsMap.get(opponentName).gamesWon += matches.get(i).getPlayer1Games();
				opponentStatsMap.get(opponentName).gamesLost += matches.get(i).getPlayer2Games();

				totalPointsWon += matches.get(i).player1TotalPoints;
				totalPointsServing += matches.get(i).player1PointsWhileServing;
				opponentStatsMap.get(opponentName).pointsWhileServing += matches.get(i).player1PointsWhileServing;
				pointsInReceivingGames += matches.get(i).player1PointsWhileReceiving;
				opponentStatsMap.get(opponentName).pointsWhileReceiving += matches.get(i).player1PointsWhileReceiving;

				totalGames += matches.get(i).getPlayer1Games() + matches.get(i).getPlayer2Games();
				totalGamesWon += matches.get(i).getPlayer1Games();
				totalMatches++;

			} else {
				// first, create a new PlayerStats object or get the existing one.
				if (opponentStatsMap.containsKey(playerNameFromSavedGame)) {
					opponentStats = opponentStatsMap.get(playerNameFromSavedGame);
				} else {
					// Creates a PlayerStats object so that the opponent for this instance of the loop
					// has his stats saved.
					opponentStats = new PlayerStats(playerNameFromSavedGame);

					// this actually saves the object to the HashMap.
					opponentStatsMap.put(playerNameFromSavedGame, opponentStats);
				}

				if (matches.get(i).getPlayer2Games() > matches.get(i).getPlayer1Games()) {
					// increment wins
					opponentStatsMap.get(playerNameFromSavedGame).matchesWon += 1;
					matchesWon++;
				} else if (matches.get(i).getPlayer2Games() < matches.get(i).getPlayer1Games()) {
					// increment losses
					opponentStatsMap.get(playerNameFromSavedGame).matchesLost += 1;
				} else {
					// increment ties
					opponentStatsMap.get(playerNameFromSavedGame).matchesTied += 1;
					matchesTied++;
				}

				opponentStatsMap.get(playerNameFromSavedGame).gamesWon += matches.get(i).getPlayer2Games();
				opponentStatsMap.get(playerNameFromSavedGame).gamesLost += matches.get(i).getPlayer1Games();

				totalPointsWon += matches.get(i).player2TotalPoints;
				totalPointsServing += matches.get(i).player2PointsWhileServing;
				opponentStatsMap.get(playerNameFromSavedGame).pointsWhileServing += matches.get(i).player2PointsWhileServing;
				pointsInReceivingGames += matches.get(i).player2PointsWhileReceiving;
				opponentStatsMap.get(playerNameFromSavedGame).pointsWhileReceiving += matches.get(i).player2PointsWhileReceiving;

				totalGames += matches.get(i).getPlayer1Games() + matches.get(i).getPlayer2Games();
				totalGamesWon += matches.get(i).getPlayer2Games();
				totalMatches++;

			} // end nested else
		} // end for loop

		// format the stats starting with generic stats about all matches.
		statsString += "Player Name: " + playerName + "\n";
		statsString += "Total Matches Played: " + totalMatches + "\n";
		statsString += "Total Matches Won: " + matchesWon + "\n";
		// "#.##%" multiplies by 100 and keeps up to two decimals: 2 of 3 gives 66.67%, 1 of 2
		// gives 50%. With no matches the ratio is 0.0/0.0, which is NaN in double arithmetic and
		// is formatted as the NaN symbol rather than throwing. The game and per-opponent ratios
		// behave the same when their totals are zero.
		statsString += "% of Matches Won: " + MessageFormat.format("{0,number,#.##%}", (double)(matchesWon) / (double)totalMatches) + "\n";
		statsString += "Total Matches Tied: " + matchesTied + "\n";
		statsString += "Total Games Played: " + totalGames + "\n";
		statsString += "Total Games Won: " + totalGamesWon + "\n";
		statsString += "% of Games Won: " + MessageFormat.format("{0,number,#.##%}", (double)(totalGamesWon) / (double)totalGames) + "\n";
		statsString += "Total Points Scored: " + totalPointsWon + "\n";
		statsString += "Total Points Scored While Serving: " + totalPointsServing + "\n";
		statsString += "Total Points Scored While Receiving: " + pointsInReceivingGames + "\n";
		statsString += "First Match Played:" + "\n\t" + firstMatchDate + "\n";
		statsString += "Most Recent Match Played:" + "\n\t" + lastMatchDate + "\n";

		// Now it's time for the big one! Stats for each opponent.
		statsString += "\nOpponents\n";
		// HashMap order is unspecified, so opponents may appear in any order.
		for (Map.Entry<String, PlayerStats> entry : opponentStatsMap.entrySet()) {
			opponentStats = entry.getValue();
			statsString += "\n\t" + opponentStats.name + ":\n";

			// Matches against this opponent are wins + losses + ties. Games against them are the
			// sum of both match scores.
			statsString += "\t\t" + playerName + " played " + (opponentStats.matchesWon + opponentStats.matchesLost + opponentStats.matchesTied) +
					" matches against " + opponentStats.name + " and won " + opponentStats.matchesWon + " (" +
					MessageFormat.format("{0,number,#.##%}", (double) (opponentStats.matchesWon) / (double) (opponentStats.matchesTied + opponentStats.matchesLost + opponentStats.matchesWon)) + ") of them. " +
					playerName + " played " + (opponentStats.gamesWon + opponentStats.gamesLost) + " games against " + opponentStats.name + " and won " + opponentStats.gamesWon + " (" +
					MessageFormat.format("{0,number,#.##%}", (double) opponentStats.gamesWon / (double) (opponentStats.gamesWon + opponentStats.gamesLost)) + ") of them. " + "Of " + (opponentStats.pointsWhileServing + opponentStats.pointsWhileReceiving) + " points made against " + opponentStats.name + ", " + playerName + " made " + opponentStats.pointsWhileServing + " while serving and " + opponentStats.pointsWhileReceiving + " while receiving.\n";
		}

		return statsString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_stats);

		database = new SavedGameDao(this);
		database.open();

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			//extract the player's name from the bundle which was automatically passed by the intent.
			String playerName = extras.getString("player_name");

			// Use the playerName to retrieve a list of all of his matches.  Then they can be filtered as needed using buildStatsReport().
			matches = database.getGamesByPlayer(playerName);

			// Change the TextView to the string returned from buildStatsReport using playerName as needed.
			statsView = (TextView) findViewById(R.id.text_player_stats);
			statsView.setText(buildStatsReport(playerName));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.single_match_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		int id = item.getItemId();

		// Email consumes the event and returns true. Other items, including clipboard copy, still
		// go to the superclass, and its result is returned.
		if(id == R.id.action_email_stats) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);

			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Player Stats");
			emailIntent.putExtra(Intent.EXTRA_TEXT, statsView.getText());
			try {
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));

			} catch (ActivityNotFoundException ex) {
				Toast.makeText(PlayerStatsActivity.this,
						"There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}

		} else {
			if (id == R.id.action_copy_to_clipboard) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("pongkeeper", statsView.getText());
				clipboard.setPrimaryClip(clip);
			}

			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	//database connection should be opened and closed with Activity lifecycle.
	@Override
	protected void onPause() {
		// Closed on every pause and reopened in onResume, so the DAO is usable only while the
		// activity is in the foreground.
		database.close();
		super.onPause();
	}

	@Override
	protected void onResume() {
		database.open();
		super.onResume();

	}
}
