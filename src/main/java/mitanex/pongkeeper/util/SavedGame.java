/*
 * Holds one saved match: both names, per-game scores, games won and a point-by-point history. It
 * turns these into display text for the rest of the program. The score strings pair games by
 * position, so the two strings must hold the same number of numeric tokens. The counting,
 * highlighting and summary methods parse them again on each call. The serve and point totals are
 * public fields that only computeStats fills in, by replaying winHistory. buildSummary calls
 * computeStats before it prints them, while other readers see zeros until it has run.
 */
package mitanex.pongkeeper.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SavedGame
{
	/**
	 * Row id in the saved_games table, set from the cursor when the record is loaded.
	 */
	private long id;
	
	public void setPlayer1Games(int player1Games)
	{
		this.player1Games = player1Games;
	}

	/**
	 * Milliseconds since the epoch, as passed to Date(long) in getFormattedDate and toString.
	 */
	private long createdDate;
	
	private String player1Name;
	private String player2Name;
	/**
	 * One score per game, separated by whitespace, such as "11 8 11"; the token at position i of
	 * both score strings is game i.
	 */
	private String player1Scores;
	private String player2Scores;
	private int player1Games;
	private int player2Games;
	/**
	 * Space-separated tokens that computeStats replays: set headers and "1" or "2" for each point.
	 */
	private String winHistory;
	
	/**
	 * Zero until computeStats reads a set header; each later header overwrites them.
	 */
	private int pointsPerServe= 0;
	private int pointsToWin = 0;
	
	/**
	 * Outputs of computeStats; they hold zero until it has run on this instance.
	 */
	public int player1TotalPoints = 0;
	public int player1TotalServes = 0;
	public int player1PointsWhileServing = 0;
	public int player1PointsWhileReceiving = 0;
	
	public int player2TotalPoints = 0;
	public int player2TotalServes = 0;
	public int player2PointsWhileServing = 0;
	public int player2PointsWhileReceiving = 0;
	/**
	 * Number of score cells the highlight methods render before they append "..." and stop.
	 */
	int MaxScoresShown = 11;
	
	/**
	 * Right-justifies s in a field of width n, so padLeft("7",2) gives " 7". Longer strings are
	 * not cut, so "105" stays three characters, while the highlight offsets assume at most two.
	 */
	public static String padLeft(String s, int n)
	{
		return String.format("%1$" + n + "s", s);
	}
	
    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

	public void setPlayer1Name(String player1Name)
    {
	    this.player1Name = player1Name;	    
    }
	
	public String getPlayer1Name()
	{
		return player1Name;
	}

    public void setPlayer2Games(int player2Games)
    {
	    this.player2Games = player2Games;
	    
    }

	public long getTimestamp()
	{
		return createdDate;
	}

	/**
	 * @param value the createdDate to set
	 */
	public void setCreatedDate(long value)
	{
		this.createdDate = value;
	}

	/**
	 * Any value other than 1 maps to 1, so a server of 0 (none known yet) becomes player 1.
	 */
	public Integer switchServer(int playerServing)
	{
		if(playerServing == 1)
			return 2;
		else
			return 1;
	}

	public void setPlayer2Name(String player2Name)
    {
	    this.player2Name = player2Name;
    }

	/**
	 * @return the player2Name
	 */
	public String getPlayer2Name()
	{
		return player2Name;
	}

	/**
     * @param player1Scores the player1Scores to set
     */
    public void setPlayer1Scores(String player1Scores)
    {
	    this.player1Scores = player1Scores;
    }

	/**
	 * @return the player1Games
	 */
	public int getPlayer1Games()
	{
		return player1Games;
	}

	/**
     * @param player2Scores the player2Scores to set
     */
    public void setPlayer2Scores(String player2Scores)
    {
	    this.player2Scores = player2Scores;
    }

	/**
	 * @return the player2Games
	 */
	public int getPlayer2Games()
	{
		return player2Games;
	}

    public void setWinHistory(String winHistory)
    {
	    this.winHistory = winHistory;
    }
    
	/**
	 * @return the createdDate as a date string
	 */
	public String getFormattedDate()
	{
		// Date.toString renders the instant in the device's default time zone.
		Date d = new Date(createdDate);
		return d.toString();
	}
	
	/**
	 * Builds "name: games", such as "Ann: 3". The whole text turns yellow only when player 1 has
	 * strictly more games, so a tie stays uncolored. Only the name is underlined, and all of it is
	 * scaled to 1.3 times size.
	 */
	public SpannableString formatPlayer1Score()
	{
		String t = player1Name + ": " + player1Games;
		SpannableString ss = new SpannableString(t);
		
		if(player1Games > player2Games)
		{
			ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, ss.length(), 0);
		}
		
		ss.setSpan(new UnderlineSpan(), 0, player1Name.length(), 0);
		ss.setSpan(new RelativeSizeSpan(1.3f), 0, ss.length(), 0);
		
		return ss;
	}
	
	/**
	 * Mirror of formatPlayer1Score, with yellow only when player 2 has strictly more games.
	 */
	public SpannableString formatPlayer2Score()
	{
		String t = player2Name + ": " + player2Games;
		SpannableString ss = new SpannableString(t);

		if(player2Games > player1Games)
		{
			ss.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, ss.length(), 0);
		}
		ss.setSpan(new UnderlineSpan(), 0, player2Name.length(), 0);
		ss.setSpan(new RelativeSizeSpan(1.3f), 0, ss.length(), 0);
		

		return ss;
	}

	/**
	 * Compares the two score strings position by position, with the loop bounded by player 1's
	 * count, and a tied game counts for neither player. For example, "11 8" against "9 11" gives
	 * 1. A non-numeric token, including the single empty token from splitting "", makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public int countPlayer1SetWins()
	{
		String player1SetScores[] = player1Scores.split("\\s+");
		String player2SetScores[] = player2Scores.split("\\s+");
		int player1Sets = 0;
		
		for(int thisGame=0; thisGame<player1SetScores.length; thisGame++)
		{
			if(Integer.valueOf(player1SetScores[thisGame]) > Integer.valueOf(player2SetScores[thisGame]))
				{
					player1Sets++;
				}
		}
		return player1Sets;
	}

	/**
	 * Same pairing as countPlayer1SetWins, still bounded by player 1's score count, counting games
	 * where player 2 is strictly higher.
	 */
	public int countPlayer2SetWins()
	{
		String player1SetScores[] = player1Scores.split("\\s+");
		String player2SetScores[] = player2Scores.split("\\s+");
		int player2Sets = 0;
		
		for(int thisGame=0; thisGame<player1SetScores.length; thisGame++)
		{
			if(Integer.valueOf(player2SetScores[thisGame]) > Integer.valueOf(player1SetScores[thisGame]))
				{
					player2Sets++;
				}
		}
		return player2Sets;
	}

	/**
	 * Builds one three-character cell per score, two padded digits plus "|", so "11 8" becomes
	 * "11| 8|". It then colors and bolds the digits of each game player 1 won.
	 */
	public SpannableString highlightPlayer1Scores()
	{
		String setString = "";
		String tempSetScores[] = player1Scores.split("\\s+");
		int count = 0;
		
		for (String score : tempSetScores)
		{
			// The break fires on the cell after the cap, so "..." appears only when there are more
			// than MaxScoresShown scores.
			if(count >= MaxScoresShown)
			{
				setString += "...";
				break;
			}
			String formattedString = padLeft(score,2);
			setString += formattedString;
			setString += "|";
			count++;
		}
		
		SpannableString ss = new SpannableString(setString);

		String player1SetScores[] = player1Scores.split("\\s+");
		String player2SetScores[] = player2Scores.split("\\s+");
		int thisGame;
		
		for(thisGame=0; thisGame<player1SetScores.length; thisGame++)
		{
			// The text has at most MaxScoresShown cells, so no span is placed past the cap.
			if(thisGame>=MaxScoresShown)
				break;
			
			if(Integer.valueOf(player1SetScores[thisGame]) > Integer.valueOf(player2SetScores[thisGame]))
				{
					// each score takes three characters: two padded digits and a separator
					if(thisGame*3+2 < ss.length())
					{
						// The span ends before the separator. Game 2, for example, covers
						// characters 6 and 7, and its "|" sits at 8.
						ss.setSpan(new ForegroundColorSpan(Color.YELLOW), thisGame*3, thisGame*3+2, 0);
						ss.setSpan(new StyleSpan(Typeface.BOLD), thisGame*3, thisGame*3+2, 0);
					}
				}
		}
		
		return ss;
	}

	/**
	 * Same cell layout as highlightPlayer1Scores, built from player 2's scores, highlighting the
	 * games where player 2's score is strictly higher.
	 */
	public SpannableString highlightPlayer2Scores()
	{
		String setString = "";
		String tempSetScores[] = player2Scores.split("\\s+");
		int count = 0;
		
		for (String score : tempSetScores)
		{
			if(count >= MaxScoresShown)
			{
				setString += "...";
				break;
			}
			String formattedString = padLeft(score,2);
			setString += formattedString;
			setString += "|";
			count++;
		}

		SpannableString ss = new SpannableString(setString);

		String player1SetScores[] = player1Scores.split("\\s+");
		String player2SetScores[] = player2Scores.split("\\s+");
		int thisGame;
		
		for(thisGame=0; thisGame<player1SetScores.length; thisGame++)
		{
			if(thisGame>=MaxScoresShown)
				break;

			if(Integer.valueOf(player2SetScores[thisGame]) > Integer.valueOf(player1SetScores[thisGame]))
				{
					// The end of the cell's digits must fall before the end of the text, which
					// holds whenever that cell's separator was written.
					if(thisGame*3+2 < ss.length())
					{
						ss.setSpan(new ForegroundColorSpan(Color.YELLOW), thisGame*3, thisGame*3+2, 0);
						ss.setSpan(new StyleSpan(Typeface.BOLD), thisGame*3, thisGame*3+2, 0);
					}
				}
		}

		return ss;
	}

	/**
	 * Builds a plain multi-line report with no spans: the players, the date, one line per game,
	 * the stored match score and both players' totals.
	 */
	public SpannableString buildSummary()
	{
		String text = "";
		text += "Player 1: " + player1Name + "\n";
		text += "Player 2: " + player2Name + "\n";
		text += "Date: " + this.getFormattedDate() + "\n";
		text += "\n";

		// Scores for each set
		String player1SetScores[] = player1Scores.split("\\s+");
		String player2SetScores[] = player2Scores.split("\\s+");
		int thisGame;
		
		for(thisGame=0; thisGame<player1SetScores.length; thisGame++)
		{
			String winner = "";
			// Only a strictly higher player 1 score names player 1, so a tied game is labelled
			// with player 2.
			if(Integer.valueOf(player1SetScores[thisGame]) > Integer.valueOf(player2SetScores[thisGame]))
			{
				winner = player1Name;
			}
			else
			{
				winner = player2Name;
			}
		
			// A game won 11 to 8 by Ann prints as "Game 1: 11 -  8 (Ann)".
			text += "Game " + String.valueOf(thisGame+1) + ": "  + padLeft(player1SetScores[thisGame],2) + " - " + padLeft(player2SetScores[thisGame],2) + " (" + winner + ")" + "\n";
		}
		
		// match score
		text += "\n";
		// Uses the stored game counts, not a recount from the score strings.
		text += "Score: " + player1Name + " (" + player1Games + ") - " + player2Name + " (" + player2Games + ")";


		// player stats
		computeStats();
		// The stats lines below read the totals that computeStats has just counted.
		text += "\n\n";
		text += player1Name + ":\n";
		text += "\tGames Won: " + player1Games + "\n";
		text += "\tTotal Points: " + player1TotalPoints + "\n";
		text += "\tTotal Serves: " + player1TotalServes + "\n";
		text += "\tPoints While Serving: " + player1PointsWhileServing + "\n";
		text += "\tPoints While Receiving: " + player1PointsWhileReceiving + "\n";

		text += "\n";
		
		text += player2Name + ":\n";
		text += "\tGames Won: " + player2Games + "\n";
		text += "\tTotal Points: " + player2TotalPoints + "\n";
		text += "\tTotal Serves: " + player2TotalServes + "\n";
		text += "\tPoints While Serving: " + player2PointsWhileServing + "\n";
		text += "\tPoints While Receiving: " + player2PointsWhileReceiving + "\n";

		SpannableString ss = new SpannableString(text);
		return ss;
	}


	/**
	 * Recounts the public totals from winHistory, so repeated calls on one instance give the same
	 * totals. A token "S<first>C<perServe>W<toWin>E" starts a set, "1" or "2" names who won
	 * the point, and any other token is ignored. Example: "S1C2W11E 1 2" is a set to 11, with
	 * player 1 serving first and two serves per turn.
	 */
	public void computeStats()
	{
		// Splitting on runs of spaces turns a leading space into an empty first token, which
		// matches neither branch and is skipped. A null winHistory throws NullPointerException
		// here.
		List<String> list = new ArrayList<String>(Arrays.asList(winHistory.split(" +")));
		// Clearing the totals first is what makes repeated calls agree; the receiving totals need
		// no reset because they are recomputed at the end.
		player1TotalPoints = player1TotalServes = player1PointsWhileServing = 0;
		player2TotalPoints = player2TotalServes = player2PointsWhileServing = 0;

		int player1Sets = 0;
		int player2Sets = 0;
		// Points each player has won in the current set; both reset to zero when a set is won.
		int player1Run = 0;
		int player2Run = 0;
		// Stays 0 until a set header is read, so points before any header count toward totals but
		// credit no serve.
		int currentServer = 0;
		int serveCount = 0;
		int firstServer = 0;
		
		Pattern setLinePattern = Pattern.compile("S(\\d+)C(\\d+)W(\\d+)E");

		for(String token : list)
		{
			// A token starting with "S" that fails the pattern is ignored and is never counted as
			// a point.
			if(token.startsWith("S"))
			{
				// it's a new set, get first server
		        Matcher match = setLinePattern.matcher(token);
		        if(match.matches())
		        {
		        	// "S2C5W21E" means player 2 serves first, five serves per turn, 21 points to
		        	// win.
		        	firstServer = Integer.valueOf(match.group(1));
		        	pointsPerServe = Integer.valueOf(match.group(2)); 
		        	pointsToWin = Integer.valueOf(match.group(3));
		        	serveCount = 0;
		        	currentServer = firstServer;
		        }
			}
			else if(token.contentEquals("1") || token.contentEquals("2"))
			{
				// The serve is credited to whoever held it before this point, and the rotation
				// below takes effect from the next point.
				if(currentServer == 1)
				{
					player1TotalServes++;
					if(token.contentEquals("1"))
						player1PointsWhileServing++;
				}
				else if(currentServer == 2)
				{
					player2TotalServes++;
					if(token.contentEquals("2"))
						player2PointsWhileServing++;			
				}
					
				serveCount++;
				// With two serves per turn, the server serves points 1 and 2, and the other player
				// takes point 3.
				if(serveCount >= pointsPerServe)
				{
					currentServer = switchServer(currentServer);
					serveCount = 0;
				}
				
				// The runs checked here do not yet include this point. Once both are at least
				// pointsToWin-1, such as 10-10 in a set to 11, the serve alternates after every
				// point. The serveCount>0 guard skips this when the rotation above has just
				// switched, so the two switches do not cancel.
				if(serveCount>0)
				{
					// check for deuce
					if(player1Run >= (pointsToWin-1) && player2Run >= (pointsToWin-1))
					{
						currentServer = switchServer(currentServer);
						serveCount = 0;
					}
				}
				
				if(token.contentEquals("1"))
				{
					player1TotalPoints++;
					player1Run++;
					// A set needs at least pointsToWin points and a two-point lead, so 11-9 and
					// 12-10 win, while 11-10 does not.
					if(player1Run >= pointsToWin && player1Run >= player2Run + 2)
					{
						// player 1 wins the set
						// update the server for the next set
						int nextFirstServer = switchServer(firstServer);
						if(nextFirstServer != currentServer)
							currentServer = nextFirstServer;
						
						player1Sets ++;
						serveCount = 0;
						// Storing the new first server lets the alternation continue across sets
						// that have no header of their own; a later header overrides it.
						firstServer =  currentServer;
						player1Run = 0;
						player2Run = 0;							
					}
					
				}
				else if(token.contentEquals("2"))
				{
					player2TotalPoints++;
					player2Run++;
					if(player2Run >= pointsToWin && player2Run >= player1Run + 2)
					{
						// player 2 wins the set
						// update the server for the next set
						int nextFirstServer = switchServer(firstServer);
						if(nextFirstServer != currentServer)
							currentServer = nextFirstServer;

						player2Sets ++;
						serveCount = 0;
						firstServer =  currentServer;
						player1Run = 0;
						player2Run = 0;							
					}
				}
				
			}
			
		}
		
		// Receiving points are derived rather than counted, so points scored while no server was
		// known fall into receiving.
		player1PointsWhileReceiving = player1TotalPoints - player1PointsWhileServing;
		player2PointsWhileReceiving = player2TotalPoints - player2PointsWhileServing;
		
	}

	/**
	 * One-line form with names, games, raw score strings and the default-zone date.
	 */
	@Override
	public String toString()
	{
		Date d = new Date(createdDate);
		return player1Name + " (" + player1Games + ") (" + player1Scores + ")" + 
			" vs " + player2Name + " (" + player2Games + ") (" + player2Scores + ")" 
			+ " on " + d.toString();
	}

}
