/*
 * Drives the history screens end to end on a landscape phone through Robolectric, against a real
 * database filled by the same saves a submitted worksheet makes. Setup clears QuestionNavigator's
 * started flag and the static comparative data, builds home, selects a student through shared
 * preferences and submits three worksheets. Each test walks from screen to screen by taking the
 * intent the last activity started and building it, draining the main looper after every click.
 * Charts are drawn into a bitmap canvas and checked by the rectangles, circles, paths and texts
 * the legacy canvas shadow recorded. The comparison tests run a local HTTP server over a folder of
 * files and poll until the region dialog closes.
 */
package com.fendarex.education.workbook.demo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.sqlite.AssessmentSummary;
import com.fendarex.education.workbook.demo.sqlite.AssessmentSummaryChrono;
import com.fendarex.education.workbook.demo.sqlite.NotepadImage;
import com.fendarex.education.workbook.demo.sqlite.Session;
import com.fendarex.education.workbook.demo.sqlite.SessionAssessment;
import com.fendarex.education.workbook.demo.sqlite.SessionDAO;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;
import com.fendarex.education.workbook.demo.worksheet.WorksheetActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/**
 * History on a phone: from the home screen's History button to the session grid, a past session's
 * assessment, and the charts by category (with the region comparison) and by day. The student has
 * submitted three worksheets: math day 1 (addition 1 of 2), math day 2 (date and time 3 of 4) and,
 * newest, English day 1 (language 1 of 1). Charts are read from what they draw (legacy graphics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HistoryTest {
	/**
	 * Paint colours compared exactly, alpha included, against recorded paints: the math series,
	 * the English series and the comparison line.
	 */
	static final int MATH = 0xFF3366FF;
	static final int ENGLISH = 0xFF20B2AA;
	static final int COMPARISON = 0xFF000000;
	protected LaunchpadActivity home;
	protected long studentId;
	/**
	 * Created only by serveWebFolder and stopped after each test, which frees the port for the
	 * next test.
	 */
	private HttpServer server;
	/**
	 * A relative path, resolved against the working directory. A test may point it at a missing
	 * folder before serving, so that every request gets 404.
	 */
	private String webRoot = "stubs/web";

	@Before
	public void studentWithThreeWorksheets() throws Exception {
		// Static state survives between tests in the same JVM. A leftover started flag would make
		// a session click ask first, and comparison data from an earlier test would still be
		// present.
		QuestionNavigator.setStarted(false);
		TestVentureAppContext.getCompData().getCompDataCountry().clear();
		TestVentureAppContext.getCompData().getCompDataState().clear();
		home = Robolectric.buildActivity(LaunchpadActivity.class).setup().get();
		// The student must be selected before any submit, since submit reads studentId from this
		// field.
		studentId = selectStudent("Asha", "India", "Karnataka", "Grade 2");
		// The success and fail counts set the category percentages. Addition 1 of 2 gives 50, date
		// and time 3 of 4 gives 75, and language 1 of 1 gives 100; the chart tests look for these
		// as drawn texts.
		submit("math", 1, "2024-01-10", "addition", 1, 1);
		submit("math", 2, "2024-01-11", "datetime", 3, 1);
		submit("eng", 1, "2024-01-12", "language", 1, 0);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Creates the student row and stores its id under student_id in the app's preference file,
	 * which is how the app reads the selected student. A later call replaces the selection.
	 */
	long selectStudent(String name, String country, String state, String grade) {
		StudentDAO dao = new StudentDAO(home);
		dao.open();
		long id = dao.createStudent(name, country, state, grade).getId();
		dao.close();
		home.getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).edit().putLong("student_id", id).commit();
		return id;
	}

	/** Saves a submitted day worksheet as BaseWorksheet does: session, answers and both summaries. */
	void submit(String subject, int day, String date, String category, int success, int fail, String... given) throws Exception {
		// Question ids come from the properties entry named like math.day2, split on commas. The
		// first id becomes the summary's question id, and every id gets an answer taken in order
		// from given, blank once given runs out. For example, the header test passes one string,
		// so its first question gets jumps,swims and the rest stay empty.
		String[] ids = TestVentureUtility.getProperties(subject + ".day" + day).split(",");
		SessionAssessment[] answers = new SessionAssessment[ids.length];
		for (int i = 0; i < ids.length; i++) {
			answers[i] = new SessionAssessment(0, ids[i], i < given.length ? given[i] : "", (short) 0);
		}
		AssessmentSummary summary = new AssessmentSummary();
		summary.setStudentId(studentId);
		summary.setQuestionId(ids[0]);
		summary.setSubject(subject);
		summary.setCategory(category);
		summary.setSuccessCount(success);
		summary.setFailCount(fail);
		AssessmentSummaryChrono chrono = new AssessmentSummaryChrono();
		chrono.setStudentId(studentId);
		chrono.setSubject(subject);
		// Parsed with no time of day, so the session and the chronological summary carry midnight
		// of that day in the default zone.
		chrono.setAssessmentDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		chrono.setSuccessCount(success);
		chrono.setFailCount(fail);
		SessionDAO dao = new SessionDAO(home);
		dao.open();
		// Everything is stored through one saveNewAssessment call, with no notepad images.
		dao.saveNewAssessment(new Session(1, studentId, subject, 1, day, chrono.getAssessmentDate(), 60), answers,
				new ArrayList<NotepadImage>(), new AssessmentSummary[] { summary }, chrono);
		dao.close();
	}

	/**
	 * Runs every task queued on the main looper, such as posted fragment transactions, toasts and
	 * results handed back from background work.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getNextStartedActivity consumes the intent, so each started activity can be taken only once.
	 * The assertion fails if the last start was another class, and a missing intent fails with a
	 * NullPointerException.
	 */
	static <T extends Activity> T start(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * performClick returns false when the view has no click listener, so the assertion also proves
	 * the view is wired.
	 */
	static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	/** Draws the chart shown in the layout container and returns what it drew. */
	static ShadowLegacyCanvas drawChart(Activity activity, int container) {
		View chart = ((ViewGroup) activity.findViewById(container)).getChildAt(0);
		assertTrue(chart instanceof GraphicalView);
		// The bitmap takes the chart's laid-out size, so the activity must already be set up and
		// laid out; createBitmap rejects a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		// The shadow keeps every draw call made on this canvas.
		return (ShadowLegacyCanvas) Shadow.extract(canvas);
	}

	/**
	 * Keeps only rectangles whose paint colour equals the given one, dropping rectangles drawn in
	 * other colours.
	 */
	static List<ShadowCanvas.RectPaintHistoryEvent> bars(ShadowLegacyCanvas canvas, int color) {
		List<ShadowCanvas.RectPaintHistoryEvent> bars = new ArrayList<ShadowCanvas.RectPaintHistoryEvent>();
		for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
			if (canvas.getDrawnRect(i).paint.getColor() == color) {
				bars.add(canvas.getDrawnRect(i));
			}
		}
		return bars;
	}

	/** The marks of the line points, in drawing order (their paint is not kept, so not their colour). */
	static List<ShadowCanvas.CirclePaintHistoryEvent> points(ShadowLegacyCanvas canvas) {
		List<ShadowCanvas.CirclePaintHistoryEvent> points = new ArrayList<ShadowCanvas.CirclePaintHistoryEvent>();
		for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
			points.add(canvas.getDrawnCircle(i));
		}
		return points;
	}

	/**
	 * Every string drawn on the canvas, such as value labels and category codes, in drawing order.
	 */
	static List<String> texts(ShadowLegacyCanvas canvas) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/**
	 * A down and an up 50 ms apart at the same point, which the chart reads as a tap. Idling
	 * afterwards lets the resulting toast be posted.
	 */
	static void tap(Activity activity, int container, float x, float y) {
		View chart = ((ViewGroup) activity.findViewById(container)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Uses home's History handler and takes the menu activity it starts, so setup must already
	 * have run.
	 */
	HistoricalAnalysisMenuActivity openHistory() {
		home.onClickHistAnalysis(null);
		return start(home, HistoricalAnalysisMenuActivity.class);
	}

	PerformanceByCategoryActivity openPerformanceByCategory() {
		HistoricalAnalysisMenuActivity menu = openHistory();
		click(menu, R.id.hist_analysis_perf_cat);
		return start(menu, PerformanceByCategoryActivity.class);
	}

	@Test
	public void historyShowsACellPerSessionNewestFirst() {
		HistoricalAnalysisMenuActivity menu = openHistory();
		GridView grid = (GridView) menu.findViewById(R.id.imageGrid);
		// One cell per submitted session. Index 0 is the newest, English, and index 1 is math day
		// 2.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("eng", ((Session) grid.getAdapter().getItem(0)).getSubject());
		assertEquals(2, ((Session) grid.getAdapter().getItem(1)).getDayNum());
		assertEquals(View.GONE, menu.findViewById(R.id.hist_analysis_no_session).getVisibility());
	}

	@Test
	public void historyWithoutSessionsShowsTheNoSessionText() {
		// Switches to a new student with no sessions, so the menu shows its no-session text and
		// never sets a grid adapter.
		selectStudent("Ben", "India", "Karnataka", "Grade 2");
		HistoricalAnalysisMenuActivity menu = openHistory();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.hist_analysis_no_session).getVisibility());
		assertNull(((GridView) menu.findViewById(R.id.imageGrid)).getAdapter());
	}

	@Test
	public void aSessionCellOpensItsAssessmentWhoseRowsReviewItsQuestions() {
		HistoricalAnalysisMenuActivity menu = openHistory();
		GridView grid = (GridView) menu.findViewById(R.id.imageGrid);
		// Cell 1 is math day 2. Its row 2 opens question index 3, and the review intent is built
		// into a WorksheetActivity to check that the index is applied on setup.
		grid.performItemClick(null, 1, 1);
		SessionAssessmentActivity assessment = start(menu, SessionAssessmentActivity.class);
		ListView rows = (ListView) assessment.findViewById(android.R.id.list);
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("math", QuestionNavigator.getSubject());
		rows.performItemClick(null, 2, 2);
		Intent review = shadowOf(assessment).getNextStartedActivity();
		assertEquals(WorksheetActivity.class.getName(), review.getComponent().getClassName());
		assertTrue(review.getBooleanExtra("review", false));
		Robolectric.buildActivity(WorksheetActivity.class, review).setup();
		assertEquals(3, QuestionNavigator.getCurrentQuestionIndex());
	}

	@Test
	public void theAssessmentHeaderCountsTheRightItemsOfAListAnswer() throws Exception {
		// A fourth session, saved last, so it becomes cell 0.
		submit("eng", 3, "2024-01-13", "grammar", 2, 0, "jumps,swims");
		HistoricalAnalysisMenuActivity menu = openHistory();
		((GridView) menu.findViewById(R.id.imageGrid)).performItemClick(null, 0, 0);
		SessionAssessmentActivity assessment = start(menu, SessionAssessmentActivity.class);
		String header = ((TextView) assessment.findViewById(R.id.session_assessment_header1_text)).getText().toString();
		// 2 of the 7 items: both of the list answer, none of the two blank questions
		assertTrue(header, header.endsWith(" 29%"));
	}

	@Test
	public void aSessionCellAsksBeforeDiscardingAWorksheetInProgress() {
		HistoricalAnalysisMenuActivity menu = openHistory();
		// With a worksheet marked as started, the click must ask first. No activity starts until
		// the dialog's positive button is pressed.
		QuestionNavigator.setStarted(true);
		((GridView) menu.findViewById(R.id.imageGrid)).performItemClick(null, 0, 0);
		assertNull(shadowOf(menu).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		start(menu, SessionAssessmentActivity.class);
	}

	@Test
	public void performanceByCategoryChartsThePercentPerCategoryAndABarTapToastsIt() {
		PerformanceByCategoryActivity chart = openPerformanceByCategory();
		ShadowLegacyCanvas drawn = drawChart(chart, R.id.perf_cat_chart_layout);
		List<ShadowCanvas.RectPaintHistoryEvent> bars = bars(drawn, MATH);
		// Twelve math bars, one per math category, even though only two categories have results.
		assertEquals(12, bars.size());
		assertTrue(texts(drawn).containsAll(Arrays.asList("50", "75", "ADD", "D&T")));
		// No circles are drawn yet, because there is no comparison line.
		assertTrue(points(drawn).isEmpty());
		// Tapping the centre of the first bar, addition at 50, shows that score as a toast.
		tap(chart, R.id.perf_cat_chart_layout, bars.get(0).rect.centerX(), bars.get(0).rect.centerY());
		assertEquals("Your Score: 50", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void englishSwitchesTheChartToEnglishCategories() {
		PerformanceByCategoryActivity math = openPerformanceByCategory();
		click(math, R.id.radio_english);
		// The subject switch starts a new activity with subject eng in its extras. The only
		// English result, language 1 of 1, is drawn as 100.
		PerformanceByCategoryActivity english = start(math, PerformanceByCategoryActivity.class);
		assertEquals("eng", english.getIntent().getStringExtra("subject"));
		ShadowLegacyCanvas drawn = drawChart(english, R.id.perf_cat_chart_layout);
		assertEquals(5, bars(drawn, ENGLISH).size());
		assertTrue(texts(drawn).contains("100"));
	}

	@Test
	public void theLegendListsTheCategoriesOfTheSubject() {
		PerformanceByCategoryActivity chart = openPerformanceByCategory();
		click(chart, R.id.button_legend);
		TableLayout table = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.legend_table);
		// One table row per math category, matching the twelve bars.
		assertEquals(12, table.getChildCount());
		String first = ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString();
		assertTrue(first, first.startsWith("ADD") && first.endsWith("Addition"));
	}

	Dialog openRegionDialog(Activity chart) {
		click(chart, R.id.radio_region);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theRegionDialogKeepsItsThreeSettings() {
		PerformanceByCategoryActivity chart = openPerformanceByCategory();
		Dialog dialog = openRegionDialog(chart);
		RadioButton state = (RadioButton) dialog.findViewById(R.id.radio_state);
		// The state choice stays disabled until the region checkbox is ticked.
		assertFalse(state.isEnabled());
		((CheckBox) dialog.findViewById(R.id.checkbox_region)).setChecked(true);
		assertTrue(state.isEnabled());
		state.setChecked(true);
		((CheckBox) dialog.findViewById(R.id.checkbox_region_value)).setChecked(true);
		dialog.dismiss();

		// The dialog opened by the second click must show all three choices as they were left.
		Dialog again = openRegionDialog(chart);
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_region)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.radio_state)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_region_value)).isChecked());
	}

	/** Serves the stand-in web folder on comp_data_url's port, waiting while another test holds it. */
	void serveWebFolder() throws Exception {
		// Tries to bind the port up to 81 times, 250 ms apart (about 20 seconds), because another
		// test may be serving on it. The BindException is rethrown on the last try.
		for (int attempt = 0; server == null; attempt++) {
			try {
				server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
			} catch (BindException e) {
				if (attempt == 80) {
					throw e;
				}
				Thread.sleep(250);
			}
		}
		server.createContext("/", exchange -> {
			// The request path is joined to webRoot as it is.
			File file = new File(webRoot, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A missing file gets 404. A length of -1 tells HttpServer there is no body, so the
			// write that follows sends nothing.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/** Turns the comparison on and presses OK; the download runs in the background. */
	Dialog compareAndPressOk(Activity chart) throws Exception {
		serveWebFolder();
		Dialog dialog = openRegionDialog(chart);
		((CheckBox) dialog.findViewById(R.id.checkbox_region)).setChecked(true);
		dialog.findViewById(R.id.button_region_ok).performClick();
		// Polls up to 400 times at 25 ms each (about 10 seconds), draining the main looper each
		// time so the download's result can close the dialog. The dialog is returned still showing
		// if that never happens.
		for (int i = 0; i < 400 && dialog.isShowing(); i++) {
			Thread.sleep(25);
			idle();
		}
		return dialog;
	}

	@Test
	public void okFetchesTheComparativeDataAndTheChartGainsTheComparisonLine() throws Exception {
		PerformanceByCategoryActivity chart = openPerformanceByCategory();
		compareAndPressOk(chart);
		// After a successful OK the chart activity starts again, now with the comparison data.
		PerformanceByCategoryActivity compared = start(chart, PerformanceByCategoryActivity.class);
		ShadowLegacyCanvas drawn = drawChart(compared, R.id.perf_cat_chart_layout);
		assertEquals(12, bars(drawn, MATH).size());
		// India, Grade 2, math: addition 82 ... graph 84, joined by one black line
		assertEquals(1, drawn.getPathPaintHistoryCount());
		// Exactly one path, in COMPARISON's colour, with one circle per category (twelve). The
		// country values are kept in the static app context under keys like math.addition.
		assertEquals(COMPARISON, drawn.getDrawnPathPaint(0).getColor());
		assertEquals(12, points(drawn).size());
		assertEquals(82, (int) TestVentureAppContext.getCompData().getCompDataCountry().get("math.addition"));
		// No student selected any more (as after deleting its profile): nothing is downloaded, the recent data stays
		home.getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).edit().remove("student_id").commit();
		stopServer();
		// Clearing server lets compareAndPressOk serve again. The activity is still expected to
		// start again after OK.
		server = null;
		compareAndPressOk(compared);
		start(compared, PerformanceByCategoryActivity.class);
	}

	@Test
	public void okWithoutDataForTheCountryToastsThatThereIsNotEnough() throws Exception {
		PerformanceByCategoryActivity chart = openPerformanceByCategory();
		// The selection changes after the chart opened, to a student whose country has no served
		// data. OK then starts the chart again with the not-enough-data toast and no comparison
		// path.
		selectStudent("Chloe", "Canada", "Ontario", "Grade 2");
		compareAndPressOk(chart);
		PerformanceByCategoryActivity compared = start(chart, PerformanceByCategoryActivity.class);
		assertEquals("There is not enough comparative data available for your country.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, drawChart(compared, R.id.perf_cat_chart_layout).getPathPaintHistoryCount());
	}

	@Test
	public void okToastsWhenTheComparativeDataCannotBeFetched() throws Exception {
		// A missing folder makes every request return 404. The dialog then closes, no activity
		// starts and the connection toast is shown.
		webRoot = "stubs/no-such-folder";
		PerformanceByCategoryActivity chart = openPerformanceByCategory();
		Dialog dialog = compareAndPressOk(chart);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(chart).getNextStartedActivity());
		assertEquals("Unable to fetch comparative data. Please check your internet connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void performanceByDayChartsOneLinePerSubjectOverTheDatesWorked() {
		HistoricalAnalysisMenuActivity menu = openHistory();
		click(menu, R.id.hist_analysis_perf_day);
		PerformanceByDayActivity chart = start(menu, PerformanceByDayActivity.class);
		ShadowLegacyCanvas drawn = drawChart(chart, R.id.perf_day_chart_layout);
		// One path per subject, math drawn before English. There are three circles for three
		// sessions: math's 50 and 75, and English's 100.
		assertEquals(2, drawn.getPathPaintHistoryCount());
		assertEquals(MATH, drawn.getDrawnPathPaint(0).getColor());
		assertEquals(ENGLISH, drawn.getDrawnPathPaint(1).getColor());
		List<ShadowCanvas.CirclePaintHistoryEvent> points = points(drawn);
		assertEquals(3, points.size());
		// math: 10 January (50%) left of and lower than 11 January (75%)
		assertTrue(points.get(0).centerX < points.get(1).centerX && points.get(0).centerY > points.get(1).centerY);
		assertTrue(texts(drawn).contains("2024/01/11"));
	}
}
