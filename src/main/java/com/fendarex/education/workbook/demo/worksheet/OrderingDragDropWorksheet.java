/*
 * Builds a drag-to-reorder worksheet view from a question's XML content. parseContent turns each
 * closing set tag into one QuestionUnit. build then makes, for each unit, an optional description
 * and image, a row of draggable tiles and a hidden EditText that carries the answer. Each row gets
 * its own DragController and DragLayer, and its tiles form one drop-target list. inputArr,
 * dropTargetList and etAnswerList share the same index per unit, and onClose walks them together
 * to write each row's tile texts into its EditText. build must run before onClose, because the
 * three lists are only filled there.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.util.dragdrop.DragController;
import com.fendarex.education.workbook.demo.util.dragdrop.DragLayer;
import com.fendarex.education.workbook.demo.util.dragdrop.DropTarget;
import com.fendarex.education.workbook.demo.util.dragdrop.InterchangeableDraggableTextView;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderingDragDropWorksheet extends BaseWorksheet
{
	/**
	 * Units in the order their set elements close; unit i is paired with answer i of the question.
	 */
	private ArrayList<QuestionUnit> inputArr = new ArrayList<QuestionUnit>();
	/**
	 * One list of tiles per unit in display order; onClose joins the text each tile holds at close
	 * time.
	 */
	private ArrayList<ArrayList<DropTarget>> dropTargetList = new ArrayList<ArrayList<DropTarget>>();
	/**
	 * Hidden fields, one per unit, that take the joined answer string in onClose.
	 */
	private ArrayList<EditText> etAnswerList = new ArrayList<EditText>();
	/**
	 * Text of the last header element seen by parseContent, shown as HTML above the rows.
	 */
	private String header = null;
	
	/**
	 * Defaults writeAtQuestionSheet to true, so the layout is passed through merge.
	 */
	public ViewGroup build(final Question question, boolean review, boolean fragment, FragmentActivity context)
	{
		return build(question, review, fragment, context, true);
	}
	
	/**
	 * The question must have at least as many answers as there are parsed units, since answer i is
	 * read for unit i. In review mode the tiles get no touch listener.
	 */
	public ViewGroup build(final Question question, boolean review, boolean fragment, FragmentActivity context, boolean writeAtQuestionSheet)
	{
		super.build(question, review, fragment, context);
		
		// parseContent appends to inputArr without clearing it, and a row is built for every unit
		// it holds.
		parseContent(question.getContent());
		
		LinearLayout layout = new LinearLayout(context);
		// Keeps the outer layout for the return at the end.
		ViewGroup parent = layout;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		
		if(header != null)
		{
			TextView tvHeader = new TextView(context);
			tvHeader.setText(Html.fromHtml(header));
			tvHeader.setTextAppearance(context, R.style.WorksheetFontNormal);
			layout.addView(tvHeader);
		}
		
		for(int i=0; i < inputArr.size(); i++)
		{
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A "small" gap gives 2px side margins, anything else 5px; top and bottom stay 5px.
			// One llp object is shared by all tiles of the unit.
			if("small".equalsIgnoreCase(inputArr.get(i).gap))
				llp.setMargins(2, 5, 2, 5);
			else
				llp.setMargins(5, 5, 5, 5);
			
			// Null, empty or whitespace-only descriptions add no view.
			if(inputArr.get(i).description != null && !"".equals(inputArr.get(i).description.trim()))
			{
				TextView tvQuestionDesc = new TextView(context);
				tvQuestionDesc.setText(inputArr.get(i).description);
				tvQuestionDesc.setTextAppearance(context, R.style.WorksheetFontNormal);
				layout.addView(tvQuestionDesc);
			}
			
			EditText etAnswer = new EditText(context);
			// The hidden field takes the id of the unit's answer. It stays GONE and only gets text
			// in onClose.
			etAnswer.setId(question.getAllAnswers().get(i).getId());
			etAnswer.setVisibility(View.GONE);
			etAnswerList.add(etAnswer);
					
			// Each unit gets its own controller and layer, and the layer's drop targets are only
			// this unit's tiles.
			DragController dragController = new DragController(context);
			DragLayer dragLayer = new DragLayer(context, null);
			dragController.setDragListener(dragLayer);
			dragLayer.setDragController(dragController);
			
			LinearLayout questionLayout = null;
			questionLayout = new LinearLayout(context);
			questionLayout.setGravity(Gravity.CENTER_VERTICAL);
			if(inputArr.get(i).image != null)
			{
				ImageView iv = new ImageView(context);
				// The image text is used as a field name of R.drawable and resolved by reflection.
				// If there is no such field, the error is logged and the ImageView is still added
				// without an image.
				Class<R.drawable> res = R.drawable.class;
				Field field = null;
				try
				{
					field = res.getField(inputArr.get(i).image);
					int resourceId = field.getInt(null);
					iv.setImageResource(resourceId);
				}
				catch(NoSuchFieldException e)
				{
					Log.e("Fendarex","Error in worksheet", e);
				}
				catch(IllegalAccessException e)
				{
					Log.e("Fendarex","Error in worksheet", e);
				}
				questionLayout.addView(iv);
			}
			
			String inputText;
			// A saved given value takes priority over the unit's starting input, so a reopened
			// question shows the stored order.
			if(question.getAllAnswers().get(i).getGivenValue() != null)
			{
				inputText = question.getAllAnswers().get(i).getGivenValue();
			}
			else
			{
				inputText = inputArr.get(i).input;
			}
			
			String[] inputTextArr;
			// Combined input is split into single characters, e.g. "cat" gives c, a, t. Otherwise
			// the input is split on commas, e.g. "3,1,2" gives 3, 1, 2; String.split drops
			// trailing empty pieces.
			if(inputArr.get(i).combined)
			{
				inputTextArr = new String[inputText.length()];
				for(int charCount=0; charCount<inputText.length(); charCount++)
				{
					inputTextArr[charCount] = String.valueOf(inputText.charAt(charCount));
				}
			}
			else
			{
				inputTextArr = inputText.split(",");
			}
			ArrayList<DropTarget> dropList = new ArrayList<DropTarget>();
			for(int j=0; j<inputTextArr.length; j++)
			{
				InterchangeableDraggableTextView draggableView = new InterchangeableDraggableTextView(context);
				draggableView.setLayoutParams(llp);
				draggableView.setGravity(Gravity.CENTER);
		    	draggableView.setTextSize(20);
		    	draggableView.setTypeface(null, Typeface.BOLD);
		    	draggableView.setTextColor(Color.BLACK);
		    	draggableView.setText(inputTextArr[j]);
		    	// The type picks the tile width in device px and its drawables: wide 79, narrow
		    	// 27, and anything else, including null, 54.
		    	if("wide".equalsIgnoreCase(inputArr.get(i).type))
		    	{
		    		draggableView.setWidth(TestVentureUtility.getDeviceSpecificPX(79));
		    		draggableView.setBackgroundResource(R.drawable.dd_item_image_wide);
		    		draggableView.setHoverImageId(R.drawable.dd_item_image_hover_wide);
		    	}
		    	else if("narrow".equalsIgnoreCase(inputArr.get(i).type))
		    	{
		    		draggableView.setWidth(TestVentureUtility.getDeviceSpecificPX(27));
		    		draggableView.setBackgroundResource(R.drawable.dd_item_image_narrow);
		    		draggableView.setHoverImageId(R.drawable.dd_item_image_hover_narrow);
		    	}
		    	else
		    	{
		    		draggableView.setWidth(TestVentureUtility.getDeviceSpecificPX(54));
		    		draggableView.setBackgroundResource(R.drawable.dd_item_image);
		    		draggableView.setHoverImageId(R.drawable.dd_item_image_hover);
		    	}
		    	
		    	draggableView.setEmpty(false);
				draggableView.setDragController(dragController);
				
				if(!review)
				{
					draggableView.setOnTouchListener(draggableView);
				}
				
				dropList.add(draggableView);
				dragLayer.setDropTargets(dropList);
				
				questionLayout.addView(draggableView);
			}
			// Adding in unit order keeps this index equal to the index in inputArr and
			// etAnswerList.
			dropTargetList.add(dropList);
			dragLayer.addView(questionLayout);
			layout.addView(dragLayer);
			layout.addView(etAnswer);
		}
		
		// When writeAtQuestionSheet is true the result of merge is returned, otherwise the bare
		// layout.
		return writeAtQuestionSheet? merge(parent):parent;
	}
	
	/**
	 * Text inside input, description and image tags is stored as the current set's values, and
	 * input's type, gap and combined attributes are read as well. Header text goes straight to the
	 * field. On a parse or read error the exception is logged, and the units completed so far are
	 * kept.
	 */
	private void parseContent(String content)
	{
		XmlPullParser xpp = Xml.newPullParser();
		String flag = null;
		String description = null;
		String image = null;
		String input = null;
		String type = null;
		String gap = null;
		boolean combined = false;
		
		try
		{
			xpp.setInput(new StringReader(content));
			while(xpp.next() != XmlPullParser.END_DOCUMENT)
			{
				if(xpp.getEventType() != XmlPullParser.START_TAG && xpp.getEventType() != XmlPullParser.END_TAG && xpp.getEventType() != XmlPullParser.TEXT)
					continue;
				
				if(xpp.getEventType() == XmlPullParser.START_TAG)
				{
					if("input".equalsIgnoreCase(xpp.getName()))
					{
						flag = "input";
						// Attribute values are trimmed. Boolean.parseBoolean makes combined true
						// only for "true" in any letter case.
						Map<String, String> attrs = TestVentureUtility.getAttributes(xpp);
						if(attrs.get("type") != null)
							type = attrs.get("type").trim();
						
						if(attrs.get("gap") != null)
							gap = attrs.get("gap").trim();
						
						if(attrs.get("combined") != null)
							combined = Boolean.parseBoolean(attrs.get("combined").trim());
					}
					else if("description".equalsIgnoreCase(xpp.getName()))
						flag = "description";
					else if("image".equalsIgnoreCase(xpp.getName()))
						flag = "image";
					else if("header".equalsIgnoreCase(xpp.getName()))
						flag = "header";
				}
				else if(xpp.getEventType() == XmlPullParser.TEXT)
				{
					// Text is captured only while flag is set, that is, between a known start tag
					// and the next end tag. Element text is not trimmed, and a later header
					// overwrites an earlier one.
					if("input".equalsIgnoreCase(flag))
						input = xpp.getText();
					else if("description".equalsIgnoreCase(flag))
						description = xpp.getText();
					else if("image".equalsIgnoreCase(flag))
						image = xpp.getText();
					else if("header".equalsIgnoreCase(flag))
						header = xpp.getText();
				}
				else if(xpp.getEventType() == XmlPullParser.END_TAG)
				{
					if("set".equalsIgnoreCase(xpp.getName()))
					{
						// The values are reset after each set, so a set without, say, an image
						// doesn't inherit the previous one.
						inputArr.add(new QuestionUnit(description, input, type, gap, image, combined));
						description = null;
						input = null;
						type = null;
						gap = null;
						image = null;
						combined = false;
					}
					// Any end tag clears flag, so text after a nested end tag inside input is not
					// captured.
					flag = null;
				}
			}
		}
		catch (XmlPullParserException e)
		{
			Log.e("Fendarex","Error in worksheet", e);
		}
		catch (IOException e)
		{
			Log.e("Fendarex","Error in worksheet", e);
		}
	}
	
	@Override
	public void onClose()
	{
		// Tile texts are joined in list order. Combined units use no separator (c, a, t gives
		// "cat"); others use commas (3, 1, 2 gives "3,1,2").
		for(int i=0; i<dropTargetList.size(); i++)
		{
			ArrayList<DropTarget> dropList = dropTargetList.get(i);
			StringBuffer sb = new StringBuffer();
			for(int j=0; j<dropList.size(); j++)
			{
				InterchangeableDraggableTextView tv = (InterchangeableDraggableTextView) dropList.get(j);
				if(inputArr.get(i).combined)
					sb.append(tv.getText());
				else
					sb.append(tv.getText()).append(",");
			}
			
			if(!inputArr.get(i).combined)
				sb.setLength(sb.length()-1);
			etAnswerList.get(i).setText(sb);
		}
		// Runs after every hidden field has its joined text.
		super.onClose();
	}
	
	/**
	 * Values of one set element as parsed; a value stays null when its element or attribute was
	 * absent.
	 */
	class QuestionUnit
	{
		private String description;
		private String input;
		private String type;
		private String gap;
		private String image;
		private boolean combined = false;
		
		private QuestionUnit(String description, String input, String type, String gap, String image, boolean combined)
		{
			this.description = description;
			this.input = input;
			this.type = type;
			this.gap = gap;
			this.image = image;
			this.combined = combined;
		}
	}
}
