/*
 * Reads the per-question assessment_summary table, where each row holds one student's successful,
 * failed and unattempted counts for one question. The methods look rows up by question or
 * aggregate them by category, by student, or by student, subject and category. open() must run
 * before any query, since it sets the shared database handle, and close() releases the helper.
 * Each query method logs any exception, returns the collection built so far, which may be empty,
 * and closes its cursor in finally.
 */
package com.fendarex.education.workbook.demo.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.fendarex.education.workbook.demo.sqlite.DatabaseManager.AssessmentSummaryTable;
import com.fendarex.education.workbook.demo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssessmentSummaryDAO {
	// Database fields
	private SQLiteDatabase database;
	private DatabaseManager dbManager;
	/**
	 * cursorToSummary reads these by index 0 to 6, so the order here and there must match.
	 */
	private String[] allColumns = { AssessmentSummaryTable.COLUMN_STUDENT_ID,
			AssessmentSummaryTable.COLUMN_QUESTION_ID,
			AssessmentSummaryTable.COLUMN_SUBJECT,
			AssessmentSummaryTable.COLUMN_CATEGORY,
			AssessmentSummaryTable.COLUMN_COUNT_SUCCESSFUL,
			AssessmentSummaryTable.COLUMN_COUNT_FAIL,
			AssessmentSummaryTable.COLUMN_COUNT_UNATTEMPTED,};

	public AssessmentSummaryDAO(Context context) {
		dbManager = new DatabaseManager(context);
	}

	public void open() throws SQLException {
		database = dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
	/**
	 * Returns a map from question id to this student's summary; ids with no row are absent, and
	 * since (student_id, question_id) is the primary key each id yields at most one row. The IN
	 * list is built by joining ids with commas and turning each comma into ',' so ["q1","q2"]
	 * becomes ('q1','q2').
	 */
	public Map<String, AssessmentSummary> getAssessmentSummaryMap(long studentId, String[] questionIdArr) {
		Map<String, AssessmentSummary> summaryMap = new HashMap<String, AssessmentSummary>();
		Cursor cursor = null;
		
		// Single quotes are doubled so the question ids stay inside their SQL literals
		String selection = AssessmentSummaryTable.COLUMN_STUDENT_ID + "=" + studentId + " AND " +
				AssessmentSummaryTable.COLUMN_QUESTION_ID + " IN " + 
				"('" + TextUtils.join(",", questionIdArr).replace("'", "''").replace(",", "','") + "')";
		
		try {
			cursor = database.query(AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY, allColumns, selection, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					AssessmentSummary summary = cursorToSummary(cursor);
					summaryMap.put(summary.getQuestionId(), summary);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e("Fendarex", "Unknown failure occurred while fetching the assessment summary map.", e);
		} finally {
			if (cursor != null ){
				cursor.close();
			}
		}
		return summaryMap;
	}
	
	/**
	 * Returns, for each category of this student and subject, the integer percentage
	 * successful*100 divided by all attempts summed over the category's rows; for example 3
	 * successes out of 4 give 300/4 = 75.
	 */
	public Map<String, Short> getScore(long studentId, String subjectId) {
		Map<String, Short> map = new HashMap<String, Short>();
		Cursor cursor = null;
		String[] selection = {String.valueOf(studentId), subjectId};
		try {
			cursor = database.rawQuery("select " + AssessmentSummaryTable.COLUMN_CATEGORY + ", (sum(" + AssessmentSummaryTable.COLUMN_COUNT_SUCCESSFUL 
					+ ")*100)/(sum(" + AssessmentSummaryTable.COLUMN_COUNT_FAIL + ")+sum(" + AssessmentSummaryTable.COLUMN_COUNT_SUCCESSFUL 
					+ ")+sum(" + AssessmentSummaryTable.COLUMN_COUNT_UNATTEMPTED + ")) from " + AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY
					+ " where "	+ AssessmentSummaryTable.COLUMN_STUDENT_ID + "=? and " + AssessmentSummaryTable.COLUMN_SUBJECT + "=? group by " 
					+ AssessmentSummaryTable.COLUMN_CATEGORY, selection);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String qcatId = cursor.getString(0);
					Short score = new Short(cursor.getShort(1));
					map.put(qcatId, score);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e("Fendarex", "Unknown failure occurred while fetching the score.", e);
		} finally {
			if (cursor != null ){
				cursor.close();
			}
		}
		
		return map;
	}
	
	/**
	 * Totals the answers recorded per student: for each row, successful plus fail plus
	 * unattempted, summed over the student's rows. For example, rows with counts (2,1,0) and
	 * (3,0,1) give 7.
	 */
	public SparseIntArray getStudentAnswerCountMap() {
		SparseIntArray map = new SparseIntArray();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select student_id, " +
				"SUM(" + AssessmentSummaryTable.COLUMN_COUNT_SUCCESSFUL + 
				" + " + AssessmentSummaryTable.COLUMN_COUNT_FAIL + 
				" + " + AssessmentSummaryTable.COLUMN_COUNT_UNATTEMPTED + 
				") from " + AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY 
				+ " group by " + AssessmentSummaryTable.COLUMN_STUDENT_ID, null);
			
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// The key is the student id read as an int, and the value is that student's
					// total.
					map.put(cursor.getInt(0), cursor.getInt(1));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e("Fendarex", "Unknown database failure occurred while fetching the given answers.", e);
		} finally {
			if (cursor != null ){
				cursor.close();
			}
		}
		return map;
	}
	
	/**
	 * Returns one entry per student, subject and category, with the three counts summed
	 * separately; studentIdCSV is placed in the IN clause as written, without quoting, so it must
	 * already be a comma-separated list of numeric ids such as 3,7.
	 */
	public List<ComparativeAnalysisData> getComparativeAnalysisData(String studentIdCSV) {
		List<ComparativeAnalysisData> analysisDataList = new ArrayList<ComparativeAnalysisData>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select student_id, subject, category, " +
				"SUM(" + AssessmentSummaryTable.COLUMN_COUNT_SUCCESSFUL + "), " +
				"SUM(" + AssessmentSummaryTable.COLUMN_COUNT_FAIL + "), " +
				"SUM(" + AssessmentSummaryTable.COLUMN_COUNT_UNATTEMPTED + ") from " + AssessmentSummaryTable.TABLE_ASSESSMENT_SUMMARY 
				+ " where " + AssessmentSummaryTable.COLUMN_STUDENT_ID + " in (" + studentIdCSV + ")"
				+ " group by student_id, subject, category", null);
			
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ComparativeAnalysisData analysisData = cursorToComparativeAnalysisData(cursor);
					analysisDataList.add(analysisData);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e("Fendarex", "Unknown database failure occurred while fetching the comparative analysis data.", e);
		} finally {
			if (cursor != null ){
				cursor.close();
			}
		}
		return analysisDataList;
	}

	/**
	 * The indexes follow allColumns: student id, question id, subject, category, then the three
	 * counts.
	 */
	private AssessmentSummary cursorToSummary(Cursor cursor) {
		AssessmentSummary summary = new AssessmentSummary();
		summary.setStudentId(cursor.getLong(0));
		summary.setQuestionId(cursor.getString(1));
		summary.setSubject(cursor.getString(2));
		summary.setCategory(cursor.getString(3));
		summary.setSuccessCount(cursor.getInt(4));
		summary.setFailCount(cursor.getInt(5));
		summary.setUnattemptedCount(cursor.getInt(6));
		return summary;
	}
	
	/**
	 * The indexes follow the select list: student_id, subject, category, then the successful,
	 * failed and unattempted sums.
	 */
	private ComparativeAnalysisData cursorToComparativeAnalysisData(Cursor cursor) {
		ComparativeAnalysisData analysisData = new ComparativeAnalysisData();
		analysisData.setStudentId(cursor.getLong(0));
		analysisData.setSubject(cursor.getString(1));
		analysisData.setCategory(cursor.getString(2));
		analysisData.setTotalSuccessfulCount(cursor.getInt(3));
		analysisData.setTotalFailedCount(cursor.getInt(4));
		analysisData.setTotalUnattemptedCount(cursor.getInt(5));
		return analysisData;
	}
}
