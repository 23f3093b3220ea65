/*
 * Shows a tree as a flat ListView: treeElementList holds only the visible rows, in display order,
 * and each row is drawn indented by its level with a branch or leaf icon. Tapping a branch row
 * runs TreeElementIconClickListener, which edits that same list in place and then calls
 * notifyDataSetChanged. Expanding inserts the row's children right after it, and collapsing
 * removes the deeper rows that follow it. After each change, the rows after the tapped one are
 * renumbered so that each element's stored position matches its index. The listener relies on that
 * match when it looks rows up.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.TreeElement;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private int img_leaf = R.drawable.oa_icon_person;
    private int img_collapse = R.drawable.oa_icon_depart;
    /**
     * The list holds the visible rows only. Each element's getPosition must equal its index,
     * because click listeners are built with the stored position and use it to index this list.
     */
    private ArrayList<TreeElement> treeElementList;
    private FloatingActionMenu floatingMenu;

    public TreeViewAdapter(Context context, ArrayList<TreeElement> objects) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        treeElementList = objects;
    }

    public void setActionMenu(FloatingActionMenu floatingMenu) {
        this.floatingMenu = floatingMenu;
    }

    /**
     * Replaces the contents of the existing list object, so listeners that hold a reference to it
     * see the new rows. It does not call notifyDataSetChanged, so the caller has to.
     */
    public void addAll(List<TreeElement> list) {
        treeElementList.clear();
        treeElementList.addAll(list);
    }

    @Override
    public int getCount() {
        return treeElementList.size();
    }

    @Override
    public Object getItem(int position) {
        return treeElementList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.oa_atom_tree, null);
        ViewHolder holder = new ViewHolder();
        holder.caption = (TextView) view.findViewById(R.id.caption);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.space = (TextView) view.findViewById(R.id.space);
        holder.text = (TextView) view.findViewById(R.id.text);
        holder.arrorImgView = (ImageView) view.findViewById(R.id.img);
        view.setTag(holder);
        TreeElement treeElement = treeElementList.get(position);
        int level = treeElement.getLevel();

        // 设置空格
        if (level != 0) {
            treeElement.getSpaceList();
            String msg = "   ";
            for (int i = 0; i < level; i++) {
                msg += "   ";
            }
            holder.space.setText(msg);
        }

        if (treeElement.isHasChild()) {
            holder.arrorImgView.setVisibility(View.VISIBLE);
            if (treeElement.isExpanded()) {
                // 小箭头向上
                holder.arrorImgView.setImageResource(R.drawable.oa_arror_up);
            } else {
                // 小箭头向下
                holder.arrorImgView.setImageResource(R.drawable.oa_arror_down);
            }
            holder.icon.setImageResource(img_collapse);
            // Only branch rows get a listener. It is given the element's stored position, not the
            // position argument of getView, which is why stored positions must stay equal to
            // indices.
            view.setOnClickListener(new TreeElementIconClickListener(context, treeElementList, this, treeElement.getPosition()));
            holder.text.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(img_leaf);
            holder.arrorImgView.setVisibility(View.GONE);
            // Leaves show their sub-name in the extra text view. Branches hide that view instead.
            holder.text.setText(treeElement.getSubName());
            holder.text.setVisibility(View.VISIBLE);
        }
        holder.caption.setText(treeElement.getCaption());
        return view;
    }


    class ViewHolder {
        TextView caption;
        ImageView icon;
        TextView space;
        TextView text;
        ImageView arrorImgView;
    }

    /**
     * The listener is an inner, non-static class, so onClick can read the enclosing adapter's
     * floatingMenu field.
     */
    public class TreeElementIconClickListener implements View.OnClickListener {
        private Context context;
        private int position;
        private ArrayList<TreeElement> treeElementList;
        private TreeViewAdapter treeViewAdapter;

        public TreeElementIconClickListener(Context mContext, ArrayList<TreeElement> mTreeElementList, TreeViewAdapter mTreeViewAdapter, int position) {
            this.context = mContext;
            this.treeElementList = mTreeElementList;
            this.treeViewAdapter = mTreeViewAdapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // While the floating menu is open, a tap only closes the menu and does not expand or
            // collapse anything.
            if (floatingMenu != null && floatingMenu.isOpen()) {
                floatingMenu.close(true);
                return;
            }
            if (!treeElementList.get(position).isHasChild()) {
                Toast.makeText(context, treeElementList.get(position).getCaption(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (treeElementList.get(position).isExpanded()) {
                // 收缩分支, 下一级分支全部隐藏
                treeElementList.get(position).setExpanded(false);
                TreeElement obj = treeElementList.get(position);
                ArrayList<TreeElement> temp = new ArrayList<TreeElement>();
                // The scan takes consecutive rows deeper than the tapped one and stops at the
                // first row at the same or a shallower level. For example, in A(0), B(1), C(2),
                // E(0), collapsing A collects B and C and stops at E.
                int i = position + 1;
                while (true) {
                    // 当前分支收缩了，所有子分支都要收缩
                    if (i < treeElementList.size() && obj.getLevel() < treeElementList.get(i).getLevel()) {
                        temp.add(treeElementList.get(i));
                        i++;
                    } else {
                        break;
                    }
                }
                treeElementList.removeAll(temp);
                // Renumbering starts after the tapped row because the rows before it keep their
                // indices.
                for (i = position + 1; i < treeElementList.size(); i++) {
                    treeElementList.get(i).setPosition(i);
                }
                treeViewAdapter.notifyDataSetChanged();
            } else {
                // 展开分支,下一级分支全部显示,默认收缩状态
                TreeElement obj = treeElementList.get(position);
                obj.setExpanded(true);
                int level = obj.getLevel();
                int mLevel = level + 1;
                // Children are inserted in order directly after the parent, at parent level + 1
                // and collapsed, so grandchildren stay hidden. For example, a parent at index 3
                // with two children puts them at indices 4 and 5, and every later row shifts down
                // by two.
                ArrayList<TreeElement> tempList = obj.getChildList();
                for (int i = 0; i < tempList.size(); i++) {
                    TreeElement treeElement = tempList.get(i);
                    treeElement.setLevel(mLevel);
                    treeElement.setExpanded(false);
                    treeElementList.add(position + i + 1, treeElement);
                }
                for (int i = position + 1; i < treeElementList.size(); i++) {
                    treeElementList.get(i).setPosition(i);
                }
                treeViewAdapter.notifyDataSetChanged();
            }
        }
    }

}
