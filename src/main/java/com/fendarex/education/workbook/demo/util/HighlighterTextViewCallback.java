/*
 * Receives the highlighted strings and answer ids after each highlight change.
 */
package com.fendarex.education.workbook.demo.util;

import java.util.ArrayList;

public interface HighlighterTextViewCallback 
{
	public void onHighlightComplete(ArrayList<String> selectedTextList,short[] answerIdArr);
}
