/*
 * Three values handed around together; the fields are final, but the Point and Rect themselves can
 * still change.
 */
package cn.com.quarelor.word.view;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 局部高清图的绘制参数
 */
public class PatchInfo {
	public final Point patchViewSize;
	public final Rect patchArea;
	public final boolean completeRedraw;

	public PatchInfo(Point patchViewSize, Rect patchArea, boolean completeRedraw) {
		this.patchViewSize = patchViewSize;
		this.patchArea = patchArea;
		this.completeRedraw = completeRedraw;
	}
}
