/*
 * Abstract base for text views whose letters or words the user highlights by touch. It holds the
 * eraser, review and highlight-type settings that the subclasses read, and getInstance picks the
 * subclass: per-character for LETTER, per-word for the other types. Callers lay out text with
 * setTextData, may restore saved flags with initialize, and receive results through the registered
 * callback.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class HighlighterTextView extends TextView
{
	public static enum HighlightType
	{
		LETTER,SINGLE_WORD,MULTI_WORD
	}
	/**
	 * When set, the letter subclass appends a clear icon whose touch removes every highlight; it
	 * is read in setTextData, so set it first.
	 */
	private boolean eraser=false;
	/**
	 * Review mode shows highlights without letting the user change them; set it before
	 * setTextData.
	 */
	private boolean review=false;
	/**
	 * Only the word subclass looks at this, to limit selection to one word for SINGLE_WORD.
	 */
	private HighlightType type = HighlightType.LETTER;
	
	public HighlighterTextView(Context context) {
		super(context);
	}
	
	public HighlighterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlighterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public static HighlighterTextView getInstance(Context context,HighlightType type)
    {
    	HighlighterTextView htv;
    	if(type == HighlightType.LETTER)
    		htv = new HighlighterTextViewByLetter(context);
    	else
    	{
    		htv = new HighlighterTextViewByWord(context);
    		htv.setType(type);
    	}
    	return htv;
    }
    public boolean isEraser() {
		return eraser;
	}
    
    public boolean isReview() {
		return review;
	}
    
	public void setEraser(boolean eraser) 
	{
		this.eraser = eraser;
	}
	
	public void setReview(boolean review)
	{
		this.review = review;
	}
	
	public HighlightType getType() {
		return type;
	}

	public void setType(HighlightType type) {
		this.type = type;
	}

	public abstract void setTextData(String text);
	public abstract void initialize(String text);
	public abstract void setHighlightCompleteListener(HighlighterTextViewCallback callback,short[] answerIdArr);
	public abstract short[] getTextFlags();
	public abstract ArrayList<String> getHighlightedTextList();
}
