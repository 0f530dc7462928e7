/*
 * Shows an untitled options dialog near the top-right of the screen that edits three comparison
 * settings kept in the "TestVentureAppPreferences" store, then on OK calls
 * TestVentureUtility.fetchComparativeResult and opens the performance-by-category view. The
 * constructor sets each control from the stored preferences before it attaches any listener, so
 * setting the initial state writes nothing back; after that, each change is committed at once
 * through one shared editor. The region checkbox controls the other options: when it is unchecked,
 * the radio buttons and the value checkbox are disabled and greyed. The OK handler picks an
 * activity or a fragment by whether the host layout holds the dashboard container.
 */
package com.fendarex.education.workbook.demo.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fendarex.education.workbook.demo.util.TestVentureUtility;

public class RegionDialog extends Dialog {
	
	public RegionDialog(final FragmentActivity context, final long studentId, final String subject) {
		super(context,R.style.legendDialog);
		final SharedPreferences preferences = context.getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefEditor = preferences.edit();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.region_dialog);
		setCanceledOnTouchOutside(false);
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		// With top-left gravity, x is the window's left edge, so subtracting the width parameter
		// from the display width puts the right edge at the screen's right edge when that
		// parameter holds a pixel count; y places the window 53 dp down.
		wmlp.x = TestVentureAppContext.getDisplayWidth() - wmlp.width;
		wmlp.y = TestVentureUtility.getPxFromDp(53);
		final CheckBox checkboxRegion = (CheckBox) findViewById(R.id.checkbox_region);
		final TextView regionText = (TextView) findViewById(R.id.region_text);
		final RadioGroup radioRegion = (RadioGroup) findViewById(R.id.radio_region);
		final CheckBox checkboxRegionValue = (CheckBox) findViewById(R.id.checkbox_region_value);
		Button buttonOk = (Button) findViewById(R.id.button_region_ok);
		boolean compFlag = preferences.getBoolean("region_comparison", false);
		checkboxRegion.setChecked(compFlag);
		String compLevel = preferences.getString("comparison_level", "country");
		// The stored level defaults to "country" and is compared case-insensitively; any other
		// value selects the second radio child, and child 0 is treated as the country choice.
		if("country".equalsIgnoreCase(compLevel))
			((RadioButton) radioRegion.getChildAt(0)).setChecked(true);
		else
			((RadioButton) radioRegion.getChildAt(1)).setChecked(true);
		boolean compChartValue = preferences.getBoolean("comparison_chart_value", false);
		checkboxRegionValue.setChecked(compChartValue);
		// No listener is attached yet, so restoring the checked states above commits nothing.
		for(int i=0; i<radioRegion.getChildCount(); i++) {
			((RadioButton) radioRegion.getChildAt(i)).setEnabled(compFlag);
		}
		checkboxRegionValue.setEnabled(compFlag);
		// Black marks the enabled state and grey the disabled one; the region listener repeats
		// this colouring on each toggle.
		if(compFlag) {
			regionText.setTextColor(Color.BLACK);
			((RadioButton)radioRegion.getChildAt(0)).setTextColor(Color.BLACK);
			((RadioButton)radioRegion.getChildAt(1)).setTextColor(Color.BLACK);
			checkboxRegionValue.setTextColor(Color.BLACK);
			}
		else {
				regionText.setTextColor(Color.GRAY);
				((RadioButton)radioRegion.getChildAt(0)).setTextColor(Color.GRAY);
				((RadioButton)radioRegion.getChildAt(1)).setTextColor(Color.GRAY);
				checkboxRegionValue.setTextColor(Color.GRAY);
		}
		checkboxRegion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
				for(int i=0; i<radioRegion.getChildCount(); i++) {
					((RadioButton) radioRegion.getChildAt(i)).setEnabled(checked);
				}
				checkboxRegionValue.setEnabled(checked);
				// commit() writes synchronously before returning, so the flag is stored before the
				// colours change.
				prefEditor.putBoolean("region_comparison", checked);
				prefEditor.commit();
				if(checked) {
					regionText.setTextColor(Color.BLACK);
					((RadioButton)radioRegion.getChildAt(0)).setTextColor(Color.BLACK);
					((RadioButton)radioRegion.getChildAt(1)).setTextColor(Color.BLACK);
					checkboxRegionValue.setTextColor(Color.BLACK);
					}
				else {
						regionText.setTextColor(Color.GRAY);
						((RadioButton)radioRegion.getChildAt(0)).setTextColor(Color.GRAY);
						((RadioButton)radioRegion.getChildAt(1)).setTextColor(Color.GRAY);
						checkboxRegionValue.setTextColor(Color.GRAY);
				}
			}
		});
		radioRegion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two known ids write a level; any other id, including -1 when the group
				// is cleared, leaves the stored level as it was.
				switch (checkedId) {
				case R.id.radio_country:
					prefEditor.putString("comparison_level", "country");
					prefEditor.commit();
					break;
				case R.id.radio_state:
					prefEditor.putString("comparison_level", "state");
					prefEditor.commit();
					break;
				}
			}
		});
		checkboxRegionValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
				prefEditor.putBoolean("comparison_chart_value", checked);
				prefEditor.commit();
			}
		});
		// Each click starts a new AsyncTask, so repeated taps can start more than one fetch.
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download runs off the UI thread (Android refuses network I/O there); the
				// dialog and the chart are handled on the UI thread once it is done.
				new AsyncTask<Void, Void, Exception>() {
					@Override
					protected Exception doInBackground(Void... params) {
						try {
							TestVentureUtility.fetchComparativeResult();
							return null;
						} catch(Exception e) {
							// The exception is returned rather than thrown, so onPostExecute
							// receives it as its argument.
							return e;
						}
					}
					@Override
					protected void onPostExecute(Exception failure) {
				try {
					// Rethrowing the fetch failure sends it to the same catch as a failure in the
					// navigation steps below, so both end in the same toast.
					if(failure != null) throw failure;
					RegionDialog.this.cancel();
					// Without the dashboard container, a new activity gets the student id and
					// subject as intent extras. Otherwise a new PerformanceByCategoryFragment gets
					// the same two values as arguments and replaces the container's content.
					View container = context.findViewById(R.id.hist_dashboard_fragment);
					if(container == null) {
						Intent intent = new Intent(getContext(), PerformanceByCategoryActivity.class);
						intent.putExtra("student_id", studentId);
						intent.putExtra("subject", subject);
						context.startActivity(intent);
					}
					else {
						FragmentManager fragmentManager = context.getSupportFragmentManager();
						PerformanceByCategoryFragment fragment = new PerformanceByCategoryFragment();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						Bundle bundle = new Bundle();
						bundle.putLong("student_id", studentId);
						bundle.putString("subject", subject);
						fragment.setArguments(bundle);
						fragmentTransaction.replace(R.id.hist_dashboard_fragment, fragment);
						fragmentTransaction.commit();
					}
				} catch(Exception e) {
					hide();
					Toast toast= Toast.makeText(getContext(), "Unable to fetch comparative data. Please check your internet connection.", Toast.LENGTH_LONG);
	                toast.show();
				}
					}
				}.execute();
			}
		});
	}
}
