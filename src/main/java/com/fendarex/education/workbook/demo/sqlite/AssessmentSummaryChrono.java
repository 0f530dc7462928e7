package com.fendarex.education.workbook.demo.sqlite;

import java.util.Date;

/**
 * The answer counts of a student in a subject on one date.
 */
public class AssessmentSummaryChrono {
	private long studentId;
	private String subject;
	private Date assessmentDate;
	private int successCount;
	private int failCount;
	private int unattemptedCount;
	
	public AssessmentSummaryChrono() {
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
	
	public Date getAssessmentDate() {
		return assessmentDate;
	}
	public void setAssessmentDate(Date assessmentDate) {
		this.assessmentDate = assessmentDate;
	}
	
	public int getSuccessCount() {
		return successCount;
	}
	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}
	
	public int getFailCount() {
		return failCount;
	}
	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}
	
	public int getUnattemptedCount() {
		return unattemptedCount;
	}
	public void setUnattemptedCount(int unattemptedCount) {
		this.unattemptedCount = unattemptedCount;
	}
}
