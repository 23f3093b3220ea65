/*
 * Shows note files and folders in a dynamic grid, where each cell has an icon, a name and a check
 * mark that appears only in check mode. setCheck switches check mode for every cell and redraws,
 * while the item list itself is held by the base grid adapter.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.oalibrary.widgets.BaseDynamicGridAdapter;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class NoteGridAdapter extends BaseDynamicGridAdapter {

    /**
     * When true each cell shows its check view, selected if the item's own check flag is set.
     */
    private boolean checkFlag;

    public NoteGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    public void setCheck(boolean is) {
        checkFlag = is;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_note_row, null);
            holder = new NoteViewHolder();
            holder.titleText = (TextView)convertView.findViewById(R.id.name);
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.checkView = (ImageView)convertView.findViewById(R.id.check_load);
            convertView.setTag(holder);
        } else {
            holder = (NoteViewHolder)convertView.getTag();
        }
        
        NoteFilePojo item = (NoteFilePojo) getItem(position);
        // Flag 0 shows the folder icon; any other value shows the file icon.
        if(item.getFlag() == 0){
            holder.image.setImageResource(R.drawable.note_folder);
        }else{
            holder.image.setImageResource(R.drawable.note_file);
        }
        holder.titleText.setText(item.getFileNmae());
        // Visibility and selection are both set on every bind, so a recycled cell never keeps
        // another item's check state.
        if (checkFlag) {
           holder.checkView.setVisibility(View.VISIBLE);
           if (item.isCheckFlag()) {
            holder.checkView.setSelected(true);
        }else{
            holder.checkView.setSelected(false);
        }
        }else{
            holder.checkView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class NoteViewHolder {
        private ImageView image;
        private ImageView checkView;
        private TextView titleText;
    }

}
