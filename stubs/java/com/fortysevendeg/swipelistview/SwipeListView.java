// Stand-in for the SwipeListView library (47 Degrees), which no registry serves: a ListView whose
// rows' top-most child (the "front" view) follows a sideways drag and, when let go past a third of
// the row's width, slides out to the full width; otherwise it slides back.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

public class SwipeListView extends ListView {

    private static final long ANIMATION_MS = 200;

    private SwipeListViewListener listener;
    private final int touchSlop;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View front;
    private float startTranslation;
    private boolean swiping;
    private boolean scrolling;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /** Resets a reused row: its front view goes back to translation 0. */
    public void recycle(View convertView, int position) {
        View v = frontOf(convertView);
        if (v != null) {
            v.animate().cancel();
            v.setTranslationX(0);
        }
    }

    /** Slides the open row at this adapter position back to 0. */
    public void closeAnimate(int position) {
        View v = frontOf(getChildAt(position - getFirstVisiblePosition()));
        if (v != null) {
            slide(v, 0, null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkStartSwipe(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    front = null;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && checkStartSwipe(ev)) {
                    // The list gives up its tap / long press / scroll for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    front.setTranslationX(startTranslation + ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    settle(ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                    return true;
                }
                front = null;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        scrolling = false;
        downPosition = pointToPosition((int) downX, (int) downY);
        front = downPosition == INVALID_POSITION
                ? null : frontOf(getChildAt(downPosition - getFirstVisiblePosition()));
        startTranslation = front != null ? front.getTranslationX() : 0;
    }

    /** True once the gesture has become a sideways swipe of the touched row. */
    private boolean checkStartSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        if (front == null || scrolling) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy) {
            swiping = true;
            front.animate().cancel();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        if (dy > touchSlop) {
            scrolling = true;
        }
        return false;
    }

    private void settle(boolean cancelled) {
        final View v = front;
        final int position = downPosition;
        swiping = false;
        front = null;
        float width = v.getWidth();
        float moved = v.getTranslationX() - startTranslation;
        // Only the distance moved decides here, so a fast fling that stops short of a third slides
        // back. The library's touch listener also opens a row on a fast enough fling.
        boolean far = !cancelled && Math.abs(moved) > width / 3;
        if (far) {
            final boolean toRight = moved > 0;
            slide(v, toRight ? width : -width, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onOpened(position, toRight);
                    }
                }
            });
        } else {
            slide(v, startTranslation, null);
        }
    }

    private static void slide(View v, float to, Runnable endAction) {
        v.animate().translationX(to).setDuration(ANIMATION_MS);
        if (endAction != null) {
            v.animate().withEndAction(endAction);
        }
    }

    /** The row's top-most child (drawn over the others), or the row itself if it has none. */
    private static View frontOf(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
            ViewGroup g = (ViewGroup) row;
            return g.getChildAt(g.getChildCount() - 1);
        }
        return row;
    }
}
