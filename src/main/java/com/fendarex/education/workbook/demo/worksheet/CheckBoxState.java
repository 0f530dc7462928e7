/*
 * Holds one check box's group, option text and ticked flag; group and text are fixed at
 * construction, and only the ticked flag can change later, through setChecked.
 */
package com.fendarex.education.workbook.demo.worksheet;

/**
 * Data structure for check boxes: the set (group) a box belongs to, its option text and whether
 * it is ticked.
 */
class CheckBoxState {

	private int group = 0;
	private String text = null;
	private boolean checked = false;

	public CheckBoxState(int group, String text, boolean checked) {
		this.group = group;
		this.text = text;
		this.checked = checked;
	}

	public int getGroup() {
		return group;
	}

	public String getText() {
		return text;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
