/*
 * Hands a fixed list of prebuilt crossword cell views to a grid. getView ignores convertView and
 * returns the list's own view at each position, and each item's id is its position.
 */
package com.fendarex.education.workbook.demo.worksheet.crossword;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The cells are built in advance and keep their state and ids, so each position always shows its
 * own view.
 */
public class CrosswordGridAdapter extends BaseAdapter {
	/**
	 * Held as passed in, so adding or removing cells in the caller's list changes what getCount
	 * reports.
	 */
	private ArrayList<CrosswordItemView> list;

	public CrosswordGridAdapter(ArrayList<CrosswordItemView> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return list.get(position);
	}
}
