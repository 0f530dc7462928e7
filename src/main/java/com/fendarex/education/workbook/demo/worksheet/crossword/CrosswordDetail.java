/*
 * Holds one word as set by its setters, with nothing checked or derived here. The cells the word
 * covers follow from x, y, horizontal and the length of word, and whether givenAnswer is right is
 * for the caller to decide. Every field starts at 0, false or null.
 */
package com.fendarex.education.workbook.demo.worksheet.crossword;

/**
 * One crossword word: its 1-based start cell (x column, y row), direction, clue, solution, clue
 * number and the answer given so far.
 */
public class CrosswordDetail {
	private int x;
	private int y;
	private int id;
	private boolean horizontal;
	private String description;
	private String word;
	/**
	 * Null until an answer is set.
	 */
	private String givenAnswer;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getGivenAnswer() {
		return givenAnswer;
	}

	public void setGivenAnswer(String givenAnswer) {
		this.givenAnswer = givenAnswer;
	}
}
