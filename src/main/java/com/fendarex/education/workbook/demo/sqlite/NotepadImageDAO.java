/*
 * Reads notepad images, stored per session and question, from the notepad_image table. Callers
 * build it with a Context, call open to fill the database field with a writable database, query
 * through getImage, and call close when done; getImage needs open to have run first. getImage maps
 * at most one row through cursorToNotepadImage and returns null when nothing matches or when a
 * failure has been logged.
 */
package com.fendarex.education.workbook.demo.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fendarex.education.workbook.demo.util.Log;

public class NotepadImageDAO {
    private SQLiteDatabase database;
    private DatabaseManager dbManager;
    private String allColumns[] = { "session_id", "question_id", "image" };

    public NotepadImageDAO(Context context) {
    	dbManager = new DatabaseManager(context);
    }

    public void open() throws SQLException {
    	database = dbManager.getWritableDatabase();
    }

    public void close() {
    	dbManager.close();
    }

    /**
     * String.valueOf turns a null questionId into the text "null", so a null id is compared
     * against that literal text instead of failing.
     */
    public NotepadImage getImage(long sessionId, String questionId) {
    	NotepadImage image = null;
        Cursor cursor = null;
        try {
            // The question id is bound as an argument instead of being pasted into the SQL
            cursor = database.query("notepad_image", allColumns, 
            		"session_id = " + sessionId + " AND question_id = ?", 
                    new String[] { String.valueOf(questionId) }, null, null, null);
            
            if (cursor.moveToFirst()) {
                image = cursorToNotepadImage(cursor);
            }
        } 
        catch (Exception exception) {
            Log.e("WorkbookApp", "Unknown database failure while fetching the notepad image.", exception);
        } 
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return image; 
    }

    public void insertImage(NotepadImage[] images) {
    }

    /**
     * Indexes 0 to 2 follow the order of allColumns, so changing that array means changing these
     * getters too.
     */
    private NotepadImage cursorToNotepadImage(Cursor cursor) {
    	NotepadImage image = new NotepadImage();
        image.setSessionId(cursor.getLong(0));
        image.setQuestionId(cursor.getString(1));
        image.setImage(cursor.getBlob(2));
        return image;
    }
}
