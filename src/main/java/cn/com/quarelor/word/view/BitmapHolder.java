/*
 * Holds at most one Bitmap behind synchronized accessors, so threads set, read or drop it under
 * the holder's lock; drop also requests garbage collection.
 */
package cn.com.quarelor.word.view;

import android.graphics.Bitmap;

public class BitmapHolder {

	private Bitmap bm = null;

	public BitmapHolder() {
	}
	
	public synchronized void drop() {
		if (bm != null) {
			bm = null;
			System.gc();
		}
	}

	public synchronized Bitmap getBm() {
		return bm;
	}

	public synchronized void setBm(Bitmap bm) {
		if (this.bm != null) {
			this.bm = null;
		}
		this.bm = bm;
	}

}
