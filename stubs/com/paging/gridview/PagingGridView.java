/*
 * Paging needs setHasMoreItems(true) first, because hasMoreItems starts false and the scroll check
 * requires it; getFooterViewsCount reports 1 or 0 from a flag, since no view is ever added to the
 * grid.
 */
package com.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Stand-in for the paging-gridview library's PagingGridView (not the real library): a GridView
 * that asks its Pagingable for the next page when scrolled to the end while more items exist;
 * onFinishLoading appends the page to the PagingBaseAdapter. The "footer" is only a loading flag.
 */
public class PagingGridView extends GridView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private boolean isLoading;
    private boolean hasMoreItems;
    private boolean footer = true;
    private Pagingable pagingableListener;

    public PagingGridView(Context context) {
        this(context, null);
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isLoading && hasMoreItems && firstVisibleItem + visibleItemCount >= totalItemCount
                        && pagingableListener != null) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        footer = hasMoreItems;
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    @SuppressWarnings("unchecked")
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        setHasMoreItems(hasMoreItems);
        isLoading = false;
        ListAdapter adapter = getAdapter();
        if (newItems != null && adapter instanceof PagingBaseAdapter) {
            ((PagingBaseAdapter<Object>) adapter).addMoreItems((List<Object>) newItems);
        }
    }

    public int getFooterViewsCount() {
        return footer ? 1 : 0;
    }

    public void addfooter() {
        footer = true;
    }

    public void removefooter() {
        footer = false;
    }
}
