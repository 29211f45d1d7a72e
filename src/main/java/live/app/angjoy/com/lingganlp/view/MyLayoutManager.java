/*
 * Vertical paging layout manager: lastDy is the state that the scroll, detach and idle-state
 * events share. scrollVerticallyBy keeps the direction of the last real scroll step, and both the
 * page-release and page-selected reports pass it on as a forward flag. onItemsChanged clears that
 * direction and the first-layout flag together, so new data starts over.
 */
package live.app.angjoy.com.lingganlp.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import live.app.angjoy.com.lingganlp.callback.StatusCallback;

/**
 * LinearLayoutManager that pages one item at a time (PagerSnapHelper) and reports page release,
 * page selection and the first layout, and the first after the data set changes, through a
 * StatusCallback.
 */
public class MyLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * May be null; every report checks it first, so events before setStatusCallback are dropped.
     */
    private StatusCallback callback;
    // Last non-zero scroll distance, 0 after new data; >= 0 means moving to the next page.
    private int lastDy;
    /**
     * Set once the first layout that has children completes; cleared again by onItemsChanged.
     */
    private boolean firstLayoutDone;

    /**
     * Held in a field so the very same instance can be removed in onDetachedFromWindow.
     */
    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (callback != null) {
                        // A page counts as released when its view leaves the window. The flag is
                        // true after a forward scroll or new data (lastDy 0 or more) and false
                        // after a backward scroll.
                        callback.onPageRelease(lastDy >= 0, getPosition(view));
                    }
                }
            };

    public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setStatusCallback(StatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Attaching the helper here starts the snapping whenever this manager's RecyclerView is
        // attached, with no setup needed from the caller.
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // getChildCount() > 0 skips the layouts of an empty list, so the report waits until items
        // are actually laid out.
        if (!firstLayoutDone && getChildCount() > 0) {
            firstLayoutDone = true;
            if (callback != null) {
                callback.onLayoutComplete();
            }
        }
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        // New data (notifyDataSetChanged) is no scroll: the next layout is reported as a first
        // one, and the pages it releases as paging down.
        firstLayoutDone = false;
        lastDy = 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy != 0) {
            // Zero steps are ignored so the stored direction survives them; positive dy moves
            // toward later items. A swipe up gives dy +30, and the next reports say forward. Only
            // vertical scrolls reach here, so a horizontal manager keeps lastDy at 0 and always
            // reports forward.
            lastDy = dy;
        }
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // At rest, findSnapView gives the view the snap helper settled on, which is reported
            // each time scrolling stops; a null view, as in an empty list, reports nothing.
            View snapView = snapHelper.findSnapView(this);
            if (snapView != null && callback != null) {
                callback.onPageSelected(getPosition(snapView), lastDy >= 0);
            }
        }
    }
}
