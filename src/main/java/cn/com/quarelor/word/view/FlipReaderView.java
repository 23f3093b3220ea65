/*
 * Abstract ReaderView subclass that only passes its two constructors through; all behavior comes
 * from ReaderView or its subclasses.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 翻页式阅读器: 与 ReaderView 相同的单页显示, 横向滑动翻页
 */
public abstract class FlipReaderView extends ReaderView {

	public FlipReaderView(Context context) {
		super(context);
	}

	public FlipReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
