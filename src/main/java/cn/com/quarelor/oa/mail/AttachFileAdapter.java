/*
 * Shows mail attachments as list rows, each with the attachment name, a formatted size and an
 * icon. newView inflates a row and stores its three child views in a ViewHolder set as the view's
 * tag. bindView reads that tag back and fills it from getItem, so it only works on views built by
 * newView. Items live in dataList, which is inherited from EnhancedAdapter and extended by addAll.
 */
package cn.com.quarelor.oa.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.tools.Utils;

import java.util.List;

public class AttachFileAdapter extends EnhancedAdapter<MailContent.Attachment> {

	private LayoutInflater inflater;

	public AttachFileAdapter(Context ctx) {
		super(ctx);
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	protected void bindView(View view, Context ctx, int position) {
		// The cast relies on newView having set a ViewHolder tag on every row view.
		ViewHolder holder = (ViewHolder) view.getTag();
		MailContent.Attachment item = getItem(position);
		holder.titleView.setText(item.getName());
		// The size arrives as a string and is parsed with Long.parseLong, so a null or non-numeric
		// size throws NumberFormatException here.
		holder.subTitleView.setText(Utils.formatFileSize(Long.parseLong(item.getSize())));
		if (item.isFolder()) {
			holder.imgView.setImageResource(R.drawable.oa_icon_folder);
		} else {
			// Non-folder entries get their icon from the file name's ending, falling back to the
			// unknown-file icon.
			holder.imgView.setImageResource(MailConstants.getFileTypeImg(item.getName()));
		}
	}

	@Override
	protected View newView(Context ctx, int position, ViewGroup viewGroup) {
		// Passing the parent with attachToRoot false gives the row its layout params without
		// adding it to the parent.
		View view = inflater.inflate(R.layout.oa_mail_file_item, viewGroup, false);
		ViewHolder holder = new ViewHolder();
		holder.imgView = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.subTitleView = (TextView) view.findViewById(R.id.subTitle);
		view.setTag(holder);
		return view;
	}

	@Override
	public void addAll(List<MailContent.Attachment> items) {
		// New items are appended after any already in dataList.
		dataList.addAll(items);
	}

	private class ViewHolder {
		ImageView imgView;
		TextView titleView;
		TextView subTitleView;
	}

}
