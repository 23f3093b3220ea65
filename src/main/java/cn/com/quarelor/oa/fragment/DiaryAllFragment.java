/*
 * Menu screen whose action bar caption is the caller's "title" argument. It has entries for the
 * user's own diary and for employees' diaries, and each entry opens its fragment through
 * FragmentUtil.navigateTo with a fresh "title" bundle.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

public class DiaryAllFragment extends BaseFragment implements View.OnClickListener {
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must pass arguments containing "title". getTitleMsg returns this value as the
		// bar caption.
		title = getArguments().getString("title");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				finish();
			}
			
			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return title;
			}
		});
		View view = inflater.inflate(R.layout.oa_diary_all, container, false);
		
		view.findViewById(R.id.layout_my_diary).setOnClickListener(this);
		// The employees' entry is hidden, so only the my-diary entry can be tapped. Its click
		// listener stays wired for when the view is made visible.
		view.findViewById(R.id.layout_work_diary).setVisibility(View.GONE);
		view.findViewById(R.id.layout_work_diary).setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_my_diary) {
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.oa_diary_my));
			FragmentUtil.navigateTo(getFragmentManager(), new DiaryMyFragment(), bundle);
		} else if (id == R.id.layout_work_diary) {
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.oa_diary_employees));
			FragmentUtil.navigateTo(getFragmentManager(), new DiaryWorkFragment(), bundle);
		}
	}
}
