/*
 * Builds the Android view for a worksheet question whose content is XML table markup. parseContent
 * turns the content string into Table, Row and Cell objects, and build walks them row by row to
 * make a TableLayout of text, image, audio, calendar, nested-worksheet and answer cells. Answer
 * cells take their ids and stored values from the question's answer list in the order they appear;
 * in review they are coloured by validation result and disabled. Combo answer fields are fed by
 * hidden spinners through onItemSelected, with ansMap and comboValueMap keyed by spinner id and
 * initialLoad holding back writes until a field is touched.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.SparseArray;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.main.TestVentureAppContext;
import com.fendarex.education.workbook.demo.util.CalendarView;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the selection listener for every combo spinner it creates and as the init callback for
 * any text-to-speech engine it creates.
 */
public class TabularWorksheet extends BaseWorksheet implements AdapterView.OnItemSelectedListener, TextToSpeech.OnInitListener {

	/**
	 * Engine shared through the app context; build fills it for AUDIO cells, and onInit and the
	 * audio touch handler use it.
	 */
	private TextToSpeech tts;
	/**
	 * Answer field for each combo spinner, keyed by spinner id (1000 plus the answer index).
	 */
	private SparseArray<EditText> ansMap = new SparseArray<EditText>();
	/**
	 * Choice array for each combo spinner under the same key; onItemSelected indexes it by the
	 * selected position.
	 */
	private SparseArray<String[]> comboValueMap = new SparseArray<String[]>();
	/**
	 * Blocks onItemSelected from writing into answer fields until a combo field has been touched
	 * once.
	 */
	private boolean initialLoad = true;
	
	/**
	 * Builds with answer and merge both true.
	 */
	@Override
    public ViewGroup build(Question question, boolean review, boolean fragment, FragmentActivity context) {
        return build(question, review,  fragment, context, true, true);
    }
	
	/**
	 * With merge true the root is returned through the inherited merge; nested builds pass false
	 * to get the plain layout back.
	 */
	public ViewGroup build(Question question, boolean review, boolean fragment, FragmentActivity context, boolean answer, boolean merge) {
	    super.build(question, review, fragment, context);
		Table table = parseContent(question.getContent());
		
		// 10 dp in pixels; table padding is a tenth of it and answer fields ten times it, so 30 px
		// gives 3 px padding and 300 px fields.
		int paddingWidth = TestVentureUtility.getPxFromDp(10);
        int tablePadding = paddingWidth/10;
        int fieldWidth = paddingWidth*10;
		
        LinearLayout root = new LinearLayout(context);
        ViewGroup mainLayout = root;
        mainLayout.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
		LinearLayout.LayoutParams rootLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(rootLP);
		
		TableLayout tableLayout = new TableLayout(context);
		tableLayout.setShrinkAllColumns(false);
		// Columns stretch to fill the width, so cell widths come from their layout weights.
		tableLayout.setStretchAllColumns(true);				
		
	    // Width 0 and height 1 px, used only for the hidden combo spinners.
	    TableLayout.LayoutParams spinnerLP = new TableLayout.LayoutParams(0,1);
		
		tableLayout.setPadding(tablePadding, tablePadding, tablePadding, tablePadding);
		
		// Only a border value of exactly 1 draws the table border; rows and cells below follow the
		// same rule.
		if(table.getBorder() == 1) {
			tableLayout.setBackgroundResource(R.drawable.graph_blank_cell_black_border_shape);
		}
		
		// index of the next answer, counted over all ANS cells of the table
		int k = 0;
		int i=0, j=0;		
		for (i=0; i<table.size(); i++) {
			Row trow = table.getRow(i);
			TableRow row = new TableRow(context);
			
			if(trow.getBorder() == 1) {
				row.setBackgroundResource(R.drawable.graph_blank_cell_shape);
			}
			// Row weight comes from the weight attribute, which the parser sets to "1.0" when
			// absent; a value that is not a number throws here.
			TableLayout.LayoutParams rowLP = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, Float.parseFloat(trow.getWeight()));
			// 2 px gap above and below each row.
			rowLP.setMargins(0, 2, 0, 2);
				
			// Share of the row width the real cells keep, and where the freed width goes: 0 adds
			// nothing after the cells, 1 adds half of it after them, 2 adds all of it after them.
			float emptySpaceActualSize = 1.0f;
			int emptySpacePosition = 0;
			// Only rows marked shrink are narrowed; all others keep the full width.
			if(trow.isShrink()) {
				final double screenSize = TestVentureAppContext.getScreenSizeInInch();
				if(!TestVentureAppContext.isWorksheetInFragment()) {
					// Outside a fragment a 7-inch screen keeps 0.8 of the width and a 10-inch one
					// 0.6; inside a fragment only screens of 9 inches or more shrink, to 0.85.
					if(screenSize > 6 && screenSize < 9) {
						emptySpaceActualSize = .8f;
					} else if(screenSize >= 9) {
						emptySpaceActualSize = .6f;
					}
				} else {
					if(screenSize >= 9) {
						emptySpaceActualSize = .85f;
					}
				}
								
				// fill the freed width with blank cells, on the side(s) that are not already blank
				if(emptySpaceActualSize < 1.0f) {
					Cell firstCell = trow.getCell(0);
					Cell lastCell = trow.getCell(trow.size()-1);
					
					// A cell counts as blank when it is TXT with null or whitespace text; the
					// first and last cells are read, so the row is expected to hold at least one
					// cell.
					if("TXT".equalsIgnoreCase(firstCell.getType()) && (firstCell.getText() == null || "".equals(firstCell.getText().trim()))) {
						if("TXT".equalsIgnoreCase(lastCell.getType()) && (lastCell.getText() == null || "".equals(lastCell.getText().trim()))) {
							// Both ends blank: the freed width is split, half before and half
							// after, so at 0.6 each filler gets weight 0.2.
							emptySpacePosition = 1;
							final TableRow.LayoutParams zeroCellLP = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (1 - emptySpaceActualSize)/2);
							zeroCellLP.gravity = Gravity.CENTER_VERTICAL;
							final TextView tv = new TextView(context);
							tv.setText(" ");
							row.addView(tv, zeroCellLP);
						} else {
							// Only the first cell blank: the whole freed width (0.4 at 0.6) goes
							// before the cells and nothing follows them.
							emptySpacePosition = 0;
							final TableRow.LayoutParams zeroCellLP = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (1 - emptySpaceActualSize));
							zeroCellLP.gravity = Gravity.CENTER_VERTICAL;
							final TextView tv = new TextView(context);
							tv.setText(" ");
							row.addView(tv, zeroCellLP);
						}
					} else if("TXT".equalsIgnoreCase(lastCell.getType()) && (lastCell.getText() == null || "".equals(lastCell.getText().trim()))) {
						// Only the last cell blank: the whole freed width is added after the
						// cells.
						emptySpacePosition = 2;
					} else {
						// Neither end blank: no leading filler is added here, and only the
						// half-width filler is appended after the cells.
						emptySpacePosition = 1;
					}
				}
			}
			
			for(j=0; j<trow.size(); j++) {
				Cell tcell = trow.getCell(j);
				// The scaled weight keeps the cells' shares inside the narrowed width, so weight
				// 1.0 at 0.6 becomes 0.6.
				final float weight = Float.parseFloat(tcell.getWeight())*emptySpaceActualSize;
				final TableRow.LayoutParams cellLP = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
				cellLP.gravity = Gravity.CENTER_VERTICAL;
				// Bordered text cells use the unscaled weight and fill the row height, so their
				// border spans the whole row.
				final TableRow.LayoutParams cellWithBorderLP = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Float.parseFloat(tcell.getWeight()));
				cellWithBorderLP.gravity = Gravity.CENTER_VERTICAL;
				// The cell text names a drawable field found by reflection; an unknown name is
				// logged and the image view is still added, empty.
				if("IMG".equalsIgnoreCase(tcell.getType())) {
					final ImageView iv = new ImageView(context);
					Field field=null;
					Class cls = R.drawable.class; 
					try {
						field=cls.getField(tcell.getText());
						iv.setImageResource(field.getInt(null));
						
					} catch (NoSuchFieldException e1) {
						Log.e("Fendarex", "Error in worksheet", e1);
					} catch (IllegalAccessException e) {
						Log.e("Fendarex", "Error in worksheet", e);
					}
					row.addView(iv, cellLP);					
				} else if("AUDIO".equalsIgnoreCase(tcell.getType())) {
					final ImageView iv = new ImageView(context);
					iv.setImageResource(R.drawable.audio);
					
					// Reuses the app-wide engine and only creates one, with this as its init
					// listener, when none is stored yet.
					tts = TestVentureAppContext.getTextToSpeech();
					if(tts == null) {
						tts = new TextToSpeech(context.getApplicationContext(), this);
						TestVentureAppContext.setTextToSpeech(tts);
					}
					
					// Shows the pressed icon on touch down, then on release restores it and speaks
					// the cell text, with QUEUE_FLUSH dropping anything still queued; returning
					// true consumes every touch.
					iv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								iv.setImageResource(R.drawable.audio_down);
								break;
							}
							case MotionEvent.ACTION_UP: {
								iv.setImageResource(R.drawable.audio);
								tts.speak(tcell.getText(), TextToSpeech.QUEUE_FLUSH, null);
								break;
							}
							}
							return true;
						}
					});
					
					row.addView(iv, cellLP);
				} else if("INNER".equalsIgnoreCase(tcell.getType())) {
					if("fraction".equalsIgnoreCase(tcell.getInnerContentType())) {
						FractionWorksheet fws = new FractionWorksheet();
						String tempContent = question.getContent();
						question.setContent(tcell.getText());
						View view = fws.build(question, review, false, context, false, false);					
						row.addView(view, cellLP);
						question.setContent(tempContent);
					} else if("tabular".equalsIgnoreCase(tcell.getInnerContentType())) {
						final TabularWorksheet tws = new TabularWorksheet();
						String tempContent = question.getContent();
						question.setContent(tcell.getText());
						View view = tws.build(question, review, false, context, false, false);					
						row.addView(view, cellLP);
						question.setContent(tempContent);
					} else if("graph".equalsIgnoreCase(tcell.getInnerContentType())) {
						final GraphWorksheet gws = new GraphWorksheet();
						String tempContent = question.getContent();
						question.setContent(tcell.getText());
						View view = gws.build(question, review, false, context, false);					
						row.addView(view, cellLP);
						question.setContent(tempContent);
					} else if("multichoice".equalsIgnoreCase(tcell.getInnerContentType())) {
						MultipleChoiceWorksheet mws = new MultipleChoiceWorksheet();
						String tempContent = question.getContent();
						question.setContent(tcell.getText());
						View view = mws.build(question, review, false, context, false);					
						row.addView(view, cellLP);
						question.setContent(tempContent);
					}
				} else if("TXT".equalsIgnoreCase(tcell.getType())) {
					TextView tv = new TextView(context);
					// A null text shows as a single space so the cell still takes its place in the
					// row; other text is rendered as HTML.
					if(tcell.getText() == null) {
						tv.setText(" ");
					} else {
						tv.setText(Html.fromHtml(tcell.getText()));
					}
					tv.setTextAppearance(context, R.style.WorksheetFontNormal);
					
					// The alignment string defaults to "left" in the parser.
					tv.setGravity(TestVentureUtility.getAlign(tcell.getAlign()));
					if(tcell.getBorder() ==  1) {
						tv.setBackgroundResource(R.drawable.graph_blank_cell_shape);
						tv.setPadding(2, 0, 2, 0);
						
						row.addView(tv, cellWithBorderLP);
					} else {
						row.addView(tv, cellLP);
					}
				} else if("CAL".equalsIgnoreCase(tcell.getType())) {
	                // One CalendarView per semicolon-separated part, so "x;y" adds two; they are
	                // added without the cell's weight.
	                String[] calendarArr = tcell.getText().split(";");
                    for (int count = 0; count < calendarArr.length; count++) {
                        CalendarView calendarView = new CalendarView(context, calendarArr[count]);
                        row.addView(calendarView);
                    }
                } else if("ANS".equalsIgnoreCase(tcell.getType())) {
					EditText et = new EditText(context);
					// A non-zero id from the markup wins; otherwise the k-th answer's id is used,
					// so the answer list must hold at least k+1 entries.
					if(tcell.getId()!= 0) {
					    et.setId(tcell.getId());
					} else {
					    et.setId(question.getAllAnswers().get(k).getId());
					}                   
					
					// A stored non-blank answer is shown in preference to the cell's default text.
					String answerValue = question.getAllAnswers().get(k).getGivenValue();
					if(answerValue != null && !"".equals(answerValue.trim())) {
					    et.setText(answerValue);			
					} else {
					    et.setText(tcell.getText());
					}
					et.setTextAppearance(context, R.style.WorksheetFontNormal);
					
					et.setWidth(fieldWidth);
					
					// Combo spinners exist only outside review; in review the field shows its
					// value as plain text.
					if("combo".equalsIgnoreCase(tcell.getInput())) {
						if(!review) {
							// The limit -1 keeps trailing empty strings, so "a|b|" gives three
							// choices, the last empty.
							final String[] comboArray = tcell.getValues().split("[|]", -1);
							final Spinner spinner = new Spinner(context);
							// For the third answer (k = 2) the spinner id is 1002, the key used in
							// both maps.
							int spinnerId = (1000+k);
							spinner.setId(spinnerId);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, comboArray);
							spinner.setAdapter(adapter);
							// Starts on the field's value: a spinner reports only a change, so
							// picking the item already selected would write nothing.
							spinner.setSelection(Math.max(0, adapter.getPosition(et.getText().toString())));
							spinner.setOnItemSelectedListener(this);
							
							// touching the answer field opens the hidden spinner's choices
							et.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if(event.getAction()== MotionEvent.ACTION_UP) {
										// Setting the adapter fires onItemSelected once with the
										// starting choice. initialLoad suppresses that so the stored
										// answer is not overwritten. It is one flag for the whole
										// worksheet, so the first touch on any combo field enables
										// updates from every spinner.
										initialLoad = false;
										spinner.performClick();
									}
									return true;
								}
							});
							
							// The spinner is added 1 px high, so it is all but invisible, and its
							// choice list, shown when the answer field is touched, stays open.
							tableLayout.addView(spinner, spinnerLP);
								
							ansMap.put(spinnerId, et);
							comboValueMap.put(spinnerId, comboArray);
						}
					} else if("numeric".equalsIgnoreCase(tcell.getInput())) {
					    et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
					    et.setGravity(Gravity.RIGHT);
					}
					// Unattempted answers get the wrong-answer colour too, and the field is
					// disabled so the review cannot be edited.
					if(review) {
						switch (question.getAllAnswers().get(k).validate()) {
						case SUCCESS:
							et.setBackgroundColor(CORRECT_ANSWER_COLOR);
							break;
						case FAILED:
							et.setBackgroundColor(WRONG_ANSWER_COLOR);
							break;
						case UNATTEMPTED:
							et.setBackgroundColor(WRONG_ANSWER_COLOR);
							break;
						default:
							//do nothing.
						}
						et.setEnabled(false);
					}
					// k rises once per ANS cell, combos included, so answers map to cells in
					// reading order: row by row, left to right.
					k++;
					row.addView(et, cellLP);
				}
			}
			
			// Adds the trailing filler chosen above, half or all of the freed width.
			if(emptySpacePosition == 1) {
				final TableRow.LayoutParams zeroCellLP = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (1 - emptySpaceActualSize)/2);
				zeroCellLP.gravity = Gravity.CENTER_VERTICAL;
				TextView tv = new TextView(context);
				tv.setText(" ");
				row.addView(tv, zeroCellLP);
			} else if(emptySpacePosition == 2) {
				final TableRow.LayoutParams zeroCellLP = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (1 - emptySpaceActualSize));
				zeroCellLP.gravity = Gravity.CENTER_VERTICAL;
				TextView tv = new TextView(context);
				tv.setText(" ");
				row.addView(tv, zeroCellLP);
			}
			tableLayout.addView(row, rowLP);
		}
		
		root.addView(tableLayout);
		
		return merge == true ? merge(root) : root;
	}
	
	/**
	 * Pull-parses the content into tables, rows and cells, filling defaults for missing
	 * attributes. A table-alt element is kept beside table and returned instead on screens of 6
	 * inches or less. On a parse error the error is logged and whatever was built so far is
	 * returned, or null if no table element was seen.
	 */
	private Table parseContent(String content) {
        XmlPullParser xpp = Xml.newPullParser();
        Table table = null;
        
        // Marks whether the latest start tag was tr or td, so text events go to the open cell;
        // every end tag clears it.
        String flag = null;
        
        Table tableOut = null, tableOutLdpi = null;
        Row trow = null;
        short id = 0;
        Cell tcell = null;
        try {
            // "||+" ... "+||" marks a CDATA section in the stored content
            if(content.contains("||+")) {
                content = content.replace("||+", "<![CDATA[");
                content = content.replace("+||", "]]>");
            }
            
            xpp.setInput(new StringReader(content));
            int eventType;
            // next() reports CDATA as text, so the marked sections arrive as plain text events.
            while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("table".equalsIgnoreCase(xpp.getName())) {
                        Map<String, String> attributes = TestVentureUtility.getAttributes(xpp);
                        tableOut = new Table();
                        if(attributes.get("border") != null) {
                            tableOut.setBorder(Short.parseShort(attributes.get("border")));
                        }
                        // table points to whichever table, main or alternate, is being filled, and
                        // closing rows are added to it.
                        table = tableOut;
                    } else if ("table-alt".equalsIgnoreCase(xpp.getName())) {
                        Map<String, String> attributes = TestVentureUtility.getAttributes(xpp);
                        tableOutLdpi = new Table();
                        if(attributes.get("border") != null) {
                            tableOutLdpi.setBorder(Short.parseShort(attributes.get("border")));
                        }
                        table = tableOutLdpi;
                    } else if ("tr".equalsIgnoreCase(xpp.getName())) {
                        flag = "tr";
                        Map<String, String> attributes = TestVentureUtility.getAttributes(xpp);
                        String weight=attributes.get("weight");
                        String shrink=attributes.get("shrink");
                        if(weight == null) weight="1.0";
                        trow = new Row();
                        trow.setWeight(weight);
                        // Only the string "true", in any case, turns shrink on.
                        if(shrink != null && "true".equalsIgnoreCase(shrink)) trow.setShrink(true);
                        if(attributes.get("border") != null) {
                            trow.setBorder(Short.parseShort(attributes.get("border")));
                        }
                    } else if ("td".equalsIgnoreCase(xpp.getName())) {
                        flag = "td";
                        Map<String, String> attributes = TestVentureUtility.getAttributes(xpp);
                        
                        String weight=attributes.get("weight");
                        String type=attributes.get("type");
                        String input=attributes.get("input");
                        String values=attributes.get("values");
                        String align=attributes.get("align");
                        String border=attributes.get("border");
                        // Reset for each cell so an id from an earlier cell is not carried over.
                        id = 0;
                        if(attributes.get("id") != null) {
                            id = Short.parseShort(attributes.get("id"));
                        }
                        
                        if(weight == null) weight="1.0";
                        if(type == null) type="TXT";
                        // ANS cells with no input attribute become numeric fields.
                        if(input == null && "ANS".equalsIgnoreCase(type)) input = "numeric";
                        if(align == null) align = "left";
                        
                        tcell = new Cell();
                        tcell.setId(id);
                        tcell.setWeight(weight);
                        tcell.setType(type);
                        tcell.setInput(input);
                        tcell.setValues(values);
                        tcell.setAlign(align);
                        if(border != null) {
                            tcell.setBorder(Short.parseShort(border));
                        }
                        
                    }else if ("inner_content".equalsIgnoreCase(xpp.getName())) {
                        Map<String, String> attributes = TestVentureUtility.getAttributes(xpp);
                        String innerContentType = attributes.get("type");
                        // Moves to the next event and uses its text as the cell text, which keeps
                        // nested markup in a CDATA section as raw text for the nested builder; the
                        // main loop never sees this text event.
                        xpp.next();
                        if(tcell != null) {
                            tcell.setText(xpp.getText().trim());
                            tcell.setInnerContentType(innerContentType);
                        }
				    }
                    
                } else if (eventType == XmlPullParser.TEXT) {
                    // Text directly inside tr, such as whitespace between cells, is ignored.
                    if ("tr".equalsIgnoreCase(flag)) {
                        //Nothing!!
                    } else if ("td".equalsIgnoreCase(flag)) {
                        if(tcell != null)
                            tcell.setText(xpp.getText().trim());
                    }
                    
                } else if (eventType == XmlPullParser.END_TAG) {
                    
                    // A cell is added to its row only when both are open, then released.
                    if ("td".equalsIgnoreCase(xpp.getName())) {
                        if(trow != null && tcell != null) {
                            trow.addCell(tcell);
                        }
                        tcell=null;
                    } else if ("tr".equalsIgnoreCase(xpp.getName())) {
                        if(trow != null) {
                            table.addRow(trow);
                        }
                        trow=null;
                    } else if ("table".equalsIgnoreCase(xpp.getName())) {
                        // Closing the main table detaches the current target; closing table-alt
                        // leaves it set.
                        table = null;
                    }
                    
                    flag=null;
                } 
            }
        } catch (XmlPullParserException e) {
            Log.e("Fendarex", "Error in worksheet", e);
        } catch (IOException e) {
            Log.e("Fendarex", "Error in worksheet", e);
        }        
        // A 5-inch screen gets the alternate table when the content has one; otherwise the main
        // table is returned.
        if(tableOutLdpi != null && TestVentureAppContext.getScreenSizeInInch() <= 6.0) {
            return tableOutLdpi;
        } else {
            return tableOut;
        }
    }

	/**
	 * Looks up the answer field and choices by the spinner's id; for spinner 1001 and pos 2 the
	 * third choice is written into the second answer's field, unless initialLoad is still set.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		EditText et = ansMap.get(parent.getId());
		String[] comboArray = comboValueMap.get(parent.getId());
		if(et != null && !initialLoad) {
			et.setText(comboArray[pos]);
		}
	}

	/**
	 * No action when the selection is cleared; the field keeps its text.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	 /**
	  * On success sets US English and logs when its data is missing or unsupported; otherwise logs
	  * the failed start.
	  */
	 @Override
	    public void onInit(int status) {
	        if (status == TextToSpeech.SUCCESS) {
	            int result=tts.setLanguage(Locale.US);
	            if (result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED) {
	                Log.e("TTS", "This Language is not supported");
	            }
	        } else {
	            Log.e("TTS", "Initilization Failed!");
	        }
	    }
}
