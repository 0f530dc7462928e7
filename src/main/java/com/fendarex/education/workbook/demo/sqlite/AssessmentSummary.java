package com.fendarex.education.workbook.demo.sqlite;

/**
 * The answer counts of one question of a student.
 */
public class AssessmentSummary {
	private long studentId;
	private String questionId;
	private String subject;
	private String category;
	private int successCount;
	private int failCount;
	private int unattemptedCount;
	
	public AssessmentSummary() {
	}
	
	public long getStudentId() {
		return studentId;
	}
	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}
	
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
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
