/*
 * Shows each ContentPage from the given list as an ImagePageView. newView measures the parent
 * once, keeps that size and publishes it through MyApplication.setPointF. bindView then blanks the
 * view and sets its page with that same size, so a recycled view is reset on every bind.
 */
package cn.com.quarelor.word.adapter;

import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.view.ImagePageView;

import java.util.List;

public class PageAdapter extends EnhancedAdapter<FileObject.ContentPage> {

	private final Context mContext;

	private PointF pointF;// 页面大小

	public PageAdapter(Context context, List<FileObject.ContentPage> pages) {
		super(context);
		this.mContext = context;
		// The pages are added to the adapter's own list, so later changes to the caller's list do
		// not show here.
		dataList.addAll(pages);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ImagePageView pV = (ImagePageView) view;
		// pointF is set only in newView, so it stays null here until at least one view has been
		// created.
		pV.blank(position);
		pV.setPage(position, pointF);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		if (pointF == null) {
			pointF = new PointF(parent.getWidth(), parent.getHeight());
			MyApplication.setPointF(pointF);
		}
		ImagePageView pV = new ImagePageView(mContext, new Point(parent
				.getWidth(), parent.getHeight()));
		return pV;
	}

}
