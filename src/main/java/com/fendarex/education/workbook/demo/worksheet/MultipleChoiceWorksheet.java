/*
 * Turns a question's XML content into an Android form of single-choice, multiple-choice and
 * fill-in items and records the learner's answers. parseContent reads the XML into the header and
 * set lists, with one set entry per set element. build then lays out each set as a vertical block:
 * the text, an optional drawable, a hidden EditText carrying the answer id, and either radio
 * buttons, check boxes or a visible text field. Each button gets a generated id and is registered
 * in rbMap or cbMap under its set index. The click handlers use those maps to work out the current
 * answer of a set and write it into that set's hidden EditText. The finished layout is passed
 * through super.merge when merging is requested.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.SparseArray;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.main.TestVentureAppContext;
import com.fendarex.education.workbook.demo.util.AnalogClock;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultipleChoiceWorksheet extends BaseWorksheet {
	/**
	 * Each entry is {text, image resource name, options string, choice type} from one set element.
	 * Its index matches the index into question.getAllAnswers().
	 */
	private ArrayList<String[]> set = new ArrayList<String[]>();
	/**
	 * Maps each generated radio button id to its button and its set index (the group).
	 * onClickRadioButton uses the group to uncheck the other buttons of the same set.
	 */
	private SparseArray<GroupedRadioButton> rbMap = new SparseArray<GroupedRadioButton>();
	/**
	 * A LinkedHashMap keeps insertion order, so onClickCheckBox joins the checked texts in layout
	 * order, not in the order they were clicked.
	 */
	private LinkedHashMap<Integer, CheckBoxState> cbMap = new LinkedHashMap<Integer, CheckBoxState>();
	/**
	 * Holds one element (the header text) or two (text and the style attribute). Only the length
	 * is read later, to choose between a WebView and a TextView.
	 */
	private ArrayList<String[]> header = new ArrayList<String[]>();
	
	@Override
	public ViewGroup build(Question question, final boolean review, final boolean fragment, 
			final FragmentActivity activity) {
		// Delegates with shouldMerge true, so the layout is merged by the base class.
		return build(question, review, fragment, activity, true);
	}
	
	public ViewGroup build(Question question, final boolean review, final boolean fragment, 
			final FragmentActivity activity, boolean shouldMerge) {
		// The base class is set up first. parseContent then fills set and header, and the loops
		// below read them.
		super.build(question, review, fragment, activity);
		//parse content to get the individual items (i.e., text, image, options, answers)
		parseContent(question.getContent(), activity);
		ViewGroup root = null;
    	
		//Add item as table rows
		int padding_in_px = TestVentureUtility.getPxFromDp(10);
		
		LinearLayout layout = new LinearLayout(activity);
		root = layout;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			     LinearLayout.LayoutParams.MATCH_PARENT,
			     LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams afParams = new LinearLayout.LayoutParams(
			     LinearLayout.LayoutParams.MATCH_PARENT,
			     LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The top margin is twice the padding, which separates each options block from its
		// question text; with 10 dp that is 20 dp in pixels.
		afParams.setMargins(0,2*padding_in_px,0,0);
		
    	if (header != null) {
    		for(int k=0; k<header.size(); k++) {
    			// Two elements mean the header element carried a style attribute. Only its
    			// presence matters here; the style value is not put into the HTML.
    			if(header.get(k).length > 1) {
	        		WebView  wvHeader = new WebView(activity);
	        		wvHeader.setBackgroundColor(0xffe0e0e0);
	        		wvHeader.setPadding(5,0,0,0);
	        		wvHeader.setVerticalScrollBarEnabled(false);
	        		
	        		StringBuffer buf = new StringBuffer();
	        		// The header text is placed raw inside the paragraph, so any markup it
	        		// contains is rendered by the WebView.
	        		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><body><p align=\"justify\" style=\"font-size:large\">")
	        		   .append(header.get(k)[0]).append("</p></body></html>");
	        		loadAndCleanData(wvHeader, buf.toString());
	        		layout.addView(wvHeader);
    			} else {
    				TextView  tvHeader = new TextView(activity);	        	
		        	tvHeader.setTextAppearance(activity, R.style.WorksheetFontNormal);
		        	tvHeader.setText(Html.fromHtml(header.get(k)[0]));
		        	layout.addView(tvHeader);
    			}
        	}
    	}
    	// Ids for all generated radio buttons and check boxes come from this one counter, so ids
    	// stay distinct across every set in one build.
    	short cnt = 1001;
		for(short i=0; i < set.size(); i++) {
    		// A blank TextView separates each set from the one before; the first set gets none.
    		if(i > 0) {
    			TextView spaces = new TextView(activity);
	        	spaces.setText(" ");
	        	layout.addView(spaces);
    		}
			TextView question_text = new TextView(activity);
        	question_text.setText(Html.fromHtml(set.get(i)[0]));
        	question_text.setTextAppearance(activity, R.style.WorksheetFontNormal);
        	layout.addView(question_text);

        	if (set.get(i)[1] != null) {
        		ImageView iv = new ImageView(activity);
        		// The image name is resolved by reflection as a static field of R.drawable. An
        		// unknown name is only logged, and the empty ImageView is still added.
        		String resId = set.get(i)[1].trim();
        		Class<R.drawable> res = R.drawable.class;
        		try {
        			Field field = res.getField(resId);
        			iv.setImageResource(field.getInt(null));
        		} catch (NoSuchFieldException e) {
        			Log.e("Fendarex", "Error in worksheet", e);
        		} catch (IllegalAccessException e) {
        			Log.e("Fendarex", "Error in worksheet", e);
        		}
        		
        		//Smaller screens: add the image directly below the text
        		if(TestVentureAppContext.getScreenSizeInInch() < 7.0) {
        			layout.addView(iv);

        		} else {
        			//Larger screens: center the image in the left half of its own row
        			LinearLayout.LayoutParams determinedRatio = new LinearLayout.LayoutParams(
        				     LinearLayout.LayoutParams.MATCH_PARENT,
        				     LinearLayout.LayoutParams.WRAP_CONTENT, (float)0.5);
		    			
        			LinearLayout imageTable = new LinearLayout(activity);
        			LinearLayout imageLeft = new LinearLayout(activity);
        			LinearLayout imageRight = new LinearLayout(activity);
		    			
        			imageLeft.setGravity(Gravity.CENTER);
		    			
        			imageTable.setLayoutParams(layoutParams);
        			imageLeft.setLayoutParams(determinedRatio);
        			imageRight.setLayoutParams(determinedRatio);
		    			
        			imageTable.setWeightSum(1);
		    			
        			imageLeft.addView(iv);
        			imageTable.addView(imageLeft);
        			imageTable.addView(imageRight);
		        		
        			layout.addView(imageTable);
        		}
        		
        	}
        	
        	//Hidden field holding the given answer
        	final EditText et = new EditText(activity);
        	// The hidden field carries the answer's id. The click handlers write the chosen text
        	// into it, so the selection can be found by that id.
        	et.setId(question.getAllAnswers().get(i).getId());
        	et.setVisibility(View.GONE);
        	// For any choice but "s" and "m" the visible fill-in field below takes this same answer
        	// id, so the hidden field is left out of the layout and only one view has that id.
        	if ("s".equalsIgnoreCase(set.get(i)[3]) || "m".equalsIgnoreCase(set.get(i)[3])) {
        		layout.addView(et);
        	}

        	// The stored given value restores which buttons start checked, or fills the text
        	// field.
        	String answer = question.getAllAnswers().get(i).getGivenValue();
        	et.setText(answer);

        	LinearLayout tab = new LinearLayout(activity);
        	tab.setOrientation(LinearLayout.VERTICAL);
			tab.setLayoutParams(afParams);

			// By default rows are split on ';' and columns on ','. For example, "a,b;c" gives rows
			// "a,b" and "c", and the first row holds columns "a" and "b".
			String col_sep = ",";
			String row_sep = ";";

			// When the options contain '|', rows split on '|' (escaped because split takes a
			// regex) and columns split on ';', so option texts may contain commas.
			if (set.get(i)[2].contains("|")) {
				col_sep = ";";
				row_sep = "\\|";
			}

			final String[] options = set.get(i)[2].split(row_sep);


			// Choice "s" builds one radio button per option. Any choice other than "s" or "m"
			// falls through to the fill-in field.
			if ("s".equalsIgnoreCase(set.get(i)[3])) {
				//Single choice
				for (short j = 0; j < options.length; j++) {
					LinearLayout row = new LinearLayout(activity);

					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setGravity(Gravity.CENTER_VERTICAL);
					ViewGroup.LayoutParams t_af = new ViewGroup.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
					row.setLayoutParams(t_af);

					String [] colOptions = options[j].split(col_sep);

					for (short k = 0; k < colOptions.length; k++) {
						colOptions[k] = colOptions[k].trim();

						//Options in braces are {resource/text}
						if(colOptions[k].charAt(0) == '{') {
							// The braces are removed and the rest is split on '/'. For example,
							// "{apple/Apple}" gives resource "apple" and label "Apple".
							String [] image = colOptions[k].substring(1,colOptions[k].length()-1).split("/");
							final RadioButton rb;
							final View irb;
							final ImageView iv;
							final TextView tv;
							final String resText = image[1].trim();
							LayoutInflater li = activity.getLayoutInflater();

							String resId = image[0].trim();
							// The resource name "clock" shows an AnalogClock set from the label
							// text instead of a drawable.
							if("clock".equalsIgnoreCase(resId)) {
	        				irb = li.inflate(R.layout.clock_radiobutton, null);
	        				AnalogClock clock = (AnalogClock)irb.findViewById(R.id.icon_clock);
	        				clock.setTime(resText);

	        			} else {
	        				irb = li.inflate(R.layout.image_radiobutton, null);
	        				Class<R.drawable> res = R.drawable.class;
	        				iv = (ImageView)irb.findViewById(R.id.icon_image);
	        				try {
	        					Field field = res.getField(resId);
	        					iv.setImageResource(field.getInt(null));
	        				} catch (NoSuchFieldException e) {
	        					Log.e("Fendarex", "Error in worksheet", e);
	        				} catch (IllegalAccessException e) {
	        					Log.e("Fendarex", "Error in worksheet", e);
	        				}
	        			}
	        			tv = (TextView)irb.findViewById(R.id.icon_text);
	        			tv.setText(resText);

	        			rb = (RadioButton)irb.findViewById(R.id.icon_radiobutton);
						rb.setId(cnt++);

						// In review mode the buttons are shown with their restored state but
						// cannot be changed.
						if (review) {
							rb.setEnabled(false);
						}
						
						// An image option matches the stored answer by its label text, which is
						// also the value its click handler stores.
						if(answer != null && !"".equals(answer) && answer.equals(resText)) {
							rb.setChecked(true);
						}
						
						// The set index i is the group, so buttons of different sets are kept
						// apart when one is clicked.
						rbMap.put(rb.getId(), new GroupedRadioButton(i, rb));

						row.addView(irb);

						rb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The label lives in the inflated TextView, not on the button, so
								// resText is passed as the answer value.
								onClickRadioButton(rb.getId(), resText, et);
							}
						});
					} else {
						// The buttons are not inside a RadioGroup, so only onClickRadioButton
						// keeps one button per set checked.
						final RadioButton rb = new RadioButton(activity);
						rb.setId(cnt++);

						if (review) {
							rb.setEnabled(false);
						}

						rb.setText(colOptions[k]);

						rb.setTextAppearance(activity, R.style.WorksheetFontNormal);
							
						if(answer != null && !"".equals(answer) && answer.equals(colOptions[k])) {
							rb.setChecked(true);
						}
						
						rbMap.put(rb.getId(),
							new GroupedRadioButton(i, rb));
							row.addView(rb);

							rb.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onClickRadioButton(rb.getId(), rb.getText().toString(), et);
								}
							});
						}

						// Five spaces of padding follow each option in a row, including the last
						// one.
						TextView spaces = new TextView(activity);

						spaces.setText("     ");
						row.addView(spaces);
					}
					
					tab.addView(row);
	        	}
	        } else if ("m".equalsIgnoreCase(set.get(i)[3])) {
	        	// multiple choice
	        	// The stored answer is the comma-joined list written by onClickCheckBox. A box is
	        	// re-checked only when its text, between commas or the ends, is in that list; the
	        	// text may hold commas itself (bar format).
	        	String answerList = answer != null ? "," + answer + "," : null;
	        	for (short j = 0; j < options.length; j++) {
	        		LinearLayout row = new LinearLayout(activity);
	        			
	        		row.setOrientation(LinearLayout.HORIZONTAL);
	        		row.setGravity(Gravity.CENTER_VERTICAL);
	        		ViewGroup.LayoutParams t_af = new ViewGroup.LayoutParams(
	        			LinearLayout.LayoutParams.MATCH_PARENT,
	        			LinearLayout.LayoutParams.WRAP_CONTENT);
	        			
	        		row.setLayoutParams(t_af);
	        		
	        		String colOptions[] = options[j].split(col_sep);
	        		for (short k = 0; k < colOptions.length; k++) {
	        			colOptions[k] = colOptions[k].trim();
	        			
	        			if(colOptions[k].charAt(0) == '{') {
		        			String image[] = colOptions[k].substring(1,colOptions[k].length()-1).split("/");
		        			final CheckBox cb;
		        			final View icb;
		        			final ImageView iv;
		        			final TextView tv;
		        			final String resText = image[1].trim();
		        			LayoutInflater li = activity.getLayoutInflater();	        			

		        			String resId = image[0].trim();
		        			if("clock".equalsIgnoreCase(resId)) {
		        				icb = li.inflate(R.layout.clock_checkbox, null);
		        				AnalogClock clock = (AnalogClock)icb.findViewById(R.id.icon_clock);
		        				clock.setTime(resText);
		        			} else {
		        				icb = li.inflate(R.layout.image_checkbox, null);
		        				Class<R.drawable> res = R.drawable.class;
		        				iv = (ImageView)icb.findViewById(R.id.icon_image);
		        				try {
		        					Field field = res.getField(resId);
		        					iv.setImageResource(field.getInt(null));
		        				} catch (NoSuchFieldException e) {
		        					Log.e("Fendarex", "Error in worksheet", e);
		        				} catch (IllegalAccessException e) {
		        					Log.e("Fendarex", "Error in worksheet", e);
		        				}
		        			}		        			
		        			tv = (TextView)icb.findViewById(R.id.icon_text);
		        			tv.setText(resText);
		        			
		        			cb = (CheckBox)icb.findViewById(R.id.icon_checkbox);
		        			cb.setId(cnt++);
		        			
		        			if (review) {
		        				cb.setEnabled(false);
		        			}
		        			// The state starts unchecked and is set only on a match, so cbMap
		        			// agrees with the box before any click.
		        			cbMap.put(cb.getId(), new CheckBoxState(i, resText, false));
		        			
		        			// Example: answer "A,C" becomes ",A,C,", which contains ",A," but not
		        			// ",B,". A null answer leaves every box unchecked.
		        			if (answerList != null && answerList.contains("," + resText + ",")) {
		        				cb.setChecked(true);
		        				// The map state must mirror the box, because onClickCheckBox
		        				// rebuilds the answer from cbMap, not from the views.
		        				cbMap.get(cb.getId()).setChecked(true);
		        			}

		        			row.addView(icb);

		        			cb.setOnClickListener(new View.OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					// isChecked already reflects the new state when the click
		        					// listener runs, so the handler receives the value after the
		        					// toggle.
		        					onClickCheckBox(cb.getId(), cb.isChecked(), et);
		        				}
		        			});
	        			} else {
	        				final CheckBox cb = new CheckBox(activity);
	        				cb.setId(cnt++);
		        			
		        			if (review) {
		        				cb.setEnabled(false);
		        			}
		        			
		        			cb.setText(colOptions[k]);
		        			cb.setTextAppearance(activity, R.style.WorksheetFontNormal);
		        			
		        			// The plain box's text is stored as its answer value, so texts of one
		        			// set should differ for the joined answer to be unambiguous.
		        			cbMap.put(cb.getId(), new CheckBoxState(i, colOptions[k], false));
		        			if (answerList != null && answerList.contains("," + colOptions[k] + ",")) {
		        				cb.setChecked(true);
		        				cbMap.get(cb.getId()).setChecked(true);
		        			}
		        			row.addView(cb);
		        			cb.setOnClickListener(new View.OnClickListener() {
		        				@Override
		        				public void onClick(View v) {
		        					onClickCheckBox(cb.getId(), cb.isChecked(), et);
		        				}
		        			});
	        			}
	        			
	        			TextView spaces = new TextView(activity);
		        		spaces.setText("     ");
		        		row.addView(spaces);
	        		}
	        		tab.addView(row);
	        	}

	        }//multiple choice
	        else {
	        	// fill in the blank
	        	LinearLayout row = new LinearLayout(activity);

	        	row.setOrientation(LinearLayout.HORIZONTAL);
	        	row.setGravity(Gravity.CENTER_VERTICAL);
	        	ViewGroup.LayoutParams t_af = new ViewGroup.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT);

	        	row.setLayoutParams(t_af);

	        	EditText ansEditText = new EditText(activity);
	        	// The visible field takes the answer id that the hidden field would have had, so
	        	// it is the view found by that id.
	        	ansEditText.setId(question.getAllAnswers().get(i).getId());
	        	
	        	// For fill-in items the first options row is a width in hundreds of pixels; "3"
	        	// gives 300. Text that is not a number throws NumberFormatException.
	        	ansEditText.setWidth(Integer.parseInt(options[0]) * 100);
	        	ansEditText.setTextAppearance(activity, R.style.WorksheetFontNormal);
	        	
	        	ansEditText.setText(answer);

	        	row.addView(ansEditText);
	        	tab.addView(row);

	        	if(review) {
	        		// In review an unattempted answer is coloured the same as a wrong one, and the
	        		// field is then locked.
	        		switch (question.getAllAnswers().get(i).validate()) {
	        		case SUCCESS:
	        			ansEditText.setBackgroundColor(CORRECT_ANSWER_COLOR);
	        			break;
	        		case FAILED:
	        			ansEditText.setBackgroundColor(WRONG_ANSWER_COLOR);
	        			break;
	        		case UNATTEMPTED:
	        			ansEditText.setBackgroundColor(WRONG_ANSWER_COLOR);
	        			break;
	        		default:
	        			break;
	        		}
	        		
	        		ansEditText.setEnabled(false);
	        	}
        	}

        	layout.addView(tab);
    	}
				
		// Callers that embed the layout themselves pass false and get the raw root back.
		if(shouldMerge) {
			return super.merge(root);
		}
		return root;
	}

	
	private void loadAndCleanData(WebView webView, String content)
	{
		// With a null base URL, the HTML string is loaded directly as UTF-8 text with no page to
		// resolve relative links against.
		webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}
	
	private void onClickRadioButton(int id, String text, final EditText et){
		// The group of the clicked button comes from rbMap. The loop scans all sets and unchecks
		// only the other buttons of that group.
		final GroupedRadioButton grb = rbMap.get(id);

		//Uncheck the other radio buttons of the same group
		for (int i = 0; i < rbMap.size(); i++) {
	        if (grb.getGroup() == rbMap.valueAt(i).getGroup()
	            && rbMap.keyAt(i) != id)
	          rbMap.valueAt(i).getRadioButton().setChecked(false);
	      }

		// The hidden field always gets the clicked text, so the stored answer follows the last
		// click.
		et.setText(text);
	}

	private void onClickCheckBox(int id, boolean checked, EditText et){
		// The map entry is updated first, so the join below already includes or drops this box.
		CheckBoxState cbs = cbMap.get(id);
		if (checked) {
			cbs.setChecked(true);
		} else {
			cbs.setChecked(false);
		}
		//Join the checked texts of the group with commas
		StringBuffer buf = new StringBuffer();
		// Example: if A, B and C are in one group and A and C are checked, the buffer becomes
		// "A,C," and then "A,C" once the trailing comma is removed.
		for (Map.Entry<Integer, CheckBoxState> entry : cbMap.entrySet()) {
			if (entry.getValue().getGroup() == cbs.getGroup()
					&& entry.getValue().isChecked())
				buf.append(entry.getValue().getText()).append(",");
		}
		if (buf.length() > 0)
			buf.deleteCharAt(buf.length() - 1);
		// When no box of the group is checked, the answer becomes the empty string.
		et.setText(buf.toString());
	}
	
	/**
	 * Pull parsing: a start tag sets flag, the next text event is stored in the matching variable,
	 * and the end of a set element commits the gathered values into set.
	 */
	private void parseContent(String content, FragmentActivity activity){
		
		//Get an instance of the XmlPullParser
	    final XmlPullParser parser = Xml.newPullParser();
	    //Name of the element whose text is read next
	    String flag = null;
	    // These values collect the children of one set until its end tag. Header texts go into
	    // header at once instead.
	    String text = null, image = null, options = null, optionsLdpi = null, optionsAlt = null, choice = null, style = null;
	    int width = 0;
	    
		try {
			parser.setInput(new StringReader(content));
			
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("text".equalsIgnoreCase(parser.getName())) {
						flag = "text";
					} else if ("image".equalsIgnoreCase(parser.getName())) {
						flag = "image";
					} else if ("options".equalsIgnoreCase(parser.getName())) {
						flag = "options";
					} else if ("options-ldpi".equalsIgnoreCase(parser.getName())) {
						flag = "options-ldpi";
					} else if ("options-alt".equalsIgnoreCase(parser.getName())) {
						flag = "options-alt";
					} else if ("choice".equalsIgnoreCase(parser.getName())) {
						flag = "choice";
					} else if ("width".equalsIgnoreCase(parser.getName())) {
						flag = "width";
					} else if ("header".equalsIgnoreCase(parser.getName())) {
						flag = "header";
						// The style attribute stays set until the enclosing set ends, so later
						// headers in the same set also count as styled.
						Map<String, String> attrs = TestVentureUtility.getAttributes(parser);
						if(attrs.get("style") != null) {
							style = attrs.get("style");	
						}
					}
				} else if (parser.getEventType() == XmlPullParser.TEXT) {
					if ("text".equalsIgnoreCase(flag)) {
						text = parser.getText();
					} else if ("image".equalsIgnoreCase(flag)) {
						image = parser.getText();
					} else if ("options".equalsIgnoreCase(flag)) {
						options = parser.getText();
					} else if ("options-ldpi".equalsIgnoreCase(flag)) {
						optionsLdpi = parser.getText();
					} else if ("options-alt".equalsIgnoreCase(flag)) {
						optionsAlt = parser.getText();
					} else if ("choice".equalsIgnoreCase(flag)) {
						choice = parser.getText();
					} else if ("width".equalsIgnoreCase(flag)) {
						// A width that is not a number throws NumberFormatException, which neither
						// catch clause handles.
						width = Integer.parseInt(parser.getText());
					} else if ("header".equalsIgnoreCase(flag)) {
						if(style == null)
							header.add(new String[]{parser.getText()});
						else 	
							header.add(new String[]{parser.getText(),style});
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					if ("set".equalsIgnoreCase(parser.getName())) {
						// Example: a width of 120 px and 5 options need 600 px; on a 480 px
						// worksheet that exceeds the width, so options-alt is used if present.
						int screenWidthPX = TestVentureUtility.getWorksheetDisplayWidth();
						// The count always comes from the main options, even when the ldpi or alt
						// variant is chosen.
						int count = countOptions(options);
						width = TestVentureUtility.getDeviceSpecificPX(width);
						// On low-density screens the ldpi options win whenever they are present,
						// before width is considered.
						if(optionsLdpi != null && TestVentureUtility.isLowDensity()) {
							set.add(new String[]{text,image,optionsLdpi,choice});
						} else {
							//Use the alternative options when the options don't fit the screen
							if(optionsAlt != null && ((width) * count) > screenWidthPX) {
								set.add(new String[]{text,image,optionsAlt,choice});
							} else {
								set.add(new String[]{text,image,options,choice});
							}
						}
						
						// Everything is reset so that a child missing from the next set reads as
						// null or 0 instead of carrying over.
						text = null;
						image = null;
						options = null;
						optionsLdpi = null;
						optionsAlt = null;
						choice = null;
						width = 0;
						style = null;
					}
					// Clearing flag on every end tag stops whitespace between elements from
					// overwriting a stored value.
					flag = null;
				}
			}
		} catch (XmlPullParserException e) {
			// After a parse error, the sets committed so far are kept and built; the rest are
			// dropped.
			Log.e("Fendarex", "Error in worksheet", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Error in worksheet", e);
		}
		
		
	}
	
	/**
	 * Counts ',' and ';' as separators and adds one; for example, "a,b;c" gives 3. A '|' is not
	 * counted.
	 */
	private int countOptions(String option) {
	  int cnt = 0;
	  for(int i=0; i < option.length(); i++) {
		  if (option.charAt(i) == ',' || option.charAt(i) == ';') {
			cnt++;
		  }
	  }
	  return (cnt + 1);
	  
	}
	
}
