// Stand-in for SwipeRevealLayout of com.chauthai.swipereveallayout: dragging the last child (the main view) to the left reveals the first child at the right edge, which it covers until then.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends ViewGroup {

    /**
     * Unlike the library's listener, which also has onSlide with the slide offset, this one
     * reports only the two ends, opened and closed.
     */
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);
    }

    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {}

        @Override
        public void onOpened(SwipeRevealLayout view) {}
    }

    private final ViewDragHelper dragHelper;
    private SwipeListener swipeListener;
    /** Set by ViewBinderHelper to keep the open state of the bound item. */
    SwipeListener binderListener;
    private boolean lockDrag;
    private boolean open;
    /** Left edge of the main view: 0 when closed, minus the revealed width when open. */
    private int mainLeft;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    /**
     * The library reads attributes such as dragEdge and mode from attrs. Here they only go to
     * ViewGroup, so the main view always slides to the left.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    /**
     * Without animation the state changes silently, as when a recycled row is bound again; a
     * slide still running is first finished and reported.
     */
    private void moveTo(boolean toOpen, boolean animation) {
        View main = mainView();
        int left = toOpen ? -revealWidth() : 0;
        if (animation && main != null && dragHelper.smoothSlideViewTo(main, left, main.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        dragHelper.abort();
        open = toOpen;
        requestLayout();
    }

    private View mainView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        // The revealed view fills the height of the row.
        if (getChildCount() > 1) {
            View secondary = getChildAt(0);
            secondary.measure(MeasureSpec.makeMeasureSpec(secondary.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View main = mainView();
        if (main == null) {
            if (getChildCount() == 1) getChildAt(0).layout(0, 0, width, height);
            return;
        }
        View secondary = getChildAt(0);
        secondary.layout(width - secondary.getMeasuredWidth(), 0, width, height);
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) mainLeft = open ? -revealWidth() : 0;
        main.layout(mainLeft, 0, mainLeft + main.getMeasuredWidth(), main.getMeasuredHeight());
    }

    /** The main view covers the secondary one: only what it has slid off shows. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        View main = mainView();
        if (main == null || child == main) return super.drawChild(canvas, child, drawingTime);
        canvas.save();
        canvas.clipRect(main.getRight(), 0, getWidth(), getHeight());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !lockDrag && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void settled() {
        boolean nowOpen = mainLeft != 0;
        if (nowOpen == open) return;
        open = nowOpen;
        for (SwipeListener listener : new SwipeListener[] { binderListener, swipeListener }) {
            if (listener == null) continue;
            if (open) listener.onOpened(this);
            else listener.onClosed(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return !lockDrag && child == mainView();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return revealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return Math.max(-revealWidth(), Math.min(0, left));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            mainLeft = left;
        }

        /** A fling decides; otherwise the row opens when more than half of it is revealed. */
        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = revealWidth();
            // Any nonzero release speed decides here, where the library needs a minimum fling
            // velocity.
            boolean toOpen = xvel != 0 ? xvel < 0 : mainLeft < -width / 2;
            dragHelper.settleCapturedViewAt(toOpen ? -width : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) settled();
        }
    }
}
