/*
 * Reads per-day assessment results for one student and subject from the assessment_summary_chrono
 * table. open() must run before any query, because every query uses the database handle it stores,
 * and close() releases the helper. getAssessmentSummaryChrono matches a single day and builds the
 * result through cursorToSummaryChrono, while getScore turns each stored date into a percentage
 * score. Query failures are logged rather than thrown, and the method returns what it has built so
 * far: null, or a map that may be empty or partly filled.
 */
package com.fendarex.education.workbook.demo.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fendarex.education.workbook.demo.sqlite.DatabaseManager.AssessmentSummaryChronoTable;
import com.fendarex.education.workbook.demo.sqlite.DatabaseManager.StudentTable;
import com.fendarex.education.workbook.demo.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AssessmentSummaryChronoDAO {
	/**
	 * DATE_FORMAT builds the day-only lookup key, and DATE_TIME_FORMAT is the pattern that stored
	 * assessment_date text must match to be parsed.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	
	// Database fields
	private SQLiteDatabase database;
	private DatabaseManager dbManager;
	/**
	 * cursorToSummaryChrono reads these by index 0 to 5, so the order must stay in step with it;
	 * the first entry comes from StudentTable but names the same student_id column used in this
	 * table.
	 */
	private String[] allColumns = { StudentTable.COLUMN_STUDENT_ID,
			AssessmentSummaryChronoTable.COLUMN_SUBJECT,
			AssessmentSummaryChronoTable.COLUMN_ASSESSMENT_DATE,
			AssessmentSummaryChronoTable.COLUMN_COUNT_SUCCESSFUL,
			AssessmentSummaryChronoTable.COLUMN_COUNT_FAIL,
			AssessmentSummaryChronoTable.COLUMN_COUNT_UNATTEMPTED};

	public AssessmentSummaryChronoDAO(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		database = dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
	/**
	 * Both sides of the comparison are reduced to yyyy-MM-dd, so a row matches a Date anywhere on
	 * the same calendar day in the default time zone, and the time of day is ignored; null is
	 * returned when no row matches or the query fails.
	 */
	public AssessmentSummaryChrono getAssessmentSummaryChrono(long studentId, String subject, Date assessmentDate) {
		AssessmentSummaryChrono summaryChrono = null;
		Cursor cursor = null;
		// Locale.US keeps the formatted digits ASCII whatever the device locale, so they can match
		// the strftime output.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		String dateStr = sdf.format(assessmentDate);
		// The subject is bound as an argument rather than concatenated into the SQL
		String selection = AssessmentSummaryChronoTable.COLUMN_STUDENT_ID + "=" + studentId + " AND " +
				AssessmentSummaryChronoTable.COLUMN_SUBJECT + "=? AND " +
				"strftime('%Y-%m-%d',"+ AssessmentSummaryChronoTable.COLUMN_ASSESSMENT_DATE + ")" +
				"='" + dateStr + "'";
		String[] selectionArgs = {subject};
		try {
			cursor = database.query(AssessmentSummaryChronoTable.TABLE_ASSESSMENT_SUMMARY_CHRONO, allColumns, selection, selectionArgs, null, null, null);
			
			// Only the first matching row is used, even if several rows fall on that day.
			if (cursor.moveToFirst()) {
				summaryChrono = cursorToSummaryChrono(cursor);
			}
		} catch (Exception e) {
			Log.e("Fendarex", "Unknown database failure occurred while fetching assessment summary chronologically.", e);
		} finally {
			if (cursor != null ){
				cursor.close();
			}
		}
		return summaryChrono;
	}
	
	/**
	 * Returns one entry per distinct stored assessment_date, whose value is successful*100 divided
	 * by the sum of fail, successful and unattempted for that date; SQLite divides integers with
	 * truncation, so 7, 2 and 1 give 700/10 = 70, and 2 successes out of 3 give 66.
	 */
	public Map<Date, Short> getScore(long studentId, String subjectId) {
		Map<Date, Short> map = new HashMap<Date, Short>();
		Cursor cursor = null;
		String[] selection = {String.valueOf(studentId), subjectId};
		try {
			cursor = database.rawQuery("select " + AssessmentSummaryChronoTable.COLUMN_ASSESSMENT_DATE + ", (sum(" + AssessmentSummaryChronoTable.COLUMN_COUNT_SUCCESSFUL 
					+ ")*100)/(sum(" + AssessmentSummaryChronoTable.COLUMN_COUNT_FAIL + ")+sum(" + AssessmentSummaryChronoTable.COLUMN_COUNT_SUCCESSFUL 
					+ ")+sum(" + AssessmentSummaryChronoTable.COLUMN_COUNT_UNATTEMPTED + ")) from " + AssessmentSummaryChronoTable.TABLE_ASSESSMENT_SUMMARY_CHRONO
					+ " where "	+ AssessmentSummaryChronoTable.COLUMN_STUDENT_ID + "=? and "+ AssessmentSummaryChronoTable.COLUMN_SUBJECT
					+ "=?group by "	+ AssessmentSummaryChronoTable.COLUMN_ASSESSMENT_DATE + " order by " 
					+ AssessmentSummaryChronoTable.COLUMN_ASSESSMENT_DATE, selection);
			
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
					// Each date string must parse with DATE_TIME_FORMAT; a ParseException leaves
					// the loop and goes to the catch below, and the entries added before it are
					// returned.
					Date assessmentDate = sdf.parse(cursor.getString(0));
					Short score = new Short(cursor.getShort(1));
					map.put(assessmentDate, score);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e("Fendarex", "Unknown database failure occurred while fetching the score.", e);
		} finally {
			if (cursor != null ){
				cursor.close();
			}
		}
		
		return map;
	}

	/**
	 * Reads the columns in allColumns order; if the date text does not parse, the error is logged
	 * and the summary is returned with no assessment date set.
	 */
	private AssessmentSummaryChrono cursorToSummaryChrono(Cursor cursor) {
		AssessmentSummaryChrono summaryChrono = new AssessmentSummaryChrono();
		summaryChrono.setStudentId(cursor.getLong(0));
		summaryChrono.setSubject(cursor.getString(1));
		
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
		try {
			summaryChrono.setAssessmentDate(sdf.parse(cursor.getString(2)));
		} catch (ParseException e) {
			Log.e("Fendarex", "Format of assessment date is wrong.", e);
		}
		summaryChrono.setSuccessCount(cursor.getInt(3));
		summaryChrono.setFailCount(cursor.getInt(4));
		summaryChrono.setUnattemptedCount(cursor.getInt(5));
		return summaryChrono;
	}
}
