/*
 * Holds one aggregated row of the comparative analysis query, one student's summed counts for a
 * subject and category, and renders it as a comma-separated line.
 */
package com.fendarex.education.workbook.demo.sqlite;

public class ComparativeAnalysisData {
	private long studentId;
	private String subject;
	private String category;
	private int totalSuccessfulCount;
	private int totalFailedCount;
	private int totalUnattemptedCount;
	
	public long getStudentId() {
		return studentId;
	}
	public String getSubject() {
		return subject;
	}
	public String getCategory() {
		return category;
	}
	public int getTotalSuccessfulCount() {
		return totalSuccessfulCount;
	}
	public int getTotalFailedCount() {
		return totalFailedCount;
	}
	public int getTotalUnattemptedCount() {
		return totalUnattemptedCount;
	}
	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setTotalSuccessfulCount(int totalSuccessfulCount) {
		this.totalSuccessfulCount = totalSuccessfulCount;
	}
	public void setTotalFailedCount(int totalFailedCount) {
		this.totalFailedCount = totalFailedCount;
	}
	public void setTotalUnattemptedCount(int totalUnattemptedCount) {
		this.totalUnattemptedCount = totalUnattemptedCount;
	}
	
	/**
	 * Writes the fields in the same order as the query columns, without quoting; a null subject or
	 * category appears as the text null. For example, student 3, subject math, category c1 and
	 * counts 4, 1, 0 give 3,math,c1,4,1,0.
	 */
	public String getCSVFormattedData() {
		StringBuffer sb = new StringBuffer();
		sb.append(studentId).append(",");
		sb.append(subject).append(",");
		sb.append(category).append(",");
		sb.append(totalSuccessfulCount).append(",");
		sb.append(totalFailedCount).append(",");
		sb.append(totalUnattemptedCount);
		return sb.toString();
	}
}
