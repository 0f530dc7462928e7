/*
 * Builds a graph worksheet. parseContent turns the question XML into a Graph plus an optional
 * instruction text. build shows the text, then adds a bar, line or pie view chosen by the graph's
 * type. Only the bar view receives the question, the review flag and the parent layout; the line
 * and pie views get graph data alone. A values element marks the graph as read-only.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.BarGraphView;
import com.fendarex.education.workbook.demo.util.Graph;
import com.fendarex.education.workbook.demo.util.LineGraphView;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.PieChartView;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds Graph Worksheet
 */
public class GraphWorksheet extends BaseWorksheet {

	/**
	 * Instruction text above the graph
	 */
    private String text = null;  
    
    /**
     * Builds a graph Worksheet
     * @param question
     * @param review
     * @param fragment
     * @param context
     * @return
     */
    @Override
    public ViewGroup build(Question question, boolean review, boolean fragment, FragmentActivity context) {
        // Delegates with returnParent true, so the result goes through merge.
        return build(question, review, fragment, context, true);
    }
    
    /**
     * Builds the Worksheet that this object represents.
     */

    public ViewGroup build(final Question question, final boolean review, boolean fragment, FragmentActivity context, boolean returnParent) {
        // Base setup runs before the XML is parsed into the graph and text used below.
        super.build(question, review, fragment, context);

        //parse content
        Graph graph = parseContent(question.getContent());
        
        // Root padding of 10 dp, converted to pixels for the current screen.
        int px = TestVentureUtility.getPxFromDp(10);
       
        //root layout
        LinearLayout llRoot = new LinearLayout(context);
        // Kept as a ViewGroup alias so the return can pass it through merge or hand it back
        // unchanged.
        ViewGroup layout = llRoot;
        
        //set padding
        llRoot.setPadding(px, px, px, px);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setLayoutParams(lp);

        //add instructions if available
        if(text!=null){
	        // Added only when the XML held a text element; the instruction may contain HTML
	        // markup.
	        TextView tv = new TextView(context);
	        tv.setText(Html.fromHtml(text));
	        tv.setTextAppearance(context, R.style.WorksheetFontNormal);
	        llRoot.addView(tv);
        }
  
        //add graph
        if("bar".equalsIgnoreCase(graph.getType())){
        	// Types match ignoring case. A missing type, or any type other than bar, line or pie,
        	// adds no graph and leaves only the instruction.
        	BarGraphView bgv = new BarGraphView();
        	// The bar view also gets the question, the review flag and the root layout, which the
        	// other graph types do not.
        	llRoot.addView(bgv.drawGraph(context, question, graph, review, llRoot));
		}
        else if("line".equalsIgnoreCase(graph.getType())){
			LineGraphView lgv = new LineGraphView();
			llRoot.addView(lgv.drawGraph(context, graph));
		}
        else if("pie".equalsIgnoreCase(graph.getType())){
			// Built from the raw values string and the x-axis labels.
			PieChartView pcv = new PieChartView(context, graph.getValues(), graph.getXlabel());
			llRoot.addView(pcv);
		}
        
        // returnParent chooses merge(layout) or the bare layout.
        return returnParent ? merge(layout) : layout;
    }
    
    /**
     * Parses the Worksheet block into readable values
     * @param content
     */
    private Graph parseContent(String content){
    	// Set while inside a text element so the following text event is taken as the instruction.
    	String flag = null;
        XmlPullParser xpp = Xml.newPullParser();
        // Returned even if parsing stops early, holding whatever fields were set by then.
        Graph graph = new Graph();
        
    	try {
			xpp.setInput(new StringReader(content));
			
			 int eventType = xpp.next();
		     while(eventType != XmlPullParser.END_DOCUMENT){
		    	 if(eventType== XmlPullParser.START_TAG){
		    		 if("text".equalsIgnoreCase(xpp.getName())){
			        	 flag = "text";
			         }
			         else if("graph".equalsIgnoreCase(xpp.getName())){
			        	 Map<String, String> attr = TestVentureUtility.getAttributes(xpp);
	        			 
	        			 // Stays null when the attribute is absent, so no graph branch in build
	        			 // matches.
	        			 graph.setType(attr.get("type"));
	        			 
	        			 // Only "Horizontal", in any case, gives a horizontal graph; a missing or
	        			 // other value gives vertical.
	        			 if("Horizontal".equalsIgnoreCase(attr.get("orientation"))){
	        				//horizontal = false
	        				graph.setVertical(false);
	        			 }
	        			 else {
	        		 			//vertical = true
	        				graph.setVertical(true);
	        			 }
	        			 if(attr.get("size")!=null)
	        				 graph.setSize(Short.parseShort(attr.get("size")));
		        	 
			        	
			         }
			         else if("x-axis".equalsIgnoreCase(xpp.getName())){
			        	 Map<String, String> attr = TestVentureUtility.getAttributes(xpp);
			        	 // The labels attribute is required, because splitting a null value
			        	 // throws; e.g. "Mon,Tue,Wed" gives three labels.
			        	 graph.setXlabel(attr.get("labels").split(","));
			        	 if(attr.get("grade_value")!=null)
			        		 graph.setGradeValueX(Float.parseFloat(attr.get("grade_value")));
		        	
			         }
			         else if("y-axis".equalsIgnoreCase(xpp.getName())){
			        	 Map<String, String> attr = TestVentureUtility.getAttributes(xpp);
			        	 graph.setYlabel(attr.get("labels").split(","));
			        	 if(attr.get("grade_value")!=null)
			        		 graph.setGradeValueY(Float.parseFloat(attr.get("grade_value")));
		        	
			         }
			         else if("images".equalsIgnoreCase(xpp.getName())){
			        	 Map<String, String> attr = TestVentureUtility.getAttributes(xpp);
			        	 // Image sources as a comma-separated list, split into one entry per
			        	 // image.
			        	 graph.setImages(attr.get("source").split(","));
		        	
			         }
			         else if("values".equalsIgnoreCase(xpp.getName())){
			        	 Map<String, String> attr = TestVentureUtility.getAttributes(xpp);
			        	 // The values string is passed on unsplit, and any values element makes
			        	 // the graph read-only.
			        	 graph.setValues(attr.get("values"));
			        	 
			        	 //enable readonly 
		        		 graph.setReadOnly(true);
			         }
			     }
		    	 else if(eventType== XmlPullParser.TEXT){
		    		 if("text".equalsIgnoreCase(flag)){
			        	 // A later text element overwrites an earlier one.
			        	 text = xpp.getText();
			         }
			     }
			     else if(eventType== XmlPullParser.END_TAG){
			    	// Any closing tag ends text capture.
			    	flag = null;
			     }
			     eventType = xpp.next();
		     }
		} catch (XmlPullParserException e) {
			// Parse errors are logged rather than thrown, and the partly filled graph is still
			// returned.
			Log.e("Sparkvale", "Error in worksheet", e);
		} catch (IOException e) {
		    Log.e("Sparkvale", "Error in worksheet", e);
		}
    	
    	return graph;
    }
}
