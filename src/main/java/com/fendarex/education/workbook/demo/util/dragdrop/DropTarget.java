/*
 * Each method takes the dragged source, the finger's screen position and the source's info. The
 * last five methods are View methods, so a View that implements this interface needs to write only
 * the first five.
 */
package com.fendarex.education.workbook.demo.util.dragdrop;

import android.graphics.Rect;

/**
 * A view that can take a drop. DragController finds the target under the finger among the
 * registered ones and calls these in the order enter, over..., exit, then acceptDrop and onDrop.
 * x and y are screen coordinates; dragInfo is what the source passed to startDrag.
 */
public interface DropTarget {

	void onDragEnter(DragSource source, int x, int y, Object dragInfo);

	void onDragOver(DragSource source, int x, int y, Object dragInfo);

	void onDragExit(DragSource source, int x, int y, Object dragInfo);

	/**
	 * Whether a drop from source would be taken here.
	 */
	boolean acceptDrop(DragSource source, int x, int y, Object dragInfo);

	void onDrop(DragSource source, int x, int y, Object dragInfo);

	// Implemented by View: used to find the target's area on the screen.
	void getHitRect(Rect outRect);

	void getLocationOnScreen(int[] location);

	/**
	 * Left and top are subtracted from the screen location to move the hit rect onto the screen.
	 */
	int getLeft();

	int getTop();

	/**
	 * Hidden targets are skipped in the search.
	 */
	boolean isShown();
}
