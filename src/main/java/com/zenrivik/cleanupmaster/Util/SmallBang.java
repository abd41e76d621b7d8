/*
 * Plays one burst per bang call on a transparent full-window view added by attach2Window. bang
 * records the target's centre in this view's coordinates and the burst radius, then drives a
 * decelerating ValueAnimator. Its progress, from 0 to 1 over DURATION ms, both scales the target
 * and feeds onDraw. The running flag, set on start and cleared on end, keeps onDraw blank between
 * bursts, and a non-null listener hears the start and the end.
 */
package com.zenrivik.cleanupmaster.Util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;

/**
 * A burst drawn over the whole window around a target view: a ring grows out of the target while
 * the target pops in, then a circle of dots flies outward and fades.
 */
public class SmallBang extends View {

    private static final int[] DOT_COLORS = {0xFFFFC107, 0xFF4CAF50, 0xFF2196F3, 0xFFE91E63};
    private static final int DOT_COUNT = 12;
    private static final long DURATION = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY, radius, progress;
    private boolean running;

    public SmallBang(Context context) {
        super(context);
    }

    /**
     * Adds a SmallBang covering the activity's content; it takes no touches.
     */
    public static SmallBang attach2Window(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        SmallBang smallBang = new SmallBang(activity);
        // Added last to the content frame at match_parent, so it covers the content and draws
        // above the children added before it.
        root.addView(smallBang, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }

    /**
     * Bursts around the target. The ring ends at radius times the target's half size; the dots fly
     * out to twice that.
     */
    public void bang(final View target, float radius, final SmallBangListener listener) {
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        // Subtracting this view's own window position converts the target's position into this
        // view's drawing coordinates. A 100x60 target at (200, 400), with this view at (0, 80),
        // gives a centre of (250, 350).
        centerX = targetLocation[0] - ownLocation[0] + target.getWidth() / 2f;
        centerY = targetLocation[1] - ownLocation[1] + target.getHeight() / 2f;
        // With radius 1.5 and a 100x60 target, this is 1.5 * 100 / 2 = 75 px.
        this.radius = radius * Math.max(target.getWidth(), target.getHeight()) / 2f;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                // The target pops in during the first half: scale is progress * 2 capped at 1, so
                // progress 0.25 gives 0.5 and anything past 0.5 stays at 1.
                float scale = Math.min(1f, progress * 2f);
                target.setScaleX(scale);
                target.setScaleY(scale);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                running = true;
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
                // Restores full size, because onAnimationEnd also runs when the animator is
                // cancelled part way through, with the target still shrunk.
                target.setScaleX(1f);
                target.setScaleY(1f);
                invalidate();
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        // In the first half the ring's radius grows to the full radius, while its stroke thins
        // from 30% of the radius down to a floor of 2 px.
        if (progress < 0.5f) {
            float ring = radius * progress * 2f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2f, radius * 0.3f * (1f - progress * 2f)));
            paint.setColor(DOT_COLORS[0]);
            paint.setAlpha(255);
            canvas.drawCircle(centerX, centerY, ring, paint);
        } else {
            // In the second half, part runs from 0 to 1, so the dots start at the ring's edge and
            // reach twice the radius as alpha falls to 0. At progress 0.75, part is 0.5, the dots
            // sit at 1.5 * radius, and alpha is 127.
            float part = (progress - 0.5f) * 2f;
            float distance = radius * (1f + part);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < DOT_COUNT; i++) {
                // Twelve dots sit 30 degrees apart, with colours cycling through the four
                // DOT_COLORS. Each dot's radius is a tenth of the burst radius, but at least 2 px.
                double angle = 2 * Math.PI * i / DOT_COUNT;
                paint.setColor(DOT_COLORS[i % DOT_COLORS.length]);
                paint.setAlpha((int) (255 * (1f - part)));
                canvas.drawCircle(centerX + (float) (Math.cos(angle) * distance),
                        centerY + (float) (Math.sin(angle) * distance), Math.max(2f, radius / 10f), paint);
            }
        }
    }
}
