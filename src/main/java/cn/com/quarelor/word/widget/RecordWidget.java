/*
 * A draggable button that marks a recording or attachment, placed by stored pixel coordinates.
 * Each touch goes both to a GestureDetector, whose single tap runs onClick, and to a drag handler
 * that moves the view by raw-pointer deltas inside a screen rectangle. leftX and topY hold the
 * current position, and onLayout keeps them in step with the MoveRecord tag or the MoveAttach
 * model. The constructor used decides what a tap does: show a popup through the RecordListener, or
 * pass the attachment to a click listener.
 */
package cn.com.quarelor.word.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.util.DisplayUtil;

@SuppressLint("ViewConstructor")
public class RecordWidget extends Button implements OnGestureListener{
    private RecordListener recordListener;
    private RectF mRect;//包含当前悬浮窗的矩形
    private RectF screent;//屏幕
    private PopupWindow moreWindow;
    /**
     * -1 means no position yet, so onLayout reads the position from the model instead of writing
     * it.
     */
    private int leftX=-1,topY=-1;//当前的坐标
    /**
     * Sets a fixed default start position, so the next changed layout writes these values into the
     * model.
     */
    public void initLocation(){
        leftX=DisplayUtil.convertDIP2PX(30);
        topY=DisplayUtil.convertDIP2PX(60);
    }
    private float last_x,last_y;//拖动的时候记录当前的位置
    private MoveAttach attach;
    private View.OnClickListener onClickListener;
    public RecordWidget(Context context,PopupWindow recordMoreWindow,RecordListener recordListener) {
        super(context);
        moreWindow=recordMoreWindow;
        this.recordListener=recordListener;
        mGestureDetector = new GestureDetector(this);
        init();
    }
    private final GestureDetector mGestureDetector;
    public RecordWidget(Context context,MoveAttach attach,View.OnClickListener onClickListener) {
        super(context);
        this.onClickListener=onClickListener;
        mGestureDetector = new GestureDetector(this);
        this.attach=attach;
        init();
        // The start position comes from the attachment, so the first changed layout writes the
        // same values back.
        leftX=attach.getX();
        topY=attach.getY();
    }
    /**
     * 初始化
     */
    private void init() {
        DisplayMetrics dm=MyApplication.getDispalyMetrics();
        // The usable area is the full display minus a converted 60 at the bottom, and drags are
        // checked against it.
        screent=new RectF(0, 0, dm.widthPixels, dm.heightPixels - DisplayUtil.convertDIP2PX(60));
        mRect=new RectF();
        // These sizes are raw pixels, not converted like the screen margin.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(70, 55);
        setLayoutParams(params);
        // Type 0 uses the sound drawables and any other type uses the video ones, with isNew
        // picking the "_new" variant.
        if(attach==null){
            // Without an attachment the default background stays.
        }else if(attach.getType()==0){
            if (attach.isNew()) {
                setBackgroundResource(R.drawable.word_true_sound_new);
            } else {
                setBackgroundResource(R.drawable.word_true_sound);
            }
        }else{
            if (attach.isNew()) {
                setBackgroundResource(R.drawable.word_true_video_new);
            } else {
                setBackgroundResource(R.drawable.word_true_video);
            }
        }
        this.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event before the drag handling, so taps are found while
                // dragging works, and returning false leaves the button's own handling in place.
                mGestureDetector.onTouchEvent(event);

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {//点下时的位置
                        last_x = event.getRawX();
                        last_y = event.getRawY();
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {// 移动
                        // The delta is measured from the previous event, because last_x and last_y
                        // are reset at the end of each move.
                        float dx = event.getRawX() - last_x;//移动的差距
                        float dy = event.getRawY() - last_y;//移动的差距
                        float left = v.getLeft() + dx;
                        float top = v.getTop() + dy;
                        float right = v.getRight() + dx;
                        float bottom = v.getBottom() + dy;
                        mRect.set(left, top, right, bottom);//移动后的矩形
                        // 碰撞检测,保证控件在屏幕范围内
                        if (screent.contains(mRect)) {
                            //移动
                            leftX = (int)left;
                            topY = (int)top;
                            layout(leftX, topY, (int)right, (int)bottom);
                        }else if(right-left==screent.right){//左右贴边,随意上下
                            left=0;
                            right=screent.right;
                            top=top<0?0:top;
                            top=(top+getHeight()>screent.bottom)?(screent.bottom-getHeight()):top;
                            leftX = (int)left;
                            topY = (int)top;
                            layout(leftX, topY, (int)right, (int)top+getHeight());
                        }
                        last_x = (int) event.getRawX();
                        last_y = (int) event.getRawY();
                        break;
                    }
                }
                return false;
            }

        });
    }
    /**
     * With a RecordListener, nothing happens until isFinish is true; then this widget becomes the
     * current record and the popup opens below it.
     */
    public void onClick(){
        if(recordListener!=null){
            if(recordListener.isFinish()){
                recordListener.setCurrentRecord(this);
                if(moreWindow!=null){
                    moreWindow.showAsDropDown(this);
                }
            }
        }else{
            if(onClickListener!=null){
                setTag(attach);
                onClickListener.onClick(this);
            }
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed layout is handled, since relaying out at the same bounds reports no
        // change and ends the loop.
        if(changed){
            if(getTag() instanceof MoveRecord){
                MoveRecord temp=(MoveRecord)getTag();
                if(leftX!=-1&&topY!=-1){
                    temp.setX(leftX);
                    temp.setY(topY);
                }else{
                    leftX=temp.getX();
                    topY=temp.getY();
                }
            }else{
                if(leftX!=-1&&topY!=-1){
                    attach.setX(leftX);
                    attach.setY(topY);
                }else{
                    leftX=attach.getX();
                    topY=attach.getY();
                }
            }
            // Keeps the current size and moves the view to the stored position.
            this.layout(leftX, topY, leftX+getWidth(), topY+getHeight());
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {//单击,按下弹起
        onClick();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }
}
