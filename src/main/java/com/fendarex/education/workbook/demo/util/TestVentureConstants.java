package com.fendarex.education.workbook.demo.util;

/**
 * Shared constants, available to any class that implements or references this interface.
 */
public interface TestVentureConstants {
	//TAG used for logging
	public static final String TAG = "WorkbookApp";

	//Operations types
	public static enum BasicMathOperation {ADD, SUB, MUL, DIV};
	
	// Share preference of app name
	public static final String SHARED_PREFERENCE_NAME = "TestVentureAppPreferences";
	
	//Review layerid
	public static final int REVIEW_LAYER_ID = 5000;
	
	//predefined types of question category.
	public static final short QUESTION_CATEGORY_DAY = 0x01;
	
	//Notepad drawing mode
	public static final short NOTEPAD_MODE_DRAW = 0x01;
	/**
	 * The drawing modes must stay distinct.
	 */
	public static final short NOTEPAD_MODE_ERASE = 0x02;
	
	//color scheme for chart lines
	public static final int[] CHART_COLOR = new int[] { 
		0xFF3366FF, 0xFF20B2AA
	};
	
	//answer indicator color
	public static final int CORRECT_ANSWER_COLOR = 0xFF00D346;
	public static final int WRONG_ANSWER_COLOR = 0xFFFF5F56;
	
	/**
	 * PERF_DAY (0x03) equals PAST_5 | PERF_CAT, so a bit test for either of those also matches
	 * PERF_DAY.
	 */
	public static final short HIST_ANALYSIS_GROUP_PAST_5 = 0X01;
	public static final short HIST_ANALYSIS_GROUP_PERF_CAT = 0X01 << 1;
	public static final short HIST_ANALYSIS_GROUP_PERF_DAY = 0X03;
	
	//default subject shown in charts
	public static final String DEFAULT_CHART_SUBJECT = "math";
	//URL of promo config text file.
	public static final String PROMO_CONFIG = "http://promo.example/promo/com.fendarex.education.workbook.demo.main.txt";

}
