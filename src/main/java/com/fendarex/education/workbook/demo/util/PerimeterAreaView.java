/*
 * Draws a grid shape for perimeter and area exercises from a data string whose rows are separated
 * by ';' and cells by ','. A green measuring square one side long is drawn at the start position,
 * and the shape is laid out to its right. With unit "solid", each non-zero cell is filled with a
 * colour. Otherwise the constructor converts the grid once with convertData, and onDraw traces
 * only the outline edges. The guide attribute adds either a dot grid or short tick marks along the
 * top and left.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.fendarex.education.workbook.demo.main.R;

import java.util.ArrayList;
import java.util.Map;

public class PerimeterAreaView extends View {
	
	private Paint paint = new Paint();
	private Paint paintMarker = new Paint();
	
	private String data = null;
	private Map<String, String> attributes = null;
	/**
	 * Defaults to the medium dimension. setDrawingSize replaces it for "large" or "small", and a
	 * null or unknown size keeps medium. Every position scales with it.
	 */
	private int SIDE_LENGTH = (int)getResources().getDimension(R.dimen.area_medium);
	
	private int[] START_POSITION = { (int)getResources().getDimension(R.dimen.area_start_x), (int)getResources().getDimension(R.dimen.area_start_y) }; 
	
	private int[] CELL_COLOR = new int[] {0xFF99CCFF,0xFFCC99FF};
	/**
	 * Edge flags from convertData: even indexes hold horizontal edge rows and odd indexes hold
	 * vertical edge rows. It stays null for unit "solid", which never reads it.
	 */
	private ArrayList<ArrayList<String>> lineData = null; 
	
	public PerimeterAreaView(Context context,String data, Map<String, String> attributes) {
		super(context);
		paint.setColor(Color.BLACK);

		this.data = data;
		this.attributes = attributes;
		
		paintMarker.setColor(Color.BLACK);
		
		setDrawingSize(attributes.get("size"));
		
		if(!"solid".equalsIgnoreCase(attributes.get("unit"))){
			lineData = convertData(data);
		}
		
	}
		
	@Override
	public void onDraw(Canvas canvas) {
		drawMeasuringSquare(canvas);
		
		if("solid".equalsIgnoreCase(attributes.get("unit"))){
			drawShapeWithSquares(canvas);
		}else{
			drawShapeWithLines(canvas);
		}
		
		if("dot".equalsIgnoreCase(attributes.get("guide"))){
			drawDottedBackground(canvas, attributes.get("size"));
		}
		
	}
	
	private void drawMeasuringSquare(Canvas canvas){
			
		paint.setColor(0xFF61AC48);
		canvas.drawRect(START_POSITION[0], START_POSITION[1], START_POSITION[0]+SIDE_LENGTH, START_POSITION[1]+SIDE_LENGTH, paint);
			
	}
	
	private void drawDottedBackground(Canvas canvas, String size){
		// Dots per side are 14, 10 or 8 by size. Any other or null size leaves this at 0, so no
		// dots are drawn.
		int maxlimit = 0;
		if("small".equalsIgnoreCase(size)){
			maxlimit = 14;
		}else if("medium".equalsIgnoreCase(size)){
			maxlimit = 10;
		}else if("large".equalsIgnoreCase(size)){
			maxlimit = 8;
		}
		paint.setColor(Color.BLACK);
		for (int x=0; x< maxlimit ;x++){
		    for (int y=0; y< maxlimit;y++){
		    	// The grid starts right of the measuring square. With start 10 and side 40, x is
		    	// 10 + 40 + 30 = 80 px. This formula is repeated in drawShapeWithLines and
		    	// drawShapeWithSquares and must stay in step.
		    	int startX = (SIDE_LENGTH*x) + START_POSITION[0] + SIDE_LENGTH + (START_POSITION[0] * 3);
				int startY = (SIDE_LENGTH*y) + START_POSITION[1]; 
				canvas.drawCircle(startX, startY, (int)getResources().getDimension(R.dimen.area_dot), paint);	
			}
		}
	}

	private void drawShapeWithLines(Canvas canvas){
		paint.setColor(Color.BLACK);
		
		int tracker = 0;
		
		//Draw lines to construct main shape
		for(int i=0; i< lineData.size(); i++){
			ArrayList<String> eachlineData = lineData.get(i);
			
			if(i > 1 && (i+1)%2 == 1){
				tracker++;
			}
			
			for (int j=0; j< eachlineData.size(); j++){
				int startX = (SIDE_LENGTH*j) + START_POSITION[0] + SIDE_LENGTH + (START_POSITION[0] * 3);
				int startY = (SIDE_LENGTH*tracker) + START_POSITION[1]; 
				int stopX = startX;
				int stopY = startY;
				     		
				// An odd index is a vertical edge running one side down from the row top. An even
				// index is a horizontal edge running one side to the right.
				if((i+1)%2 == 0){ //even line
					stopY = stopY+SIDE_LENGTH;
				}else{ // odd line
					stopX = stopX+SIDE_LENGTH;
				}
				
				if("1".equalsIgnoreCase(eachlineData.get(j))){
					canvas.drawLine(startX, startY, stopX, stopY, paint);
					
					if("line".equalsIgnoreCase(attributes.get("guide"))){
						// Guide ticks go on drawn edges only: a short downward tick on each
						// top-line edge except the first, and a short rightward tick at the left
						// end of each later line.
						if(i == 0 && j != 0){	
							canvas.drawLine(startX, startY, startX, startY + (int)getResources().getDimension(R.dimen.area_marker), paintMarker);
						}
					
						if(j == 0 && i != 0){	
							canvas.drawLine(startX, startY, startX + (int)getResources().getDimension(R.dimen.area_marker), startY, paintMarker);
						}
					}
					
				}		
			}
		}
		
        	
	}
	
	private void drawShapeWithSquares(Canvas canvas){
		
		String lines[] = data.split(";");

		for(int i=0; i< lines.length; i++){
			
			String rows[] = lines[i].split(",");
					
			for (int j=0; j< rows.length; j++){
				int left = (SIDE_LENGTH*j) + START_POSITION[0] + SIDE_LENGTH + (START_POSITION[0] * 3);
				int top = (SIDE_LENGTH*i) + START_POSITION[1]; 
				int right = left + SIDE_LENGTH;
				int bottom = top + SIDE_LENGTH;
							
				// Cell values must be 0, 1 or 2. 0 leaves the cell empty, and 1 or 2 picks
				// CELL_COLOR[0] or [1]. Non-integer text throws NumberFormatException.
				int colorIndex = Integer.parseInt(rows[j]);
				if(colorIndex > 0){
					paint.setColor(CELL_COLOR[colorIndex-1]);	
					canvas.drawRect(left, top, right, bottom, paint);
					
					if("line".equalsIgnoreCase(attributes.get("guide"))){
						if(i == 0 && j != 0){	
							canvas.drawLine(left, top, left, top + (int)getResources().getDimension(R.dimen.area_marker), paintMarker);
						}
					
						if(j == 0 && i != 0){	
							canvas.drawLine(left, top, left + (int)getResources().getDimension(R.dimen.area_marker), top, paintMarker);
						}
					}
					
				}
			}
		}
		
	}
	
	private void setDrawingSize(String pSize){
		
		if(pSize != null){
			if("large".equalsIgnoreCase(pSize)){
				SIDE_LENGTH = (int)getResources().getDimension(R.dimen.area_large);
			}else if("small".equalsIgnoreCase(pSize)){
				SIDE_LENGTH = (int)getResources().getDimension(R.dimen.area_small);
			}
		}
		
	}
	
	/**
	 * Turns the cell grid into edge flags by toggling. Each filled cell flips the edges around it,
	 * so an edge shared by two filled cells ends as "0" and only the outline stays. For the row
	 * "1,1", upper becomes [1,1], vertical becomes [1,0,1] with the shared middle edge cleared,
	 * and lower becomes [1,1].
	 */
	private ArrayList<ArrayList<String>> convertData(String pData){
		
		ArrayList<ArrayList<String>> lineDataFinal = new ArrayList<ArrayList<String>>();
		
		String lines[] = pData.split(";");
		
		for(int i=0; i< lines.length; i++){
			if(i == 0){
				
				ArrayList<String> upperLine = new ArrayList<String>();
				ArrayList<String> verticalLine = new ArrayList<String>();
				ArrayList<String> lowerLine = new ArrayList<String>();
				
				String rows[] = lines[i].split(",");
				for (int j=0; j< rows.length; j++){
					if("0".equalsIgnoreCase(rows[j])){
						upperLine.add("0");
						
						// The first cell also adds the row's leftmost edge. Each later cell flips
						// its left edge, which was the previous cell's right edge, and appends its
						// own right edge.
						if(j == 0){
							verticalLine.add("0");
						}
						verticalLine.add("0");
						
						lowerLine.add("0");
						
	            	}else{
						upperLine.add("1");
						
						if(j == 0){
							verticalLine.add("1");
						}else {
							if("0".equalsIgnoreCase(verticalLine.get(verticalLine.size()-1))){
								verticalLine.set(verticalLine.size()-1,"1");
							}else{
								verticalLine.set(verticalLine.size()-1,"0");
							}
						}
						verticalLine.add("1");
	            	
	            		lowerLine.add("1");
	            	}   
				}
				lineDataFinal.add(upperLine);
				lineDataFinal.add(verticalLine);
				lineDataFinal.add(lowerLine);
			}else {
				
				// The previous row's lower line is reused as this row's top, so flipping it clears
				// edges shared with filled cells above. A row longer than the first throws
				// IndexOutOfBoundsException.
				ArrayList<String> upperLine = lineDataFinal.get(lineDataFinal.size()-1);
				ArrayList<String> verticalLine = new ArrayList<String>();
				ArrayList<String> lowerLine = new ArrayList<String>();
		
				String rows[] = lines[i].split(",");
				for (int j=0; j< rows.length; j++){
					if("0".equalsIgnoreCase(rows[j])){
						if(j == 0){
							verticalLine.add("0");
						}
						verticalLine.add("0");
						
						lowerLine.add("0");
						
	            	}else{
						if("0".equalsIgnoreCase(upperLine.get(j))){
							upperLine.set(j, "1");
						}else{
							upperLine.set(j, "0");
						}
						
						if(j == 0){
							verticalLine.add("1");
						}else {
							if("0".equalsIgnoreCase(verticalLine.get(verticalLine.size()-1))){
								verticalLine.set(verticalLine.size()-1,"1");
							}else{
								verticalLine.set(verticalLine.size()-1,"0");
							}
						}
						verticalLine.add("1");
	            	
	            		lowerLine.add("1");
	            	}   
				}
				
				lineDataFinal.add(verticalLine);
				lineDataFinal.add(lowerLine);
				
			}
		}
		
		return lineDataFinal;		

	}
	
}
