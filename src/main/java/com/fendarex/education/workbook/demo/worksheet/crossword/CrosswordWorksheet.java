/*
 * Parses the question's XML into word entries with their start cell, clue and orientation. It
 * numbers the words by start cell and keeps a second copy with across words first. build then adds
 * one hidden answer field per word, fills the grid from both lists, and fills the clue columns
 * from the grouped one. The word lists and the counts are fields filled by parseContent and read
 * by build, so parsing must happen before any view is made.
 */
package com.fendarex.education.workbook.demo.worksheet.crossword;

import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.worksheet.BaseWorksheet;
import com.fendarex.education.workbook.demo.worksheet.Question;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CrosswordWorksheet extends BaseWorksheet {
	private ArrayList<CrosswordDetail> crosswordDetailListGrouped;
	private ArrayList<CrosswordDetail> crosswordDetailList;
	private ArrayList<EditText> answerFieldList;
	private int acrossCount = 0;
	private int downCount = 0;
	private int crosswordWidth;
	private int crosswordHeight;

	public CrosswordWorksheet() {
		crosswordDetailListGrouped = new ArrayList<CrosswordDetail>();
		crosswordDetailList = new ArrayList<CrosswordDetail>();
		answerFieldList = new ArrayList<EditText>();
	}
	
	@Override
	public ViewGroup build(Question question, boolean review, boolean fragment, FragmentActivity context) {
		super.build(question, review, fragment, context);
		
		// Grid width, height, the across and down counts and both word lists only exist after this
		// call.
		parseContent(question.getContent());

		int gridItemSize = (int) context.getResources().getDimension(R.dimen.cw_grid_size);

		// root view
		LayoutInflater li = context.getLayoutInflater();
		LinearLayout gridLayout = (LinearLayout) li.inflate(R.layout.crossword, null);
		
		// Add hidden textboxes corresponding to each answer
		for(int i=0; i<crosswordDetailListGrouped.size(); i++) {
			// The i-th answer of the question is paired with the i-th grouped word, so answers
			// must come in across-then-down, numbered order. Each given value goes both into the
			// hidden field and onto the word.
			EditText et = new EditText(context);
			et.setId(question.getAllAnswers().get(i).getId());
			et.setText(question.getAllAnswers().get(i).getGivenValue());
			crosswordDetailListGrouped.get(i).setGivenAnswer(question.getAllAnswers().get(i).getGivenValue());
			et.setVisibility(View.GONE);
			answerFieldList.add(et);
			gridLayout.addView(et);
		}
		
		// Fill crossword grid
		GridView grid = (GridView) gridLayout.findViewById(R.id.crosswordGrid);
		// The grid receives the cell-ordered list, the grouped list and the answer fields in
		// grouped order.
		CrosswordGrid crosswordGrid = new CrosswordGrid(grid, crosswordWidth, crosswordHeight, gridItemSize, getKeyboard(), review);
		crosswordGrid.prepareGridItems(context, crosswordDetailList, crosswordDetailListGrouped, answerFieldList);
		
		// Populate Across and Down lists
		LinearLayout listAcross = (LinearLayout) gridLayout.findViewById(R.id.crosswordListAcross);
		LinearLayout listDown = (LinearLayout) gridLayout.findViewById(R.id.crosswordListDown);
		CrosswordList crosswordList = new CrosswordList(crosswordGrid, listAcross, listDown, acrossCount, downCount);
		// The grouped order, across words before down words, is the layout CrosswordList expects.
		crosswordList.prepareListItems(context, crosswordDetailListGrouped, review);
		return merge(gridLayout);
	}

	/* Parse XML */
	private void parseContent(String data) {
		// flag names the element whose text is being read. flagOrientation persists across words,
		// so each word takes the nearest earlier horizontal or vertical tag, and a word with none
		// before it counts as down.
		int eventType;
		XmlPullParser xpp = Xml.newPullParser();
		String flag = null;
		String flagOrientation = null;
		CrosswordDetail crosswordDetail = null;
		
		try {
			xpp.setInput(new StringReader(data));
			eventType = xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("width".equalsIgnoreCase(xpp.getName())) {
						flag = "width";
					} else if ("height".equalsIgnoreCase(xpp.getName())) {
						flag = "height";
					} else if ("horizontal".equalsIgnoreCase(xpp.getName())) {
						flagOrientation = "horizontal";
					} else if ("vertical".equalsIgnoreCase(xpp.getName())) {
						flagOrientation = "vertical";
					} else if ("word".equalsIgnoreCase(xpp.getName())) {
						flag = "word";
						crosswordDetail = new CrosswordDetail();
						// A missing or non-numeric x or y makes parseInt throw
						// NumberFormatException, which neither catch below handles.
						Map<String,String> attributes = TestVentureUtility.getAttributes(xpp);
						crosswordDetail.setX(Integer.parseInt(attributes.get("x")));
						crosswordDetail.setY(Integer.parseInt(attributes.get("y")));
						crosswordDetail.setDescription(attributes.get("description"));
						
						if("horizontal".equalsIgnoreCase(flagOrientation)) {
							crosswordDetail.setHorizontal(true);
							acrossCount++;
						} else {
							crosswordDetail.setHorizontal(false);
							downCount++;
						}
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// These ifs are not chained, but flag holds a single value, so at most one of
					// them applies to a text event.
					if ("width".equalsIgnoreCase(flag)) {
						crosswordWidth = Integer.parseInt(xpp.getText());
					} if ("height".equalsIgnoreCase(flag)) {
						crosswordHeight = Integer.parseInt(xpp.getText());
					} if ("word".equalsIgnoreCase(flag)) {
						crosswordDetail.setWord(xpp.getText());
						crosswordDetailList.add(crosswordDetail);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Clearing the flag on every end tag makes the whitespace text between
					// elements fall through all three checks.
					flag = null;
				}
				eventType = xpp.next();
			}

			/* Sort the list by location */
			Collections.sort(crosswordDetailList, new Comparator<CrosswordDetail>() {
				public int compare(final CrosswordDetail c1, final CrosswordDetail c2) {
					// Words are ordered by row-major cell index y*width+x. With width 10, (5,0)
					// scores 5 and comes before (2,1), which scores 12.
					return (c1.getY() * crosswordWidth + c1.getX()) - (c2.getY() * crosswordWidth + c2.getX()); 
				};
			});
			
			
			/* Number the words by start cell; words starting in the same cell share a number */
			int prevX = -1;
			int prevY = -1;
			int id = 1;
			for(int i=0; i<crosswordDetailList.size(); i++) {
				// After the sort, words that start in the same cell sit next to each other. An
				// across and a down word at (0,0) both get 1, and the next cell gets 2.
				if(prevX == crosswordDetailList.get(i).getX() && prevY == crosswordDetailList.get(i).getY()) {
					crosswordDetailList.get(i).setId(id-1);
				} else {
					crosswordDetailList.get(i).setId(id++);
					prevX = crosswordDetailList.get(i).getX();
					prevY = crosswordDetailList.get(i).getY();
				}
			}
			
			/* Sort the list by orientation and id */
			for(int i=0; i<crosswordDetailList.size(); i++) {
				crosswordDetailListGrouped.add(crosswordDetailList.get(i));
			}
			
			Collections.sort(crosswordDetailListGrouped, new Comparator<CrosswordDetail>() {
				public int compare(final CrosswordDetail c1, final CrosswordDetail c2) {
					// Across words sort by their id and down words by id*100. Across 3 keys 3 and
					// down 1 keys 100, so all across words come first when their ids stay below
					// 100.
					return (c1.isHorizontal() ? c1.getId() : c1.getId() * 100) - (c2.isHorizontal() ? c2.getId() : c2.getId() * 100); 
				};
			});

		} catch (XmlPullParserException e) {
			// On a parse error the fields keep whatever was read before the failure.
			Log.e("Workbook", "Error in worksheet", e);
		} catch (IOException e) {
			Log.e("Workbook", "Error in worksheet", e);
		}
	}
}
