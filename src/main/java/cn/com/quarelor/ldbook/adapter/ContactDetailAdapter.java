/*
 * Lists the entries of one contact's details and turns taps into phone, SMS or email actions. Each
 * ContactDetailItem's type picks one of three row kinds: types 0 and 1 use the call button, and
 * any other type shows the email logo and a value that may wrap. bindView tags the buttons and the
 * number text with the item, and the click and long-click handlers read that tag back to dial,
 * text, email or copy the value. setMsgDetail should be called before rows are built, since
 * newView reads it and sendSMS puts it in the message body.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.model.ContactDetailItem;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class ContactDetailAdapter extends EnhancedAdapter<ContactDetailItem> implements
		View.OnClickListener, View.OnLongClickListener {
	private static final int VIEW_ALL = 1;
	private static final int VIEW_RIGHT = 0;
	private static final int VIEW_CENTER = 2;

	private class ViewHolder {
		ImageView call, sendBut,but_send_email;
		TextView name;
		TextView number;
		ImageView email_logo;
	}

	private String msgDetail;

	public void setMsgDetail(String msgDetail) {
		this.msgDetail = msgDetail;
	}

	public ContactDetailAdapter(Context context, List<ContactDetailItem> cList) {
		super(context);
		dataList = cList;

	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 maps to 0, type 1 to 1 and every other type to 2, matching the three kinds from
		// getViewTypeCount; the instanceof test only rules out a null item.
		int viewType = 1;// default
		ContactDetailItem row = getItem(position);
		if (row instanceof ContactDetailItem) {
			if (row.getType() == 0) {
				viewType = 0;
			} else if (row.getType() == 1) {
				viewType = 1;
			} else {
				viewType = 2;
			}
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Three kinds let the list recycle a row only into a row of the same kind, since each bind
		// branch sets visibility differently.
		return 3;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		int type = getItemViewType(position);
		ContactDetailItem contactDetailItem = dataList.get(position);

		ViewHolder holder = (ViewHolder) view.getTag();
		if (type == 0) {
			
			holder.sendBut.setVisibility(View.GONE);
			
			// 名字
			holder.call.setTag(contactDetailItem);
			holder.name.setText(contactDetailItem.getName() + ":");
			holder.number.setText(contactDetailItem.getValue());

			// Type 0 rows whose label starts with the office or home string get the phone icon and
			// no email button; other labels get the about icon, but tapping it still dials the
			// value.
			if (!contactDetailItem.getName().startsWith(mContext.getResources().getString(R.string.office))
					&& !contactDetailItem.getName().startsWith(mContext.getResources().getString(R.string.home))) {
				holder.call.setBackgroundResource(R.drawable.about);
			} else {
				holder.call.setBackgroundResource(R.drawable.phone58);
			holder.but_send_email.setVisibility(View.GONE); 
			}
			holder.number.setTag(contactDetailItem);
			holder.number.setSingleLine(true);
			holder.email_logo.setVisibility(View.INVISIBLE);
		} else if (type == 1) {
			// Type 1 rows tag call, sendBut and number, so calling, texting and copying all work
			// on them.
			holder.call.setBackgroundResource(R.drawable.phone58);
			holder.but_send_email.setVisibility(View.GONE); 
			// 名字
			holder.name.setText(contactDetailItem.getName() + ":");
			// 号码
			holder.number.setText(contactDetailItem.getValue());

			// tag
			holder.sendBut.setTag(contactDetailItem);
			holder.call.setTag(contactDetailItem);
			holder.number.setTag(contactDetailItem);
			holder.number.setSingleLine(true);
			
			holder.email_logo.setVisibility(View.INVISIBLE);
		} else if (type == 3) {
			holder.but_send_email.setVisibility(View.VISIBLE); 
			holder.but_send_email.setTag(contactDetailItem);
			holder.call.setVisibility(View.GONE);
			holder.sendBut.setVisibility(View.GONE);
			holder.but_send_email.setBackgroundResource(R.drawable.email_bg);
			holder.name.setText(contactDetailItem.getName() + ":");
			holder.number.setText(contactDetailItem.getValue());
			holder.number.setSingleLine(false);
			
			holder.email_logo.setVisibility(View.VISIBLE);
		} else {
			// Rows of any other type act as email rows: the email button and number are tagged,
			// and the call and SMS buttons are hidden.
			holder.but_send_email.setTag(contactDetailItem);
			holder.number.setTag(contactDetailItem);
			
			holder.call.setVisibility(View.GONE);
			holder.sendBut.setVisibility(View.GONE);
			holder.name.setText(contactDetailItem.getName() + ":");
			holder.number.setText(contactDetailItem.getValue());
			holder.number.setSingleLine(false);
			
			holder.email_logo.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.contact_detail_item, parent, false);
		ViewHolder holder = new ViewHolder();

		holder.call = (ImageView) convertView.findViewById(R.id.call);

		holder.name = (TextView) convertView.findViewById(R.id.text_name);
		holder.number = (TextView) convertView.findViewById(R.id.text_number);
		holder.sendBut = (ImageView) convertView.findViewById(R.id.but_send_phone);
		holder.but_send_email = (ImageView) convertView.findViewById(R.id.but_send_email);
		holder.email_logo = (ImageView) convertView.findViewById(R.id.email_logo);
		// msgDetail is read only here, when a row is inflated, so rows built before setMsgDetail
		// keep their call button.
		if (!TextUtils.isEmpty(msgDetail)) {
			holder.call.setVisibility(View.GONE);
		}

		holder.call.setOnClickListener(this);
		holder.number.setOnLongClickListener(this);
		holder.sendBut.setOnClickListener(this);
		holder.but_send_email.setOnClickListener(this);
		convertView.setTag(holder);
		return convertView;

	}

	@Override
	public void onClick(View v) {
		// The tag set in bindView is the item; a button that was never tagged gives null and the
		// click is ignored.
		ContactDetailItem detailItem = (ContactDetailItem) v.getTag();
		if (detailItem != null) {
			switch (v.getId()) {
			case R.id.call:

				comm(detailItem.getValue());

				break;
			case R.id.but_send_phone:

				sendSMS(detailItem.getValue());

				break;
			case R.id.but_send_email:
				// 发送邮件
				SendEmail(detailItem.getValue());
				
				break;
			}

		}
	}

	private void comm(String text) {
		// ACTION_CALL places the call at once rather than opening the dialer, which needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + text));
		mContext.startActivity(intent);

	}

	/**
	 * 发送信息
	 */
	private void sendSMS(String smsNumber) {
		Uri smsToUri = Uri.parse("smsto:" + smsNumber);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

		// The sms_body extra is always put, as an empty string when no message text was set.
		if (!TextUtils.isEmpty(msgDetail)) {
			// 短信内容
			intent.putExtra("sms_body", msgDetail);
		} else {
			intent.putExtra("sms_body", "");

		}
		mContext.startActivity(intent);
	}

	/**发送邮件
	 * @param email
	 */
	private void SendEmail(String email) {
		// Opens a mail app for the address with subject and body from string resources; if
		// starting it throws, for example when no app handles mailto, a web mail page is opened
		// instead.
		try {
			Intent data = new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse("mailto:"+email));
			data.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.title));
			data.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.content));
			mContext.startActivity(data);
		} catch (Exception e) {
			Intent intent_email = new Intent();
			intent_email.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://mail.example");
			intent_email.setData(content_url);
			mContext.startActivity(intent_email);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		ContactDetailItem detailItem = (ContactDetailItem) v.getTag();
		// Returns true, consuming the long press, whenever the view carries an item, even if its
		// id matches no case; with no item it returns false so default handling runs.
		boolean flag = false;
		if (detailItem != null) {
			flag = true;
			switch (v.getId()) {
			case R.id.text_number:

				// Uses the older android.text.ClipboardManager, which copies the value as plain
				// text.
				ClipboardManager clipboard = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(detailItem.getValue());
				Toast.makeText(mContext, mContext.getResources().getString(R.string.copyed), Toast.LENGTH_SHORT).show();
				break;

			}

		}
		return flag;
	}
}
