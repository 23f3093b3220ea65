/*
 * A horizontal row of equal-width text items, each tagged with its index; clicking an item other
 * than the current one marks it selected, unmarks the rest and passes its index to the listener.
 */
package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分段选择条：一排文字项，点中一项即选中它并通知监听。
 */
public class SegmentBar extends LinearLayout implements View.OnClickListener {

    public interface OnSegmentBarChangedListener {
        void onBarItemChanged(int segmentItemIndex);
    }

    private OnSegmentBarChangedListener listener;
    /**
     * Index of the selected item; -1 means none, so the first click on any item counts as a
     * change.
     */
    private int current = -1;

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setValue(Context context, String[] values) {
        removeAllViews();
        for (int i = 0; i < values.length; i++) {
            TextView item = new TextView(context);
            item.setText(values[i]);
            item.setGravity(Gravity.CENTER);
            item.setTag(i);
            item.setOnClickListener(this);
            // Width 0 with weight 1 shares the bar's width equally among the items.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnSegmentBarChangedListener(OnSegmentBarChangedListener listener) {
        this.listener = listener;
    }

    /** Selects the item without telling the listener. */
    public void setDefaultBarItem(int index) {
        select(index);
    }

    private void select(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            // An index outside the items selects no child, yet still becomes current.
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Clicking the selected item again sends nothing.
        if (index != current) {
            select(index);
            if (listener != null) {
                listener.onBarItemChanged(index);
            }
        }
    }
}
