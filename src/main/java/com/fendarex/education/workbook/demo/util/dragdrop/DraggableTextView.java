/*
 * A tile drags its text: onTouch starts a drag carrying getText() as dragInfo, and a slot under
 * the finger shows the hover drawable while it would accept. onDrop copies the text in, and then
 * the source's onDropCompleted blanks the source. The pairing relies on DragController calling
 * onDragExit and acceptDrop before onDrop, and onDropCompleted only after onDrop.
 */
package com.fendarex.education.workbook.demo.util.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;

/**
 * A number tile or an empty slot of the drag-and-drop sum. A tile that holds text can be dragged
 * onto an empty slot: the slot takes the text and the tile becomes an empty slot. The views stay
 * where they are; only the texts move. A new view is empty until setEmpty(false).
 */
public class DraggableTextView extends TextView implements DragSource, DropTarget, View.OnTouchListener {

	private DragController mDragController;
	/**
	 * True for slots; only a view that is not empty can start a drag.
	 */
	private boolean empty = true;

	public DraggableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public boolean allowDrag() {
		return !empty;
	}

	/**
	 * The listener may be set on a wrapper view (dd_item's root), so this view is dragged, not v.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Checking allowDrag here as well lets an empty slot return false, so the slot does not
		// consume the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN && allowDrag() && mDragController != null) {
			mDragController.startDrag(this, this, getText().toString(), DragController.DRAG_ACTION_MOVE);
			return true;
		}
		return false;
	}

	/**
	 * A successful drop moved the text away, so this view becomes an empty slot.
	 */
	public void onDropCompleted(View target, boolean success) {
		if (success) {
			setEmpty(true);
			setText("");
			setBackgroundResource(R.drawable.dd_container);
		}
	}

	public boolean acceptDrop(DragSource source, int x, int y, Object dragInfo) {
		// A filled view refuses, and a tile cannot drop onto itself.
		return empty && source != this;
	}

	public void onDrop(DragSource source, int x, int y, Object dragInfo) {
		setEmpty(false);
		// No emptiness check here; it relies on acceptDrop having passed.
		setText(dragInfo.toString());
		setBackgroundResource(R.drawable.dd_item_image);
	}

	public void onDragEnter(DragSource source, int x, int y, Object dragInfo) {
		if (acceptDrop(source, x, y, dragInfo)) {
			setBackgroundResource(R.drawable.dd_container_hover);
		}
	}

	public void onDragOver(DragSource source, int x, int y, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, Object dragInfo) {
		if (acceptDrop(source, x, y, dragInfo)) {
			setBackgroundResource(R.drawable.dd_container);
		}
	}
}
