/*
 * Shows a contact's detail fields as label:value rows with call, SMS and copy actions. Each item's
 * type picks one of three row layouts through getItemViewType, and bindView shows or hides the
 * call and SMS buttons to match. The row's item is stored in the tags of the call, SMS and number
 * views, and onClick and onLongClick read it back from the tapped view. Taps on the call button go
 * to the listener passed in; the SMS button and long presses on the number are handled here.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContactDetailItem;

public class ContactDetailAdapter extends EnhancedAdapter<ContactDetailItem>
		implements OnClickListener, OnLongClickListener {

	/**
	 * View type codes returned by getItemViewType; they must stay between 0 and getViewTypeCount()
	 * - 1.
	 */
	private final static int VIEW_RIGHT = 0;
	private final static int VIEW_ALL = 1;
	private final static int VIEW_CENTER = 2;

	private class ViewHolder {
		TextView name;
		TextView number;
		ImageView call;
		ImageView sendBut;
	}

	/**
	 * Optional SMS text. When it is non-empty, newView hides the call button and sendSMS puts it
	 * in the message body. Set it before rows are built, because rows created earlier keep their
	 * call button.
	 */
	private String msgDetail;

	public void setMsgDetail(String msgDetail) {
		this.msgDetail = msgDetail;
	}

	private OnClickListener listener;

	public ContactDetailAdapter(Context context, OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// Item type 0 maps to VIEW_RIGHT, 1 to VIEW_ALL, and any other value (say 5) to
		// VIEW_CENTER; a null item falls through to VIEW_ALL.
		int vt = VIEW_ALL;
		ContactDetailItem row = getItem(position);
		if (row instanceof ContactDetailItem) {
			if (row.getType() == 0) {
				vt = VIEW_RIGHT;
			} else if (row.getType() == 1) {
				vt = VIEW_ALL;
			} else {
				vt = VIEW_CENTER;
			}
		}
		return vt;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		int type = getItemViewType(position);
		ViewHolder viewHolder;
		ContactDetailItem contactDetailItem = dataList.get(position);
		viewHolder = (ViewHolder) view.getTag();
		// The right layout keeps the call button, hides the SMS button and keeps the value on one
		// line.
		if (type == VIEW_RIGHT) {
			viewHolder.sendBut.setVisibility(View.GONE);
			viewHolder.call.setTag(contactDetailItem);
			viewHolder.name.setText(contactDetailItem.getName() + ":");
			viewHolder.number.setText(contactDetailItem.getValue());
			viewHolder.call.setBackgroundResource(R.drawable.oa_phone);
			viewHolder.number.setTag(contactDetailItem);
			viewHolder.number.setSingleLine(true);
		} else if (type == VIEW_ALL) {
			viewHolder.call.setBackgroundResource(R.drawable.oa_phone);
			viewHolder.name.setText(contactDetailItem.getName() + ":");
			viewHolder.number.setText(contactDetailItem.getValue());
			viewHolder.sendBut.setTag(contactDetailItem);
			viewHolder.call.setTag(contactDetailItem);
			viewHolder.number.setTag(contactDetailItem);
			viewHolder.number.setSingleLine(true);
		} else {
			// Center rows hide both buttons and let the value wrap over several lines.
			viewHolder.call.setVisibility(View.GONE);
			viewHolder.sendBut.setVisibility(View.GONE);
			viewHolder.name.setText(contactDetailItem.getName() + ":");
			viewHolder.number.setText(contactDetailItem.getValue());
			viewHolder.number.setSingleLine(false);
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_contact_detail_item, parent,
				false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.call = (ImageView) convertView.findViewById(R.id.call);
		viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
		viewHolder.number = (TextView) convertView
				.findViewById(R.id.text_number);
		viewHolder.sendBut = (ImageView) convertView
				.findViewById(R.id.but_send_phone);
		if (!TextUtils.isEmpty(msgDetail)) {
			viewHolder.call.setVisibility(View.GONE);
		}
		viewHolder.call.setOnClickListener(listener);
		viewHolder.number.setOnLongClickListener(this);
		viewHolder.sendBut.setOnClickListener(this);
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the row's item, and a view without one is ignored. The view id decides
		// between dialing and texting the item's value.
		ContactDetailItem detailItem = (ContactDetailItem) v.getTag();
		if (null != detailItem) {
			int id = v.getId();
			if (id == R.id.call) {
				comm(detailItem.getValue());
			} else if (id == R.id.but_send_phone) {
				sendSMS(detailItem.getValue());
			}
		}
	}

	private void comm(String number) {
		// ACTION_CALL dials at once with a tel: URI, e.g. "tel:12345" for the value 12345.
		Intent connect = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number));
		mContext.startActivity(connect);
	}

	private void sendSMS(String smsNumber) {
		Uri smsToUri = Uri.parse("smsto:" + smsNumber);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// The body is the stored message text, or an empty string when none is set.
		if (!TextUtils.isEmpty(msgDetail)) {
			intent.putExtra("sms_body", msgDetail);
		} else {
			intent.putExtra("sms_body", "");
		}
		mContext.startActivity(intent);
	}

	@Override
	public boolean onLongClick(View v) {
		boolean b = false;
		ContactDetailItem detailItem = (ContactDetailItem) v.getTag();
		if (null != detailItem) {
			// Returning true for any tagged view consumes the long press. Only the number view
			// copies its value to the clipboard and shows the copy toast.
			b = true;
			if (v.getId() == R.id.text_number) {
				ClipboardManager clipboard = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(detailItem.getValue());
				Toast.makeText(mContext, getContext().getString(R.string.oa_text_copy),
						Toast.LENGTH_SHORT).show();
			}
		}
		return b;
	}

}
