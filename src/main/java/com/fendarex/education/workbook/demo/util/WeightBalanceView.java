/*
 * Builds a weight-balance figure from a text description: ';' splits it into positions and ','
 * splits each position into cells, and every cell becomes a fixed-size square in one horizontal
 * row. A "0" cell is a blank square, and a cell containing '?' becomes an answer box holding an
 * EditText and a unit label. Any other cell is shown as a bordered number. Below the row come a
 * black bar, a triangle image and a filler, stacked vertically and centered. In review mode the
 * answer boxes are colored by correctness and disabled.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;

import java.util.StringTokenizer;

/**
 * Generates layout for a weight balance question: rows of weights and answer fields
 * above a horizontal bar standing on a triangle.
 *
 */
public class WeightBalanceView extends LinearLayout {

	/**
	 * Leaves the layout empty; only the six-argument constructor builds the figure.
	 */
	public WeightBalanceView(Context context) {
		super(context);
	}
	
	public WeightBalanceView(Context context, String balanceData, boolean review, int qid, String givenAnswer, String correctAnswer) {
		super(context);
		initialize(context, balanceData, review, qid, givenAnswer, correctAnswer);
	}
	
	private void initialize(Context context, String balanceData, boolean review, int qid, String givenAnswer, String correctAnswer) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout tvLayout = new LinearLayout(context);
		tvLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The other sizes derive from this one. If it returns 140 px, padding is 14, inner padding
		// 2, field height 84, field padding 8 and unit height 56, so field plus unit height fills
		// the square.
		int weightWidth = TestVentureUtility.getPxFromDp(70); // text views width
		int paddingWidth = weightWidth / 10; // padding width
		int innerPaddingWidth = weightWidth / 50; // inner padding width
		int fieldWidth = TestVentureUtility.getPxFromDp(68); // edittext field width
		int fieldHeight = (weightWidth * 3) / 5; // edittext field height
		int fieldPadding = (weightWidth * 3) / 50; // edittext padding
		int fieldUnitHeight = (weightWidth * 2) / 5; // unit text view height
		int barWidth = TestVentureUtility.getPxFromDp(365); // Horizontal bar width
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
		// StringTokenizer skips empty tokens, so "3,,0" gives two cells and a trailing ';' adds no
		// position. For example, "3,0;?Kg,5" yields box 3, a blank, a gap, an answer box for Kg,
		// box 5 and a gap.
		StringTokenizer positionToken = new StringTokenizer(balanceData, ";");
		while (positionToken.hasMoreTokens()) {
			StringTokenizer balanceToken = new StringTokenizer(positionToken.nextToken(), ",");
			while (balanceToken.hasMoreTokens()) {
				String text = balanceToken.nextToken().trim();
				if ("0".equals(text)) {
					// 0: empty space
					TextView tv = new TextView(context);
					tv.setWidth(weightWidth);
					tv.setHeight(weightWidth);
					tv.setLayoutParams(layoutParams);
					tvLayout.addView(tv);
				} else if (text.contains("?")) {
					// 7?Kg, format: ?Unit or Number?Unit
					// Container for question, it includes EditText and TextView(Unit)
					LinearLayout qlayout = new LinearLayout(context);
					qlayout.setOrientation(LinearLayout.VERTICAL);
					// Used question box border drawable for container
					qlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_border));
					EditText et = new EditText(context);
					LinearLayout.LayoutParams qlayoutParams = new LinearLayout.LayoutParams(weightWidth, weightWidth);
					qlayoutParams.setMargins(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
					qlayout.setLayoutParams(qlayoutParams);
					qlayout.setPadding(innerPaddingWidth, innerPaddingWidth, innerPaddingWidth, innerPaddingWidth);
					et.setLayoutParams(new LinearLayout.LayoutParams(fieldWidth, fieldHeight));
					// Every answer box in the data gets the same qid and the same given answer.
					et.setId(qid);
					// Bind answer
					et.setText(givenAnswer);
					et.setPadding(fieldPadding, 0, fieldPadding, 0);
					et.setGravity(Gravity.CENTER);
					qlayout.addView(et);
					// Unit text view
					String unit = text.substring(text.indexOf('?')+1).trim();
					LinearLayout.LayoutParams tvlayoutParams = new LinearLayout.LayoutParams(weightWidth, fieldUnitHeight);
					// The negative top margin pulls the unit label up by the field padding, toward
					// the EditText.
					tvlayoutParams.setMargins(0, -fieldPadding, 0, 0);
					TextView tv = new TextView(context);
					// Move text to top
					tv.setIncludeFontPadding(false);
					tv.setTextAppearance(context, R.style.WorksheetFontNormal);
					tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL); // top center
					tv.setLayoutParams(tvlayoutParams);
					tv.setText(unit);
					qlayout.addView(tv);
					// Bind color if review is true
					if (review) {
						if (givenAnswer != null) {
							// The EditText already holds the raw text, so trimming affects only
							// the comparison. Because the parameter itself is reassigned, later
							// answer boxes in the loop see the trimmed value.
							givenAnswer = givenAnswer.trim();
						}
						// correctAnswer must not be null in review mode; a null given answer never
						// matches and is shown as wrong.
						if (correctAnswer.equalsIgnoreCase(givenAnswer)) {
							et.setBackgroundColor(TestVentureConstants.CORRECT_ANSWER_COLOR);
							tv.setBackgroundColor(TestVentureConstants.CORRECT_ANSWER_COLOR);
						} else {
							et.setBackgroundColor(TestVentureConstants.WRONG_ANSWER_COLOR);
							tv.setBackgroundColor(TestVentureConstants.WRONG_ANSWER_COLOR);
						}
						// Disable it
						et.setEnabled(false);
					}
					tvLayout.addView(qlayout);
				} else {
					// Normal numbers
					TextView tv = new TextView(context);
					// used question box border drawable
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_border));
					tv.setTextAppearance(context, R.style.WorksheetFontNormal);
					tv.setGravity(Gravity.CENTER);
					tv.setText(text);
					tv.setWidth(weightWidth);
					tv.setHeight(weightWidth);
					tv.setLayoutParams(layoutParams);
					tvLayout.addView(tv);
				}
			}
			// Position gap
			TextView tvMiddleGap = new TextView(context);
			tvMiddleGap.setWidth(fieldUnitHeight);
			tvLayout.addView(tvMiddleGap);
		}
		// Horizontal bar
		TextView tvBar = new TextView(context);
		tvBar.setBackgroundColor(Color.BLACK);
		tvBar.setHeight(paddingWidth);
		tvBar.setWidth(barWidth);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(0, 0, 0, 0);
		tvBar.setLayoutParams(layoutParams1);
		// The same WRAP_CONTENT params object is applied to both the bar and this view.
		setLayoutParams(layoutParams1);
		// Stand image
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.triangle_black);
		TextView tvFiller = new TextView(context);
		tvFiller.setHeight(fieldUnitHeight);
		// Add all views
		addView(tvLayout);
		addView(tvBar);
		addView(iv);
		addView(tvFiller);
	}
}
