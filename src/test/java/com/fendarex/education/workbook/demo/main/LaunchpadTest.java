/*
 * Starts home with no saved data and checks the empty student label, the hidden
 * incomplete-worksheet button and the open counter in preferences.
 */
package com.fendarex.education.workbook.demo.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home screen on a fresh install. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LaunchpadTest {
	@Test
	public void freshInstallStartsTheHomeScreen() throws Exception {
		// No worksheet is in progress on a fresh start (static state may remain from other tests).
		QuestionNavigator.setStarted(false);
		LaunchpadActivity home = ProfilesTest.home();

		assertEquals(home.getString(R.string.empty_student_name),
				((TextView) home.findViewById(R.id.data_selected_student_name)).getText().toString());
		// Hidden because the started flag was cleared above.
		assertEquals(View.GONE, home.findViewById(R.id.incomplete_worksheet_button).getVisibility());
		// The first start must write the counter as 1; the default 0 would mean it was never
		// written.
		assertEquals(1, home.getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).getInt("app_open_count", 0));
	}
}
