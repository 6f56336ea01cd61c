/*
 * Holds one player's name with public win, loss, tie and serving point counters, plus two private
 * serving trackers, and the constructor starts every counter at zero.
 */
package mitanex.pongkeeper.util;

public class PlayerStats
{

	public  String name;

	public int matchesWon;

	public int gamesWon;

	public int matchesLost;

	public int gamesLost;

	public int matchesTied;

	public int pointsWhileServing;

	public int pointsWhileReceiving;

	private int serveCount;
	
	private int lastServeIndex;

	public PlayerStats(String playerName)
	{
		name = playerName;
		serveCount = 0;
		matchesWon = 0;
		gamesWon = 0;
		matchesLost = 0;
		gamesLost = 0;
		lastServeIndex = 0;
		serveCount = 0;
		matchesTied = 0;
		pointsWhileServing = 0;
		pointsWhileReceiving = 0;
	}
}
