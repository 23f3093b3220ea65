/*
 * A full-screen popup listing the attachment files of an OfficeModel. The constructor builds the
 * popup, the list and the adapter. bindData loads files, and show centres the popup over the
 * Activity's decor view, so the context must be an Activity. Tapping a row goes to the item
 * listener, while each row's edit icon goes to the shared click listener with its AttachObject as
 * the tag. find matches a file path to a listed file by name.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.office.OfficeModel;
import cn.com.quarelor.word.shapes.AttachObject;

public class OfficeListWindow {

	private PopupWindow popupWindow;

	private LayoutInflater inflater;

	private ItemAdapter adapter;

	private View popupWindowView;

	private View.OnClickListener onClick;

	private Context context;

	public OfficeListWindow(Context mContext, View.OnClickListener listener , AdapterView.OnItemClickListener itemClickListener) {
		super();
		context = mContext;
		inflater = LayoutInflater.from(mContext);
		popupWindowView = inflater.inflate(R.layout.oa_list_window, null);
		// The window fills the screen and is focusable. A background drawable is set so the popup
		// handles outside touches and the Back key itself.
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindowView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		ListView lv = (ListView) popupWindowView.findViewById(R.id.listView);
		adapter = new ItemAdapter(mContext);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(itemClickListener);
		this.onClick = listener;

		// 点击弹窗内容区域时关闭
		popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	public void dismiss(){
		this.popupWindow.dismiss();
	}

	public void bindData(OfficeModel data) {
		adapter.addAll(data.getFiles());
		// The refresh is needed so the ListView shows the files just added.
		adapter.notifyDataSetChanged();
	}

	public void show() {
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Each file's last path segment is compared case-insensitively against the end of path, and
	 * the first match is returned. For example, "/a/B.doc" gives "b.doc", which matches
	 * "/tmp/x/b.DOC". Returns null when nothing matches.
	 */
	public AttachObject find(String path) {
		for (int i = 0; i < adapter.getCount(); i++) {
			AttachObject get = adapter.getItem(i);
			String string = get.getFilepath();
			String filename = string.substring(string.lastIndexOf("/") + 1,
					string.length()).toLowerCase();
			if (path.toLowerCase().endsWith(filename)) {
				return get;
			}
		}
		return null;
	}

	/**
	 * Caches a row's child views so bindView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView titleView;
		ImageView editView;
		ImageView iconView;
	}

	private class ItemAdapter extends EnhancedAdapter<AttachObject> {

		public ItemAdapter(Context context) {
			super(context);
		}

		@Override
		protected void bindView(View paramView, Context paramContext,
				int position) {
			ViewHolder holder = (ViewHolder) paramView.getTag();
			AttachObject item = getItem(position);
			holder.titleView.setText(item.getFilename());
			holder.editView.setTag(item);
			// The edit icon shows only for filetype "1". The tag set above tells the shared click
			// listener which file was tapped.
			holder.editView.setVisibility("1".equals(item.getFiletype()) ? View.VISIBLE
					: View.GONE);
			holder.iconView.setImageResource(MailConstants.getFileTypeImg(item
					.getFilename()));
		}

		@Override
		protected View newView(Context context, int position, ViewGroup vg) {
			// Inflating against the parent with attachToRoot false keeps the row's layout params.
			View rootView = inflater.inflate(R.layout.oa_mail_file_item, vg,false);
			ViewHolder holder = new ViewHolder();
			holder.titleView = (TextView) rootView.findViewById(R.id.title);
			holder.iconView = (ImageView) rootView.findViewById(R.id.img);
			rootView.findViewById(R.id.subTitle).setVisibility(View.GONE);
			holder.editView = (ImageView) rootView.findViewById(R.id.btn_right);
			holder.editView.setImageResource(R.drawable.oa_diary_edit);
			// This visibility is only a default, because bindView sets it again for each item.
			holder.editView.setVisibility(View.VISIBLE);
			holder.editView.setOnClickListener(onClick);
			rootView.setTag(holder);
			return rootView;
		}
		
	}
}
