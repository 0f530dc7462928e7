/*
 * Draws a fixed-size line graph: the constructor converts the view and cell sizes from dp to
 * pixels, works out how many whole grid cells fit, and turns the graph's "x,y;x,y" value string
 * into pixel coordinates. onDraw then paints a white background, a light grey grid anchored to the
 * bottom-left, the data points as thick black dots and the segments joining them in order. The
 * getters expose the computed cell size, leftover height and division counts.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.fendarex.education.workbook.demo.main.TestVentureAppContext;

public class LineGraphBodyView extends View {

	private Paint paint=null;
	private int viewWidthPX = 0;
	private int viewheightPX = 0;
	private int xGradePX = 0;
	private int yGradePX = 0;
	private int ydelta = 0;
	private int xdivCount = 0;
	private int ydivCount = 0;
	private float defaultStrokeWidthPX = 0;
	private float pointStrokeWidthPX = 0;
	private float[] points = null;
	private float[] pointsExtended = null;
	
	public LineGraphBodyView(Context context, Graph graph)
	{
		super(context);
		paint = new Paint();
		
		int viewWidthDP = 450;
		int viewheightDP = 450;
		int xGradeDP = 40;
		int yGradeDP = 40;
		int pointStrokeWidthDP = 5;
		
		// A positive graph size replaces the default cell size on both axes.
		if(graph.getSize()>0)
		{
			xGradeDP = graph.getSize();
			yGradeDP = graph.getSize();
		}	
			
		
		// On displays whose width-to-height ratio is below 1.66, cells shrink to 90 percent, e.g.
		// 40 dp becomes 36 dp.
		if((TestVentureAppContext.getDisplayWidth()/TestVentureAppContext.getDisplayHeight())<1.66)
		{
			xGradeDP = (int)(xGradeDP*0.9);
			yGradeDP = (int)(yGradeDP*0.9);
		}
		viewWidthPX = TestVentureUtility.getPxFromDp(viewWidthDP);
		viewheightPX = TestVentureUtility.getPxFromDp(viewheightDP);
		xGradePX = TestVentureUtility.getPxFromDp(xGradeDP);
		yGradePX = TestVentureUtility.getPxFromDp(yGradeDP);
		defaultStrokeWidthPX = paint.getStrokeWidth();
		pointStrokeWidthPX = TestVentureUtility.getPxFromDp(pointStrokeWidthDP);
		

		// Only whole cells are counted; the leftover height is kept in ydelta, e.g. a 900 px view
		// with 80 px cells gives 11 divisions and 20 px left over.
		xdivCount = viewWidthPX/xGradePX;
		ydivCount = viewheightPX/yGradePX;
		ydelta = viewheightPX%yGradePX;
		setCoordinates(graph);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidthPX, viewheightPX);
		this.setLayoutParams(layoutParams);
	}
	
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, viewWidthPX, viewheightPX, paint);
		
		paint.setColor(Color.LTGRAY);
		
		drawHorizontalLines(canvas,ydivCount);
		drawVerticalLines(canvas,xdivCount);
		
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(pointStrokeWidthPX);
		canvas.drawPoints(points, paint);
		
	    // The shared paint still has the thick point stroke from above, so it is reset before the
	    // lines are drawn.
	    paint.setStrokeWidth(defaultStrokeWidthPX);
	    canvas.drawLines(pointsExtended, paint);
	}
	
	private void drawHorizontalLines(Canvas canvas,int ydivCount)
	{
		for(int i=1;i<=ydivCount;i++)
		{
			// Lines are measured up from the bottom edge, so any leftover height ends up at the
			// top.
			canvas.drawLine(0,viewheightPX-yGradePX*i,viewWidthPX,viewheightPX-yGradePX*i, paint);
		}
	}
	
	private void drawVerticalLines(Canvas canvas,int xdivCount)
	{
		for(int i=1;i<=xdivCount;i++)
		{
			canvas.drawLine(i*xGradePX, 0, i*xGradePX, viewheightPX, paint);
		}
	}

	private void setCoordinates(Graph graph)
	{
		String[] xySeries = graph.getValues().split(";");
		points = new float[(xySeries.length)*2];
		// drawLines takes four floats per segment, and n points make n-1 segments, so the size
		// works out to 4n-4: for 3 points that is 8 floats.
		pointsExtended = new float[points.length+(int)(((float)points.length/4-1)*4)];
		float x = 0,y = 0;
		String[] xyPoint;
		for(int i=0;i<xySeries.length;i++)
		{	
			xyPoint = xySeries[i].split(",");
			x = (Float.parseFloat(xyPoint[0])/graph.getGradeValueX())*xGradePX;
			// The y value is flipped so 0 sits on the bottom edge: ydivCount*yGradePX + ydelta
			// equals the view height.
			y = (ydivCount - (Float.parseFloat(xyPoint[1])/graph.getGradeValueY()))*yGradePX + ydelta;
			
			points[i*2] = x;
			points[i*2+1] = y;
			
			if(i==0)
			{
				pointsExtended[i*2] = x;
				pointsExtended[i*2+1] = y;
			}	
			else if(i==xySeries.length-1)
			{
				pointsExtended[i*4-2] = x;
				pointsExtended[i*4-1] = y;
			}	
			else
			{
				// Each middle point ends one segment and starts the next, so it is written twice;
				// for 3 points, the middle point fills indices 2-3 and 4-5.
				pointsExtended[i*4-2] = x;
				pointsExtended[i*4-1] = y;
				pointsExtended[i*4] = x;
				pointsExtended[i*4+1] = y;
			}	
		}	
	}
	
	public int getCellSizePX()
	{
		return xGradePX;
	}
	
	public int getYDelta()
	{
		return ydelta;
	}
	
	public int getXDivisionCount()
	{
		return xdivCount;
	}
	
	public int getYDivisionCount()
	{
		return ydivCount;
	}
}
