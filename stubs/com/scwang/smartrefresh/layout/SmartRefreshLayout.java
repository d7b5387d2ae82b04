// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): a FrameLayout that turns a pull-down
// or pull-up drag at the edge of its scrolling child into refresh / load-more calls. No header or
// footer animation. Not the real library.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int drag = NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == NONE) {
                    drag = dragFor(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                break;
        }
        return drag != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == NONE) {
                    drag = dragFor(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int done = drag;
                drag = NONE;
                if (done == PULL_DOWN && enableRefresh && !refreshing && !loading
                        && refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh(this);
                } else if (done == PULL_UP && !refreshing && !loading && loadMoreListener != null) {
                    loading = true;
                    loadMoreListener.onLoadMore(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * In this stub any drag past the touch slop at a scroll edge counts as a pull; the library
     * triggers only once its header or footer is pulled past the trigger distance.
     */
    private int dragFor(float dy) {
        if (Math.abs(dy) <= touchSlop) {
            return NONE;
        }
        View child = content();
        if (dy > 0 && (child == null || !child.canScrollVertically(-1))) {
            return PULL_DOWN;
        }
        if (dy < 0 && (child == null || !child.canScrollVertically(1))) {
            return PULL_UP;
        }
        return NONE;
    }
}
