/*
 * Backs a grid of group members that can end with an extra add cell and switch into a delete mode.
 * Members are sorted with creators first and then by name under Chinese collation, and setAddBtn
 * appends the add cell after sorting so it stays last. setAddModel and addItems take out the old
 * add cell, and addAll clears the list, before setAddBtn appends a new one. In delete mode a
 * non-creator shows a delete icon whose tap asks for confirmation and then hands the member to the
 * DelMemberListener.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactGridAdapter extends EnhancedAdapter<ContactGridItem> implements
		View.OnClickListener {
	private boolean isAddModel;

	private boolean isDelete;

	private ContactGridItem addBtn;

	private int model;

	/**
	 * Turns on delete mode and model 1, which labels the add cell add instead of invite; it does
	 * not refresh the grid.
	 */
	public void setNormalModel() {
		isDelete = true;
		model = 1;
	}

	/**
	 * Replaces the items as given, without sorting and without appending an add cell.
	 */
	public void addSrouce(List<ContactGridItem> module) {
		dataList.clear();
		dataList.addAll(module);
		notifyDataSetChanged();
	}

	private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
	/**
	 * Creators map to 1 and others to 0, and the difference is negated: creator against member
	 * gives 1 - 0 = 1, returned as -1, so creators sort first; equal flags fall back to the
	 * collator on names.
	 */
	Comparator<ContactGridItem> personComparator = new Comparator<ContactGridItem>() {
		public int compare(ContactGridItem lhs, ContactGridItem rhs) {
			int flag1 = 0;
			int flag2 = 0;
			if (lhs.isCreator()) {
				flag1 = 1;
			}
			if (rhs.isCreator()) {
				flag2 = 1;
			}
			int value = flag1 - flag2;
			return value == 0 ? cmp.compare(lhs.getName(), rhs.getName()) : -value;
		}
	};

	private int iconDrawable;

	public ContactGridAdapter(Context context, int drawable) {
		super(context);
		iconDrawable = drawable;
		isAddModel = true;
	}

	private static class ViewHolder {
		ImageView imgView, delIcon, adminView;
		TextView nameView;
	}

	private View.OnClickListener addClickListener;

	public void setAddListener(View.OnClickListener listener) {
		addClickListener = listener;
	}

	public void showDelete() {
		isDelete = true;
		notifyDataSetChanged();
	}

	public boolean isDelete() {
		return isDelete;
	}

	public interface DelMemberListener {
		void delMember(ContactGridItem item);
	}

	private DelMemberListener delListener;

	public DelMemberListener getDelListener() {
		return delListener;
	}

	public void setDelListener(DelMemberListener delListener) {
		this.delListener = delListener;
	}

	public void setAddModel(boolean flag) {
		isAddModel = flag;

		// Turning the add mode off only drops a trailing add cell; turning it on drops any
		// trailing one, re-sorts and appends a fresh one, so the add cell is not doubled.
		if (!isAddModel && dataList.size() > 0 && dataList.get(dataList.size() - 1).isAdd()) {
			dataList.remove(dataList.size() - 1);
			notifyDataSetChanged();
		} else if (isAddModel) {
			if (dataList.size() > 0 && dataList.get(dataList.size() - 1).isAdd()) {
				dataList.remove(dataList.size() - 1);
			}
			setAddBtn();
			notifyDataSetChanged();
		}

	}

	@Override
	public void addAll(List<ContactGridItem> list) {
		dataList.clear();
		dataList.addAll(list);
		setAddBtn();
		notifyDataSetChanged();
	}

	public List<ContactGridItem> getAll() {
		return dataList;
	}

	public void addItems(List<ContactGridItem> list) {

		// addBtn is passed to remove before merging, and setAddBtn then re-sorts and appends a new
		// add cell last.
		remove(addBtn);

		dataList.addAll(list);

		setAddBtn();
		notifyDataSetChanged();
	}

	public void setAddBtn() {
		Collections.sort(dataList, personComparator);

		if (isAddModel) {
			addBtn = new ContactGridItem();
			addBtn.setAdd(true);
			dataList.add(addBtn);
		}
	}

	/**
	 * Leaves out the last item when it is the add cell.
	 */
	public String[] getIds() {
		// With four members and the add cell, count 5 becomes 4 ids.
		int count = getCount();
		if (count > 0 && getItem(count - 1).isAdd()) {
			count--;
		}
		String[] ids = new String[count];

		for (int i = 0; i < count; i++) {
			ids[i] = getItem(i).getId();
		}
		return ids;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ContactGridItem item = getItem(position);

		ViewHolder vHolder = (ViewHolder) view.getTag();
		if (item.isAdd()) {

			if (model != 1) {
				vHolder.nameView.setText(R.string.invite);
			} else {
				vHolder.nameView.setText(R.string.add);
			}

			vHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.blue_color));
			AvatarUtil.displayLoaclAvatar(R.drawable.invite, vHolder.imgView);
			vHolder.delIcon.setVisibility(View.GONE);
			vHolder.adminView.setVisibility(View.GONE);// 创建者标志不可见
			// Only the add cell gets a row click listener; other cells clear it below because a
			// recycled view may still carry it.
			view.setOnClickListener(addClickListener);

		} else {
			view.setOnClickListener(null);
			vHolder.nameView.setTextColor(mContext.getResources().getColor(R.color.name));
			vHolder.nameView.setText(item.getName());
			// A remote icon is loaded only for items with local id 0 and a non-empty icon; all
			// others show the drawable given to the constructor.
			if (item.getLocalID() == 0) {
				if(!TextUtils.isEmpty(item.getIcon())){
					AvatarUtil.displayAvatar(item.getIcon(), vHolder.imgView);
				}else{
					AvatarUtil.displayLoaclAvatar(
							iconDrawable, vHolder.imgView);	
				}
			} else {
				AvatarUtil.displayLoaclAvatar(iconDrawable,
						vHolder.imgView);
			}
			if (item.isCreator()) {
				vHolder.adminView.setVisibility(View.VISIBLE);
			} else {
				vHolder.adminView.setVisibility(View.GONE);
			}
			
			// The delete icon carries its item so onClick can tell which member to remove.
			vHolder.delIcon.setTag(item);
			
			
			// In delete mode every member except a creator shows the delete icon.
			if(isDelete){
				vHolder.delIcon.setVisibility(View.VISIBLE);//全部显示
				if(item.isCreator()){
					vHolder.delIcon.setVisibility(View.GONE);
				}
			}else{
				vHolder.delIcon.setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.contact_grid, null);
		ViewHolder holder = new ViewHolder();
		holder.imgView = (ImageView) view.findViewById(cn.com.quarelor.word.R.id.image);
		holder.nameView = (TextView) view.findViewById(cn.com.quarelor.word.R.id.name);
		holder.adminView = (ImageView) view.findViewById(R.id.img);
		holder.delIcon = (ImageView) view.findViewById(R.id.btn_del);
		// This adapter serves as the listener for every delete icon; the item comes from the
		// icon's tag.
		holder.delIcon.setOnClickListener(this);
		view.setTag(holder);
		return view;
	}

	@Override
	public void onClick(View view) {
		final ContactGridItem item = (ContactGridItem) view.getTag();

		// Add cells, creators and a missing listener are ignored; on confirm the item goes to
		// delMember, and the adapter does not take it out of dataList itself.
		if (!item.isAdd() && !item.isCreator() && delListener != null) {
			new TwDialogBuilder(getContext())
				.setTitle(R.string.attention)
				.setMessage(R.string.remove_member)
				.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delListener.delMember(item);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
			
		}
	}

	public String getPersonName(String id) {
		String name = null;
		// Returns the name of the first member whose id equals the given id, or null when none
		// matches.
		for (ContactGridItem item : dataList) {
			if (item.getId().equals(id)) {
				name = item.getName();
				break;
			}
		}
		return name;
	}
}
