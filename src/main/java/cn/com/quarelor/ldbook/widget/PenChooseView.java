/*
 * Shows a row of six circles of growing size for choosing a pen width inside a popup. Tapping a
 * circle stores its index as the pen width and dismisses the popup, so setPopupWindow must be
 * called first. The circle matching the stored width is drawn in a highlight colour.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.spbook.R;
import cn.com.quarelor.word.activity.MyApplication;

public class PenChooseView extends LinearLayout implements View.OnClickListener {

	private CircleView[] circles = new CircleView[6];

	private PopupWindow popupWindow;

	private int circleR;

	private Paint mPaint = new Paint();

	public PenChooseView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.text_dark));
		circleR = DisplayUtil.convertDIP2PX(10);
		int screenWidth = MyApplication.getDispalyMetrics().widthPixels;
		int leftRightAlign = circleR * 2;
		// Shares the leftover width among eight gaps: with a 1080px screen, circleR 20px and 50dp
		// = 100px, (1080 - 40 - 600) / 8 = 55px becomes each circle's left margin.
		circleSpace = (screenWidth - leftRightAlign - DisplayUtil.convertDIP2PX(50) * circles.length) / (circles.length + 2);
		addView();
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		MyApp.getInstance().setPenWidth(index);
		popupWindow.dismiss();
	}

	private int circleSpace;

	private void addView() {
		LayoutParams lp;
		CircleView cv;
		int width = DisplayUtil.convertDIP2PX(50);
		int radiu;
		for(int i = 0; i < circles.length; i ++){
			cv = new CircleView(getContext());
			// With circleR 20px, circle 0 gets 10, halved below to 5, and circle 5 gets 60, halved
			// to 30, which still fits a 100px cell.
			radiu = (int)((i + 1) * circleR * 0.5);
			lp = new LayoutParams(width, width);
			lp.setMargins(circleSpace, 0, 0, 0);
			cv.setLayoutParams(lp);
			cv.radiu = radiu / 2;
			addView(cv, lp);
			cv.setTag(i);
			circles[i] = cv;
			circles[i].setOnClickListener(this);
		}
		// The stored pen width must be 0 to 5, or this index throws.
		circles[MyApp.getInstance().getPenWidth()].chooseFlag = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class CircleView extends View {

		public boolean chooseFlag;
		public int radiu;

		public CircleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if(chooseFlag){
				// mPaint is shared by all circles, so its colour is set again on every draw.
				mPaint.setColor(getResources().getColor(R.color.divide_line));
			}else{
				mPaint.setColor(getResources().getColor(R.color.text_dark));
			}
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radiu, mPaint);
		}
	}

	public void setPopupWindow(PopupWindow window) {
		this.popupWindow = window;
	}
}
