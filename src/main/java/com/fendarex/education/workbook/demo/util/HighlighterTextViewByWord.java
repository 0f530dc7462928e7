/*
 * Lets the user highlight whole words by tapping them. setTextData splits the text at spaces,
 * attaches one ClickableSpan per word and allocates one flag per word. Each span toggles its word,
 * and after every toggle the selected words are read back in text order into the highlighted list
 * and flag array and, outside review mode, sent to the callback. initialize replays saved flags by
 * clicking the matching spans, so it must follow setTextData.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HighlighterTextViewByWord extends HighlighterTextView
{
	public HighlighterTextViewByWord(Context context) 
	{
		super(context);
	}
	
	public HighlighterTextViewByWord(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
    }

    public HighlighterTextViewByWord(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    private short[] textArr = null;
    private ArrayList<String> highlightedTextList = new ArrayList<String>();
    private HighlighterTextViewCallback callback = null;
    private short[] answerIdArr = null;
    /**
     * Currently selected words keyed by word index; the TreeMap's ordering yields them in text
     * order.
     */
    private TreeMap<Integer,ClickableSpan> clickableSpanMap = new TreeMap<Integer,ClickableSpan>();
    /**
     * Every word's span by index, so initialize can click a word by its position.
     */
    private TreeMap<Integer,ClickableSpan> clickableSpanMapAll = new TreeMap<Integer,ClickableSpan>();
    /**
     * Cleared by initialize so its programmatic clicks go through even in review mode; each click
     * that gets past the review check sets it back to true.
     */
    private boolean onClickListenerFlag = true;
    private Integer[] indices;
    
    public void initialize(String str)
    {
    	for(int i=0;i<str.length();i++)
    	{
    		// One digit per word; a '1' clicks that word's span, selecting it.
    		textArr[i] = Short.valueOf(String.valueOf(str.charAt(i))).shortValue();
    		if(textArr[i] == 1)
    		{
    			onClickListenerFlag = false;
    			clickableSpanMapAll.get(i).onClick(this);
    		}	
    	}	
    }
    
    public void setHighlightCompleteListener(HighlighterTextViewCallback callback,short[] answerIdArr)
    {
    	this.callback = callback;
    	this.answerIdArr = answerIdArr;
    }
    
    public short[] getTextFlags()
    {
    	return textArr;
    }
    
    public ArrayList<String> getHighlightedTextList()
    {
    	return highlightedTextList;
    }
    
	public void setTextData(String text)
	{		
		this.setText(text, BufferType.SPANNABLE);
	    this.setMovementMethod(LinkMovementMethod.getInstance());
	    Spannable spans = (Spannable)this.getText();
	    
	    
	    int start = 0;
	    
	    // Word i runs from just after space i-1 to space i, or to the end: "to be ok" has spaces
	    // at 2 and 5, giving words [0,2), [3,5), [6,8) and three flags.
	    indices = getIndices(this.getText().toString(), ' ');
	    textArr = new short[indices.length+1];
	    clickableSpanMap.clear();
	    
	    for(int i=0;i<=indices.length;i++) 
	    {
	    	ClickableSpan clickSpan = getClickableSpan(i);
	    	clickableSpanMapAll.put(i, clickSpan);
	          int end;
	          if(i<indices.length)
	              end = indices[i];
	          else 
	        	  end = spans.length();
	          
	         //set clickable span
	          spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	          start = end+1;
	      }
	}
	
	private ClickableSpan getClickableSpan(final int pos)
	{
		return new ClickableSpan() 
		{
	    	private boolean selected = false;
	    	private View widget;
	        @Override
	        public void onClick(View widget) 
	        {
	        	// In review mode user taps are ignored; only clicks replayed by initialize get
	        	// through.
	        	if(isReview() && onClickListenerFlag)
	        		return;
	        	else
	        	{	
		            this.widget = widget;
		            if(selected)
		            {
		            	selected = false;
		            	clickableSpanMap.remove(pos);
		            }	
		            else
		            {
		            	selected = true;
		            	if(getType() == HighlightType.SINGLE_WORD)
		            	{
		            		// For SINGLE_WORD, each already selected span's onClick is called to
		            		// toggle it off, and its entry is removed.
		            		for (Map.Entry<Integer,ClickableSpan> entry : clickableSpanMap.entrySet()) 
			            	{
		            			Integer key = entry.getKey();
		            			ClickableSpan value = entry.getValue();
		            			value.onClick(widget);
		            			clickableSpanMap.remove(key);
		            		}
		            	}	
		            	clickableSpanMap.put(pos, this);
		            }	
		            TextView tv = (TextView) widget;
		            highlightedTextList.clear();
		            
		            // Flags and text list are rebuilt from scratch from the selected map on every
		            // click, using the same word boundaries as setTextData.
		            for(int i=0;i<textArr.length;i++)
		            	textArr[i] = 0;
		            
		            Set<Integer> keySet=clickableSpanMap.keySet();
		        	int start=0,end=0;
		        	for(Integer key:keySet) 
		        	{
		        		if(key==0)
		        			start=0;
		        		else
		        			start=indices[key-1].intValue()+1;
		        		if(key<indices.length)
		        			end=indices[key].intValue();
		        		else
		        			end = tv.getText().length();
		            	highlightedTextList.add(tv.getText().subSequence(start, end).toString());
		            	textArr[key] = 1;
		            }
	            	if(!isReview())
	            		callback.onHighlightComplete(highlightedTextList, answerIdArr);
	        	}	
	            onClickListenerFlag = true;
	        }

	        @Override
	        public void updateDrawState(TextPaint ds) 
	        {
	        	// Draws a selected word with the highlight background and an unselected one plain,
	        	// without the link underline, and redraws the widget once a click has stored it.
	        	ds.setColor(Color.BLACK);
	        	if(selected)
	        		ds.bgColor = 0xfff28500;
	        	else
	        		ds.bgColor = Color.TRANSPARENT;
	            ds.setUnderlineText(false);
	            if (widget!=null)
	            {
		            //Re-set to see the selection modification
		            widget.invalidate();
	            }
	        }
	    };
	  }
	  
	 /**
	  * Returns every position of c in order, e.g. "a b c" gives 1 and 3; a string without c gives
	  * an empty array.
	  */
	 private static Integer[] getIndices(String s,char c)
	 {
	     int pos = s.indexOf(c, 0);
	     List<Integer> indices = new ArrayList<Integer>();
	     while (pos != -1)
	     {
	         indices.add(pos);
	         pos = s.indexOf(c, pos + 1);
	     }
             return indices.toArray(new Integer[0]);
	 }
}
