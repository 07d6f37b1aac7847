package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.b;
import com.scwang.smartrefresh.layout.g.a;
import com.scwang.smartrefresh.layout.g.c;

/**
 * Stand-in for the pull-to-refresh layout around a list: a pull down while the list is at its
 * top refreshes, a pull up at its end loads more. p() starts a refresh; m() and l() end refresh
 * and load-more.
 */
public class SmartRefreshLayout extends LinearLayout implements h {
    private static final int PULL = 100;
    private b header;
    private c refreshListener;
    private a loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void a(b header) {
        this.header = header;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void a(c listener) {
        refreshListener = listener;
    }

    public void a(a listener) {
        loadMoreListener = listener;
    }

    public void p() {
        if (refreshing || refreshListener == null) {
            return;
        }
        refreshing = true;
        if (header != null) {
            header.setVisibility(VISIBLE);
        }
        refreshListener.a_(this);
    }

    public void m() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    public void l() {
        loading = false;
    }

    private void loadMore() {
        if (loading || refreshing || loadMoreListener == null) {
            return;
        }
        loading = true;
        loadMoreListener.a(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View list = getChildAt(getChildCount() - 1);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && list != null) {
            float moved = event.getY() - downY;
            if (moved > PULL && !list.canScrollVertically(-1)) {
                p();
            } else if (moved < -PULL && !list.canScrollVertically(1)) {
                loadMore();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
