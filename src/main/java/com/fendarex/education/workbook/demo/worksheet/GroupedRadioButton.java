package com.fendarex.education.workbook.demo.worksheet;

import android.widget.RadioButton;

/**
 * Data structure for Radio buttons, grouping by id
 */
 class GroupedRadioButton {
	
	/**
	 * Group id of the radio button
	 */
	int group = 0;
	
	/**
	 * Actual radio button object 
	 */
	RadioButton rb = null;
	
	/**
	 * constructor 
	 * @param group
	 * @param rb
	 */
	public GroupedRadioButton(int group, RadioButton rb){
		
		// Group and button are fixed at construction. Since there are no setters, regrouping a
		// button needs a new instance.
		this.group = group;
		this.rb = rb;
	}
	
	/**
	 * Returns the group id
	 * @return
	 */
	public int getGroup(){
		return group;
	}
	
	/**
	 * Returns radio button
	 * @return
	 */
	public RadioButton getRadioButton(){
		return rb;
	}
}
