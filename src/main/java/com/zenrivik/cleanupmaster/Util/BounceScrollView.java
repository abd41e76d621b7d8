/*
 * A ScrollView whose single child can be dragged past the top or bottom edge and springs back when
 * the finger lifts. onTouchEvent feeds every event to commOnTouchEvent when a child exists, then
 * still lets ScrollView scroll normally. originalRect records the child's resting bounds on the
 * first overscroll move; its being non-empty marks the child as displaced until animation restores
 * it.
 */
package com.zenrivik.cleanupmaster.Util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
    public View contentView;
    public Rect originalRect = new Rect();
    public boolean isMoved = false;
    public float lastTouchY;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        if (getChildCount() > 0) {
            // Only the first child is tracked; with none, contentView stays null and touch
            // handling falls straight through to ScrollView.
            contentView = getChildAt(0);
        }
    }

    public void commOnTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isNeedAnimation()) {
                    animation();
                }
                // Every drag ends here, so the next one starts without a stale lastTouchY.
                isMoved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float nowY = ev.getY();
                // Positive when the finger moves up; ACTION_DOWN is not handled, so lastTouchY is
                // only valid after one MOVE in the current drag, which is why the first delta is
                // forced to 0.
                int deltaY = (int) (lastTouchY - nowY);

                if (!isMoved) {
                    deltaY = 0;
                }

                lastTouchY = nowY;
                if (isNeedMove()) {
                    // Captured once per displacement, so repeated moves keep the true resting
                    // bounds rather than an already shifted position.
                    if (originalRect.isEmpty()) {
                        originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                                contentView.getBottom());
                    }

                    // The child moves half the finger distance for a damped feel, e.g. a 40 pixel
                    // drag down gives a deltaY of -40 and shifts the child 20 pixels down.
                    contentView.layout(contentView.getLeft(), contentView.getTop() - (deltaY / 2),
                            contentView.getRight(), contentView.getBottom() - (deltaY / 2));
                }
                isMoved = true;
                break;
        }
    }

    public boolean isNeedAnimation() {
        return !originalRect.isEmpty();
    }

    public boolean isNeedMove() {
        // Largest scroll offset, e.g. a 1500 pixel child in a 1000 pixel view gives 500;
        // overscroll is allowed only at offset 0 or at this value.
        int stHeight = contentView.getMeasuredHeight() - getHeight();
        int offset = getScrollY();
        if (offset == 0 || offset == stHeight) {
            return true;
        } else {
            return false;
        }

    }

    public void animation() {
        // The layout snaps back right after the animation starts, and the 400 ms
        // TranslateAnimation draws the return; emptying originalRect marks the child as back at
        // rest.
        TranslateAnimation trans = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
        trans.setDuration(400);
        contentView.startAnimation(trans);
        contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        originalRect.setEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView != null) {
            commOnTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
