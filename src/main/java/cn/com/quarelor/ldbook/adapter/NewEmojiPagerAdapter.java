/*
 * Pages an emoji panel in a ViewPager and keeps a row of tab views and a circle indicator in step
 * with the current page. The constructor registers the adapter as the click listener of each tab
 * child and as the page-change listener of the pager, and gives each tab its index as view id.
 * onClick jumps the pager to the start position of an emoji group. onPageSelected finds the group
 * that holds the new page, highlights its tab and sets the indicator's total and position. Pages
 * from index 8 up are favourites fragments, and instantiateItem swaps each one for a new instance
 * whenever it is created.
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

public class NewEmojiPagerAdapter extends FragmentPagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Page total reported by Smilies at construction.
     */
    private int mCount;

    private ViewPager mPager;

    private LinearLayout tabView;

    private CircleIndicator circleIndicator;

    private EmojiListener listener;

    /**
     * Index of the initially highlighted tab; the getter and setter do not move the pager or the
     * tabs.
     */
    private int selectedItem;

    FragmentManager fm;

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public NewEmojiPagerAdapter(FragmentManager fm, EmojiListener emojiListener, ViewPager viewPager,
            LinearLayout linearLayout, CircleIndicator circleIndicator, int selectedItem) {
        super(fm);
        this.selectedItem = selectedItem;
        this.fm = fm;
        mCount = Smilies.getEmojisPages();
        mPager = viewPager;
        listener = emojiListener;
        this.circleIndicator = circleIndicator;
        this.tabView = linearLayout;
        // The indicator starts with group 0's page total and with the given selected item as its
        // position.
        circleIndicator.setTotal(Smilies.getEmojiGroup(0).getTotal());
        circleIndicator.setCurrentItem(selectedItem);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            if (i == selectedItem)
                view.setSelected(true);
            // Each tab's id becomes its index so onClick can switch on it; this replaces any id
            // set in the layout.
            view.setId(i);
            view.setOnClickListener(this);
        }
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 8 and above get favourites fragments. Position 0 builds an EmojiFragment with
        // 4, and any other position builds one with 5.
        if (position >= 8)
            return FavEmojiFragment.newInstance(position, listener);
        else {
            if (position == 0)
                return EmojiFragment.newInstance(4, listener);
            else {
                return EmojiFragment.newInstance(5, listener);
            }
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    public void upadateFav() {

    }

    @Override
    public void onClick(View view) {
        // Ids 0 to 4 come from the tab indices set in the constructor, and any other id does
        // nothing. Passing false jumps without the scroll animation.
        int id = view.getId();
        switch (id) {
            case 0:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;

            case 1:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;

            case 2:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;

            case 3:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;

            case 4:
                mPager.setCurrentItem(Smilies.getEmojiGroup(2).getPosition(), false);
                break;

        }
    }

    @Override
    public int getItemPosition(Object object) {
        // On each notifyDataSetChanged the pager drops every current page and asks instantiateItem
        // for it again.
        return POSITION_NONE; // 使用POSITION_NONE使得adapter不会一味重用同一个item
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The base class reuses a fragment the manager already holds under this page's tag, or
        // else creates one through getItem.
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        if (position >= 8) {
            // replace the cached favourites fragment with a fresh one under the same tag
            String tag = fragment.getTag();
            // Removing and adding in one transaction keeps the tag, so later lookups for this
            // position find the new fragment. commit is asynchronous, so the fragment is returned
            // before the transaction runs.
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            fragment = FavEmojiFragment.newInstance(position, listener);
            ft.add(container.getId(), fragment, tag);
            ft.attach(fragment);
            ft.commit();
        }

        return fragment;
    }

    @Override
    public void onPageSelected(int position) {
        // Assumes exactly five groups and at least five tab children, since getChildAt returns
        // null past the end. The indicator receives the position within the group.
        for (int i = 0; i < 5; i++) {
            // A group starting at page 3 with page 5 selected sets the indicator to item 2.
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
