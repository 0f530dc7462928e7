/*
 * Creates, updates, deletes and reads rows of the student table. open must run first to set the
 * database field every method uses, and close releases the DatabaseManager. createStudent and
 * updateStudent write the row and then read it back by id, so the returned Student reflects what
 * was stored, including the generated id. Reads return null, an empty list or 0 after logging a
 * failure, while the insert, update and delete calls sit outside any try block, so exceptions from
 * them reach the caller.
 */
package com.fendarex.education.workbook.demo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fendarex.education.workbook.demo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StudentDAO {
    private SQLiteDatabase database;
    private DatabaseManager dbManager;
    /**
     * The order fixes the column indexes read in cursorToStudent.
     */
    private String allColumns[] = { "student_id", "name", 
    		"country", "state", "grade" };

    public StudentDAO(Context context) {
    	dbManager = new DatabaseManager(context);
    }

    public void open() throws SQLException {
        database = dbManager.getWritableDatabase();
    }

    public void close() {
    	dbManager.close();
    }

    public Student createStudent(String name, String country, String state, String grade) {
    	Student newStudent = null;
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("country", country);
        values.put("state", state);
        values.put("grade", grade);
        // A failed insert returns -1 instead of throwing, and the read-back below then looks up
        // that id.
        long insertId = database.insert("student", null, values);
        Cursor cursor = null;
        try {
            cursor = database.query("student", allColumns, "student_id = " 
                    + insertId, null, null, null, null);
            // The result of moveToFirst is not checked; an empty cursor makes the getters in
            // cursorToStudent throw, which the catch turns into a null return.
            cursor.moveToFirst();
            newStudent = cursorToStudent(cursor);
        } 
        catch (Exception exception) {
            Log.e("WorkbookApp", "Database failure occurred while creating student.", exception);
        } 
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return newStudent;
    }
    
    public Student updateStudent(long id, String name, String country, String state, String grade) {
        ContentValues values = new ContentValues();
        Student newStudent = null;
        Cursor cursor = null;
        values.put("name", name);
        values.put("country", country);
        values.put("state", state);
        values.put("grade", grade);
        // The id is bound as an argument; the count of changed rows is ignored, so an unknown id
        // updates nothing and the read-back returns null.
        database.update("student", values, "student_id" 
        		+ "=?", new String[]{String.valueOf(id)});
        
        try {
            cursor = database.query("student", allColumns, 
            		"student_id = " + id, null, null, null, null);
            cursor.moveToFirst();
            newStudent = cursorToStudent(cursor);
        } 
        catch (Exception exception) {
            Log.e("WorkbookApp", "Database failure occurred while updating student.", exception);
        } 
        finally {
            if (cursor != null) {
              cursor.close();
            }
        }
        
        return newStudent; 
    }
    
    public void deleteStudent(Student student) {
        long id = student.getId();
        // Only the id of the given Student is used; its other fields do not have to match the
        // stored row.
        database.delete("student", "student_id = " + id, null);
    }
    
    /**
     * Returns null when no student has this id or when a failure was logged.
     */
    public Student getStudent(long id) {
    	Student student = null;
        Cursor cursor = null;
        try {
            cursor = database.query("student", allColumns, 
            		"student_id = " + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                student = cursorToStudent(cursor);
            }
        } 
        catch (Exception exception) {
            Log.e("WorkbookApp", "Database failure occurred while deleting student.", exception);
        } 
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return student;
    }

    /**
     * No ORDER BY is given, so the students come back in whatever order SQLite returns them.
     */
    public List<Student> getAllStudents() {
        List<Student> students = new ArrayList<Student>();
        Cursor cursor = null;
        try {
            cursor = database.query("student", allColumns, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Student student = cursorToStudent(cursor);
                    students.add(student);
                    cursor.moveToNext();
                }
            }
        } 
        catch (Exception exception) {
            Log.e("WorkbookApp", "Database failure occurred while fetching list of students.", exception);
        } 
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return students;
    }
    
    public long getStudentCount() {
    	long studentCount = 0;
        SQLiteStatement statement = null;
        try {
            // count(*) yields exactly one row holding one number, which simpleQueryForLong reads;
            // the method returns 0 if that fails.
            statement = database.compileStatement("select count(*) from student;");
            studentCount = statement.simpleQueryForLong();
        } 
        catch (Exception exception) {
            Log.e("WorkbookApp", "Database failure occurred while fetching student count.", exception);
        }
        finally {
            if (statement != null) {
                statement.close();
            }
        }
        return studentCount;
    }

    private Student cursorToStudent(Cursor cursor) {
    	Student student = new Student();
        student.setId(cursor.getLong(0));
        student.setName(cursor.getString(1));
        student.setCountry(cursor.getString(2));
        student.setState(cursor.getString(3));
        student.setGrade(cursor.getString(4));
        return student;
    }
}
