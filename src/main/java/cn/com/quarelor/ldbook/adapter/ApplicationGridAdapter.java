/*
 * Shows applications grouped by type: each row has a type label and a nested NoScrollGridView
 * filled by ApplicationNewAdapter with that group's ApplicationModel items. A tap on an item
 * routes by its access path. "native:" paths open VideoManageActivity or the OA menu. Other paths
 * become a local HTML page, opened in Home3Fragment when the path contains "menu" and in
 * Home1Fragment otherwise, with the item name as the title.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.VideoManageActivity;
import cn.com.quarelor.ldbook.adapter.fragment1.Home1Fragment;
import cn.com.quarelor.ldbook.adapter.fragment1.Home3Fragment;
import cn.com.quarelor.ldbook.model.ApplicationGridModel;
import cn.com.quarelor.ldbook.model.ApplicationModel;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.widget.NoScrollGridView;
import cn.com.quarelor.oa.fragment.MainMenuFragment;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class ApplicationGridAdapter extends EnhancedAdapter<ApplicationGridModel> {

    public ApplicationGridAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<ApplicationGridModel> data) {
        super.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ApplicationGridModel model = getItem(position);
        holder.nameView.setText(model.getType());
        // A new inner adapter is built on every bind, so a recycled row never shows another
        // group's items.
        ApplicationNewAdapter gridAdapter = new ApplicationNewAdapter(context);
        gridAdapter.addAll(model.getList());
        holder.gridView.setAdapter(gridAdapter);
        // The listener keeps the outer row position, because onItemClick only gets the position
        // inside the inner grid.
        holder.gridView.setOnItemClickListener(new MyOnItemClickListener(position));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_application_02, null);
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.liaisonGrid);
        convertView.setTag(holder);
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        NoScrollGridView gridView;
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private int position;

        public MyOnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For example, tapping the first icon in the third row reads
            // getItem(2).getList().get(0).
            ApplicationModel model = getItem(this.position).getList().get(position);
            // The check uses contains, not startsWith, so "native:" can appear anywhere in the
            // path.
            if (model.getAccessPath().contains("native:")) {
                // A native name other than "videomanage" or "oa" does nothing.
                switch (model.getAccessPath().replace("native:", "")) {
                    case "videomanage":
                        Intent intent = new Intent(mContext, VideoManageActivity.class);
                        mContext.startActivity(intent);
                        break;
                    case "oa":
                        // 移动办公：OA 模块的功能菜单
                        cn.com.quarelor.oa.tools.FragmentUtil.navigateToInNewActivity(mContext, MainMenuFragment.class, null);
                        break;
                }
            }else {
                String path;
                if (model.getAccessPath().contains("menu")) {
                    // Every "http:" is removed and the rest is added to the local HTML root; for
                    // example "http:/app/menu/a.html" becomes the local path plus
                    // "/app/menu/a.html". "https:" does not contain "http:" and is left unchanged.
                    path = Constant.localHtmlPath(mContext) + model.getAccessPath().replace("http:", "");
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("title", model.getName());
                    bundle2.putString("url", path);
                    FragmentUtil.navigateToInNewActivity(mContext, Home3Fragment.class, bundle2);
                } else {
                    // Builds the path the same way; only the target fragment differs.
                    path = Constant.localHtmlPath(mContext) + model.getAccessPath().replace("http:", "");
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("title", model.getName());
                    bundle2.putString("url", path);
                    FragmentUtil.navigateToInNewActivity(mContext, Home1Fragment.class, bundle2);
                }
            }
        }
    }
}
