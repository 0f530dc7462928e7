/*
 * Starts WorksheetActivity on a single shipped question for a selected student, then plays finger
 * gestures on it. touch sends one event through the decor view at an offset inside a view; drag
 * and tap are built from touches, and highlight aims them at letter positions. score reads back
 * the first question's answers after a pause and resumes the same activity, so views found before
 * it are still used after it. views and withText search the window's tree depth first, so the
 * order of tiles and grid cells in the returned lists follows the screen's child order.
 */
package com.fendarex.education.workbook.demo.worksheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.sqlite.Student;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;
import com.fendarex.education.workbook.demo.util.HighlighterTextView;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.util.dragdrop.InterchangeableDraggableTextView;
import com.fendarex.education.workbook.demo.util.keyboard.Keyboard;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each kind is opened from a shipped question the way CategorySelectorActivity starts a worksheet,
 * answered through the touch events its views handle, and scored after the worksheet closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land") // a phone shows the sum's numbers, or the clues beside the keyboard, only after scrolling
public class WorksheetKindsDraggingTest {
	/**
	 * Kept so score can pause and resume the activity that open built; the crossword test replaces
	 * it with a review activity.
	 */
	private ActivityController<WorksheetActivity> controller;
	private WorksheetActivity activity;

	@Before
	public void selectStudent() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		TestVentureUtility.init(home);
		StudentDAO dao = new StudentDAO(home);
		dao.open();
		Student student = dao.createStudent("Ann", "US", "CA", "Grade 2");
		dao.close();
		// Stores the new student's id under student_id; commit writes it before any worksheet is
		// opened.
		home.getSharedPreferences("TestVentureAppPreferences", 0).edit().putLong("student_id", student.getId()).commit();
	}

	private void open(String subject, String qlist) {
		Intent intent = new Intent().putExtra("subject", subject).putExtra("navigation", 0).putExtra("review", false).putExtra("qlist", qlist);
		controller = Robolectric.buildActivity(WorksheetActivity.class, intent).setup();
		activity = controller.get();
		// Runs the main looper's queued work, so the views are laid out before any touch measures
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the worksheet (its answers go to the navigator), scores them and opens it again. */
	private List<Answer.Result> score() {
		controller.pause();
		List<Answer.Result> results = new ArrayList<Answer.Result>();
		// Only the first question is read, which is the only one in every list these tests open.
		for (Answer answer : QuestionNavigator.getQuestionList().get(0).getAllAnswers()) {
			results.add(answer.validate());
		}
		controller.resume();
		// Resume and idle again, so later gestures reach a live worksheet.
		shadowOf(Looper.getMainLooper()).idle();
		return results;
	}

	/**
	 * dx and dy are offsets from the view's top-left corner in window coordinates. Dispatching
	 * through the decor view lets parent layouts see and take the event as they would on a device.
	 */
	private void touch(int action, View v, float dx, float dy) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, loc[0] + dx, loc[1] + dy, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(ev);
		ev.recycle();
		// Moves the clock on by 100 ms, so handlers posted with a delay run before the next event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger put down on the middle of from, moved in small steps, then lifted on to. */
	private void drag(View from, View to) {
		// Two one-pixel moves on the source come first, so the gesture starts as a move from the
		// source before it jumps to the target's centre, where the finger is also lifted.
		float w = from.getWidth() / 2f, h = from.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, from, w, h);
		touch(MotionEvent.ACTION_MOVE, from, w + 1, h);
		touch(MotionEvent.ACTION_MOVE, from, w + 2, h);
		touch(MotionEvent.ACTION_MOVE, to, to.getWidth() / 2f, to.getHeight() / 2f);
		touch(MotionEvent.ACTION_UP, to, to.getWidth() / 2f, to.getHeight() / 2f);
	}

	private void tap(View v) {
		touch(MotionEvent.ACTION_DOWN, v, v.getWidth() / 2f, v.getHeight() / 2f);
		touch(MotionEvent.ACTION_UP, v, v.getWidth() / 2f, v.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a list item's click comes after its pressed state
	}

	/**
	 * Collects matches depth first, parent before children, in child order.
	 */
	private <T extends View> List<T> views(Class<T> cls, View v, List<T> found) {
		if (cls.isInstance(v)) {
			found.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(cls, ((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	private <T extends View> List<T> views(Class<T> cls) {
		return views(cls, activity.getWindow().getDecorView(), new ArrayList<T>());
	}

	/**
	 * Matches the whole text exactly; the first view in tree order wins.
	 */
	private TextView withText(String text) {
		for (TextView tv : views(TextView.class)) {
			if (tv.getText().toString().equals(text)) {
				return tv;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	private TextView option(String text) {
		// The search stays inside the option area, so a digit already shown in an answer box is
		// never matched. findViewsWithText matches any text containing the string, ignoring case,
		// and the first hit is used.
		ViewGroup options = (ViewGroup) activity.findViewById(R.id.dd_question_option_layout);
		ArrayList<View> found = new ArrayList<View>();
		options.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (TextView) found.get(0);
	}

	@Test
	public void dragDropSumTakesTheTwoNumbersDraggedIntoItsBoxes() {
		open("math", "qs_g2_mt_1_3001"); // _ + _ = 10 from 2,3,6,7,8
		TextView left = (TextView) activity.findViewById(R.id.dd_question_left_operand);
		TextView right = (TextView) activity.findViewById(R.id.dd_question_right_operand);
		TextView two = option("2"), six = option("6");
		drag(two, left);
		drag(six, right);
		// The option dragged into a box is left empty.
		assertEquals("", two.getText().toString());
		assertEquals(Answer.Result.FAILED, score().get(0)); // 2 + 6
		drag(option("3"), left); // a filled box takes nothing
		assertEquals("2", left.getText().toString());
		// Dragging a box back onto its emptied option clears the box, so new numbers can be
		// dropped: 3 + 7 = 10.
		drag(left, two);
		drag(right, six);
		drag(option("3"), left);
		drag(option("7"), right);
		assertEquals("3", left.getText().toString());
		assertEquals(Answer.Result.SUCCESS, score().get(0));
	}

	@Test
	public void orderingSwapsTheTileDroppedOnAnother() {
		open("math", "qs_g2_mt_7_1001"); // 7,2,5 in order: 2,5,7
		List<InterchangeableDraggableTextView> tiles = views(InterchangeableDraggableTextView.class);
		drag(tiles.get(0), tiles.get(2));
		// The list is not fetched again, yet its texts change, so tiles swap texts rather than
		// positions: dropping tile 0 on tile 2 turns 7 2 5 into 5 2 7, then tile 1 on tile 0 gives
		// 2 5 7.
		assertEquals("5 2 7", tiles.get(0).getText() + " " + tiles.get(1).getText() + " " + tiles.get(2).getText());
		assertEquals(Answer.Result.FAILED, score().get(0));
		drag(tiles.get(1), tiles.get(0));
		assertEquals(Answer.Result.SUCCESS, score().get(0));
		// The answer holds the tile texts joined by commas.
		assertEquals("2,5,7", QuestionNavigator.getQuestionList().get(0).getAllAnswers().get(0).getGivenValue());
	}

	@Test
	public void wordSearchFindsTheWordsDraggedAcrossTheGrid() {
		open("eng", "qs_g2_en_3_1001"); // 4 columns: CATQ DOGP ZXBE MNST, words CAT and DOG
		GridView grid = (GridView) activity.findViewById(R.id.wordGrid);
		StringBuilder letters = new StringBuilder();
		// Grid children are read row by row across four columns, so cells 0 to 2 spell CAT and
		// cells 4 to 6 spell DOG.
		for (int i = 0; i < grid.getChildCount(); i++) {
			letters.append(((TextView) grid.getChildAt(i)).getText());
		}
		assertEquals("CATQDOGPZXBEMNST", letters.toString());
		drag(grid.getChildAt(0), grid.getChildAt(3)); // CATQ is no word
		drag(grid.getChildAt(6), grid.getChildAt(4)); // GOD runs backwards
		// Neither wrong drag counts as an attempt: the first answer stays UNATTEMPTED, not FAILED.
		assertEquals(Answer.Result.UNATTEMPTED, score().get(0));
		drag(grid.getChildAt(0), grid.getChildAt(2));
		drag(grid.getChildAt(4), grid.getChildAt(6));
		// Cell 1, the A of CAT, turns blue once the word is found.
		assertEquals(android.graphics.Color.BLUE, ((TextView) grid.getChildAt(1)).getCurrentTextColor());
		assertEquals("[SUCCESS, SUCCESS]", score().toString());
	}

	@Test
	public void wordSearchDropsACancelledDrag() {
		open("eng", "qs_g2_en_3_1001");
		GridView grid = (GridView) activity.findViewById(R.id.wordGrid);
		// A touch down on C and a move to T, then ACTION_CANCEL instead of a lift; the 5-pixel
		// offset keeps each touch inside its cell.
		touch(MotionEvent.ACTION_DOWN, grid.getChildAt(0), 5, 5);
		touch(MotionEvent.ACTION_MOVE, grid.getChildAt(2), 5, 5);
		touch(MotionEvent.ACTION_CANCEL, grid.getChildAt(2), 5, 5);
		// The A between them stays black, so nothing was marked.
		assertEquals(android.graphics.Color.BLACK, ((TextView) grid.getChildAt(1)).getCurrentTextColor());
		drag(grid.getChildAt(4), grid.getChildAt(6)); // DOG, started on another cell
		assertEquals("[UNATTEMPTED, SUCCESS]", score().toString());
	}

	@Test
	public void crosswordIsFilledThroughItsKeyboard() {
		open("eng", "qs_g2_en_3_3001"); // CAT across; CAR and TO down
		GridView grid = (GridView) activity.findViewById(R.id.crosswordGrid);
		Keyboard keyboard = views(Keyboard.class).get(0);
		// The keyboard stays hidden until a grid cell is tapped.
		assertEquals(View.INVISIBLE, keyboard.getVisibility());
		tap(grid.getChildAt(0));
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		type(keyboard, "CXX");
		// CXX in the across word fails its first answer.
		assertEquals(Answer.Result.FAILED, score().get(0));
		tap(keyboard.findViewById(R.id.buttonDELETE)); // clears the last X and steps back
		tap(keyboard.findViewById(R.id.buttonDELETE)); // clears the other X and steps back to C
		type(keyboard, "CAT");
		// After a clue is tapped, the letters typed next fill that clue's word.
		tap(withText("1. It has four wheels"));
		type(keyboard, "CAR");
		tap(withText("2. Opposite of from"));
		type(keyboard, "TO");
		tap(keyboard.findViewById(R.id.buttonDONE));
		assertEquals(View.INVISIBLE, keyboard.getVisibility());
		assertEquals("[SUCCESS, SUCCESS, SUCCESS]", score().toString());
		// in review the clues are shown but take no taps (there is no keyboard)
		controller = Robolectric.buildActivity(WorksheetActivity.class, new Intent().putExtra("review", true).putExtra("navigation", 0)).setup();
		activity = controller.get();
		tap(withText("1. A pet that says meow"));
		assertEquals(0, views(Keyboard.class).size());
	}

	/**
	 * Each letter taps every keyboard button that shows exactly that letter; the search is limited
	 * to the keyboard, so grid cells with the same letter are never tapped.
	 */
	private void type(Keyboard keyboard, String letters) {
		for (char c : letters.toCharArray()) {
			for (Button key : views(Button.class, keyboard, new ArrayList<Button>())) {
				if (key.getText().toString().equals(String.valueOf(c))) {
					tap(key);
				}
			}
		}
	}

	@Test
	public void highlighterTakesTheLettersDraggedOver() {
		open("eng", "qs_g2_en_1_7001"); // the silent letters of "knee lamb": k and b
		HighlighterTextView tv = views(HighlighterTextView.class).get(0);
		// In "knee lamb", index 0 is k, index 1 is n and index 8 is b.
		highlight(tv, 1); // n
		assertEquals(Answer.Result.FAILED, score().get(0));
		highlight(tv, 1); // starting on a highlighted letter erases it
		highlight(tv, 0);
		highlight(tv, 8);
		assertEquals("[SUCCESS, SUCCESS]", score().toString());
	}

	/** Drags a little over the letter at index i. */
	private void highlight(TextView tv, int i) {
		// x is three pixels right of the letter's left edge and y is two pixels above the first
		// line's baseline, both relative to the view; touch turns them into window positions.
		float x = tv.getLayout().getPrimaryHorizontal(i) + 3;
		float y = tv.getLayout().getLineBaseline(0) - 2;
		touch(MotionEvent.ACTION_DOWN, tv, x, y);
		touch(MotionEvent.ACTION_MOVE, tv, x + 1, y);
		touch(MotionEvent.ACTION_UP, tv, x + 1, y);
	}
}
