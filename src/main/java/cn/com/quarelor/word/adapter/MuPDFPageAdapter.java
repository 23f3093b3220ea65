/*
 * Page adapter for a document made of one or more PDF cores inside a SplitePdf, plus an optional
 * form page. It tracks only a page count and a cache of page sizes. Each page is a MuPDFPageView
 * built around the shared SplitePdf and the parent's size, which is measured on the first getView
 * and also published through MyApplication.setPointF. close clears the SplitePdf and drops the
 * size cache.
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
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.view.MuPDFPageView;

/**
 * 我的PDF的页面适配器
 */
public class MuPDFPageAdapter extends BaseAdapter {
	private Context mContext;
	private int count;// 一共有多少页。
	private SparseArray<PointF> mPageSizes = new SparseArray<>();
	private PointF pointF;

	// PDF文档
	private SplitePdf splitePdf;
	// 是否有格式文件
	private boolean formFlag;

	public MuPDFPageAdapter(Context c, SplitePdf nd) {
		this.mContext = c;
		this.splitePdf = nd;
		// A null document leaves the count at 0 until setCount, appendPage or addItem changes it.
		if (nd != null) {
			count = nd.countPage();
		}
	}

	// 是否有表单文件
	public void setHasForm() {
		// Each call adds one more page to the count, and setCount also adds the form page whenever
		// this flag is set.
		this.formFlag = true;
		count += 1;
	}

	/**
	 * 	插入PDF文档
	 */
	public void appendPage(int count) {
        // Notifies the list so appended pages show; setCount and addItem do not notify.
        this.count += count;
        notifyDataSetChanged();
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

	/**
	 * 设置页码总数
	 */
	public void setCount(int count) {
		// The form page is counted on top of the given number, so setCount(10) after setHasForm
		// gives 11.
		if (formFlag) {
			count += 1;
		}
		this.count = count;
	}

	/**
	 * 添加一页
	 * 
	 * @param item
	 *            一个表单就行了哦
	 */
	public void addItem(Object item) {
		if (item != null) {
			count += 1;
		}

	}

	public boolean canDelete(int postion) {
		SplitePdf.PdfModel pu = splitePdf.findCore(postion);
		// Only pages past those of the core that findCore returns for this position, and still
		// below count, may be deleted: if that core has 5 pages and count is 7, positions 5 and 6
		// pass while 0 to 4 and 7 fail.
		return !(pu == null || pu.core == null
				|| postion >= count
				|| postion <= pu.core.countPages() - 1);

	}

	/**
	 * 删除一页
	 * 
	 * @param position
	 */
	public boolean removeItem(int position) {
		// Only the count drops; the size cache and the document stay as they are.
		if (canDelete(position)) {
			count -= 1;
			return true;
		} else {
			return false;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MuPDFPageView pv;
		// The parent size is captured once and reused as the size of every uncached page until
		// reset clears it.
		if (pointF == null) {
			pointF = new PointF(parent.getWidth(), parent.getHeight());
			MyApplication.setPointF(pointF);
		}
		if (convertView == null) {
			pv = new MuPDFPageView(mContext, splitePdf,
					new Point(parent.getWidth(), parent.getHeight()));

		} else {
			pv = (MuPDFPageView) convertView;
		}
		// Reused views get the current count and form flag on each bind, since either can change
		// after the view was made.
		pv.refershCount(this.getCount());
		pv.setFormFlag(formFlag);
		// The cache is null after close.
		if (mPageSizes != null) {

			PointF pageSize = mPageSizes.get(position);
			if (pageSize != null) {
				pv.setPage(position, pageSize);
			} else {
				// A page seen for the first time is blanked and gets the parent size as its cached
				// size; setPage runs now only if the view then reports this position as its page.
				pv.blank(position);
				mPageSizes.put(position, pointF);
				if (pv.getPage() == position)
					pv.setPage(position, pointF);
			}
		}

		return pv;
	}

	/**
	 * 重置
	 */
	public void reset() {
		this.pointF = null;
	}

	/**
	 * 关闭文本
	 */
	public void close() {
		if (splitePdf != null) {
			splitePdf.clear();
		}
		if (mPageSizes != null) {
			mPageSizes.clear();
			mPageSizes = null;
		}
	}

	/**
	 * @return 返回SplitePdf
	 */
	public SplitePdf getSplitePdf() {
		return splitePdf;
	}
}
