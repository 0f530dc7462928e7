/*
 * Drives the student profile screens by calling the home screen's handlers and then building each
 * next activity from the intent the previous one started. It checks the results both on screen and
 * in the database through StudentDAO. The preference key student_id carries the selected student
 * between screens. Whether any students exist, and whether one is selected, decides where the
 * subject buttons lead.
 */
package com.fendarex.education.workbook.demo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.sqlite.Student;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Student profiles, from the home screen in single-pane (phone) layout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ProfilesTest {
	private LaunchpadActivity home;

	@Before
	public void setUp() throws Exception {
		home = home();
	}

	/** Starts the home screen and waits for its upload thread, which also opens the database. */
	static LaunchpadActivity home() throws Exception {
		// setup() takes the activity through its create, start and resume callbacks before the
		// thread search begins.
		LaunchpadActivity activity = Robolectric.buildActivity(LaunchpadActivity.class).setup().get();
		// Threads are matched by name among all live threads; join waits at most 20 seconds, and
		// if no such thread is alive the loop waits for nothing.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("ComparativeAnalyzerThread".equals(t.getName())) {
				t.join(20000);
			}
		}
		return activity;
	}

	/** Builds the activity that {@code from} started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the recorded intent, so a second call sees the following
		// start; it is null when nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Advancing the main looper by 100 ms runs work posted during setup before the test reads
		// the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/**
	 * Returns an open DAO on the home context; the caller closes it, as student and students do.
	 */
	private StudentDAO dao() {
		StudentDAO dao = new StudentDAO(home);
		dao.open();
		return dao;
	}

	/**
	 * Inserts directly through the DAO, skipping the create screen, and returns the id the DAO
	 * assigned.
	 */
	private long student(String name, String country, String state, String grade) {
		StudentDAO dao = dao();
		long id = dao.createStudent(name, country, state, grade).getId();
		dao.close();
		return id;
	}

	private List<Student> students() {
		StudentDAO dao = dao();
		List<Student> list = dao.getAllStudents();
		dao.close();
		return list;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private ListProfileActivity openList() {
		home.onClickStudentProfile(null);
		return next(home, ListProfileActivity.class);
	}

	/** Taps the row holding {@code name}, then the action (0 select, 1 update, 2 delete). */
	private static void rowAction(ListProfileActivity list, String name, int action) {
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// populateItems lays out the adapter rows so they can be searched by text. The first row
		// whose text contains name is clicked, so a name contained in an earlier row would hit
		// that row instead. The item dialog from that click then receives the action index.
		shadowOf(listView).populateItems();
		shadowOf(listView).clickFirstItemContainingText(name);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	/**
	 * Spinner index 1 in country, state and grade is expected to give United States, Texas and
	 * Grade 2, and saving is expected to return to home.
	 */
	@Test
	public void createsAStudentFromTheList() {
		ListProfileActivity list = openList();
		list.findViewById(R.id.button_list_profile_create).performClick();
		CreateProfileActivity create = next(list, CreateProfileActivity.class);

		((EditText) create.findViewById(R.id.data_student_name)).setText("Anna");
		((Spinner) create.findViewById(R.id.country_spinner)).setSelection(1);
		// This idle lets work posted by the country selection run before the state spinner is set,
		// since the expected state belongs to the chosen country.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((Spinner) create.findViewById(R.id.state_spinner)).setSelection(1);
		((Spinner) create.findViewById(R.id.grade_spinner)).setSelection(1);
		create.findViewById(R.id.button_create_profile_new).performClick();

		List<Student> all = students();
		assertEquals(1, all.size());
		Student s = all.get(0);
		// Joining the fields with | makes one assertion show every field that differs.
		assertEquals("Anna|United States|Texas|Grade 2",
				s.getName() + "|" + s.getCountry() + "|" + s.getState() + "|" + s.getGrade());
		next(create, LaunchpadActivity.class);
	}

	/**
	 * A name of only spaces counts as blank: the create screen shows the blank toast, writes no
	 * row and starts nothing.
	 */
	@Test
	public void blankNameIsRefused() {
		ListProfileActivity list = openList();
		list.findViewById(R.id.button_list_profile_create).performClick();
		CreateProfileActivity create = next(list, CreateProfileActivity.class);

		((EditText) create.findViewById(R.id.data_student_name)).setText("  ");
		create.findViewById(R.id.button_create_profile_new).performClick();

		assertEquals(create.getString(R.string.message_student_create_blank), ShadowToast.getTextOfLatestToast());
		assertTrue(students().isEmpty());
		assertNull(shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void listShowsEachStudent() {
		student("Anna", "India", "Maharashtra", "Grade 1");
		student("Ben", "Singapore", "Singapore", "Grade 3");
		// The two students are inserted directly, and the rows are expected in the order they were
		// inserted.
		ListView listView = (ListView) openList().findViewById(android.R.id.list);
		shadowOf(listView).populateItems();

		// getChildCount counts laid-out rows, which exist only after populateItems.
		assertEquals(2, listView.getChildCount());
		String[] expected = {"Anna|India|Maharashtra|Grade 1", "Ben|Singapore|Singapore|Grade 3"};
		for (int i = 0; i < 2; i++) {
			View row = listView.getChildAt(i);
			assertEquals(expected[i], text(row, R.id.student_list_name_cell) + "|" + text(row, R.id.student_list_country_cell)
					+ "|" + text(row, R.id.student_list_state_cell) + "|" + text(row, R.id.student_list_grade_cell));
		}
	}

	@Test
	public void selectingStoresTheIdAndHomeShowsTheName() throws Exception {
		student("Anna", "India", "Karnataka", "Grade 1");
		// Both students share country and state, so the stored id shows that the tapped row, not
		// the first one, was chosen.
		long id = student("Ben", "India", "Karnataka", "Grade 2");
		ListProfileActivity list = openList();
		rowAction(list, "Ben", 0);

		assertEquals(id, home.getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).getLong("student_id", -1));
		LaunchpadActivity newHome = next(list, LaunchpadActivity.class);
		assertEquals("Ben", text(newHome.getWindow().getDecorView(), R.id.data_selected_student_name));
	}

	@Test
	public void updatingChangesTheRow() {
		long id = student("Anna", "India", "Maharashtra", "Grade 1");
		ListProfileActivity list = openList();
		rowAction(list, "Anna", 1);
		// with accessibility on, the country spinner's first selection reaches the screen after layout
		shadowOf((AccessibilityManager) home.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
		// The update screen is built after the accessibility switch, so the switch is on during
		// its setup.
		UpdateProfileActivity update = next(list, UpdateProfileActivity.class);

		EditText name = (EditText) update.findViewById(R.id.data_student_name);
		assertEquals("Anna", name.getText().toString());
		name.setText("Anne");
		((Spinner) update.findViewById(R.id.grade_spinner)).setSelection(2);
		// Grade index 2 is expected to save Grade 3, one above the Grade 2 that index 1 gave on
		// the create screen.
		update.findViewById(R.id.button_create_profile_new).performClick();

		Student s = students().get(0);
		// The unchanged id shows the row was updated in place rather than deleted and inserted
		// again.
		assertEquals(id, s.getId());
		assertEquals("Anne|India|Maharashtra|Grade 3",
				s.getName() + "|" + s.getCountry() + "|" + s.getState() + "|" + s.getGrade());
		next(update, LaunchpadActivity.class);
	}

	/**
	 * Deleting is expected to ask first and to remove the row only on the positive button. It then
	 * finishes and restarts the list, and clears the stored selection so home shows the empty-name
	 * text.
	 */
	@Test
	public void deletingAsksFirstAndClearsTheSelection() {
		long id = student("Anna", "India", "Karnataka", "Grade 1");
		// The student is selected beforehand so the final home screen proves the deletion cleared
		// it.
		home.getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).edit().putLong("student_id", id).commit();
		ListProfileActivity list = openList();
		rowAction(list, "Anna", 2);

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.delete_student_confirmation), shadowOf(confirm).getMessage().toString());
		// Still one row while the dialog is open, so nothing is deleted before confirmation.
		assertEquals(1, students().size());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(students().isEmpty());
		assertTrue(list.isFinishing());
		ListProfileActivity refreshed = next(list, ListProfileActivity.class);
		assertEquals(0, ((ListView) refreshed.findViewById(android.R.id.list)).getAdapter().getCount());
		refreshed.findViewById(R.id.button_list_profile_cancel).performClick();
		LaunchpadActivity newHome = next(refreshed, LaunchpadActivity.class);
		assertEquals(home.getString(R.string.empty_student_name),
				text(newHome.getWindow().getDecorView(), R.id.data_selected_student_name));
	}

	/**
	 * With no students at all, each subject handler is expected to open the create screen with the
	 * not-created toast; ShadowToast.reset clears the last toast so each round checks its own.
	 */
	@Test
	public void subjectsWithoutStudentsOpenCreateProfile() {
		for (int handler = 0; handler < 3; handler++) {
			click(handler);
			next(home, CreateProfileActivity.class);
			assertEquals(home.getString(R.string.message_student_not_created), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	/**
	 * One student exists but none is stored as selected, so each subject handler is expected to
	 * open the list with the not-selected toast.
	 */
	@Test
	public void subjectsWithoutSelectionOpenTheList() {
		student("Anna", "India", "Karnataka", "Grade 1");
		for (int handler = 0; handler < 3; handler++) {
			click(handler);
			next(home, ListProfileActivity.class);
			assertEquals(home.getString(R.string.message_student_not_selected), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	/** Math, English or History on the home screen. */
	private void click(int handler) {
		if (handler == 0) {
			home.onClickStartMath(null);
		} else if (handler == 1) {
			home.onClickStartEnglish(null);
		} else {
			home.onClickHistAnalysis(null);
		}
	}
}
