/*
 * Vertical container that hands its key, touch-intercept, touch and unhandled-move events to a
 * DragController. As that controller's drag listener, it registers the stored drop targets when a
 * drag starts and asks the controller to remove all targets when it ends. setDragController must
 * be called before any event arrives, and setDropTargets before a drag starts, for targets to be
 * registered.
 */
package com.fendarex.education.workbook.demo.util.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class DragLayer extends LinearLayout implements DragController.DragListener {

  DragController mDragController;
  GridView mGridView;
  ArrayList<DropTarget> mDropList;

  public DragLayer(Context context, AttributeSet attrs){
      super(context, attrs);
      setOrientation(LinearLayout.VERTICAL);
  }

  /*
   * DragController, initializes a drag event and dispatches the event
   * to the DropTargetHandler
   */
  public void setDragController(DragController controller) {
      mDragController = controller;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
      // The controller sees the key first; the default dispatch runs only if it returns false.
      return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
      return mDragController.onInterceptTouchEvent(ev);
  }

  /**
   * On a move, asks the parent not to intercept later touches so a scrolling ancestor cannot take
   * over the drag; the result always comes from the controller.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
      // Keep the touch events to our self
      if(ev.getAction()==MotionEvent.ACTION_MOVE)
      this.getParent().requestDisallowInterceptTouchEvent(true);
      return mDragController.onTouchEvent(ev);
  }

  @Override
  public boolean dispatchUnhandledMove(View focused, int direction) {
      return mDragController.dispatchUnhandledMove(focused, direction);
  }

  /*
   * A GridView in this case...
   */
  public GridView getGridView(){
      return mGridView;
  }

  public void setGridView(GridView newValue){
      mGridView = newValue;
  }

  /*
   * DragListener, called when a drag operation has been started
   */
  public void onDragStart(DragSource source, Object info, int dragAction) {
      // With no list set, this layer adds no targets for the drag.
      if(mDropList != null){

          for(int i=0;i<mDropList.size();i++){

              DropTarget view = mDropList.get(i);
              mDragController.addDropTarget(view);
          }
      }
  }

  /*
   * DragListener, called when a drop has been completed successfully
   */

  public void onDragEnd() {
      mDragController.removeAllDropTargets();
  }

  public void toast(String msg){
Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

  }

  /**
   * The list is kept by reference and read at each drag start, so later changes to it apply to the
   * next drag.
   */
  public void setDropTargets(ArrayList<DropTarget> dropList){
      mDropList = dropList;
  }
}
