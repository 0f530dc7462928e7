/*
 * Defines the app's SQLite schema and manages its lifecycle through SQLiteOpenHelper: six tables,
 * one trigger and two indexes. The DAOs shown here each construct one and call
 * getWritableDatabase, which runs onCreate on first use and onUpgrade when database_version rises,
 * then runs onOpen on every open. The nested classes hold the table and column names used by the
 * DAO queries, along with their private CREATE statements. Foreign keys with ON DELETE CASCADE tie
 * sessions and both summary tables to students, and session details to sessions, while the trigger
 * prunes old sessions.
 */
package com.fendarex.education.workbook.demo.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendarex.education.workbook.demo.util.TestVentureUtility;

public class DatabaseManager extends SQLiteOpenHelper {
	/**
	 * Keeps at most 5 sessions per student. The insert that brings the count to 6 deletes the
	 * session with the earliest start_date, which leaves 5. If several sessions share that
	 * start_date, only one of them is removed, and only among this student's sessions. Their
	 * session_assessment and notepad_image rows go with it through ON DELETE CASCADE.
	 */
	private final static String SESSION_INSERT_TRIGGER = "CREATE TRIGGER session_insert_trigger AFTER INSERT ON " + SessionTable.TABLE_SESSION
		    + " WHEN 5<(SELECT Count(*) FROM " + SessionTable.TABLE_SESSION 
		    + " WHERE " + SessionTable.COLUMN_STUDENT_ID + "=NEW." + SessionTable.COLUMN_STUDENT_ID +")"
		    + " BEGIN DELETE FROM " + SessionTable.TABLE_SESSION + " WHERE " + SessionTable.COLUMN_SESSION_ID 
		    + " = (SELECT " + SessionTable.COLUMN_SESSION_ID + " FROM " + SessionTable.TABLE_SESSION 
		    + " WHERE " + SessionTable.COLUMN_STUDENT_ID + "=NEW." + SessionTable.COLUMN_STUDENT_ID
		    + " AND " + SessionTable.COLUMN_START_DATE + " = (SELECT Min(" + SessionTable.COLUMN_START_DATE 
		    + ") FROM " + SessionTable.TABLE_SESSION + " WHERE " + SessionTable.COLUMN_STUDENT_ID 
		    + "=NEW." +SessionTable.COLUMN_STUDENT_ID + "));END;";
	
	/**
	 * The built name is assessment_summary_subject_index, and onUpgrade drops it by that literal
	 * name, so the two must stay in step if the table or column name changes.
	 */
	private static final String ASSESSMENT_SUMMARY_SUBJECT_INDEX =
		"CREATE INDEX " + AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY + "_" 
				+ AssessmentSummaryTable.COLUMN_SUBJECT + "_index" 
				+ " ON " + AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY
				+ " (" + AssessmentSummaryTable.COLUMN_SUBJECT + ");";

	/**
	 * The built name is assessment_summary_category_index, which must likewise match the literal
	 * dropped in onUpgrade.
	 */
	private static final String ASSESSMENT_SUMMARY_CATEGORY_INDEX =
		"CREATE INDEX " + AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY + "_" 
				+ AssessmentSummaryTable.COLUMN_CATEGORY + "_index" 
				+ " ON " + AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY
				+ " (" + AssessmentSummaryTable.COLUMN_CATEGORY + ");";
	
	/**
	 * Both values are read through TestVentureUtility when the class loads; a database_version
	 * that is not an integer makes Integer.parseInt throw, and the class then fails to initialize.
	 */
	private static final String DATABASE_NAME = TestVentureUtility.getProperties("database_name");
	private static final int DATABASE_VERSION = Integer.parseInt(TestVentureUtility.getProperties("database_version"));

	/**
	 * SQLiteOpenHelper opens the file lazily, so nothing is created until getWritableDatabase or
	 * getReadableDatabase is called.
	 */
	public DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The tables are created before the trigger and the indexes because CREATE TRIGGER and CREATE
	 * INDEX fail on a table that does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(StudentTable.TABLE_STUDENT_CREATE);
		database.execSQL(SessionTable.TABLE_SESSION_CREATE);
		database.execSQL(SessionAssessmentTable.TABLE_SESSION_ASSESSMENT_CREATE);
		database.execSQL(NotepadImageTable.TABLE_NOTEPAD_IMAGE_CREATE);
		database.execSQL(AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY_CREATE);
		database.execSQL(AssessmentSummaryChronoTable.TABLE_ASSESSMENT_SUMMARY_CHRONO_CREATE);
		database.execSQL(SESSION_INSERT_TRIGGER);
		database.execSQL(ASSESSMENT_SUMMARY_SUBJECT_INDEX);
		database.execSQL(ASSESSMENT_SUMMARY_CATEGORY_INDEX);
	}

	/**
	 * Any version increase discards all stored data: every index, the trigger and every table are
	 * dropped, child tables before the tables they reference, and then onCreate rebuilds an empty
	 * schema whatever the old and new version numbers are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These literal names must match the names built by ASSESSMENT_SUMMARY_CATEGORY_INDEX and
		// ASSESSMENT_SUMMARY_SUBJECT_INDEX, or the old indexes survive and onCreate's CREATE INDEX
		// fails.
		db.execSQL("DROP INDEX IF EXISTS assessment_summary_category_index");
		db.execSQL("DROP INDEX IF EXISTS assessment_summary_subject_index");
		db.execSQL("DROP TRIGGER IF EXISTS session_insert_trigger");
		db.execSQL("DROP TABLE IF EXISTS " + AssessmentSummaryChronoTable.TABLE_ASSESSMENT_SUMMARY_CHRONO);
		db.execSQL("DROP TABLE IF EXISTS " + AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY);
		db.execSQL("DROP TABLE IF EXISTS " + NotepadImageTable.TABLE_NOTEPAD_IMAGE);
		db.execSQL("DROP TABLE IF EXISTS " + SessionAssessmentTable.TABLE_SESSION_ASSESSMENT);
		db.execSQL("DROP TABLE IF EXISTS " + SessionTable.TABLE_SESSION);
		db.execSQL("DROP TABLE IF EXISTS " + StudentTable.TABLE_STUDENT);
		onCreate(db);
	}
	
	@Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
	
	// Database table
	public static final class StudentTable {
		/**
		 * A student row is the parent of its session, assessment_summary and
		 * assessment_summary_chrono rows, which are deleted with it while foreign keys are on.
		 */
		public static final String TABLE_STUDENT = "student";
		public static final String COLUMN_STUDENT_ID = "student_id";
		public static final String COLUMN_STUDENT_NAME = "name";
		public static final String COLUMN_STUDENT_COUNTRY = "country";
		public static final String COLUMN_STUDENT_STATE = "state";
		public static final String COLUMN_STUDENT_GRADE = "grade";

		// Database creation SQL statement
		private static final String TABLE_STUDENT_CREATE = "create table "
				+ TABLE_STUDENT + "( " + COLUMN_STUDENT_ID
				+ " integer primary key autoincrement, " + COLUMN_STUDENT_NAME
				+ " text not null, " + COLUMN_STUDENT_COUNTRY + " text not null, "
				+ COLUMN_STUDENT_STATE + " text not null, " + COLUMN_STUDENT_GRADE
				+ " text not null);";
	}
	
	public static final class SessionTable {
		/**
		 * Category is stored as an integer here but as text in the summary tables, and daynum is
		 * the only column that may be null.
		 */
		public static final String TABLE_SESSION = "session";
		public static final String COLUMN_SESSION_ID = "session_id";
		public static final String COLUMN_STUDENT_ID = "student_id";
		public static final String COLUMN_SUBJECT = "subject";
		public static final String COLUMN_CATEGORY = "category";
		public static final String COLUMN_DAYNUM = "daynum";
		public static final String COLUMN_START_DATE = "start_date";
		public static final String COLUMN_DURATION = "duration";

		// Database creation SQL statement
		private static final String TABLE_SESSION_CREATE = "create table "
				+ TABLE_SESSION + " (" + COLUMN_SESSION_ID + " integer primary key autoincrement, "
				+ COLUMN_STUDENT_ID + " integer not null, " + COLUMN_SUBJECT + " text not null, "
				+ COLUMN_CATEGORY + " integer not null, " + COLUMN_DAYNUM + " integer, " 
				+ COLUMN_START_DATE + " date not null, " + COLUMN_DURATION + " integer not null, " 
				+ "FOREIGN KEY (" + COLUMN_STUDENT_ID + ") REFERENCES " + StudentTable.TABLE_STUDENT 
				+ "(" + StudentTable.COLUMN_STUDENT_ID + ") ON DELETE CASCADE);";
	}
	
	public static final class SessionAssessmentTable {
		/**
		 * Keyed by (session_id, question_id), so a session holds at most one answer row per
		 * question, and the rows are removed when their session is deleted.
		 */
		public static final String TABLE_SESSION_ASSESSMENT = "session_assessment";
		public static final String COLUMN_SESSION_ID = "session_id";
		public static final String COLUMN_QUESTION_ID = "question_id";
		public static final String COLUMN_ANSWER = "answer";
		public static final String COLUMN_HINT_USED = "hint_used";
		public static final String COLUMN_EXTRA_PARAM = "extra_param";

		// Database creation SQL statement
		private static final String TABLE_SESSION_ASSESSMENT_CREATE = "create table "
				+ TABLE_SESSION_ASSESSMENT + " (" + COLUMN_SESSION_ID + " integer not null, "
				+ COLUMN_QUESTION_ID + " text not null, " + COLUMN_ANSWER + " text, "
				+ COLUMN_HINT_USED + " integer, " + COLUMN_EXTRA_PARAM + " text, " 
				+ "PRIMARY KEY (" + COLUMN_SESSION_ID + ", " + COLUMN_QUESTION_ID + "), "
				+ "FOREIGN KEY (" + COLUMN_SESSION_ID + ") REFERENCES " + SessionTable.TABLE_SESSION 
				+ "(" + SessionTable.COLUMN_SESSION_ID + ") ON DELETE CASCADE);";
	}
	
	public static final class NotepadImageTable {
		/**
		 * Keyed like session_assessment, so a session holds at most one image per question, and
		 * the images go with their session.
		 */
		public static final String TABLE_NOTEPAD_IMAGE = "notepad_image";
		public static final String COLUMN_SESSION_ID = "session_id";
		public static final String COLUMN_QUESTION_ID = "question_id";
		public static final String COLUMN_IMAGE = "image";

		// Database creation SQL statement
		private static final String TABLE_NOTEPAD_IMAGE_CREATE = "create table "
				+ TABLE_NOTEPAD_IMAGE + " (" + COLUMN_SESSION_ID + " integer not null, "
				+ COLUMN_QUESTION_ID + " text not null, " + COLUMN_IMAGE + " blob, " 
				+ "PRIMARY KEY (" + COLUMN_SESSION_ID + ", " + COLUMN_QUESTION_ID + "), "
				+ "FOREIGN KEY (" + COLUMN_SESSION_ID + ") REFERENCES " + SessionTable.TABLE_SESSION 
				+ "(" + SessionTable.COLUMN_SESSION_ID + ") ON DELETE CASCADE);";
	}
	
	public static final class AssessmentSummaryTable {
		/**
		 * Keyed by (student_id, question_id), so each student has one row of running counts per
		 * question; the count columns may be NULL, and SUM in the DAO queries skips NULL values.
		 */
		public static final String TABLE_ASSESSMENT_SUMMARY = "assessment_summary";
		public static final String COLUMN_STUDENT_ID = "student_id";
		public static final String COLUMN_QUESTION_ID = "question_id";
		public static final String COLUMN_SUBJECT = "subject";
		public static final String COLUMN_CATEGORY = "category";
		public static final String COLUMN_COUNT_SUCCESSFUL = "count_successful";
		public static final String COLUMN_COUNT_FAIL = "count_fail";
		public static final String COLUMN_COUNT_UNATTEMPTED = "count_unattempted";

		// Database creation SQL statement
		private static final String TABLE_ASSESSMENT_SUMMARY_CREATE = "create table "
				+ TABLE_ASSESSMENT_SUMMARY + " (" + COLUMN_STUDENT_ID + " integer not null, "
				+ COLUMN_QUESTION_ID + " text not null, " + COLUMN_SUBJECT + " text not null, " 
				+ COLUMN_CATEGORY + " text not null, " + COLUMN_COUNT_SUCCESSFUL + " integer, "
				+ COLUMN_COUNT_FAIL + " integer, " + COLUMN_COUNT_UNATTEMPTED + " integer, " 
				+ "PRIMARY KEY (" + COLUMN_STUDENT_ID + ", " + COLUMN_QUESTION_ID + "), "
				+ "FOREIGN KEY (" + COLUMN_STUDENT_ID + ") REFERENCES " + StudentTable.TABLE_STUDENT 
				+ "(" + StudentTable.COLUMN_STUDENT_ID + ") ON DELETE CASCADE);";
	}
	
	public static final class AssessmentSummaryChronoTable {
		/**
		 * Keyed by (student_id, subject, assessment_date) on the full stored value, so rows for
		 * the same day with different times can coexist, and the chrono DAO's day lookup then
		 * returns only the first of them.
		 */
		public static final String TABLE_ASSESSMENT_SUMMARY_CHRONO = "assessment_summary_chrono";
		public static final String COLUMN_STUDENT_ID = "student_id";
		public static final String COLUMN_SUBJECT = "subject";
		public static final String COLUMN_ASSESSMENT_DATE = "assessment_date";
		public static final String COLUMN_COUNT_SUCCESSFUL = "count_successful";
		public static final String COLUMN_COUNT_FAIL = "count_fail";
		public static final String COLUMN_COUNT_UNATTEMPTED = "count_unattempted";

		// Database creation SQL statement
		private static final String TABLE_ASSESSMENT_SUMMARY_CHRONO_CREATE = "create table "
				+ TABLE_ASSESSMENT_SUMMARY_CHRONO + " (" + COLUMN_STUDENT_ID + " integer not null, "
				+ COLUMN_SUBJECT + " text not null, " 
				+ COLUMN_ASSESSMENT_DATE + " date not null, " + COLUMN_COUNT_SUCCESSFUL + " integer, "
				+ COLUMN_COUNT_FAIL + " integer, " + COLUMN_COUNT_UNATTEMPTED + " integer, " 
				+ "PRIMARY KEY (" + COLUMN_STUDENT_ID + ", " + COLUMN_SUBJECT + ", " + COLUMN_ASSESSMENT_DATE + "), "
				+ "FOREIGN KEY (" + COLUMN_STUDENT_ID + ") REFERENCES " + StudentTable.TABLE_STUDENT 
				+ "(" + StudentTable.COLUMN_STUDENT_ID + ") ON DELETE CASCADE);";
	}
}
