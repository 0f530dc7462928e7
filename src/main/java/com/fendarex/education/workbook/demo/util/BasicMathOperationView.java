/*
 * Lays out numbers as a right-aligned vertical stack of rows, one per number, with each decimal
 * digit in its own fixed-size grey square. The constructor handles only the ADD operation, and
 * other operations leave the view empty. The digits of a row are chained right to left through
 * RelativeLayout rules.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BasicMathOperationView extends LinearLayout {
	private int[] numbers;
	private Context context;
	
 
	public BasicMathOperationView(Context context) {
		super(context);
	}

	public BasicMathOperationView(Context context, TestVentureConstants.BasicMathOperation operation, int[] numbers) {
		super(context);
		this.context = context;
		this.numbers = numbers;
		LinearLayout.LayoutParams layotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layotParams);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.RIGHT);
		
		
		
		switch(operation){
		case ADD:
			buildAdditionLayout();
			break;
		}
	}
	
	private void buildAdditionLayout() {
		int maxNumLength = 0;
		int numLength = 0;
		TextView prevTv = null;
		int tvSize = TestVentureUtility.getPxFromDp(30);
		// tvId is not reset per row, so ids keep rising, e.g. 101–103 for a three-digit first
		// number and then 204 onward. A number of 0 or less yields no digits and an empty row.
		for(int i=0, tvId=1; i<numbers.length;i++) {
			int tempNum = numbers[i];
			RelativeLayout layout = new RelativeLayout(context);
			while(tempNum > 0){
				numLength++;
				// Peels off the lowest digit: 472 gives 2, then 7, then 4, so the ones digit is
				// placed first at the right edge.
				int toTen = tempNum / 10;
				int inOne = tempNum - (toTen * 10);
				tempNum = toTen;
				RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				
				TextView tv = new TextView(context);
				// Add 100 for each row. 100, 200, 300 and so on
				tv.setId(((i+1)*100)+tvId);
				tvId++;
				tv.setText(Integer.toString(inOne));
				tv.setBackgroundColor(Color.GREEN);
				tv.setWidth(tvSize);
				tv.setHeight(tvSize);
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(20);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(Color.LTGRAY);
				
				if(prevTv == null){
					numberParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					// Each later digit goes left of the one before, building the number right to
					// left.
					numberParams.addRule(RelativeLayout.LEFT_OF, prevTv.getId());
				}
				layout.addView(tv, numberParams);
				prevTv = tv;
			}
			if(numLength > maxNumLength){
				maxNumLength = numLength;
			}
			numLength = 0;
			prevTv = null;
			// maxNumLength is a running maximum, so each row is as wide as the longest number up
			// to and including it; the view right-aligns the rows, so their digits line up.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxNumLength * tvSize, 
					LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			addView(layout);
		}
	}
}
