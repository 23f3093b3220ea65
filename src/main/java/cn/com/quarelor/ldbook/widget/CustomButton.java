/*
 * Gives an image view a darker pressed look made from its own bitmap background. A BitmapDrawable
 * background can arrive through a constructor, setBackgroundResource or
 * setBackgroundDrawable(BitmapDrawable). Each time, init darkens a copy with FILTER and installs a
 * state list that shows the copy while pressed. Other backgrounds stay as they are.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomButton extends ImageView {

	/**
	 * Keeps alpha and subtracts 50 from red, green and blue, with results clamped at zero; a pixel
	 * (200, 120, 30) becomes (150, 70, 0).
	 */
	private static final float[] BT_SELECTED = new float[] { 
            1, 0, 0, 0, -50, 
            0, 1, 0, 0, -50, 
            0, 0, 1, 0, -50, 
            0, 0, 0, 1, 0 
    };
	
	public static final ColorMatrixColorFilter FILTER = new ColorMatrixColorFilter(BT_SELECTED);
	

	private BitmapDrawable backgroundDrawable;

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() instanceof BitmapDrawable) {
			backgroundDrawable = (BitmapDrawable) getBackground();
			if (backgroundDrawable != null) {
				init();
			}
		}
	}

	public CustomButton(Context context) {
		super(context);
		if (getBackground() instanceof BitmapDrawable) {
			backgroundDrawable = (BitmapDrawable) getBackground();
			if (backgroundDrawable != null) {
				init();
			}
		}
	}

	private void init() {
		Bitmap toGrayscale = backgroundDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);  
		Canvas canvas = new Canvas(toGrayscale);  
		Paint paint = new Paint();   
		paint.setColorFilter(FILTER);  
		canvas.drawBitmap(toGrayscale, 0, 0, paint);  
		
		StateListDrawable sld = new StateListDrawable();
		BitmapDrawable pressDrawable = new BitmapDrawable(getResources(), toGrayscale);
		sld.addState(PRESSED_ENABLED_STATE_SET, pressDrawable);
		// This entry must follow the pressed one, because the empty set matches every state.
		sld.addState(EMPTY_STATE_SET, backgroundDrawable);
		// The argument is a StateListDrawable, so this resolves to View's method, not the
		// BitmapDrawable overload, and init is not re-entered.
		setBackgroundDrawable(sld);
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		if (getBackground() != null && getBackground() instanceof BitmapDrawable) {
			backgroundDrawable = (BitmapDrawable) getBackground();
			init();
		}
	}

	public void setBackgroundDrawable(BitmapDrawable bd) {
		this.backgroundDrawable = bd;
		init();
	}
}
