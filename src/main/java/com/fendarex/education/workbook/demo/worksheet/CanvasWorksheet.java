/*
 * Builds a worksheet screen from XML question content: a drawn figure followed by one numeric
 * answer field per question. build first runs the base build. It then calls parseContent, which
 * fills questionList, canvasData and canvasAttributes. Only after that does it lay out the views.
 * The figure view gets the canvas text and attributes, and each question text gets a label and a
 * field pre-filled from the answer at the same index. In review mode each field is coloured by
 * correctness and disabled before merge wraps the layout.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Xml;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.PerimeterAreaView;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CanvasWorksheet extends BaseWorksheet 
{
	/**
	 * Question texts in document order; entry i is paired with answer i of
	 * question.getAllAnswers().
	 */
	private ArrayList<String> questionList = new ArrayList<String>();
	/**
	 * Text of the canvas element; stays null when the content has none.
	 */
	private String canvasData = null;
	private Map<String, String> canvasAttributes = null;
	
	@Override
	public ViewGroup build(Question question, boolean reviewMode, boolean fragment, FragmentActivity fragmentActivity) 
	{
		super.build(question, reviewMode, fragment, fragmentActivity);
		
		// Must run before any view is built, because the figure view and the loop below read the
		// fields it fills.
		parseContent(question.getContent());
		
		int paddingWidth = TestVentureUtility.getPxFromDp(10);
		// Ten paddings wide, so 100dp converted to pixels.
		int fieldWidth = paddingWidth * 10;
		
		LinearLayout mainLayout = new LinearLayout(fragmentActivity);
		mainLayout.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
		LinearLayout.LayoutParams mainLayoutLP = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainLayoutLP);
		
		LinearLayout canvasLayout = (LinearLayout) 
				fragmentActivity.getLayoutInflater().inflate(R.layout.canvas_layout, null);
		
		LinearLayout canvasSegment = 
				(LinearLayout) canvasLayout.findViewById(R.id.canvas_image_segment);
		
		LinearLayout questionSegment = 
				(LinearLayout) canvasLayout.findViewById(R.id.canvas_question_segment);
		
		PerimeterAreaView pav = new PerimeterAreaView(fragmentActivity, canvasData, canvasAttributes);
		canvasSegment.addView(pav);
		
		LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		for (int i=0; i<questionList.size(); i++) 
		{	
			TextView tvQuestion = new TextView(fragmentActivity);
			tvQuestion.setText(questionList.get(i));
			tvQuestion.setTextAppearance(fragmentActivity, R.style.WorksheetFontNormal);
			
			EditText etAnswer = new EditText(fragmentActivity);
			// Ids follow position, so the first field gets 1, the second 2, and so on.
			etAnswer.setId(i+1);
			etAnswer.setWidth(fieldWidth);
			etAnswer.setInputType(InputType.TYPE_CLASS_NUMBER);
			etAnswer.setGravity(Gravity.RIGHT);
			etAnswer.setLayoutParams(fieldParams);
			etAnswer.setTextAppearance(fragmentActivity, R.style.WorksheetFontBold);
			// getAllAnswers() needs at least as many entries as questionList, since index i is
			// read for every question.
			etAnswer.setText(question.getAllAnswers().get(i).getGivenValue());
			
			if (reviewMode) 
			{
				String correctAnswer = question.getAllAnswers().get(i).getValue();
				String givenAnswer = question.getAllAnswers().get(i).getGivenValue();
				
				// Surrounding spaces are ignored, and the comparison below ignores case. For
				// example, correct "12" and given " 12 " match. A null given answer never matches,
				// so it is coloured wrong.
				if (givenAnswer != null) 
				{
					givenAnswer = givenAnswer.trim();
				}
				
				if(correctAnswer.equalsIgnoreCase(givenAnswer)) 
				{
					etAnswer.setBackgroundColor(CORRECT_ANSWER_COLOR);
				}
				else
				{
					etAnswer.setBackgroundColor(WRONG_ANSWER_COLOR);
				}
				etAnswer.setEnabled(false);
			}
			
			questionSegment.addView(tvQuestion);
			questionSegment.addView(etAnswer);	
		}
		
		mainLayout.addView(canvasLayout);
		return merge(mainLayout);
	}
	
	/**
	 * Reads the content with a pull parser. flag records which element's text is being read, so
	 * text goes to canvasData only inside canvas and to questionList only inside question. On a
	 * parse or read error the error is logged and parsing stops, keeping whatever was collected so
	 * far.
	 */
	private void parseContent(String content) 
	{	
		XmlPullParser xpp = Xml.newPullParser();
		String flag = null;
		
		try 
		{
			xpp.setInput(new StringReader(content));
			// The first next() moves past the start of the document.
			int eventType = xpp.next();
			String elementName = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				elementName = xpp.getName();
				
				if (eventType == XmlPullParser.START_TAG) 
				{	
					if ("canvas".equalsIgnoreCase(elementName)) 
					{
						// canvas tag
						flag = "canvas";
						// Attributes can be read only while the parser sits on the start tag.
						canvasAttributes = TestVentureUtility.getAttributes(xpp);
					}
					else if ("question".equalsIgnoreCase(elementName)) 
					{
						flag = "question";
					}
				}
				else if (eventType == XmlPullParser.TEXT) 
				{
					if ("canvas".equalsIgnoreCase(flag)) 
					{
						canvasData = xpp.getText();
					}
					else if ("question".equalsIgnoreCase(flag)) 
					{
						questionList.add(xpp.getText());
					}
				}
				else if (eventType == XmlPullParser.END_TAG) 
				{
					// Clearing the flag at every end tag keeps whitespace text between elements
					// out of the question list.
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
}
