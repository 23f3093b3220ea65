/*
 * Renders a FormShape parsed from C.formPage into ARGB_4444 bitmaps. draw repaints the bitmap made
 * in the constructor in place, while getBigger allocates a new bitmap on each call. getCopyBitmap
 * either copies that bitmap or redraws the shape unscaled into a bitmap the caller supplies.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.FormShape;
import cn.com.quarelor.word.util.C;

import org.json.JSONObject;

public class FormDraw {

	private Bitmap formBitmap;
	private Canvas canvas;
	private FormShape shape;
	private RectF mRect = new RectF();

	public FormDraw(Context context, int width, int height, JSONObject formObj) {
		formBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(formBitmap);
		try {
			shape = new FormShape(new JSONObject(C.formPage));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void draw(int topDely, int bottomDely, float scale) {
		// Clears to fully transparent first so the previous frame does not show through.
		formBitmap.eraseColor(0);

		// topDely goes into the rectangle's left and bottomDely into its top, both divided by
		// scale; 300 at scale 1.5 gives 200.
		mRect.left = topDely / scale;
		mRect.top = bottomDely / scale;

		shape.draw(canvas, scale, mRect);
	}

	public Bitmap getBitmap() {
		return formBitmap;
	}

	public Bitmap getCopyBitmap(Bitmap bm) {

		// With no target, it returns a copy of the current bitmap, or null if none exists.
		if (bm == null) {
			if (formBitmap != null)
				return Bitmap.createBitmap(formBitmap);
			else {
				return null;
			}
		} else {
			mRect.left = 0;
			mRect.top = 0;
			bm.eraseColor(0);

			Canvas canvas = new Canvas(bm);
			shape.draw(canvas, 1, mRect);
			return bm;
		}
	}

	public Bitmap getBigger(int topDely, int bottomDely, float scale,
			int width, int height) {

		// The caller owns this new bitmap.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas biggerCanvas = new Canvas(bitmap);
		bitmap.eraseColor(0);

		mRect.left = topDely / scale;
		mRect.top = bottomDely / scale;

		shape.draw(biggerCanvas, scale, mRect);

		return bitmap;
	}
}
