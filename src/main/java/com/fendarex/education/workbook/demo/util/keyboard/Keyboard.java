/*
 * The constructor inflates the keyboard layout into this vertical LinearLayout. It then makes
 * itself the click listener of the 26 letter keys, DELETE and DONE, and onClick sorts the clicks
 * by view id.
 */
package com.fendarex.education.workbook.demo.util.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fendarex.education.workbook.demo.main.R;

/**
 * On-screen A-Z keyboard (layout keyboard). A letter key sends its letter to the delegate as
 * ALPHABET, DELETE sends "" as DELETE, and DONE hides the keyboard without telling the delegate.
 */
public class Keyboard extends LinearLayout implements View.OnClickListener {

	public static enum KEY_TYPE {
		ALPHABET, DELETE, DONE
	}

	/**
	 * Only the ids are listed here; the letter sent is read from the button's own text.
	 */
	private static final int[] LETTER_KEYS = { R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD,
			R.id.buttonE, R.id.buttonF, R.id.buttonG, R.id.buttonH, R.id.buttonI, R.id.buttonJ, R.id.buttonK,
			R.id.buttonL, R.id.buttonM, R.id.buttonN, R.id.buttonO, R.id.buttonP, R.id.buttonQ, R.id.buttonR,
			R.id.buttonS, R.id.buttonT, R.id.buttonU, R.id.buttonV, R.id.buttonW, R.id.buttonX, R.id.buttonY,
			R.id.buttonZ };

	private KeyboardInterface delegate = null;

	public Keyboard(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.keyboard, this, true);
		for (int i = 0; i < LETTER_KEYS.length; i++) {
			findViewById(LETTER_KEYS[i]).setOnClickListener(this);
		}
		findViewById(R.id.buttonDELETE).setOnClickListener(this);
		findViewById(R.id.buttonDONE).setOnClickListener(this);
	}

	public void setDelegate(KeyboardInterface delegate) {
		this.delegate = delegate;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.buttonDONE) {
			// INVISIBLE, not GONE, so the keyboard still takes its place in the layout; nothing
			// here makes it visible again.
			setVisibility(View.INVISIBLE);
		} else if (delegate != null) {
			if (v.getId() == R.id.buttonDELETE) {
				delegate.onKeyPressed("", KEY_TYPE.DELETE);
			} else {
				delegate.onKeyPressed(((Button) v).getText().toString(), KEY_TYPE.ALPHABET);
			}
		}
	}
}
