/*
 * Checks the three kinds of mail the app sends, using a GreenMail SMTP server started on localhost
 * port 3025 for each test and reading what it received. Feedback is sent from a worksheet's dialog
 * and crash reports go through ACRA's reporter. Submitted results are sent by a thread named
 * ComparativeAnalyzerThread when home starts. Sending happens off the main thread, so tests poll
 * for mail while draining the main looper. They also wait for upload threads before the server
 * stops, so a late send cannot land in the next test's server.
 */
package com.fendarex.education.workbook.demo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.sqlite.AssessmentSummary;
import com.fendarex.education.workbook.demo.sqlite.NotepadImage;
import com.fendarex.education.workbook.demo.sqlite.Session;
import com.fendarex.education.workbook.demo.sqlite.SessionAssessment;
import com.fendarex.education.workbook.demo.sqlite.SessionDAO;
import com.fendarex.education.workbook.demo.sqlite.Student;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;
import com.fendarex.education.workbook.demo.util.Installation;
import com.fendarex.education.workbook.demo.worksheet.WorksheetActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** Question feedback, crash reports and the results upload, mailed to GreenMail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MailTest {
	private GreenMail greenMail;

	@Before
	public void startSmtp() {
		greenMail = new GreenMail(new ServerSetup(3025, "localhost", "smtp"));
		// Adds a GreenMail account for the sending address, with its login and password.
		greenMail.setUser("workbook@localhost", "workbook@localhost", "workbook");
		greenMail.start();
	}

	@After
	public void stopSmtp() throws Exception {
		// Uploads started by home may still be sending. Joining them first keeps their mail from
		// failing against a stopped server or reaching the next test's server.
		joinUploads();
		greenMail.stop();
	}

	private LaunchpadActivity startHome() {
		return Robolectric.buildActivity(LaunchpadActivity.class).setup().get();
	}

	/**
	 * Polls up to 200 times at 50 ms each (about 10 seconds), draining the main looper between
	 * checks. It fails unless exactly count mails arrived, so extra mail fails too.
	 */
	private MimeMessage[] awaitMails(int count) throws Exception {
		for (int i = 0; i < 200 && greenMail.getReceivedMessages().length < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(count, greenMail.getReceivedMessages().length);
		return greenMail.getReceivedMessages();
	}

	/**
	 * Waits up to 20 seconds for each live thread with that name; threads that have already ended
	 * are not found.
	 */
	private static void joinUploads() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("ComparativeAnalyzerThread".equals(t.getName())) {
				t.join(20000);
			}
		}
	}

	private FeedbackDialog openFeedback(WorksheetActivity worksheet) {
		worksheet.findViewById(R.id.worksheet_header_feedback).performClick();
		// The feedback button shows a FeedbackDialog, which Robolectric tracks as the latest
		// dialog.
		return (FeedbackDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void questionFeedbackIsMailedWithHeaderAndScreenshot() throws Exception {
		startHome();
		// The intent DaySelectorActivity starts day 1 of math with
		Intent day = new Intent(RuntimeEnvironment.getApplication(), WorksheetActivity.class)
				.putExtra("subject", "math").putExtra("dayNum", 1).putExtra("navigation", 0).putExtra("review", false);
		WorksheetActivity worksheet = Robolectric.buildActivity(WorksheetActivity.class, day).setup().get();

		FeedbackDialog dialog = openFeedback(worksheet);
		dialog.findViewById(R.id.button_send).performClick();
		// Empty text is refused with a toast, and the dialog stays open.
		assertEquals("Please write some feedback before sending.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((TextView) dialog.findViewById(R.id.feedback_text)).setText("The answer key looks wrong.");
		dialog.findViewById(R.id.button_send).performClick();
		MimeMessage mail = awaitMails(1)[0];
		assertEquals("Question Feedback", mail.getSubject());
		assertEquals("questions@localhost", mail.getAllRecipients()[0].toString());
		assertEquals("workbook@localhost", mail.getFrom()[0].toString());
		Context context = worksheet.getApplicationContext();
		String body = GreenMailUtil.getBody(mail).replace("\r\n", "\n");
		// The body is a line of asterisks, the current question id, the installation id, further
		// lines including the package name, another line of asterisks, a blank line, then the
		// text.
		assertTrue(body, body.startsWith("*********************\nqs_g2_mt_1_1001\n" + Installation.id(context) + "\n"));
		assertTrue(body, body.contains("\n" + context.getPackageName() + "\n"));
		assertTrue(body, body.endsWith("*********************\n\nThe answer key looks wrong."));

		dialog = openFeedback(worksheet);
		// Attach makes the next send multipart: the text part first, then a PNG of the window
		// whose width equals the decor view's width.
		dialog.findViewById(R.id.button_attach).performClick();
		((TextView) dialog.findViewById(R.id.feedback_text)).setText("See the picture.");
		dialog.findViewById(R.id.button_send).performClick();
		mail = awaitMails(2)[1];
		assertEquals("Question Feedback with Screenshot", mail.getSubject());
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		assertTrue(parts.getBodyPart(0).getContent().toString().endsWith("See the picture."));
		assertTrue(parts.getBodyPart(1).getContentType().startsWith("image/png"));
		Bitmap screenshot = BitmapFactory.decodeStream(parts.getBodyPart(1).getInputStream());
		assertEquals(worksheet.getWindow().getDecorView().getWidth(), screenshot.getWidth());
	}

	@Test
	public void crashHandedToAcraIsMailedAsCrashReport() throws Exception {
		startHome();
		// handleSilentException reports without ending the process. The report arrives as mail
		// with the exception line in its body.
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("worksheet broke"));
		MimeMessage mail = awaitMails(1)[0];
		assertEquals("Crash Report", mail.getSubject());
		assertEquals("crashes@localhost", mail.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mail).contains("java.lang.IllegalStateException: worksheet broke"));
	}

	@Test
	public void aCrashReportThatCouldNotBeMailedGoesWithTheNextOne() throws Exception {
		startHome();
		// With the server stopped, the first report cannot be sent. Joining ACRA's send worker
		// lets that attempt end before the server comes back.
		greenMail.stop();
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("while offline"));
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("org.acra.SendWorker".equals(t.getClass().getName())) {
				t.join(20000);
			}
		}
		// startSmtp replaces greenMail with a new server instance.
		startSmtp();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // reports are named by their time
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("back online"));
		// Both reports arrive, the earlier unsent one first.
		assertTrue(GreenMailUtil.getBody(awaitMails(2)[0]).contains("java.lang.IllegalStateException: while offline"));
	}

	@Test
	public void submittedResultsAreUploadedOnceAtNextStart() throws Exception {
		Context context = startHome().getApplicationContext();
		// Lets the upload from the first start finish while no results exist, so it cannot count
		// toward the mails below.
		joinUploads();
		StudentDAO studentDAO = new StudentDAO(context);
		studentDAO.open();
		Student student = studentDAO.createStudent("Asha", "India", "Karnataka", "Grade 2");
		studentDAO.close();

		// What a submitted worksheet stores: the session and the student's answer totals
		AssessmentSummary summary = new AssessmentSummary();
		summary.setStudentId(student.getId());
		summary.setQuestionId("qs_g2_mt_1_1001");
		summary.setSubject("math");
		summary.setCategory("addition");
		summary.setSuccessCount(2);
		summary.setFailCount(1);
		SessionDAO sessionDAO = new SessionDAO(context);
		sessionDAO.open();
		// A session with no answers and no chronological summary, only the totals of 2 right and 1
		// wrong.
		sessionDAO.saveNewAssessment(new Session(1, student.getId(), "math", 1, 1, new Date(), 60),
				new SessionAssessment[0], new ArrayList<NotepadImage>(), new AssessmentSummary[] {summary}, null);
		sessionDAO.close();

		// The next start uploads one comma-separated line: student id, subject, category,
		// successes, failures, a 0, then country, state and grade.
		startHome();
		MimeMessage mail = awaitMails(1)[0];
		assertEquals("results@localhost", mail.getAllRecipients()[0].toString());
		assertEquals(student.getId() + ",math,addition,2,1,0,India,Karnataka,Grade 2",
				GreenMailUtil.getBody(mail).trim());
		joinUploads();
		// After the upload the stored answer count is 2 + 1 = 3, and the upload time is recorded.
		assertEquals(3, context.getSharedPreferences("TestVentureAppPreferences", 0)
				.getInt("answer_count_student_id_" + student.getId(), 0));
		assertNotNull(TestVentureAppContext.getCompData().getLastCompDataUploaded());

		// joinUploads waits for this start's upload thread to end, so awaitMails(1) then fails if
		// a second mail was sent.
		startHome();
		joinUploads();
		awaitMails(1);
	}
}
