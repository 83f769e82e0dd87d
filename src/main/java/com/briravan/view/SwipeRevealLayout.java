/*
 * A ViewDragHelper handles the drag. Touches are intercepted once the helper detects a horizontal
 * drag on the main view. The callback keeps the main view's left edge between minus the back
 * view's width and zero. On release the view is settled open or closed, and computeScroll advances
 * the settle frame by frame.
 */
package com.briravan.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row of two children: the first lies behind, the second is the main view on top. Swiping the
 * main view sideways reveals the view behind it, up to that view's width; close slides it back.
 */
public class SwipeRevealLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getMainView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // With a back view 120 wide, a drag to -200 stops at -120 and a drag to 30 stops
                // at 0.
                return Math.max(-getChildAt(0).getWidth(), Math.min(left, 0));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper claim a drag that starts on a clickable main
                // view.
                return getChildAt(0).getWidth();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Settles open past half of the view behind, closed otherwise.
                int open = -getChildAt(0).getWidth();
                // With a width of 120, the threshold is -60: released at -70, the view opens to
                // -120, and released at -50, it closes to 0.
                mDragHelper.settleCapturedViewAt(releasedChild.getLeft() < open / 2 ? open : 0, 0);
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }
        });
    }

    private View getMainView() {
        return getChildAt(1);
    }

    public void close(boolean animation) {
        if (animation) {
            mDragHelper.smoothSlideViewTo(getMainView(), 0, getMainView().getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mDragHelper.abort();
            // The main view moves back by its current left, after any settle has been stopped.
            getMainView().offsetLeftAndRight(-getMainView().getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout after the down event.
        return true;
    }
}
