/*
 * Renders expandable label groups. Each group has a name header that toggles a child panel, and a
 * search box that filters the group's sub-labels into a nested list. newView inflates a row and
 * caches its views in a ViewHolder stored as the view's tag. bindView runs for both new and
 * recycled rows: it reads the LabelModel at the position, restores the expanded state from its
 * flag, and rewires the click and text listeners. The expanded state lives in each LabelModel's
 * flag rather than in the view, so a recycled row shows the state of whichever model it is now
 * bound to.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.adapter.SubLabelAdapter;
import cn.com.quarelor.ldbook.model.LabelModel;
import cn.com.quarelor.ldbook.model.SubLabelModel;
import cn.com.quarelor.ldbook.widget.NoScrollListview;
import cn.com.quarelor.ldbook.widget.SearchView;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends EnhancedAdapter<LabelModel> {


    /**
     * Caches a row's child views. The watcher is kept here so the next bind can detach it from the
     * search box.
     */
    static class ViewHolder {
        LinearLayout btn_label;
        TextView nameView;
        NoScrollListview listview;
        LinearLayout childView;
        SearchView searchView;
        TextWatcher watcher;
    }

    /**
     * 重写父类方法，集合除了加入datalist集合中，还要重新更新该adapter，否则不会显示
     *
     * @param data
     */
    @Override
    public void addAll(List<LabelModel> data) {
        super.addAll(data);
        notifyDataSetChanged();
    }

    public LabelAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context,
                            final int position) {
        final LabelModel model = getItem(position);
        final ViewHolder vholder = (ViewHolder) view.getTag();

        vholder.nameView.setText(model.getName());
        // A true flag means expanded: the child panel is visible with the up arrow; a false flag
        // hides the panel and shows the down arrow.
        if (model.isFlag()) {
            vholder.childView.setVisibility(View.VISIBLE);
            vholder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_label_up, 0);
        } else {
            vholder.childView.setVisibility(View.GONE);
            vholder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_label_down, 0);
        }

        vholder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is read before it is flipped at the end, so the panel and the flag
                // change together. For example, a flag of false shows the panel and the up icon,
                // then the flag becomes true.
                if (model.isFlag()) {
                    vholder.childView.setVisibility(View.GONE);
                    vholder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_label_down, 0);
                } else {

                    vholder.childView.setVisibility(View.VISIBLE);
                    vholder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_label_up, 0);
                }
                model.setFlag(!model.isFlag());
            }
        });

        // A recycled row still carries the watcher from the position it last showed. Removing it
        // first stops that old watcher from also firing and filtering the previous model's
        // sub-list into this row.
        if (vholder.watcher != null) {
            vholder.searchView.removeTextChangedListener(vholder.watcher);
        }
        vholder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query restores the full sub-list. Otherwise names are kept by a
                // case-sensitive substring match, so the query "ab" keeps "abc" and "xab" but not
                // "Abc".
                String content = vholder.searchView.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    SubLabelAdapter adapter = new SubLabelAdapter(mContext);
                    adapter.addAll(model.getSubList());
                    vholder.listview.setAdapter(adapter);
                } else {
                    List<SubLabelModel> temList = new ArrayList<>();

                    // dataList.get(position) is the same row captured as model above; the loop
                    // variable named model shadows that outer variable inside the loop.
                    for (SubLabelModel model : dataList.get(position).getSubList()) {
                        if (model.getName().contains(content)) {
                            temList.add(model);
                        }
                    }
                    SubLabelAdapter adapter = new SubLabelAdapter(mContext);
                    adapter.addAll(temList);
                    vholder.listview.setAdapter(adapter);
                }
            }
        };
        vholder.searchView.addTextChangedListener(vholder.watcher);
        // Every bind starts the nested list from the group's complete sub-list, whatever text the
        // search box holds.
        SubLabelAdapter adapter = new SubLabelAdapter(mContext);
        adapter.addAll(model.getSubList());
        vholder.listview.setAdapter(adapter);

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // The view is inflated without a parent, and the ViewHolder is attached as its tag so
        // bindView can fetch the cached views.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_label_01, null);
        ViewHolder vholder = new ViewHolder();

        vholder.nameView = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);
        vholder.searchView = (SearchView) convertView.findViewById(R.id.search);
        vholder.childView = (LinearLayout) convertView.findViewById(R.id.child);
        vholder.btn_label = (LinearLayout) convertView.findViewById(R.id.btn_label);
        vholder.listview = (NoScrollListview) convertView.findViewById(R.id.listview);
        convertView.setTag(vholder);
        return convertView;
    }
}
