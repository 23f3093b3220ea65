/*
 * Supplies the twelve keys of a phone dial pad to an adapter-backed view, each row showing a key
 * and the letters or symbol printed under it.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.KeyBoard;
import cn.com.quarelor.spbook.R;

public class KeyboardAdapter extends EnhancedAdapter<KeyBoard> {

	/**
	 * Keys are added in dial-pad reading order, so position 0 is "1" and position 11 is "#"; keys
	 * with no letters get an empty description.
	 */
	public KeyboardAdapter(Context context) {
		super(context);

		addItem(new KeyBoard("1", ""));
		addItem(new KeyBoard("2", "ABC"));
		addItem(new KeyBoard("3", "DEF"));
		addItem(new KeyBoard("4", "GHI"));
		addItem(new KeyBoard("5", "JKL"));
		addItem(new KeyBoard("6", "MNO"));
		addItem(new KeyBoard("7", "PQRS"));
		addItem(new KeyBoard("8", "TUV"));
		addItem(new KeyBoard("9", "WXYZ"));
		addItem(new KeyBoard("*", ""));
		addItem(new KeyBoard("0", "+"));
		addItem(new KeyBoard("#", ""));
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		KeyBoard board = getItem(position);
		ViewHolder vholder = (ViewHolder) view.getTag();

		vholder.titleView.setText(board.getKey());
		vholder.infoView.setText(board.getDesc());

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.key_item,
				null);
		// Caching both TextViews in the tag means each later bind is just two setText calls, with
		// no view lookups.
		ViewHolder vholder = new ViewHolder();
		vholder.titleView = (TextView) view.findViewById(R.id.title);
		vholder.infoView = (TextView) view.findViewById(R.id.text_info);

		view.setTag(vholder);

		return view;
	}

	static class ViewHolder {
		TextView titleView;
		TextView infoView;
	}

}
