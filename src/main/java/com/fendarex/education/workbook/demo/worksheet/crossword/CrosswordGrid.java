/*
 * Builds and drives a crossword board on a GridView. prepareGridItems inflates one
 * CrosswordItemView per cell in row-major order, marks the cells each word covers, links every
 * cell to its across and down word and to an answer field, then gives the cells to an adapter.
 * Taps and direct calls go through onClickGridItem, which clears the old highlight, highlights the
 * chosen word, selects the cell and binds the keyboard to this object. onKeyPressed writes the key
 * into the selected cell, rebuilds the matching answer fields and moves one cell along the
 * selected direction. prepareGridItems must run before any click or key, since both index into the
 * list it fills.
 */
package com.fendarex.education.workbook.demo.worksheet.crossword;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.keyboard.Keyboard;
import com.fendarex.education.workbook.demo.util.keyboard.Keyboard.KEY_TYPE;
import com.fendarex.education.workbook.demo.util.keyboard.KeyboardInterface;
import com.fendarex.education.workbook.demo.worksheet.crossword.CrosswordItemView.Orientation;
import com.fendarex.education.workbook.demo.worksheet.crossword.CrosswordItemView.State;

import java.util.ArrayList;

/**
 * 
 * Grid view for crossword application
 *
 */
public class CrosswordGrid implements OnItemClickListener, KeyboardInterface {
	private GridView grid;
	/**
	 * Cells in row-major order: for 1-based x and y the index is (y-1)*width + (x-1).
	 */
	private ArrayList<CrosswordItemView> crosswordItemViewList = new ArrayList<CrosswordItemView>();
	/**
	 * The last selected cell: key presses write into it, and the next selection clears its word.
	 * It stays null until a non-black cell is selected.
	 */
	private CrosswordItemView currentSelectedView = null;
	private int crosswordWidth;
	private int crosswordHeight;
	/**
	 * Answer fields, indexed by a word's position in the grouped detail list.
	 */
	private ArrayList<EditText> answerFieldList;
	private Keyboard keyboard;
	
	public CrosswordGrid(GridView grid, int width, int height, int itemSize, Keyboard keyboard, boolean review){
		this.grid = grid;
		crosswordWidth = width;
		crosswordHeight = height;
		this.keyboard = keyboard;
		// Example: a 10 by 8 crossword with itemSize 30 gives a 300 by 260 grid (240 plus 20).
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(crosswordWidth*itemSize, (crosswordHeight*itemSize)+20);
		this.grid.setLayoutParams(gridParams);
		this.grid.setNumColumns(crosswordWidth);
		
		// In review mode no click listener is attached, so touching a cell neither selects it nor
		// shows the keyboard.
		if (!review){
			this.grid.setOnItemClickListener(this);
		}
	}
	
	/**
	 * Fills the grid in two passes. detailList sets cell numbers, valid states, word segments and
	 * word extents; detailListGrouped sets answer-field positions and prefills earlier answers.
	 * Detail coordinates are 1-based.
	 */
	public void prepareGridItems(Activity context, ArrayList<CrosswordDetail> detailList, ArrayList<CrosswordDetail> detailListGrouped, ArrayList<EditText> answerFieldList){
		this.answerFieldList = answerFieldList;
		CrosswordItemView crosswordItemView;
		LayoutInflater li = context.getLayoutInflater();
		
		/*
		 * Set all items in crossword to 'invalid' states
		 */
		for (int i=0; i< crosswordWidth * crosswordHeight; i++){
			crosswordItemView=(CrosswordItemView) li.inflate(R.layout.crossword_item,null);
			crosswordItemView.initialize();
			// Ids start at 1001 so onKeyPressed can recover a cell's list index as getId() - 1001.
			crosswordItemView.setId(i+1001);
			crosswordItemViewList.add(crosswordItemView);
		}
		
		/*
		 * Set 'unselected' state to the valid (i.e. ones in words) items
		 */
		for (int detailIndex=0; detailIndex<detailList.size(); detailIndex++){
			CrosswordDetail crosswordDetail = detailList.get(detailIndex);
			// Example: with width 10, a word starting at x=3, y=2 starts at index 1*10 + 2 = 12.
			int itemListIndex = ((crosswordDetail.getY()-1)*crosswordWidth) + (crosswordDetail.getX()-1);
			crosswordItemViewList.get(itemListIndex).setCellNumber(crosswordDetail.getId());
			
			if(crosswordDetail.isHorizontal()){
				// Across
				for (int j=0; j<crosswordDetail.getWord().length(); j++){
					
					// Set state to unselected
					crosswordItemViewList.get(itemListIndex+j).setState(State.UNSELECTED);
					
					// If word segment is already set means this item is part of multiple words
					if (crosswordItemViewList.get(itemListIndex+j).getWordSegment() == Orientation.NONE)
						crosswordItemViewList.get(itemListIndex+j).setWordSegment(Orientation.ACROSS);
					else
						crosswordItemViewList.get(itemListIndex+j).setWordSegment(Orientation.BOTH);
					
					// Every cell of the word stores the word's start and length, so a tap on any
					// of its cells can highlight the whole word.
					crosswordItemViewList.get(itemListIndex+j).setWordStartIndexAcross(itemListIndex);
					crosswordItemViewList.get(itemListIndex+j).setWordLengthAcross(crosswordDetail.getWord().length());
				}
			}
			else{
				// Down
				for (int j=0; j<crosswordDetail.getWord().length(); j++){
					// Cell j of a down word is at start + j*width; with width 10 and start 12 that
					// is 12, 22, 32.
					crosswordItemViewList.get((crosswordWidth*j)+itemListIndex).setState(State.UNSELECTED);
					if (crosswordItemViewList.get((crosswordWidth*j)+itemListIndex).getWordSegment() == Orientation.NONE)
						crosswordItemViewList.get((crosswordWidth*j)+itemListIndex).setWordSegment(Orientation.DOWN);
					else
						crosswordItemViewList.get((crosswordWidth*j)+itemListIndex).setWordSegment(Orientation.BOTH);
					crosswordItemViewList.get((crosswordWidth*j)+itemListIndex).setWordStartIndexDown(itemListIndex);
					crosswordItemViewList.get((crosswordWidth*j)+itemListIndex).setWordLengthDown(crosswordDetail.getWord().length());
				}
				
			}
		}
		
		// The loop index becomes the cell's answer position, which points into answerFieldList;
		// cells in no grouped word keep -1 and update no field.
		for (int detailIndex=0; detailIndex<detailListGrouped.size(); detailIndex++){
			CrosswordDetail crosswordDetail = detailListGrouped.get(detailIndex);
			int itemListIndex = ((crosswordDetail.getY()-1)*crosswordWidth) + (crosswordDetail.getX()-1);
			
			if(crosswordDetail.isHorizontal()){
				// Across
				for (int j=0; j<crosswordDetail.getWord().length(); j++){
					// Setting answer field position of each item
					crosswordItemViewList.get(itemListIndex+j).setAnswerPostionAcross(detailIndex);
					
				}
				
				// Set grid text to characters which were already answered by the user
				if (crosswordDetail.getGivenAnswer() != null){
					// Earlier answers are written one character per cell, starting at the word's
					// first cell.
					for (int j=0;j<crosswordDetail.getGivenAnswer().length();j++)
						crosswordItemViewList.get(itemListIndex+j).setCellText(String.valueOf(crosswordDetail.getGivenAnswer().charAt(j)));
				}
			}			
			else{
				// Down
				for (int j=0; j<crosswordDetail.getWord().length(); j++){
					// Setting answer field position of each item
					crosswordItemViewList.get((crosswordWidth*j)+itemListIndex).setAnswerPostionDown(detailIndex);
				}
				
				// Set grid text to characters which were already answered by the user
				if (crosswordDetail.getGivenAnswer() != null){
					for (int j=0;j<crosswordDetail.getGivenAnswer().length();j++)
						crosswordItemViewList.get((crosswordWidth*j)+itemListIndex).setCellText(String.valueOf(crosswordDetail.getGivenAnswer().charAt(j)));
				}
			}
		}
		
		CrosswordGridAdapter adapter = new CrosswordGridAdapter(crosswordItemViewList);
		grid.setAdapter(adapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// A null orientation marks a fresh touch, so the direction is picked from the cell's own
		// word segment.
		onClickGridItem(position, null);
	}
	
	
	public void onClickGridItem(int x, int y, Orientation o){
		// Covert x,y to 1-D array
		int itemListIndex = ((y-1)*crosswordWidth) + (x-1);
		onClickGridItem(itemListIndex, o);
		
	}
	
	/**
	 * Selects the cell at position and highlights its word in direction o or, when o is null, in a
	 * direction chosen from the cell. Black (INVALID) cells are ignored.
	 */
	public void onClickGridItem(int position, Orientation o){
		CrosswordItemView itemView = crosswordItemViewList.get(position);
		
		// Cannot highlight invalid items
		if (itemView.getState() != State.INVALID){
			// Across is kept for cells that are only in an across word.
			Orientation orientationFlag = Orientation.ACROSS;
			
			// touched a new view, so start with default (across)
			if (o == null){
				// If its a single word segment, then get word segment value
				if (itemView.getWordSegment() == Orientation.DOWN)
					orientationFlag = Orientation.DOWN;
				
				// If its a double word segment, then alternately select Across and Down
				else if (itemView.getWordSegment() == Orientation.BOTH){
					// On a shared cell whose across word is highlighted, a tap switches to down;
					// when down is highlighted the flag stays ACROSS, so repeated taps alternate.
					// This reads the old selection, so it must come before the clearing below.
					if (itemView.getWordSegmentSelected() == Orientation.ACROSS)
						orientationFlag = Orientation.DOWN;
					else if (itemView.getWordSegmentSelected() == Orientation.NONE){
						// First click on view
						if ( (position == itemView.getWordStartIndexDown()) && (position !=itemView.getWordStartIndexAcross()))
							orientationFlag = Orientation.DOWN;
					}
						
				}
			}
			else
				// User clicked Across or Down by himself
				orientationFlag = o;
			
			/*
			 * Clear previous highlighted word segments
			 */
			if (currentSelectedView != null){
				
				// The previous word is cleared in the direction stored on the previous cell;
				// setting UNSELECTED also resets each cell's highlighted direction to NONE.
				if(currentSelectedView.getWordSegmentSelected() == Orientation.ACROSS){
					
					for (int j=0; j< currentSelectedView.getWordLengthAcross(); j++){
						(crosswordItemViewList.get(currentSelectedView.getWordStartIndexAcross()+j)).setState(State.UNSELECTED);
					}
					
				}
				else{
					
					for (int j=0; j< currentSelectedView.getWordLengthDown(); j++){
						(crosswordItemViewList.get(currentSelectedView.getWordStartIndexDown()+(j*crosswordWidth))).setState(State.UNSELECTED);
					}
					
				}
				
			}
			
			/*
			 * Highlights word segment
			 */
			if (orientationFlag == Orientation.ACROSS){
				
				for (int j=0;j<itemView.getWordLengthAcross(); j++){
					(crosswordItemViewList.get(itemView.getWordStartIndexAcross()+j)).setState(State.HIGHLIGHTED);
					(crosswordItemViewList.get(itemView.getWordStartIndexAcross()+j)).setWordSegmentSelected(Orientation.ACROSS);
				}

								
			}
			else{
				
				for (int j=0;j<itemView.getWordLengthDown(); j++){
					(crosswordItemViewList.get(itemView.getWordStartIndexDown()+(j*crosswordWidth))).setState(State.HIGHLIGHTED);
					(crosswordItemViewList.get(itemView.getWordStartIndexDown()+(j*crosswordWidth))).setWordSegmentSelected(Orientation.DOWN);
				}
				
			}
			
			// SELECTED is set after the highlight loop, so the chosen cell stands out from the
			// rest of its word and keeps its highlighted direction.
			itemView.setState(State.SELECTED);
			
			// Focus is requested only when a direction was given, as in keyboard moves and x,y
			// calls, not for plain taps.
			if (o != null)
				grid.requestFocus();
				
			currentSelectedView = itemView;
			
			// Binding this grid as the keyboard delegate sends later key presses to onKeyPressed.
			keyboard.setVisibility(View.VISIBLE);
			keyboard.setDelegate(this);
		}
		
	}

	/**
	 * Needs a selected cell. Writes the key's value into it, then rebuilds both words through it
	 * into their answer fields, then moves the selection.
	 */
	@Override
	public void onKeyPressed(String value, KEY_TYPE keyType) {
		currentSelectedView.setCellText(value);
		
		/*
		 * Update current character to its answer field
		 */
		StringBuffer buf = new StringBuffer();
		// Empty cells give a space, so a three-letter word with an empty middle cell shows as "C
		// T" and letters keep their positions.
		if (currentSelectedView.getAnswerPostionAcross() != -1){
			for (int i=0; i< currentSelectedView.getWordLengthAcross(); i++)
				buf.append((crosswordItemViewList.get(currentSelectedView.getWordStartIndexAcross()+i)).getCellText());
			
			(answerFieldList.get(currentSelectedView.getAnswerPostionAcross())).setText(buf);
		}
		// The buffer is emptied so the down word does not start with the across text.
		buf.delete(0, buf.length());
		if (currentSelectedView.getAnswerPostionDown() != -1){
			for (int i=0; i< currentSelectedView.getWordLengthDown(); i++)
				buf.append((crosswordItemViewList.get(currentSelectedView.getWordStartIndexDown()+(i*crosswordWidth))).getCellText());
			(answerFieldList.get(currentSelectedView.getAnswerPostionDown())).setText(buf);
		}
		
		
		
		int nextPostion;
		if (currentSelectedView.getWordSegmentSelected() == Orientation.ACROSS){
			if (keyType == KEY_TYPE.DELETE){
				// DELETE steps back one cell. If (prevPosition + 1) % width is 0, the current cell
				// is in the first column, so the selection stays.
				int prevPosition = (currentSelectedView.getId() - 1001) - 1;
				// check if the index is at the start of the line
				if (!(((prevPosition + 1) % crosswordWidth) == 0)){
					if (prevPosition >= 0 && prevPosition <= crosswordWidth*crosswordHeight ){
						if ((crosswordItemViewList.get(prevPosition).getState() != State.INVALID)){
							onClickGridItem(prevPosition, Orientation.ACROSS);
						}
					}
				}
			}
			else{
				// Example: with width 10, cell 19 gives 20, which is 0 modulo 10 and lies in the
				// next row, so the selection stays.
				nextPostion = (currentSelectedView.getId() - 1001) + 1;
				
				// check if the index is at the end of the line
				if (!(nextPostion % crosswordWidth == 0)){
					if (nextPostion >= 0 && nextPostion <= crosswordWidth*crosswordHeight ){
						// The selection moves only onto a non-black cell; at the end of a word
						// bounded by a black cell it stays put.
						if ((crosswordItemViewList.get(nextPostion).getState() != State.INVALID)){
							onClickGridItem(nextPostion, Orientation.ACROSS);
						}
					}
				}
				
			}
		}
		else if (currentSelectedView.getWordSegmentSelected() == Orientation.DOWN){
			if (keyType == KEY_TYPE.DELETE){
				// DELETE moves up one row; with width 10 that is from 32 to 22.
				nextPostion = (currentSelectedView.getId() - 1001) - crosswordWidth;
				if (nextPostion >= 0 && nextPostion <= crosswordWidth*crosswordHeight ){
					if ((crosswordItemViewList.get(nextPostion).getState() != State.INVALID)){
						onClickGridItem(nextPostion, Orientation.DOWN);
					}
				}
			}
			else{
				
				nextPostion = (currentSelectedView.getId() - 1001) + crosswordWidth;
				// A forward move must land in rows 1 to height-1; in the bottom row the selection
				// stays.
				if (nextPostion >= crosswordWidth && nextPostion < crosswordWidth*crosswordHeight ){
					if ((crosswordItemViewList.get(nextPostion).getState() != State.INVALID)){
						onClickGridItem(nextPostion, Orientation.DOWN);
					}
				}
			}
		}
		

	}
	
}
