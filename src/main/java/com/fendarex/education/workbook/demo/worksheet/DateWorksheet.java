/*
 * Builds a worksheet from XML content: one or more calendars above a table of question rows.
 * parseContent fills calendarStr and questionList. build then makes one CalendarView per
 * ';'-separated part of calendarStr and one row of label and answer field per question. A question
 * whose "input" attribute is "combo" gets, outside review mode, a near-invisible spinner whose
 * choices come from "values". Tapping the field opens that spinner, and onItemSelected copies the
 * choice into the field through ansMap and comboValueMap, both keyed by spinner id. Review mode
 * colours each field by correctness and disables it.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.SparseArray;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.CalendarView;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DateWorksheet extends BaseWorksheet implements AdapterView.OnItemSelectedListener 
{
	private String calendarStr = null;
	private ArrayList<QuestionData> questionList = new ArrayList<QuestionData>();
	/**
	 * Spinner id to the answer field its choice is written into.
	 */
	private SparseArray<EditText> ansMap = new SparseArray<EditText> ();
	/**
	 * Spinner id to that spinner's choices, in adapter order.
	 */
	private SparseArray<String[]> comboValueMap = new SparseArray<String[]>();
	/**
	 * Shared by every spinner. It stays true until the first touch release on any combo field, so
	 * selection callbacks fired before then write nothing.
	 */
	private boolean initialLoad = true;
	
	@Override
	public ViewGroup build(Question question, boolean reviewMode, boolean fragment, FragmentActivity fragmentActivity) 
	{	
		super.build(question, reviewMode, fragment, fragmentActivity);
		parseContent(question.getContent());
		
		int paddingWidth = TestVentureUtility.getPxFromDp(10);
		// Sixteen paddings wide, so 160dp in pixels.
		int fieldWidth = paddingWidth * 16;
		
		LinearLayout mainLayout = new LinearLayout(fragmentActivity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
		LinearLayout.LayoutParams mainLayoutLP = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainLayoutLP);
		
		LinearLayout calendarLayout = new LinearLayout(fragmentActivity);
		// the third argument is the layout weight
		LinearLayout.LayoutParams calendarLayoutLP = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,	
						17f);
		calendarLayout.setLayoutParams(calendarLayoutLP);	
		
		// The content needs a calendar element, since calendarStr is split here. For example,
		// "a;b" yields two calendar views side by side.
		String[] calendarArr = calendarStr.split(";");
		
		for (int i=0; i<calendarArr.length; i++) 
		{
			CalendarView calendarView = new CalendarView(fragmentActivity, calendarArr[i]);
			
			calendarLayout.addView(calendarView);
		}
		
		mainLayout.addView(calendarLayout);
		
		TableLayout table = new TableLayout(fragmentActivity);
		// A height of 1 px keeps the spinner all but invisible, yet gives its dropdown an anchor to
		// stay open on. The dropdown opens only when the answer field is tapped.
		TableLayout.LayoutParams spinnerLP = new TableLayout.LayoutParams(0, 1);
		
		for (int i=0; i<questionList.size(); i++) 
		{
			String inputType = null;
			String comboValues = null;
			
			if (questionList.get(i).getAttributes() != null) 
			{
				inputType = questionList.get(i).getAttributes().get("input");
				comboValues = questionList.get(i).getAttributes().get("values");
			}
				
			String questionStr = questionList.get(i).getText();
			
			TableLayout.LayoutParams rowLP = new TableLayout.LayoutParams
					(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f);
			TableRow row = new TableRow(fragmentActivity);
			row.setPadding(0, 0, 0, paddingWidth / 5);
			
			TableRow.LayoutParams tvLP = new TableRow.LayoutParams
					(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.75f);
			tvLP.gravity = Gravity.CENTER_VERTICAL;
			TextView tv = new TextView(fragmentActivity);
			tv.setText(questionStr);
			tv.setTextAppearance(fragmentActivity, R.style.WorksheetFontNormal);
			row.addView(tv, tvLP);
			
			TableRow.LayoutParams etLP = new TableRow.LayoutParams
					(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.25f);
			etLP.gravity = Gravity.CENTER_VERTICAL;
			EditText et = new EditText(fragmentActivity);
			// The field id comes from the answer's own id, not from the row index.
			et.setId(question.getAllAnswers().get(i).getId());
			et.setText(question.getAllAnswers().get(i).getGivenValue());
			et.setWidth(fieldWidth);
			et.setTextAppearance(fragmentActivity, R.style.WorksheetFontNormal);
			
			final Spinner spinner;
			
			// In review mode a combo field gets no spinner, and since its input type is not null
			// it also skips the numeric setup below.
			if ("combo".equalsIgnoreCase(inputType)) 
			{
				if (reviewMode) 
				{
					// do nothing
				}
				else
				{
					// "[|]" matches a literal bar, and the limit -1 keeps trailing empty choices,
					// so "a|b|" gives "a", "b" and "".
					final String[] comboArray = comboValues.split("[|]", -1);
					spinner = new Spinner(fragmentActivity);
					// Ids start at 1000 plus the row index, so the third question's spinner gets
					// 1002. onItemSelected uses this id to find the field and its choices.
					final int spinnerId = 1000 + i;
					spinner.setId(spinnerId);
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragmentActivity, 
							android.R.layout.simple_spinner_dropdown_item, comboArray);
					spinner.setAdapter(adapter);
					// Starts on the field's value: a spinner reports only a change, so picking the
					// item already selected would write nothing.
					spinner.setSelection(Math.max(0, adapter.getPosition(et.getText().toString())));
					spinner.setOnItemSelectedListener(this);
					
					// Returning true consumes every touch event, so the field gets none of its own
					// touch handling. The dropdown opens on release.
					et.setOnTouchListener(new View.OnTouchListener() 
					{						
						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							switch (event.getAction()) 
							{
							case MotionEvent.ACTION_UP:
								
								// Cleared before the click so the choice made in the dropdown is
								// written into the field.
								initialLoad = false;
								spinner.performClick();
								
							default:
								
								break;
							}

							return true;
						}
					});
					
					// The spinner goes into the table itself, not into the row, using the
					// zero-width, 1px-high parameters.
					table.addView(spinner, spinnerLP);
					ansMap.put(spinnerId, et);	
					comboValueMap.put(spinnerId, comboArray);
				}
			}
			else if ("text".equalsIgnoreCase(inputType)) 
			{
				
			}
			else
			{
				// Covers any input value other than "combo" and "text", including empty, as a
				// right-aligned number field.
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setGravity(Gravity.RIGHT);
			}
			
			if (inputType == null || "".equals(inputType))
			{
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setGravity(Gravity.RIGHT);
			}
			
			if (reviewMode) 
			{
				String correctAnswer = question.getAllAnswers().get(i).getValue();
				String givenAnswer = question.getAllAnswers().get(i).getGivenValue();
				
				if (givenAnswer != null) 
				{
					givenAnswer = givenAnswer.trim();
				}
				
				if(correctAnswer.equalsIgnoreCase(givenAnswer)) 
				{
					et.setBackgroundColor(CORRECT_ANSWER_COLOR);
				}
				else
				{
					et.setBackgroundColor(WRONG_ANSWER_COLOR);
				}
				et.setEnabled(false);
			}
			
			row.addView(et, etLP);
			table.addView(row, rowLP);
		}
		
		mainLayout.addView(table);
		return merge(mainLayout);
	}
	
	/**
	 * Each question start tag begins a new QuestionData holding that tag's attributes. Text inside
	 * it sets its text, with a later text event overwriting an earlier one. The QuestionData joins
	 * questionList only at the question end tag. Errors are logged and stop the parse, keeping
	 * what was read.
	 */
	private void parseContent(String content) 
	{
		XmlPullParser xpp = Xml.newPullParser();
		String flag = null;
		QuestionData qd = null;
		
		try 
		{
			xpp.setInput(new StringReader(content));
			int eventType = xpp.next();
			String elementName = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				elementName = xpp.getName();
				
				if (eventType == XmlPullParser.START_TAG) 
				{	
					if ("calendar".equalsIgnoreCase(elementName)) 
					{
						flag = "calendar";
					}
					else if ("question".equalsIgnoreCase(elementName)) 
					{
						flag = "question";
						qd = new QuestionData();
						qd.setAttributes(TestVentureUtility.getAttributes(xpp));
					}
				}
				else if (eventType == XmlPullParser.TEXT) 
				{
					if ("calendar".equalsIgnoreCase(flag)) 
					{
						calendarStr = xpp.getText();
					}
					else if ("question".equalsIgnoreCase(flag)) 
					{
						qd.setText(xpp.getText());
					}
				}
				else if (eventType == XmlPullParser.END_TAG) 
				{
					// Only a question end tag commits qd, so a question with no closing tag is
					// dropped.
					if ("question".equalsIgnoreCase(elementName)) 
					{
						questionList.add(qd);
					}
					
					flag = null;
				}
				eventType = xpp.next();
			}
		}
		catch (XmlPullParserException e)
		{
			Log.e("WorkbookApp", "Error in worksheet", e);
		} 
		catch (IOException e) 
		{
			Log.e("WorkbookApp", "Error in worksheet", e);
		}	
	}

	/**
	 * One parsed question: its text and its attribute map, which stays null when no attributes
	 * were set.
	 */
	class QuestionData
	{
		String text = null;
		private Map<String, String> attributes = null;

		public String getText()
		{
			return text;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public Map<String, String> getAttributes()
		{
			return attributes;
		}

		public void setAttributes(Map<String, String> attributes)
		{
			this.attributes = attributes;
		}
	} 

	/**
	 * Finds the field and choices by the spinner's id. pos indexes comboArray directly, since the
	 * adapter was built from that same array. Callbacks while initialLoad is still true, such as
	 * the one from the initial setSelection, leave the field unchanged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	{
		EditText et = ansMap.get(parent.getId());
		String[] comboArray = comboValueMap.get(parent.getId());
		if (et != null && !initialLoad) 
		{
			et.setText(comboArray[pos]);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
		// do nothing
	}

}
