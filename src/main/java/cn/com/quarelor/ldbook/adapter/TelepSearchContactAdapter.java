/*
 * Shows contact search results for a typed string, highlighting the match in red. The constructor
 * keeps the caller's list as dataList and stores the search text. For the name, the match position
 * is found in nspell and the same start and length are used to color the displayed name. For the
 * number, the position is found in the number text itself. Empty fields, or fields holding the
 * literal text "null", show blank, and a non-empty post is wrapped in parentheses.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.TelepSearchContact;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class TelepSearchContactAdapter extends EnhancedAdapter<TelepSearchContact> {
	private String strNumber;
	
	public TelepSearchContactAdapter(Context context,
			List<TelepSearchContact> newpersons, String strNumber) {
		super(context);
		// The caller's list itself becomes dataList, replacing the one the base class set up.
		dataList = newpersons;
		this.strNumber = strNumber;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		
		ViewHolder holder = (ViewHolder) view.getTag();
		// Every row gets the same local placeholder drawable.
		AvatarUtil.displayLoaclAvatar(R.drawable.people_icon,holder.image);
		TelepSearchContact nps = dataList.get(position);
		int spanNameBegin;
		// Treats both an empty value and the literal string "null" as no name.
		if (TextUtils.isEmpty(nps.nnameString)||nps.nnameString.equals("null")) {
			holder.name.setText("");
		} else {
			// The start index is searched in nspell, then used as the offset into nnameString for
			// the highlight.
			spanNameBegin = nps.nspell.indexOf(strNumber);
			
			if (spanNameBegin == -1) {
				holder.name.setText(nps.nnameString);
			} else {
				// For strNumber "138" and number "13800001111", the match starts at 0 and
				// characters 0 to 3 turn red.
				int search_s_length = strNumber.length();
				SpannableString ss = new SpannableString(nps.nnameString);
				ss.setSpan(new ForegroundColorSpan(Color.RED), spanNameBegin,
						spanNameBegin + search_s_length,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(ss);
			}
		}
		
		int spanNumberBegin;
		if (TextUtils.isEmpty(nps.nnumberString)||nps.nnumberString.equals("null")) {
			holder.number.setText("");
		} else {
			spanNumberBegin = nps.nnumberString.indexOf(strNumber);
			
			if (spanNumberBegin == -1) {
				holder.number.setText(nps.nnumberString);
			} else {
				int search_s_length = strNumber.length();
				SpannableString ss = new SpannableString(nps.nnumberString);
				ss.setSpan(new ForegroundColorSpan(Color.RED), spanNumberBegin,
						spanNumberBegin + search_s_length,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.number.setText(ss);
			}
		}
		
		
		// A post of "Manager" is shown as "(Manager)". An empty post, or one holding "null", shows
		// nothing.
		if  (TextUtils.isEmpty(nps.npostString)||nps.npostString.equals("null")) {
			holder.post.setText("");
		} else {
			holder.post.setText("("+nps.npostString+")");
		}
		
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.keyboard_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.keyboard_name);
		holder.number = (TextView) convertView.findViewById(R.id.keyboard_number);
		holder.post = (TextView) convertView.findViewById(R.id.keyboard_post);
		holder.image = (ImageView) convertView.findViewById(R.id.image);
		convertView.setTag(holder);
		return convertView;
	}
	
	private class ViewHolder {
		TextView name;
		TextView number;
		TextView post;
		ImageView image;
	}

}
