/*
 * A ListView that is its own scroll listener and asks its listener for more rows once scrolling
 * stops with the last row in view. A loading flag blocks further requests until the caller reports
 * completion through onLoadMoreComplete.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部时加载更多的 ListView：加载完成后调用 onLoadMoreComplete
 */
public class DownLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface DownOnLoadMoreListener {
        void onLoadMore();
    }

    private DownOnLoadMoreListener listener;
    /**
     * True from the moment onLoadMore is called until onLoadMoreComplete clears it.
     */
    private boolean loading;

    public DownLoadMoreListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public DownLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(DownOnLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * The caller must call this after appending rows; otherwise no further load is ever requested.
     */
    public void onLoadMoreComplete() {
        loading = false;
    }

    /** 用户滑动停下且已到底部时加载更多 */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling has just stopped, a listener is set, no load is pending, the
        // list is not empty and the last row is visible.
        if (scrollState == SCROLL_STATE_IDLE && listener != null && !loading && getCount() > 0
                && getLastVisiblePosition() >= getCount() - 1) {
            // The flag is set before the callback, so a second idle event during the callback
            // cannot start another load.
            loading = true;
            listener.onLoadMore();
        }
    }

    /**
     * Scroll positions are not needed; only the stop event above matters.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
