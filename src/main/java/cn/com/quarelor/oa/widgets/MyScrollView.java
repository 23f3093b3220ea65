/*
 * Watches finger movement in dispatchTouchEvent and reports the vertical direction to
 * OnScrollListener.scroll(boolean), while normal scrolling continues. lastY is anchored on
 * ACTION_DOWN and moves only when the listener returns true, so after a false return later moves
 * are still measured from the old point.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义ScrollView，主要判断上下滑动的方向
 */
public class MyScrollView extends ScrollView {

    private boolean flag = true;

    private float lastY;

    private OnScrollListener scrollListener;

    private int minTop = Integer.MAX_VALUE;

    public OnScrollListener getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent ev) {
    	return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    // Padding is added to both positions, so it cancels out in every difference below.
    float currtnY = ev.getY() + this.getPaddingTop();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A finger moving up more than 10px reports true: lastY 500 and current 485 give a
            // difference of 15. scrollListener must be set before any move, because there is no
            // null check.
            if ((lastY - currtnY) > 10 && flag) {
                boolean mflag =  scrollListener.scroll(true);
                if(mflag){
                    lastY = ev.getY() + this.getPaddingTop();
                }
            } else if ((currtnY - lastY) > 10 && flag && getScrollY() == 0) {
                boolean mflag =  scrollListener.scroll(false);
                if(mflag){
                    lastY = ev.getY() + this.getPaddingTop();
                }
            } else if ((currtnY - lastY) > 10 && (getScrollY() != 0) && flag) {
                boolean mflag =  scrollListener.scroll(true);
                if(mflag){
                    lastY = ev.getY() + this.getPaddingTop();
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = currtnY;
            flag = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollListener {
        boolean scroll(boolean isUp);

        void scroll(int scrollY);
    }
}
