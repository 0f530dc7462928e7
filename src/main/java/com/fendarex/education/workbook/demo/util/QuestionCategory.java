/*
 * Holds a question category's id, description and qsid, plus three groups of simple, medium and
 * complex values. These are base counts fixed by the constructor, selected counts, and selected
 * flags. Selected counts and flags start at 0 and false and can be set one at a time or all three
 * at once. toString prints every field.
 */
package com.fendarex.education.workbook.demo.util;

/**
 * This class holds the details of a question category.
 */
public class QuestionCategory {
	
	private String id = null;
	private String desc = null;
	private String qsid = null;
	/**
	 * It has no setters, so the base counts stay as passed to the constructor.
	 */
	private BaseCount baseCount = new BaseCount();
	/**
	 * This is kept apart from selectionState: a count can be non-zero while its flag is false,
	 * because no method keeps the two in step.
	 */
	private SelectedCount selectedCount = new SelectedCount();
	private SelectionState selectionState = new SelectionState();
	
	public QuestionCategory(String id, String desc, String qsid, 
			short baseSimpleCount, 
			short baseMediumCount,
			short baseComplexCount) {
		this.id = id;
		this.desc = desc;
		this.qsid = qsid;
		baseCount.simpleCount = baseSimpleCount;
		baseCount.mediumCount = baseMediumCount;
		baseCount.complexCount = baseComplexCount;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDesc() {
		return desc;
	}
	public String getQsid() {
		return qsid;
	}
	public void setQsid(String qsid) {
		this.qsid = qsid;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public short getBaseSimpleCount() {
		return baseCount.simpleCount;
	}

	public short getBaseMediumCount() {
		return baseCount.mediumCount;
	}
	
	public short getBaseComplexCount() {
		return baseCount.complexCount;
	}
	
	public void setSimpleSelected(short selectedSimpleCount ) {
		selectedCount.simpleCount = selectedSimpleCount;
	}
	
	public void setMediumSelected(short selectedMediumCount ) {
		selectedCount.mediumCount = selectedMediumCount;
	}
	
	public void setComplexSelected(short selectedComplexCount ) {
		selectedCount.complexCount = selectedComplexCount;
	}
	
	public short getSimpleSelected() {
		return selectedCount.simpleCount;
	}
	
	public short getMediumSelected() {
		return selectedCount.mediumCount;
	}
	
	public short getComplexSelected() {
		return selectedCount.complexCount;
	}
	
	/**
	 * Overwrites all three selected counts in one call, the same as calling the three single
	 * setters.
	 */
	public void setSelectedCount (short simpleSelected, short mediumSelected, 
			short complexSelected)
	{
		selectedCount.simpleCount = simpleSelected;
		selectedCount.mediumCount = mediumSelected;
		selectedCount.complexCount = complexSelected;
	}
	
	/**
	 * Sets only the flags and leaves the selected counts as they are.
	 */
	public void setSelectionState (boolean simpleSelected, boolean mediumSelected, 
			boolean complexSelected)
	{
		selectionState.simpleSelected = simpleSelected;
		selectionState.mediumSelected = mediumSelected;
		selectionState.complexSelected = complexSelected;
	}
	
	public boolean isSimpleSelected() {
		return selectionState.simpleSelected;
	}
	
	public boolean isMediumSelected() {
		return selectionState.mediumSelected;
	}
	
	public boolean isComplexSelected() {
		return selectionState.complexSelected;
	}
	
	@Override
	public String toString() {
		// Output starts with a newline, then one group per line: id, desc and qsid; base counts;
		// flags; selected counts. Example:
		// "\nid=1,desc=Add,qsid=7\n5,3,2\ntrue,false,false\n2,0,0". Null strings print as "null".
		StringBuffer str = new StringBuffer();

		str.append("\nid=").append(id).append(",desc=").append(desc).
		append(",qsid=").append(qsid).append("\n").
		append(baseCount.simpleCount).append(",").append(baseCount.mediumCount).append(",")
		.append(baseCount.complexCount).append("\n").append(selectionState.simpleSelected)
		.append(",").append(selectionState.mediumSelected).append(",")
		.append(selectionState.complexSelected).append("\n")
		.append(selectedCount.simpleCount).append(",")
		.append(selectedCount.mediumCount).append(",")
		.append(selectedCount.complexCount);
		
		return str.toString();
	}
	
	/**
	 * These are private inner holders whose fields the outer class reads and writes directly.
	 */
	private class BaseCount {
		private short simpleCount = 0;
		private short mediumCount = 0;
		private short complexCount = 0;
	}
	
	private class SelectedCount {
		private short simpleCount = 0;
		private short mediumCount = 0;
		private short complexCount = 0;
	}
	
	private class SelectionState {
		private boolean simpleSelected = false;
		private boolean mediumSelected = false;
		private boolean complexSelected = false;
	}
}
