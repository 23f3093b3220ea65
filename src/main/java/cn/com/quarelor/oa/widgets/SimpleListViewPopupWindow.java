/*
 * A popup window whose content view holds a ListView, wired at construction to the given adapter
 * and item click listener.
 */
package cn.com.quarelor.oa.widgets;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class SimpleListViewPopupWindow extends PopupWindow {

    /**
     * @param contentView 内容视图，需包含id为android.R.id.list的ListView
     * @param width 宽度
     * @param height 高度
     * @param focusable 是否可获取焦点
     * @param onItemClickListener 列表项点击监听
     * @param adapter 列表适配器
     */
    public SimpleListViewPopupWindow(View contentView, int width, int height,
                                     boolean focusable,
                                     AdapterView.OnItemClickListener onItemClickListener,
                                     BaseAdapter adapter) {
        super(contentView, width, height, focusable);
        setBackgroundDrawable(new BitmapDrawable());
        // The lookup takes the first view with id android.R.id.list in the content tree. If there
        // is none, setAdapter throws a NullPointerException.
        ListView listView = (ListView) contentView
                .findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

}
