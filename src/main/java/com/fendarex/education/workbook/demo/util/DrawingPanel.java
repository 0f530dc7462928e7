/*
 * Each finger-down starts a new Path with its own Paint, taken from the current mode, and later
 * move and up events extend that path. onDraw replays all the pairs in order, so later strokes
 * cover earlier ones, which is how erasing works. startNew drops every stroke. Each new stroke
 * also flags the notepad as modified through QuestionNavigator.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;

import java.util.ArrayList;

/**
 * Free-hand scratch pad of the worksheet notepad. It keeps its own strokes, so it can be detached
 * and added to a new notepad layout, and draws them in onDraw, so the worksheet can render it into
 * a bitmap. Erasing paints wide strokes in the white pad colour.
 */
public class DrawingPanel extends View implements TestVentureConstants {

	/**
	 * paths and paints run in step: the paint at index i draws the path at index i, so both are
	 * added and cleared together.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Paint> paints = new ArrayList<Paint>();
	/**
	 * The stroke being drawn; it is null before the first touch and after startNew, and moves are
	 * ignored while it is null.
	 */
	private Path path = null;
	/**
	 * Read only when a stroke starts, so changing it in the middle of a stroke affects only the
	 * next stroke.
	 */
	private short mode = NOTEPAD_MODE_DRAW;

	public DrawingPanel(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Switches between erase (true) and draw (false) mode for the strokes that follow.
	 */
	public void setErase(boolean erase) {
		mode = erase ? NOTEPAD_MODE_ERASE : NOTEPAD_MODE_DRAW;
	}

	/**
	 * Clears the drawing.
	 */
	public void startNew() {
		paths.clear();
		paints.clear();
		path = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < paths.size(); i++) {
			canvas.drawPath(paths.get(i), paints.get(i));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path = new Path();
			path.moveTo(x, y);
			// a dot for a plain tap
			path.lineTo(x + 1, y + 1);
			paths.add(path);
			paints.add(newPaint());
			// the worksheet saves only modified notepads
			QuestionNavigator.setNotepadModified(true);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (path != null) {
				path.lineTo(x, y);
			}
			break;
		default:
			// Other actions are not consumed and cause no redraw.
			return false;
		}
		invalidate();
		return true;
	}

	private Paint newPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Erase strokes are white and wider than drawing strokes (20 against 3 passed to
		// getPxFromDp).
		if (mode == NOTEPAD_MODE_ERASE) {
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(TestVentureUtility.getPxFromDp(20));
		}
		else {
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(TestVentureUtility.getPxFromDp(3));
		}
		return paint;
	}
}
