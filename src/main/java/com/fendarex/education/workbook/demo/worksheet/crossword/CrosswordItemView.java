/*
 * One crossword cell: a RelativeLayout with a letter view and a number view, plus the per-cell
 * data CrosswordGrid uses to select words and build answers. setState records the state and
 * repaints the background, black for INVALID and a border drawable for the others. Each cell holds
 * which words cross it, the direction now highlighted, the start index and length of its across
 * and down words, and each word's answer-field index; -1 marks a direction the cell is not in.
 * initialize must run after inflation and before the text methods, since it finds the two
 * TextViews.
 */
package com.fendarex.education.workbook.demo.worksheet.crossword;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;

/**
 * 
 * Defines view for crossword grid items
 *
 */
public class CrosswordItemView extends RelativeLayout {
	private TextView letterView;
	private TextView numberView;
	private State state = State.INVALID;
	
	/**
	 * BOTH marks a cell shared by an across word and a down word.
	 */
	private Orientation wordSegment = Orientation.NONE;
	/**
	 * Direction of the highlighted word through this cell, set by the grid's highlight loop.
	 */
	private Orientation wordSegmentSelected = Orientation.NONE;
	
	/**
	 * Start indexes are row-major indexes into the grid's cell list.
	 */
	private int wordStartIndexAcross = -1;
	private int wordLengthAcross = -1;
	
	private int wordStartIndexDown = -1;
	private int wordLengthDown = -1;
	
	private int answerPostionAcross = -1;
	private int answerPostionDown = -1;
	
	public enum Orientation{
		NONE,
		ACROSS,
		DOWN,
		BOTH
	}
	
	public enum State{
		INVALID,
		UNSELECTED,
		SELECTED,
		HIGHLIGHTED
	}
	public CrosswordItemView(Context context) {
		super(context);
	}

	public CrosswordItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrosswordItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initialize(){
		setState(State.INVALID);
		letterView = (TextView) findViewById(R.id.crossword_item_letter);
		numberView = (TextView) findViewById(R.id.crossword_item_number);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
		// Update view based on state
		switch(state){
			case INVALID:
				setBackgroundColor(Color.BLACK);
				break;
				
			case UNSELECTED:
				setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_border));
				// Clearing the direction here makes the next fresh tap on a shared cell begin
				// across again.
				wordSegmentSelected = Orientation.NONE;
				break;
				
			case SELECTED:
				setBackgroundDrawable(getResources().getDrawable(R.drawable.cw_border_selected));
				break;
				
			case HIGHLIGHTED:
				setBackgroundDrawable(getResources().getDrawable(R.drawable.cw_border_highlighted));
				break;
		}
	}
	
	public void setCellNumber(int num){
		numberView.setText(String.valueOf(num));
	}

	public void setCellText(String ch){
		letterView.setText(ch);
	}
	
	public String getCellText(){
		// An empty cell gives a single space, so an assembled answer keeps one character per cell.
		String ret = " ";
		if (letterView.getText().length() > 0)
			ret = letterView.getText().toString();
		return ret;
	}
	
	public Orientation getWordSegment() {
		return wordSegment;
	}
	
	public Orientation getWordSegmentSelected() {
		return wordSegmentSelected;
	}

	public void setWordSegment(Orientation wordSegment) {
		this.wordSegment = wordSegment;
	}

	public void setWordSegmentSelected(Orientation wordSegmentSelected) {
		this.wordSegmentSelected = wordSegmentSelected;
	}

	public int getWordStartIndexAcross() {
		return wordStartIndexAcross;
	}

	public int getWordLengthAcross() {
		return wordLengthAcross;
	}

	public int getWordStartIndexDown() {
		return wordStartIndexDown;
	}

	public int getWordLengthDown() {
		return wordLengthDown;
	}

	public void setWordStartIndexAcross(int wordStartIndexAcross) {
		this.wordStartIndexAcross = wordStartIndexAcross;
	}

	public void setWordLengthAcross(int wordLengthAcross) {
		this.wordLengthAcross = wordLengthAcross;
	}

	public void setWordStartIndexDown(int wordStartIndexDown) {
		this.wordStartIndexDown = wordStartIndexDown;
	}

	public void setWordLengthDown(int wordLengthDown) {
		this.wordLengthDown = wordLengthDown;
	}

	public int getAnswerPostionAcross() {
		return answerPostionAcross;
	}
	
	public int getAnswerPostionDown() {
		return answerPostionDown;
	}
	
	public void setAnswerPostionAcross(int answerPostionAcross){
		this.answerPostionAcross = answerPostionAcross;
	}

	public void setAnswerPostionDown(int answerPostionDown) {
		this.answerPostionDown = answerPostionDown;
	}
}
