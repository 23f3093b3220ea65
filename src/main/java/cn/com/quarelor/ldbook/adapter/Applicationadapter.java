/*
 * Backs a Gallery-style paged list in which each page shows six text buttons that open other
 * screens. getView inflates or recycles a page, then branches on the item's own getPosition()
 * value. A value of 0 only makes the buttons visible and wires them; any other value also sets
 * five shared icons, a sixth icon and all six texts. Every page gets a new OnclickListener bound
 * to its adapter index. On a click, the listener reads the item again, checks getPosition() again,
 * and launches either WebViewActivity with "url" and "title" extras or a native activity, with a
 * slide-left transition.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyRouteActivity;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.model.Applicationpojo;
import cn.com.quarelor.spbook.R;

import java.util.List;

public class Applicationadapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Pages in display order. OnclickListener captures the adapter index into this list, and each
	 * item's getPosition() value picks which button set and targets apply.
	 */
	private List<Applicationpojo> list;
	/**
	 * Used to load resources and to start activities. The transitions cast it to Activity, so it
	 * has to be an Activity context.
	 */
	private Context mContext;

	public Applicationadapter(Context context, List<Applicationpojo> list) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the adapter index itself; for example, the third page has id 2.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new listener is made on every call because recycled buttons must be rebound to the
		// index of the page now shown. One instance serves all six buttons and tells them apart by
		// view id.
		OnclickListener onclickListener = new OnclickListener(mContext, position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Gallery.LayoutParams filling the parent make each page take the whole gallery width
			// and height.
			convertView = inflater.inflate(R.layout.item_application, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
			viewHolder = new ViewHolder();
			viewHolder.btn_1 = (TextView) convertView.findViewById(R.id.btn_1);
			viewHolder.btn_2 = (TextView) convertView.findViewById(R.id.btn_2);
			viewHolder.btn_3 = (TextView) convertView.findViewById(R.id.btn_3);
			viewHolder.btn_4 = (TextView) convertView.findViewById(R.id.btn_4);
			viewHolder.btn_5 = (TextView) convertView.findViewById(R.id.btn_5);
			viewHolder.btn_6 = (TextView) convertView.findViewById(R.id.btn_6);
			// The holder is stored as the tag so a recycled view skips the six findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The branch reads the item's getPosition() field, not the adapter index. For example, the
		// page at index 3 whose item returns 0 still takes this branch.
		if (list.get(position).getPosition() == 0) {
			// Only visibility and listeners are set in this branch; texts and icons are not
			// touched.
			viewHolder.btn_1.setVisibility(View.VISIBLE);
			viewHolder.btn_2.setVisibility(View.VISIBLE);
			viewHolder.btn_3.setVisibility(View.VISIBLE);
			viewHolder.btn_4.setVisibility(View.VISIBLE);
			viewHolder.btn_5.setVisibility(View.VISIBLE);
			viewHolder.btn_6.setVisibility(View.VISIBLE);
			viewHolder.btn_1.setOnClickListener(onclickListener);
			viewHolder.btn_2.setOnClickListener(onclickListener);
			viewHolder.btn_3.setOnClickListener(onclickListener);
			viewHolder.btn_4.setOnClickListener(onclickListener);
			viewHolder.btn_5.setOnClickListener(onclickListener);
			viewHolder.btn_6.setOnClickListener(onclickListener);
		} else {
			viewHolder.btn_1.setVisibility(View.VISIBLE);
			viewHolder.btn_2.setVisibility(View.VISIBLE);
			viewHolder.btn_3.setVisibility(View.VISIBLE);
			viewHolder.btn_4.setVisibility(View.VISIBLE);
			viewHolder.btn_5.setVisibility(View.VISIBLE);
			viewHolder.btn_6.setVisibility(View.VISIBLE);
			// One drawable instance is the left icon of btn_1, btn_2, btn_3, btn_5 and btn_6.
			// setBounds is required because setCompoundDrawables, unlike the WithIntrinsicBounds
			// variant, draws with the bounds already set.
			Drawable my_btn1 = mContext.getResources().getDrawable(R.drawable.children_app);
			my_btn1.setVisible(true, true);
			my_btn1.setBounds(0, 0, my_btn1.getMinimumWidth(), my_btn1.getMinimumHeight());
			viewHolder.btn_1.setCompoundDrawables(my_btn1, null, null, null);
			viewHolder.btn_1.setOnClickListener(onclickListener);
			viewHolder.btn_1.setText(mContext.getResources().getString(R.string.ntjjyxjd));
			viewHolder.btn_2.setCompoundDrawables(my_btn1, null, null, null);
			viewHolder.btn_2.setOnClickListener(onclickListener);
			viewHolder.btn_2.setText(mContext.getResources().getString(R.string.ntssrtsg));
			viewHolder.btn_5.setCompoundDrawables(my_btn1, null, null, null);
			viewHolder.btn_5.setOnClickListener(onclickListener);
			viewHolder.btn_5.setText(mContext.getResources().getString(R.string.xmnrgl));
			viewHolder.btn_3.setCompoundDrawables(my_btn1, null, null, null);
			viewHolder.btn_3.setOnClickListener(onclickListener);
			viewHolder.btn_3.setText(mContext.getResources().getString(R.string.xmtjfx));
			Drawable my_btn5 = mContext.getResources().getDrawable(R.drawable.quanjing);
			my_btn5.setVisible(true, true);
			// btn_4 gets the quanjing icon but sized with my_btn1's minimum width and height, so
			// all six icons share one size.
			my_btn5.setBounds(0, 0, my_btn1.getMinimumWidth(), my_btn1.getMinimumHeight());
			viewHolder.btn_4.setCompoundDrawables(my_btn5, null, null, null);
			viewHolder.btn_4.setOnClickListener(onclickListener);
			viewHolder.btn_4.setText(mContext.getResources().getString(R.string.qj));
			viewHolder.btn_6.setCompoundDrawables(my_btn1, null, null, null);
			viewHolder.btn_6.setOnClickListener(onclickListener);
			viewHolder.btn_6.setText(mContext.getResources().getString(R.string.zbgj));
		}
		return convertView;
	}

	class ViewHolder {
		/**
		 * Caches the six button views of one page so getView can rebind them without lookups.
		 */
		TextView btn_1, btn_2, btn_3, btn_4, btn_5, btn_6;
	}

	/**
	 * A non-static inner class, so it can read the adapter's list and mContext. position is the
	 * adapter index captured in getView, and the item is read again on each click, so a changed
	 * list changes what the click does. If the list has shrunk below that index, list.get throws.
	 */
	class OnclickListener implements View.OnClickListener {
		public int position;
		/**
		 * The same context as the adapter's mContext, passed in getView; here it is used only to
		 * read title strings.
		 */
		public Context mcontext;

		public OnclickListener(Context context, int position) {
			this.position = position;
			mcontext = context;
		}

		@Override
		public void onClick(View v) {
			// Dispatch is by the clicked view's id; any other id falls to default and does
			// nothing.
			switch (v.getId()) {
			case R.id.btn_1:
				// btn_1 acts only for items whose getPosition() is not 0; for 0 the click does
				// nothing.
				if (list.get(position).getPosition() != 0) {
					// Each web target goes through WebViewActivity with a "url" and a "title"
					// extra. In the non-zero branches the title is the same string resource the
					// button shows as its text.
					Intent intent_ntEconomicOpe = new Intent(mContext, WebViewActivity.class);
					intent_ntEconomicOpe.putExtra("url",
							"http://203.0.113.1:1683/trueWorkFlow/products/showdemo/home.html");
					intent_ntEconomicOpe.putExtra("title",
							mcontext.getResources().getString(R.string.ntjjyxjd));
					// The transition call casts mContext to Activity and comes right after
					// startActivity so it applies to that launch.
					mContext.startActivity(intent_ntEconomicOpe);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.btn_2:
				// For btn_2, btn_3 and btn_5, both getPosition() cases open a web page, each with
				// its own target and title.
				if (list.get(position).getPosition() == 0) {
					Intent intent_njtraffic = new Intent(mContext, WebViewActivity.class);
					intent_njtraffic.putExtra("url", "http://203.0.113.2:10001/static/true.mp4");
					intent_njtraffic.putExtra("title",
							mcontext.getResources().getString(R.string.xc_video));
					mContext.startActivity(intent_njtraffic);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				} else {
					Intent intent_ntChildrenLib = new Intent(mContext, WebViewActivity.class);
					intent_ntChildrenLib.putExtra("url", "http://www.ntclib.org.cn/setsg/index.htm");
					intent_ntChildrenLib.putExtra("title",
							mcontext.getResources().getString(R.string.ntssrtsg));
					mContext.startActivity(intent_ntChildrenLib);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.btn_3:
				if (list.get(position).getPosition() == 0) {
					Intent intent_njtraffic = new Intent(mContext, WebViewActivity.class);
					intent_njtraffic.putExtra("url", "http://203.0.113.3:8989/njjtindex/static/");
					intent_njtraffic.putExtra("title",
							mcontext.getResources().getString(R.string.njjtydzs));
					mContext.startActivity(intent_njtraffic);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Intent intent_ntChildrenLib = new Intent(mContext, WebViewActivity.class);
					intent_ntChildrenLib
							.putExtra(
									"url",
									"http://203.0.113.4:8080/bpManage/tjfx_appTjfx.do?empid={00000000-0000-0000-0000-000000000000}");
					intent_ntChildrenLib.putExtra("title",
							mcontext.getResources().getString(R.string.xmtjfx));
					mContext.startActivity(intent_ntChildrenLib);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.btn_5:
				if (list.get(position).getPosition() == 0) {
					Intent intent_njenvironmental = new Intent(mContext, WebViewActivity.class);
					intent_njenvironmental.putExtra("url",
							"http://203.0.113.3:8989/njhbindex/");
					intent_njenvironmental.putExtra("title",
							mcontext.getResources().getString(R.string.njhbsjgj));
					mContext.startActivity(intent_njenvironmental);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Intent intent_ntChildrenLib = new Intent(mContext, WebViewActivity.class);
					intent_ntChildrenLib
							.putExtra(
									"url",
									"http://203.0.113.4:8080/bpManage/xmgl_getAppList.do?empid={00000000-0000-0000-0000-000000000000}");
					intent_ntChildrenLib.putExtra("title",
							mcontext.getResources().getString(R.string.xmnrgl));
					mContext.startActivity(intent_ntChildrenLib);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.btn_4:
				// btn_4 opens the native NoteActivity for items whose getPosition() is 0 and a web
				// page otherwise. NoteActivity gets no extras.
				if (list.get(position).getPosition() == 0) {
					Intent intent = new Intent(mContext, NoteActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					// 全景
					Intent intent_ntChildrenLib = new Intent(mContext, WebViewActivity.class);
					intent_ntChildrenLib
							.putExtra("url", "http://720yun.com/t/e1123q88muf?pano_id=934586");
					intent_ntChildrenLib.putExtra("title",
							mcontext.getResources().getString(R.string.qj));
					mContext.startActivity(intent_ntChildrenLib);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.btn_6:
				// btn_6 is the reverse of btn_4: a web page when getPosition() is 0, and the
				// native MyRouteActivity otherwise.
				if (list.get(position).getPosition() == 0) {
					// 政务网
					Intent intent_web = new Intent(mContext, WebViewActivity.class);
					intent_web.putExtra("url",
							"http://www.company.example/");
					intent_web.putExtra("title",
							mcontext.getResources().getString(R.string.zw_web));
					mContext.startActivity(intent_web);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					// 指标管家
					Intent intent = new Intent(mContext, MyRouteActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			default:
				break;
			}
		}

	}
}
