/*
 * Base text span whose subclasses define both how the covered text is painted and how a touch on
 * the showing view is handled.
 */
package com.fendarex.education.workbook.demo.util.text;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.View;

public abstract class TouchableSpan extends CharacterStyle implements
        UpdateAppearance {
    public abstract void updateDrawState(TextPaint ds);

    public abstract boolean onTouch(View widget, MotionEvent event);
}
