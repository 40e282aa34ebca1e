/*
 * Lays out every adapter item side by side, each at the x where the previous one ended, and moves
 * the row by scrollX rather than by moving the children. A drag changes scrollX through the
 * gesture detector; a fling starts an OverScroller that computeScroll steps frame by frame; every
 * path clamps to 0..maxScroll. The data-set observer rebuilds all children on any change, so a
 * child's index equals its adapter position for taps and setSelection. Touches go to the items
 * until onInterceptTouchEvent sees a sideways move past the touch slop.
 */
package com.alrivel.lib.view.layout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list that lays its adapter's views out in one row and scrolls them sideways by drag and
 * fling; a tap clicks the item under it, or reaches a clickable view inside the item. Every item's
 * view is made when the data changes, so getChildAt(position) is the view of that position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private final int touchSlop;
    /**
     * The x of the last touch-down, set in onInterceptTouchEvent and compared with later moves to
     * decide when to take the gesture from the items.
     */
    private float downX;

    /**
     * Both a change and an invalidation rebuild every child from the adapter, which keeps child
     * index equal to adapter position.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling so the row stays under the finger; returning
                // true lets the detector track the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new x, so dragging the finger left gives a
                // positive distance, raises scrollX and shows later items.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling (negative velocity) must raise
                // scrollX; the range 0..maxScroll keeps the fling inside the row.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                // Starts the frame loop in which computeScroll moves the row.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The touch x is in view coordinates; adding scrollX puts it in the children's
                // layout coordinates, e.g. a tap at 50 with scrollX 300 hits the child spanning x
                // 350.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index i is also the adapter position.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                // A tap past the last child, or in an empty row, clicks nothing.
                return false;
            }
        });
        // every tap is an item's click, so none is taken as the second half of a double tap
        gestures.setOnDoubleTapListener(null);
        // The distance a finger may move before a press counts as a drag, used to decide when to
        // intercept.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Shows the adapter's items, replacing those of an earlier adapter. */
    public void setListAdapter(ListAdapter listAdapter) {
        setAdapter(listAdapter);
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        adapter = listAdapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        // A new adapter starts at the beginning of the row.
        scrollTo(0, 0);
        rebuild();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Positions outside the row are ignored; clamping stops items near the end from scrolling
        // past the last child.
        if (position >= 0 && position < getChildCount())
            scrollTo(clamp(getChildAt(position).getLeft()), 0);
    }

    private void rebuild() {
        // Removes and adds without a layout request per view; the one requestLayout after the loop
        // covers them all.
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // No view is recycled: each position gets a fresh view with a null convertView.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            // Views without params get wrap-content width and full height; onMeasure reads the
            // params of every child, so none may stay null.
            if (params == null)
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Index -1 appends, keeping child order equal to adapter order; true stops each add
            // from requesting a layout.
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean exact = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A match-parent child gets the whole height only when this view's height is exact;
            // otherwise the usual child spec from the parent's spec and the child's height.
            int childHeight = exact && params.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, 0, params.height);
            // A fixed width in pixels is kept exactly; MATCH_PARENT and WRAP_CONTENT, both
            // negative, measure unbounded so each item takes its natural width.
            int childWidth = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidth, childHeight);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // The row takes all the width offered; its height is either the exact height or the
        // tallest child fitted to the spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                exact ? height : resolveSize(tallest, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit at top 0 with no gaps, each starting where the last one ended.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // A relayout can shorten the row, so the scroll is pulled back into the new range.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        int count = getChildCount();
        // The last child's right edge is the row's full length; e.g. right 1200 in a 480-wide view
        // gives 720, and a row shorter than the view gives 0.
        return count == 0 ? 0 : Math.max(0, getChildAt(count - 1).getRight() - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the fling runs, and each frame posts another
        // invalidate that comes back here.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    /** Leaves the touch to the item under it until the finger drags sideways. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down reaches the gesture detector here even when a child takes it, so a later drag
        // has its start point and a running fling stops.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            gestures.onTouchEvent(ev);
        }
        // Once a move passes the slop sideways, returning true sends the rest of the gesture to
        // onTouchEvent and the child under the finger gets ACTION_CANCEL.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the down has reached the gestures in onInterceptTouchEvent
        return event.getActionMasked() == MotionEvent.ACTION_DOWN || gestures.onTouchEvent(event);
    }
}
