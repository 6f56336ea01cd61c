package mitanex.pongkeeper.util;

/**
 * Running per-player tallies. Every counter starts at zero, and the name is stored exactly as
 * passed in.
 */
public class PlayerStats
{

	public  String name;

	public int totalPoints;

	public int totalServes;

	public int pointsWhileServing;

	public int pointsWhileReceiving;

	public int gamesWon;

	public int setsWon;

	public int setsLost;

	private int serveCount;
	
	private int lastServeIndex;

	public PlayerStats(String player1Name)
	{
		name = player1Name;
		serveCount = 0;
		totalPoints = 0;
		totalServes = 0;
		pointsWhileServing = 0;
		pointsWhileReceiving = 0;
		lastServeIndex = 0;
		serveCount = 0;
		gamesWon = 0;
		setsWon = 0;
		setsLost = 0;
	}
}
