/*
 * Runs the history flow under the extra-large landscape qualifier. Here the history menu is placed
 * into home's launchpad_fragment container without starting an activity, and each menu choice
 * starts the dashboard activity with a fragment in hist_dashboard_fragment. HistoryTest serves as
 * the data fixture: its setup is called directly to create the same student and three worksheets.
 * Its static helpers drain the main looper, take the next started activity and read what charts
 * drew. Changes made inside the dashboard are checked to start no further activity.
 */
package com.fendarex.education.workbook.demo.main;

import static com.fendarex.education.workbook.demo.main.HistoryTest.ENGLISH;
import static com.fendarex.education.workbook.demo.main.HistoryTest.MATH;
import static com.fendarex.education.workbook.demo.main.HistoryTest.bars;
import static com.fendarex.education.workbook.demo.main.HistoryTest.click;
import static com.fendarex.education.workbook.demo.main.HistoryTest.drawChart;
import static com.fendarex.education.workbook.demo.main.HistoryTest.idle;
import static com.fendarex.education.workbook.demo.main.HistoryTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;
import com.fendarex.education.workbook.demo.worksheet.WorksheetFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * History on a tablet: the menu opens in the home screen's launchpad_fragment, and its choices
 * open in the dashboard's hist_dashboard_fragment. Same student and worksheets as HistoryTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HistoryTabletTest {
	private final HistoryTest data = new HistoryTest();
	private LaunchpadActivity home;

	@Before
	public void studentWithThreeWorksheets() throws Exception {
		data.studentWithThreeWorksheets();
		home = data.home;
		home.onClickHistAnalysis(null);
		idle();
	}

	private static Fragment shown(HistoricalAnalysisDashboardActivity dashboard) {
		return dashboard.getSupportFragmentManager().findFragmentById(R.id.hist_dashboard_fragment);
	}

	/**
	 * Clicks a grid cell and takes the dashboard that click started. Cells are newest first, so 0
	 * is the English session and 1 is math day 2.
	 */
	private HistoricalAnalysisDashboardActivity openSession(int cell) {
		((GridView) home.findViewById(R.id.imageGrid)).performItemClick(null, cell, cell);
		HistoricalAnalysisDashboardActivity dashboard = start(home, HistoricalAnalysisDashboardActivity.class);
		assertTrue(shown(dashboard) instanceof SessionAssessmentFragment);
		return dashboard;
	}

	@Test
	public void historyPutsTheMenuIntoTheLaunchpadFragment() {
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.launchpad_fragment) instanceof HistoricalAnalysisMenuFragment);
		assertEquals(3, ((GridView) home.findViewById(R.id.imageGrid)).getAdapter().getCount());
		// Only the fragment's views are added to home, so hist_menu_main_menu stays absent and no
		// activity is started.
		assertNull(home.findViewById(R.id.hist_menu_main_menu));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aPastSessionOpensInTheDashboard() {
		HistoricalAnalysisDashboardActivity dashboard = openSession(0);
		// One child per submitted session, three in all.
		assertEquals(3, ((ViewGroup) dashboard.findViewById(R.id.hist_dashboard_past_5_container)).getChildCount());
		assertEquals(3, ((SessionAssessmentFragment) shown(dashboard)).getListView().getCount());
		assertEquals("eng", QuestionNavigator.getSubject());
	}

	@Test
	public void aSessionsRowsReviewItsQuestionsThereWithPreviousAndNext() {
		HistoricalAnalysisDashboardActivity dashboard = openSession(1);
		((SessionAssessmentFragment) shown(dashboard)).getListView().performItemClick(null, 1, 1);
		idle();
		assertTrue(shown(dashboard) instanceof WorksheetFragment);
		assertEquals(2, QuestionNavigator.getCurrentQuestionIndex());
		click(dashboard, R.id.button_worksheet_next);
		assertEquals(3, QuestionNavigator.getCurrentQuestionIndex());
		click(dashboard, R.id.button_worksheet_previous);
		assertEquals(2, QuestionNavigator.getCurrentQuestionIndex());
		assertTrue(shown(dashboard) instanceof WorksheetFragment);
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void performanceByCategoryOpensInTheDashboardAndSwitchesSubjectThere() {
		click(home, R.id.hist_analysis_perf_cat);
		HistoricalAnalysisDashboardActivity dashboard = start(home, HistoricalAnalysisDashboardActivity.class);
		assertTrue(shown(dashboard) instanceof PerformanceByCategoryFragment);
		assertEquals(12, bars(drawChart(dashboard, R.id.perf_cat_chart_layout), MATH).size());
		// The subject switch rebuilds the chart inside the dashboard; on a phone the same click
		// starts a new PerformanceByCategoryActivity.
		click(dashboard, R.id.radio_english);
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertEquals(5, bars(drawChart(dashboard, R.id.perf_cat_chart_layout), ENGLISH).size());
	}

	@Test
	public void performanceByDayOpensInTheDashboard() {
		click(home, R.id.hist_analysis_perf_day);
		HistoricalAnalysisDashboardActivity dashboard = start(home, HistoricalAnalysisDashboardActivity.class);
		assertTrue(shown(dashboard) instanceof PerformanceByDayFragment);
		// One path per subject that has submitted worksheets: math and English.
		assertEquals(2, drawChart(dashboard, R.id.perf_day_chart_layout).getPathPaintHistoryCount());
	}
}
