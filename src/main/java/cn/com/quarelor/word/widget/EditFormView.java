/*
 * An EditText placed at fixed coordinates inside a FrameLayout. initLocation sets its size from
 * two corners and stores the top-left. onLayout puts the view back at that stored corner whenever
 * a layout pass moves or resizes it.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class EditFormView extends EditText {

	private boolean dragFlag;
	private int leftX;
	private int topY;

	public EditFormView(Context context) {
		super(context);
	}
	
	public EditFormView(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
	}

	public EditFormView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	
	/**
	 * x,y is the top-left and t,tt the bottom-right corner, e.g. (10, 20, 110, 70) gives a 100 by
	 * 50 box; the layout params must be FrameLayout ones.
	 */
	public void initLocation(int x, int y, int t, int tt){
		leftX = x;
		topY = y;
		
		FrameLayout.LayoutParams lp = 
				(android.widget.FrameLayout.LayoutParams) getLayoutParams();
		lp.width = t-x;
		lp.height = tt-y;
		setLayoutParams(lp);
		
		layout(leftX,topY, t,tt);
		requestLayout();
	}
	
	
	
	
    @Override  
	protected void onLayout(boolean changed, int left, int top, int right,  
            int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			layout(leftX, topY, leftX + getWidth(), topY + getHeight());
		}
	}
    
}
