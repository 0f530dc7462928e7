/*
 * Checks the shipped question sets through QuestionNavigator and WorksheetFactory. The first test
 * fills kinds from KINDS and categories from the property files. It then asks the navigator for
 * every id that the category counts and day lists name, and lets checkSession walk each session,
 * comparing category and worksheet class and counting questions in checked. The second test reuses
 * one loaded question, overwrites its type, content and answers through build, and checks that
 * each worksheet builds the expected view from content in the formats it reads.
 */
package com.fendarex.education.workbook.demo.worksheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fendarex.education.workbook.demo.main.LaunchpadActivity;
import com.fendarex.education.workbook.demo.util.QuestionCategory;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The question sets (res/xml/qs_*) against raw/testventure: every question id that the category
 * counts (1001.., 3001.., 7001..) and the day lists can ask for loads through QuestionNavigator,
 * carries its category, gets the expected worksheet from WorksheetFactory, and builds with a
 * field for each of its answers (what onClose reads back).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class QuestionSetsTest {
	/** Worksheet kind per set for ids 1001, 3001 and 7001 (class name without "Worksheet"). */
	private static final String[] KINDS = {
		"mt_1 AddSub BasicArithmaticDragDrop Tabular", "mt_2 AddSub BasicArithmaticDragDrop AddSub",
		"mt_3 WordProblem WordProblem WordProblem", "mt_4 Money Money Money", "mt_5 Time Time Date",
		"mt_6 MultipleChoice Canvas MultipleChoice", "mt_7 OrderingDragDrop MultipleChoice Tabular",
		"mt_8 Fraction Fraction MultipleChoice", "mt_9 WeightBalance OrderingDragDrop MultipleChoice",
		"mt_10 AddSub BasicArithmaticDragDrop Tabular", "mt_11 BasicArithmaticDragDrop WordProblem Tabular",
		"mt_12 Graph Tabular Graph", "en_1 Highlighter MultipleChoice Highlighter",
		"en_2 Highlighter Highlighter OrderingDragDrop", "en_3 WordSearch Crossword OrderingDragDrop",
		"en_4 MultipleChoice WordSearch MultipleChoice", "en_5 MultipleChoice WordProblem Tabular" };
	/**
	 * The first id of the simple, medium and complex ranges; the index matches both the columns of
	 * KINDS and the counts array below.
	 */
	private static final String[] LEVELS = { "1001", "3001", "7001" };

	/**
	 * Maps a full question id to its expected class name, for example qs_g2_mt_5_7001 to
	 * DateWorksheet from the line "mt_5 Time Time Date". Only ids ending in 1001, 3001 or 7001 get
	 * an entry, so any other id a list names fails the class check.
	 */
	private final Map<String, String> kinds = new HashMap<String, String>();
	/**
	 * Maps a question set id to its category id; filled from the property files before that
	 * subject's sessions are checked.
	 */
	private final Map<String, String> categories = new HashMap<String, String>();
	private LaunchpadActivity home;
	/**
	 * Questions walked across all sessions; compared with the expected total at the end.
	 */
	private int checked;

	@Test
	public void everyCategoryAndDayQuestionLoadsAsItsKind() {
		for (String line : KINDS) {
			String[] parts = line.split(" ");
			for (int i = 0; i < LEVELS.length; i++) {
				kinds.put("qs_g2_" + parts[0] + "_" + LEVELS[i], parts[i + 1] + "Worksheet");
			}
		}
		home = Robolectric.buildActivity(LaunchpadActivity.class).setup().get();
		for (String subject : TestVentureUtility.getProperties("subject_list").split(",")) {
			// the ids CategorySelectorActivity draws from: start .. start+count-1 per level
			StringBuilder qlist = new StringBuilder();
			for (QuestionCategory qcat : TestVentureUtility.getQuestionCategories(subject, 0)) {
				categories.put(qcat.getQsid(), qcat.getId());
				int[] counts = { qcat.getBaseSimpleCount(), qcat.getBaseMediumCount(), qcat.getBaseComplexCount() };
				for (int level = 0; level < 3; level++) {
					for (int n = 0; n < counts[level]; n++) {
						// For a set qs_g2_mt_1 with one question per level this adds
						// qs_g2_mt_1_1001, qs_g2_mt_1_3001 and qs_g2_mt_1_7001, with commas only
						// between entries.
						qlist.append(qlist.length() > 0 ? "," : "").append(qcat.getQsid()).append('_')
							.append(Integer.parseInt(LEVELS[level]) + n);
					}
				}
			}
			// One session holds every category question of the subject; then each day list gets
			// its own session.
			checkSession(QuestionNavigator.start(subject, qlist.toString(), false));
			int days = TestVentureUtility.getDayCount(subject);
			assertTrue(subject + " has day lists", days > 1);
			for (int day = 1; day <= days; day++) {
				checkSession(QuestionNavigator.start(subject, day, false));
			}
		}
		// 51 is the 17 sets in KINDS times three levels, which holds only if each level count is
		// one; the remaining 24 must come from the day lists.
		assertEquals("questions checked", 51 + 24, checked);
	}

	private void checkSession(Question q) {
		// The first question comes from start and each later one from next, for exactly
		// getTotalQuestionCount slots.
		for (int i = 0; i < QuestionNavigator.getTotalQuestionCount(); i++, q = QuestionNavigator.next()) {
			assertNotNull("slot " + i + " of the session is empty", q);
			String key = q.getQsid() + "_" + q.getId();
			assertEquals(key, categories.get(q.getQsid()), q.getCategory());
			Worksheet ws = WorksheetFactory.getWorksheet(q.getCategory(), q.getType());
			assertNotNull(key, ws);
			assertEquals(key, kinds.get(key), ws.getClass().getSimpleName());
			// Answers are checked after build, so the returned view must hold a field for each
			// answer, with the answer's id as its view id.
			ViewGroup view = ws.build(q, false, false, home);
			assertTrue(key + " has answers", q.getAllAnswers().size() > 0);
			for (Answer answer : q.getAllAnswers()) {
				assertTrue(key + " field " + answer.getId(), view.findViewById(answer.getId()) instanceof EditText);
			}
			checked++;
		}
	}

	/** Builds a question of the given type from content, its answers 1.. holding the given values. */
	private ViewGroup build(String type, String content, String... given) {
		// Any shipped question serves as a holder; its type, content and answers are all replaced,
		// so only the object from the navigator is kept.
		Question q = QuestionNavigator.start("math", "qs_g2_mt_3_1001", false);
		q.setType(type);
		q.setContent(content);
		q.getAllAnswers().clear();
		for (int i = 0; i < given.length; i++) {
			// Answer ids run from 1, which is what findViewById(1) and findViewById(2) look up in
			// the test below.
			q.addAnswer(new Answer(i + 1, "", given[i]));
		}
		// The factory is given no category here, only the type.
		return WorksheetFactory.getWorksheet(null, type).build(q, false, false, home);
	}

	@Test
	public void contentInTheFormatsTheWorksheetsReadIsBuiltWhole() {
		home = Robolectric.buildActivity(LaunchpadActivity.class).setup().get();
		// Content with a field marker and content without one must both yield exactly one view
		// whose text contains "apples".
		for (String content : new String[] { "Tom has {AF1} apples", "Tom has 3 apples" }) {
			ArrayList<View> found = new ArrayList<View>();
			build("wordprob", content, "").findViewsWithText(found, "apples", View.FIND_VIEWS_WITH_TEXT);
			assertEquals(content, 1, found.size());
		}
		String clock = "<time><type>1</type><clock>3:30, {AF} past 3</clock></time>";
		assertEquals(View.VISIBLE, build("time", clock, "", "").findViewById(2).getVisibility());
		assertNotNull(build("highlighter", "<hl><desc>Silent letters</desc><text answer=\"1, 2\">knee lamb</text></hl>", "", "").findViewById(2));
		assertNotNull(build("multiplication", "<sum><operation>add</operation><numbers>12,34;5,6,7</numbers></sum>", "", "").findViewById(2));
		String bars = "<mc><set><text>Pick</text><options>red, blue;green|yellow</options><choice>m</choice></set></mc>";
		// The content gives an option text that has a comma inside it, "red, blue"; a given value
		// joining it with "green" must still tick checkbox 1001.
		assertTrue(((CheckBox) build("multichoice", bars, "red, blue,green").findViewById(1001)).isChecked());
	}
}
