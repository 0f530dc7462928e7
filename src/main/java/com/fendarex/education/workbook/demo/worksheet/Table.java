/*
 * Holds a table's border and its rows in insertion order, and builds a text dump of its contents.
 */
package com.fendarex.education.workbook.demo.worksheet;

import java.util.ArrayList;

class Table extends Container
{
	private short border;
	private ArrayList<Row> rowList = new ArrayList<Row>();
	
	public short getBorder()
	{
		return border;
	}

	public void setBorder(short border)
	{
		this.border = border;
	}

	public void addRow(Row row)
	{
		rowList.add(row);
	}
	
	public ArrayList<Row> getRows()
	{
		return rowList;
	}
	
	public Row getRow(int i)
	{
		return rowList.get(i);
	}
	
	public int size()
	{
		return rowList.size();
	}
	
	/**
	 * Rows and cells are walked in order, recursing into any cell's nested table, so a nested dump
	 * appears right after its cell. Borders and the shrink flag are not printed.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\nTABLE:");
		for(int i=0; i<size(); i++)
		{
			Row row = getRow(i);	
			sb.append("\nROW:weight="+row.getWeight());
			for(int j=0; j<row.size(); j++)
			{
				Cell cell = row.getCell(j);
				sb.append("\nCELL:weight="+cell.getWeight()+", type="+cell.getType()+", input="+cell.getInput()+", text="+cell.getText());
				Table innerTable = cell.getTable();
				if(innerTable!=null)
				{
					sb.append(innerTable.toString());
				}
			}
		}
		return sb.toString();
	}
}
