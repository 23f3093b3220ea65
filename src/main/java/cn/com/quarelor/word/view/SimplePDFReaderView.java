package cn.com.quarelor.word.view;

import android.content.Context;
import android.view.View;

/**
 * 只读的 PDF 阅读器: 页停稳后补画高清局部
 */
public class SimplePDFReaderView extends ReaderView {

	public SimplePDFReaderView(Context context) {
		super(context);
	}

	@Override
	protected void onSettle(View v) {
		if (v instanceof PdfPageView) {
			((PdfPageView) v).addHq(false, false);
		}
	}

	@Override
	protected void onUnsettle(View v) {
		if (v instanceof PdfPageView) {
			((PdfPageView) v).removeHq();
		}
	}
}
