package com.fendarex.education.workbook.demo.sqlite;

import java.util.Date;

/**
 * One worksheet session of a student: one row of the session table.
 */
public class Session {
	private long sessionId;
	private long studentId;
	private String subject;
	private int category;
	private int dayNum;
	private Date startDate;
	private int duration;
	
	public Session() {
	}
	
	public Session(long sessionId, long studentId, String subject, int category, int dayNum, Date startDate, int duration) {
		this.sessionId = sessionId;
		this.studentId = studentId;
		this.subject = subject;
		this.category = category;
		this.dayNum = dayNum;
		this.startDate = startDate;
		this.duration = duration;
	}
	
	public long getSessionId() {
		return sessionId;
	}
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
	
	public long getStudentId() {
		return studentId;
	}
	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	
	public int getDayNum() {
		return dayNum;
	}
	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
