/*
 * Activity whose only setup is showing the worksheet_fragment layout as its content view.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fendarex.education.workbook.demo.main.R;

public class WorksheetActivity extends FragmentActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worksheet_fragment);
	}
}
