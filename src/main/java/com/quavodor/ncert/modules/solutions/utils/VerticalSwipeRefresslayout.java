/*
 * Pull-to-refresh layout that stops claiming a gesture once the finger drifts sideways past the
 * system touch slop, so horizontally scrolling children keep the touch. The decision is made per
 * gesture: ACTION_DOWN records the start X and clears the flag. Each later move either sets the
 * flag or defers to the parent layout's own interception.
 */
package com.quavodor.ncert.modules.solutions.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefresslayout
extends SwipeRefreshLayout {
    /**
     * Distance in pixels, scaled for the display, that a move must exceed before it counts as
     * horizontal.
     */
    private int touchSlop;
    private float prevX;
    /**
     * Stays true for the rest of the gesture once set; only the next ACTION_DOWN clears it.
     */
    private boolean declined;

    public VerticalSwipeRefresslayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        this.touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;
        switch (event.getAction()) {
            // The parent layout still sees the down event, so its own gesture tracking starts
            // normally.
            case MotionEvent.ACTION_DOWN: {
                this.prevX = event.getX();
                this.declined = false;
                ret = super.onInterceptTouchEvent(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float eventX = event.getX();
                // a horizontal move beyond the touch slop is left to the children
                if (this.declined || Math.abs(eventX - this.prevX) > this.touchSlop) {
                    // Returning false here, and on every later move of this gesture, leaves the
                    // events with the children.
                    this.declined = true;
                } else {
                    ret = super.onInterceptTouchEvent(event);
                }
                break;
            }
            // Up, cancel and other actions always reach the parent layout, so it can finish or
            // reset its refresh gesture.
            default: {
                ret = super.onInterceptTouchEvent(event);
                break;
            }
        }
        return ret;
    }
}
