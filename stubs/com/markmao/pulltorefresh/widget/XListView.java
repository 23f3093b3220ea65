// Stand-in for XListView (not the real library): a plain ListView with the library's pull header
// row (position 0, empty and not clickable) and a "load more" footer. Pulling is not drawn; reaching the end of the list (auto load) or clicking the footer asks the
// listener for more, and the refresh/load-more states are kept so stop*() ends them.
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private boolean mPullRefresh = true;
    private boolean mPullLoad;
    private boolean mAutoLoad = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private String mRefreshTime;
    private TextView mFooter;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        addHeaderView(new View(context), null, false);
        mFooter = new TextView(context);
        mFooter.setText("查看更多");
        mFooter.setPadding(0, 20, 0, 20);
        mFooter.setGravity(android.view.Gravity.CENTER);
        mFooter.setVisibility(View.GONE);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getFooterViewsCount() == 0) addFooterView(mFooter, null, false);
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoad = enable;
    }

    /**
     * The time is only stored for getRefreshTime and never shown, whereas the real list displays
     * it in its pull header.
     */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public String getRefreshTime() {
        return mRefreshTime;
    }

    /** Starts a refresh as a pull would. */
    public void autoRefresh() {
        // With no touch handling in this stub, onRefresh comes only from this call; the real list
        // also calls it when the header is pulled down far enough.
        if (mPullRefresh && !mRefreshing && mListener != null) {
            mRefreshing = true;
            mListener.onRefresh();
        }
    }

    /** Row animations are not drawn here. */
    public void setTransitionEffect(int effect) {
    }

    public void removeAnimation() {
    }

    public void stopRefresh() {
        mRefreshing = false;
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooter.setText("查看更多");
    }

    private void startLoadMore() {
        if (mPullLoad && !mLoading && mListener != null) {
            mLoading = true;
            mFooter.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mAutoLoad && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
