/*
 * Shows one day's duty entries with the platform's two-line row: the person's name on top and the
 * shift state below. The list is the caller's own reference, so after changing it the caller must
 * call notifyDataSetChanged.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.DutyEntity;

import java.util.List;

/**
 * 某天的值班列表：每行显示值班人和班次；列表由调用者持有并刷新
 */
public class DutyAdapter extends BaseAdapter {

    private final Context context;
    private final List<DutyEntity> list;

    public DutyAdapter(Context context, List<DutyEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DutyEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the list's layout params
            // without adding it to the list.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        DutyEntity duty = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(duty.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(duty.getState());
        return convertView;
    }
}
