/*
 * Dialog that hands the given bitmap and size to a MatrixBitmapView and uses it as its whole
 * content. A click on the view closes the dialog. The touch listener only records single-finger
 * down and up times and never consumes an event, so the view's own touch handling and the click
 * listener still receive every touch.
 */
package cn.com.quarelor.ldbook.kqgl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.spbook.R;

/***
 * 图片滑动Dialog
 */
public class PictureDialog extends Dialog{
	private Bitmap bmp;
	private MatrixBitmapView bitmapView;
	/**
	 * Only second has an explicit initializer; count and first start at 0 as default field values.
	 */
	private long count,first,second = 0;
	boolean is2figer = false;
	private Context context;
	private int width,height;
	
	public PictureDialog(Context context,Bitmap d_bmp,int width,int height) {
        super(context, R.style.pcDialog);
        this.context = context;
        this.bmp = d_bmp;
        this.width = width;
        this.height = height;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapView = new MatrixBitmapView(context,bmp,width,height);
    	setContentView(bitmapView);
    	bitmapView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getPointerCount()==1) {
					count=0;
					first=0;
					second=0;
					if (ev.getAction()==MotionEvent.ACTION_DOWN) {//一个手指事件
						count++;
						first = System.currentTimeMillis();
					}
					if (ev.getAction()==MotionEvent.ACTION_UP) {//一个手指事件
						second = System.currentTimeMillis();
						if (second - first<=400) {
							count=0;
							first=0;
							second=0;
				}
			}
				}
				// Returning false leaves the event unconsumed, so the view's own handling and the
				// click listener below still run.
				return false;
			}
		});
    	bitmapView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The isShowing check skips dismissing a dialog that is already closed when a
				// click repeats.
				if (PictureDialog.this.isShowing())
					PictureDialog.this.dismiss();
			}
		});
	}
}
