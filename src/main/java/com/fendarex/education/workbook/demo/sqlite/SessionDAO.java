/*
 * Reads study sessions from the session table and records a finished assessment as one transaction
 * across several tables. open must run before any other method, since every method uses the
 * database field it sets. Dates are stored as text in DATE_FORMAT with Locale.US:
 * saveNewAssessment formats them when writing, and cursorToSession parses start_date back when
 * reading. getSession and getSessionList share cursorToSession for row mapping.
 */
package com.fendarex.education.workbook.demo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fendarex.education.workbook.demo.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SessionDAO {
    private SQLiteDatabase database;
    private DatabaseManager dbManager;
    /**
     * The order here fixes the column indexes used in cursorToSession.
     */
    private String allColumns[] = { "session_id", "student_id", 
    		"subject", "category", "daynum", 
    		"start_date", "duration" };
    /**
     * Every field has a fixed width and runs from year down to milliseconds, so for four-digit
     * years the text sorts in the same order as the instants, which the start_date DESC ordering
     * in getSessionList depends on.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public SessionDAO(Context context) {
    	dbManager = new DatabaseManager(context);
    }

    public void open() throws SQLException {
    	database = dbManager.getWritableDatabase();
    }

    public void close() {
    	dbManager.close();
    }

    /**
     * Returns null both when no session has this id and when a failure was logged.
     */
    public Session getSession(long sessionId) {
        Session session = null;
        Cursor cursor = null;
        try {
            cursor = database.query("session", allColumns, 
            		"session_id = " + sessionId, null, null, null, null);
            
            if (cursor.moveToFirst()) {
                session = cursorToSession(cursor);
            }
        } 
        catch (Exception exception) {
            Log.e("WorkbookApp", "Unknown database failure occurred while fetching a session.", exception);
        } 
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return session; 
    }

    /**
     * Sessions come newest first by start_date; the list is empty when the student has none or
     * when a failure was logged.
     */
    public List<Session> getSessionList(long studentId) {
        List<Session> sessions = new ArrayList<Session>();
        Cursor cursor = null;
        try {
            cursor = database.query("session", allColumns, 
                    "student_id = " + studentId, null, null, null, 
                    "start_date DESC");
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Session session = cursorToSession(cursor);
                    sessions.add(session);
                    cursor.moveToNext();
                }
            }
        } 
        catch (Exception exception) {
            Log.e("WorkbookApp", "Unknown database failure occurred while fetching list of sessions for a student.", exception);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return sessions;
    }

    private Session cursorToSession(Cursor cursor) {
        Session session = new Session();
        session.setSessionId(cursor.getLong(0));
        session.setStudentId(cursor.getLong(1));
        session.setSubject(cursor.getString(2));
        session.setCategory(cursor.getInt(3));
        session.setDayNum(cursor.getInt(4));
        
        // A start_date that does not parse is logged and left unset on the Session, while the
        // remaining columns are still filled and the session is still returned.
        Date startDate = null;
        try {
            startDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(cursor.getString(5));
            session.setStartDate(startDate);
        } 
        catch (ParseException parseException) {
            Log.e("WorkbookApp", "Format of the session date is wrong.", parseException);
        }
        
        session.setDuration(cursor.getInt(6));
        return session;
    }

    /**
     * Returns the id generated for the new session row. notepadImages and sessionAssessments must
     * be non-null (an empty list or array is fine), while either summary argument may be null and
     * is then skipped. If any step throws, the exception is only logged and the whole transaction
     * is rolled back and 0 is returned.
     */
    public long saveNewAssessment(Session session, SessionAssessment[] sessionAssessments, 
    		List<NotepadImage> notepadImages, AssessmentSummary[] assessmentSummaries, 
    		AssessmentSummaryChrono assessmentSummaryChrono) {
    	long sessionId = 0;
    	try {
            SQLiteStatement insert = null;
            // The transaction starts before the first insert, so endTransaction in the finally
            // block either commits every row written below or none of them.
            database.beginTransaction();
            
            ContentValues values = new ContentValues();
            // One formatter serves both the session start date and the chrono assessment date,
            // keeping both in DATE_FORMAT.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            values.put("student_id", session.getStudentId());
            values.put("subject", session.getSubject());
            values.put("category", session.getCategory());
            values.put("daynum", session.getDayNum());
            values.put("start_date", dateFormat.format(session.getStartDate()));
            values.put("duration", session.getDuration());
            // The generated row id is bound as session_id into every notepad_image and
            // session_assessment row, so this insert has to come first.
            sessionId = database.insert("session", null, values);
        
            // With Insert or Replace, a row that conflicts with a uniqueness constraint is
            // replaced instead of the statement throwing and rolling back the transaction.
            String sql = "Insert or Replace into notepad_image (session_id, question_id, image) values(?,?,?)";
            // One compiled statement is reused for every image; all three parameters are rebound
            // before each execute.
            insert = database.compileStatement(sql);
            for (int index = 0; index < notepadImages.size(); index++) {
                NotepadImage image = notepadImages.get(index);
                insert.bindLong(1, sessionId);
                // Android's bindString and bindBlob throw on a null value, so an image with a null
                // question id or null data aborts the loop and rolls back the whole save.
                insert.bindString(2, image.getQuestionId());
                insert.bindBlob(3, image.getImage());
                insert.execute();
            }
            insert.close();
            
            sql = "Insert or Replace into session_assessment (session_id, question_id, answer, hint_used, extra_param) values(?,?,?,?,?)";
            insert = database.compileStatement(sql);
            
            for (int index = 0; index < sessionAssessments.length; index++) {
                SessionAssessment sessionAssessment = sessionAssessments[index];
                insert.bindLong(1, sessionId);
                // A null question id or answer throws from bindString and rolls back the save,
                // unlike extra_param, which gets an explicit NULL below.
                insert.bindString(2, sessionAssessment.getQuestionId());
                insert.bindString(3, sessionAssessment.getAnswer());
                insert.bindLong(4, sessionAssessment.getHintUsed());
                if (sessionAssessment.getExtraParam() != null) {
                    insert.bindString(5, sessionAssessment.getExtraParam());
                } else {
                    // Bindings persist between executions, so clear the previous row's value
                    insert.bindNull(5);
                }
                insert.execute();
            }  
            insert.close();
            
            // Summary rows carry the student id and question id but not the new session id, and
            // their counts are written as given, not recomputed from the assessments above.
            if (assessmentSummaries != null) {
                sql = "Insert or Replace into assessment_summary (student_id, question_id, subject, category, count_successful, count_fail, count_unattempted) values(?,?,?,?,?,?,?)";
                insert = database.compileStatement(sql);
                for (int index = 0; index < assessmentSummaries.length; index++) {
                    AssessmentSummary assessmentSummary = assessmentSummaries[index];
                    insert.bindLong(1, assessmentSummary.getStudentId());
                    insert.bindString(2, assessmentSummary.getQuestionId());
                    insert.bindString(3, assessmentSummary.getSubject());
                    insert.bindString(4, assessmentSummary.getCategory());
                    insert.bindLong(5, assessmentSummary.getSuccessCount());
                    insert.bindLong(6, assessmentSummary.getFailCount());
                    insert.bindLong(7, assessmentSummary.getUnattemptedCount());
                    insert.execute();
                }    
                insert.close();
            }
            
            // At most one chrono row is written, holding the student's counts for one subject and
            // assessment date.
            if (assessmentSummaryChrono != null) {
                sql = "Insert or Replace into assessment_summary_chrono (student_id, subject, assessment_date, count_successful, count_fail, count_unattempted) values(?,?,?,?,?,?)";
                insert = database.compileStatement(sql);
                insert.bindLong(1, assessmentSummaryChrono.getStudentId());
                insert.bindString(2, assessmentSummaryChrono.getSubject());
                // A null assessment date makes format throw, which rolls back everything written
                // so far.
                insert.bindString(3, dateFormat.format(assessmentSummaryChrono.getAssessmentDate()));
                insert.bindLong(4, assessmentSummaryChrono.getSuccessCount());
                insert.bindLong(5, assessmentSummaryChrono.getFailCount());
                insert.bindLong(6, assessmentSummaryChrono.getUnattemptedCount());
                insert.execute();
                insert.close();
            }            
            // Reached only when every insert above completed without throwing; without this call
            // endTransaction rolls back all of them, including the session row.
            database.setTransactionSuccessful();
        } 
        catch (Exception exception) {
            Log.e("WorkbookApp", "Unknown database failure occurred while saving a new assessment.", exception);
            // Reset because the session insert may already have produced an id that the rollback
            // discards.
            sessionId = 0;
        } 
    	finally{
            // Runs on both paths, committing when setTransactionSuccessful was called and rolling
            // back otherwise.
            database.endTransaction();
        }
    	
        return sessionId;
    }
}
