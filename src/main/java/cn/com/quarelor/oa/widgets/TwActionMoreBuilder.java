/*
 * Shows a list of text choices in a popup under an anchor view. The constructor inflates the menu
 * layout and wraps it in a focusable PopupWindow that also reacts to outside touches. bindAction
 * fills the list from an ActionMore's items and routes each tap to that ActionMore's listener
 * before closing the popup. bindAction should run before showAsDropDown, or the popup opens with
 * no rows.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.tools.Utils;

import java.util.Arrays;
import java.util.Collection;

public class TwActionMoreBuilder {

	private ListView listView;
	private PopupWindow popupWindow;
	private Context mContext;

	public TwActionMoreBuilder(Context context) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.oa_icspopmenu, null);
		listView = (ListView) view.findViewById(R.id.ics_listView);
		popupWindow = new PopupWindow(
				view,
				context.getResources().getDimensionPixelSize(
						R.dimen.oa_ics_popwindow_width),
				LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets the PopupWindow handle outside touches and the back key, so
		// tapping elsewhere closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public TwActionMoreBuilder bindAction(final ActionMore moreAction) {
		listView.setAdapter(new PopAdapter(mContext,
				Arrays.asList(moreAction.getItems())));
		listView.setFocusable(true);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The caller's listener runs first and gets this ListView as parent; position
				// equals the index in getItems(), because the adapter keeps that array's order.
				moreAction.getItemListener().onItemClick(parent, view,
						position, id);
				// Closing after the callback means every choice also closes the menu, with no
				// extra call from the listener.
				dismiss();
			}
		});
		return this;
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private class PopAdapter extends EnhancedAdapter<String> {

		public PopAdapter(Context context, Collection<String> collection) {
			super(context);
			dataList.addAll(collection);
		}

		@Override
		protected void bindView(View view, Context context, int position) {
			String title = getItem(position);
			LinearLayout layout = (LinearLayout) view;
			// Depends on the row built by newView: a LinearLayout whose first child is the
			// TextView. Changing newView's structure breaks this cast.
			TextView textView = (TextView) layout.getChildAt(0);
			textView.setText(title);
		}

		@Override
		protected View newView(Context context, int viewType, ViewGroup parent) {
			TextView textView = new TextView(context);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(lp);
			linearLayout.setBackgroundResource(R.drawable.oa_list_item_bg);
			// One unit sets the whole row: the text is four units tall with one unit above and
			// below. If the call returns 10, the text is 40 px tall and the row takes 60 px.
			int margin = Utils.convertDIP2PX(context, 5);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					margin * 4);
			layoutParams.setMargins(0, margin, 0, margin);
			textView.setLayoutParams(layoutParams);
			textView.setTextSize(14f);
			textView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			linearLayout.addView(textView);
			return linearLayout;
		}
	}

	public void showAsDropDown(View parent) {
		// The negative y offset lifts the popup by the oa_yoff dimension, so it overlaps the
		// bottom of the anchor instead of sitting just below it.
		popupWindow.showAsDropDown(parent, 0,-mContext.getResources().getDimensionPixelSize(R.dimen.oa_yoff));
		popupWindow.update();
	}

	/**
	 * This builder reads only getItems and getItemListener.
	 */
	public interface ActionMore {

		String getTitle();

		int getDrawable();

		String[] getItems();

		OnItemClickListener getItemListener();
	}

}
