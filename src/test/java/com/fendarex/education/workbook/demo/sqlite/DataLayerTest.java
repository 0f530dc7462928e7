/*
 * Drives the SQLite data layer against a real database under Robolectric: students are created,
 * changed and deleted through StudentDAO, and sessions are stored by SessionDAO.saveNewAssessment
 * together with their answer rows, notepad images, per-question summaries and one dated summary.
 * The save helper builds one row of each kind for a single question, so the other DAOs can check
 * what one call wrote. Every DAO here is opened on the activity that setUp builds fresh for each
 * test, and none is closed. The last test reads the property files through TestVentureUtility
 * instead of the database.
 */
package com.fendarex.education.workbook.demo.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendarex.education.workbook.demo.util.QuestionCategory;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class DataLayerTest {
	/**
	 * Context for every DAO and for TestVentureUtility; it is rebuilt before each test.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Initialised on the new activity before each test, so every test, including the property
		// readers at the end, starts from it.
		TestVentureUtility.init(activity);
	}

	/**
	 * open() is called before returning, as every DAO in these tests is opened before its first
	 * query; callers never close it.
	 */
	private StudentDAO students() {
		StudentDAO dao = new StudentDAO(activity);
		dao.open();
		return dao;
	}

	/**
	 * Saves one session for the student with a single answer of "5", a three-byte image, one
	 * summary and one dated summary, all for questionId. It returns the new session id, or 0 when
	 * the save fails. The summary and the dated row get the same counts, so save(id, day(1), q,
	 * "addition", 3, 1) records 3 successes and 1 failure in both.
	 */
	private long save(long studentId, Date start, String questionId, String category, int success, int fail) {
		SessionDAO dao = new SessionDAO(activity);
		dao.open();
		AssessmentSummary summary = new AssessmentSummary();
		summary.setStudentId(studentId);
		summary.setQuestionId(questionId);
		summary.setSubject("math");
		summary.setCategory(category);
		summary.setSuccessCount(success);
		summary.setFailCount(fail);
		AssessmentSummaryChrono chrono = new AssessmentSummaryChrono();
		chrono.setStudentId(studentId);
		chrono.setSubject("math");
		chrono.setAssessmentDate(start);
		chrono.setSuccessCount(success);
		chrono.setFailCount(fail);
		NotepadImage image = new NotepadImage();
		image.setQuestionId(questionId);
		image.setImage(new byte[] {1, 2, 3});
		SessionAssessment answer = new SessionAssessment(0, questionId, "5", (short) 1);
		return dao.saveNewAssessment(new Session(1, studentId, "math", 1, 1, start, 60),
				new SessionAssessment[] {answer}, Collections.singletonList(image),
				new AssessmentSummary[] {summary}, chrono);
	}

	/**
	 * Gives 10:00:00 on the given day. Calendar.set leaves the current milliseconds in place, so
	 * they are zeroed: two calls for the same day are then equal, and dates used as keys differ
	 * only by day.
	 */
	private static Date day(int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MARCH, dayOfMonth, 10, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	@Test
	public void studentIsCreatedReadUpdatedAndDeleted() {
		StudentDAO dao = students();
		Student created = dao.createStudent("Ann", "India", "Karnataka", "Grade 2");
		assertEquals("Ann", dao.getStudent(created.getId()).getName());

		dao.updateStudent(created.getId(), "Anna", "Singapore", "Singapore", "Grade 3");
		Student updated = dao.getStudent(created.getId());
		assertEquals(Arrays.asList("Anna", "Singapore", "Singapore", "Grade 3"),
				Arrays.asList(updated.getName(), updated.getCountry(), updated.getState(), updated.getGrade()));
		assertEquals(1, dao.getAllStudents().size());

		dao.deleteStudent(updated);
		// Deletion takes the Student object, and afterwards getStudent returns null for its id.
		assertNull(dao.getStudent(created.getId()));
		assertEquals(0, dao.getStudentCount());
	}

	@Test
	public void sessionIsStoredWithItsRowsAndSixthSessionDropsTheOldest() {
		// Another student's session is saved first, so the prune below can be shown to leave other
		// students' sessions alone.
		long otherId = students().createStudent("Ann", "India", "Karnataka", "Grade 2").getId();
		long othersFirst = save(otherId, day(1), "qs_g2_mt_1_1001", "addition", 1, 0);
		long studentId = students().createStudent("Ben", "India", "Karnataka", "Grade 2").getId();
		long first = save(studentId, day(1), "qs_g2_mt_1_1001", "addition", 1, 0);

		SessionDAO sessions = new SessionDAO(activity);
		sessions.open();
		assertEquals(studentId, sessions.getSession(first).getStudentId());
		SessionAssessmentDAO answers = new SessionAssessmentDAO(activity);
		answers.open();
		assertEquals("5", answers.getSessionAssessmentList(first).get(0).getAnswer());
		NotepadImageDAO images = new NotepadImageDAO(activity);
		images.open();
		assertEquals(3, images.getImage(first, "qs_g2_mt_1_1001").getImage().length);
		AssessmentSummaryDAO summaries = new AssessmentSummaryDAO(activity);
		summaries.open();
		assertNotNull(summaries.getAssessmentSummaryMap(studentId, new String[] {"qs_g2_mt_1_1001"}).get("qs_g2_mt_1_1001"));

		// Five more saves on later days make six sessions for this student; only five stay, and
		// the one saved first is the one removed.
		for (int i = 2; i <= 6; i++) {
			save(studentId, day(i), "qs_g2_mt_1_1001", "addition", 1, 0);
		}
		List<Session> left = sessions.getSessionList(studentId);
		assertEquals(5, left.size());
		assertNull(sessions.getSession(first));
		// The dropped session's answers go with it.
		assertTrue(answers.getSessionAssessmentList(first).isEmpty());
		assertNotNull(sessions.getSession(othersFirst));
	}

	@Test
	public void aFailedChildInsertRollsTheSessionBackAndReturnsNoId() {
		long studentId = students().createStudent("Eve", "India", "Karnataka", "Grade 2").getId();
		SessionDAO sessions = new SessionDAO(activity);
		sessions.open();
		// The null answer makes the answer row fail to insert; the 0 return and the empty session
		// list show that the session row written before it is not kept either.
		SessionAssessment unanswerable = new SessionAssessment(0, "qs_g2_mt_1_1001", null, (short) 0);
		assertEquals(0, sessions.saveNewAssessment(new Session(1, studentId, "math", 1, 1, day(1), 60),
				new SessionAssessment[] {unanswerable}, new ArrayList<NotepadImage>(), null, null));
		assertTrue(sessions.getSessionList(studentId).isEmpty());
	}

	@Test
	public void deletingStudentRemovesSessionsAndSummaries() {
		StudentDAO dao = students();
		Student student = dao.createStudent("Cat", "India", "Karnataka", "Grade 2");
		long sessionId = save(student.getId(), day(1), "qs_g2_mt_1_1001", "addition", 1, 0);

		dao.deleteStudent(student);
		SessionDAO sessions = new SessionDAO(activity);
		sessions.open();
		// Deleting the student also removes its session and its summaries, so the score map comes
		// back empty.
		assertNull(sessions.getSession(sessionId));
		AssessmentSummaryDAO summaries = new AssessmentSummaryDAO(activity);
		summaries.open();
		assertTrue(summaries.getScore(student.getId(), "math").isEmpty());
	}

	@Test
	public void scoresArePercentPerCategoryAndPerDate() {
		long studentId = students().createStudent("Dan", "India", "Karnataka", "Grade 2").getId();
		// Worked scores: addition has 3 successes out of 4 answers, so 75 percent; subtraction has
		// 1 out of 2, so 50. Each save is on its own day, so the dated map has two keys.
		save(studentId, day(1), "qs_g2_mt_1_1001", "addition", 3, 1);
		save(studentId, day(2), "qs_g2_mt_2_1001", "subtraction", 1, 1);

		AssessmentSummaryDAO summaries = new AssessmentSummaryDAO(activity);
		summaries.open();
		Map<String, Short> byCategory = summaries.getScore(studentId, "math");
		assertEquals(Short.valueOf((short) 75), byCategory.get("addition"));
		assertEquals(Short.valueOf((short) 50), byCategory.get("subtraction"));
		// A subject with no rows gives an empty map, not null.
		assertTrue(summaries.getScore(studentId, "eng").isEmpty());

		AssessmentSummaryChronoDAO chrono = new AssessmentSummaryChronoDAO(activity);
		chrono.open();
		Map<Date, Short> byDate = chrono.getScore(studentId, "math");
		assertEquals(2, byDate.size());
		assertTrue(byDate.containsValue((short) 75) && byDate.containsValue((short) 50));
	}

	@Test
	public void propertyReadersKeepFileOrderAndCountDays() {
		List<String> ids = new ArrayList<String>();
		for (QuestionCategory category : TestVentureUtility.getQuestionCategories("eng", 1)) {
			ids.add(category.getId());
		}
		// Categories come back in the order the property file lists them, and the country map
		// keeps its keys in file order too.
		assertEquals(Arrays.asList("language", "grammar", "spelling", "vocabulary", "reading"), ids);
		assertEquals(new ArrayList<String>(TestVentureUtility.getCountryStateMap().keySet()),
				Arrays.asList("India", "United States", "Singapore"));
		assertEquals("Singapore", TestVentureUtility.getCountryStateMap().get("Singapore")[0]);
		assertTrue(TestVentureUtility.getDayCount("math") > 0);
	}
}
