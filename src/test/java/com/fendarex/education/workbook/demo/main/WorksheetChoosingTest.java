/*
 * Follows worksheet choosing from the home screen's subject handlers to the selector. It reads the
 * selector's tabs through the TabHost shadow and starts the tab activities by hand from the
 * intents recorded for each tab. Before each test a student is created and stored as student_id.
 * QuestionNavigator's started flag is also cleared, because it is set through a static method and
 * one test sets it to true. The worksheet a choice leads to is checked by building
 * WorksheetActivity from the started intent and reading QuestionNavigator's question list.
 */
package com.fendarex.education.workbook.demo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.sqlite.StudentDAO;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.worksheet.Question;
import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;
import com.fendarex.education.workbook.demo.worksheet.WorksheetActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing a worksheet: from the home screen's Math/English buttons through the DAY and CATEGORY
 * tabs of the worksheet selector to the worksheet they start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WorksheetChoosingTest {
	private LaunchpadActivity home;

	@Before
	public void selectStudent() {
		QuestionNavigator.setStarted(false);
		home = Robolectric.buildActivity(LaunchpadActivity.class).setup().get();
		StudentDAO dao = new StudentDAO(home);
		dao.open();
		long id = dao.createStudent("Ann", "Canada", "Ontario", "Grade 2").getId();
		dao.close();
		// Storing the new id as student_id makes this student selected, so the subject handlers
		// lead to the selector.
		home.getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).edit().putLong("student_id", id).commit();
	}

	/** Math (or English) on the home screen, then the selector activity built from that intent. */
	private Activity openSelector(String subject) {
		if ("math".equals(subject)) {
			home.onClickStartMath(null);
		} else {
			home.onClickStartEnglish(null);
		}
		// The intent must name the selector and carry the subject string the caller passed; the
		// selector is then built from it.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(WorksheetSelectorActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(subject, intent.getStringExtra("subject"));
		return Robolectric.buildActivity(WorksheetSelectorActivity.class, intent).setup().get();
	}

	/**
	 * The intent of a selector tab. Robolectric's TabHost records the tabs without starting their
	 * activities (NOTES.md), so tests start them from these intents.
	 */
	private static Intent tabIntent(Activity selector, String tag) {
		TabHost tabHost = (TabHost) selector.findViewById(android.R.id.tabhost);
		// getSpecByTag gives the recorded TabSpec, whose shadow returns the intent set as that
		// tab's content.
		return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
	}

	private CategorySelectorActivity openCategoryTab(Activity selector) {
		((TabHost) selector.findViewById(android.R.id.tabhost)).setCurrentTabByTag("category");
		// The selector is switched to the category tab first, and the tests then expect its Start
		// button to be visible. The parent is set before setup, so it is already in place during
		// the category activity's creation.
		ActivityController<CategorySelectorActivity> controller = Robolectric.buildActivity(CategorySelectorActivity.class, tabIntent(selector, "category"));
		shadowOf(controller.get()).setParent(selector);
		CategorySelectorActivity categories = controller.setup().get();
		// Runs work posted during setup before tick reads the list's rows.
		shadowOf(Looper.getMainLooper()).idle();
		return categories;
	}

	private static void tick(CategorySelectorActivity categories, int row, int boxId) {
		ListView list = (ListView) categories.findViewById(R.id.category_list);
		// row indexes the list's laid-out children, and boxId chooses which checkbox of that row
		// is clicked.
		list.getChildAt(row).findViewById(boxId).performClick();
	}

	/** Builds the started worksheet and returns its questions as "qsid_id". */
	private static List<String> startedWorksheet(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(WorksheetActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs the worksheet's creation, after which QuestionNavigator's list is expected to
		// hold that worksheet's questions.
		Robolectric.buildActivity(WorksheetActivity.class, intent).setup();
		List<String> ids = new ArrayList<String>();
		for (Question q : QuestionNavigator.getQuestionList()) {
			ids.add(q.getQsid() + "_" + q.getId());
		}
		return ids;
	}

	private static String tabText(View root, String tag) {
		TabHost tabHost = (TabHost) root.findViewById(android.R.id.tabhost);
		// The indicator is the custom view given to the tab, and its tabsText holds the label.
		View indicator = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorAsView();
		return ((TextView) indicator.findViewById(R.id.tabsText)).getText().toString();
	}

	@Test
	public void mathAndEnglishOpenTheSelectorWithDayAndCategoryTabs() {
		// Both subjects must give the same two tabs, with the subject passed on to the category
		// tab.
		for (String subject : new String[] { "math", "eng" }) {
			Activity selector = openSelector(subject);
			View root = selector.getWindow().getDecorView();
			assertEquals("DAY", tabText(root, "day"));
			assertEquals("CATEGORY", tabText(root, "category"));
			assertEquals(DaySelectorActivity.class.getName(), tabIntent(selector, "day").getComponent().getClassName());
			assertEquals(subject, tabIntent(selector, "category").getStringExtra("subject"));
			// The day tab opens first, so the category Start button is hidden.
			assertEquals(View.GONE, selector.findViewById(R.id.button_category_chooser).getVisibility());
		}
	}

	@Test
	public void aDayStartsTheWorksheetWithThatDaysQuestions() {
		Activity days = Robolectric.buildActivity(DaySelectorActivity.class, tabIntent(openSelector("math"), "day")).setup().get();
		GridView grid = (GridView) days.findViewById(R.id.day_grid);
		// The grid has one cell per math day, and position 1 is labelled Day 2, so positions count
		// from 0 and days from 1.
		assertEquals(TestVentureUtility.getDayCount("math"), grid.getAdapter().getCount());
		assertEquals("Day 2", grid.getAdapter().getItem(1));

		grid.performItemClick(null, 1, 1);
		// peekNextStartedActivity leaves the intent in place so startedWorksheet can still take
		// and build it.
		Intent intent = shadowOf(days).peekNextStartedActivity();
		assertEquals(2, intent.getIntExtra("dayNum", 0));
		assertEquals(0, intent.getIntExtra("navigation", -1));
		assertFalse(intent.getBooleanExtra("review", true));
		assertEquals("[qs_g2_mt_5_1001, qs_g2_mt_6_1001, qs_g2_mt_7_1001, qs_g2_mt_8_1001]", startedWorksheet(days).toString());
	}

	/**
	 * With a worksheet marked as started, a day tap shows the discard dialog and starts nothing
	 * until its positive button is pressed; after that, day 1's English questions are loaded.
	 */
	@Test
	public void aDayAsksBeforeDiscardingAWorksheetInProgress() {
		Activity days = Robolectric.buildActivity(DaySelectorActivity.class, tabIntent(openSelector("eng"), "day")).setup().get();
		// The flag is set after the day screen is built and just before the tap.
		QuestionNavigator.setStarted(true);
		GridView grid = (GridView) days.findViewById(R.id.day_grid);
		grid.performItemClick(null, 0, 0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.message_draft_discarded1), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(days).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the positive button posts before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[qs_g2_en_1_1001, qs_g2_en_2_1001, qs_g2_en_3_1001]", startedWorksheet(days).toString());
	}

	/**
	 * One box in each of the first two rows is ticked. The Start button sits on the selector, not
	 * the category screen, yet the worksheet intent is read from the category activity.
	 */
	@Test
	public void tickedLevelsStartRandomQuestionsFromThoseCategories() {
		Activity selector = openSelector("math");
		CategorySelectorActivity categories = openCategoryTab(selector);
		assertEquals(View.VISIBLE, selector.findViewById(R.id.button_category_chooser).getVisibility());
		tick(categories, 0, R.id.cat_selector_cb_s_cell); // addition, simple
		tick(categories, 1, R.id.cat_selector_cb_c_cell); // subtraction, complex

		// The spinner's first count is 5, but each level holds one question.
		selector.findViewById(R.id.button_category_chooser).performClick();
		assertEquals("You asked for 5 questions, but only 2 are available.", ShadowToast.getTextOfLatestToast());
		assertEquals("[qs_g2_mt_1_1001, qs_g2_mt_2_7001]", startedWorksheet(categories).toString());
	}

	/**
	 * Pressing Start with no box ticked shows a toast and starts no worksheet.
	 */
	@Test
	public void nothingTickedStartsNothing() {
		Activity selector = openSelector("eng");
		CategorySelectorActivity categories = openCategoryTab(selector);
		selector.findViewById(R.id.button_category_chooser).performClick();
		assertEquals("You need to select at least one category.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(categories).getNextStartedActivity());
	}

	@Test
	public void cancelClosesTheSelector() {
		Activity selector = openSelector("math");
		selector.findViewById(R.id.button_worksheet_selector_cancel).performClick();
		assertTrue(selector.isFinishing());
	}

	/** Tablet: the selector opens beside the home panel instead of as its own screen. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void onTabletMathPutsTheSelectorIntoTheLaunchpadFragment() {
		home.onClickStartMath(null);
		// A fragment transaction commits on the main looper, so idle runs it before the container
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
		// No activity is started here; the launchpad_fragment container holds the selector
		// fragment instead, and its tabs are read from that pane.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.launchpad_fragment) instanceof WorksheetSelectorFragment);
		View pane = home.findViewById(R.id.launchpad_fragment);
		assertEquals("DAY", tabText(pane, "day"));
		assertEquals("CATEGORY", tabText(pane, "category"));
	}
}
