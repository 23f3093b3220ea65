/*
 * Image view that reports itself opaque and, once given a nonzero stored width, lays itself out at
 * the stored width and height times a scale factor instead of the bounds it was given.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OpaqueImageView extends ImageView {

	public OpaqueImageView(Context context) {
		super(context);
	}

	public OpaqueImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reporting opaque lets Android skip drawing what lies behind this view.
	 */
	@Override
	public boolean isOpaque() {
		return true;
	}
	private float scale = 1;
	private boolean flag ;
	private int width;
	private int height;
	
	public boolean isFlag() {
        return flag;
    }
	public void setFlag(boolean flag) {
        this.flag = flag;
    }
	public int getMWidth() {
        return width;
    }
	public void setWidth(int width) {
        this.width = width;
    }
	public int getMHeight() {
        return height;
    }
	public void setHeight(int height) {
        this.height = height;
    }
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
	        int bottom) {
	    // Only a changed layout with a nonzero stored width resizes the view; for example width
	    // 400 at scale 1.5 gives 600 pixels.
	    if (changed&&width!=0) {
	        layout(left, top, (int)(left+width*scale), (int)(top+height*scale));
        }
	}
	
	public void setScale(float scale){
	    this.scale = scale;
	    // With flag set, the new size is applied at once from the current left and top;
	    // requestLayout then runs onLayout again.
	    if (flag) {
	        layout(getLeft(), getTop(), (int)(getLeft()+width*scale), 
	                (int)(getTop()+height*scale));
        }
	    requestLayout();
        
	}
}
