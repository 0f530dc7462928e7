/*
 * Data holder for one table row: its weight string, border, shrink flag and its cells in insertion
 * order.
 */
package com.fendarex.education.workbook.demo.worksheet;

import java.util.ArrayList;

class Row extends Container
{
	private String weight;
	private short border;
	private boolean shrink = false;
	/**
	 * getCells returns this list itself, not a copy.
	 */
	private ArrayList<Cell> cellList = new ArrayList<Cell>();
	
	public String getWeight()
	{
		return weight;
	}
	
	public void setWeight(String weight)
	{
		this.weight = weight;
	}

	public short getBorder()
	{
		return border;
	}

	public void setBorder(short border)
	{
		this.border = border;
	}
	
	public void addCell(Cell cell)
	{
		cellList.add(cell);
	}
	
	public ArrayList<Cell> getCells()
	{
		return cellList;
	}
	
	public Cell getCell(int i)
	{
		return cellList.get(i);
	}
	
	public int size()
	{
		return cellList.size();
	}

	public boolean isShrink()
	{
		return shrink;
	}

	public void setShrink(boolean shrink)
	{
		this.shrink = shrink;
	}
}
