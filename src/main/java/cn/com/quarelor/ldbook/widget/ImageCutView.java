/*
 * An image view that draws a centred white square frame over a fit-centred picture. It keeps the
 * last bitmap set, and cutImageBitmap saves the centre square of that bitmap as a JPEG file.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪视图：显示图片并标出居中的正方形裁剪框，cutImageBitmap 把框内部分保存为 JPEG
 */
public class ImageCutView extends ImageView {

	/**
	 * Only setImageBitmap stores this, so an image set any other way leaves it unchanged.
	 */
	private Bitmap bitmap;
	private final Paint framePaint = new Paint();

	public ImageCutView(Context context) {
		this(context, null);
	}

	public ImageCutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(3);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		this.bitmap = bm;
		super.setImageBitmap(bm);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The frame is three quarters of the shorter view side. A 400 by 600 view gives side 300,
		// left 50 and top 150.
		int side = Math.min(getWidth(), getHeight()) * 3 / 4;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		canvas.drawRect(left, top, left + side, top + side, framePaint);
	}

	/**
	 * 取图片中央的正方形写入 path
	 */
	public void cutImageBitmap(String path) throws FileNotFoundException {
		// Nothing is written when no bitmap has been set.
		if (bitmap == null) {
			return;
		}
		// The crop size comes from the bitmap's own pixels, not from the frame on screen. A 1000
		// by 800 bitmap gives side 600, cut from x 200, y 100.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 3 / 4;
		// Math.max keeps width and height at least 1, because a 1-pixel bitmap gives side 0.
		Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
				Math.max(side, 1), Math.max(side, 1));
		// A path that cannot be opened throws FileNotFoundException to the caller.
		FileOutputStream out = new FileOutputStream(path);
		try {
			cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			try {
				// Close failures are ignored, so the caller only sees a failure to open the file.
				out.close();
			} catch (IOException e) {
				// written already
			}
		}
	}
}
