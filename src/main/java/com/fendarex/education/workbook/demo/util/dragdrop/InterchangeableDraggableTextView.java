/*
 * Keeps the parent's drag start and empty flag, so a tile drags only after setEmpty(false). It
 * overrides the drop so that filled tiles accept each other and trade texts.
 */
package com.fendarex.education.workbook.demo.util.dragdrop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A tile of an ordering row, dragged like a DraggableTextView. Dropping a tile on another tile of
 * the same row swaps their texts, so the row is reordered while the views stay in place. While a
 * drag hovers over a tile it shows the hover drawable, then its own background again.
 */
public class InterchangeableDraggableTextView extends DraggableTextView {

	/**
	 * 0 means no hover drawable, and enter then changes nothing.
	 */
	private int hoverImageId = 0;
	private Drawable normalBackground = null;

	public InterchangeableDraggableTextView(Context context) {
		super(context, null);
	}

	public void setHoverImageId(int hoverImageId) {
		this.hoverImageId = hoverImageId;
	}

	/**
	 * The swap is done by the target in onDrop, so there is nothing left to do here.
	 */
	public void onDropCompleted(View target, boolean success) {
	}

	public boolean acceptDrop(DragSource source, int x, int y, Object dragInfo) {
		return source != this && source instanceof InterchangeableDraggableTextView;
	}

	/**
	 * Swaps: the source gets this tile's text, this tile gets the dragged text.
	 */
	public void onDrop(DragSource source, int x, int y, Object dragInfo) {
		((InterchangeableDraggableTextView) source).setText(getText());
		// This tile's text is read before it is overwritten, and dragInfo still holds the source's
		// old text: dragging 3 onto 7 leaves the source showing 7 and this tile showing 3.
		setText(dragInfo.toString());
	}

	public void onDragEnter(DragSource source, int x, int y, Object dragInfo) {
		// The normalBackground == null test stops a second enter from saving the hover drawable as
		// the normal one.
		if (acceptDrop(source, x, y, dragInfo) && hoverImageId != 0 && normalBackground == null) {
			normalBackground = getBackground();
			setBackgroundResource(hoverImageId);
		}
	}

	public void onDragExit(DragSource source, int x, int y, Object dragInfo) {
		// Restores whether or not the drop is accepted; DragController calls exit before onDrop,
		// so the swap happens on the normal background.
		if (normalBackground != null) {
			setBackgroundDrawable(normalBackground);
			normalBackground = null;
		}
	}
}
