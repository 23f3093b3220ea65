/*
 * Page adapter for a single MuPDFCore. Its count starts at the core's page count and grows through
 * addItem, and removeItem may drop only the pages added beyond the core's own. getView captures
 * the parent size on first use, shares it through MyApplication.setPointF, and caches it as the
 * size of each page not seen before.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.view.SinglePDFPageView;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * 我的PDF的页面适配器
 */
public class PDFPageAdapter extends BaseAdapter {
	private final Context mContext;
	private final MuPDFCore mCore;
	private int count;// 一共有多少页。
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
	private PointF pointF;

	public PDFPageAdapter(Context c, MuPDFCore nullReaderView) {
		this.mContext = c;
		this.mCore = nullReaderView;
		count = mCore.countPages();
	}

	public PDFPageAdapter(Context c, MuPDFCore nullReaderView, MuPDFCore core) {
		this.mContext = c;
		// With this constructor the count stays 0 until addItem raises it, so until then canDelete
		// returns false for every non-negative position.
		this.mCore = nullReaderView;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addItem(Object item) {
		if (item != null) {
			count += 1;
		}

	}

	public boolean canDelete(int postion) {
		// With a core of 3 pages and a count of 5, only positions 3 and 4 can be removed; core
		// pages and positions at or past the count cannot.
		if (postion >= count || postion <= mCore.countPages() - 1) {
			return false;
		}
		return true;
	}

	/**
	 * 删除一页
	 * 
	 * @param position
	 */
	public boolean removeItem(int position) {
		if (canDelete(position)) {
			count -= 1;
			return true;
		} else {
			return false;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SinglePDFPageView pv;
		if (pointF == null) {
			pointF = new PointF(parent.getWidth(), parent.getHeight());
			MyApplication.setPointF(pointF);
		}
		if (convertView == null) {
			pv = new SinglePDFPageView(mContext, mCore, new Point(
					parent.getWidth(), parent.getHeight()));

		} else {
			pv = (SinglePDFPageView) convertView;
		}

		{
			PointF pageSize = mPageSizes.get(position);
			if (pageSize != null) {
				pv.setPage(position, pageSize);
			} else {
				// An uncached page is blanked and gets the parent size as its cached size; setPage
				// runs only when the view's page equals this position.
				pv.blank(position);
				mPageSizes.put(position, pointF);
				if (pv.getPage() == position)
					pv.setPage(position, pointF);
			}
		}

		return pv;
	}

}
