/*
 * Builds a horizontal tab strip. initTabItems creates the tab views, initData fills in titles and
 * icon URIs, and setNums shows count badges. Tapping a tab first resets every tab to its normal
 * icon and black text. It then marks the tapped tab with the arrow drawable, blue text and pressed
 * icon, and forwards the click to the delegate. lastItem holds the selected index, starting at 0
 * to match the initial highlight. initTabItems must run first, because the other methods index
 * into the arrays it creates.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class CustomSegment extends LinearLayout implements View.OnClickListener {

	/**
	 * tarItems and tabViews are parallel arrays. Each index equals the tag stored on that tab's
	 * view.
	 */
	private TarItem tarItems[];
	private int lastItem = 0;
	private String[] images;
	private String[] imagesPressed;
	private OnClickListener delegateListener;
	private View[] tabViews;

	public CustomSegment(Context context) {
		super(context);
	}

	public CustomSegment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
// 设置监听.
	public void setDelegateListener(OnClickListener delegateListener) {
		this.delegateListener = delegateListener;
	}
	
// 获取当前Tab索引.
	public int getLastItem() {
		return lastItem;
	}
	
// 获取当前Tab标题.
	public String getCurrentItem() {
		return lastItem < tarItems.length ? tarItems[lastItem].titleView
				.getText().toString() : "";
	}

	@Override
	public void onClick(View v) {
		// The tag is the tab index set in initTabItems. Tapping the tab that is already selected
		// does nothing and does not call the delegate.
		int tag = (Integer) v.getTag();
		if (lastItem != tag) {
			for (int i = 0; i < tarItems.length; i++) {
				TarItem temp_item = tarItems[i];
				temp_item.titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);// 去掉上次选择的图片.
				temp_item.titleView.setTextColor(Color.BLACK);
				// images needs one entry per tab, so initData must run before the first tab
				// change.
				temp_item.iconView.setImageURI(Uri.parse(images[i]));
			}
// 选中Tab剪头和恢复Tab图标.
			tarItems[tag].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, R.drawable.oa_tab_arror);
			tarItems[tag].titleView.setTextColor(Color.parseColor("#248BE8"));
// 给选中Tab添加为按下图标.
			if (!TextUtils.isEmpty(imagesPressed[tag])) {
				tarItems[tag].iconView.setImageURI(Uri.parse(imagesPressed[tag]));
			}
// 回调.
			if (delegateListener != null) {
				// The delegate runs before lastItem is updated, so inside the callback getLastItem
				// still returns the previous tab.
				delegateListener.onClick(v);
			}
			lastItem = tag;
		}
	}

// 初始化内容.
	public void initTabItems(int tabNum) {
		tarItems = new TarItem[tabNum];
		tabViews = new View[tabNum];
		this.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = null;
		// With more than five tabs each gets a fifth of the screen width, so the strip grows wider
		// than the screen: 7 tabs on a 1080px screen gives 216px each, 1512px in total. Five or
		// fewer split the width evenly, for example 4 tabs gives 270px each.
		if(tabNum > 5){
			int w = Utils.getScreenWidth(getContext()) / 5;
			lp = new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}else{
			int w = Utils.getScreenWidth(getContext()) / tabNum;
			lp = new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		for (int i = 0; i < tarItems.length; i++) {
			final View view = LayoutInflater.from(getContext()).inflate(R.layout.oa_seg_tab_item,null);
			TarItem item = new TarItem();
			item.iconView = (SimpleDraweeView) view.findViewById(R.id.img);
			item.numView = (TextView) view.findViewById(R.id.num);
			item.titleView = (TextView) view.findViewById(R.id.title);
			tarItems[i] = item;
			tabViews[i] = view;
			view.setTag(i);
			view.setOnClickListener(this);
			this.addView(view, lp);
		}
		// Tab 0 starts highlighted, matching lastItem's initial value of 0.
		tarItems[0].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,R.drawable.oa_tab_arror);
		tarItems[0].titleView.setTextColor(Color.parseColor("#248BE8"));
		}
	
	//设置第几个选项卡可以被选中
	public void chooseTabIndex(int index){
		// performClick goes through onClick, so the delegate hears it too. Choosing the tab that
		// is already current has no effect.
		if(index <= tabViews.length - 1){
			tabViews[index].performClick();
		}
	}
//初始化数据
	public void initData(String[] titls, String[] imgs, String[] imgs_pressed) {
		images = imgs;
		imagesPressed = imgs_pressed;
		for (int i = 0; i < tarItems.length; i++) {
			tarItems[i].iconView.setImageURI(Uri.parse(imgs[i]));
			tarItems[i].titleView.setText(titls[i]);
		}
		// Only tab 0 gets its pressed icon here, because it is the tab selected at start.
		if (!TextUtils.isEmpty(imagesPressed[0])) {
			tarItems[0].iconView.setImageURI(Uri.parse(imagesPressed[0]));
		}
	}

	/**
	 * nums needs one count per tab. A count of 0 hides the badge. Counts of 100 or more are capped
	 * in display: 99 shows "99" and 150 shows "99+".
	 */
	public void setNums(int[] nums) {
		for (int i = 0; i < tarItems.length; i++) {
			if(nums[i] == 0){
				tarItems[i].numView.setVisibility(View.GONE);
			}else{
				tarItems[i].numView.setVisibility(View.VISIBLE);
				if(nums[i] < 100){
					tarItems[i].numView.setText(String.valueOf(nums[i]));
				}else{
					tarItems[i].numView.setText("99+");
				}
			}
		}
	}

	private class TarItem {
		private SimpleDraweeView iconView;
		private TextView numView;
		private TextView titleView;
	}
}
