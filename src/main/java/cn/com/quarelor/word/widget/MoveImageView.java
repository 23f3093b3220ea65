/*
 * A one-bitmap layer that the user drags with one finger and pinch-scales with two. init,
 * initLocation and setImageBitmap each replace the bitmap and reset its position and scale. Only
 * initLocation keeps a MoveImage, so getMoveImage tells an edit of an existing image from a new
 * one. Every touch event feeds both the scale detector and the drag logic, and onDraw maps the
 * bitmap through scale and then offset.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.util.DisplayUtil;

/**
 * 可拖动、可双指缩放的图片层: 把图片放到页面上之前, 先在这里调整位置和大小
 */
public class MoveImageView extends View {
	private Bitmap bitmap;
	private MoveImage moveImage;
	private float posX, posY;
	private float scaleFactor = 1f;
	private float lastX, lastY;
	private final ScaleGestureDetector scaleDetector;

	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale stays within 0.1 to 10: for example, 8 times a pinch factor of 1.5
				// gives 12, which is stored as 10.
				scaleFactor = Math.max(0.1f, Math.min(scaleFactor * detector.getScaleFactor(), 10f));
				invalidate();
				return true;
			}
		});
	}

	/** 新图片: 从文件读入, 放在左上角 */
	public void init(String imagePath) {
		moveImage = null;
		bitmap = DisplayUtil.decodeFile(imagePath);
		posX = posY = 0;
		scaleFactor = 1f;
		invalidate();
	}

	/** 移动页上已有的图片 */
	public void initLocation(MoveImage image) {
		moveImage = image;
		bitmap = image.getBitmap();
		posX = image.getX();
		posY = image.getY();
		scaleFactor = image.getScale();
		invalidate();
	}

	public void setImageBitmap(Bitmap bm) {
		moveImage = null;
		bitmap = bm;
		posX = posY = 0;
		scaleFactor = 1f;
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public MoveImage getMoveImage() {
		return moveImage;
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			Matrix m = new Matrix();
			m.postScale(scaleFactor, scaleFactor);
			// Scaling before translating keeps posX/posY at the bitmap's top-left corner. With
			// scale 2 and position (10, 20), bitmap pixel (5, 5) lands at (20, 30).
			m.postTranslate(posX, posY);
			canvas.drawBitmap(bitmap, m, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					posX += event.getX() - lastX;
					posY += event.getY() - lastY;
					invalidate();
				}
				// The last point is updated even during a pinch, so the first drag step afterwards
				// does not jump.
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// When a finger lifts, tracking continues from one that stays down: index 1 if
				// index 0 lifted, otherwise index 0.
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(keep);
				lastY = event.getY(keep);
				break;
			}
			default:
				break;
		}
		return true;
	}
}
