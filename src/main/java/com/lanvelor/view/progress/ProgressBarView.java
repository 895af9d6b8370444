/*
 * On each invalidate, draws a grey full circle, then a second-colour arc starting at the top and
 * sweeping clockwise by the stored percentage times 3.6 degrees.
 */
package com.lanvelor.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The buffering ring: a grey circle with an arc for the percentage. */
public class ProgressBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** 0 to 100. */
    public void setProcess(int percent) {
        // Clamping keeps the sweep within 0 to 360 degrees; 150 becomes 100.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, and the oval is inset by one stroke. A 100×80
        // view gets stroke 8 and oval (8,8)-(92,72).
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xFF555555);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFFFFB300);
        canvas.drawArc(oval, -90, percent * 3.6f, false, paint);
    }
}
