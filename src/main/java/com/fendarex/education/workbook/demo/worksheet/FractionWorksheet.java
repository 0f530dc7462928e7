/*
 * Builds a worksheet of tappable picture grids. parseContent reads the question XML into
 * instruction text and one FractionDataContainer per image group, and build lays each group out as
 * table rows of FractionImageView. onClickImage toggles a single image. Selection state lives in
 * the question's extra parameter as a comma-separated list of "0"/"1" flags, one per image in
 * layout order. A hidden EditText carries a summary such as "2 apples 1 pear" as the answer value.
 * The per-group selected counts are rebuilt from that list in build and then kept in step by
 * clicks.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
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
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds Fraction Worksheet
 */
public class FractionWorksheet extends BaseWorksheet {

	/**
	 * Instruction text
	 */
    private String text = null;  
    
    /**
     * Data structure for each image object
     */
    private ArrayList<FractionDataContainer> fdcArr = new ArrayList<FractionDataContainer>();  
    
    /**
     * Builds a fraction Worksheet
     * @param question
     * @param review
     * @param fragment
     * @param context
     * @return
     */
    @Override
    public ViewGroup build(Question question, boolean review, boolean fragment, FragmentActivity context) {
        // Delegates with createAnswers and returnParent both true, so the hidden answer field is
        // added and the result goes through merge.
        return build(question, review, fragment, context, true, true);
    }
    
    /**
     * Builds the Worksheet that this object represents.
     */

    public ViewGroup build(final Question question, final boolean review, boolean fragment, FragmentActivity context, boolean createAnswers, boolean returnParent) {
        // Base setup runs first; parseContent then fills text and fdcArr, which every step below
        // reads.
        super.build(question, review, fragment, context);

        //parse content
        parseContent(question.getContent());
        
        //add padding in DIP
        int px = TestVentureUtility.getPxFromDp(10);
        // Each image gets one fifth of the root padding on every side, e.g. 20 px root padding
        // gives 4 px around each image.
        int px_less = px/5;
       
        //root layout
        LinearLayout llRoot = new LinearLayout(context);
        // Kept as a ViewGroup alias so the return can either pass it through merge or hand it back
        // unchanged.
        ViewGroup layout = llRoot;
        
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setPadding(px, px, px, px);
        LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llRoot.setLayoutParams(llP);

        //add instructions
        TextView tv = new TextView(context);
        // The instruction may hold HTML markup, which is rendered as styled text.
        tv.setText(Html.fromHtml(text));
        tv.setTextAppearance(context, R.style.WorksheetFontNormal);
        llRoot.addView(tv);

        //add hidden edit text, serve as input for parent
        final EditText et = new EditText(context);
        // Never shown; it only holds the answer string, under the first answer's id, for the
        // parent to read.
        et.setVisibility(View.GONE);
        
        if (createAnswers) {
            // Requires at least one answer on the question whenever createAnswers is true.
            et.setId(question.getAllAnswers().get(0).getId());
            String tempStr = (question.getAllAnswers().get(0).getGivenValue());
            // A missing or empty saved answer is shown as "0".
            if(tempStr==null || "".equals(tempStr)){
                tempStr="0";
            }
            et.setText(tempStr);
            llRoot.addView(et);
        }
        
        //table of images
        TableLayout table = new TableLayout(context);

        //keep track of image selection; 0 not selected, 1 selected
        String extra = question.getExtraParam();
        // init means no saved selection exists, so every image starts unselected and a fresh flag
        // list is built in sb.
        boolean init = false;
        StringBuffer sb = new StringBuffer();
        if(extra==null){
            //fresh read of XML, build default selection of images
            init = true;
        }
        //add images to table
        for (int i = 0, index = 0; i < fdcArr.size(); i++){
        	short lines = fdcArr.get(i).getLines();
        	for (int j = 0; j < lines; j++) {
        		TableRow row = new TableRow(context);
        		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        		row.setGravity(Gravity.CENTER_VERTICAL);
        	
        		for (int t = 0; t < fdcArr.get(i).getTotal()/lines; t++) {
        			//add image
        			final FractionImageView iv = new FractionImageView(context);
        			iv.setPadding(px_less, px_less, px_less, px_less);
        			
        			// Fresh state: record flag "0" and show the unselected drawable.
        			if(init){
        				//default image selection
        				sb.append("0,");
        				// The drawable is found by reflection, so src must equal a field name in
        				// R.drawable; an unknown name is logged and leaves the image blank.
        				Class<R.drawable> dc = R.drawable.class;
        				try {
							iv.setImageResource(dc.getField(fdcArr.get(i).getSource()).getInt(null));
						} catch (NoSuchFieldException e) {
							Log.e("Sparkvale", "Error in worksheet", e);
						} catch (IllegalAccessException e) {
						    Log.e("Sparkvale", "Error in worksheet", e);
						}
        			}
        			else if("0".equals(extra.split(",")[index])){
        				Class<R.drawable> dc = R.drawable.class;
        				try {
							iv.setImageResource(dc.getField(fdcArr.get(i).getSource()).getInt(null));
						} catch (NoSuchFieldException e) {
							Log.e("Sparkvale", "Error in worksheet", e);
						} catch (IllegalAccessException e) {
						    Log.e("Sparkvale", "Error in worksheet", e);
						}
        			}
        			else{
        				// Any flag other than "0" counts as selected, and the group's count is
        				// rebuilt here, capped at its total; if the lookup fails, the count is not
        				// raised.
        				Class<R.drawable> dc = R.drawable.class;
        				try {
							iv.setImageResource(dc.getField(fdcArr.get(i).getSourceSelected()).getInt(null));
							fdcArr.get(i).increaseSelectedCount();
						} catch (NoSuchFieldException e) {
							Log.e("Sparkvale", "Error in worksheet", e);
						} catch (IllegalAccessException e) {
						    Log.e("Sparkvale", "Error in worksheet", e);
						}
        			}
        			
        			//set the index for this image
        			iv.setPosition(index++);
        			//set click listener if src_selected attribute is not empty or null
    				if(fdcArr.get(i).getSourceSelected()!=null && fdcArr.get(i).getSourceSelected().trim().length()>0){
        				// Only groups with a non-blank src_selected react to taps, and in review
        				// mode the listener does nothing. Each image's position was set before
        				// index moved on.
        				iv.setOnClickListener(new View.OnClickListener() {		
        					@Override
        					public void onClick(View v) {
        						if(!review) {
									onClickImage(iv, et, question);
        			            }
        					}
        				});
        			}       			
			
        			row.addView(iv);
        		}
        		
        		table.addView(row);
        	}
        }
        
        if(init){
        	// Drops the trailing comma, e.g. "0,0,0," becomes "0,0,0"; this relies on at least one
        	// image having been appended.
        	sb.deleteCharAt(sb.length()-1);
        	// Stored so that later clicks and rebuilds read the same flag list.
        	question.setExtraParam(sb.toString());
        }
        
        llRoot.addView(table);
        
        return returnParent ? merge(layout) : layout;
    }
    
    /**
     * Finds the tapped image's group by running totals: with totals 4 and 6, position 5 passes 4
     * and falls inside 10, so the second group is used. It then flips that image's flag and
     * drawable, adjusts the group count, rewrites the answer text and stores the flags back on the
     * question.
     */
    private void onClickImage(final FractionImageView iv, final EditText et, final Question question){
    	//extract extra field
    	String[] arr = question.getExtraParam().split(",");
		
    	int total = 0;
    	int c = 0;
    	for (; c < fdcArr.size(); c++) {
    		total += fdcArr.get(c).getTotal();
    		if(iv.getPosition()>=total){
    			continue;
    		}
    		else{
    			Class<R.drawable> dc = R.drawable.class;
    			try {
    				// Flag "0" selects the image; any other value deselects it.
    				if("0".equalsIgnoreCase(arr[iv.getPosition()])){
						iv.setImageResource(dc.getField(fdcArr.get(c).getSourceSelected()).getInt(null));
						arr[iv.getPosition()]="1";
						fdcArr.get(c).increaseSelectedCount();
    				}
    				else{
    					iv.setImageResource(dc.getField(fdcArr.get(c).getSource()).getInt(null));
    					arr[iv.getPosition()]="0";
						fdcArr.get(c).reduceSelectedCount();
    				}
								
				} catch (NoSuchFieldException e) {
					Log.e("Sparkvale", "Error in worksheet", e);
				} catch (IllegalAccessException e) {
					Log.e("Sparkvale", "Error in worksheet", e);
				}
    			// Stops at the first group whose running total covers the position.
    			break;
    		}
    	}
    	
    	//set value to edit text
    	StringBuffer sb = new StringBuffer();
		// Lists every group in order as count then label, e.g. counts 2 and 1 give "2 apples 1
		// pear"; a count of 0 or 1 uses the singular label.
		for (int i = 0; i < fdcArr.size(); i++) {
			//add space separator
			if(i>0){
				sb.append(' ');
			}
			sb.append(fdcArr.get(i).getSelectedCount());
			sb.append(' ');
			if(fdcArr.get(i).getSelectedCount()>1)
				sb.append(fdcArr.get(i).getLabelPlural());
			else 
				sb.append(fdcArr.get(i).getLabel());
		}
		
		// Updates the hidden answer so the parent reads the new selection.
		et.setText(sb.toString());
		
		//set value back to the question extra field
    	question.setExtraParam(TextUtils.join(",", arr));
    }
    
    /**
     * Parses the Worksheet block into readable values
     * @param content
     */
    private void parseContent(String content){
        // Walks the XML events: flag marks being inside a text element, so the next text event
        // becomes the instruction, and each image element becomes a new container appended to
        // fdcArr.
        XmlPullParser xpp = Xml.newPullParser();
        String flag = null;
        int deviceWidth = 0;
        
    	try {
			xpp.setInput(new StringReader(content));
			
			 int eventType = xpp.next();
		     while(eventType != XmlPullParser.END_DOCUMENT){
		    	 if(eventType== XmlPullParser.START_TAG){
		    		 if("text".equalsIgnoreCase(xpp.getName())){
			        	 flag = "text";
			         }
		    		 else if("image".equalsIgnoreCase(xpp.getName())){
		    			 FractionDataContainer fdc = new FractionDataContainer();
			        	 // Absent attributes leave the container defaults in place.
			        	 Map<String, String> attr = TestVentureUtility.getAttributes(xpp);
			        	 if(attr.get("label")!=null){
			        		 fdc.setLabel(attr.get("label"));
			        	 }
			        	 if(attr.get("label_plural")!=null){
			        		 fdc.setLabelPlural(attr.get("label_plural"));
			        	 }
			        	 if(attr.get("src")!=null){
			        		 fdc.setSource(attr.get("src"));
			        	 }
			        	 if(attr.get("src_selected")!=null){
			        		 fdc.setSourceSelected(attr.get("src_selected"));
			        	 }
			        	 if(attr.get("total")!=null){
			        		 // A non-numeric total or lines value throws NumberFormatException,
			        		 // which the catch blocks below do not handle.
			        		 fdc.setTotal(Short.parseShort(attr.get("total")));
			        	 }
			        	 if(attr.get("lines")!=null){
			        		 fdc.setLines(Short.parseShort(attr.get("lines")));
			        	 }
			        	 // Switches to lines_alt when one row of the whole group would be wider
			        	 // than the display, e.g. 100 px per image times 8 images is 800, more
			        	 // than 720, so lines_alt is used. Total must already be read, which the
			        	 // attribute order above ensures.
			        	 if(attr.get("lines_alt")!=null){
			        		 //calculate based on device
			        		 if(attr.get("width")!=null){
			        			 // An optional width; without it 0 is passed on to
			        			 // getDeviceSpecificPX.
			        			 deviceWidth = Integer.parseInt(attr.get("width"));
			        		 }
			        		 
			        		 //get display width
			        		 int W = TestVentureUtility.getDisplayWidth();
			        		 
			        		 int total = fdc.getTotal();
			        		 int px = TestVentureUtility.getDeviceSpecificPX(deviceWidth);
			        		 
			        		 if(px*total>W){
			        			 fdc.setLines(Short.parseShort(attr.get("lines_alt")));
			        		 }
			        	 }
			        	 
			        	 fdcArr.add(fdc);
			         }
			     }
		    	 else if(eventType== XmlPullParser.TEXT){
		    		 if("text".equalsIgnoreCase(flag)){
			        	 // A later text element overwrites an earlier one; text outside a text
			        	 // element is ignored.
			        	 text = xpp.getText();
			         }
			     }
			     else if(eventType== XmlPullParser.END_TAG){
			    	 // Clearing at every end tag stops text after any closing tag from being taken
			    	 // as the instruction, and drops a width value before the next element.
			    	 flag = null;
			    	 deviceWidth = 0;
			     }
			     eventType = xpp.next();
		     }
		} catch (XmlPullParserException e) {
			// A parse error is logged; whatever was read up to that point stays in text and
			// fdcArr.
			Log.e("Sparkvale", "Error in worksheet", e);
		} catch (IOException e) {
		    Log.e("Sparkvale", "Error in worksheet", e);
		}
    }
    
    /**
     * Data structure for each image object in worksheet
     */
    class FractionDataContainer{    	
    	/**
    	 * These defaults stand when an attribute is missing: empty labels and sources, a total of
    	 * 0 and one line.
    	 */
    	private String label = "";
    	private String labelPlural = "";
    	private String source = "";
    	private String sourceSelected = "";
    	private short total = 0;
    	private short lines = 1;
    	private short linesLdpi = 1;
    	/**
    	 * Number of selected images in this group, kept between 0 and total by the two methods
    	 * below.
    	 */
    	private short selectedCount = 0;
    	
    	public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getLabelPlural() {
			return labelPlural;
		}
		public void setLabelPlural(String labelPlural) {
			this.labelPlural = labelPlural;
		}
    	public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public String getSourceSelected() {
			return sourceSelected;
		}
		public void setSourceSelected(String sourceSelected) {
			this.sourceSelected = sourceSelected;
		}
		public short getTotal() {
			return total;
		}
		public void setTotal(short total) {
			this.total = total;
		}
		public short getLines() {
			return lines;
		}
		public void setLines(short lines) {
			this.lines = lines;
		}
		public short getLinesLdpi() {
			return linesLdpi;
		}
		public void setLinesLdpi(short linesLdpi) {
			this.linesLdpi = linesLdpi;
		}
		public short getSelectedCount() {
			return selectedCount;
		}
		public void setSelectedCount(short selectedCount) {
			this.selectedCount = selectedCount;
		}
    	public void increaseSelectedCount() {
			// With a total of 0 the count never rises.
			if(selectedCount<total){
    			selectedCount++;
    		}
		}
		public void reduceSelectedCount() {
			// Never drops below zero, even on an extra deselect.
			if(selectedCount>0){
    			selectedCount--;
    		}
		}
    }
}
