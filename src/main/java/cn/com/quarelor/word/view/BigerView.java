/*
 * A draggable frame that marks a window over a page inside the bounding rectangle screent and
 * keeps the MagnifiterViewGroup in step with it. Touch drags, the stepping methods moveLeft,
 * moveRight and moveEnter, and the BigMoveListener callbacks all set leftX and topY and call
 * layout. The view group then scrolls to that position plus the page offsets currentLeftDely and
 * currentTopDely, minus topDely, and readyDraw gets the same area in backRect. setManfiterView
 * must come before any move or touch, since nearly every path uses viewGroup. onLayout re-applies
 * leftX and topY with height mHeight, and needLayout decides whether that pass also scrolls and
 * redraws the view group.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class BigerView extends FrameLayout implements BigMoveListener {

	private MagnifiterViewGroup viewGroup;
	/**
	 * Raw screen coordinates of the previous touch event, used to turn each ACTION_MOVE into a
	 * delta.
	 */
	private float last_x, last_y;

	/**
	 * screent bounds every move of the frame; backRect is the frame's area in view-group
	 * coordinates handed to readyDraw.
	 */
	private RectF mRect, screent, backRect = new RectF();

	/**
	 * True from ACTION_DOWN to ACTION_UP; while it is set, onLayout scrolls the view group but
	 * does not call readyDraw.
	 */
	private boolean finishFlag;
	/**
	 * leftX and topY are the intended frame position, mHeight the height used when re-laying out,
	 * and currentTopDely and currentLeftDely the page offsets added when mapping into the view
	 * group.
	 */
	private int leftX, topY, mHeight, currentTopDely, currentLeftDely,
			visibleHeight, moveLength;
	/**
	 * When true, a changed layout only repositions the frame, without scrolling or redrawing the
	 * view group.
	 */
	private boolean needLayout;
	private int topDely;

	public BigerView(Context context, int topDely, int height) {
		super(context);
		this.topDely = topDely;
		this.visibleHeight = height;
		leftX = 100;
		topY = 100;
		mHeight = DisplayUtil.convertDIP2PX(C.BigHeight);
		// Default step for moveAuto: 50dp divided by Shape.FACTOR.
		moveLength = (int) (DisplayUtil.convertDIP2PX(50) / Shape.FACTOR);
		init();
	}

	public BigerView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		// topDely and visibleHeight stay zero here, so screent has zero height until reset,
		// changeRect or setLimitRect replaces it.
		init();
	}

	public void prepare() {
		currentTopDely = -MyApplication.getPaddingTop();
		needLayout = false;
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * At the left edge and not at the top, the frame wraps up one row to the right edge. Example:
	 * screent.top 100, height 80, top 300 gives 180 <= 300, so the new top is 220; with top 150 it
	 * snaps to 100.
	 */
	public void moveLeft() {

		if (isLeftSide()) {
			if (!isTopSide()) {
				int top = (int) screent.top;
				int bottom;
				if (screent.top + getHeight() <= getTop()) {
					top = getTop() - getHeight();
					bottom = getTop();
				}
				else {
					bottom = top + getHeight();
				}
				
				int left = (int) screent.right - getWidth();
				int right = (int) screent.right;

				leftX = left;
				topY = top;
				needLayout = false;

				layout(left, top, right, bottom);
			}
		} else {

			int left = (int) screent.left;
			int right;
			// Steps left by getMRight() and clamps to screent.left. Example: left 400, right 600,
			// getMRight 50 gives 350..550.
			if (getWidth() <= getLeft()) {
				left = getLeft() - getMRight();
				if (left < screent.left) {
					left = (int) screent.left;
					right = (int) screent.left + getWidth();
				} else {
					right = getRight() - getMRight();
				}
			}

			else {
				right = (int) screent.left + getWidth();
			}

			leftX = left;
			topY = getTop();

			needLayout = false;

			layout(left, topY, right, getBottom());
		}

	}

	/**
	 * At the right edge it drops one row to the left edge, or posts a new FileObject on the
	 * EventBus once the bottom is also reached.
	 */
	public void moveRight(int moveLength) {

		if (isRightSide()) {
			if (!isBottomSide()) {
				int top;
				int bottom;
				if (getBottom() + getHeight() <= screent.bottom) {
					top = getTop() + getHeight();
					bottom = getBottom() + getHeight();
				} else {
					top = getTop() + ((int) screent.bottom - getBottom());
					bottom = (int) screent.bottom;
				}

				int left = (int) screent.left;
				int right = (int) screent.left + getWidth();

				leftX = left;
				topY = top;
				needLayout = false;

				layout(left, top, right, bottom);
			} else {
				FileObject fileObject = new FileObject();
				EventBus.getDefault().post(fileObject);
			}

		} else {

			int left = (int) screent.left;
			int right;
			// Shifts right by getMRight() minus moveLength while the right edge plus getMRight()
			// still fits; otherwise it aligns the right edge with screent.right.
			if (getRight() + getMRight() <= screent.right) {
				left = -moveLength + getLeft() + getMRight();
				right = -moveLength + getRight() + getMRight();
			}

			else {
				left = getLeft() + ((int) screent.right - getRight());
				right = (int) screent.right;
			}
			leftX = left;
			topY = getTop();

			needLayout = false;

			layout(left, topY, right, getBottom());
		}

	}

	public void moveAuto() {
		moveRight(moveLength);
	}

	public void moveAuto(int length) {
		moveRight(length);
	}

	/**
	 * Returns false when not in form mode and the frame's page bottom reaches the displayed page
	 * height; otherwise it returns the bottom-edge test.
	 */
	public boolean bottomSide() {

		int currentY = getBottom();

		if (!viewGroup.getReaderView().isFormFlag()
				&& currentTopDely + currentY >= viewGroup.getReaderView()
						.getDisplayedView().getHeight()) {
			System.out.println("bottom====");
			return false;
		}

		return isBottomSide();
	}

	/**
	 * 获取状态栏高度
	 * 
	 * */

	private int getStatusBarheight() {
		// Fallback pixel height, kept when any step of the reflective lookup below throws, since
		// the catch swallows every exception.
		int statusheight = 72;
		try {
			// Reads the integer resource id of status_bar_height from the internal dimen class by
			// reflection, then resolves it to pixels.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusheight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {

		}
		return statusheight;
	}

	/**
	 * Acts as a line break: it drops one row down at the left edge, or at the bottom scrolls the
	 * page through the reader view.
	 */
	public void moveEnter() {

		int currentY = getBottom();

		if (!viewGroup.getReaderView().isFormFlag()
				&& currentTopDely + currentY >= viewGroup.getReaderView()
						.getDisplayedView().getHeight()) {
			System.out.println("bottom====");
			return;
		} else {

			if (!isBottomSide()) {
				int top;

				// The new row is clamped so the frame's bottom lands on screent.bottom.
				if (getBottom() + getHeight() <= screent.bottom) {
					top = getTop() + getHeight();
				} else {
					top = getTop() + ((int) screent.bottom - getBottom());
				}

				int left = (int) screent.left;

				leftX = left;
				topY = top;
				needLayout = false;

				layout(left, top, left + getWidth(),
						top + getHeight());

				int heightStatus = getStatusBarheight();
				// This local limit is the screen height minus the status bar minus
				// (BigHeight*FACTOR + 75)dp; a frame past it makes the reader view autoMove.
				int mHeight = MyApplication.getDispalyMetrics().heightPixels
						- heightStatus
						- DisplayUtil.convertDIP2PX(((int) (C.BigHeight * Shape.FACTOR)
								+ 40 + 35));

				if (getHeight() + top > mHeight) {
					viewGroup.getReaderView().autoMove();
				}

			} else {

				leftX = (int) screent.left;
				viewGroup.getReaderView().enterPressed(getHeight());
				needLayout = true;
				int top = viewGroup.getReaderView().getDisplayedView().getTop();
				// Both branches give -top.
				if (top > 0) {
					currentTopDely = -top;
				} else {
					currentTopDely = Math.abs(top);
				}

				currentTopDely += getHeight();

				// Caps the offset at page height minus screent.bottom; for example 2000 - 800
				// gives at most 1200.
				if (currentTopDely > viewGroup.getReaderView().getDisplayedView()
						.getHeight()
						- screent.bottom) {
					currentTopDely = viewGroup.getReaderView()
							.getDisplayedView().getHeight()
							- (int) screent.bottom;
				}

				viewGroup.scroll(leftX + currentLeftDely, getTop()
						+ currentTopDely - topDely);

				backRect.set(leftX + currentLeftDely,
						getTop() + currentTopDely - topDely, leftX
								+ currentLeftDely + getWidth(),
						getTop() + currentTopDely - topDely + getHeight());

				viewGroup.readyDraw(backRect);
				layout(leftX, getTop(), leftX + getWidth(),
						getTop() + getHeight());
			}

		}
	}

	private boolean isLeftSide() {
		if (getLeft() == screent.left) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isTopSide() {
		if (getTop() == screent.top) {
			return true;
		}
		return false;
	}

	private boolean isRightSide() {
		if (getRight() == screent.right) {
			return true;
		}
		return false;
	}

	/**
	 * Allows a 5 px tolerance, whereas the other edge tests need exact equality.
	 */
	private boolean isBottomSide() {
		if (Math.abs(getBottom() - screent.bottom) <= 5) {
			return true;
		}
		return false;
	}

	/**
	 * Links both ways so the view group can call back into this frame.
	 */
	public void setManfiterView(MagnifiterViewGroup viewGroup) {
		this.viewGroup = viewGroup;
		this.viewGroup.setBigerView(this);
	}

	/**
	 * Rebuilds screent from the display width and visibleHeight and puts the frame back at 100,100
	 * with zero horizontal offset.
	 */
	public void reset() {
		currentTopDely = -MyApplication.getPaddingTop();
		currentLeftDely = 0;
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();
		screent = new RectF(0, topDely, metrics.widthPixels, visibleHeight);
		leftX = 100;
		topY = 100;
	}

	/**
	 * 实现初始化
	 */
	private void init() {
		// screent spans the full display width, from topDely down to visibleHeight.
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();

		screent = new RectF(0, topDely, metrics.widthPixels, visibleHeight);
		mRect = new RectF();
		finishFlag = false;
	}

	public void changeRect(int top, int right, int bottom) {
		// The left bound is always 0.
		screent = new RectF(0, top, right, bottom);
	}

	/**
	 * ACTION_MOVE accepts a shifted rectangle only if screent contains it whole. A frame as wide
	 * as screent.right is pinned horizontally and clamped vertically instead; any other move is
	 * dropped. The method always returns true, so it consumes every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			needLayout = false;
			finishFlag = true;
			last_x = event.getRawX();
			last_y = event.getRawY();

			viewGroup.readyMove();

			break;

		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - last_x;
			float dy = event.getRawY() - last_y;

			float left = getLeft() + dx;
			float top = getTop() + dy;
			float right = getRight() + dx;
			float bottom = getBottom() + dy;
			mRect.set(left, top, right, bottom);

			if (screent.contains(mRect)) {
				leftX = (int) left;
				topY = (int) top;
				layout((int) left, (int) top, (int) right, (int) bottom);
			} else if (right - left == screent.right) {
				// full-width view: only clamp vertically
				left = 0;
				right = screent.right;
				if (top < screent.top) {
					top = screent.top;
				}
				if (top + getHeight() > screent.bottom) {
					top = screent.bottom - getHeight();
				}

				leftX = (int) left;
				topY = (int) top;

				layout((int) left, (int) top, (int) right, (int) top
						+ getHeight());
			}
			// Updated even when the move was dropped, so that delta is lost rather than carried
			// into the next event.
			last_x = (int) event.getRawX();
			last_y = (int) event.getRawY();

			break;
		case MotionEvent.ACTION_UP:
			viewGroup.endMove();
			backRect.set(leftX + currentLeftDely, getTop() + currentTopDely
					- topDely, leftX + currentLeftDely + getWidth(), getTop()
					+ currentTopDely - topDely + getHeight());

			viewGroup.readyDraw(backRect);

			finishFlag = false;
			break;
		}

		return true;
	}

	/**
	 * Re-lays out at leftX/topY with mHeight; a nested pass whose bounds do not differ has changed
	 * false and does nothing here.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		if (changed && needLayout) {
			int l = leftX;
			int t = topY;
			int r = l + getWidth();
			int b = t + mHeight;
			layout(l, t, r, b);
		} else if (changed) {
			backRect.set(leftX + currentLeftDely, topY - topDely
					+ currentTopDely, leftX + currentLeftDely + getWidth(),
					topY - topDely + currentTopDely + getHeight());

			if (finishFlag) {
				// Both branches scroll; readyDraw runs only when no drag is in progress.
				viewGroup.scroll(backRect.left, backRect.top);
			} else {
				viewGroup.scroll(backRect.left, backRect.top);
				viewGroup.readyDraw(backRect);
			}

			int l = leftX;
			int t = topY;
			int r = l + getWidth();
			int b = t + mHeight;

			layout(l, t, r, b);
		}

	}

	/**
	 * Empty listener callback.
	 */
	@Override
	public void show(int topDely) {
	}

	@Override
	public void readyMove() {
		// Set so that the layout changes during a listener-driven move reposition the frame
		// without scrolling the view group.
		needLayout = true;

		viewGroup.readyMove();
	}

	/**
	 * Both branches set the top offset to -currentTopDely; a positive left offset becomes 0.
	 * Example: move(120, -30) gives -120 and 30.
	 */
	@Override
	public void move(int currentTopDely, int currentLeftDely) {

		if (currentTopDely > 0) {
			this.currentTopDely = -currentTopDely;
		} else {
			this.currentTopDely = Math.abs(currentTopDely);
		}

		if (currentLeftDely > 0) {
			this.currentLeftDely = 0;
		} else {
			this.currentLeftDely = Math.abs(currentLeftDely);
		}

		viewGroup.scroll(leftX + this.currentLeftDely, topY - topDely
				+ this.currentTopDely);
	}

	/**
	 * Applies the same offset conversion as move, then ends the move and requests a redraw of
	 * backRect.
	 */
	@Override
	public void endMove(int currentTopDely, int currentLeftDely) {

		if (currentTopDely > 0) {
			this.currentTopDely = -currentTopDely;
		} else {
			this.currentTopDely = Math.abs(currentTopDely);
		}

		if (currentLeftDely > 0) {
			this.currentLeftDely = 0;
		} else {
			this.currentLeftDely = Math.abs(currentLeftDely);
		}

		viewGroup.endMove();
		backRect.set(leftX + this.currentLeftDely, topY - topDely
				+ this.currentTopDely, leftX + this.getWidth()
				+ this.currentLeftDely, topY - topDely + this.currentTopDely
				+ this.getHeight());

		viewGroup.readyDraw(backRect);

	}

	/**
	 * Clamps only against the left and top edges of screent.
	 */
	public void initLayout(int left, int top) {
		leftX = left;
		topY = top;

		if (leftX < screent.left) {
			leftX = (int) screent.left;
		}
		if (topY < screent.top) {
			topY = (int) screent.top;
		}
		layout(leftX, topY, leftX + getWidth(), topY + mHeight);
	}

	/**
	 * Subtracts the delta from currentTopDely; scrollY(40) raises topY by 40 and lowers this by
	 * 40, so backRect's top is unchanged.
	 */
	public void endMoveForm(float currentTopDely) {
		this.currentTopDely = (int) (this.currentTopDely - currentTopDely);

		viewGroup.endMove();
		backRect.set(leftX + this.currentLeftDely, topY - topDely
				+ this.currentTopDely, leftX + this.getWidth()
				+ this.currentLeftDely, topY - topDely + this.currentTopDely
				+ this.getHeight());

		viewGroup.readyDraw(backRect);

	}

	/**
	 * Empty listener callback.
	 */
	@Override
	public void changeScreenHeight(int top) {
	}

	/**
	 * Frame width scaled by the edit view's lineX/width ratio, or the whole width when the edit
	 * view is 0 wide. Example: 300*200/600 = 100.
	 */
	public int getMRight() {

		return viewGroup.getEditView().getWidth() == 0 ? getWidth() : getWidth()
				* viewGroup.getEditView().getLineX()
				/ viewGroup.getEditView().getWidth();
	}

	/**
	 * Places the frame at rect.left, BigHeight dp above rect.bottom, then grows screent until it
	 * contains the frame.
	 */
	public void setLimitRect(Rect rect, int top) {

		leftX = rect.left;
		topY = rect.bottom - DisplayUtil.convertDIP2PX(C.BigHeight);
		screent.set(rect);

		currentTopDely = -top;
		layout(leftX, topY, leftX + getWidth(), topY + getHeight());

		if (screent.bottom < topY + getHeight()) {
			screent.bottom = topY + getHeight();
		}

		if (topY < screent.top) {
			screent.top = topY;
		}

		if (leftX < screent.left) {
			screent.left = leftX;
		}

		if (screent.right < leftX + getWidth()) {
			screent.right = leftX + getWidth();
		}

	}

	@Override
	public void scrollY(int bottom) {

		screent.top += bottom;
		screent.bottom += bottom;
		topY += bottom;
		endMoveForm(bottom);
		requestLayout();
	}

	public void enter(float height) {
		// Raises screent's top by height and adds height to currentTopDely through endMoveForm.
		this.screent.top -= height;
		this.endMoveForm(-height);
		this.requestLayout();

	}

	public void extend(float height) {
		// Only the bottom bound grows; the frame itself does not move.
		this.screent.bottom += height;
	}

}
