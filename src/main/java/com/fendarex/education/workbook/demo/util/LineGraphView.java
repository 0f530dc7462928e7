/*
 * Builds a labelled line-graph layout around a LineGraphBodyView. It places a column of y-axis
 * labels on the left, the graph body to its right in a black-backed container, and a row of x-axis
 * labels below. Label sizes come from the body's cell size, division counts and y delta, so the
 * labels line up with the body's grid. The ids 9001 to 9003 let the RelativeLayout rules refer to
 * sibling views.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LineGraphView {
	
	public LineGraphView(){
		
	}
	
	/**
	 * Each call builds a fresh view tree. The Graph needs at least one x label and one y label,
	 * because the per-label division counts divide by those lengths and an empty array throws
	 * ArithmeticException.
	 */
	public RelativeLayout drawGraph(Context context, Graph graph){
		
		RelativeLayout graphLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		graphLayout.setLayoutParams(layoutParams);
		
		LinearLayout xlabelContainer = new LinearLayout(context);
		xlabelContainer.setId(9001);
		
		LinearLayout ylabelContainer = new LinearLayout(context);
		ylabelContainer.setId(9002);
		ylabelContainer.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout.LayoutParams graphContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		graphContainerParams.addRule(RelativeLayout.RIGHT_OF, ylabelContainer.getId());
		
		RelativeLayout.LayoutParams xlabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		xlabelParams.addRule(RelativeLayout.BELOW, ylabelContainer.getId());
		xlabelContainer.setLayoutParams(xlabelParams);
		
		LinearLayout graphContainer = new LinearLayout(context);
		graphContainer.setId(9003);
		graphContainer.setLayoutParams(graphContainerParams);
		graphContainer.setBackgroundColor(Color.BLACK);
		graphContainer.setPadding(1, 0, 0, 1);
		
		LineGraphBodyView graphBody = new LineGraphBodyView(context, graph);
		
		int cellWidth = graphBody.getCellSizePX();
		int ydelta = graphBody.getYDelta();
		// Example: 12 x divisions and 4 x labels give 3 divisions per label. With 10 y divisions
		// and 4 y labels, each label spans 2 divisions and yres keeps the 2 left over.
		int xDivCountPerLabel = graphBody.getXDivisionCount()/graph.getXlabel().length;
		int yDivCountPerLabel = graphBody.getYDivisionCount()/graph.getYlabel().length;
		int yres = (graphBody.getYDivisionCount()%graph.getYlabel().length);
		TextView xFiller = new TextView(context);
		// This filler shifts the first x label along to its divisions. With cellWidth 20 and 3
		// divisions per label it is 20*3*0.5 + 20 = 50 px.
		xFiller.setWidth((int)(cellWidth*xDivCountPerLabel*0.5) + cellWidth);
		xlabelContainer.addView(xFiller);
		
		// Space above the first y label is the leftover rows plus ydelta, minus half a label. With
		// cellWidth 20, yres 2, ydelta 5 and 2 divisions per label, this is 40 + 5 - 20 = 25 px.
		// When it is negative, the filler leaves out the half-label term. At exactly 0, no filler
		// is added.
		int yFillerTopHeight = (yres * cellWidth) + ydelta - (yDivCountPerLabel * cellWidth/2);
		if(yFillerTopHeight > 0){
			TextView yFillerTop = new TextView(context);
			yFillerTop.setHeight(yFillerTopHeight);
			ylabelContainer.addView(yFillerTop);
		}else if(yFillerTopHeight < 0){
			TextView yFillerTop = new TextView(context);
			yFillerTop.setHeight(((yres * cellWidth) + ydelta));
			ylabelContainer.addView(yFillerTop);
		}
		for(int i=0;i<graph.getYlabel().length;i++){
			TextView ylabel = new TextView(context);
			ylabel.setPadding(0, 0, 2, 0);
			ylabel.setTextColor(Color.BLACK);
			ylabel.setWidth(cellWidth);
			
			// In the negative case the first label is cut to half height with top gravity, which
			// takes up the half label that the filler left out.
			if(i == 0 && yFillerTopHeight < 0){
				ylabel.setHeight(cellWidth * yDivCountPerLabel/2);
				ylabel.setGravity(Gravity.TOP | Gravity.RIGHT);
			}else{
				ylabel.setHeight(cellWidth * yDivCountPerLabel);
				ylabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
			// Labels are stacked top to bottom, so the array is read in reverse and its last entry
			// ends up at the top.
			ylabel.setText(graph.getYlabel()[graph.getYlabel().length-1-i]);
			ylabelContainer.addView(ylabel);
		}
		
		TextView yFillerBottom = new TextView(context);
		// Half a label of space goes below the last label, matching the half-label offset used at
		// the top.
		yFillerBottom.setHeight((int)(cellWidth * yDivCountPerLabel * 0.5));
		ylabelContainer.addView(yFillerBottom);
		
		for(int i=0;i<graph.getXlabel().length;i++){
			TextView xlabel = new TextView(context);
			xlabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			xlabel.setPadding(0, 2, 0, 0);
			xlabel.setTextColor(Color.BLACK);
			xlabel.setWidth(cellWidth * xDivCountPerLabel);
			xlabel.setText(graph.getXlabel()[i]);
			xlabelContainer.addView(xlabel);
		}
		
		graphContainer.addView(graphBody);

		graphLayout.addView(ylabelContainer);
		
		graphLayout.addView(graphContainer);
		graphLayout.addView(xlabelContainer);
		
		return graphLayout;
	}	

}
