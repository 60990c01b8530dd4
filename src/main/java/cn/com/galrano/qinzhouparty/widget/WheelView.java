/*
 * A vertical picker showing five rows with the current item in the middle, moving the selection as
 * the user drags or flings. Seven child rows are kept, one hidden above and one below. The content
 * is scrolled by one row plus a pixel offset: doScroll turns drag distance into item changes, and
 * the step runnable drives flings, snaps the offset back to zero and reports the end. Item
 * changes, scroll start and finish, and taps go to the listener lists. setViewAdapter must run
 * before setCurrentItem, and touches are ignored until it has.
 */
package cn.com.galrano.qinzhouparty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示当前项及其上下各两项，拖动或快速滑动时改变当前项
 */
public class WheelView extends LinearLayout {
    /**
     * The middle row, index 5/2 = 2, holds the current item; two more rows are laid out beyond the
     * visible ones.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Null until setViewAdapter is called.
     */
    private WheelViewAdapter viewAdapter;
    /**
     * Adapter index shown in the middle row, kept within 0..count-1 by doScroll and
     * setCurrentItem.
     */
    private int currentItem;
    /**
     * Row height in pixels: 40dp times the display density, for example 80 px at density 2.
     */
    private final int itemHeight;
    /**
     * After doScroll it lies within half a row either way, and it is forced to 0 when it would
     * pull past the first or last item.
     */
    private int offset;     // 当前项相对中间行的偏移（像素）
    /**
     * Scroller position at the previous frame, so each frame scrolls only by the difference; it is
     * reset to 0 whenever a fling or snap starts from 0.
     */
    private int lastY;
    /**
     * True from the first drag or fling until step finds nothing left to do, so the start and
     * finish notices go out once per gesture.
     */
    private boolean scrolling;
    private final Scroller scroller;
    private final GestureDetector detector;
    private final Paint linePaint = new Paint();
    /**
     * Listeners are called in the order added, and one added twice is called twice.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        linePaint.setColor(0xFFD32F2F);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap and cancels the pending frame, so the finger
                // takes over at the current offset.
                scroller.forceFinished(true);
                removeCallbacks(step);
                // The detector reports the scroll, fling or tap that follows only if onDown
                // returns true.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old position minus the new one, so it is negated: dragging down
                // gives a positive delta, which brings earlier items into view.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // The fling starts at 0, and step applies the scroller's positions as deltas from
                // lastY, so lastY has to start at 0 too.
                lastY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -100000, 100000);
                postOnAnimation(step);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child k sits at content height k*itemHeight and holds item currentItem-3+k. At
                // rest the scroll is one row, so a tap 2.5 rows down falls in content row 3, which
                // is the current item.
                int index = currentItem - VISIBLE_ITEMS / 2 - 1 + (int) ((e.getY() + getScrollY()) / itemHeight);
                // Taps on padding rows outside the adapter's range are not reported.
                if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
                    for (OnWheelClickedListener l : clickingListeners) {
                        l.onItemClicked(WheelView.this, index);
                    }
                }
                return true;
            }
        });
    }

    /** 快速滑动的每一帧；停下后把最近的一项对正中间行 */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // While the scroller runs, each frame feeds its movement into doScroll and posts
            // itself again.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastY);
                lastY = y;
                postOnAnimation(this);
            } else if (offset != 0) {
                // When motion ends off-centre, a 200 ms scroll of -offset brings the offset back
                // to 0. For example, offset 30 scrolls from 0 to -30, and the deltas passed to
                // doScroll add up to -30.
                lastY = 0;
                scroller.startScroll(0, 0, 0, -offset, 200);
                postOnAnimation(this);
            } else if (scrolling) {
                // The gesture ends only with the scroller idle and the offset at 0, and listeners
                // are told once.
                scrolling = false;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(WheelView.this);
                }
            }
        }
    };

    private void startScrolling() {
        // Only the first call in a gesture notifies; step clears the flag when scrolling finishes.
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void doScroll(int delta) {
        // With an 80 px row, offset 50 passes the 40 px half row, so the current item moves back
        // one and the offset becomes -30. The loops repeat for large deltas, each time crossing
        // one row.
        offset += delta;
        int count = viewAdapter.getItemsCount();
        while (offset > itemHeight / 2 && currentItem > 0) {
            offset -= itemHeight;
            changeCurrent(currentItem - 1);
        }
        while (offset < -itemHeight / 2 && currentItem < count - 1) {
            offset += itemHeight;
            changeCurrent(currentItem + 1);
        }
        // At either end the offset is clamped to 0, so the list cannot be pulled past its first or
        // last item.
        if ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0)) {
            offset = 0;
        }
        // Scrolling by one row hides the extra top row at rest, and a positive offset lowers the
        // content to show more of the row above.
        scrollTo(0, itemHeight - offset);
    }

    /**
     * All rows are rebound around the new item before listeners are told, so they see the view
     * already showing it.
     */
    private void changeCurrent(int index) {
        int old = currentItem;
        currentItem = index;
        fillItems();
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, index);
        }
    }

    /** 子视图依次是 当前项-3 … 当前项+3，首尾各一项在可见区外，供滚动时露出 */
    private void fillItems() {
        // first is currentItem-3, so current item 0 covers -3..3, and indices outside the adapter
        // get empty rows.
        int first = currentItem - VISIBLE_ITEMS / 2 - 1;
        for (int k = 0; k < VISIBLE_ITEMS + 2; k++) {
            View old = getChildAt(k);
            int i = first + k;
            View v = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, old, this) : viewAdapter.getEmptyItem(old, this);
            // A view is swapped in only when the adapter returns a different object than the one
            // in that slot.
            if (v != old) {
                if (old != null) {
                    removeViewAt(k);
                }
                addView(v, k, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            }
        }
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Removing all children first leaves every slot empty, so fillItems adds seven fresh rows
        // for the new adapter.
        removeAllViews();
        currentItem = 0;
        offset = 0;
        fillItems();
        scrollTo(0, itemHeight);
    }

    public void setCurrentItem(int index) {
        // Clamps to the valid range: with 31 items, 40 becomes 30 and -2 becomes 0.
        index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
        // Any partial drag is dropped so the chosen item sits exactly in the middle row.
        offset = 0;
        scrollTo(0, itemHeight);
        // Rebinding and listeners are skipped when the index is unchanged.
        if (index != currentItem) {
            changeCurrent(index);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured within seven rows while the view reports five, leaving one row of
        // content above and one below to scroll into.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((VISIBLE_ITEMS + 2) * itemHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), VISIBLE_ITEMS * itemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter, touches are not consumed, so doScroll never runs against a null
        // adapter.
        if (viewAdapter == null) {
            return false;
        }
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On release with the scroller idle (no fling started), step is posted to snap the offset
        // and finish; a fling posts its own step.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            postOnAnimation(step);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 中间行上下两条线标出选中项
        int top = getScrollY() + VISIBLE_ITEMS / 2 * itemHeight;
        // The canvas is already shifted by the scroll, so adding getScrollY keeps the lines on the
        // middle row's edges, two and three rows from the top.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
