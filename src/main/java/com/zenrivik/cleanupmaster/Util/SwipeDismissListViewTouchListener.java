/*
 * Gesture state lives in the fields below and is cleared by reset() at the start of every down and
 * at the end of every up or cancel, so nothing carries over from one gesture to the next.
 * ACTION_DOWN records the row only when canDismiss allows it. ACTION_MOVE turns the gesture into a
 * swipe once it is clearly horizontal, then drags and fades the row. ACTION_UP either slides the
 * row off and reports it, or slides it back. A gesture that starts on a rejected row is left
 * entirely to the list, and onclick is never asked about it.
 */
package com.zenrivik.cleanupmaster.Util;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Set as a ListView's touch listener: a row dragged sideways past half the list's width, or flung
 * sideways, slides out and is handed to DismissCallbacks.onDismiss; a shorter drag slides back. A
 * tap is offered to DismissCallbacks.onclick first, and goes on to the list's item click unless
 * that returns true.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean onclick(int position);

        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;
    private float downX, downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // A fling must be at least 16 times the platform's minimum fling speed, so only a fast
        // flick dismisses a row that has not been dragged past half the width.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Duration in ms of both the slide-out and the slide-back animations.
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                reset();
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
                    downPosition = position;
                    // getChildAt takes an index among the visible children, so the adapter
                    // position is made relative to the first visible row; e.g. position 12 with
                    // row 10 first visible is child 2.
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    downX = event.getX();
                    downY = event.getY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false lets the ListView still receive the down, so it can start its
                // own press or scroll tracking.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downView == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // A swipe starts only when sideways travel exceeds the touch slop and vertical
                // travel is under half of it: dx 40 with dy 15 qualifies (15 < 20), while dy 25
                // does not.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Keeps parent views from taking over the rest of this gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancels the list's own press and scroll for this gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha fades with distance and is clamped to 0..1: on a 1000 px wide list, a
                    // 250 px drag gives 0.5 and 500 px or more gives 0.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / listView.getWidth())));
                    // Consuming the move keeps the list from scrolling while the row is being
                    // dragged.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (downView == null) {
                    break;
                }
                boolean handled = false;
                if (swiping) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float deltaX = event.getX() - downX;
                    // Dismisses when dragged past half the width, or when the horizontal speed in
                    // px per second is inside the fling range and points the same way as the drag,
                    // so a fast flick back toward the start does not count.
                    boolean dismiss = Math.abs(deltaX) > listView.getWidth() / 2
                            || (Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityX) <= maxFlingVelocity
                            && (velocityX > 0) == (deltaX > 0));
                    if (dismiss) {
                        // Copied to finals because reset() below clears downView and downPosition
                        // before the animation ends.
                        final View dismissView = downView;
                        final int dismissPosition = downPosition;
                        dismissView.animate().translationX(deltaX > 0 ? listView.getWidth() : -listView.getWidth())
                                .alpha(0).setDuration(animationTime).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The row view is returned to its resting position and opacity
                                // before onDismiss, so the list can show it again for other data.
                                dismissView.setTranslationX(0);
                                dismissView.setAlpha(1);
                                // Reports a one-element array holding the dismissed row's
                                // position.
                                callbacks.onDismiss(listView, new int[]{dismissPosition});
                            }
                        });
                    } else {
                        downView.animate().translationX(0).alpha(1).setDuration(animationTime);
                    }
                    // Returning true for any swipe, whether dismissed or not, consumes the up so
                    // the list's item click does not fire.
                    handled = true;
                } else if (callbacks.onclick(downPosition)) {
                    handled = true;
                }
                reset();
                return handled;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled swipe slides the row back; a cancel before swiping has nothing to
                // undo.
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime);
                }
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * Recycles the tracker obtained on down and returns the gesture state to idle. downX and downY
     * are left as they are, since they are read only while downView is set.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
