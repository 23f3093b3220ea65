/*
 * Shows a full-screen pager over the image paths in the "select_result" extra, starting at the
 * "index" extra, with a "current/total" counter in the top bar. One NewImgPagerItemFragment per
 * path is built up front and served by the inner adapter. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy; an ImgGroupEvent posted in between closes it on the main
 * thread.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.workgroup.fragment.NewImgPagerItemFragment;
import cn.com.quarelor.ldbook.workgroup.utils.ImgGroupEvent;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 * */
public class ShowImageViewPagerActivity extends FragmentActivity {
	private List<Fragment> fragmentList;
	private PagerAdapter adapter;
	private ViewPager viewPager;

	private ArrayList<String> imgPaths = new ArrayList<String>();

	/**
	 * Zero-based page index; shown plus one in indexText.
	 */
	private int pos = 0; // 位置

	private RelativeLayout topRela;
	private TextView indexText;
	private TextView backBtn;
	private TextView delBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showimg_viewpager);
		
		EventBus.getDefault().register(this);

		pos = getIntent().getIntExtra("index", 0);
		
		topRela = (RelativeLayout) findViewById(R.id.topRela);
		
		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		delBtn = (TextView) findViewById(R.id.sendBtn);
		// The delete button stays hidden on this screen.
		delBtn.setVisibility(View.GONE);

		// Required: a missing extra leaves imgPaths null, and the size() call below throws.
		imgPaths=getIntent().getStringArrayListExtra("select_result");
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		indexText = (TextView) findViewById(R.id.indexText);
		// Index 2 of five images shows "3/5".
		indexText.setText(pos + 1 + "/" + imgPaths.size());

		topRela.setVisibility(View.VISIBLE);
		
		initViewPager();
	}

	/** 初始化页卡对象 */
	private void initViewPager() {
		// Every fragment is created now, before the adapter asks for any.
		fragmentList = new ArrayList<Fragment>();// 页卡对象list
		for (int i = 0; i < imgPaths.size(); i++) {
			NewImgPagerItemFragment viewPagerItemFragment = NewImgPagerItemFragment.newInstance(imgPaths.get(i));
			fragmentList.add(viewPagerItemFragment);
		}

		adapter = new PagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Must follow setAdapter, or there are no pages to jump to.
		viewPager.setCurrentItem(pos);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Any nonzero pixel offset while swiping hides the top bar; this class never shows
				// it again after onCreate.
				if (arg2 != 0) {
					topRela.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageSelected(int index) {
				pos = index;
				indexText.setText(pos + 1 + "/" + imgPaths.size());
			}
		});
	}

	/**
	 * Serves the prebuilt fragments by position; POSITION_NONE makes the pager treat every page as
	 * changed on each data-set change.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;

		public PagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(ImgGroupEvent event) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets no special handling and falls through to the default, without the
		// slide animation backBtn uses.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		}
		return super.onKeyDown(keyCode, event);
	}

}
