package com.fendarex.education.workbook.demo.util.dragdrop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A tile of an ordering row. Dropping a tile on another tile of the same row swaps their texts, so
 * the row is reordered while the views stay in place. While a drag hovers over a tile it shows the
 * hover drawable, then its own background again.
 */
public class InterchangeableDraggableTextView extends TextView implements DragSource, DropTarget, View.OnTouchListener {

	private DragController mDragController;
	private boolean empty = true;
	private int hoverImageId = 0;
	private Drawable normalBackground = null;

	public InterchangeableDraggableTextView(Context context) {
		super(context);
	}

	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	public void setHoverImageId(int hoverImageId) {
		this.hoverImageId = hoverImageId;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public boolean allowDrag() {
		return !empty;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && allowDrag() && mDragController != null) {
			mDragController.startDrag(this, this, getText().toString(), DragController.DRAG_ACTION_MOVE);
			return true;
		}
		return false;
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
		setText(dragInfo.toString());
	}

	public void onDragEnter(DragSource source, int x, int y, Object dragInfo) {
		if (acceptDrop(source, x, y, dragInfo) && hoverImageId != 0 && normalBackground == null) {
			normalBackground = getBackground();
			setBackgroundResource(hoverImageId);
		}
	}

	public void onDragOver(DragSource source, int x, int y, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, Object dragInfo) {
		if (normalBackground != null) {
			setBackgroundDrawable(normalBackground);
			normalBackground = null;
		}
	}
}
