package com.fendarex.education.workbook.demo.util.dragdrop;

import android.view.View;

/*
 * All classes implementing this interface are 
 * allowed to be drag elements an start a drag operation
 */
public interface DragSource {
    void setDragController(DragController dragger);
    /**
     * Called after a drop with the target view and whether the drop succeeded.
     */
    void onDropCompleted(View target, boolean success);
    boolean allowDrag();
}
