/*
 * Holds one question's result within a session: the owning session id, question id, answer text,
 * hint value and an optional extra parameter. SessionAssessmentDAO fills it from a row, and
 * SessionDAO.saveNewAssessment reads it when writing rows; each accessor stores or returns its
 * field unchanged.
 */
package com.fendarex.education.workbook.demo.sqlite;

public class SessionAssessment {
    private long sessionId;
    private String questionId;
    private String answer;
    /**
     * Kept as a short, but written to hint_used with bindLong and read back with getShort.
     */
    private short hintUsed;
    private String extraParam;
    
    public SessionAssessment() {
    }
    
    /**
     * extraParam is not set here and stays null, which saveNewAssessment then writes as SQL NULL.
     */
    public SessionAssessment(long sessionId, String questionId, String answer, short hintUsed) {
        this.sessionId = sessionId;
        this.questionId = questionId;
        this.answer = answer;
        this.hintUsed = hintUsed;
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
    
    public String getAnswer() {
        return answer;
    }
    
    public void setAnswer(String answer) {
        this.answer = answer;
    }
    
    public short getHintUsed() {
        return hintUsed;
    }
    
    public void setHintUsed(short hintUsed) {
        this.hintUsed = hintUsed;
    }
    
    public String getExtraParam() {
        return extraParam;
    }
    
    public void setExtraParam(String param) {
        this.extraParam = param;
    }
}
