/*
 * Keeps a five-character "00:00" field with the colon at index 2: typing overwrites the digit
 * after the cursor instead of inserting, and deleting puts a '0' back. onTextChanged rebuilds the
 * text and stores where the cursor belongs in cursorPosition, which afterTextChanged then applies.
 * A click moves the cursor to the start of the first or second pair.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class TimeFormattedEditText extends EditText implements TextWatcher {

    /**
     * Set by onTextChanged and applied by afterTextChanged; typing at the last position leaves it
     * unchanged.
     */
    private int cursorPosition = 0;

    public TimeFormattedEditText(Context context) {
        super(context);
        initialize();
    }

    public TimeFormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TimeFormattedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize(){
    	// set default value as 00:00
        setText("00:00");

        // set max length allowed as 6
        InputFilter[] FilterArray = new InputFilter[1];
        // The limit is one above the formatted length, so a typed character can arrive as a sixth
        // char that onTextChanged then trims back to five.
        FilterArray[0] = new InputFilter.LengthFilter(6);
        setFilters(FilterArray);

        // add listner
        addTextChangedListener(this);

        // set click listner to set selection
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Indices 0 to 2 go to the first pair; anything later goes to index 3, just after
            	// the colon.
            	if(TimeFormattedEditText.this.getSelectionStart() < 3){
            		TimeFormattedEditText.this.setSelection(0);
            	}else{
            		TimeFormattedEditText.this.setSelection(3);
            	}
            }
        });
        
    }

    public void afterTextChanged(Editable s) {
        this.setSelection(cursorPosition);
    }

    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
        //nothing here
    }


    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // A deletion, e.g. removing index 0 from "12:34", gives "2:34", which is rebuilt as
        // "02:34" with the cursor at 0.
        if(before>0 && count==0) // on Delete
        {
            // Index 2 is the colon, so "12:34" arrives as "1234"; the digit before it becomes '0'
            // and the colon comes back, giving "10:34" with the cursor at 1.
            if(start==2) // On Delete after :
            {
                StringBuffer buf = new StringBuffer(5);
                buf.append(s.subSequence(0, start-1)).append("0:").append(s.subSequence(start, s.length()));
                // This setText replaces the whole text, so the nested call has before and count
                // both above zero and neither branch runs again.
                setText(buf.toString());
                cursorPosition=start-1;
            }else{
                StringBuffer buf = new StringBuffer(5);
                buf.append(s.subSequence(0, start)).append('0').append(s.subSequence(start, s.length()));
                setText(buf.toString());
                cursorPosition=start;
            }
        }
        else if(before==0 && count >0 && s.length()>5) // on entering number
        {
        	// if not on last place
            if(start<5)
            {
                // The new char at start is kept and the old one it pushed to start+1 is dropped;
                // '5' typed at 0 turns "512:34" into "52:34".
                StringBuffer buf = new StringBuffer(s.length()-1);
                buf.append(s.subSequence(0, start+1)).append(s.subSequence(start+2,s.length()));
                setText(buf.toString());
                // After the second digit the cursor skips the colon: '5' at 1 gives "15:34" with
                // the cursor at 3.
                if(start==1){
                	cursorPosition=start+2;
                }else{
                	cursorPosition=start+1;
                }
            }else
            {
            	// replace last
                setText(s.subSequence(0, s.length()-1));
            }
        }
    }

}
