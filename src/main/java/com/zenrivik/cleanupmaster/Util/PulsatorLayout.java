/*
 * Draws expanding, fading rings behind its children from a shared phase. start() runs an endless
 * linear ValueAnimator from 0 to 1 every DURATION ms that stores phase and invalidates the view,
 * and onDraw turns phase into RING_COUNT radii and alphas. stop() cancels it, and detaching from
 * the window calls stop.
 */
package com.zenrivik.cleanupmaster.Util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Warning pulse: rings that grow from the centre and fade out, over and over, once start() is
 * called.
 */
public class PulsatorLayout extends RelativeLayout {
    public static final int RING_COUNT = 3;
    public static final long DURATION = 1500;

    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;
    public float phase;

    public PulsatorLayout(Context context) {
        this(context, null);
    }

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this no ring is drawn.
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.parseColor("#E53935"));
    }

    public void start() {
        // Cancels any running animator first, so repeated start calls do not stack animators.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // Rings are offset by a third of a cycle each. At phase 0.8 the fractions are 0.8,
            // 0.133 and 0.467, and each ring grows while fading from 255 before wrapping back to
            // the centre.
            float fraction = (phase + (float) i / RING_COUNT) % 1f;
            ringPaint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, ringPaint);
        }
    }
}
