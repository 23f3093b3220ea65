/*
 * Draws a step-progress bar with a marker icon above the end of the bar. setStep stores the goal
 * and the count, then runs a ValueAnimator that writes the count back into selfStep and
 * invalidates. onDraw uses those two fields to paint a rounded background track, a rounded
 * progress bar over it and the marker above the bar's end. Nothing is drawn until maxStep is
 * positive.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.spbook.R;

public class StepProgressView extends View {

	private int rwidth;
	/**
	 * Reused for both rounded rectangles in onDraw, so no rectangle is allocated on each frame.
	 */
	private RectF mReact;
	private Paint mPaint;
	private int height;
	private int maxStep;
	private int selfStep;
	private Bitmap stepIcon1;
	private Bitmap stepIcon2;
	
	private int backgroundColor;
	private int progress1Color;
	private int progress2Color;
	private ValueAnimator animator;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setStep(int maxStep,int selfStep) {
		this.maxStep = maxStep;
		this.selfStep = selfStep;
		PropertyValuesHolder iProperty = PropertyValuesHolder.ofInt("value", 0, this.selfStep);
		animator = ValueAnimator.ofPropertyValuesHolder(iProperty);
		// With a zero duration the animation goes straight to the final count instead of counting
		// up visibly.
		animator.setDuration(0);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int temp = (Integer) animation.getAnimatedValue("value");
				StepProgressView.this.selfStep = temp;
				invalidate();

			}
		});
		animator.start();
	}
	public StepProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		rwidth = Utils.convertDIP2PX(getContext(), 3);
		height = Utils.convertDIP2PX(getContext(), 7);
		backgroundColor = Color.parseColor("#d5d2cd");
		progress1Color = Color.parseColor("#1aadeb");
		progress2Color = Color.parseColor("#f0bb18");
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(height);
		stepIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.step1);
		stepIcon2 = BitmapFactory.decodeResource(getResources(), R.drawable.step2);
		mReact=new RectF();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits one icon stacked above the bar, and the width takes the spec size in
		// every measure mode.
		int heightSize=height+stepIcon1.getHeight();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightSize);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(maxStep>0){
			mPaint.setColor(backgroundColor);
			// The track is inset by half the icon width on each side, so an icon centered on
			// either end of the bar stays inside the view.
			int left=stepIcon2.getWidth()/2,right=getWidth()-left,bottom=stepIcon2.getHeight()+height;
			Bitmap temp;
			mReact.set(left, stepIcon2.getHeight(),right,bottom);
			canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
			// The second icon and color are used only on exact equality; any other count,
			// including one above maxStep, keeps the first.
			if(maxStep==selfStep){
				temp=stepIcon2;
				mPaint.setColor(progress2Color);
			}else{
				temp=stepIcon1;
				mPaint.setColor(progress1Color);
			}
			// The icon's left edge moves by the progress fraction of the track width, which puts
			// its center on the bar's end: with a width of 300, a 40px icon and 5000 of 10000
			// steps, left is 20, the track is 260 and l is 130, so the icon spans 130 to 170 and
			// the bar runs from 20 to 150.
			float l=((float)selfStep)/maxStep*mReact.width();
			float t=0;
			canvas.drawBitmap(temp, l, t, null);
			mReact.set(left,temp.getHeight(),l+left,temp.getHeight()+height);
			canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
		}
		
	}
	
	
}
