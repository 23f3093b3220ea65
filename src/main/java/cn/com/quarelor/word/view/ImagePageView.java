/*
 * PageView subclass whose drawPage and updatePage both ignore their size and patch arguments and
 * return null, so it renders no page bitmap of its own.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Page ImageView
 * */
public class ImagePageView extends PageView implements MuPDFView {

	public ImagePageView(Context context, Point parentSize) {
		super(context, parentSize);
	}

	@Override
	protected Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY,
			int patchWidth, int patchHeight) {
		return null;
	}

	@Override
	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}
}
