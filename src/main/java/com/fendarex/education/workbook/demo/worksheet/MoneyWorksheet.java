/*
 * Builds a coin-counting exercise from XML content giving a type, a prompt and a grid of coin
 * values. Type 1 shows a visible numeric field for the answer, and the coins are display only. For
 * other types the answer field is hidden, and tapping a coin toggles it between selected and
 * unselected images. Each tap updates the field with either the sum of selected values or, for
 * type 3, a count per coin kind. Which coins are selected is kept in the question's extra param as
 * one 0 or 1 per coin in grid order, which build creates on first load and later reads to restore
 * the grid.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * <font face="Arial"> 
 * &nbsp;&nbsp;&nbsp;&nbsp;This class will render MoneyWorksheet
 * </font>
 * </p>
 */
public class MoneyWorksheet extends BaseWorksheet {
	/**
	 * Mode from the type element: 1 means a typed answer, 3 means per-coin counts, and other
	 * values mean a running total.
	 */
	private short type = 0;
	/**
	 * Prompt text, shown as HTML.
	 */
	private String text = null;
	/**
	 * Coin grid from the coins element: rows separated by semicolons, cells by commas, each cell
	 * expected to be 1, 5, 10 or 25.
	 */
	private String coins = null;

	@Override
	public ViewGroup build(final Question question, final boolean review, boolean fragment,
		FragmentActivity activity) {
		super.build(question, review, fragment, activity);
		parseContent(question.getContent());
		
		int paddingWidth = TestVentureUtility.getPxFromDp(10);
		// The typed field is ten times the 10dp padding wide, so 100dp in pixels.
		int width = paddingWidth*10;
		int coinPaddingWidth = paddingWidth/2;
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(layoutParams);
		
		TextView tv1 = new TextView(activity);
		tv1.setText(Html.fromHtml(text));
		tv1.setTextAppearance(activity, R.style.WorksheetFontNormal);
		mainLayout.addView(tv1);

		final EditText et = new EditText(activity);
		et.setId(question.getAllAnswers().get(0).getId());
		if(type == 1) {
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			et.setGravity(Gravity.RIGHT);
			et.setTextAppearance(activity, R.style.WorksheetFontBold);
			et.setWidth(width);
			et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
			// In review the trimmed given answer is compared with the correct one ignoring case,
			// the field is colored by the result and disabled; a null given answer never matches.
			if(review) {
				String correctAnswer = question.getAllAnswers().get(0).getValue();
				String givenAnswer = question.getAllAnswers().get(0).getGivenValue();
				if(givenAnswer != null) {
					givenAnswer = givenAnswer.trim();
				}
				if(correctAnswer.equalsIgnoreCase(givenAnswer)) {
					et.setBackgroundColor(CORRECT_ANSWER_COLOR);
				} else {
					et.setBackgroundColor(WRONG_ANSWER_COLOR);
				}
				et.setEnabled(false);
			}
			et.setText(question.getAllAnswers().get(0).getGivenValue());
		} else {
			// For the other types the field stays hidden but still carries the answer; with no
			// given value it starts at "0" so onClickCoin can parse it.
			et.setVisibility(View.GONE);
			String tempStr = question.getAllAnswers().get(0).getGivenValue();
			if(tempStr == null || "".equals(tempStr)) {
				tempStr = "0";
			}
			et.setText(tempStr);
		}
		mainLayout.addView(et);
		
		TableLayout table = new TableLayout(activity);
		String[] coinRows = coins.split(";");
		String extraParam = question.getExtraParam();
		// A null extra param means the grid was never saved, so every coin starts unselected and a
		// fresh param is built.
		boolean firstLoad = false;
		StringBuffer buf = new StringBuffer();
		if(extraParam == null) {
			firstLoad = true;
		}
		// k counts coins across all rows and is each coin's index into the extra param; for
		// "25,10;5,1" the coins get positions 0 to 3.
		int k = 0;
		for(int i = 0; i < coinRows.length; i++) {
			TableRow row = new TableRow(activity);
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setGravity(Gravity.CENTER_VERTICAL);
			String[] coinCells = coinRows[i].split(",");
			for(int j = 0; j < coinCells.length; j++, k++) {
				final CoinImageView iv = new CoinImageView(activity);
				iv.setPadding(coinPaddingWidth, coinPaddingWidth, coinPaddingWidth, coinPaddingWidth);
				if(firstLoad) {
					// One 0 per coin, even for an unknown value that gets no image; "25,10;5,1"
					// yields "0,0,0,0" once the trailing comma is removed.
					buf.append("0,");
					if("1".equals(coinCells[j])) {
						iv.setImageResource(R.drawable.penny_rev_un);
					} else if("5".equals(coinCells[j])) {
						iv.setImageResource(R.drawable.nickel_rev_un);
					} else if("10".equals(coinCells[j])) {
						iv.setImageResource(R.drawable.dime_rev_un);
					} else if("25".equals(coinCells[j])) {
						iv.setImageResource(R.drawable.quarter_rev_un);
					}
				} else {
					// A saved entry of "0" means unselected; any other value shows the selected
					// image.
					String[] paramArr = extraParam.split(",");
					if("1".equals(coinCells[j])) {
						if("0".equals(paramArr[k])) {
							iv.setImageResource(R.drawable.penny_rev_un);
						} else {
							iv.setImageResource(R.drawable.penny_rev);
						}
					} else if("5".equals(coinCells[j])) {
						if("0".equals(paramArr[k])) {
							iv.setImageResource(R.drawable.nickel_rev_un);
						} else {
							iv.setImageResource(R.drawable.nickel_rev);
						}
					} else if("10".equals(coinCells[j])) {
						if("0".equals(paramArr[k])) {
							iv.setImageResource(R.drawable.dime_rev_un);
						} else {
							iv.setImageResource(R.drawable.dime_rev);
						}
					} else if("25".equals(coinCells[j])) {
						if("0".equals(paramArr[k])) {
							iv.setImageResource(R.drawable.quarter_rev_un);
						} else {
							iv.setImageResource(R.drawable.quarter_rev);
						}
					}
				}
				iv.setPosition(k);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps change nothing in review or in type 1.
						if(!review && type != 1) {
							onClickCoin(iv, et, question);
						}
					}
				});
				row.addView(iv);
			}
			table.addView(row);
		}
		if(firstLoad) {
			buf.deleteCharAt(buf.length()-1);
			question.setExtraParam(buf.toString());
		}
		mainLayout.addView(table);

		return merge(mainLayout);
	}
	
	/**
	 * Toggles one coin and updates both the answer field and the extra param: the current answer
	 * is read back from the field, the coin image decides whether its value is added or removed,
	 * and the answer is written back in the form for the type.
	 */
	private void onClickCoin(CoinImageView iv, final EditText et, final Question question) {
		short[] selectedCoins = new short[4];
		int answer = 0;
		if(type == 3) {
			selectedCoins = getCurrentAnswer(et.getText().toString());
		} else {
			answer = Integer.parseInt(et.getText().toString());
		}
		String[] paramArr = question.getExtraParam().split(",");
		// Tapping an unselected coin selects it, adds its value, sets its entry to 1 and raises
		// its count; tapping a selected one does the reverse. Example: total "35" plus an
		// unselected nickel gives "40".
		switch(iv.getResourceId()) {
			case R.drawable.quarter_rev_un:
				answer += 25;
				iv.setImageResource(R.drawable.quarter_rev);
				paramArr[iv.getPosition()] = "1";
				selectedCoins[0]++;
				break;
			case R.drawable.quarter_rev:
				answer -= 25;
				iv.setImageResource(R.drawable.quarter_rev_un);
				paramArr[iv.getPosition()] = "0";
				selectedCoins[0]--;
				break;
			case R.drawable.dime_rev_un:
				answer += 10;
				iv.setImageResource(R.drawable.dime_rev);
				paramArr[iv.getPosition()] = "1";
				selectedCoins[1]++;
				break;
			case R.drawable.dime_rev:
				answer -= 10;
				iv.setImageResource(R.drawable.dime_rev_un);
				paramArr[iv.getPosition()] = "0";
				selectedCoins[1]--;
				break;
			case R.drawable.nickel_rev_un:
				answer += 5;
				iv.setImageResource(R.drawable.nickel_rev);
				paramArr[iv.getPosition()] = "1";
				selectedCoins[2]++;
				break;
			case R.drawable.nickel_rev:
				answer -= 5;
				iv.setImageResource(R.drawable.nickel_rev_un);
				paramArr[iv.getPosition()] = "0";
				selectedCoins[2]--;
				break;
			case R.drawable.penny_rev_un:
				answer += 1;
				iv.setImageResource(R.drawable.penny_rev);
				paramArr[iv.getPosition()] = "1";
				selectedCoins[3]++;
				break;
			case R.drawable.penny_rev:
				answer -= 1;
				iv.setImageResource(R.drawable.penny_rev_un);
				paramArr[iv.getPosition()] = "0";
				selectedCoins[3]--;
				break;
		}
		// Counts are written in quarter, dime, nickel, penny order, e.g. "1 Quarter(s), 0 Dime(s),
		// 2 Nickel(s), 0 Penny(s)", the form getCurrentAnswer reads back.
		if(type == 3) {
			StringBuffer buf = new StringBuffer();
			for(short i = 0; i < selectedCoins.length; i++) {
				switch(i) {
					case 0:
						buf.append(selectedCoins[i]).append(" Quarter(s)");
						buf.append(", ");
						break;
					case 1:
						buf.append(selectedCoins[i]).append(" Dime(s)");
						buf.append(", ");
						break;
					case 2:
						buf.append(selectedCoins[i]).append(" Nickel(s)");
						buf.append(", ");
						break;
					case 3:
						buf.append(selectedCoins[i]).append(" Penny(s)");
						break;
				}
			}
			et.setText(buf.toString());
		} else {
			et.setText(Integer.toString(answer));
		}
		// Store the updated flags so the next build shows the same selection.
		question.setExtraParam(TextUtils.join(",", paramArr));
	}
	
	/**
	 * Parses type 3 answer text into counts in quarter, dime, nickel, penny order: each comma part
	 * is trimmed and its first space-separated word read as the count, so the text above gives
	 * {1,0,2,0}. Null or empty text gives all zeros, and the seed "0" gives a zero quarter count.
	 */
	short[] getCurrentAnswer(String text) {
		short[] selectedCoins = new short[4];
		if(text != null && !"".equals(text)) {
			String[] ansText1 = text.split(",");
			String[] ansText2 = null;
			for(short i = 0; i < ansText1.length; i++) {
				ansText2 = ansText1[i].trim().split(" ");
				selectedCoins[i] = Short.parseShort(ansText2[0]);
			}
		}
		return selectedCoins;
	}

	/**
	 * Reads type, text and coins from the matching elements, using flag to route each text event;
	 * any end tag clears flag. Parse and read errors are logged, leaving unread fields as they
	 * were.
	 */
	private void parseContent(final String content) {
		XmlPullParser xpp = Xml.newPullParser();
		String flag = null;
		try {
			xpp.setInput(new StringReader(content));
			while (true) {
				int eventType = xpp.next();
				if(eventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if(eventType == XmlPullParser.START_TAG) {
					if("type".equalsIgnoreCase(xpp.getName())) {
						flag = "type";
					} else if("text".equalsIgnoreCase(xpp.getName())) {
						flag = "text";
					} else if("coins".equalsIgnoreCase(xpp.getName())) {
						flag = "coins";
					}
				} else if(eventType == XmlPullParser.TEXT) {
					if("type".equalsIgnoreCase(flag)) {
						type = Short.parseShort(xpp.getText());
					} else if("text".equalsIgnoreCase(flag)) {
						text = xpp.getText();
					} else if("coins".equalsIgnoreCase(flag)) {
						coins = xpp.getText();
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					flag = null;
				}
			}
		} catch (XmlPullParserException e) {
			Log.e("Fendarex", "Error in worksheet", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Error in worksheet", e);
		}
	}
}
