package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * Interface for all worksheets. Provides the blue print for how worksheets
 * should be implemented.
 */
public interface Worksheet {
	
	/**
	 * Builds and returns the question's view, with correction and read-only modes selected by
	 * flags.
	 */
	public ViewGroup build(Question question, boolean showCorrection, boolean readOnly, FragmentActivity context);
	public void arrange();
	public void onStart();
	public void onClose();
}
