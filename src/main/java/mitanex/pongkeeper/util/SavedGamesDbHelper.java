/*
 * Creates and opens the saved_games.db SQLite file for SavedGameDao. On first open onCreate builds
 * the saved_games table. When the stored version is lower than DATABASE_VERSION, onUpgrade drops
 * the table and rebuilds it empty.
 */
package mitanex.pongkeeper.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class SavedGamesDbHelper extends SQLiteOpenHelper
{
  private static final String DATABASE_NAME = "saved_games.db";
  /**
   * Raising this number makes existing installs run onUpgrade, which deletes every saved game.
   */
  private static final int DATABASE_VERSION = 1;

  // Database creation sql statement
  private static final String DATABASE_CREATE = "CREATE TABLE "
      + "saved_games" + " ("
      								+ "id" + " integer primary key autoincrement,"
      								+ "created_date" + " long not null,"
      								+ "player1_name" + " text not null, "
      								+ "player2_name" + " text not null,"
      								+ "player1_scores" + " text not_null, "
      								+ "player2_scores" + " text not null,"
      								+ "player1_games" + " integer default 0, "
      								+ "player2_games" + " default 0,"
                              		+ "win_history_string" + " text not null"

      								+ ");";

  public SavedGamesDbHelper(Context context)
  {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database)
  {
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Only a warning is logged; the old rows are not migrated.
    Log.w(SavedGamesDbHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS " + "saved_games");
    onCreate(db);
  }

}
