/*
 * Drives WorksheetActivity under Robolectric from its launch through to the assessment screen, and
 * checks both what the student sees and what the DAOs store. Every test starts from home with a
 * selected student and opens a worksheet by intent. It then moves between screens with go(), which
 * clicks, pauses and stops the leaving screen, and builds the next screen from the intent that
 * click started, so controller and ws always hold the current screen. Answer fields are reached by
 * the plain view ids 1 and 2 in field order. The static QuestionNavigator is read to check hint
 * counts, notepad changes, started state and the session id.
 */
package com.fendarex.education.workbook.demo.worksheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.FeedbackDialog;
import com.fendarex.education.workbook.demo.main.LaunchpadActivity;
import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.main.ScreenshotDialog;
import com.fendarex.education.workbook.demo.main.SessionAssessmentActivity;
import com.fendarex.education.workbook.demo.sqlite.AssessmentSummary;
import com.fendarex.education.workbook.demo.sqlite.AssessmentSummaryDAO;
import com.fendarex.education.workbook.demo.sqlite.NotepadImage;
import com.fendarex.education.workbook.demo.sqlite.NotepadImageDAO;
import com.fendarex.education.workbook.demo.sqlite.SessionAssessment;
import com.fendarex.education.workbook.demo.sqlite.SessionAssessmentDAO;
import com.fendarex.education.workbook.demo.sqlite.SessionDAO;
import com.fendarex.education.workbook.demo.util.DrawingPanel;

import java.time.Duration;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The worksheet screen as a student reaches it from the selector: header, navigation, hints,
 * notepad, main menu, submit with its assessment and review, resume from home, and feedback.
 * Questions: qs_g2_mt_3_1001 (one field, answer 5) and qs_g2_mt_3_3001 (fields 15 and 20, two hints).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorksheetScreenTest {
	/**
	 * Both questions in this order, so the worksheet has two screens, counted 1/2 and 2/2.
	 */
	private static final String TWO = "qs_g2_mt_3_1001,qs_g2_mt_3_3001";
	/**
	 * Set before each test; the assessment summaries are later looked up under this id.
	 */
	private long studentId;
	/**
	 * Replaced by show() each time a new worksheet screen opens, so every helper acts on the
	 * latest screen.
	 */
	private ActivityController<WorksheetActivity> controller;
	private WorksheetActivity ws;

	@Before
	public void openHomeAndSelectStudent() {
		// The returned id is the student that the submitted answers are filed under in the summary
		// table.
		studentId = WorksheetKindsTypingTest.homeWithSelectedStudent();
	}

	/** Starts a worksheet the way CategorySelectorActivity does. */
	private void start(String qlist) {
		// The subject "math" is what the header shows as "Mathematics - Assorted" and what the
		// stored session reports after submit.
		show(new Intent(RuntimeEnvironment.getApplication(), WorksheetActivity.class).putExtra("subject", "math")
			.putExtra("navigation", 0).putExtra("review", false).putExtra("qlist", qlist));
	}

	private void show(Intent intent) {
		// setup() takes the activity through create, start, resume and becoming visible before any
		// view is looked up.
		controller = Robolectric.buildActivity(WorksheetActivity.class, intent).setup();
		ws = controller.get();
		// Runs the work posted to the main looper during start-up, so views and the first timer
		// state are in place before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view that starts the next worksheet screen; the leaving screen pauses first. */
	private void go(int id) {
		ws.findViewById(id).performClick();
		// Follows the real lifecycle order, in which the leaving screen pauses and stops before
		// the next screen is shown.
		controller.pause().stop();
		// getNextStartedActivity removes the intent from Robolectric's queue, so a later call sees
		// only activities started after it.
		show(shadowOf(ws).getNextStartedActivity());
	}

	private String text(int id) {
		return ((TextView) ws.findViewById(id)).getText().toString();
	}

	private void type(int id, String value) {
		((EditText) ws.findViewById(id)).setText(value);
	}

	/**
	 * Presses the given button of the newest alert dialog, then idles the looper so the work the
	 * click posted has run. The dialog is returned so its message can still be checked after it
	 * closes.
	 */
	private AlertDialog confirm(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Answers 5, then 15 and 21 (one wrong), and submits with Yes. */
	private Intent answerAndSubmit() {
		// Question 2 expects 15 and 20, so typing 21 makes exactly one of its two fields wrong,
		// while question 1 is fully right.
		start(TWO);
		type(1, "5");
		go(R.id.button_worksheet_next);
		type(1, "15");
		type(2, "21");
		ws.findViewById(R.id.button_worksheet_submit).performClick();
		assertEquals(ws.getString(R.string.worksheet_submit_confirmation), message(confirm(DialogInterface.BUTTON_POSITIVE)));
		// The intent the submit started, which the tests feed to SessionAssessmentActivity.
		return shadowOf(ws).getNextStartedActivity();
	}

	private void stroke(View panel, float y) {
		// Down, move and up share one time stamp and draw a horizontal line from x 10 to x 60 at
		// height y. The line crosses x 35, where pixel() samples.
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, y, 0));
	}

	private static int pixel(View panel, int y) {
		// Renders the panel into a fresh bitmap and reads x 35, so a test can tell a stroke's ink
		// from the background at that height.
		Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(bitmap));
		return bitmap.getPixel(35, y);
	}

	@Test
	public void aStartedWorksheetShowsSubjectCountAndARunningTimer() {
		start(TWO);
		assertEquals("Mathematics - Assorted", text(R.id.worksheet_header_subject));
		assertEquals("1/2", text(R.id.worksheet_header_qcount));
		// The first question has no Previous button.
		assertEquals(View.GONE, ws.findViewById(R.id.button_worksheet_previous).getVisibility());
		// Advancing the looper clock by 3200 ms lets the timer tick three whole seconds, so it
		// reads 00:00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		assertEquals("00:00:03", text(R.id.worksheet_header_timer));
	}

	@Test
	public void nextAndPreviousMoveBetweenQuestionsAndKeepWhatWasTyped() {
		start(TWO);
		type(1, "5");
		go(R.id.button_worksheet_next);
		assertEquals("2/2", text(R.id.worksheet_header_qcount));
		// The last question hides Next, and only Submit moves on from here.
		assertEquals(View.GONE, ws.findViewById(R.id.button_worksheet_next).getVisibility());
		type(2, "20");
		go(R.id.button_worksheet_previous);
		assertEquals("1/2", text(R.id.worksheet_header_qcount));
		// The answer typed on question 1 survives going forward and back.
		assertEquals("5", text(1));
		go(R.id.button_worksheet_next);
		assertEquals("20", text(2));
	}

	@Test
	public void theHintIconShowsTheHintsOneAfterAnother() {
		start("qs_g2_mt_3_3001");
		ws.findViewById(R.id.worksheet_header_hint).performClick();
		ViewGroup hints = (ViewGroup) ws.findViewById(R.id.hint_scroll_layout);
		assertEquals("Hint 1\nFirst take away 9 from 24.", ((TextView) hints.getChildAt(0)).getText().toString());
		// Two children: the first hint's text, and in the second slot a button that reveals the
		// next hint.
		assertEquals(2, hints.getChildCount());
		hints.getChildAt(1).performClick();
		assertEquals(2, hints.getChildCount());
		assertEquals("Hint 2\nThen add 5 to your first answer.", ((TextView) hints.getChildAt(1)).getText().toString());
		// The click swaps the button for the second hint's text, so the count stays at 2.
		assertFalse(hints.getChildAt(1) instanceof Button);
		// Both revealed hints count as used on the question.
		assertEquals(2, QuestionNavigator.getQuestionList().get(0).getUsedHintCount());
		ws.findViewById(R.id.button_worksheet_hint_close).performClick();
		assertEquals(View.GONE, ws.findViewById(R.id.worksheet_hint_layout).getVisibility());
	}

	@Test
	public void theNotepadDrawsErasesClearsAndADrawnNotepadIsStoredWithTheSession() {
		start("qs_g2_mt_3_1001");
		ws.findViewById(R.id.worksheet_header_notepad).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The drawing panel is found by its tag, searched from the window's decor view.
		View panel = ws.getWindow().getDecorView().findViewWithTag("#CANVAS");
		assertTrue(panel instanceof DrawingPanel);
		// Opening the notepad alone does not mark it modified; the first stroke does.
		assertFalse(QuestionNavigator.getQuestionList().get(0).isNotepadModified());
		stroke(panel, 20);
		assertTrue(QuestionNavigator.getQuestionList().get(0).isNotepadModified());
		// The default edit mode draws in blue.
		assertEquals(Color.BLUE, pixel(panel, 20));
		ws.findViewById(R.id.button_worksheet_notepad_erase).performClick();
		stroke(panel, 20);
		// Erase mode paints white over the earlier blue line at y 20.
		assertEquals(Color.WHITE, pixel(panel, 20));
		ws.findViewById(R.id.button_worksheet_notepad_edit).performClick();
		stroke(panel, 40);
		ws.findViewById(R.id.button_worksheet_notepad_clear).performClick();
		// Clear wipes the line drawn at y 40.
		assertEquals(Color.WHITE, pixel(panel, 40));
		// After this stroke, the line at y 60 is the only ink left when the session is stored. The
		// saved image should therefore show blue at y 60 and white at y 20.
		stroke(panel, 60);

		type(1, "5");
		ws.findViewById(R.id.button_worksheet_submit).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		NotepadImageDAO images = new NotepadImageDAO(ws);
		images.open();
		// The stored image is keyed by the finished session's id and the question id.
		NotepadImage image = images.getImage(QuestionNavigator.getSessionId(), "qs_g2_mt_3_1001");
		images.close();
		Bitmap stored = BitmapFactory.decodeByteArray(image.getImage(), 0, image.getImage().length);
		assertEquals(Color.BLUE, stored.getPixel(35, 60));
		assertEquals(Color.WHITE, stored.getPixel(35, 20));
	}

	@Test
	public void mainMenuAsksTheCancelConfirmationFirst() {
		start(TWO);
		ws.findViewById(R.id.button_worksheet_mainmenu).performClick();
		// No leaves the worksheet open and still started.
		assertEquals(ws.getString(R.string.worksheet_cancel_confirmation), message(confirm(DialogInterface.BUTTON_NEGATIVE)));
		assertNull(shadowOf(ws).getNextStartedActivity());
		assertTrue(QuestionNavigator.isStarted());
		ws.findViewById(R.id.button_worksheet_mainmenu).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		// Yes goes home and ends the started worksheet.
		assertEquals(LaunchpadActivity.class.getName(), shadowOf(ws).getNextStartedActivity().getComponent().getClassName());
		assertFalse(QuestionNavigator.isStarted());
	}

	@Test
	public void submitStoresTheSessionAndOpensTheAssessmentWithARowPerQuestion() {
		Intent next = answerAndSubmit();
		assertFalse(QuestionNavigator.isStarted());
		long sessionId = QuestionNavigator.getSessionId();
		SessionDAO sessions = new SessionDAO(ws);
		sessions.open();
		assertEquals("math", sessions.getSession(sessionId).getSubject());
		sessions.close();
		SessionAssessmentDAO answers = new SessionAssessmentDAO(ws);
		answers.open();
		List<SessionAssessment> stored = answers.getSessionAssessmentList(sessionId);
		answers.close();
		assertEquals("5", stored.get(0).getAnswer());
		// The answers of a multi-field question are stored joined by "|" in field order.
		assertEquals("15|21", stored.get(1).getAnswer());
		AssessmentSummaryDAO summaries = new AssessmentSummaryDAO(ws);
		summaries.open();
		Map<String, AssessmentSummary> map = summaries.getAssessmentSummaryMap(studentId, new String[] {"qs_g2_mt_3_3001"});
		summaries.close();
		// One right and one wrong field give question 2 one success and one fail for this student.
		assertEquals(1, map.get("qs_g2_mt_3_3001").getSuccessCount());
		assertEquals(1, map.get("qs_g2_mt_3_3001").getFailCount());

		SessionAssessmentActivity assessment = Robolectric.buildActivity(SessionAssessmentActivity.class, next).setup().get();
		String header = ((TextView) assessment.findViewById(R.id.session_assessment_header1_text)).getText().toString();
		// 67% is 2 of 3 fields right: question 1's only field plus one of question 2's two (2/3 =
		// 66.7, shown rounded).
		assertEquals(ws.getString(R.string.session_assessment_header_text1) + "Mathematics - Assorted\n"
			+ ws.getString(R.string.session_assessment_header_text2) + "67%", header);
		ListView list = (ListView) assessment.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is question 2; its "1/2" and "50%" show one of its two fields right.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("1/2", ((TextView) row.findViewById(R.id.session_assessment_answer)).getText().toString());
		assertEquals("50%", ((TextView) row.findViewById(R.id.session_assessment_percent)).getText().toString());
	}

	@Test
	public void aTappedRowOpensThatQuestionInReviewWithTheAnswersStrip() {
		Intent next = answerAndSubmit();
		SessionAssessmentActivity assessment = Robolectric.buildActivity(SessionAssessmentActivity.class, next).setup().get();
		ListView list = (ListView) assessment.findViewById(android.R.id.list);
		// Clicking row 1 opens question 2 again, this time for review.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		show(shadowOf(assessment).getNextStartedActivity());
		assertEquals("2/2", text(R.id.worksheet_header_qcount));
		// The view with id 5000 holds the answers strip, whose first child sets the typed answers
		// against the correct ones.
		assertEquals("Your answer: 15, 21\nCorrect answer: 15, 20", ((TextView) ((ViewGroup) ws.findViewById(5000)).getChildAt(0)).getText().toString());
		assertEquals(ws.getString(R.string.button_worksheet_assessment), text(R.id.button_worksheet_submit));
		// In review the answer fields cannot be edited.
		assertFalse(ws.findViewById(2).isEnabled());
		// In review the submit button is relabelled and leads back to the assessment.
		ws.findViewById(R.id.button_worksheet_submit).performClick();
		assertEquals(SessionAssessmentActivity.class.getName(), shadowOf(ws).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homesResumeButtonReopensTheStartedWorksheetAtItsQuestion() {
		start(TWO);
		go(R.id.button_worksheet_next);
		type(1, "15");
		// The screen is stopped without being finished, so QuestionNavigator still reports a
		// started worksheet, and home offers to resume it.
		controller.pause().stop();
		LaunchpadActivity home = Robolectric.buildActivity(LaunchpadActivity.class).setup().get();
		View resume = home.findViewById(R.id.incomplete_worksheet_button);
		assertEquals(View.VISIBLE, resume.getVisibility());
		resume.performClick();
		show(shadowOf(home).getNextStartedActivity());
		assertEquals("2/2", text(R.id.worksheet_header_qcount));
		// Resuming reopens question 2 with the 15 that was typed before leaving.
		assertEquals("15", text(1));
	}

	@Test
	public void feedbackOpensItsDialogAndAttachShowsTheScreenshotIcon() {
		start(TWO);
		ws.findViewById(R.id.worksheet_header_feedback).performClick();
		FeedbackDialog feedback = (FeedbackDialog) ShadowDialog.getLatestDialog();
		assertTrue(feedback.isShowing());
		ImageView attach = (ImageView) feedback.findViewById(R.id.button_attach);
		View icon = feedback.findViewById(R.id.screenshot_icon);
		assertEquals(View.GONE, icon.getVisibility());
		attach.performClick();
		// Attaching shows a toast and swaps the attach button for the screenshot icon.
		assertEquals("Screenshot attached.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, attach.getVisibility());
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		ScreenshotDialog preview = (ScreenshotDialog) ShadowDialog.getLatestDialog();
		// The preview dialog shows the captured screenshot.
		assertNotNull(((ImageView) preview.findViewById(R.id.screenshot_image)).getDrawable());
		// Remove closes the preview and swaps the icon back for the attach button.
		preview.findViewById(R.id.button_remove).performClick();
		assertFalse(preview.isShowing());
		assertEquals(View.VISIBLE, attach.getVisibility());
		assertEquals(View.GONE, icon.getVisibility());
	}
}
