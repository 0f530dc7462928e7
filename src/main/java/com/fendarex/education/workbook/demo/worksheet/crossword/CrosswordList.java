/*
 * Builds the clickable clue lines for the across and down columns from a word list that holds all
 * across entries first and then all down entries. prepareListItems stores that list, and onClick
 * reads it later, so it must run before any clue is tapped. A tap maps the clue back to its word's
 * start cell and orientation and passes both to the grid.
 */
package com.fendarex.education.workbook.demo.worksheet.crossword;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;

import java.util.ArrayList;

public class CrosswordList implements View.OnClickListener {

	private LinearLayout listAcross;
	private LinearLayout listDown;
	private CrosswordGrid crosswordGrid = null;
	private int acrossCount = 0;
	private int downCount = 0;
	private ArrayList<CrosswordDetail> detailList;
	
	public CrosswordList(CrosswordGrid crosswordGrid, LinearLayout listAcross, LinearLayout listDown, int acrossCount, int downCount) {
		this.crosswordGrid = crosswordGrid;
		this.listAcross = listAcross;
		this.listDown = listDown;
		this.acrossCount = acrossCount;
		this.downCount = downCount;
	}
	
	/**
	 * The list's size must equal acrossCount plus downCount, because the two arrays are sized from
	 * the counts, not from the list.
	 */
	public void prepareListItems(Context context, ArrayList<CrosswordDetail> detailList, boolean review) {
		this.detailList = detailList;
		String[] across = new String[acrossCount];
		String[] down = new String[downCount];

		// Entry i fills across[i] while i is below acrossCount and otherwise down[i -
		// acrossCount]. For example, with acrossCount 3, entry 4 becomes down[1].
		for(int i=0; i<detailList.size(); i++) {
			if(i<acrossCount) {
				across[i] = detailList.get(i).getId() + ". " + detailList.get(i).getDescription();
			} else {
				down[i-acrossCount] = detailList.get(i).getId() + ". " + detailList.get(i).getDescription();
			}
		}
		
		for (int i = 0; i < across.length; i++) {
			CrosswordDescTextView v = new CrosswordDescTextView(context);
			v.across = true;
			v.position = i;
			v.setText(across[i]);
			v.setTextColor(context.getResources().getColorStateList(R.drawable.text_colors));
			v.setTextSize(20);
			// In review mode no click handler is attached, so tapping a clue does not move the
			// grid selection.
			v.setOnClickListener(review ? null : this);
			listAcross.addView(v);
		}

		for (int i = 0; i < down.length; i++) {
			CrosswordDescTextView v = new CrosswordDescTextView(context);
			v.across = false;
			v.position = i;
			v.setText(down[i]);
			v.setTextColor(context.getResources().getColorStateList(R.drawable.text_colors));
			v.setHighlightColor(Color.DKGRAY);
			v.setTextSize(20);
			v.setOnClickListener(review ? null : this);
			listDown.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		CrosswordDescTextView cwv = (CrosswordDescTextView) v;
		if(cwv.across) {
			// For an across clue, position equals its index in detailList, since the across
			// entries lead the list.
			crosswordGrid.onClickGridItem(detailList.get(cwv.position).getX(), detailList.get(cwv.position).getY(), CrosswordItemView.Orientation.ACROSS);	
		} else {
			// Down positions count from zero within the down column, so acrossCount is added back.
			// With acrossCount 3, down position 0 reads detailList entry 3.
			crosswordGrid.onClickGridItem(detailList.get(cwv.position + acrossCount).getX(), detailList.get(cwv.position + acrossCount).getY(), CrosswordItemView.Orientation.DOWN);
		}
	}
	
	/**
	 * A text view that remembers which column it is in and its index there, so onClick can find
	 * its word.
	 */
	class CrosswordDescTextView extends TextView {
		private boolean across = true;
		private int position = 0;
		public CrosswordDescTextView(Context context) {
			super(context);
		}
	}
}
