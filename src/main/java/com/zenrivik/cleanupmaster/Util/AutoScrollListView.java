/*
 * A ListView that brings a requested row to about one third of the way down the visible area.
 * requestPositionToScreen only records the target and asks for layout; the scroll is carried out
 * in the next layoutChildren pass, either as a direct jump or as a smooth scroll that first jumps
 * near the target.
 */
package com.zenrivik.cleanupmaster.Util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoScrollListView extends ListView {

    public AutoScrollListView(Context context) {
        super(context);
    }

    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * -1 means no pending request; any other value is consumed once by the next layoutChildren.
     */
    public int targetPosition = -1;
    public boolean smoothScroll;

    /**
     * request the listview to set the specific position to screen
     *
     * @param position     the position
     * @param smoothScroll whether use smooth scroll
     */
    public void requestPositionToScreen(int position, boolean smoothScroll) {
        this.targetPosition = position;
        this.smoothScroll = smoothScroll;
        requestLayout();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void layoutChildren() {
        super.layoutChildren();
        if (targetPosition == -1)
            return;

        // compare viewpoint of targetPosition
        final int firstPosition = getFirstVisiblePosition() + 1;
        final int lastPosition = getLastVisiblePosition();

        // position to land
        int position = targetPosition;

        // the request is handled, reset it
        targetPosition = -1;

        // have contain the target position, do nothing
        if (position >= firstPosition && position <= lastPosition) {
            return;
        }

        int viewHeight = getHeight();

        // Offset of the landing row from the top, e.g. a height of 900 gives 297 pixels.
        int compositeY = (int) (viewHeight * 0.33F);

        if (!smoothScroll) {
            setSelectionFromTop(position, compositeY);
            // Runs layout again so the new selection is laid out in this same pass.
            super.layoutChildren();
        } else {

            // Jump first to twice the visible span away, so the animation covers a bounded
            // distance; e.g. first 101, last 110 gives 18, and target 10 jumps to row 28 before
            // smoothly scrolling the rest. The jump happens only if that row is still off screen.
            final int scrollDis = (lastPosition - firstPosition) * 2;
            if (position < firstPosition) {
                int fakePosition = position + scrollDis;
                if (fakePosition >= getCount())
                    fakePosition = getCount() - 1;
                if (fakePosition < firstPosition) {
                    setSelection(fakePosition);
                    super.layoutChildren();
                }
            } else {
                int fakePosition = position - scrollDis;
                if (fakePosition < 0)
                    fakePosition = 0;

                if (fakePosition > lastPosition) {
                    setSelection(fakePosition);
                    super.layoutChildren();
                }
            }

            // api 11 or later, otherwise use smoothScrollToPosition
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                smoothScrollToPositionFromTop(position, compositeY);
            } else {
                smoothScrollToPosition(position);
            }
        }

    }
}
