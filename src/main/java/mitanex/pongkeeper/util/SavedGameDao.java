/*
 * Reads and writes SavedGame rows in the saved_games SQLite table through SavedGamesDbHelper. open
 * must run before any query or update, since it is the only place the database field is assigned,
 * and close releases the helper. Each read turns a cursor row into a SavedGame through
 * cursorToGame, which reads columns by position. Inserting writes a row and reads it back, so the
 * caller receives the generated id.
 */
package mitanex.pongkeeper.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SavedGameDao
{

	// Database fields
	private SQLiteDatabase database;
	private SavedGamesDbHelper dbHelper;
	/**
	 * Order matches the positions cursorToGame reads and the column order of the table, which
	 * queries with a null projection also return.
	 */
	private String[] columns = { 
			"id",
			"created_date",
			"player1_name",
			"player2_name",
			"player1_scores",
			"player2_scores",
			"player1_games",
			"player2_games",
			"win_history_string"
			};

	public SavedGameDao(Context context)
	{
		dbHelper = new SavedGamesDbHelper(context);
	}

	/**
	 * Maps cursor columns 0 to 8 to setters by position, so the cursor must carry every column in
	 * table order.
	 */
	private SavedGame cursorToGame(Cursor cursor)
	{
		SavedGame g = new SavedGame();
		g.setId(cursor.getLong(0));
		g.setCreatedDate( cursor.getLong(1) );
		g.setPlayer1Name( cursor.getString(2) );
		g.setPlayer2Name( cursor.getString(3) );
		g.setPlayer1Scores( cursor.getString(4) );	
		g.setPlayer2Scores( cursor.getString(5) );
		g.setPlayer1Games( cursor.getInt(6) );
		g.setPlayer2Games( cursor.getInt(7) );
		g.setWinHistory( cursor.getString(8) );
		return g;
	}

	/**
	 * Returns the games where the name appears in either seat, newest first, or an empty list when
	 * none match.
	 */
	public List<SavedGame> getGamesByPlayer(String player)
	{
		List<SavedGame> games = new ArrayList<SavedGame>();
		
		Cursor cursor = database.query("saved_games",
				null, 
				"player1_name=? OR player2_name=?", 
				new String[] { String.valueOf(player), String.valueOf(player) },
				null, null, "created_date DESC", null);

		cursor.moveToFirst();
		
		while (!cursor.isAfterLast())
		{
			SavedGame g = cursorToGame(cursor);
			games.add(g);
			cursor.moveToNext();
		}
		
		// make sure to close the cursor
		cursor.close();

		return games;
	}

	/**
	 * When no row matches, the freshly constructed SavedGame is returned with null names and
	 * scores; ids are unique, so at most one row is read.
	 */
	public SavedGame getGame(int key)
	{
		SavedGame g = new SavedGame();
		
		Cursor cursor = database.query("saved_games",
				null, 
				"id" + "='" + key + "'", 
				null, null, null, null, null);

		cursor.moveToFirst();
		
		while (!cursor.isAfterLast())
		{
			g = cursorToGame(cursor);
			cursor.moveToNext();
		}
		
		// make sure to close the cursor
		cursor.close();

		return g;
		
	}

	
	/**
	 * Stamps the current time in milliseconds and stores the row. If the insert fails, insert
	 * returns -1, the lookup finds no row and reading the empty cursor throws.
	 */
	public SavedGame insertGame(
			String player1Name, 
			String player2Name,
			String player1Scores, 
			String player2Scores,
			int player1Games, 
			int player2Games,
			String winHistory)
	{
		ContentValues values = new ContentValues();
		Date d = new Date(System.currentTimeMillis());
		
		values.put("created_date", d.getTime() );
		values.put("player1_name", player1Name);
		values.put("player2_name", player2Name);
		values.put("player1_scores", player1Scores);
		values.put("player2_scores", player2Scores);
		values.put("player1_games", player1Games);
		values.put("player2_games", player2Games);
		values.put("win_history_string", winHistory);
		
		long insertId = database.insert("saved_games", null,
				values);
		
		// Reading the row back gives the caller an object that carries the id the database
		// generated.
		Cursor cursor = database.query("saved_games",
				columns, "id" + " = " + insertId, null,
				null, null, null);
		
		System.out.println("Saved Game inserted with id: " + insertId);
		
		cursor.moveToFirst();
		SavedGame g = cursorToGame(cursor);
		cursor.close();
		
		return g;
	}

	public void open()
	{
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Replaces both names on the row with this id; if no row has that id, nothing changes.
	 */
	public void updatePlayerNames(long id, String player1Name, String player2Name)
	{
		ContentValues values = new ContentValues();
		
		values.put("player1_name", player1Name);
		values.put("player2_name", player2Name);
		
		database.update("saved_games", values, "id" + "=" + id, null);
	}
	
	/**
	 * Deletes by the record's id alone, so a SavedGame that was never loaded or inserted has id 0
	 * and matches no autoincrement row.
	 */
	public void deleteGame(SavedGame savedGame)
	{
	    long id = savedGame.getId();
	    this.database.delete("saved_games", "id" + " = " + id, null);
	}
	
	public void close()
	{
		dbHelper.close();
	}

	public List<SavedGame> getAllGames()
	{
		List<SavedGame> games = new ArrayList<SavedGame>();
		
		Cursor cursor = database.query("saved_games",
				null, null, null, null, null, "created_date" + " DESC", null);
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast())
		{
			SavedGame g = cursorToGame(cursor);
			games.add(g);
			cursor.moveToNext();
		}
		
		// make sure to close the cursor
		cursor.close();

		return games;
	}

	/**
	 * Collects distinct names from both name columns, merges them and removes duplicates through a
	 * HashSet, so the array order is unspecified.
	 */
	public String[] getPlayerNames()
	{
		List<String> player1Names = new ArrayList<String>();
		List<String> player2Names = new ArrayList<String>();
		List<String> allNames = new ArrayList<String>();

		
		String[] player1Column =
			{ "player1_name" };
			
		Cursor cursor = database.query(true, "saved_games", 
				player1Column, 
				null, null, null, null, null, null);

		cursor.moveToFirst();
		
		while (!cursor.isAfterLast())
		{
			String s = cursor.getString(0);
			player1Names.add(s);
			cursor.moveToNext();
		}
		
		for(String name : player1Names)
		{
			allNames.add(name);
		}

		cursor.close();
		
		String[] player2Column =
			{ "player2_name" };
			
		cursor = database.query(true, "saved_games", 
				player2Column, 
				null, null, null, null, null, null);

		cursor.moveToFirst();
		
		while (!cursor.isAfterLast())
		{
			String s = cursor.getString(0);
			player2Names.add(s);
			cursor.moveToNext();
		}
					
		for(String name : player2Names)
		{
			allNames.add(name);
		}
		 
		
		
		// make sure to close the cursor
		cursor.close();

		// Remove duplicates
		Set<String> names = new HashSet<String>( allNames );
		List<String> uniqueList = new ArrayList<String>(names);

		// Put list into array
		String[] uniqueArray = new String[ uniqueList.size() ];
		uniqueArray = uniqueList.toArray(uniqueArray);
		
		return uniqueArray;
	}

}
