package com.jalrevan.games.touchtetris;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qwapi.adclient.android.data.Ad;
import com.qwapi.adclient.android.data.Status;
import com.qwapi.adclient.android.requestparams.AdRequestParams;
import com.qwapi.adclient.android.requestparams.AnimationType;
import com.qwapi.adclient.android.requestparams.DisplayMode;
import com.qwapi.adclient.android.requestparams.MediaType;
import com.qwapi.adclient.android.requestparams.Placement;
import com.qwapi.adclient.android.view.AdEventsListener;
import com.qwapi.adclient.android.view.QWAdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TouchTetris: main application class. It handles playing game in two modes:
 * classic and advanced and shows ads banner
 */
public class TouchTetris extends Activity {
	/**
	 * Indicates whether the game is paused / will start paused
	 */
	private boolean mPaused = false;
	/** Timer to repeatedly invoke counter of timer **/
	private Timer mTimer = null;
	/** Instance of timer (task). Shows timer **/
	private TimerTask mCounter;
	/** Instance of the game view. Shows game state */
	public FieldView mFieldView;
	/** Instance of the figure view. Shows current figure **/
	public FigureView mFigureView;
	/** Restart button **/
	public Button mRestartBtn;
	/** Pause button **/
	public Button mPauseBtn;
	/** View of timer **/
	public TextView mTimerView;
	/** View of user score **/
	public TextView mScoreView;
	/** View of best player ever's score **/
	public TextView mHiScoreView;
	/** Options menu item ids **/
	private static final int MENU_RESTART = 1, MENU_CLOSE = 2;

	/**
	 * Key under which the field state is saved and looked up again in onCreate.
	 */
	private static String ICICLE_KEY = "touchtetris-view";
	/**
	 * Passed from MainScreen as the GAME_TYPE extra and copied into mFieldView.mGameType.
	 */
	public static int GAME_CLASSIC = 1;
	public static int GAME_ADVANCED = 2;
	/** Pop-up for presenting messages for game over state **/
	private AlertDialog mAlertDialog;

	/**
	 * Handle touch events on the grid
	 */
	private View.OnTouchListener mFieldListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e) {
			/**
			 * Handler for different touch actions
			 */
			boolean result = false;
			// Returning true on ACTION_DOWN is what makes the following MOVE events arrive. Other
			// actions return false.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				/**
				 * Touches the cell under the finger
				 */
				mFieldView.touchCell(e.getX(), e.getY(), false);
				updateMessages();

				result = true;
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				float x = e.getX();
				float y = e.getY();
				// One MOVE event can batch several samples. Feeding each one keeps a fast swipe
				// from skipping cells.
				for (int ii = 0; ii < e.getHistorySize(); ii++) {
					float x0 = e.getHistoricalX(ii);
					float y0 = e.getHistoricalY(ii);
					mFieldView.touchCell(x0, y0, true);
				}
				mFieldView.touchCell(x, y, true);
				updateMessages();
				result = true;
			}
			return result;
		}
	};

	// Updates messages on view
	private void updateMessages() {
		/** Shows best player ever score **/
		mHiScoreView.setText("Top:\n" + mFieldView.mHighScore);
		/** Shows current player score **/
		mScoreView.setText("Score:\n" + mFieldView.mScore);
		/** Shows pending field message at the bottom of the screen **/
		if (mFieldView.message != "") {
			Toast t = Toast.makeText(getApplicationContext(),
					mFieldView.message, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			t.show();
			// Cleared after showing so the same message is toasted only once.
			mFieldView.message = "";
		}
	}

	// Restarts game board
	private void restart() {
		// Resume first, so a restarted game is unpaused and the button reads pause.
		resume();
		/** Stop timer if it's running **/
		if (mTimer != null) {
			// A cancelled Timer cannot be scheduled again, so a new one is created below.
			mTimer.cancel();
		}
		/**
		 * Initializes instance of timer, ticking every 0.1 sec
		 */
		mCounter = new TimerTask() {
			/**
			 * Countdown in ticks: step is the base value, curr the remaining one
			 */
			int step = 50, curr = 50;

			/**
			 * Called on each tick
			 */
			public void run() {
				// Ticks are dropped while paused, so the countdown freezes rather than catching
				// up.
				if (!mPaused) {
					/**
					 * Run on UI thread, which alone reads and writes curr
					 */
					runOnUiThread(new Runnable() {

						synchronized void fail() {
							mAlertDialog.setMessage("The game is over. Restart?");
							mAlertDialog.show();
						}

						public void run() {
							curr--;
							// Placing a figure restarts the countdown from the level's full value.
							if (mFieldView.mNewFigure) {
								mFieldView.mNewFigure = false;
								curr = step - mFieldView.mLvl * FieldView.LEVEL_SPEED_INC;
							}
							if (curr <= 0) {
								// false from forceFigure ends the game: ticks stop and the dialog
								// is shown. Otherwise the countdown starts over.
								if (!mFieldView.forceFigure()) {
									mTimer.cancel();
									fail();
								}
								updateMessages();
								curr = step - mFieldView.mLvl * FieldView.LEVEL_SPEED_INC;
							}
							// Whole seconds by integer division: 38 ticks shows 3.
							mTimerView.setText(String.valueOf(curr / 10));
						}
					});
				}
			}
		};
		mTimer = new Timer();
		// First tick after 1 s, then every 100 ms. Fixed-rate scheduling catches up on late ticks.
		mTimer.scheduleAtFixedRate(mCounter, 1000, 100);

		// Matches the initial 50 ticks / 10.
		mTimerView.setText("5");
		mFieldView.restart();
		updateMessages();
	}

	/**
	 * Pauses the game
	 */
	public void pause() {
		mPauseBtn.setText(R.string.resume);
		mFieldView.pause();
		mPaused = true;
	}

	/**
	 * Resumes the game
	 **/
	public void resume() {
		mPauseBtn.setText(R.string.pause);
		mFieldView.resume();
		mPaused = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		BlocksAdEventsListener adEventsListener = new BlocksAdEventsListener(); 
		QWAdView view = new QWAdView(this, "YOUR_SITE_ID", "YOUR_PUBLISHER_ID", 
		MediaType.banner, Placement.top, DisplayMode.autoRotate, 30, AnimationType.slide, adEventsListener, true);
		this.addContentView(view, view.getLayoutParams());
		// get the figure view, to see new figures
		mFigureView = findViewById(R.id.figure);
		/** get the game view **/
		mFieldView = findViewById(R.id.field);
		/** Attach handler to field view **/
		mFieldView.setOnTouchListener(mFieldListener);
		/** Give the field view a reference to the figure view **/
		mFieldView.mFigureView = mFigureView;
		mFieldView.mGameType = getIntent().getIntExtra("GAME_TYPE", GAME_CLASSIC);
		// Must follow setting mGameType and mFigureView.
		mFieldView.init();
		/** Set reference to a timer **/
		mTimerView = this.findViewById(R.id.timer);
		/** Set reference to a score **/
		mScoreView = this.findViewById(R.id.score);
		/** Set reference to a highscore **/
		mHiScoreView = this.findViewById(R.id.highscore);
		/** Set reference to a resume/pause button and CLC handler for it **/
		mPauseBtn = this.findViewById(R.id.btnPause);
		mPauseBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View view) {
				if (mPaused)
					resume();
				else
					pause();
			}
		});
		// Built once and reused; fail() sets its message each time. Yes restarts the game, No
		// closes the activity.
		mAlertDialog = new AlertDialog.Builder(this).setTitle("The end")
				.setMessage("").setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								restart();
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).create();
		/** Restore any previous game over a restarted board, paused **/
		restart();
		if (savedInstanceState != null) {
			Bundle map = savedInstanceState.getBundle(ICICLE_KEY);
			if (map != null)
				mFieldView.restoreState(map);
			pause();
		}
		updateMessages();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBundle(ICICLE_KEY, this.mFieldView.saveState());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the activity pauses the game. The Timer keeps firing, but its ticks are ignored.
		pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown's Timer thread would otherwise outlive the closed game.
		mTimer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_RESTART, 0, "Restart").setShortcut('0', 'r');
		menu.add(0, MENU_CLOSE, 1, "Close").setShortcut('1', 'c');
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_RESTART:
			restart();
			break;
		case MENU_CLOSE:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

    /**
     * Ad callbacks are accepted and ignored.
     */
    class BlocksAdEventsListener implements AdEventsListener {

        /**
         * Called when ad is requested from server.
         * 
         * @param context
         *            ad view context
         * @param adParams
         *            parameters of requested ad
         */
        public void onAdRequest(Context context, AdRequestParams adParams) {

        }

        /**
         * Called when ad will be displayed on screen
         * 
         * @param context
         *            ad view context
         * @param ad
         *            ad to be displayed
         */
        public void onDisplayAd(Context context, Ad ad) {

        }

        /**
         * Called when an ad is clicked in banner view.
         * 
         * @param context
         *            context.
         * @param ad
         *            ad that was clicked.
         */
        public void onAdClick(Context context, Ad ad) {

        }

        /**
         * Called when ad request was successful.
         * 
         * @param context
         *            context.
         * @param adParams
         *            ad params, as they were sent to server.
         * @param ad
         *            ad that will be displayed.
         */
        public void onAdRequestSuccessful(Context context,
                AdRequestParams adParams, Ad ad) {

        }

        /**
         * Called when ad request was unsuccessful.
         * 
         * @param context
         *            context.
         * @param adParams
         *            ad params, as they were sent to server.
         * @param errorCode
         *            error code.
         */
        public void onAdRequestFailed(Context context,
                AdRequestParams adParams, Status errorCode) {
        }
    }
}
