/*
 * Builds a bar graph as an Android view tree: a table of square cells, with y labels on the left
 * and x labels below, inside a black-backed container. drawGraph picks the vertical or horizontal
 * layout, then either fills cells from the graph's values (read-only) or builds a clickable grid.
 * The clickable grid is seeded from the question's extra parameter, and onClickCell updates that
 * parameter and hidden EditTexts on every toggle. Bars lie on every other column (vertical) or row
 * (horizontal), with empty spacer lines between them. computeAnswer turns a grid of 0/1 cells into
 * one value per bar.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.main.TestVentureAppContext;
import com.fendarex.education.workbook.demo.worksheet.Question;

import java.lang.reflect.Field;

public class BarGraphView {
	
	/**
	 * Returns the assembled layout. In non-read-only mode it also adds one hidden EditText per bar
	 * to mainLayout, with ids taken from the question's answers in order, so the question needs at
	 * least as many answers as there are bars.
	 */
	public RelativeLayout drawGraph(Context baseContext, final Question question,
			final Graph graph, final boolean review, LinearLayout mainLayout){
		
		int paddingWidth = TestVentureUtility.getPxFromDp(1);
		int maxWidth;
		int maxHeight;
		float gradeDiffArr[];
		int cellSize = 40;
		
		// Screens whose width-to-height ratio is under 1.66 get the smaller 36 dp cell.
		if(TestVentureAppContext.getDisplayWidth()/TestVentureAppContext.getDisplayHeight() < 1.66)
		{
			cellSize = 36;
		}
		
		RelativeLayout graphLayout = new RelativeLayout(baseContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);		
		graphLayout.setLayoutParams(layoutParams);
		
		LinearLayout xlabelContainer = new LinearLayout(baseContext);
		// Fixed ids let the RelativeLayout rules below place the grid right of the y labels and
		// the x labels below them.
		xlabelContainer.setId(9001);
		LinearLayout ylabelContainer = new LinearLayout(baseContext);
		ylabelContainer.setId(9002);
		ylabelContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams graphContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		graphContainerParams.addRule(RelativeLayout.RIGHT_OF, ylabelContainer.getId());
		
		RelativeLayout.LayoutParams xlabelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		xlabelLayoutParams.addRule(RelativeLayout.BELOW, ylabelContainer.getId());
		xlabelContainer.setLayoutParams(xlabelLayoutParams);
		
		LinearLayout graphContainer = new LinearLayout(baseContext);
		graphContainer.setId(9003);
		graphContainer.setLayoutParams(graphContainerParams);
		graphContainer.setBackgroundColor(Color.BLACK);
		graphContainer.setPadding(paddingWidth, 0, 0, paddingWidth);
		
		TableLayout table = new TableLayout(baseContext);
		
		
		int cellSizePx = TestVentureUtility.getPxFromDp(cellSize);
		if(graph.isVertical()){
			TextView xFill = new TextView(baseContext);
			// This blank spacer pushes the first x label past the y-label column.
			xFill.setWidth((int)(1.5 * cellSizePx));
			xlabelContainer.addView(xFill);
			
			TextView yFill = new TextView(baseContext);
			// The top spacer matches the extra top row from the "1 +" in maxHeight, so the y
			// labels line up with the grid lines.
			yFill.setHeight(cellSizePx);
			ylabelContainer.addView(yFill);
			
			// Even columns are spacers and odd columns hold bars, so with 3 x labels there are 7
			// columns and bar i sits at column 2i+1.
			maxWidth = 2 * graph.getXlabel().length + 1;
			gradeDiffArr = new float[graph.getYlabel().length];
			for(int i=0; i<graph.getYlabel().length; i++) {
				gradeDiffArr[i] = Float.parseFloat(graph.getYlabel()[i]);
				TextView tv = new TextView(baseContext);
				tv.setGravity(Gravity.RIGHT|Gravity.TOP);
				tv.setPadding(0, 0, paddingWidth*2, 0);
				tv.setTextColor(Color.BLACK);
				tv.setWidth(cellSizePx);
				// Each y label spans as many cells as one label step holds: with a first label of
				// "10" and a grade value of 2, each label is 5 cells tall.
				tv.setHeight((int)(gradeDiffArr[0]/graph.getGradeValueY())*cellSizePx);
				if(graph.getImages() == null)
					tv.setText(graph.getYlabel()[graph.getYlabel().length-1-i]);
				ylabelContainer.addView(tv);
			}
			
			for(int i=0; i<graph.getXlabel().length; i++){
				TextView tv = new TextView(baseContext);
				tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
				tv.setPadding(0, paddingWidth*2, 0, 0);
				tv.setTextColor(Color.BLACK);
				tv.setWidth(2*cellSizePx);
				tv.setText(Html.fromHtml(graph.getXlabel()[i]));
				xlabelContainer.addView(tv);
			}
					
			// One row per grade step across all y labels, plus one: 4 labels of step 5 cells give
			// 21 rows.
			maxHeight = 1 + ((int)(gradeDiffArr[0]/graph.getGradeValueY()))*graph.getYlabel().length;
			if(graph.isReadOnly()){
				// student workbook
				String[][] valueArr = computeValue(graph, maxHeight);
				TableRow blankRow;
				for(int i=0; i<maxHeight; i++){
					blankRow = new TableRow(baseContext);
					for(int j=0; j<maxWidth; j++){
						Cell blankCell = new Cell(baseContext);
						blankCell.setWidth(cellSizePx);
						blankCell.setHeight(cellSizePx);
						if(graph.getImages() != null)
							blankCell.setBackgroundResource(R.drawable.graph_blank_cell_wb_shape);
						else
							blankCell.setBackgroundResource(R.drawable.graph_blank_cell_shape);
						blankCell.setSelected(false);
						blankCell.setXpos(j);
						// Rows are added top to bottom, so ypos counts from the bottom: the top
						// row (i = 0) gets maxHeight - 1.
						blankCell.setYpos(maxHeight-1-i);
						blankCell.setSelectable(false);
						if(j%2 == 0){
							// invisible cell
						}
						else {
							// valid cell, fill color
							String temp = valueArr[(j-1)/2][maxHeight-1-i];
							if(temp != null){
								Class drawable = R.drawable.class;
								try {
									// computeValue prefixes every entry with "Image." or "Shape.",
									// both six characters, so this strips the prefix and looks up
									// the drawable id by field name through reflection.
									Field field = drawable.getField(temp.substring(6));
									int imgNo = field.getInt(null);
									blankCell.setBackgroundResource(imgNo);
								} catch (NoSuchFieldException e) {
									Log.e("Fendarex", 
											"Unable to find the image while generating the vertical picture graph.", e);
								} catch (IllegalAccessException e) {
									Log.e("Fendarex", 
											"Unable to find the image resource id while generating the vertical picture graph.", e);
								}
								blankCell.setSelected(true);
							}
						}
						blankRow.addView(blankCell);
					}
					table.addView(blankRow);
				}
			}
			
			else {
				// teacher edit mode
				String savedState = question.getExtraParam();
				// Indexed as [bar][cell from bottom]. The saved state holds one ';'-separated
				// group per bar and one comma-separated 0/1 per cell, the format onClickCell
				// writes.
				final short[][] ansArr = new short[graph.getXlabel().length][maxHeight];
				if(savedState != null) {
					String[] savedArray = savedState.split(";");
					for(int i=0; i<savedArray.length; i++){
						String[] temp = savedArray[i].split(",");
						for(int j=0; j<temp.length; j++){
							ansArr[i][j] = Short.parseShort(temp[j]);
						}
					}
				}
				final EditText[] editTextQuestion = new EditText[graph.getXlabel().length];
				String[] ansStrArr = computeAnswer(ansArr, graph.getGradeValueY());
				for(int i=0; i<graph.getXlabel().length; i++){
					editTextQuestion[i] = new EditText(baseContext);
					editTextQuestion[i].setVisibility(View.GONE);
					editTextQuestion[i]
							.setId(question.getAllAnswers().get(i).getId());
					editTextQuestion[i].setText(ansStrArr[i]);
					mainLayout.addView(editTextQuestion[i]);
				}
				
				TableRow blankRow;
				// Final copy captured by the click listener below.
				final int rowCountFinal = maxHeight;
				for(int i=0; i<maxHeight; i++){
					blankRow = new TableRow(baseContext);
					for(int j=0; j<maxWidth; j++){
						final Cell blankCell = new Cell(baseContext);
						blankCell.setWidth(cellSizePx);
						blankCell.setHeight(cellSizePx);
						blankCell.setBackgroundResource(R.drawable.graph_blank_cell_shape);
						blankCell.setSelected(false);
						
						blankCell.setXpos(j);
						blankCell.setYpos(maxHeight-1-i);
						
						if(j%2 == 0){
							// invisible cell
							blankCell.setSelectable(false);
						}else{
							// valid cell
							blankCell.setSelectable(true);
							if(ansArr[(j-1)/2][maxHeight-1-i] == 1) {
								blankCell.setBackgroundResource(R.drawable.graph_selected_cell_shape);
								blankCell.setSelected(true);
							}
						}
						blankCell.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// In review mode cells still show their saved state but clicks do
								// nothing.
								if(!review) { 
									onClickCell(question, graph, blankCell, rowCountFinal, ansArr, graph.getGradeValueY(), editTextQuestion);
								}
							}
						});
						blankRow.addView(blankCell);
					}
					table.addView(blankRow);
				}	
			}
		}
		
		else{
			// Horizontal layout swaps the axes: odd rows hold bars and even rows are spacers, so 3
			// y labels give 7 rows.
			maxHeight = 1 + 2 * graph.getYlabel().length;
			gradeDiffArr = new float[graph.getXlabel().length];
			for(int i=0; i<graph.getXlabel().length; i++) {
				gradeDiffArr[i] = Float.parseFloat(graph.getXlabel()[i]);
			}
			
			//for pattern align with between bar 
			maxWidth = 1 +((int)(gradeDiffArr[0]/graph.getGradeValueX()))*graph.getXlabel().length;
			// j walks the y labels from the last one, so the top bar row gets the last label and
			// the bottom bar row the first.
			for(int i=0, j=1;i<maxHeight;i++){				
				TextView tv = new TextView(baseContext);
				tv.setWidth(2*cellSizePx);
				tv.setHeight(cellSizePx);
				tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				tv.setTextColor(Color.BLACK);
				tv.setPadding(0, 0, paddingWidth*2, 0);
				if(i%2 > 0){
					tv.setText(Html.fromHtml(graph.getYlabel()[graph.getYlabel().length-j]));
					j++;
				}
				ylabelContainer.addView(tv);
				
			}
			
			TextView xFill = new TextView(baseContext);
			// Spacer matching the 2-cell-wide y-label column plus padding, so x labels start at
			// the grid's left edge.
			xFill.setWidth(2*cellSizePx + 7 * paddingWidth);
			xlabelContainer.addView(xFill);
			for(int i=0; i<graph.getXlabel().length; i++){
				TextView tv = new TextView(baseContext);
				tv.setGravity(Gravity.TOP|Gravity.RIGHT);
				tv.setPadding(0, paddingWidth*2, 0, 0);
				tv.setTextColor(Color.BLACK);
				// Each x label spans one label step in cells, the same as the y labels in the
				// vertical layout.
				tv.setWidth((int)(gradeDiffArr[0]/graph.getGradeValueX())*cellSizePx);
				if(graph.getImages() == null)
					tv.setText(graph.getXlabel()[i]);
				xlabelContainer.addView(tv);
			}
			
			if(graph.isReadOnly()) {
				// student workbook mode
				String[][] valueArr = computeValue(graph, maxWidth);
				TableRow blankRow;
				for(int i=0; i<maxHeight; i++) {
					blankRow = new TableRow(baseContext);
					for(int j=0; j<maxWidth; j++){
						Cell blankCell = new Cell(baseContext);
						blankCell.setWidth(cellSizePx);
						blankCell.setHeight(cellSizePx);
						if(graph.getImages() != null)
							blankCell.setBackgroundResource(R.drawable.graph_blank_cell_wb_shape);
						else
							blankCell.setBackgroundResource(R.drawable.graph_blank_cell_shape);
						blankCell.setSelected(false);
						
						blankCell.setXpos(j);
						blankCell.setYpos(maxHeight-1-i);
						
						blankCell.setSelectable(false);
						
						if(i%2 == 0){
							// invisible cell
						}else{
							// valid cell, fill color
							String temp = valueArr[(maxHeight -i)/2 -1][j];
							if (temp != null) {
								Class drawable = R.drawable.class;
								try {
									Field field = drawable.getField(temp.substring(6));
									int imgNo = field.getInt(null);
									blankCell.setBackgroundResource(imgNo);
								} catch (NoSuchFieldException e) {
									Log.e("Fendarex", 
											"Unable to find the image while generating the horizontal picture graph.", e);
								} catch (IllegalAccessException e) {
									Log.e("Fendarex", 
											"Unable to find the image resource id while generating the horizontal picture graph.", e);
								}
								blankCell.setSelected(true);
							}
						}
						blankRow.addView(blankCell);
					}
					table.addView(blankRow);
				}	
			}
			
			else {
				// teacher edit mode
				String savedState = question.getExtraParam();
				// Indexed as [bar][column]. Bars here are rows, so the outer size follows the y
				// labels.
				final short[][] ansArr = new short[graph.getYlabel().length][maxWidth];
				if(savedState != null) {
					String[] savedArray = savedState.split(";");
					for(int i=0; i<savedArray.length; i++){
						String[] temp = savedArray[i].split(",");
						for(int j=0; j<temp.length; j++){
							ansArr[i][j] = Short.parseShort(temp[j]);
						}
					}
				}
				final EditText[] editTextQuestion = new EditText[graph.getYlabel().length];
				String[] ansStrArr = computeAnswer(ansArr, graph.getGradeValueX());
				for(int i=0; i<graph.getYlabel().length; i++){
					editTextQuestion[i] = new EditText(baseContext);
					editTextQuestion[i].setVisibility(View.GONE);
					editTextQuestion[i]
							.setId(question.getAllAnswers().get(i).getId());
					editTextQuestion[i].setText(ansStrArr[i]);
					mainLayout.addView(editTextQuestion[i]);
				}
				
				TableRow blankRow;
				final int rowCountFinal = maxHeight;
				for(int i=0; i<maxHeight; i++) {
					blankRow = new TableRow(baseContext);
					for(int j=0; j<maxWidth; j++){
						final Cell blankCell = new Cell(baseContext);
						blankCell.setWidth(cellSizePx);
						blankCell.setHeight(cellSizePx);
						blankCell.setBackgroundResource(R.drawable.graph_blank_cell_shape);
						blankCell.setSelected(false);
						
						blankCell.setXpos(j);
						blankCell.setYpos(maxHeight-1-i);
						
						if(i%2 == 0){
							// invisible cell
							blankCell.setSelectable(false);
						}else{
							// valid cell
							blankCell.setSelectable(true);
							// Same row-to-bar mapping as the read-only branch above.
							if(ansArr[(maxHeight-i)/2 -1][j] == 1) {
								blankCell.setBackgroundResource(R.drawable.graph_selected_cell_shape);
								blankCell.setSelected(true);
							}
						}
						blankCell.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(!review) { 
									onClickCell(question, graph, blankCell, rowCountFinal, ansArr, graph.getGradeValueX(), editTextQuestion);
								}
							}
						});
						blankRow.addView(blankCell);
					}
					table.addView(blankRow);
				}	
			}
		}
		graphContainer.addView(table);
		graphLayout.addView(ylabelContainer);
		graphLayout.addView(graphContainer);
		graphLayout.addView(xlabelContainer);
		return graphLayout;
	}
	
	/**
	 * Toggles a selectable cell. It then recomputes every bar's value into the hidden EditTexts
	 * and writes the whole grid back into the question's extra parameter, so both stay in step
	 * with the screen.
	 */
	private void onClickCell(Question question, Graph graph, final Cell blankCell, int maxHeight, 
			final short[][] ansArr, float gradeValue, EditText[] editTextQuestion) {
		if(blankCell.isSelectable()) {
			if(graph.isVertical()) {
				if(blankCell.isSelected()){
					blankCell.setSelected(false);
					blankCell.setBackgroundResource(R.drawable.graph_blank_cell_shape);
					// Reverses drawGraph's mapping: odd column xpos becomes bar (xpos-1)/2, and
					// ypos is already counted from the bottom.
					ansArr[(blankCell.getXpos()-1)/2][blankCell.getYpos()] = 0;
				} else {
					blankCell.setSelected(true);
					blankCell.setBackgroundResource(R.drawable.graph_selected_cell_shape);
					ansArr[(blankCell.getXpos()-1)/2][blankCell.getYpos()] = 1;
				}
			}else {
				if(blankCell.isSelected()) {
					blankCell.setSelected(false);
					blankCell.setBackgroundResource(R.drawable.graph_blank_cell_shape);
					// Horizontal bars are on odd rows counted from the bottom, so ypos 5 becomes
					// bar 2 and xpos is the cell index along the bar.
					ansArr[(blankCell.getYpos()-1)/2][blankCell.getXpos()] = 0;
				} else {
					blankCell.setSelected(true);
					blankCell.setBackgroundResource(R.drawable.graph_selected_cell_shape);
					ansArr[(blankCell.getYpos()-1)/2][blankCell.getXpos()] = 1;
				}
			}
			
			// update the values in the hidden answer fields
			String[] ansArrStr = computeAnswer(ansArr, gradeValue);
			for(int i=0; i<ansArr.length; i++) {
				editTextQuestion[i].setText(ansArrStr[i]);
			}
			
			// save the grid as comma-separated cells, one bar per ';'-separated group
			StringBuffer savedState = new StringBuffer();
			for(int i=0; i<ansArr.length; i++){
				for(int j=0; j<ansArr[i].length; j++)
					savedState.append(ansArr[i][j]).append(",");
				// Drops the trailing comma of each bar's group, and the final deleteCharAt drops
				// the last ';'. This gives, e.g., "1,1,0;0,0,0".
				savedState.deleteCharAt(savedState.length()-1);
				savedState.append(";");
			}
			savedState.deleteCharAt(savedState.length()-1);
			question.setExtraParam(savedState.toString());
		}
	}
	
	/**
	 * Grid cell that records its column, its row counted from the bottom, and whether it can be
	 * toggled. isSelected and setSelected override View's methods and keep the flag only in this
	 * field.
	 */
	class Cell extends TextView {
		boolean selectable = false;
		boolean selected = false;
		int xpos = 0;
		int ypos = 0;
		
		public Cell(Context context){
			super(context);
		}

		public boolean isSelectable() {
			return selectable;
		}

		public void setSelectable(boolean selectable) {
			this.selectable = selectable;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public int getXpos() {
			return xpos;
		}

		public void setXpos(int xpos) {
			this.xpos = xpos;
		}

		public int getYpos() {
			return ypos;
		}

		public void setYpos(int ypos) {
			this.ypos = ypos;
		}
	}

	/**
	 * For each bar, temp counts the filled cells and upper is one past the highest filled cell.
	 * They are equal only when the filled cells run unbroken from the bottom: [1,1,0] gives 2 ×
	 * gradeValue, while [0,1,0] gives temp 1 and upper 2, so "Broken Bar". An empty bar gives "0".
	 */
	private String[] computeAnswer(short[][] ansArr, float gradeValue) {
		String[] ansArrStr = new String[ansArr.length];

		int temp = 0;
		int upper = 0;
		for (int i = 0; i < ansArr.length; i++) {
			upper = 0;
			for (int j = 0; j < ansArr[i].length; j++) {
				temp += ansArr[i][j];
				if (ansArr[i][j] == 1) {
					upper = j + 1;
				}
			}

			if (temp == upper) {
				float ans = temp * gradeValue;
				// Whole results print without a decimal part: 2 cells × 2.5 gives "5", while 3 ×
				// 0.5 gives "1.5".
				if ((int) ans == ans) {
					ansArrStr[i] = Integer.toString((int) ans);
				} else {
					ansArrStr[i] = Float.toString(ans);
				}
			} else {
				ansArrStr[i] = "Broken Bar";
			}
			temp = 0;
		}
		return ansArrStr;
	}
	
	/**
	 * Returns one row per comma-separated value, each maxValue cells long. A cell is non-null only
	 * if it belongs to that bar, and holds a prefixed drawable name that drawGraph resolves.
	 */
	private String[][] computeValue(Graph graph, int maxValue) {
		String[] valueArr = graph.getValues().split(",");
		float[] ansArr = new float[valueArr.length];
		
		for(int i=0; i<valueArr.length; i++){
			if(valueArr[i].contains("|")){
				// stack values, add up
				String[] tempArr = valueArr[i].split("[|]");
				for(int j=0; j<tempArr.length; j++)
					ansArr[i] += Float.parseFloat(tempArr[j]);
			}else{
				ansArr[i] = Float.parseFloat(valueArr[i]);
			}
		}
		
		float gradeValue;
		String[][] ansArrStr = new String[ansArr.length][maxValue];
		if(graph.isVertical()){
			gradeValue = graph.getGradeValueY();
		}else{
			gradeValue = graph.getGradeValueX();
		}
			
		for(int i=0; i<ansArr.length; i++){
			if(graph.getImages() == null){
				// monochrome graph
				for(int j=0; j<ansArr[i]/gradeValue; j++){
					ansArrStr[i][j] = "Shape.graph_selected_cell_shape";
				}
			}else{
				// image graph
				String temp = graph.getImages()[i];
				if(temp.contains("|")){
					// stack image
					String[] imgTempArr = temp.split("[|]");
					String[] valTempArr = valueArr[i].split("[|]");
					// k carries on across segments, so each segment's cells follow the previous
					// segment's up the bar.
					int k = 0;
					for(int j=0; j<valTempArr.length; j++){
						// Stacked segment values must be whole numbers. Like whole bars, each is
						// divided by the grade to give its cell count, and segment j uses image j.
						short segmentValue = Short.parseShort(valTempArr[j]);
						for(int loop=0; loop<segmentValue/gradeValue; loop++){
							ansArrStr[i][k] = "Image." + imgTempArr[j];
							k++;
						}
					}
				}else{
					// single image
					for(int j=0; j<ansArr[i]/gradeValue; j++){
						ansArrStr[i][j] = "Image." +graph.getImages()[i];
					}
				}
				
			}
		}
		
		return ansArrStr;
	}

}
