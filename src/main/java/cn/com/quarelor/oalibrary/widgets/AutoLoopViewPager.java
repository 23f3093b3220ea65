/*
 * Pages through an adapter that has one padding page at each end; stepping onto padding is undone,
 * once scrolling settles, by an unanimated jump to the matching real page. The internal listener
 * maps each selected position to a real one and passes it to the outer listener and the indicator.
 * A Handler advances one page per interval while auto scroll is on, and touches pause and resume
 * that chain.
 */
package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// 轮播图
public class AutoLoopViewPager extends ViewPager {
	private CircleIndicator indicatpr;
	/**
	 * Delay in milliseconds between automatic steps, and before the first step after start or
	 * touch release.
	 */
	private final int intervalTime = 5000;
	private boolean isPause;// 触摸时手动控制广告滑动
	private boolean isAutoScroll;
	private ScrollHandler circleHandler;

	private boolean mIsChanged = false;
	private static final int FIRST_ITEM_INDEX= 1;
	// 当前图片位置
	private int mCurrentPagePosition = FIRST_ITEM_INDEX;

	ViewPager.OnPageChangeListener mOuterPageChangeListener;

	public void setIndicatpr(CircleIndicator indicatpr) {
		this.indicatpr = indicatpr;
	}

	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		private float mPreviousOffset = -1;
		private float mPreviousPosition = -1;

		@Override
		public void onPageSelected(int position) {
			//排除因为最后一页和第一页内添加了后又多余一页
			mIsChanged = true;

			// With count 5 (three real pages plus two padding), selecting 4 maps to 1 and
			// selecting 0 maps to 3; positions 1 to 3 are kept.
			if (position > getAdapter().getCount() - 2) {// 最后一页
				mCurrentPagePosition = FIRST_ITEM_INDEX;// 第一页
			} else if (position < FIRST_ITEM_INDEX) {// 第一页
				mCurrentPagePosition = getAdapter().getCount() - 2;
			} else {
				mCurrentPagePosition = position;
			}

			if (mOuterPageChangeListener != null) {
				mOuterPageChangeListener.onPageSelected(mCurrentPagePosition);
			}
			
			// Needs setIndicatpr before the first page change; the indicator subtracts one to get
			// its dot.
			indicatpr.setCurrentItem(mCurrentPagePosition);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Waiting for idle lets the animated swipe onto a padding page finish before the
				// switch to the real page.
				if (mIsChanged) {
					mIsChanged = false;
					AutoLoopViewPager.this.setCurrentItem(mCurrentPagePosition, false);// 不显示跳转过程的动画
				}
			}
		}
	};

	public AutoLoopViewPager(Context context) {
		super(context);
		init();
	}

	/**
	 * Gives a zero-based real index: with count 3, position 0 gives 2, position 2 gives 1 and
	 * position 4 gives 0.
	 */
	public static int toRealPosition(int position, int count) {
		position = position - 1;
		if (position < 0) {
			position += count;
		} else {
			position %= count;
		}
		return position;
	}

	public AutoLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterPageChangeListener = listener;
	}

	private void init() {
		super.setOnPageChangeListener(onPageChangeListener);
		circleHandler = new ScrollHandler();
	}

	class ScrollHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isPause) {
				// Each message moves one page with animation and queues the next; while paused the
				// chain ends here until touch release restarts it.
				AutoLoopViewPager.this.setCurrentItem(AutoLoopViewPager.this.getCurrentItem() + 1);
				sendEmptyMessageDelayed(0, intervalTime);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touching drops any pending step so the user's swipe is not overridden; lifting the
		// finger or cancelling the touch restarts the delay while auto scroll is on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isPause = true;
			if (circleHandler != null) {
				circleHandler.removeCallbacksAndMessages(null);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			isPause = false;
			if (circleHandler != null && isAutoScroll) {
				circleHandler.sendEmptyMessageDelayed(0, intervalTime);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		circleHandler.sendEmptyMessageDelayed(0, intervalTime);
	}

	public void stopAutoScroll() {
		// Clearing the flag also keeps touch release from restarting the chain.
		isAutoScroll = false;
		circleHandler.removeCallbacksAndMessages(null);
	}
	
}
