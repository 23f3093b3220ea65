/*
 * Custom view whose start, stop and setVolume each change state and then call invalidate, so
 * onDraw repaints with the newest values.
 */
package cn.com.quarelor.oa.speech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Level line of the dictation: a bar as high as the last volume, drawn while running. */
public class VoiceLineView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean alive;
	private int volume;

	public VoiceLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff3f8ef5);
	}

	public boolean isViewAlive() {
		return alive;
	}

	public void start() {
		alive = true;
		invalidate();
	}

	public void stop() {
		alive = false;
		volume = 0;
		invalidate();
	}

	/** Volume 0-100 (dB-like). */
	public void setVolume(int volume) {
		this.volume = volume;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (alive) {
			float mid = getHeight() / 2f;
			// Half-height grows with volume plus one pixel and is capped at the centre: with
			// height 200, mid is 100, volume 50 gives half 51 (rows 49 to 151), and volume 100 or
			// more fills the view.
			float half = Math.min(mid, mid * volume / 100f + 1);
			canvas.drawRect(0, mid - half, getWidth(), mid + half, paint);
		}
	}
}
