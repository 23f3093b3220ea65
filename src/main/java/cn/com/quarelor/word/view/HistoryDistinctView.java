/*
 * Draws the saved shapes of a ShapesHistory over a page, each scaled by the ScaleListener's scale.
 * The process shapes come first, in reverse list order, then the stamps, then the sign-text shape.
 * Every shape is given the view's bounds in unscaled page units. setPageView must be called before
 * a draw reaches the scale lookup. close drops the rectangle, point list and path, so neither
 * scaleEnd nor a draw should follow it.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.ArrayList;
import java.util.List;

public class HistoryDistinctView extends View {

	private RectF rectF = new RectF();
	private Path path = new Path();
	private List<LinePointF> sourcePoints = new ArrayList<LinePointF>();

	private ScaleListener scaleListener;
	private ShapesHistory shapesHistory;
	
	public HistoryDistinctView(Context context) {
		super(context);
	}

	public void setPageView(ScaleListener scaleListener) {
		this.scaleListener = scaleListener;
	}

	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
	}

	public void scaleEnd() {
		path.reset();
		sourcePoints.clear();// 清除所有点

	}

	@Override
	protected void onDraw(Canvas paramCanvas) {
		float top = 0;
		
		// When the view lies more than 100 px off to the left it skips drawing and invalidates to
		// try again on the next frame.
		if (getLeft() < -100) {
			invalidate();
		} else {

			float scale = scaleListener.getScale();
			if (this.shapesHistory != null) {
				// This horizontal offset becomes the rectangle's left; at scale 1 a positive
				// offset is reset to 0, while at scale 2 a left of 150 gives 75.
				top = getLeft() / scale;
				if (top > 0 && scale == 1.0f) {
					top = 0;
				}

				rectF.set(top, getTop() / scale, getRight() / scale,
						getBottom() / scale);
				List<ProcessShape> processs = this.shapesHistory.getProcesses();
				if (processs != null && (!processs.isEmpty())) {
					// Iterates backwards so the first process in the list is painted last, on top.
					for (int i = processs.size() - 1; i >= 0; i--) {
						processs.get(i).draw(paramCanvas, scale, rectF);
					}

				}

				List<StampShape> stamps = this.shapesHistory.getStamps();
				for (StampShape stampShape : stamps) {
					stampShape.draw(paramCanvas, scale, rectF);
				}

				if (this.shapesHistory.getSignTextShape() != null) {
					this.shapesHistory.getSignTextShape().draw(paramCanvas,
							scale, rectF);// 绘制签名
				}

			}
		}

	}

	public void close() {
		rectF = null;
		if (sourcePoints != null) {
			sourcePoints.clear();
			sourcePoints = null;
		}
		path = null;
	}
}
