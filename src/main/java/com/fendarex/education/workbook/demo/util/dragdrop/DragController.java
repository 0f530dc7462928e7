/*
 * startDrag records the source, its info and where the finger sits in the view, then shows the
 * floating copy. While mDragging is true, onTouchEvent moves the copy and uses mLastDropTarget to
 * choose between enter, over and exit. An up event calls drop and then endDrag, which hides the
 * copy and tells the listener. mLastX and mLastY must be set by an ACTION_DOWN through
 * onInterceptTouchEvent before startDrag runs, because the touch offset is measured from them.
 */
package com.fendarex.education.workbook.demo.util.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Launcher-style drag controller. A DragSource starts a drag with startDrag (usually on
 * ACTION_DOWN); the DragLayer then intercepts the rest of the gesture and hands it here. The
 * controller moves a floating copy of the dragged view with the finger, tells the DropTarget under
 * the finger about enter, over and exit, and on ACTION_UP drops on it and calls the source's
 * onDropCompleted. Coordinates are screen coordinates (raw x and y).
 */
public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	/**
	 * Told when a drag starts and ends; DragLayer registers its drop targets here.
	 */
	public interface DragListener {
		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	private Context mContext;
	private DragListener mListener;
	/**
	 * Registration order matters: findDropTarget searches from the last target added, so a later
	 * target wins where two overlap.
	 */
	private ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

	private boolean mDragging = false;
	private DragSource mDragSource;
	private Object mDragInfo;
	/**
	 * The target the finger was over at the last move, or null; it decides whether the next move
	 * sends enter, over or exit.
	 */
	private DropTarget mLastDropTarget;

	// Where the finger sits inside the dragged view, so the copy keeps its place under it.
	private int mTouchOffsetX;
	private int mTouchOffsetY;
	private int mLastX;
	private int mLastY;
	private PopupWindow mDragWindow;

	private final Rect mRectTemp = new Rect();
	private final int[] mCoordinatesTemp = new int[2];

	public DragController(Context context) {
		mContext = context;
	}

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	public void removeAllDropTargets() {
		mDropTargets.clear();
	}

	/**
	 * Starts dragging v for source; dragInfo is handed to the drop targets. The finger is taken at
	 * the ACTION_DOWN that DragLayer passed through onInterceptTouchEvent.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		// A source that refuses leaves every field as it was, and no drag starts.
		if (!source.allowDrag()) {
			return;
		}
		mDragSource = source;
		mDragInfo = dragInfo;
		mLastDropTarget = null;
		mDragging = true;
		if (mListener != null) {
			mListener.onDragStart(source, dragInfo, dragAction);
		}

		v.getLocationOnScreen(mCoordinatesTemp);
		// Offset of the finger from the view's screen corner: a view at (100, 300) with the finger
		// at (130, 320) gives (30, 20).
		mTouchOffsetX = mLastX - mCoordinatesTemp[0];
		mTouchOffsetY = mLastY - mCoordinatesTemp[1];
		showDragView(v);
	}

	/**
	 * The floating copy: a snapshot of the view in an untouchable popup.
	 */
	private void showDragView(View v) {
		// A view that is not yet laid out or not attached cannot be drawn, so the drag goes on
		// with no floating copy and mDragWindow stays null.
		if (v.getWidth() <= 0 || v.getHeight() <= 0 || v.getWindowToken() == null) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		ImageView image = new ImageView(mContext);
		image.setImageBitmap(bitmap);
		image.setAlpha(0.7f);
		mDragWindow = new PopupWindow(image, v.getWidth(), v.getHeight());
		// Not touchable, so the popup under the finger does not take the gesture away from the
		// window below it.
		mDragWindow.setTouchable(false);
		mDragWindow.setClippingEnabled(false);
		mDragWindow.showAtLocation(v, Gravity.NO_GRAVITY, mLastX - mTouchOffsetX, mLastY - mTouchOffsetY);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys are swallowed while a drag is on.
		return mDragging;
	}

	public boolean dispatchUnhandledMove(View focused, int direction) {
		return false;
	}

	/**
	 * DragLayer takes the gesture over once a drag has started.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mLastX = (int) ev.getRawX();
			mLastY = (int) ev.getRawY();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// An up or cancel seen here still ends a drag: up drops first, while cancel only ends
			// the drag.
			if (mDragging) {
				if (action == MotionEvent.ACTION_UP) {
					drop((int) ev.getRawX(), (int) ev.getRawY());
				}
				endDrag();
			}
		}
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		int screenX = (int) ev.getRawX();
		int screenY = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = screenX;
			mLastY = screenY;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastX = screenX;
			mLastY = screenY;
			if (mDragWindow != null) {
				// Keeps the finger's offset: with an offset of (30, 20), a finger at (200, 400)
				// puts the copy's corner at (170, 380); -1 keeps the size.
				mDragWindow.update(screenX - mTouchOffsetX, screenY - mTouchOffsetY, -1, -1);
			}
			DropTarget dropTarget = findDropTarget(screenX, screenY);
			if (dropTarget != null) {
				// The same target as at the last move gets over; a new target gets exit on the old
				// one, then enter; leaving all targets sends exit only.
				if (mLastDropTarget == dropTarget) {
					dropTarget.onDragOver(mDragSource, screenX, screenY, mDragInfo);
				} else {
					if (mLastDropTarget != null) {
						mLastDropTarget.onDragExit(mDragSource, screenX, screenY, mDragInfo);
					}
					dropTarget.onDragEnter(mDragSource, screenX, screenY, mDragInfo);
				}
			} else if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, screenX, screenY, mDragInfo);
			}
			mLastDropTarget = dropTarget;
			break;
		case MotionEvent.ACTION_UP:
			drop(screenX, screenY);
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, screenX, screenY, mDragInfo);
			}
			endDrag();
			break;
		}
		return true;
	}

	/**
	 * Drops on the target under the finger, if any, and tells the source how it went.
	 */
	private boolean drop(int x, int y) {
		DropTarget dropTarget = findDropTarget(x, y);
		if (dropTarget == null) {
			return false;
		}
		// Exit comes first, so the target drops any hover look before it decides on the drop and
		// takes it.
		dropTarget.onDragExit(mDragSource, x, y, mDragInfo);
		if (dropTarget.acceptDrop(mDragSource, x, y, mDragInfo)) {
			dropTarget.onDrop(mDragSource, x, y, mDragInfo);
			// The target is cast to View, so every registered DropTarget has to be a View.
			mDragSource.onDropCompleted((View) dropTarget, true);
		} else {
			// A refused drop still reports false to the source; when there is no target at all,
			// the source is not told.
			mDragSource.onDropCompleted((View) dropTarget, false);
		}
		return true;
	}

	private DropTarget findDropTarget(int x, int y) {
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			DropTarget target = mDropTargets.get(i);
			if (!target.isShown()) {
				continue;
			}
			target.getHitRect(mRectTemp);
			target.getLocationOnScreen(mCoordinatesTemp);
			// getHitRect is in the parent's coordinates, and shifting it by the screen position
			// minus left and top puts it on the screen: hit rect (10, 20, 110, 70) with the view
			// at screen (50, 200) moves by (40, 180) to (50, 200, 150, 250).
			mRectTemp.offset(mCoordinatesTemp[0] - target.getLeft(), mCoordinatesTemp[1] - target.getTop());
			if (mRectTemp.contains(x, y)) {
				return target;
			}
		}
		return null;
	}

	private void endDrag() {
		if (!mDragging) {
			return;
		}
		mDragging = false;
		mLastDropTarget = null;
		if (mDragWindow != null) {
			mDragWindow.dismiss();
			mDragWindow = null;
		}
		if (mListener != null) {
			mListener.onDragEnd();
		}
	}
}
