/*
 * Lets the user highlight characters by dragging across the text. setTextData must run first: it
 * lays out the text as a spannable, allocates one flag and one colour-span slot per character,
 * and, unless in review mode, installs the touch listener. The listener highlights characters on
 * move and, on release, groups contiguous flagged characters into strings and passes them to the
 * callback. initialize restores a saved flag string onto the same arrays, so it depends on the
 * arrays setTextData allocated.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;

import java.util.ArrayList;

public class HighlighterTextViewByLetter extends HighlighterTextView 
{
	private Spannable wordtoSpan = null;
	/**
	 * One flag per character of the displayed text: 1 means highlighted, 0 not; getTextFlags hands
	 * out this array itself.
	 */
	private short[] textArr = null;
	/**
	 * Keeps each character's span so that exact span object can be removed later; null where the
	 * character is not highlighted.
	 */
	private BackgroundColorSpan[] colorSpanArr = null;
	private HighlighterTextViewCallback callback = null;
	private short[] answerIdArr = null;
	private ArrayList<String> highlightedTextList = new ArrayList<String>();
	
	public HighlighterTextViewByLetter(Context context) 
	{
		super(context);
	}
	
	public HighlighterTextViewByLetter(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
    }

    public HighlighterTextViewByLetter(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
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
    
    /**
     * Expects one digit per character; '1' colours that character and adds it to the current run.
     * A run is stored when a 0 flag follows it or the string ends, e.g. flags 01101 over "abcde"
     * store "bc" and "e". Non-digit characters throw NumberFormatException.
     */
    public void initialize(String str)
    {
    	StringBuffer tempTextBuf = new StringBuffer();
    	for(int i=0;i<str.length();i++)
    	{
    		textArr[i] = Short.valueOf(String.valueOf(str.charAt(i))).shortValue();
    		if(textArr[i] == 1)
    		{
    			colorSpanArr[i] = new BackgroundColorSpan(0xfff28500);
    			wordtoSpan.setSpan(colorSpanArr[i], i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			tempTextBuf.append(getText().charAt(i));
    			if(i == str.length()-1)
    			{
    				highlightedTextList.add(tempTextBuf.toString());
    				tempTextBuf.setLength(0);
    			}
    		}	
    		else
    		{
    			if(tempTextBuf.length() > 0)
    			{
    				highlightedTextList.add(tempTextBuf.toString());
    				tempTextBuf.setLength(0);
    			}	
    		}	
    			
    	}
    }

    public ArrayList<String> getHighlightedTextList()
    {
    	return highlightedTextList;
    }
    
	public void setTextData(String str)
	{
		StringBuffer text = new StringBuffer(str);
    	// Four spaces are padded so the last position can carry the clear icon as an ImageSpan.
    	if(isEraser())
    		text.append("    ");
    	setText(text,BufferType.SPANNABLE);
    	
    	textArr = new short[text.length()];
    	colorSpanArr = new BackgroundColorSpan[text.length()];
    	
    	for(int i=0;i<text.length();i++)
    	{
    		textArr[i] = 0;
    		colorSpanArr[i] = null;
    	}	
    	
    	// Kept so spans can be added and removed on the live displayed text.
    	wordtoSpan = (Spannable)getText();
    	
    	// Review mode returns before the touch listener is set, so the text cannot be changed by
    	// touch.
    	if(isReview())
    		return;
    	if(isEraser())
    	{
    		Bitmap clearIcon = BitmapFactory.decodeResource(getResources(),R.drawable.cross);
        	wordtoSpan.setSpan(new ImageSpan(clearIcon, ImageSpan.ALIGN_BASELINE), text.length()-1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
         setOnTouchListener(new OnTouchListener() 
        {
        	// Drag state kept across events: sign is the horizontal direction of this event versus
        	// the last, and prevOffset/prevSign stop the same character being toggled again until
        	// the finger moves to another character or reverses.
        	int prevOffset = -1,prevX=0,sign=0,prevSign=0;
        	boolean eraseMode=false;
        	StringBuffer tempTextBuf = new StringBuffer();
        	Layout layout;
			int x,y,line,offset;
			
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
            	layout = ((TextView) v).getLayout();
        		x = (int)event.getX();
        		y = (int)event.getY();
        		sign = (int)Math.signum(x-prevX);
        		if (layout!=null)
                {
                    // If the layout is not ready yet, line and offset keep their values from the
                    // previous event.
                    line = layout.getLineForVertical(y);
                    offset = layout.getOffsetForHorizontal(line, x-2);
                }
                switch (event.getAction())
                {
	                case MotionEvent.ACTION_DOWN:
	                	// Starting a drag on an already highlighted character turns on erase mode,
	                	// so that drag removes highlights instead of adding them.
	                	if(offset<text.length() && textArr[offset] == 1)
		               		eraseMode = true;
	                	// A touch on the final position, where the clear icon sits, clears every
	                	// flag and removes every colour span.
	                	if(isEraser() && offset == text.length()-1)
	                	{
	                		for(int i=0;i<textArr.length;i++)
	                		{
	                			textArr[i] = 0;
	                			if(colorSpanArr[i] != null)
	                			{
	                				wordtoSpan.removeSpan(colorSpanArr[i]);
	                				colorSpanArr[i] = null;
	                			}
	                		}	
	                	}
	                    break;
	                case MotionEvent.ACTION_UP:
	                	// Rebuilds the list from the flags the same way initialize does, then
	                	// requires a callback to have been registered.
	                	highlightedTextList.clear();
	                	tempTextBuf.setLength(0);
	                	for(int i=0;i<textArr.length;i++)
	                	{
	                		if(textArr[i] == 1)
	                		{
	                			tempTextBuf.append(text.charAt(i));
	                			if(i == textArr.length-1)
	                			{
	                				highlightedTextList.add(tempTextBuf.toString());
	                				tempTextBuf.setLength(0);
	                			}
	                		}	
	                		else
	                		{
	                			if(tempTextBuf.length() > 0)
	                			{
	                				highlightedTextList.add(tempTextBuf.toString());
	                				tempTextBuf.setLength(0);
	                			}	
	                		}	
	                	}
	                	callback.onHighlightComplete(highlightedTextList,answerIdArr);
	                	// Resets the drag state so the next gesture starts fresh.
	                	init();
	                	break;
	                case MotionEvent.ACTION_MOVE:
	                	// Acts only inside the text, on real horizontal movement, and when the
	                	// character or direction changed since the last event.
	                	if(offset<getText().length() && sign!=0 && (prevOffset != offset || prevSign != sign))
		               	{
		               		if(textArr[offset] == 0)
		               		{
			               		colorSpanArr[offset] = new BackgroundColorSpan(0xfff28500);
			               		textArr[offset] = 1;
			               		wordtoSpan.setSpan(colorSpanArr[offset], offset, offset+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		               		}	
		               		else if(eraseMode)
		               		{
		               			wordtoSpan.removeSpan(colorSpanArr[offset]);
		               			colorSpanArr[offset] = null;
		               			textArr[offset] = 0;
		               		}	
		               		else if(offset+1 < text.length())
		               		{
		               			wordtoSpan.removeSpan(colorSpanArr[offset+1]);
		               			colorSpanArr[offset+1] = null;
		               			textArr[offset+1] = 0;
		               		}
		               	}
	                	prevOffset = offset;
	                	prevX = x;
	                	if(sign!=0)
	                		prevSign = sign;
	               		break;
	                default:
	                		break;
                }
                return true;
            }
            
            private void init()
            {
            	prevX=0;prevOffset= -1;sign=0;prevSign = 0;eraseMode=false;
            }
        });
	}
}
