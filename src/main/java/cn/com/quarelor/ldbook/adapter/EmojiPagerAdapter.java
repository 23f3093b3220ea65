/*
 * Drives a paged emoji picker whose page count comes from Smilies. A row of tab views jumps to the
 * first page of a group, and a CircleIndicator shows the page's place within its group. The
 * constructor wires the adapter both to clicks on the tab row's existing children and to its own
 * pager's page changes, so the tab row must already be filled. On each page change the group
 * containing that page is found, its tab is selected, and the indicator is reset to that group's
 * size and offset.
 */
package cn.com.quarelor.ldbook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.quarelor.ldbook.adapter.fragment.EmojiFragment;
import cn.com.quarelor.ldbook.adapter.fragment.FavEmojiFragment;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.widget.CircleIndicator;

public class EmojiPagerAdapter extends FragmentPagerAdapter implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	FragmentManager fm;
	private int mCount;
	private ViewPager mPager;
	private EmojiListener listener;
	private CircleIndicator circleIndicator;
	private LinearLayout tabView;
	private int selectedItem;

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public EmojiPagerAdapter(FragmentManager fm, EmojiListener listener,
			ViewPager mPager, final LinearLayout tabView,
			CircleIndicator circleIndicator, int selectedItem) {
		super(fm);
		this.selectedItem = selectedItem;
		this.fm = fm;
		this.mCount = Smilies.getEmojisPages();
		this.mPager = mPager;
		this.listener = listener;
		this.circleIndicator = circleIndicator;
		this.tabView = tabView;
		// The indicator's initial total comes from the selected group, starting at its first dot.
		circleIndicator.setTotal(Smilies.getEmojiGroup(selectedItem).getTotal());
		circleIndicator.setCurrentItem(0);
		// Each tab's view id is set to its child index, and onClick reads that id back to choose
		// the group.
		for (int i = 0; i < tabView.getChildCount(); i++) {
			View view = tabView.getChildAt(i);
			if (i == selectedItem) {
				view.setSelected(true);
			}
			view.setId(i);
			view.setOnClickListener(this);
		}
		mPager.setOnPageChangeListener(this);
	}

	@Override
	public Fragment getItem(int position) {
		// Pages at index 8 and above use FavEmojiFragment; all others use EmojiFragment.
		return position >= 8 ? FavEmojiFragment.newInstance(position, listener):EmojiFragment.newInstance(position, listener);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void upadateFav() {
	}

	@Override
	public void onClick(View v) {
		// Only ids 0 to 4 are handled. A tab click moves the pager, without smooth scrolling, to
		// the first page of that group, and onPageSelected then updates the tabs and the
		// indicator.
		switch (v.getId()) {
		case 0:
			mPager.setCurrentItem(Smilies.getEmojiGroup(0).getPosition(), false);
			break;
		case 1:
			mPager.setCurrentItem(Smilies.getEmojiGroup(1).getPosition(), false);
			break;
		case 2:
			mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
			break;
		case 3:
			mPager.setCurrentItem(Smilies.getEmojiGroup(3).getPosition(), false);
			break;
		case 4:
			mPager.setCurrentItem(Smilies.getEmojiGroup(4).getPosition(), false);
			break;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager treat every page as gone on
		// notifyDataSetChanged, so each page is instantiated again.
		return POSITION_NONE;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		Fragment fragment = (Fragment) super.instantiateItem(container,
				position);
		// Favorite pages are always replaced by a fresh fragment under the same tag
		if (position >= 8) {
			// The old tag is reused so that FragmentPagerAdapter finds the new fragment under the
			// name it generated for this position.
			String oldTag = fragment.getTag();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			fragment = FavEmojiFragment.newInstance(position, listener);
			ft.add(container.getId(), fragment, oldTag);
			ft.attach(fragment);
			ft.commit();
		}
		return fragment;
	}

	@Override
	public void onPageSelected(int position) {
		// Example: if group 1 starts at page 3 and page 5 is selected, group 1 matches, so the
		// indicator shows dot 2 of group 1's total and only tab 1 is selected. The loop reads five
		// groups and the first five tab children.
		for (int i = 0; i < 5; i++) {
			EmojiGroup group = Smilies.getEmojiGroup(i);
			if (group.isIn(position)) {
				circleIndicator.setTotal(group.getTotal());
				circleIndicator.setCurrentItem(position - group.getPosition());
				tabView.getChildAt(i).setSelected(true);
			} else {
				tabView.getChildAt(i).setSelected(false);
			}
		}
	}

}
