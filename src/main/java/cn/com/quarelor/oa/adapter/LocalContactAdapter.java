package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContactModel;

/** The phone's own contacts, in sort-key order, with a letter jump for the side bar. */
public class LocalContactAdapter extends EnhancedAdapter<ContactModel> {

	public LocalContactAdapter(Context context, List<ContactModel> list) {
		super(context);
		dataList.addAll(list);
	}

	/** Index of the first contact under this letter, or -1. */
	public int scrollToString(String letter) {
		for (int i = 0; i < dataList.size(); i++) {
			if (letter.equalsIgnoreCase(dataList.get(i).getFirstLetter())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		((TextView) view.findViewById(R.id.title)).setText(getItem(position).getName());
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_contact_item, null);
		view.findViewById(R.id.num).setVisibility(View.GONE);
		return view;
	}
}
