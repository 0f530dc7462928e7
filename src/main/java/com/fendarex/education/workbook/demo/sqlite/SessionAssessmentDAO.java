/*
 * Loads the per-question results recorded for one session from the session_assessment table. After
 * open stores a writable database in the database field, getSessionAssessmentList runs one query
 * and turns each row into a SessionAssessment through cursorToSessionAssessment; close releases
 * the DatabaseManager.
 */
package com.fendarex.education.workbook.demo.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fendarex.education.workbook.demo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SessionAssessmentDAO {
    private SQLiteDatabase database;
    private DatabaseManager dbManager;
    private String allColumns[] = { "session_id", "question_id", 
    		"answer", "hint_used", 
    		"extra_param" };

    public SessionAssessmentDAO(Context context) {
    	dbManager = new DatabaseManager(context);
    }

    public void open() throws SQLException {
    	database = dbManager.getWritableDatabase();
    }

    public void close() {
    	dbManager.close();
    }

    /**
     * Rows are sorted by rowid. An empty list comes back both when the session has no rows and
     * when a failure was logged, so callers cannot tell the two apart.
     */
    public List<SessionAssessment> getSessionAssessmentList(long sessionId) {
        List<SessionAssessment> assessments = new ArrayList<SessionAssessment>();
        Cursor cursor = null;
        try {
            cursor = database.query("session_assessment", allColumns, 
            		"session_id = " + sessionId, null, null, null, "rowid");
            // moveToFirst is false for an empty result, so the loop is skipped and the list stays
            // empty.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SessionAssessment assessment = cursorToSessionAssessment(cursor);
                    assessments.add(assessment);
                    cursor.moveToNext();
                }
            }
        } 
        catch (Exception exception) {
        	Log.e("WorkbookApp", "Unknown database failure while fetching the list of assessments.", exception);
        }	
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return assessments;
    }

    /**
     * Reads by position, so the indexes must match the order in allColumns, with extra_param at
     * index 4.
     */
    private SessionAssessment cursorToSessionAssessment(Cursor cursor) {
        SessionAssessment assessment = new SessionAssessment();
        assessment.setSessionId(cursor.getLong(0));
        assessment.setQuestionId(cursor.getString(1));
        assessment.setAnswer(cursor.getString(2));
        assessment.setHintUsed(cursor.getShort(3));
        assessment.setExtraParam(cursor.getString(4));
        return assessment;
    }
}
