/*
 * Holds one question: its ids, metadata strings, XML content, hints and Answer entries, plus
 * session state such as used hint count, drawing panel, notepad flag and extra parameter. Answers
 * are matched by integer id. The setters copy given values onto matching entries, and the getters
 * return correct or given values by id.
 */
package com.fendarex.education.workbook.demo.worksheet;

import com.fendarex.education.workbook.demo.util.DrawingPanel;

import java.util.ArrayList;

public class Question {
	private String qsid = null;
	private String id = null;

	private String category = null;
	private String type = null;
	private String difficulty = null;
	private String active = null;
	private String content = null;
	private ArrayList<String> hintList = new ArrayList<String>();
	/**
	 * getAllAnswers returns this list itself, in the order answers were added; worksheets index it
	 * by position.
	 */
	private ArrayList<Answer> answerList = new ArrayList<Answer>();
	private short usedHintCount = 0;
	
	private DrawingPanel drawingPanel = null;
	private boolean notepadModified = false;
	private String extraParam = null;
	
	public boolean isNotepadModified()
	{
		return notepadModified;
	}

	public void setNotepadModified(boolean notepadModified)
	{
		this.notepadModified = notepadModified;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getQsid() {
		return qsid;
	}

	public void setQsid(String qsid) {
		this.qsid = qsid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<Answer> getAllAnswers()
	{
		return answerList;
	}
	
	public void addAnswer(Answer a)
	{
		answerList.add(a);
	}
	
	/**
	 * Updates every answer with this id, not just the first one; when nothing matches, nothing
	 * changes.
	 */
	public void setGivenAnswer(int id, String givenValue)
	{
		for(int i=0; i<answerList.size(); i++)
		{
			if(id == answerList.get(i).getId())
			{
				answerList.get(i).setGivenValue(givenValue);
			}
		}
	}
	
	/**
	 * Each incoming answer's given value is copied to the first stored answer with the same id.
	 * Incoming ids with no match are ignored.
	 */
	public void setGivenAnswers(ArrayList<Answer> givenAnswers)
	{
		for(int i=0; i<givenAnswers.size(); i++)
		{
			for(int n=0; n<answerList.size(); n++)
			{
				if(givenAnswers.get(i).getId() == answerList.get(n).getId())
				{
					answerList.get(n).setGivenValue(givenAnswers.get(i).getGivenValue());
					break;
				}
				
			}
		}
	}
	
	/**
	 * Scans the whole list, so with duplicate ids the last match wins; returns null when nothing
	 * matches.
	 */
	public String getCorrectAnswer(int id)
	{
		String value = null;
		for(int i=0; i<answerList.size(); i++)
		{
			if(id == answerList.get(i).getId())
			{
				value = answerList.get(i).getValue();
			}
		}
		
		return value;
	}
	
	/**
	 * Same matching rule as getCorrectAnswer, but returns the given value.
	 */
	public String getGivenAnswer(int id)
	{
		String value = null;
		for(int i=0; i<answerList.size(); i++)
		{
			if(id == answerList.get(i).getId())
			{
				value = answerList.get(i).getGivenValue();
			}
		}
		
		return value;
	}
	
	public void addHint(String hint)
	{
		hintList.add(hint);
	}
	
	public ArrayList<String> getAllHints()
	{
		return hintList;
	}
	
	public short getUsedHintCount()
	{
		return usedHintCount;
	}

	public void setUsedHintCount(short usedHintCount)
	{
		this.usedHintCount = usedHintCount;
	}

	/**
	 * The count is a short, so it wraps from 32767 to -32768.
	 */
	public void increaseUsedHintCount()
	{
		usedHintCount++;
	}

	public DrawingPanel getDrawingPanel()
	{
		return drawingPanel;
	}

	public void setDrawingPanel(DrawingPanel drawingPanel)
	{
		this.drawingPanel = drawingPanel;
	}
	
	public String getExtraParam()
	{
		return extraParam;
	}

	public void setExtraParam(String extraParam)
	{
		this.extraParam = extraParam;
	}
	
	/**
	 * Debug text; answers are listed with id and correct value only, not the given value.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\nqsid=").append(qsid).append(", id=").append(id).append(", category=").append(category).append(", difficulty=").append(difficulty).append(", active=").append(active).append("\n");
		sb.append("question:\n").append(content).append("\n");
		sb.append("hints:\n");
		for(int j=0; j<hintList.size(); j++)
		{
			sb.append(hintList.get(j)).append("\n");
		}
		sb.append("answers:\n");
		for(int j=0; j<answerList.size(); j++)
		{
			sb.append("id=").append(answerList.get(j).getId()).append(", value=").append(answerList.get(j).getValue()).append("\n");
		}
		
		return sb.toString();
	}
}
