package mitanex.pongkeeper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mitanex.pongkeeper.util.SavedGameDao;

/*
 * Main Activity. This is the whole app, sort of. Manages rally input and sends output to the view
 */
public class PongKeeperMain extends Activity implements TextToSpeech.OnInitListener {

	private GestureDetector team1Gestures;
	private GestureDetector team2Gestures;
	private TextView score1View;
	private TextView score2View;
	private TextView games1View;
	private TextView games2View;
	private TextView serve1View;
	private TextView serve2View;
	private int firstServer = 0; // what side served first
	private int score1 = 0; // score of the current game
	private int score2 = 0;
	private int games1 = 0; // score of the games in the current match - does not include ongoing game
	private int games2 = 0;
	private int serverSide = 0; // Who is the current server? 0 means start of new match/set, 1 means team1 is serving etc
	private String pointsLog1 = ""; // The scores that each team got each game, record in order for win history
	private String pointsLog2 = "";
	private int changeServerEvery = 0; // get from options, how many points are played before changing the server
	private int winningScore = 0;
	private String orientation = "portrait";
	private TextToSpeech tts;
	private String ttsMode;
	
	// History of rallies won, preceded by a summary entry. Does NOT encode scores like "5 to 6"
	public static List<String> gameHistory = new ArrayList<String>();

	/**
	 * ttsMode "true" speaks everything, "scoreonly" speaks only the score through speakScore, and
	 * any other value is silent.
	 */
	private void pause(int t) {	if(ttsMode.equals("true")) { tts.playSilence(t, TextToSpeech.QUEUE_ADD, null); } }
	private void speak(String x) { if(ttsMode.equals("true")) { tts.speak(x, TextToSpeech.QUEUE_ADD, null); } }
	private void speakScore(String x) { if(ttsMode.equals("true") || ttsMode.equals("scoreonly")) { tts.speak(x, TextToSpeech.QUEUE_ADD, null); } }
	
	// pause only if tts is enabled
	private void pauseBriefly() {
		if(ttsMode.equals("true")) {
			// QUEUE_FLUSH drops announcements still queued from earlier rallies, so quick taps do
			// not pile up speech.
			tts.playSilence(1, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
	
	// Helper method to get the other server
	public Integer otherServer(int i) {
		// Any value but 1 gives 1, including 0.
		return i == 1 ? 2 : 1;
	}

	// Ask the user to name the players and if they want to save the game
	public void showSaveGameDialog() {

		final DialogInterface.OnClickListener d = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes
					LayoutInflater factory = LayoutInflater.from(PongKeeperMain.this);
					final View v = factory.inflate(R.layout.save_game_dialog, null);
					
					// Get the set of player names for auto-complete
					SavedGameDao database = new SavedGameDao(PongKeeperMain.this);
					database.open();
					String players[] = database.getPlayerNames();
					database.close();
					
					// Create the adapter and set it to the AutoCompleteTextView 
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(PongKeeperMain.this, 
							android.R.layout.simple_dropdown_item_1line, players);
					
					final AutoCompleteTextView player1Et = (AutoCompleteTextView) v.findViewById(R.id.editTextPlayer1);
					// Player 1 is the top team in portrait and the left team in landscape.
					if(orientation.contentEquals("portrait")) {
						player1Et.setHint(getString(R.string.player_name) + " - " + getString(R.string.top));
					} else {
						player1Et.setHint(getString(R.string.player_name) + " - " + getString(R.string.left));
					}
					player1Et.setAdapter(adapter);
					// Suggestions appear after the first typed character.
					player1Et.setThreshold(1);
					
					final AutoCompleteTextView player2Et = (AutoCompleteTextView) v.findViewById(R.id.editTextPlayer2);
					if(orientation.contentEquals("portrait")) {
						player2Et.setHint(getString(R.string.player_name) + " - " + getString(R.string.bottom));
					} else {
						player2Et.setHint(getString(R.string.player_name) + " - " + getString(R.string.right));
					}
					player2Et.setAdapter(adapter);
					player2Et.setThreshold(1);
					
					AlertDialog alertD = new AlertDialog.Builder(PongKeeperMain.this)
					.setTitle("Save Match")
					.setView(v)
					.setPositiveButton("Save Match",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Both player names are required before anything is saved.
									if (!player1Et.getText().toString().contentEquals("")
											&& !player2Et.getText().toString().contentEquals("")) {

										try {
											// The match is saved before resetMatch, which clears
											// the history being saved.
											saveMatch(player1Et.getText().toString(), player2Et.getText().toString());
											resetMatch();
											if(hasStoragePermission()) {
												Intent i = new Intent(PongKeeperMain.this, SavedGamesActivity.class);
												startActivity(i);
											}

										} catch (NullPointerException npe) {
											Log.e(PongKeeperMain.class.getName(), "Nullpointer exception in save game dialog");
										}

									} else {
										// Player names must be not blank

										new AlertDialog.Builder(PongKeeperMain.this)
										.setTitle(R.string.blank_name_title)
										.setMessage(R.string.blank_name).show();
									}

								}
							})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
										DialogInterface dialog, int whichButton) {
											// User clicked cancel button
										}
									}).show();
					
					// size the dialog to wrap its content
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(alertD.getWindow().getAttributes());
					lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					alertD.getWindow().setAttributes(lp);
					
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// do nothing
					break;
				}
			}
		};

		// Show confirmation box
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.dialog_savegame))
				.setPositiveButton("Yes", d)
				.setNegativeButton("Cancel", d).show();
	}

	// record the produced game scores into each team's "pointsLog"
	public void recordPoints(int t1, int t2) {
		// One space-separated entry per finished game, e.g. "11 7 " and "7 11 " after two games.
		pointsLog1 += t1 + " ";
		pointsLog2 += t2 + " ";
	}
	
	/**
	 * The first rally of a match adds the summary first, so the summary sits at index 0, where
	 * onStart and undoLastPoint expect it.
	 */
	public void recordRally(String s) {
		
		// If history is empty, add the summary entry
		if(gameHistory.size() == 0) {
			addSummaryEntry();
		}
		
		gameHistory.add(s);
		
	}

	public void saveMatch(String player1Name, String player2Name) {
		
		// Save to database
		SavedGameDao database = new SavedGameDao(PongKeeperMain.this);
		database.open();
		
		String historyString = "";
		
		Iterator<String> it = gameHistory.iterator();
		
		while (it.hasNext()) {
			// Joined with spaces, the same format saveHistory stores.
			historyString += it.next() + " ";
		}
		
		database.insertGame(player1Name, player2Name, pointsLog1, pointsLog2, games1, games2, historyString);
		database.close();
		
	}
	
	/**
	 * Returns true only when both storage permissions are held, or below API 23. Otherwise it
	 * requests one missing permission with request code 1 and returns false;
	 * onRequestPermissionsResult opens the saved games if it is granted.
	 */
	public boolean hasStoragePermission() {
		
		boolean hasPermission = false;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				Log.v("ContentValues", "Write permission is granted");
				if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					Log.v("ContentValues", "Read permission is granted");
					hasPermission = true;
				} else {
					Log.v("ContentValues", "Read permission is revoked");
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				}
			} else {
				Log.v("ContentValues", "Write permission is revoked");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		} else {
			// Prior to marshmallow, Android asks for permission upon installing, not here
			Log.v("ContentValues", "Write permission is granted");
			hasPermission = true;
		}
		
		return hasPermission;
		
	}
	
	/**
	 * Example: team 1 serves first, serve changes every 2 points, play to 11 gives "S1C2W11E".
	 * replayHistory and onStart parse this with the same pattern, so the format must stay in step
	 * with both.
	 */
	public void addSummaryEntry() {
		
		String s = "S";
		// Called before the first rally is stored, so serverSide still holds the chosen starting
		// server.
		s += serverSide; // Represents which team is the first server 1 or 2
		s += "C";
		s += changeServerEvery;
		s += "W";
		s += winningScore;
		s += "E";
		
		gameHistory.add(s);
		
	}
	
	// Remove the last item in the list unless its the history summary, then delete the entire thing
	public void undoLastPoint() {
		
		// Size 1 means only the summary is left, so there is no rally to undo and the match is
		// reset.
		if(gameHistory.size() > 1) {
			gameHistory.remove(gameHistory.size() - 1);
		} else {
			resetMatch();
		}
		
	}
	
	// Clears the history and restarts the activity
	public void resetMatch() {
		// Reset history and scores as well as displays
		gameHistory.clear();
		// The empty history is stored before recreate, so onCreate finds nothing to restore and
		// offers the starting-server choice again.
		saveHistory();
		recreate();
	
	}
	
	// Play all the rallies back so that the score can be computed
	// This allows for undo and good point recording for controlling the serve
	public void replayHistory() {
		
		if(gameHistory.size() == 0) {
			return;
		}
		
		// The logs are rebuilt from scratch on every replay so a finished game is never recorded
		// twice.
		pointsLog1 = "";
		pointsLog2 = "";
		
		int s1 = 0;
		int s2 = 0;
		
		int g1 = 0;
		int g2 = 0;
		
		int server = 0;
		int gs = 0;
		
		int pntsServed = 0;
		
		boolean serverChanged = false;
		// These two flags describe only the last entry replayed; they choose what is spoken after
		// the loop.
		boolean gameFinished = false;
		
		// The heart and soul of Pong Keeper. Replay all rallies to get the score
		for(String tmpRp : gameHistory) {
			
			// If this is the summary entry, reset everything
			if(tmpRp.startsWith("S")) {
				
				// Reset everything to default values
				serverChanged = false;
				gameFinished = false;
				
				// Get the values stored in the summary entry
				Pattern r = Pattern.compile("S(\\d+)C(\\d+)W(\\d+)E");
				Matcher m = r.matcher(tmpRp);
				
				// A token that starts with S but does not fit the pattern leaves server and both
				// settings as they were.
				if (m.matches()) {
				    server = Integer.valueOf(m.group(1));
				    changeServerEvery = Integer.valueOf(m.group(2));
				    winningScore = Integer.valueOf(m.group(3));
				    pntsServed = 0;
				    gs = server;
				}
				
				continue; // Skip to the next item
				
			} else if(!tmpRp.contentEquals("1") && !tmpRp.contentEquals("2")) {
				
				// If this is neither a summary entry nor a team 1 or team 2 entry, reset everything
				serverChanged = false;
				gameFinished = false;
				continue;
				
			}
			
			pntsServed++;
			
			// Regular rotation: with changeServerEvery 2, the serve passes to the other side after
			// every second rally of a game.
			if(pntsServed >= changeServerEvery) {
				server = otherServer(server);
				serverChanged = true;
				pntsServed = 0;
			} else {
				serverChanged = false;
			}
			
			// Deuce
			if(pntsServed > 0 && s1 >= winningScore - 1 && s2 >= winningScore - 1) {
				server = otherServer(server);
				pntsServed = 0;
				serverChanged = true;
			}
			
			if (tmpRp.contentEquals("1")) {
				
				s1++;
				
				// Game over if team 1 won
				if (s1 >= winningScore && s1 >= (s2 + 2)) {

					// Now, reset
					recordPoints(s1, s2);
					// The next game is served first by the side that received first in the game
					// just won (gs holds that game's first server), whatever the rotation had
					// reached.
					int initServer = otherServer(gs);

					// Ensure on next game the receving team serves first
					if (initServer != server) {
						server = initServer;
						serverChanged = true;
					}
					g1++;
					pntsServed = 0;

					// Store the first server of the next game
					gs = server;

					s1 = 0;
					s2 = 0;
					
					gameFinished = true;
					continue;

				}
				
			} else if (tmpRp.contentEquals("2")) {
				
				s2++;
				
				// Game over if team 2 won
				if (s2 >= winningScore && s2 >= (s1 + 2)) {

					// Now, reset
					recordPoints(s1, s2);
					int initServer = otherServer(gs);

					// Ensure on next game the receving team serves first
					if (initServer != server) {
						server = initServer;
						serverChanged = true;
					}
					g2++;
					pntsServed = 0;

					// Store the first server of the next game
					gs = server;

					s1 = 0;
					s2 = 0;
					
					gameFinished = true;
					continue;

				}
				
			}
			
			gameFinished = false;
			
		}
		
		score1 = s1;
		score2 = s2;

		games1 = g1;
		games2 = g2;
		
		serverSide = server;
		
		// Storing after every replay lets a restarted process restore the match.
		saveHistory();
		
		// Speak what the score is after the equivalent rally type
		if(gameFinished) {
			pauseBriefly();
			speak("Game Finished");
			pause(500);
			if(serverChanged) {
				speak("Change Server");
				pause(500);
			} else {
				speak("Do Not Change Server");
				pause(500);
			}
		} else if(serverChanged) {
			speak("Change Server");
			pause(500);
		}
		speak("Score Is Now");
		// The serving side's score is spoken first.
		if(score1 == score2) {
			speakScore(score1 + " all");
		} else if (serverSide == 1) {
			speakScore(score1 + " to " + score2);
		} else if (serverSide == 2) {
			speakScore(score2 + " to " + score1);
		}

		
	}
	
	public void saveHistory() {

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		
		String historyString = "";

		Iterator<String> it = gameHistory.iterator();
		
		while(it.hasNext()) {
			historyString += it.next() + " ";
		}
		
		editor.putString("win_history_string", historyString);

		editor.commit();
		
	}
	
	public void updateScoreViews() {
		
		score1View.setText(String.valueOf(score1));
		score2View.setText(String.valueOf(score2));
		
		games1View.setText(String.valueOf(games1));
		games2View.setText(String.valueOf(games2));
		
		if (serverSide == 1) {
			serve1View.setText("SERVER");
			serve2View.setText("");
		} else if (serverSide == 2) {
			serve1View.setText("");
			serve2View.setText("SERVER");
		}
		
	}
	
	public void showInstructions() {
		SharedPreferences shrPrfs = PreferenceManager.getDefaultSharedPreferences(this);
		if (shrPrfs.getBoolean("checkbox_instructions", true)) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.instructions_title)
			.setMessage(R.string.instructions)
			.show();
		}
		
	}
	
	public void applyOrientation() {
		
		// portrait vs landscape orientation
		SharedPreferences shrPrfs = PreferenceManager.getDefaultSharedPreferences(this);
		String orientationChoice = shrPrfs.getString("list_screen_orientation", "portrait");
		if(orientationChoice.contentEquals("portrait")) {
			orientation = "portrait";
			setContentView(R.layout.activity_fullscreen_portrait);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			orientation = "landscape";
			setContentView(R.layout.activity_fullscreen_landscape);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		showInstructions();
		
		applyOrientation();
		
		tts = new TextToSpeech(this, this);
		ttsMode = PreferenceManager.getDefaultSharedPreferences(this).getString("list_text_to_speech", "false");
		
		// Get history from settings just in case program was restarted
		SharedPreferences shrPrfs = PreferenceManager.getDefaultSharedPreferences(this);				
		String hist = shrPrfs.getString("win_history_string", "");
		// The static list outlives recreate within the same process, so the stored string is read
		// only when the list is empty. split(" +") drops the trailing empty token that saveHistory
		// leaves.
		if(gameHistory.size() == 0 && hist.length() > 0) {
			gameHistory = new ArrayList<>(Arrays.asList(hist.split(" +")));
		}		
		
		// serverSide == 0 means its the start of a new match or set. Decide who will be server initially.
		if (new Random().nextDouble() < 0.5) {
			this.firstServer = 1;
		} else {
			this.firstServer = 2;
		}
		serverSide = firstServer;
		
		// Show this alert only at the beginning of a new match
		if (gameHistory.size() == 0) {
			
			CharSequence[] items = new CharSequence[] { getString(R.string.top), getString(R.string.bottom), getString(R.string.random) };
			
			if(orientation.contentEquals("landscape")) {
				items[0] = getString(R.string.left);
				items[1] = getString(R.string.right);
			}
			
			final boolean debugMode = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			// In debug mode the third choice fills the match with random rallies instead of
			// picking a random server.
			if(debugMode) {
				items[2] = "*DEBUG* Create Random";
				Log.i("debug", "debug mode enabled");
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_starting_server);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if(item == 0) {
			    		firstServer = 1;
			    	} else if (item == 1) {
			    		firstServer = 2;
			    	} else if(debugMode) {
			    		// Create lots of random rallies
						int gamesToPlay = new Random().nextInt(23) + 2;
						// gamesToPlay is 2 to 24. winningScore has been set by onStart by the time
						// the dialog is tapped, e.g. 5 games at 11 gives 55 rallies; random
						// rallies need not finish that many games.
						int pointsToPlay = gamesToPlay * winningScore;
						for(int ip = 0; ip < pointsToPlay; ip++) {
							String tmpRallyResult = "2";
							if (new Random().nextDouble() < 0.5) {
								tmpRallyResult = "1";
							}

							// Store the result of the rally
							recordRally(tmpRallyResult);
							
							// Replay the whole match to get the new score
							replayHistory();
							
							updateScoreViews();
						}
			    	} else {
			    		// Random
			    		if (new Random().nextDouble() < 0.5) {
			    			firstServer = 1;
				    	} else {
				    		firstServer = 2;
				    	}
			    	}
			    	serverSide = firstServer;
			    	
			    	updateScoreViews();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

		// These lookups must follow applyOrientation, which sets the layout they are found in.
		score1View = (TextView) findViewById(R.id.score1);
		score2View = (TextView) findViewById(R.id.score2);
		games1View = (TextView) findViewById(R.id.games1);
		games2View = (TextView) findViewById(R.id.games2);
		serve1View = (TextView) findViewById(R.id.serve1);
		serve2View = (TextView) findViewById(R.id.serve2);
		ImageView settingsIV = (ImageView) findViewById(R.id.settings_icon);
		
		team1Gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public void onLongPress(MotionEvent e) {
				resetMatch();
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Add one point for team 1
				recordRally("1");
				
				// Replay the whole match to get the new score
				replayHistory();

				updateScoreViews();
				return false;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				float distanceX = e2.getX() - e1.getX();
				float distanceY = e1.getY() - e2.getY();
				// A movement under 100 pixels on both axes counts as a tap; anything larger undoes
				// the last rally.
				if(Math.abs(distanceY) < 100 && Math.abs(distanceX) < 100)
				{
					this.onSingleTapUp(e1);
				    return true;
				}
				else
				{
					undoLastPoint();
					replayHistory();
					updateScoreViews();
				    return false;
				}
		    }
			
		});
		
		team2Gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public void onLongPress(MotionEvent e) {
				resetMatch();
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Add one point for team 2
				recordRally("2");

				// Replay the whole match to get the new score
				replayHistory();
				
				updateScoreViews();
				return false;
			}
			

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				float distanceX = e2.getX() - e1.getX();
				float distanceY = e1.getY() - e2.getY();
				if(Math.abs(distanceY) < 100 && Math.abs(distanceX) < 100)
				{
					this.onSingleTapUp(e1);
				    return true;
				}
				else
				{
					undoLastPoint();
					replayHistory();
					updateScoreViews();
				    return false;
				}
		    }
			
		});

		// Set touch listeners
		score1View.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return team1Gestures.onTouchEvent(event);
			}
		});
		
		score2View.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return team2Gestures.onTouchEvent(event);
			}
		});
		
		settingsIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.widget.PopupMenu popup = new android.widget.PopupMenu(PongKeeperMain.this, v);
		        popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());
		        popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
		            @Override
		            public boolean onMenuItemClick(MenuItem item) {
		            	if(getString(R.string.menu_settings).contentEquals(item.getTitle())) {
		            		Intent i = new Intent(PongKeeperMain.this, SettingsActivity.class);
		        			startActivity(i);
		            	} else if(getString(R.string.menu_savegame).contentEquals(item.getTitle())) {
		            		// Saving needs at least one finished game.
		            		if(games1 == 0 && games2 == 0) {
		            			new AlertDialog.Builder(PongKeeperMain.this)
		        				.setTitle(R.string.not_enough_data)
		        				.setMessage(R.string.not_enough_data_msg)
		        				.show();
		            		} else {
		            			showSaveGameDialog();
		            		}
		            	} else if(getString(R.string.menu_viewgames).contentEquals(item.getTitle())) {
		            		if(hasStoragePermission()) {
								Intent i = new Intent(PongKeeperMain.this, SavedGamesActivity.class);
								startActivity(i);
							}
		            		
		            	}
		            return true;
		            }
		        });

		        popup.show();
			}
		});
		
		// Shows the score of a restored history; a new match has an empty history, so replay
		// returns at once.
		replayHistory();
		updateScoreViews();
		
	}

	private static final byte[] byteTable = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	@Override
	public void onDestroy(){
	    // Releases the speech engine created in onCreate.
	    if (tts != null) {
	        tts.stop();
	        tts.shutdown();
	    }
	    super.onDestroy();
	}
	
	@Override
	public void onInit(int status) {
		
	    if (status == TextToSpeech.SUCCESS) {

	        // A missing language is only logged; later speak calls go ahead anyway.
	        int result = tts.setLanguage(Locale.US);

	        if (result == TextToSpeech.LANG_MISSING_DATA
	                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
	            Log.e("TTS", "This Language is not supported");
	        }

	    } else {
	        Log.e("TTS", "Initilization Failed!");
	    }
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
	    
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        // Checks only the first result; each request above asks for a single permission.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            Intent i = new Intent(PongKeeperMain.this, SavedGamesActivity.class);
				startActivity(i);
	        } else {
	            Toast.makeText(getBaseContext(), "Read/Write permission was NOT granted!", Toast.LENGTH_LONG).show();
	        }
	    }
	
	@Override
	public void onStart() {
		super.onStart();

	    // Check if the points per serve or winning score change has been changed
		SharedPreferences shrPrfs = PreferenceManager.getDefaultSharedPreferences(this);
		// Preference values are stored as strings. A setting that differs from the match's summary
		// entry resets the match, because the history was scored under the old rules.
		changeServerEvery = Integer.parseInt(shrPrfs.getString("list_change_server", "2"));
		winningScore = Integer.parseInt(shrPrfs.getString("list_winning_score", "11"));
		
		int oldChangeServerEvery = 0;
		int oldWinningScore = 0;
		
		if(gameHistory.size() > 0) {
			// Get the summary entry from the history
			Pattern r = Pattern.compile("S(\\d+)C(\\d+)W(\\d+)E");
			Matcher m = r.matcher(gameHistory.get(0));
			
			if (m.matches()) {
			    oldChangeServerEvery = Integer.valueOf(m.group(2));
			    oldWinningScore = Integer.valueOf(m.group(3));
			} else {
				// can't find a summary entry. Strange. Entire history must be wrong so delete it
				gameHistory.clear();
			}
			
			// If the winning options have been changed, need to reset the match
			if(winningScore != oldWinningScore || changeServerEvery != oldChangeServerEvery) {
				resetMatch();
			}
			
		}
		
		ttsMode = shrPrfs.getString("list_text_to_speech", "false");
		
		// Check if orientation setting has changed and if it has reload the activity
		if (!shrPrfs.getString("list_screen_orientation", "portrait").contentEquals(orientation)) {
			Intent intent = getIntent();
		    finish();
		    startActivity(intent);
		}
	
	}

}
