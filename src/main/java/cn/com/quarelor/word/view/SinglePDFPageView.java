package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * 单个 PDF 文件的页视图: 页面由 MuPDFCore 绘制
 */
public class SinglePDFPageView extends PdfPageView {
	private final MuPDFCore mCore;

	public SinglePDFPageView(Context c, MuPDFCore core, Point parentSize) {
		super(c, parentSize);
		mCore = core;
	}

	@Override
	protected Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
		if (mPageNumber >= mCore.countPages()) {
			return Bitmap.createBitmap(patchWidth, patchHeight, Bitmap.Config.ARGB_8888);
		}
		return mCore.drawPage(mPageNumber, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
	}

	@Override
	public void removeCheck(int pageIndex) {
	}
}
