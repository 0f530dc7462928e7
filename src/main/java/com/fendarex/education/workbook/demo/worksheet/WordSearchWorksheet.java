/*
 * Shows a letter grid and a word list read from the question's XML content, and lets the learner
 * drag in a straight line across the grid to find words. On touch down the inner validator lists
 * every straight path from the start cell in eight directions; each move snaps the finger to the
 * nearest cell on those paths, and lifting checks the spelled letters against the word list. Found
 * cells are saved in the question's extra param as "|a|b|c|" groups of cell positions, which later
 * builds read back to color those cells blue. In correction mode no touch handling is added, so
 * the grid only shows saved progress.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WordSearchWorksheet extends BaseWorksheet {

	/**
	 * Grid width in cells, read from the content; numRows is derived from it and the grid text
	 * length in parseContent.
	 */
	private int numColumns = 0;
	private int numRows = 0;
	/**
	 * Grid letters in row-major order, one character per cell, so position p sits at row p /
	 * numColumns and column p % numColumns.
	 */
	private String gridText = null;
	/**
	 * words keeps the entries as written for the labels; wordsUpper holds the same entries
	 * uppercased with Locale.US for case-insensitive matching.
	 */
	private List<String> words = null, wordsUpper = null;

	private FragmentActivity context = null;
	/**
	 * One prebuilt cell view per grid position; the list index equals the cell position used by
	 * the adapter and the validator.
	 */
	private ArrayList<WordSearchTextView> gridItemList = new ArrayList<WordSearchTextView>();
	/**
	 * build and the touch handler pair word label i with answer field i by index.
	 */
	private ArrayList<TextView> wordTextViewList = new ArrayList<TextView>();
	private ArrayList<EditText> answerFieldList = new ArrayList<EditText>();
	private WordGridAdapter adapter = new WordGridAdapter();
	/**
	 * Found paths in the form "|a|b|c|" per word, seeded from the question's extra param and
	 * written back to it whenever a new path is found.
	 */
	private StringBuffer extraParamBuf = new StringBuffer();

	@Override
	public ViewGroup build(Question question, boolean showCorrection, boolean fragment, FragmentActivity context) {
		super.build(question, showCorrection, fragment, context);

		this.context = context;
		this.parseContent(question.getContent());

		final int stdMargin = TestVentureUtility.getPxFromDp(20);
		final int spaceBetweenWords = TestVentureUtility.getPxFromDp(15);
		final int sizeOfGridCell = (int) context.getResources().getDimension(R.dimen.ws_grid_size);
		// The grid gets an exact size so every cell is square: 10 columns, 8 rows and a 40 px cell
		// give 400 by 320 px.
		LinearLayout.LayoutParams gridlp = new LinearLayout.LayoutParams(numColumns * sizeOfGridCell, numRows
				* sizeOfGridCell);
		LayoutInflater li = context.getLayoutInflater();
		LinearLayout gridLayout = (LinearLayout) li.inflate(R.layout.word_search, null);
		// Created after parseContent because its step table is computed from numColumns when the
		// validator is constructed.
		final WordSearchValidator validator = new WordSearchValidator();

		// Seeded before prepareGridItems, which reads this buffer to color the cells of earlier
		// found words.
		if (question.getExtraParam() != null) {
			extraParamBuf.append(question.getExtraParam());
		}
		this.prepareGridItems();
		final GridView grid = (GridView) gridLayout.findViewById(R.id.wordGrid);
		grid.setLayoutParams(gridlp);
		grid.setNumColumns(numColumns);
		grid.setAdapter(adapter);
		
		if( !showCorrection ) {
			grid.setOnTouchListener(new View.OnTouchListener() {
				private int startPosition = 0;
				// Holds the list returned by getValidPath, which is the validator's own validPath,
				// so later validator calls refill or empty it.
				ArrayList<Integer> oldValidPath = null;
				private StringBuffer tempExtraParamBuf = new StringBuffer();

				public boolean onTouch(View v, MotionEvent event) {
					float currentXPosition = event.getX();
					float currentYPosition = event.getY();
					// Cell index under the finger; pointToPosition gives -1 (INVALID_POSITION)
					// when the point is not on a cell.
					int position = grid.pointToPosition((int) currentXPosition, (int) currentYPosition);

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Stops the enclosing scroll from taking over the drag; it is turned back
						// on at ACTION_UP or ACTION_CANCEL.
						setScrollingEnabled(false);
						startPosition = position;
						// Each drag starts with fresh candidate paths, since clear() dropped the
						// previous ones at the last ACTION_UP or ACTION_CANCEL.
						validator.createValidPathList(position);
						break;
					case MotionEvent.ACTION_MOVE:
						// Restores the last highlight before getValidPath runs, because that call
						// clears and refills the same list; cells of found words go back to blue,
						// others to black.
						if (oldValidPath != null) {
							for (int i = 0; i < oldValidPath.size(); i++) {
								if (!gridItemList.get(oldValidPath.get(i)).isWordFound()) {
									gridItemList.get(oldValidPath.get(i)).setTextColor(Color.BLACK);
								} else {
									gridItemList.get(oldValidPath.get(i)).setTextColor(Color.BLUE);
								}
							}
						}
						// Snaps to the nearest candidate cell: in a 5 by 5 grid, a drag from cell
						// 7 to cell 18 gives the path 7, 13, 19 on the down-right diagonal.
						ArrayList<Integer> validPath = validator.getValidPath(startPosition, position);

						if (validPath != null && validPath.size() > 0) {
							for (int i = 0; i < validPath.size(); i++) {
								gridItemList.get(validPath.get(i)).setTextColor(Color.RED);
							}
						}
						oldValidPath = validPath;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// A cancelled drag finds no word; its cells get their colors back.
						if (oldValidPath != null) {
							// getValidWord reads the letters in drag order, so a word matches when
							// the drag runs from its first letter to its last.
							String selectedWord = event.getAction() == MotionEvent.ACTION_UP ? validator.getValidWord(oldValidPath) : null;

							if (selectedWord != null) {
								// Builds the path key: cells 12, 13 and 14 give "|12|13|14|", the
								// same form prepareGridItems searches for.
								tempExtraParamBuf.delete(0, tempExtraParamBuf.length());
								tempExtraParamBuf.append('|');
								for (int i = 0; i < oldValidPath.size(); i++) {
									gridItemList.get(oldValidPath.get(i)).setTextColor(Color.BLUE);
									gridItemList.get(oldValidPath.get(i)).setWordFound(true);
									tempExtraParamBuf.append(oldValidPath.get(i)).append('|');
								}
								// Finding the same path again does not append a duplicate to the
								// saved extra param.
								if( !extraParamBuf.toString().contains(tempExtraParamBuf.toString()) ) {
									extraParamBuf.append(tempExtraParamBuf);
									question.setExtraParam(extraParamBuf.toString());
								}
								// Strikes through every label matching the found word, ignoring
								// case, and copies the label text into the answer field at the
								// same index.
								for (int i = 0; i < wordTextViewList.size(); i++) {
									if (selectedWord.equalsIgnoreCase(wordTextViewList.get(i).getText().toString())) {
										wordTextViewList.get(i).setTextColor(Color.GRAY);
										wordTextViewList.get(i).setPaintFlags(wordTextViewList.get(i).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
										answerFieldList.get(i).setText(wordTextViewList.get(i).getText());
									}
								}
							} else {
								for (int i = 0; i < oldValidPath.size(); i++) {
									if (!gridItemList.get(oldValidPath.get(i)).isWordFound()) {
										gridItemList.get(oldValidPath.get(i)).setTextColor(Color.BLACK);
									} else {
										gridItemList.get(oldValidPath.get(i)).setTextColor(Color.BLUE);
									}
								}
							}
						}
						// createValidPathList only appends, so without this clear the next drag
						// would keep stale axes at the list indices that getValidPath maps to step
						// sizes.
						setScrollingEnabled(true);
						validator.clear();
						break;
					}
					// Returning true consumes every event, so the grid's own touch handling does
					// not run.
					return true;
				}
			});
		}
		LinearLayout wordGridLayout = (LinearLayout) gridLayout.findViewById(R.id.wordGridLayout);
		LinearLayout wordsLayout;
		// Worked counts: 13 words in a horizontal layout make columns of 8 and 5; in a vertical
		// layout they make rows of 5, 5 and 3.
		int[] textViewCount = getTextViewCountArray(wordGridLayout.getOrientation());
		TextView tv;
		// k walks the word list in order across all groups, so the index in wordTextViewList
		// equals the word's index.
		int tempTextViewCount, k = 0;
		if (wordGridLayout.getOrientation() == LinearLayout.HORIZONTAL) {
			for (int i = 0; i < textViewCount[0]; i++) {
				wordsLayout = new LinearLayout(context);
				wordsLayout.setOrientation(LinearLayout.VERTICAL);
				tempTextViewCount = textViewCount[1];
				// A remainder of 0 means every group is full, so only a nonzero remainder shortens
				// the last group.
				if (textViewCount[2] != 0) {
					if (i == textViewCount[0] - 1) {
						tempTextViewCount = textViewCount[2];
					}
				}
				for (int j = 0; j < tempTextViewCount; j++, k++) {
					tv = new TextView(context);
					tv.setPadding(stdMargin, 0, 0, 0);
					tv.setText(words.get(k));
					tv.setTextAppearance(context, R.style.WordSearchWordFont);
					wordTextViewList.add(tv);
					wordsLayout.addView(tv);
				}
				wordGridLayout.addView(wordsLayout);
			}
		} else {
			for (int i = 0; i < textViewCount[0]; i++) {
				wordsLayout = new LinearLayout(context);
				wordsLayout.setOrientation(LinearLayout.HORIZONTAL);
				tempTextViewCount = textViewCount[1];
				if (textViewCount[2] != 0) {
					if (i == textViewCount[0] - 1) {
						tempTextViewCount = textViewCount[2];
					}
				}
				for (int j = 0; j < tempTextViewCount; j++, k++) {
					tv = new TextView(context);
					tv.setPadding(0, 0, spaceBetweenWords, 0);
					tv.setText(words.get(k));
					tv.setTextAppearance(context, R.style.WorksheetFontNormal);
					wordTextViewList.add(tv);
					wordsLayout.addView(tv);
				}
				wordGridLayout.addView(wordsLayout);
			}
		}
		// One hidden field per answer, given the answer's id and restored with its given value;
		// the fields hold the answers and stay hidden.
		for (int i = 0; i < question.getAllAnswers().size(); i++) {
			EditText et = new EditText(context);
			et.setId(question.getAllAnswers().get(i).getId());
			et.setText(question.getAllAnswers().get(i).getGivenValue());
			et.setVisibility(View.GONE);
			answerFieldList.add(et);
			gridLayout.addView(et);
		}
		// Answer i with a non-empty given value strikes through word label i, so earlier finds
		// look done when the view is rebuilt.
		for (int i = 0; i < question.getAllAnswers().size(); i++) {
			String givenValue = question.getAllAnswers().get(i).getGivenValue();
			if (givenValue != null && !"".equals(givenValue)) {
				wordTextViewList.get(i).setTextColor(Color.GRAY);
				wordTextViewList.get(i)
						.setPaintFlags(wordTextViewList.get(i).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
		return this.merge(gridLayout);
	}

	private void parseContent(String content) {
		XmlPullParser xpp = Xml.newPullParser();
		String flag = null, wordsCSV = null;

		try {
			xpp.setInput(new StringReader(content));
			int eventType;
			// flag names the element currently open; text is stored only while one of the three
			// known elements is open.
			while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("columns".equalsIgnoreCase(xpp.getName())) {
						flag = "columns";
					} else if ("grid".equalsIgnoreCase(xpp.getName())) {
						flag = "grid";
					} else if ("words".equalsIgnoreCase(xpp.getName())) {
						flag = "words";
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if ("columns".equalsIgnoreCase(flag)) {
						numColumns = Integer.parseInt(xpp.getText());
					} else if ("grid".equalsIgnoreCase(flag)) {
						gridText = xpp.getText();
					} else if ("words".equalsIgnoreCase(flag)) {
						wordsCSV = xpp.getText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Clearing on every end tag keeps whitespace between elements from overwriting
					// the stored values.
					flag = null;
				}
			}
			// Integer division: 100 letters in 10 columns give 10 rows; prepareGridItems builds
			// numColumns * numRows cells.
			numRows = gridText.length() / numColumns;
			// The split keeps spaces, so "cat, dog" yields " dog" with a leading space.
			words = Arrays.asList(wordsCSV.split(","));
			wordsUpper = Arrays.asList(wordsCSV.toUpperCase(Locale.US).split(","));
		} catch (XmlPullParserException e) {
			Log.e("Fendarex", "Error in worksheet", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Error in worksheet", e);
		}
	}

	/**
	 * Builds one cell per grid position and marks those recorded in extraParamBuf as found.
	 */
	private void prepareGridItems() {
		WordSearchTextView tv;
		StringBuffer searchBuf = new StringBuffer();

		for (int i = 0; i < numColumns * numRows; i++) {
			tv = (WordSearchTextView) context.getLayoutInflater().inflate(R.layout.word_search_text, null);
			tv.setText(String.valueOf(gridText.charAt(i)));
			
			if (searchBuf.length() > 0) {
				searchBuf.delete(0, searchBuf.length());
			}
			// The key "|i|" has delimiters on both sides, so cell 1 does not match inside
			// "|12|13|14|".
			searchBuf.append('|').append(String.valueOf(i)).append('|');
			
			if (extraParamBuf.toString().contains(searchBuf.toString())) {
				tv.setTextColor(Color.BLUE);
				tv.setWordFound(true);
			}
			gridItemList.add(tv);
		}
	}

	/**
	 * Returns {group count, words per full group, words in the last group or 0 when all groups are
	 * full}; horizontal layouts hold 8 words per group, vertical ones 5.
	 */
	private int[] getTextViewCountArray(int orientation) {
		int[] countArr = new int[3];
		int numberOfWords = words.size(), textViewPerLayout, layoutCount, lastLayoutTextViewCount;

		if (orientation == LinearLayout.HORIZONTAL) {
			textViewPerLayout = 8;
		} else {
			textViewPerLayout = 5;
		}
		layoutCount = numberOfWords / textViewPerLayout;
		lastLayoutTextViewCount = numberOfWords % textViewPerLayout;

		if (lastLayoutTextViewCount > 0) {
			layoutCount++;
		}
		countArr[0] = layoutCount;
		countArr[1] = textViewPerLayout;
		countArr[2] = lastLayoutTextViewCount;
		return countArr;
	}

	/**
	 * One candidate direction: axis is its index into skipCounter, and path lists cell positions
	 * starting at the touched cell.
	 */
	class WordAxis {
		short axis = 0;
		ArrayList<Integer> path = new ArrayList<Integer>();
	}

	class WordSearchValidator {
		private ArrayList<WordAxis> validPathList = new ArrayList<WordAxis>();
		private ArrayList<Integer> validPath = new ArrayList<Integer>();
		/**
		 * Step between neighbouring cells for each axis in row-major numbering: right, down-right,
		 * down, down-left, left, up-left, up, up-right; axes 0 to 3 move to higher positions, 4 to
		 * 7 to lower.
		 */
		private int[] skipCounter = new int[] { 1, numColumns + 1, numColumns, numColumns - 1, -1, -numColumns - 1,
				-numColumns, -numColumns + 1 };
		/**
		 * 999 serves as a start value larger than any gap and is reset on every getValidPath call.
		 */
		private int closestPosition = 0, closestAxis = 0, closestGap = 999, currentClosestGap = 999;

		/**
		 * Builds the candidate paths from the start cell in all eight
		 * directions, in the order of skipCounter.
		 */
		public void createValidPathList(int startPos) {
			// Every axis is appended, even with an empty path, so when the list starts empty list
			// index i equals axis i. Example, 5 by 5 grid, start 7: right 7, 8, 9; down-right 7,
			// 13, 19; down 7, 12, 17, 22; down-left 7, 11, 15; left 7, 6, 5; up-left 7, 1; up 7,
			// 2; up-right 7, 3.
			int numCells = numColumns * numRows;

			/* Check right i.e. horizontal */
			WordAxis aAxis = new WordAxis();
			aAxis.axis = 0;

			// Start cells in the last column get no rightward path; the loop stops when the next
			// position wraps to column 0.
			if ((startPos + 1) % numColumns != 0) {
				for (int i = 0; startPos + i < numCells && (i == 0 || (startPos + i) % numColumns != 0); i++) {
					aAxis.path.add(startPos + i);
				}
			}
			validPathList.add(aAxis);

			/* Check diagonal down-right */
			WordAxis bAxis = new WordAxis();
			bAxis.axis = 1;
			if ((startPos + 1) % numColumns != 0) {
				for (int i = 0; startPos + i < numCells && (i == 0 || (startPos + i) % numColumns != 0); i += numColumns + 1) {
					bAxis.path.add(startPos + i);
				}
			}
			validPathList.add(bAxis);

			/* Check below i.e. vertical */
			WordAxis cAxis = new WordAxis();
			cAxis.axis = 2;
			if (numColumns + startPos < numCells) {
				for (int i = 0; startPos + i < numCells; i += numColumns) {
					cAxis.path.add(startPos + i);
				}
			}
			validPathList.add(cAxis);

			/* Check diagonal down-left */
			WordAxis dAxis = new WordAxis();
			dAxis.axis = 3;
			if (startPos % numColumns != 0 && numCells - startPos > numColumns) {
				// Stops once a step lands in the last column, which means the row edge was
				// crossed.
				for (int i = 0; startPos + i < numCells - 1 && (i == 0 || (startPos + i) % numColumns != numColumns - 1); i += numColumns - 1) {
					dAxis.path.add(startPos + i);
				}
			}
			validPathList.add(dAxis);

			/* Check left i.e. horizontal backward */
			WordAxis eAxis = new WordAxis();
			eAxis.axis = 4;
			if (startPos % numColumns != 0) {
				// Stops once a step lands in the last column, which means the position wrapped to
				// the row above.
				for (int i = 0; startPos + i >= 0 && (i == 0 || (startPos + i) % numColumns != numColumns - 1); i--) {
					eAxis.path.add(startPos + i);
				}
			}
			validPathList.add(eAxis);

			/* Check diagonal up-left */
			WordAxis fAxis = new WordAxis();
			fAxis.axis = 5;
			if (startPos % numColumns != 0 && startPos > numColumns) {
				for (int i = 0; startPos + i >= 0 && (i == 0 || (startPos + i) % numColumns != numColumns - 1); i = i
						- numColumns - 1) {
					fAxis.path.add(startPos + i);
				}
			}
			validPathList.add(fAxis);

			/* Check above i.e. upward */
			WordAxis gAxis = new WordAxis();
			gAxis.axis = 6;
			if (startPos >= numColumns) {
				for (int i = 0; startPos + i >= 0; i -= numColumns) {
					gAxis.path.add(startPos + i);
				}
			}
			validPathList.add(gAxis);

			/* Check diagonal up-right */
			WordAxis hAxis = new WordAxis();
			hAxis.axis = 7;
			if (startPos >= numColumns && (startPos + 1) % numColumns != 0) {
				for (int i = 0; startPos + i > 0 && (i == 0 || (startPos + i) % numColumns != 0); i = i - numColumns
						+ 1) {
					hAxis.path.add(startPos + i);
				}
			}
			validPathList.add(hAxis);
		}

		/**
		 * Picks, over every candidate cell, the one whose position number is closest to the
		 * touched position, keeping the first on ties, then walks from the start to it with that
		 * axis's step.
		 */
		public ArrayList<Integer> getValidPath(int startPosition, int position) {
			validPath.clear();
			closestPosition = 0;
			closestAxis = 0;
			closestGap = 999;
			currentClosestGap = 999;

			for (int i = 0; i < validPathList.size(); i++) {
				for (int j = 0; j < validPathList.get(i).path.size(); j++) {
					currentClosestGap = Math.abs(position - validPathList.get(i).path.get(j));

					if (currentClosestGap < closestGap) {
						closestGap = currentClosestGap;
						closestPosition = validPathList.get(i).path.get(j);
						closestAxis = i;
					}
				}
			}
			// Axes that reach higher positions have positive steps and the others negative, so the
			// step sign matches the loop test; when the nearest cell is the start itself the path
			// stays empty.
			if (startPosition < closestPosition) {
				for (int i = startPosition; i <= closestPosition; i += skipCounter[closestAxis]) {
					validPath.add(i);
				}
			} else if (startPosition > closestPosition) {
				for (int i = startPosition; i >= closestPosition; i += skipCounter[closestAxis]) {
					validPath.add(i);
				}
			}
			return validPath;
		}

		/**
		 * Returns the letters as they appear in the grid when they match a listed word ignoring
		 * case, and null otherwise.
		 */
		public String getValidWord(ArrayList<Integer> positionList) {
			String validWord = null;
			StringBuffer sb = new StringBuffer(positionList.size());
			
			for (int i = 0; i < positionList.size(); i++) {
				sb.append(String.valueOf(gridText.charAt(positionList.get(i))));
			}
			if (wordsUpper.contains(sb.toString().toUpperCase(Locale.US))) {
				validWord = sb.toString();
			}
			return validWord;
		}

		/**
		 * This also empties the list the touch listener keeps as oldValidPath, since getValidPath
		 * returns this same object.
		 */
		public void clear() {
			validPathList.clear();
			validPath.clear();
		}

		/**
		 * Debug dump of each axis and its cells to the log.
		 */
		public void printPath() {
			Log.d("Fendarex", "validPathList.size()=" + validPathList.size());
			for (int i = 0; i < validPathList.size(); i++) {
				Log.d("Fendarex", validPathList.get(i).axis + "-");
				for (int j = 0; j < validPathList.get(i).path.size(); j++) {
					Log.d("Fendarex", validPathList.get(i).path.get(j) + ",");
				}
				Log.d("Fendarex", "\n");
			}
		}
	}

	class WordGridAdapter extends BaseAdapter {

		public int getCount() {
			// One item per grid letter.
			return gridText.length();
		}

		public Object getItem(int position) {
			return gridText.charAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cells are built in advance and kept, so their colors and found state stay across
		 * redraws. A recycled view of another position is not used.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			return gridItemList.get(position);
		}
	}
}
