package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * Interface for all worksheets. Provides the blue print for how worksheets
 * should be implemented.
 */
public interface Worksheet {
	
	/**
	 * Builds and returns the question's view; the flags select correction mode and whether the
	 * worksheet is shown inside a fragment.
	 */
	public ViewGroup build(Question question, boolean showCorrection, boolean fragment, FragmentActivity context);
	public void arrange();
	public void onStart();
	public void onClose();
}
