/*
 * Adapter for picking recipients from a list of PersonObj: at most one main recipient is held in
 * mainObjs and any number of copy recipients in copyMap, keyed by user id. The selection methods
 * set a person's selected and main flags and refresh the list, and bindView turns those flags into
 * one of three icons. Only the two-argument constructor sets the listener and creates the two
 * selection holders, which every selection method needs.
 */
package cn.com.quarelor.word.adapter;

import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.PersonObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonSelectAdapter extends EnhancedAdapter<PersonObj> {

	private View.OnClickListener listener;
	// list那些抄送人
	private Map<String, PersonObj> copyMap;
	// 设置主送人
	private List<PersonObj> mainObjs;

	public PersonSelectAdapter(Context context) {
		super(context);
	}

	public PersonSelectAdapter(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
		copyMap = new HashMap<String, PersonObj>();
		mainObjs = new ArrayList<PersonObj>();
	}

	public Map<String, PersonObj> getCopyMap() {
		return copyMap;
	}

	public List<PersonObj> getMainObjs() {
		return mainObjs;
	}

	public void addCopyItem(PersonObj item) {
		item.setSelected(true);
		item.setMain(false);
		// Keyed by user id, so adding the same person twice keeps one entry.
		copyMap.put(item.getUserId(), item);
		notifyDataSetChanged();

	}

	/**
	 * The main flag is cleared too, so a removed copy recipient shows unchecked.
	 */
	public void removeCopyItem(PersonObj item) {
		item.setSelected(false);
		item.setMain(false);
		copyMap.remove(item.getUserId());
		notifyDataSetChanged();
	}

	public void setMainObj(PersonObj item) {
		// Any earlier main recipient is unselected and dropped first, which keeps the list at one
		// entry at most.
		if (!mainObjs.isEmpty()) {
			// 将之前的选中项去掉
			mainObjs.get(0).setMain(false);
			mainObjs.get(0).setSelected(false);
			mainObjs.clear();
		}
		item.setSelected(true);
		item.setMain(true);
		mainObjs.add(item);

		notifyDataSetChanged();
	}

	/**
	 * The list is cleared whatever item is passed, and only that item's flags are reset.
	 */
	public void removeMainObj(PersonObj item) {
		item.setMain(false);
		item.setSelected(false);
		mainObjs.clear();
		notifyDataSetChanged();

	}

	/**
	 * 重新向dataList加入
	 */
	public void addItems(List<PersonObj> items) {

		// 为空时将数据清除
		if (items != null) {
			// Rows are appended to the current ones and only null empties the list; neither branch
			// calls notifyDataSetChanged.
			dataList.addAll(items);
		} else {
			dataList.clear();
		}
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		PersonObj item = getItem(position);
		holder.name.setText(item.getUserName());
		// 是否被选中
		if (item.isSelected()) {
			// Selected and main shows the main icon, selected alone shows the copy icon, and
			// unselected shows the empty icon.
			if (item.isMain()) {// 可能是主送人
				holder.selected.setImageResource(R.drawable.word_add_send_check_main);
			} else {// 也可能是抄送人
				holder.selected.setImageResource(R.drawable.word_add_send_check);
			}
		} else {
			holder.selected.setImageResource(R.drawable.word_add_send_uncheck);
		}
		// The tag is the row position as an Integer, not the PersonObj.
		holder.layout.setTag(position);
		holder.layout.setOnClickListener(listener);

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.word_item_person, null);
		ViewHolder holder = new ViewHolder();
		holder.layout = (LinearLayout) view
				.findViewById(R.id.person_select_layout);
		holder.name = (TextView) view.findViewById(R.id.person_name);
		holder.selected = (ImageView) view.findViewById(R.id.person_select);
		view.setTag(holder);
		return view;
	}

	static class ViewHolder {
		LinearLayout layout;
		TextView name;
		ImageView selected;
	}

}
