/*
 * Lists the saved matches from SavedGameDao and edits or deletes them. showGames reloads the games
 * field and builds the adapter rows from that same list, so a list position always indexes the
 * match it shows. A tap reloads that match by id and opens a summary dialog whose two buttons
 * start PlayerStatsActivity for one player. A long press offers Edit, which updates the names
 * through showEditDialog, or Delete. Each change calls showGames again so rows and games stay in
 * step. The database is opened in onCreate before the first showGames, because that query needs
 * it.
 */
package mitanex.pongkeeper;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mitanex.pongkeeper.util.SavedGame;
import mitanex.pongkeeper.util.SavedGameDao;

/*
 * Lists the saved matches, newest first. A tap shows a match's summary, from which either player's
 * statistics open; a long press edits the player names or deletes the match.
 */
public class SavedGamesActivity extends ListActivity {

	private SavedGameDao database;
	/**
	 * Kept in the same order as the adapter's rows, because the click handlers use a list position
	 * as an index here.
	 */
	private List<SavedGame> games;

	// One row per match: each player's name and games won, the game scores, then the date
	public void showGames() {
		// games is replaced before the new adapter is set, so positions read after this call index
		// the list the rows were built from.
		games = database.getAllGames();
		List<CharSequence> rows = new ArrayList<CharSequence>();
		for (SavedGame g : games) {
			// TextUtils.concat keeps the spans of its CharSequence parts, so styling from the
			// highlight methods reaches the row text.
			rows.add(TextUtils.concat(g.formatPlayer1Score(), "\n", g.highlightPlayer1Scores(), "\n",
					g.formatPlayer2Score(), "\n", g.highlightPlayer2Scores(), "\n", g.getFormattedDate()));
		}
		setListAdapter(new ArrayAdapter<CharSequence>(this, R.layout.saved_game_item, rows));
	}

	// Reuses the save dialog's layout, filled with the current names
	public void showEditDialog(final SavedGame g) {
		View v = LayoutInflater.from(this).inflate(R.layout.save_game_dialog, null);
		final EditText player1Et = (EditText) v.findViewById(R.id.editTextPlayer1);
		final EditText player2Et = (EditText) v.findViewById(R.id.editTextPlayer2);
		player1Et.setText(g.getPlayer1Name());
		player2Et.setText(g.getPlayer2Name());

		new AlertDialog.Builder(this)
		.setTitle("Edit Player Names")
		.setView(v)
		.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both player names are required
				if (!player1Et.getText().toString().contentEquals("")
						&& !player2Et.getText().toString().contentEquals("")) {
					// The positive button also closes the dialog, so the name is changed only
					// through this update, and showGames then redraws the row.
					database.updatePlayerNames(g.getId(), player1Et.getText().toString(), player2Et.getText().toString());
					showGames();
				} else {
					// The edit dialog has already closed here, so a blank name loses the entry and
					// the user must long press again.
					new AlertDialog.Builder(SavedGamesActivity.this)
					.setTitle(R.string.blank_name_title)
					.setMessage(R.string.blank_name).show();
				}
			}
		})
		.setNegativeButton("Cancel", null).show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reloads the match by id from the database rather than using the cached list entry, and
		// builds the summary from that fresh copy.
		final SavedGame g = database.getGame((int) games.get(position).getId());

		// Each button opens the statistics of the player it names
		DialogInterface.OnClickListener d = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(SavedGamesActivity.this, PlayerStatsActivity.class);
				// One listener serves both buttons: positive carries player 1's name, negative
				// player 2's. For a Cat vs Ann row, negative opens Ann's statistics.
				i.putExtra("player_name", which == DialogInterface.BUTTON_POSITIVE ? g.getPlayer1Name() : g.getPlayer2Name());
				startActivity(i);
			}
		};

		new AlertDialog.Builder(this)
		.setMessage(g.buildSummary())
		.setPositiveButton(g.getPlayer1Name(), d)
		.setNegativeButton(g.getPlayer2Name(), d).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		database = new SavedGameDao(this);
		database.open();
		showGames();

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(SavedGamesActivity.this)
				.setItems(new CharSequence[] { "Edit player names", "Delete match" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// Uses the position captured when the long press happened, which still
							// matches games because only showGames changes both.
							showEditDialog(games.get(position));
						} else {
							database.deleteGame(games.get(position));
							showGames();
						}
					}
				}).show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	// database connection is opened and closed with the Activity lifecycle
	@Override
	protected void onPause() {
		// The connection is closed before super.onPause and reopened before super.onResume.
		database.close();
		super.onPause();
	}

	@Override
	protected void onResume() {
		database.open();
		super.onResume();
	}

}
