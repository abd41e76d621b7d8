/*
 * A linear ValueAnimator started by start() drives sweepAngle from 0 to 360, and each update
 * redraws the arc from the top. The animator is cancelled on restart and on detach.
 */
package com.zenrivik.cleanupmaster.Util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that fills clockwise from the top over the given number of seconds, drawn behind the
 * result screen's icon.
 */
public class TimerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float sweepAngle;
    private ValueAnimator animator;

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /**
     * Starts the ring from empty; it is full after the given seconds.
     */
    public void start(int seconds) {
        // Cancels a fill that is already running, so only one animator writes sweepAngle.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        // Multiplying by a long keeps large second counts from overflowing int.
        animator.setDuration(seconds * 1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fill is linear, so with 4 seconds the ring is half full (180) after 2 s.
                sweepAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twentieth of the shorter side but at least 4 px: 200 px gives 10, and 60
        // px gives 4.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 20f);
        paint.setStrokeWidth(stroke);
        // Insetting by the stroke width keeps the half of the stroke that lies outside the arc's
        // path inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // -90 is 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(bounds, -90f, sweepAngle, false, paint);
    }
}
