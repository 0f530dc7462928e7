/*
 * Holds one parsed cell as strings and shorts, each set on its own and read back with no checking.
 * weight, align, input and values keep the text exactly as it was read. Like a table and a row, a
 * cell is a Container.
 */
package com.fendarex.education.workbook.demo.worksheet;

/**
 * One table cell as read from a tabular question: its type (TXT, IMG, AUDIO, INNER, CAL or ANS),
 * weight and alignment as text, input kind and combo values for answer cells, border flag, view
 * id (0 for none) and text, which for INNER cells is the inner markup of the given content type.
 */
class Cell extends Container
{
	/**
	 * A short, so view ids above 32767 cannot be stored.
	 */
	private short id = 0;
	private String weight;
	private String type;
	private String input;
	/**
	 * Combo values of an answer cell, kept as one string and never split here.
	 */
	private String values;
	private String align;
	private short border;
	private String text;
	private String innerContentType;
	private Table table;

	public short getId()
	{
		return id;
	}

	public void setId(short id)
	{
		this.id = id;
	}

	public String getWeight()
	{
		return weight;
	}

	public void setWeight(String weight)
	{
		this.weight = weight;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getInput()
	{
		return input;
	}

	public void setInput(String input)
	{
		this.input = input;
	}

	public String getValues()
	{
		return values;
	}

	public void setValues(String values)
	{
		this.values = values;
	}

	public String getAlign()
	{
		return align;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	public short getBorder()
	{
		return border;
	}

	public void setBorder(short border)
	{
		this.border = border;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getInnerContentType()
	{
		return innerContentType;
	}

	public void setInnerContentType(String innerContentType)
	{
		this.innerContentType = innerContentType;
	}

	/**
	 * A table nested in this cell, or null. Nested tabular content is kept as inner markup, so the
	 * parser never sets one.
	 */
	public Table getTable()
	{
		return table;
	}
}
