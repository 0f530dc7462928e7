/*
 * Adds to TextView only a found flag, false at first and changed through setWordFound; nothing in
 * this class acts on it, so keeping found cells blue is up to the code that reads isWordFound.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One letter cell of the word-search grid (layout word_search_text). wordFound marks a cell that
 * belongs to a word already found; such cells stay blue.
 */
public class WordSearchTextView extends TextView {

	private boolean wordFound = false;

	/**
	 * The two-argument constructor lets the view be inflated from an XML layout.
	 */
	public WordSearchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isWordFound() {
		return wordFound;
	}

	public void setWordFound(boolean wordFound) {
		this.wordFound = wordFound;
	}
}
