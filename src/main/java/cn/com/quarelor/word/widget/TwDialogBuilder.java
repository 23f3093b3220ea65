/*
 * Wraps one Dialog built from a fixed layout whose optional parts (title, message, buttons, list,
 * progress bar, edit field, spinning icon) stay hidden until a setter fills them and makes them
 * visible. Every setter works on the same dialog and returns the builder so calls can be chained.
 * create hands back that same instance, so setters called after it still change the dialog. Button
 * and list-row clicks call the caller's listener, if one is given, and then dismiss. Two inner
 * adapters turn plain strings or favourite entries into rows of the shared list.
 */
package cn.com.quarelor.word.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.word.model.FavFileObject;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TwDialogBuilder {
	/**
	 * Built once in the constructor; every setter looks up its views inside this dialog.
	 */
	private final Dialog dialog;
	private Context mContext;

	public TwDialogBuilder(Context context) {
		this.mContext = context;
		this.dialog = new Dialog(context, R.style.word_IgDialog);
		// The layout must be set here, before any setter runs, because each setter finds its views
		// by id inside word_alert_dialog.
		this.dialog.setContentView(R.layout.word_alert_dialog);
	}

	/**
	 * Shows the refresh icon and spins it; reset() makes the animation start from its first frame.
	 */
	public TwDialogBuilder setRotate(){
		// 设置对话框动画
		ImageView img = (ImageView) this.dialog.findViewById(R.id.refresh_icon);
		img.setVisibility(View.VISIBLE);
		Animation localAnimation = AnimationUtils.loadAnimation(mContext, R.anim.word_rotate_spinner);
		localAnimation.reset();
		img.startAnimation(localAnimation);
		return this;
	}
	/**
	 * Shared by the three button setters: the listener gets the button constant passed as which,
	 * so one listener can tell the buttons apart. The listener runs before dismiss, while the
	 * dialog is still showing; with a null listener the click only dismisses.
	 */
	private void bindButton(int resId, final DialogInterface.OnClickListener listener, int viewId, final int which) {
		View localView = this.dialog.findViewById(viewId);
		((Button) localView).setText(resId);
		// 设置对话框弹出后的点击监听
		localView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (listener != null)
					listener.onClick(dialog, which);
				dialog.dismiss();
			}
		});
		localView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Returns the one dialog made in the constructor; nothing new is built, so calling it twice
	 * gives the same object.
	 */
	public Dialog create() {
		return dialog;
	}

	public TwDialogBuilder setCancelable(boolean flag) {
		this.dialog.setCancelable(flag);
		return this;
	}
	
	
	/**
	 * The listener receives the tapped row index, e.g. items {"A","B","C"} and a tap on "B" gives
	 * which = 1.
	 */
	public TwDialogBuilder setItems(final String[] items, final DialogInterface.OnClickListener listener) {
		ItemAdapter adapter = new ItemAdapter(mContext, Arrays.asList(items));
		ListView listview = (ListView) dialog.findViewById(android.R.id.list);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null)
					listener.onClick(dialog, position);
				dialog.dismiss();
			}
		});
		listview.setAdapter(adapter);
		return this;
	}
	
	/**
	 * The click listener receives the entry's page number, not its row index, e.g. an entry for
	 * page 12 in row 0 gives which = 12. A long press is forwarded unchanged and also dismisses.
	 */
	public TwDialogBuilder setFavItems(List<FavFileObject> favList, final DialogInterface.OnClickListener listener, final OnItemLongClickListener longListener) {
		FavAdapter adapter = new FavAdapter(mContext, favList);
		ListView listview = (ListView) dialog.findViewById(android.R.id.list);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null){
					FavFileObject item = (FavFileObject) parent.getItemAtPosition(position);
					listener.onClick(dialog, item.getPage());
				}
				dialog.dismiss();
			}
		});
		
		listview.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longListener.onItemLongClick(parent, view, position, id);
				dialog.dismiss();
				return false;
			}
		});
		listview.setAdapter(adapter);
		this.dialog.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
		
		return this;
	}
	
	
	/**
	 * Each row item must be a map holding a numeric string under "nid"; that number becomes which,
	 * e.g. "42" gives 42, and Integer.parseInt throws if the value is not a number.
	 */
	public TwDialogBuilder setItems(EnhancedAdapter<Map<String, String>> adapter, final DialogInterface.OnClickListener listener) {
		ListView listview = (ListView) dialog.findViewById(android.R.id.list);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String,String> data = (Map<String, String>) parent.getItemAtPosition(position);
				if (listener != null)
					listener.onClick(dialog, Integer.parseInt(data.get("nid")));
				dialog.dismiss();
			}
		});
		listview.setAdapter(adapter);
		this.dialog.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
		
		return this;
	}


	/**
	 * Both setMessage overloads fill the same message view, so the later call replaces the earlier
	 * text.
	 */
	public TwDialogBuilder setMessage(int resId) {
		View viewItem = this.dialog.findViewById(R.id.message);
		((TextView) viewItem).setText(resId);
		viewItem.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 声明内容
	 */
	public TwDialogBuilder setStateMessage(int resId) {
		// Uses the same message view as setMessage.
		return setMessage(resId);
	}

	public TwDialogBuilder setMessage(String str) {
		View viewItem = this.dialog.findViewById(R.id.message);
		((TextView) viewItem).setText(str);
		viewItem.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Buttons map to ids as follows: negative to button2, neutral to button3, positive to button1.
	 */
	public TwDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		bindButton(resId, listener, R.id.button2, DialogInterface.BUTTON_NEGATIVE);
		return this;
	}

	public TwDialogBuilder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
		bindButton(resId, listener, R.id.button3, DialogInterface.BUTTON_NEUTRAL);
		return this;
	}

	public TwDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		bindButton(resId, listener, R.id.button1, DialogInterface.BUTTON_POSITIVE);
		return this;
	}

	public TwDialogBuilder setTitle(int resId) {
		View viewItem = this.dialog.findViewById(R.id.alertTitle);
		((TextView) viewItem).setText(resId);
		viewItem.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 标题栏右侧的"编辑"按钮: 点击后关闭对话框并回调
	 */
	public TwDialogBuilder setEditRightBtn(final View.OnClickListener listener) {
		View btn = this.dialog.findViewById(R.id.edit_right);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Unlike the bound buttons, this one dismisses first and only then calls the
				// listener.
				dialog.dismiss();
				listener.onClick(view);
			}
		});
		btn.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 显示进度条（如上传进度），进度由 getProgressBar 设置
	 */
	public TwDialogBuilder showProgress() {
		// Only makes the bar visible; the caller sets progress on the view returned by
		// getProgressBar.
		this.dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		return this;
	}

	public ProgressBar getProgressBar() {
		return (ProgressBar) this.dialog.findViewById(R.id.progress);
	}

	public TwDialogBuilder setTitle(String str) {
		View viewItem = this.dialog.findViewById(R.id.alertTitle);
		((TextView) viewItem).setText(str);
		viewItem.setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * Shows the edit field with the given hint and returns it so the caller can read the typed
	 * text later; no initial text is set.
	 */
	public EditText setEditView(String msg){
		EditText editView = (EditText) dialog.findViewById(R.id.custom_bar);
		editView.setVisibility(View.VISIBLE);
		editView.setHint(msg);
		
		return editView;
	}
	
	
	/**
	 * Caches the two text views of a favourite row; newView stores it as the row's tag and
	 * bindView reads it back.
	 */
	private static class ViewHolder
	{
		TextView titleView;
		TextView dataView;
	}
	
	/**
	 * Renders favourite entries from the inflated word_fav_item_layout, showing the page label and
	 * the creation date.
	 */
	private class FavAdapter extends EnhancedAdapter<FavFileObject> {
		
		public FavAdapter(Context context, List<FavFileObject> object) {
			super(context);
			dataList.addAll(object);
		}

		@Override
		protected void bindView(View convertView, Context context, int position) {
			convertView.setBackgroundResource(R.drawable.word_standalone);
			FavFileObject fav = getItem(position);
			// Relies on newView having set the tag; a row view without a ViewHolder tag would fail
			// here.
			ViewHolder vHoler = (ViewHolder) convertView.getTag();
			// The label string and page number are joined directly, e.g. label + 5 gives the label
			// text followed by "5".
			vHoler.titleView.setText(getContext().getString(R.string.word_label_page_number) + fav.getPage());
			vHoler.dataView.setText(fav.getCreateDate());
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			View convertView = LayoutInflater.from(mContext).inflate(R.layout.word_fav_item_layout, null);
			ViewHolder vHolder = new ViewHolder();
			vHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			vHolder.dataView = (TextView) convertView.findViewById(R.id.data);
			convertView.setTag(vHolder);
			return convertView;
		}
		
	}
	
	/**
	 * Rows are bare TextViews made in code, so bindView casts the row view itself instead of using
	 * a holder.
	 */
	private class ItemAdapter extends EnhancedAdapter<String> {
		
		public ItemAdapter(Context context, Collection<String> lists) {
			super(context);
			dataList.addAll(lists);
		}

		@Override
		protected void bindView(View convertView, Context context, int position) {
			convertView.setBackgroundResource(R.drawable.word_standalone);
			String title = getItem(position);
			TextView vHoler = (TextView) convertView;
			vHoler.setText(title);
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			TextView convertView = new TextView(context);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			convertView.setTextColor(context.getResources().getColor(R.color.word_text_dark));
			convertView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			convertView.setGravity(Gravity.CENTER);
			// Ten density-independent pixels converted to pixels and used as top and bottom
			// padding only.
			int padding = DisplayUtil.convertDIP2PX(10);
			convertView.setPadding(0, padding, 0, padding);
			return convertView;
		}
	}
}
