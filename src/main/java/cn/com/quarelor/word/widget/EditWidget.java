/*
 * A FrameLayout wrapping an EditTextView inset by a 10dp margin, plus a resize handle in the
 * bottom-right corner. A long press on the text arms dragging, which moves the widget by changing
 * its leftMargin and topMargin in a parent FrameLayout. On release the float[] tag is shifted by
 * the pixel displacement divided by the host's scale. Dragging the handle changes the width and
 * the text's minimum height, with lower limits. setRect gives the initial placement. setListener
 * can add a second icon at the bottom-left that forwards clicks.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.util.DisplayUtil;

/**
 * 可以拖动的EditView，用于填写签章位置下的填写内容
 * 
 */
public class EditWidget extends FrameLayout {
	private EditTextView editTV;
	private ImageView scaleView;
	private RectF screent;// 手机屏幕rect
	private RectF mRect;// EditText的rect
	private boolean dragFlag;
	private float last_x, last_y;
	/**
	 * Set in the constructor before init, because init sizes the handle as 2*margin.
	 */
	private int margin;
	/**
	 * Minimum side, four margins, used as the floor in setRect and scaled in the resize limits.
	 */
	private int drawWidth;
	private float dragX;
	private float dragY;
	private int width, height;
	private boolean firstFlag;

	public EditTextView getEditText() {
		return editTV;
	}
	
	/**
	 * The widget position at long-press time, used as the origin of the displacement written to
	 * the tag.
	 */
	private int parentleft;
	private int parenttop;
	private int leftX, topY;
	
	
	private void init(){
		DisplayMetrics dm = MyApplication.getDispalyMetrics();
		screent = new RectF(0, 0, dm.widthPixels,
				dm.heightPixels - DisplayUtil.convertDIP2PX(20));
		mRect = new RectF();

		editTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false lets the EditText still handle the long press itself.
				dragFlag = true;
				firstFlag = true;
				parentleft = getLeft();
				parenttop = getTop();
				return false;
			}
		});
		editTV.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener always returns false, so the EditText keeps receiving every event.
				if(dragFlag)
					switch (event.getAction()) {
					
					case MotionEvent.ACTION_MOVE:
						// last_x and last_y are only refreshed after a move, so right after a long
						// press the delta can be measured from an old point.
						float move_x = event.getRawX() - last_x;
						float move_y = event.getRawY() - last_y;
						// 长按后的第一次大幅移动不计入拖动距离
						if(firstFlag && (Math.abs(move_x) > 20 || Math.abs(move_y) > 20)){
							move_x = 0;
							move_y = 0;
							firstFlag = false;
						}
						
						
						float left = getLeft() + move_x;
						float top = getTop() + move_y;
						float right = getRight() + move_x;
						float bottom = getBottom() + move_y;
						mRect.set(left, top, right, bottom);
						
						
						// Uses the same clamping as EditSignView, but the position is applied
						// through margins instead of layout().
						if (screent.contains(mRect)) {
							leftX = (int) left;
							topY = (int) top;
							android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
							lp.leftMargin = leftX;
							lp.topMargin = topY;
							setLayoutParams(lp);
						} else if ((right - left) == screent.right) {
							left = 0;
							right = screent.right;
							if (top < 0) {
								top = 0;
							}

							if (getHeight() + top > screent.bottom) {
								top = screent.bottom - getHeight();
							}

							leftX = (int) left;
							topY = (int) top;
							android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
							lp.leftMargin = leftX;
							lp.topMargin = topY;
							setLayoutParams(lp);
						}

						last_x = (int) event.getRawX();
						last_y = (int) event.getRawY();
						
						break;

					case MotionEvent.ACTION_UP:
						if (dragFlag) {
							float[] pos = (float[]) getTag();
							// E.g. moving 45px at scale 1.5 adds 30 to the stored form coordinate;
							// the host Context must implement NativeComponentAddInterf.
							pos[0] = pos[0] + (getLeft() - parentleft) / ((NativeComponentAddInterf) getContext()).getScale();
							pos[1] = pos[1] + (getTop() - parenttop) / ((NativeComponentAddInterf) getContext()).getScale();
							setTag(pos);
							setDragFlag(false);
						}
						break;
					}
				
				
				return false;
			}
		});
		
		scaleView = new ImageView(getContext());
		scaleView.setImageResource(R.drawable.word_icon_scale);
		// The handle is a square two margins wide at the bottom-right, inside the space left by
		// the text's margins.
		LayoutParams lp = new LayoutParams(2*margin,
				2*margin);
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		scaleView.setLayoutParams(lp);
		addView(scaleView);
		
		setDragListener(scaleView);
		
		
		
	}
	
	public EditWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		editTV = new EditTextView(context);
		editTV.setGravity(Gravity.TOP);
		editTV.setBackgroundDrawable(null);
		LayoutParams pp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		margin = DisplayUtil.convertDIP2PX(10);
		drawWidth = 4*margin;
		
		pp.setMargins(margin, margin, margin, margin);
		editTV.setLayoutParams(pp);
		addView(editTV);
		
		init();
	}

	public void setListener(OnClickListener editClickListener){
		// A null listener is ignored; each non-null call adds one more icon.
		if(editClickListener==null)
			return;
		
		ImageView dateView = new ImageView(getContext());
		dateView.setImageResource(R.drawable.word_icon_scale);
		LayoutParams lp = new LayoutParams(2*margin,
				2*margin);
		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		lp.setMargins(margin, 0,0, margin);
		dateView.setLayoutParams(lp);
		addView(dateView);
		
		dateView.setOnClickListener(editClickListener);
	}
	
	private void setDragListener(ImageView scaleView){
		scaleView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dragX = event.getX();
					dragY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Deltas are measured from the previous event on the handle, so dragX and
					// dragY are re-based on every move.
					int mrl = (int) (event.getX() - dragX);
					int mbt = (int) (event.getY() - dragY);
					dragX = event.getX();
					dragY = event.getY();

					width = width + mrl;
					height = height + mbt;

					LayoutParams lp = (LayoutParams) getLayoutParams();
					// Only one branch runs per event, e.g. a margin of 30px gives a height floor
					// of 180 and a width floor of 160; a clamped value is stored but not applied
					// until a later move passes both checks.
					if(height < drawWidth +drawWidth/2){
						height = drawWidth + drawWidth/2;
					}else if(width < drawWidth  + drawWidth/3){
						width = drawWidth  + drawWidth/3;
					}else{
						width = Math.abs(width);
						height = Math.abs(height);
						
						if (mrl != 0) {
							lp.width = width;
						}
						if (mbt != 0) {
							// Height is driven through the text's minimum height less the top and
							// bottom margins, while the widget itself stays WRAP_CONTENT.
							editTV.setMinimumHeight(height - 2 * margin);
							editTV.invalidate();
							editTV.requestLayout();
						}
						setLayoutParams(lp);
					}
					break;
				}
				return true;
			}
		});
	}
	
	public void setDragFlag(boolean flag){
		this.dragFlag  = flag;
	}

	/**
	 * The stored width and height are floored at drawWidth for later resizing, while the layout
	 * below uses the arguments as passed.
	 */
	public void setRect(int left, int top, int width, int height) {
		this.width = width;
		this.height = height;
		if (this.width < drawWidth) {
			this.width = drawWidth;
		}
		if (this.height < drawWidth) {
			this.height = drawWidth;
		}

		this.leftX = left;
		this.topY = top;

		android.widget.FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.width = width;
		editTV.setMinimumHeight(height - 2 * margin);

		lp.height = LayoutParams.WRAP_CONTENT;
		lp.leftMargin = leftX;
		lp.topMargin = topY;
		setLayoutParams(lp);
	}

}
