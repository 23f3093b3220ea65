/*
 * Shows a list of temporary accounts, each row giving a name, the account with its '#' characters
 * removed and a fixed password. Each row's button opens a text message that carries those
 * credentials. The adapter is built from String[] rows where index 0 is a contact id, index 1 the
 * account and index 2 the display name. bindView attaches the row array to the button so onClick
 * can read it back. The text set through setMsg starts every message body.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class TmpUserAdapter extends EnhancedAdapter<String[]> implements
        View.OnClickListener{
	
	/**
	 * Text placed at the start of every message body, before the account and password lines.
	 */
	private String msg;
	
	public TmpUserAdapter(Context context, List<String[]> ids) {
		super(context);
		dataList.addAll(ids);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		String[] lPerson = getItem(position);
		ViewHolder vHolder = (ViewHolder) view.getTag();
		// The row array is stored on the button so the shared onClick handler can tell which row
		// was tapped; recycled views get the current row here.
		vHolder.btnView.setTag(lPerson);
		vHolder.iconView.setImageResource(R.drawable.tmp_user);
		vHolder.titleView.setText(lPerson[2]);
		// Index 1 has every '#' removed before display, so an account written "12#34" shows as
		// "1234"; the same stripping is applied again in onClick.
		vHolder.subView.setText(MyApp.getContext().getResources().getString(R.string.account_m)+"："+
				lPerson[1].replace("#", "")+"\n"+
				MyApp.getContext().getResources().getString(R.string.password)+" : "+"123456");

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.list_item, null);
		ViewHolder vHolder = new ViewHolder();
		vHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_status);
		vHolder.titleView = (TextView) convertView.findViewById(R.id.name);
		vHolder.subView = (TextView) convertView.findViewById(R.id.text);
		vHolder.btnView = (TextView) convertView.findViewById(R.id.time);
		vHolder.subView.setSingleLine(false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vHolder.btnView.setLayoutParams(lp);
		vHolder.btnView.setOnClickListener(this);
		// The button keeps this same params object, so setting the margin after setLayoutParams
		// still takes effect at the next layout.
		lp.rightMargin = DisplayUtil.dip2px(20f);
		vHolder.btnView.setTextColor(Color.WHITE);
		vHolder.btnView.setBackgroundResource(R.drawable.btn_notice);

		convertView.setTag(vHolder);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		String[] lPerson = (String[]) view.getTag();
		// Index 0 is turned into a raw contact id, which is then used to load the locally stored
		// contact and its phone fields.
		String c_raw_id = ContactModel.lookupRawidByContactid(mContext, lPerson[0]+"");
		ContactModel contactModel = ContactModel.getLocalPerson(mContext, c_raw_id);
		
		// Counts the non-empty phone fields among four, checked in a fixed order, and keeps the
		// last one found. If only pphonenumber_1 and pphonenumber_2 are set, count is 2 and
		// phoneStr is the second number.
		int count=0;
		String phoneStr="";
		if(!TextUtils.isEmpty(contactModel.getPphonenumber_1())){
			count++;
			phoneStr = contactModel.getPphonenumber_1();
		}
		if(!TextUtils.isEmpty(contactModel.getLiantong())){
			count++;
			phoneStr = contactModel.getLiantong();
		}
		if(!TextUtils.isEmpty(contactModel.getEmployeetelecomphone())){
			count++;
			phoneStr = contactModel.getEmployeetelecomphone();
		}
		if(!TextUtils.isEmpty(contactModel.getPphonenumber_2())){
			count++;
			phoneStr = contactModel.getPphonenumber_2();
		}
		// With no number or exactly one number, the message app opens directly. An empty "smsto:"
		// leaves the recipient blank for the user to fill in.
		if(count == 1 || count == 0 ){
			Uri uri;
			if(count ==0){//没号码的
				uri = Uri.parse("smsto:");
			}else{
				uri = Uri.parse("smsto:"+phoneStr);
			}
			
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", msg+"\n"+
					MyApp.getContext().getResources().getString(R.string.tmp_account)+"【"+lPerson[1].replace("#", "")+" 】"+
					MyApp.getContext().getResources().getString(R.string.tmp_password)+"【123456】");
			mContext.startActivity(it);	
		}
		else{
			// With two or more numbers, the contact detail screen opens instead, given the
			// composed message and the contact model, so a number can be chosen there.
			Intent intent = new Intent(mContext,ContactDetailActivity.class);
			intent.putExtra("isPrivateContact", true);
			intent.putExtra("msg", msg+"\n"+
			MyApp.getContext().getResources().getString(R.string.tmp_account)+"【"+lPerson[1].replace("#", "")+" 】"+
			MyApp.getContext().getResources().getString(R.string.tmp_password)+"【123456】");
			intent.putExtra("obj", contactModel);
			mContext.startActivity(intent);
		}
		
	
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView subView;
		TextView btnView;

	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	

}
