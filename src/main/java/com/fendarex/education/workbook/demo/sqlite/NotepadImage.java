package com.fendarex.education.workbook.demo.sqlite;

/**
 * The notepad drawing of one question of a session, as PNG bytes.
 */
public class NotepadImage {
	private long sessionId;
	private String questionId;
	private byte[] image;
	
	public NotepadImage() {
	}
	
	public long getSessionId() {
		return sessionId;
	}
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	
	public byte[] getImage() {
		return image;
	}
	public void setImage(byte[] image) {
		this.image = image;
	}
}
