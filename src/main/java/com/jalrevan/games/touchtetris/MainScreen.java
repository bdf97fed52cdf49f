/*
 * Shows the home screen, whose buttons launch the TouchTetris activity in classic or advanced mode
 * or open an instructions dialog. Both game buttons pass the mode as the "GAME_TYPE" int extra,
 * which TouchTetris reads with classic as its default.
 */
package com.jalrevan.games.touchtetris;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MainScreen extends Activity {

	private Button mNewGame1Btn, mNewGame2Btn, mInstructionsBtn;
	/**
	 * Holds the activity so the anonymous listeners, where this means the listener, can pass it as
	 * the Context.
	 */
	private Context mCtx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls, or they return null and setting the listeners
		// fails.
		setContentView(R.layout.home);

		mCtx = this;

		mNewGame1Btn = findViewById(R.id.btnNew_game1);
		mNewGame1Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mCtx, TouchTetris.class);
				it.putExtra("GAME_TYPE", TouchTetris.GAME_CLASSIC);
				startActivity(it);
			}

		});

		mNewGame2Btn = findViewById(R.id.btnNew_game2);
		mNewGame2Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mCtx, TouchTetris.class);
				it.putExtra("GAME_TYPE", TouchTetris.GAME_ADVANCED);
				startActivity(it);
			}

		});

		mInstructionsBtn = findViewById(R.id.btnInstructions);
		mInstructionsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog instr = new AlertDialog.Builder(mCtx).setTitle(
						"Instructions").setMessage(
						"This is a Tetris-like game. The difference is in the blocks behaviour. They don't fall but you have to draw the suggested block on the field before the time runs out.\n\nChoose advanced game for extended set of blocks.")
						.setPositiveButton("Close",
								new DialogInterface.OnClickListener() {
									// Does nothing; the dialog closes itself when the button is
									// pressed.
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				instr.show();
			}

		});
	}
}
