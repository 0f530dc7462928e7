package com.fendarex.education.workbook.demo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;
import com.fendarex.education.workbook.demo.worksheet.WorksheetActivity;

import java.util.ArrayList;

/**
 * The DAY tab of the worksheet selector: one cell per day of the subject. A tapped day opens the
 * worksheet with that day's questions (the &lt;subject&gt;.day&lt;N&gt; setting).
 */
public class DaySelectorActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_selector);

		final String subject = getIntent().getExtras().getString("subject");

		// Days are numbered from 1, so grid position i is day i+1.
		short dayCount = TestVentureUtility.getDayCount(subject);
		String label = getResources().getString(R.string.day_selector_label_day);
		ArrayList<String> dayList = new ArrayList<String>();
		for(int i=1; i<=dayCount; i++) {
			dayList.add(label + " " + i);
		}

		GridView dayGrid = (GridView) findViewById(R.id.day_grid);
		dayGrid.setAdapter(new ArrayAdapter<String>(this, R.layout.day_selector_rowlayout, R.id.day_selector_day_cell, dayList));
		dayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickDay(subject, position + 1);
			}
		});
	}

	/**
	 * Starting a day replaces the worksheet in progress, so the user confirms first, as in
	 * CategorySelectorActivity.
	 */
	private void onClickDay(final String subject, final int dayNum) {
		if(QuestionNavigator.isStarted()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getResources().getString(R.string.message_draft_discarded1))
			       .setCancelable(false)
			       .setPositiveButton(this.getResources().getString(R.string.button_confirmation_yes), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			        	   startWorksheet(subject, dayNum);
			           }
			       })
			       .setNegativeButton(this.getResources().getString(R.string.button_confirmation_no), new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			                dialog.cancel();
			           }
			       });
			builder.create().show();
		} else {
			startWorksheet(subject, dayNum);
		}
	}

	/**
	 * No qlist is passed, so the worksheet starts the day's question set by subject and dayNum.
	 */
	private void startWorksheet(String subject, int dayNum) {
		Intent intent = new Intent(this, WorksheetActivity.class);
		intent.putExtra("subject", subject);
		intent.putExtra("dayNum", dayNum);
		intent.putExtra("navigation", 0);
		intent.putExtra("review", false);
		startActivity(intent);
	}
}
