/*
 * Builds a column-arithmetic worksheet view from a question whose XML content names an operation
 * and a set of number columns. build first lets the base class set up, then parseContent fills the
 * operation and the column lists. The layout has a title, then a grid of right-aligned numbers,
 * then one numeric answer field per column. In review mode each answer field is colored by
 * comparing the stored given answer with the correct one, then disabled. The finished layout goes
 * through the base class's merge before it is returned.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Xml;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddSubWorksheet extends BaseWorksheet {

	/**
	 * Text of the operation element. build compares it case-sensitively against "add", "sub" and
	 * "mult", so any other value leaves the title without text.
	 */
	private String operation = null;
	/**
	 * One list per number column, in document order. Each inner list holds that column's numbers,
	 * top to bottom, as strings.
	 */
	private ArrayList<ArrayList<String>> numArray = new ArrayList<ArrayList<String>>();
	/**
	 * Length of the longest column, which sets how many grid rows build draws.
	 */
	private int numRows = 0;

	@Override
	public ViewGroup build(Question question, boolean review, boolean fragment, FragmentActivity activity) {
		// method need to be executed first
		super.build(question, review, fragment, activity);
		// now def build start here
		this.parseContent(question.getContent());
		int fieldWidth = TestVentureUtility.getPxFromDp(120);
		// Integer division: the outer padding is one eighth of the field width, and the gaps after
		// cells are one third of it.
		int paddingWidth = fieldWidth / 8;
		// create layout
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, paddingWidth);
		mainLayout.setLayoutParams(layoutParams);

		String text = null;
		if ("add".equals(this.operation)) {
			text = activity.getString(R.string.question_add);
		} else if ("sub".equals(this.operation)) {
			text = activity.getString(R.string.question_sub);
		} else if ("mult".equals(this.operation)) {
			text = activity.getString(R.string.question_mult);
		}

		TextView tvTitle = new TextView(activity);
		tvTitle.setText(text);
		tvTitle.setTextAppearance(activity, R.style.WorksheetFontNormal);
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.addView(tvTitle);

		// numRows is the longest column; a shorter column leaves its lower cells empty.
		for (int i = 0; i < this.numRows; i++) {
			// create row based on num row count
			LinearLayout lineLayout = new LinearLayout(activity);
			lineLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			for (int j = 0; j < this.numArray.size(); j++) {
				// create text view for every value
				TextView tvValue = new TextView(activity);
				tvValue.setTextAppearance(activity, R.style.WorksheetFontBold);
				tvValue.setGravity(Gravity.RIGHT);
				tvValue.setText(i < this.numArray.get(j).size() ? this.numArray.get(j).get(i) : "");
				tvValue.setWidth(fieldWidth);
				tvValue.setPadding(0, 0, paddingWidth, 0);
				lineLayout.addView(tvValue);
				// padding
				TextView tvHGap = new TextView(activity);
				tvHGap.setWidth(fieldWidth / 3);
				lineLayout.addView(tvHGap);
			}

			mainLayout.addView(lineLayout);
		}

		LinearLayout ansLayout = new LinearLayout(activity);
		ansLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < this.numArray.size(); i++) {
			// create text view for every value
			EditText etValue = new EditText(activity);
			etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
			etValue.setGravity(Gravity.RIGHT);
			// Answers are matched to columns by index, so the question needs at least as many
			// answers as numArray has columns. The answer's id becomes the field's view id.
			etValue.setId(question.getAllAnswers().get(i).getId());
			etValue.setTextAppearance(activity, R.style.WorksheetFontBold);
			etValue.setWidth(fieldWidth);
			if (review) {
				String correctAnswer = question.getAllAnswers().get(i).getValue();
				String givenAnswer = question.getAllAnswers().get(i).getGivenValue();
				if (givenAnswer != null) {
					// Trimmed so surrounding spaces do not turn a correct answer red. The
					// comparison also ignores letter case, and a null given answer never matches,
					// so it is shown as wrong.
					givenAnswer = givenAnswer.trim();
				}
				if (correctAnswer.equalsIgnoreCase(givenAnswer)) {
					etValue.setBackgroundColor(CORRECT_ANSWER_COLOR);
				} else {
					etValue.setBackgroundColor(WRONG_ANSWER_COLOR);
				}
				etValue.setEnabled(false);
			}
			// Set in both modes, so a fresh sheet also shows any answer given earlier.
			etValue.setText(question.getAllAnswers().get(i).getGivenValue());
			ansLayout.addView(etValue);
			// padding
			TextView tvHGap = new TextView(activity);
			tvHGap.setWidth(fieldWidth / 3);
			ansLayout.addView(tvHGap);
		}

		mainLayout.addView(ansLayout);

		return this.merge(mainLayout);
	}

	/**
	 * Walks the XML with a pull parser, using flag to remember which recognised element is open so
	 * its text event goes to the right variable. An END_TAG clears flag, so whitespace text
	 * between elements is not captured. Parse errors are only logged, and whatever numbers text
	 * was read is still split afterwards.
	 */
	private void parseContent(String content) {
		XmlPullParser xpp = Xml.newPullParser();
		String flag = null;
		String numbers = null;
		try {
			xpp.setInput(new StringReader(content));
			int eventType = xpp.next();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("operation".equalsIgnoreCase(xpp.getName())) {
						flag = "operation";
					} else if ("numbers".equalsIgnoreCase(xpp.getName())) {
						flag = "numbers";
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if ("operation".equalsIgnoreCase(flag)) {
						this.operation = xpp.getText();
					} else if ("numbers".equalsIgnoreCase(flag)) {
						numbers = xpp.getText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					flag = null;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			Log.e("Brightleaf", "Error in worksheet", e);
		} catch (IOException e) {
			Log.e("Brightleaf", "Error in worksheet", e);
		}
		// split/parse numbers
		StringTokenizer numTok = new StringTokenizer(numbers, ";");
		// Columns are separated by ";" and numbers inside a column by ",". For example,
		// "12,5;30,7,1" gives columns [12,5] and [30,7,1], and numRows 3. StringTokenizer skips
		// empty tokens, so ";;" or ",," adds no column or cell.
		while (numTok.hasMoreElements()) {
			StringTokenizer colTok = new StringTokenizer(numTok.nextToken(), ",");
			ArrayList<String> numCol = new ArrayList<String>();
			while (colTok.hasMoreElements()) {
				numCol.add(colTok.nextToken());
			}
			if (numCol.size() > this.numRows) {
				this.numRows = numCol.size();
			}
			this.numArray.add(numCol);
		}
	}

}
