/*
 * A horizontal row of equal-width buttons, one for each string given to setValue. Clicking a
 * button marks it selected and reports its index; setDefaultBarItem selects a button without
 * reporting it. setValue must come first, because selection only touches existing buttons.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 分段选择条：setValue 给出各段文字，点击某段时选中它并通知 listener
 */
public class SegmentBar extends LinearLayout implements View.OnClickListener {

    public interface OnSegmentBarChangedListener {
        void onBarItemChanged(int segmentItemIndex);
    }

    /**
     * The texts of the current segments, in button order.
     */
    protected String[] stringArray;
    private OnSegmentBarChangedListener listener;
    /**
     * -1 until a segment is selected.
     */
    private int selected = -1;

    public SegmentBar(Context context) {
        super(context);
    }

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(Context context, String[] values) {
        stringArray = values;
        // The old buttons are removed before rebuilding, but the selected index is kept even if it
        // no longer matches a button.
        removeAllViews();
        resolveStringArray(context);
    }

    /** 为每段文字生成一个按钮，tag 为序号 */
    protected void resolveStringArray(Context context) {
        for (int i = 0; i < stringArray.length; i++) {
            Button button = new Button(context);
            button.setText(stringArray[i]);
            // The tag holds the index that onClick reads back.
            button.setTag(i);
            button.setOnClickListener(this);
            // Zero width with weight 1 gives each button an equal share of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnSegmentBarChangedListener(OnSegmentBarChangedListener listener) {
        this.listener = listener;
    }

    /** 选中第 index 段（不通知 listener） */
    public void setDefaultBarItem(int index) {
        select(index);
    }

    public int getSelectedIndex() {
        return selected;
    }

    /**
     * Marks exactly one child as selected. An index out of range clears every button but is still
     * stored.
     */
    private void select(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        // The index comes from the tag set in resolveStringArray, so only those buttons should use
        // this listener.
        int index = (Integer) v.getTag();
        select(index);
        if (listener != null) {
            listener.onBarItemChanged(index);
        }
    }
}
