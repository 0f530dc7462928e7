/*
 * Draws a pie chart with a black text label beside each slice. The constructor does all the
 * geometry: calculateData turns the comma-separated values into degree spans, and each PieSegment
 * gets a running start angle. Each label is placed at the point on the circle at its slice's
 * mid-angle, then shifted by quadrant. onDraw only replays the stored segments.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.fendarex.education.workbook.demo.main.R;

/**
 * Pie chart with one slice per value. COLORS has five entries, which repeat from the sixth slice.
 */
public class PieChartView extends View{
 
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] COLORS = new int[] {
            0xFF3265CB, 0xFFDC3811, 0xFFFF9800, 0xFF109617, 0xFF980098
    };
    private PieSegment [] segmentArr;
    private RectF rectf = null;
   
    public PieChartView(Context context) {
        super(context);
    }
    
    public PieChartView(Context context, String strValues, String [] labelArr) {
        super(context);
        
        int offsetX = TestVentureUtility.getPxFromDp(100); 
        int offsetY = TestVentureUtility.getPxFromDp(20);
        
        int radius = TestVentureUtility.getPxFromDp(125);
        int xCoordPatch = offsetY;
        
        Rect textBounds = new Rect();
        // The array is sized by labels but filled by values, so strValues must hold exactly one
        // value per label.
        segmentArr = new PieSegment [labelArr.length];
        final int LABEL_TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.pie_chart_text_size);
        
        rectf = new RectF(0+offsetX, 0+offsetY, radius*2 + offsetX, radius*2 + offsetY);
        float [] dataDegreeArr = calculateData (strValues);
        float startAngle = 0;
        double x_1 = 0, y_1 = 0, x_1_s = 0, y_1_s = 0;
        
        for (int i = 0 ; i < dataDegreeArr.length; i++) {
        
        	PieSegment pSegment = new PieSegment();
        	
        	pSegment.setStartAngle(startAngle);
        	pSegment.setDegreeSpan(dataDegreeArr[i]);
        	
        	// Canvas angles start at three o'clock and grow clockwise, and screen y grows
        	// downward, so cos and sin of the mid-angle give the label point directly. With spans
        	// 90, 90 and 180, the mid-angles are 45, 135 and 270.
        	float midAngle = startAngle + (dataDegreeArr[i] / 2);
        	
        	//Find the co-ordinates for x and y (using trigonometry)
        	x_1 = Math.cos (Math.PI * midAngle / 180.0);
        	y_1 = Math.sin (Math.PI * midAngle / 180.0);
        	x_1_s = x_1 * radius;
        	y_1_s = y_1 * radius;
        	
        	startAngle += dataDegreeArr[i];
        	
        	paint.setTextSize(LABEL_TEXT_SIZE);
        	paint.getTextBounds(labelArr[i], 0, labelArr[i].length(), textBounds);
        	pSegment.setLabel(labelArr[i]);
        	
        	int x = 0;
        	
        	// Between 90 and 270 degrees the point lies left of centre, so the label is moved left
        	// by its own width to end at that point.
        	if (midAngle > 90 && midAngle < 270) {
        		
        		x =  (offsetX + radius + (int) x_1_s - textBounds.width());
        		
        	} else {
        		
        		x =  (offsetX + radius + (int) x_1_s) ;
        	}
        	
        	// Half of xCoordPatch is subtracted between 180 and 270 degrees, and the full amount
        	// is added between 270 and 360. The ranges are strict, so exactly 270, as in the
        	// example, gets no shift.
        	if (midAngle > 180 && midAngle < 270) {

        		x-= xCoordPatch/2;
        		
        	} else if (midAngle > 270 && midAngle < 360) {
        		
        		x += xCoordPatch;
        	} 
        	pSegment.setLabelX(x);
        	// Adding the text height puts the baseline below the edge point.
        	pSegment.setLabelY(offsetY + radius + (int) y_1_s + textBounds.height());
        	
        	segmentArr[i] = pSegment;
        }
        
        //set the layout of pie chart to add label
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2 * radius + offsetX + offsetX, 2 * radius + offsetY + offsetY);
        
        // Size is twice the radius plus both offsets on each axis: 450 by 290 dp.
        setLayoutParams(params);
        
        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       
        for (int i = 0; i < segmentArr.length; i++) {
        	paint.setColor(COLORS[i % COLORS.length]);
        	canvas.drawArc(rectf, segmentArr[i].getStartAngle(), segmentArr[i].getDegreeSpan(), true, paint);
            paint.setColor(Color.BLACK);
            // The text size set in the constructor stays on the shared paint; only the colour is
            // switched for each slice.
            canvas.drawText(segmentArr[i].getLabel(), segmentArr[i].getLabelX(), segmentArr[i].getLabelY(), paint);
        }
        
    }
    
    /**
     * This method calculates the percentage the segment occupies and then 
     * converts the percentage to its equivalent angle in degrees
     * 
     * @return a float[] containing equivalent angle in degrees of each segment of pie chart
     */
    private float [] calculateData (String strValues) {
    	
    	float maxVal = 0;
    	
    	String [] numStrArr = strValues.split(","); 
    	float [] numArr = new float[numStrArr.length];
    	
    	for (int i = 0 ; i < numStrArr.length ; i++) {
    		
    		numArr[i] = Float.parseFloat(numStrArr[i]);
    		maxVal += numArr[i];
    	}
    	
    	for (int i = 0 ; i < numArr.length ; i++ ) { 
    		// Example: "1,1,2" sums to 4, giving 90, 90 and 180 degrees. A sum of 0 gives NaN or
    		// infinite spans.
    		numArr[i] = 360 * (numArr[i] / maxVal);
    	}
    	
    	return numArr;
    	
    }
    
    class PieSegment {
    	String label;
    	int labelX;
    	int labelY;
    	float startAngle;
    	float degreeSpan;
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public int getLabelX() {
			return labelX;
		}
		public void setLabelX(int labelX) {
			this.labelX = labelX;
		}
		public int getLabelY() {
			return labelY;
		}
		public void setLabelY(int labelY) {
			this.labelY = labelY;
		}
		public float getStartAngle() {
			return startAngle;
		}
		public void setStartAngle(float startAngle) {
			this.startAngle = startAngle;
		}
		public float getDegreeSpan() {
			return degreeSpan;
		}
		public void setDegreeSpan(float degreeSpan) {
			this.degreeSpan = degreeSpan;
		}
		
    	
    }
    
}
