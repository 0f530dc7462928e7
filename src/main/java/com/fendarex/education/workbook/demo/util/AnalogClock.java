package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fendarex.education.workbook.demo.main.R;

/**
 * A still clock face that shows the time given to setTime, for example "3:30": the dial with the
 * hour hand at h + m/60 on a 12-hour dial and the minute hand at m.
 */
public class AnalogClock extends View {

    private Drawable dial;
    private Drawable hourHand;
    private Drawable minuteHand;

    /** Hours on the dial, 0 to under 12, with the minutes as a fraction. */
    private float hour = 0;
    private float minute = 0;

    public AnalogClock(Context context) {
        this(context, null);
    }

    public AnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        dial = getResources().getDrawable(R.drawable.clock_dial);
        hourHand = getResources().getDrawable(R.drawable.clock_hour);
        minuteHand = getResources().getDrawable(R.drawable.clock_minute);
    }

    /**
     * Shows the time "H:MM" or "HH:MM".
     */
    public void setTime(String time) {
        String[] hm = time.trim().split(":");
        int h = Integer.parseInt(hm[0].trim());
        int m = Integer.parseInt(hm[1].trim());
        minute = m;
        hour = (h % 12) + m / 60f;
        setContentDescription(time.trim());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        dial.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        dial.draw(canvas);
        drawHand(canvas, hourHand, hour * 30f, cx, cy, size / 4, Math.max(2, size / 16));
        drawHand(canvas, minuteHand, minute * 6f, cx, cy, size * 2 / 5, Math.max(2, size / 24));
    }

    /**
     * Draws a hand from the centre upwards, turned clockwise by the given degrees.
     */
    private void drawHand(Canvas canvas, Drawable hand, float degrees, int cx, int cy, int length, int width) {
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        hand.setBounds(cx - width / 2, cy - length, cx + width / 2 + 1, cy);
        hand.draw(canvas);
        canvas.restore();
    }
}
