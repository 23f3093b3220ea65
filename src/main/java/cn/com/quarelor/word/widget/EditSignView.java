/*
 * An EditText that can be dragged around the screen once a long press has enabled dragging. Move
 * events shift it by the raw pointer delta, but only while it stays inside a screen rectangle. On
 * release the float[] tag is updated with the displacement converted to form units through the
 * host's scale. onLayout keeps the stored position and pulls it left when its right edge passes
 * the screen edge.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

/**
 * 可以拖动的EditView，用于填写签章位置下的填写内容
 * 
 */
public class EditSignView extends EditText {
	private RectF mRect;// EditText的rect
	private RectF screent;// 手机屏幕rect
	private boolean dragFlag;
	private float last_x, last_y;
	private float down_x, down_y;
	private int leftX;
	private int topY;
	private int margin = 0;
	private boolean hasDraged;

	public EditSignView(Context context) {
		super(context);
		init();
	}

	public EditSignView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		init();
	}

	public EditSignView(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
		init();
	}

	private void init() {
		DisplayMetrics dm = MyApplication.getDispalyMetrics();
		// The drag area is the full display less 20dp at the bottom.
		screent = new RectF(0, 0, dm.widthPixels, dm.heightPixels
				- DisplayUtil.convertDIP2PX(20));
		mRect = new RectF();

		// EditText是获得焦点的，所以长压不回调
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Dragging is only enabled while the view is not focusable; hasDraged then stays
				// true until initLocation resets it.
				if (!isFocusable()) {
					dragFlag = true;
					hasDraged = true;
				}

				return true;
			}
		});

	}

	public boolean isHasDraged() {
		return hasDraged;
	}

	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			last_x = event.getRawX();
			last_y = event.getRawY();

			// The view position at press time is kept so the release can compute the total
			// displacement.
			down_x = getLeft();
			down_y = getTop();

			break;
		case MotionEvent.ACTION_UP:
			// The tag must be a float[] of at least two form coordinates. A 30px move at scale 1.5
			// adds 20 to that coordinate.
			if(dragFlag && getContext() instanceof NativeComponentAddInterf){
				float[] pos = (float[]) getTag();
				LogUtil.d("EditTextView,ACTION_UP", "getTag,x:"+pos[0]+";y:"+pos[1]);
				pos[0] = pos[0] + (getLeft() - down_x)/((NativeComponentAddInterf)getContext()).getScale();
				pos[1] = pos[1] + (getTop() - down_y)/((NativeComponentAddInterf)getContext()).getScale();
				LogUtil.d("EditTextView,ACTION_UP", "getTag,x:"+pos[0]+";y:"+pos[1]);
				setTag(pos);
				setDragFlag(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragFlag) {
				float move_x = event.getRawX() - last_x;
				float move_y = event.getRawY() - last_y;

				float left = getLeft() + move_x;
				float top = getTop() + move_y;
				float right = getRight() + move_x;
				float bottom = getBottom() + move_y;

				mRect.set(left, top, right, bottom);

				// A move is applied only if the whole rect stays on screen. A view as wide as the
				// screen is instead pinned to x 0 with its top clamped. Otherwise nothing moves,
				// but the pointer is still re-based below, so the blocked delta is dropped.
				if (screent.contains(mRect)) {
					this.leftX = (int) left;
					this.topY = (int) top;

					layout(leftX, topY, (int) right, (int) bottom);
				} else if ((right - left) == screent.right) {
					left = 0;
					right = screent.right;
					if (top < 0) {
						top = 0;
					}

					if (getHeight() + top > screent.bottom) {
						top = screent.bottom - getHeight();
					}

					this.leftX = (int) left;
					this.topY = (int) top;
					layout(leftX, topY, (int) right, (int) top + getHeight());
				}

				last_x = (int) event.getRawX();
				last_y = (int) event.getRawY();
			}
			break;
		}

		// Events always reach the EditText as well, so text editing keeps working during and after
		// a drag.
		return super.onTouchEvent(event);
	}

	public void setDragFlag(boolean dragFlag) {
		this.dragFlag = dragFlag;
	}

	public void initLocation(int x, int y, boolean dragFlag) {
		this.leftX = x;
		this.topY = y;
		this.hasDraged = dragFlag;

		layout(leftX, topY, leftX + getWidth(), topY + getHeight());
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// E.g. with a 1080px screen and a right edge at 1100, leftX is reduced by 20 before
			// re-laying out.
			if (getRight() > screent.right) {
				leftX -= getRight() - (int) screent.right;
			}
			layout(leftX, topY, leftX + getWidth(), topY + getHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

}
