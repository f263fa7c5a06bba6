package com.ixnedex.ui.views.swipelistview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * A ListView whose rows slide sideways. Each row (see SwipeAdapter) holds a full-width left panel
 * and, past the right edge, a right panel getRightViewWidth() pixels wide. Swiping a row to the
 * left scrolls it by that width so the right panel shows; swiping it back to the right, touching
 * another row or ResetScreen() closes it. Only one row is open at a time.
 */
public class SwipeListView extends ListView {

    private static final int SWIPE_UNDECIDED = 0;
    private static final int SWIPE_ROW = 1;
    private static final int SWIPE_NONE = 2;

    private int rightViewWidth;
    private int touchSlop;
    private ViewPager viewPager;

    private float downX;
    private float downY;
    private int downScrollX;
    private View touchedRow;
    private View openRow;
    private int swipeState = SWIPE_NONE;

    public SwipeListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Width in pixels of each row's right panel (80dp).
     */
    public int getRightViewWidth() {
        return rightViewWidth;
    }

    /**
     * The pager holding this list. It is kept from taking a gesture that swipes a row.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
    }

    /**
     * Closes the open row, if any, at once.
     */
    public void ResetScreen() {
        if (openRow != null) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            touchedRow = findRow((int) downX, (int) downY);
            if (openRow != null && openRow != touchedRow) {
                ResetScreen();
            }
            downScrollX = touchedRow != null ? touchedRow.getScrollX() : 0;
            swipeState = touchedRow != null ? SWIPE_UNDECIDED : SWIPE_NONE;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture from the row's own clickable views (the toggle, the right panel) once
        // it turns out to be a row swipe.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (checkSwipeStart(ev)) {
                    int scrollX = downScrollX - (int) (ev.getX() - downX);
                    touchedRow.scrollTo(Math.max(0, Math.min(rightViewWidth, scrollX)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeState == SWIPE_ROW) {
                    swipeState = SWIPE_NONE;
                    // A swipe that ends left of where it started opens the row, otherwise it closes.
                    if (ev.getX() < downX) {
                        touchedRow.scrollTo(rightViewWidth, 0);
                        openRow = touchedRow;
                    } else {
                        touchedRow.scrollTo(0, 0);
                        if (openRow == touchedRow) {
                            openRow = null;
                        }
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides once per gesture, when the finger has moved past the touch slop, whether it swipes
     * the touched row: the move must be mostly horizontal, and leftward unless the row is open (a
     * rightward swipe on a closed row is left to the pager). Returns whether the gesture is a row
     * swipe.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        if (swipeState != SWIPE_UNDECIDED) {
            return swipeState == SWIPE_ROW;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (Math.abs(dx) > Math.abs(dy) && (dx < 0 || downScrollX > 0)) {
            swipeState = SWIPE_ROW;
            ViewParent parent = viewPager != null ? viewPager : getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // Ends the list's own handling of this gesture: no pressed row, no item click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        swipeState = SWIPE_NONE;
        return false;
    }

    /**
     * The on-screen view of the adapter row at (x, y), or null over a header, a footer or no row.
     */
    private View findRow(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) {
            return null;
        }
        return getChildAt(position - getFirstVisiblePosition());
    }
}
