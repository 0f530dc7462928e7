/*
 * Plays whole worksheets through WorksheetActivity and checks what they store. start builds the
 * activity on a list of full question ids; type, click, touch and choose fill fields by their view
 * ids; next follows the footer arrow into a new activity; submit confirms the dialog and reads the
 * stored summaries back as success/fail pairs. The student created before each test supplies the
 * id that submit looks up. Tests that need open drop-down lists set system properties before
 * starting, and restoreHiddenWindows clears them so no later test inherits them.
 */
package com.fendarex.education.workbook.demo.worksheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.LaunchpadActivity;
import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.sqlite.AssessmentSummary;
import com.fendarex.education.workbook.demo.sqlite.AssessmentSummaryDAO;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The worksheet kinds answered by typing, choosing and tapping, each built from a shipped question
 * in WorksheetActivity, answered through its own fields, taps and clicks, and submitted: the stored
 * assessment counts the right answers as successes and the wrong ones as failures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WorksheetKindsTypingTest {
	/**
	 * The student whose summaries submit reads.
	 */
	private long studentId;
	private ActivityController<WorksheetActivity> controller;
	private WorksheetActivity ws;

	@Before
	public void openHomeAndSelectStudent() {
		studentId = homeWithSelectedStudent();
	}

	/** Starts the home screen and selects a new student, Ann; returns its id. */
	static long homeWithSelectedStudent() {
		Robolectric.buildActivity(LaunchpadActivity.class).setup();
		Context app = RuntimeEnvironment.getApplication();
		StudentDAO students = new StudentDAO(app);
		students.open();
		long studentId = students.createStudent("Ann", "United States", "Ohio", "Grade 2").getId();
		students.close();
		// Stored under student_id and committed synchronously, before any worksheet is started.
		app.getSharedPreferences("TestVentureAppPreferences", 0).edit().putLong("student_id", studentId).commit();
		return studentId;
	}

	@After
	public void restoreHiddenWindows() {
		// System properties outlive a test in the same JVM, so both are cleared whether or not the
		// test set them.
		System.clearProperty("robolectric.areWindowsMarkedVisible");
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Starts a worksheet on the given "qsid_qid,..." list, as CategorySelectorActivity does. */
	private void start(String qlist) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorksheetActivity.class)
			.putExtra("subject", "math").putExtra("navigation", 0).putExtra("review", false).putExtra("qlist", qlist);
		show(intent);
	}

	/**
	 * As on a device, the worksheet's window is visible, so a spinner's list stays open while its
	 * anchor shows. A visible window is drawn: such tests draw natively, which is fast.
	 */
	private void startWithVisibleWindow(String qlist) {
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		start(qlist);
	}

	/**
	 * setup takes the activity through create, start and resume; idling then runs its posted work.
	 */
	private void show(Intent intent) {
		controller = Robolectric.buildActivity(WorksheetActivity.class, intent).setup();
		ws = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Goes to the next question with the footer arrow; the leaving screen pauses first. */
	private void next() {
		ws.findViewById(R.id.button_worksheet_next).performClick();
		// The leaving activity is paused and stopped before the next one is shown;
		// getNextStartedActivity returns the intent that the arrow's click started.
		controller.pause().stop();
		show(shadowOf(ws).getNextStartedActivity());
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private void type(int id, String text) {
		((EditText) ws.findViewById(id)).setText(text);
	}

	/**
	 * Clicks in the order given; a repeated id is clicked again.
	 */
	private void click(int... ids) {
		for (int id : ids) {
			ws.findViewById(id).performClick();
		}
	}

	private void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events land at (1, 1) of the view itself, bypassing its parents.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Picks a value the way a user does: scroll the field into view, tap it, then tap the item in
	 * the list that opens; the list stays open only while the spinner above the field shows.
	 */
	private void choose(int fieldId, String item) {
		View field = ws.findViewById(fieldId);
		// The rectangle reaches one field height above the field, so the spinner above it comes
		// into view too; for a field 40 pixels high it spans -40 to 40.
		field.requestRectangleOnScreen(new Rect(0, -field.getHeight(), field.getWidth(), field.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		touch(field);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The list that opens is searched for in every window root, not only in the worksheet's
		// own tree.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			for (ListView list : find(window, ListView.class, new ArrayList<ListView>())) {
				for (int position = 0; position < list.getCount(); position++) {
					if (item.equals(list.getItemAtPosition(position))) {
						list.setSelection(position);
						shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
						// setSelection and the idle bring the item on screen. Its child index is
						// its position minus the first visible position: item 12 with item 10
						// first visible is child 2.
						list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
						shadowOf(Looper.getMainLooper()).idle();
						assertEquals(item, ((EditText) field).getText().toString());
						return;
					}
				}
			}
		}
		// Reached only when no window holds the item.
		throw new AssertionError("no open list holds " + item);
	}

	/** Submits with the footer button and confirms; returns "success/fail" stored per question. */
	private String submit(String... questionIds) {
		click(R.id.button_worksheet_submit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Submit asks for confirmation; the positive button sends it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AssessmentSummaryDAO dao = new AssessmentSummaryDAO(ws);
		dao.open();
		Map<String, AssessmentSummary> map = dao.getAssessmentSummaryMap(studentId, questionIds);
		dao.close();
		StringBuilder sb = new StringBuilder();
		for (String qid : questionIds) {
			AssessmentSummary s = map.get(qid);
			// One entry per id, in the given order, separated by spaces; "1/0 0/1" is one success
			// for the first id and one failure for the second.
			sb.append(sb.length() > 0 ? " " : "").append(s.getSuccessCount()).append('/').append(s.getFailCount());
		}
		return sb.toString();
	}

	/**
	 * Searches depth first, parent before children, in child order.
	 */
	private static <T extends View> List<T> find(View v, Class<T> cls, List<T> found) {
		if (cls.isInstance(v)) {
			found.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), cls, found);
			}
		}
		return found;
	}

	private <T extends View> List<T> find(Class<T> cls) {
		return find(ws.getWindow().getDecorView(), cls, new ArrayList<T>());
	}

	@Test
	public void columnAdditionAndMultiplicationScoreEachColumn() {
		start("qs_g2_mt_1_1001,qs_g2_mt_10_1001");
		type(1, "46");
		type(2, "65");
		// Each question's two fields are typed on its own screen; one right and one wrong answer
		// per question store 1/1 each.
		next();
		type(1, "12");
		type(2, "11");
		assertEquals("1/1 1/1", submit("qs_g2_mt_1_1001", "qs_g2_mt_10_1001"));
	}

	@Test
	public void wordProblemScoresEachField() {
		start("qs_g2_mt_3_3001");
		type(1, "15");
		type(2, "19");
		assertEquals("1/1", submit("qs_g2_mt_3_3001"));
	}

	@Test
	public void multipleChoiceRadioButtonsAndFillIn() {
		start("qs_g2_mt_8_7001");
		// 1001 and 1003 are radio buttons, so the second replaces the first, and field 1 takes the
		// chosen option's text.
		click(1001, 1003);
		type(2, "three");
		assertEquals("1/4", ((EditText) ws.findViewById(1)).getText().toString());
		assertEquals("1/1", submit("qs_g2_mt_8_7001"));
	}

	@Test
	public void multipleChoiceCheckBoxesJoinTheTickedOptions() {
		start("qs_g2_mt_6_7001");
		// 1002 is ticked and then unticked, leaving 1001 and 1003, joined by a comma without
		// spaces in option order.
		click(1001, 1002, 1003, 1002);
		type(2, "4");
		assertEquals("square,rectangle", ((EditText) ws.findViewById(1)).getText().toString());
		assertEquals("1/1", submit("qs_g2_mt_6_7001"));
	}

	@Test
	public void multipleChoicePictureAndClockOptions() {
		start("qs_g2_mt_6_1001,qs_g2_mt_9_7001");
		click(1001);
		next();
		click(1002, 1004, 1006);
		assertEquals("1/0 1/1", submit("qs_g2_mt_6_1001", "qs_g2_mt_9_7001"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dateWithCalendarAndCombo() {
		startWithVisibleWindow("qs_g2_mt_5_7001");
		GridView month = find(GridView.class).get(0);
		assertEquals("March", ((TextView) ws.findViewById(R.id.title)).getText().toString());
		// There are seven columns: item 6 is the last header and item 13 is the cell under it, so
		// the first day falls under Sat.
		assertEquals("1 under Sat", "Sat 1", month.getAdapter().getItem(6) + " " + month.getAdapter().getItem(13));
		type(1, "10");
		choose(2, "Saturday");
		assertEquals("1/1", submit("qs_g2_mt_5_7001"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aReopenedComboIsClearedWithItsFirstEmptyItem() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // as on a device, re-picking the selected item reports nothing
		startWithVisibleWindow("qs_g2_mt_5_7001,qs_g2_mt_7_7001");
		choose(2, "Saturday");
		next();
		choose(1, "less than");
		// Each pair is a question position and the field to clear. Reopening with navigation 3 at
		// that position shows the question again, and picking the empty first item must clear the
		// field.
		for (int[] question : new int[][] { { 0, 2 }, { 1, 1 } }) {
			controller.pause().stop();
			show(new Intent(ws, WorksheetActivity.class).putExtra("navigation", 3).putExtra("position", question[0]));
			choose(question[1], "");
		}
	}

	@Test
	public void timeReadingTheClockAndElapsedTime() {
		start("qs_g2_mt_5_1001,qs_g2_mt_5_3001");
		type(R.id.af_et11, "03:30");
		type(2, "4");
		next();
		type(R.id.af_et_hour, "1");
		type(R.id.af_et_minute, "30");
		assertEquals("1/1 1/0", submit("qs_g2_mt_5_1001", "qs_g2_mt_5_3001"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tabularAnswerCellsTypedAndChosen() {
		startWithVisibleWindow("qs_g2_mt_7_7001");
		choose(1, "less than");
		type(2, "8");
		type(3, "5");
		// Two of the three cells are right and one is wrong.
		assertEquals("2/1", submit("qs_g2_mt_7_7001"));
	}

	@Test
	public void canvasPerimeterAndArea() {
		start("qs_g2_mt_6_3001");
		type(1, "10");
		type(2, "5");
		assertEquals("1/1", submit("qs_g2_mt_6_3001"));
	}

	@Test
	public void fractionTappingPictures() {
		start("qs_g2_mt_8_1001,qs_g2_mt_8_3001");
		List<FractionImageView> apples = find(FractionImageView.class);
		apples.get(0).performClick();
		apples.get(1).performClick();
		apples.get(2).performClick();
		next();
		// After next, the pictures are looked up again, since the new activity has its own views.
		find(FractionImageView.class).get(0).performClick();
		find(FractionImageView.class).get(1).performClick();
		assertEquals("1/0 0/1", submit("qs_g2_mt_8_1001", "qs_g2_mt_8_3001"));
	}

	@Test
	public void weightBalanceRightThenWrong() {
		start("qs_g2_mt_9_1001");
		type(1, "8");
		assertEquals("1/0", submit("qs_g2_mt_9_1001"));
		// Submitting the same question again adds to its stored counts: the right answer gave 1/0,
		// and the wrong one makes it 1/1.
		start("qs_g2_mt_9_1001");
		type(1, "9");
		assertEquals("1/1", submit("qs_g2_mt_9_1001"));
	}

	@Test
	public void moneyTappingCoinsTotalsAndCounts() {
		start("qs_g2_mt_4_1001,qs_g2_mt_4_7001");
		List<CoinImageView> coins = find(CoinImageView.class);
		// quarter, dime, penny, then the penny again to give it back: 35 cents
		coins.get(0).performClick();
		coins.get(1).performClick();
		coins.get(4).performClick();
		coins.get(4).performClick();
		next();
		// The new activity has new coin views, so they are looked up again.
		coins = find(CoinImageView.class);
		// quarter, dime and penny: not the fewest coins for 40 cents
		coins.get(0).performClick();
		coins.get(2).performClick();
		coins.get(6).performClick();
		// Field 1 counts each coin kind and lists kinds that were not picked as 0.
		assertEquals("1 Quarter(s), 1 Dime(s), 0 Nickel(s), 1 Penny(s)", ((EditText) ws.findViewById(1)).getText().toString());
		assertEquals("1/0 0/1", submit("qs_g2_mt_4_1001", "qs_g2_mt_4_7001"));
	}

	@Test
	public void graphFillingBars() {
		start("qs_g2_mt_12_1001");
		TableLayout grid = (TableLayout) ((ViewGroup) ws.findViewById(9003)).getChildAt(0);
		// Bars grow upward from the last row; they sit in the odd columns 1, 3 and 5.
		int bottom = grid.getChildCount() - 1;
		// Mon 2 cells (4), Tue 3 cells (6), Wed 2 cells (4 instead of 2); a grade step is 2
		int[] cells = { 2, 3, 2 };
		for (int bar = 0; bar < cells.length; bar++) {
			for (int k = 0; k < cells[bar]; k++) {
				((TableRow) grid.getChildAt(bottom - k)).getChildAt(2 * bar + 1).performClick();
			}
		}
		assertEquals("2/1", submit("qs_g2_mt_12_1001"));
	}

	@Test
	public void graphStackedPicturesCountInGradeStepsAndAPieTakesSixSlices() {
		// Started only so that ws exists as the context for the worksheets built directly below.
		start("qs_g2_mt_12_1001");
		Question q = new Question();
		// 2 red and 2 blue flowers stacked, then 4 pink; each picture stands for 2
		q.setContent("<gr><graph type=\"bar\"/><x-axis labels=\"Mon,Tue\"/><y-axis labels=\"2,4,6\" grade_value=\"2\"/>"
			+ "<images source=\"flower_red_graph|flower_blue_graph,flower_pink_graph\"/><values values=\"2|2,4\"/></gr>");
		TableLayout grid = (TableLayout) ((ViewGroup) new GraphWorksheet().build(q, false, false, ws, false).findViewById(9003)).getChildAt(0);
		// Columns 1 and 3 are the Mon and Tue bars; with a grade value of 2, Mon's 2 + 2 flowers
		// and Tue's 4 flowers each fill 2 cells.
		for (int column = 1; column <= 3; column += 2) {
			int pictures = 0;
			for (int row = 0; row < grid.getChildCount(); row++) {
				pictures += ((TableRow) grid.getChildAt(row)).getChildAt(column).isSelected() ? 1 : 0;
			}
			assertEquals(2, pictures);
		}
		q.setContent("<gr><graph type=\"pie\"/><x-axis labels=\"A,B,C,D,E,F\"/><values values=\"1,1,1,1,1,1\"/></gr>");
		View pie = new GraphWorksheet().build(q, false, false, ws, false).getChildAt(0);
		// Drawing the six equal slices on a 600 by 600 bitmap is the whole check: it passes if
		// nothing throws.
		pie.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, 600, android.graphics.Bitmap.Config.ARGB_8888)));
	}
}
