/*
 * Draws a bitmap inside a fixed width by height box, scaled to fit with its aspect ratio kept and
 * centred in the box. The view always measures itself to that box, whatever the parent asks for.
 */
package cn.com.quarelor.ldbook.kqgl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/***
 * 用矩阵把图片按比例缩放居中绘制在 width x height 的区域内
 */
public class MatrixBitmapView extends View {
	private final Bitmap bmp;
	private final int width, height;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MatrixBitmapView(Context context, Bitmap bmp, int width, int height) {
		super(context);
		this.bmp = bmp;
		this.width = width;
		this.height = height;
		// The matrix is built once. For example, a 200x100 bitmap in a 100x100 box is scaled by
		// 0.5 to 100x50 and moved down 25 pixels.
		matrix.setRectToRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()),
				new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bmp, matrix, paint);
	}
}
