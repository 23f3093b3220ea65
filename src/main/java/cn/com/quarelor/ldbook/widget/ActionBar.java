package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.spbook.R;

/**
 * 标题栏控件：左侧为home按钮，中间为标题或搜索框，右侧可添加多个{@link Action}。
 */
public class ActionBar extends LinearLayout implements View.OnClickListener {
	
	private LinearLayout mBarView;
	private TextView mTitleView;
	private ImageView leftView;
	private LinearLayout rightBar;
	private LinearLayout searchBar;
	private TextView rightView;
	private TextView rightView2;
	private TextView rightView3;
	private LayoutInflater mInflater;
	
	public ActionBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's XML layout params are dropped; the explicit
		// MATCH_PARENT params here supply them.
		mBarView = (LinearLayout) mInflater.inflate(R.layout.actionbar, null);
		addView(mBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		leftView   = (ImageView) mBarView.findViewById(R.id.actionbar_left);
		rightBar = (LinearLayout) mBarView.findViewById(R.id.actionbar_more);
		// This id comes from cn.com.quarelor.word.R rather than the spbook R used above; the
		// actionbar layout must contain it, or searchBar stays null.
		searchBar = (LinearLayout) mBarView.findViewById(cn.com.quarelor.word.R.id.search_bar);
	}
	
	public void removeRightActions(){
		rightBar.removeAllViews();
	}


	/**
	 * 设置home的显示action；设置左侧显示的文字，当action为null时，左侧home不显示
	 * 
	 * @param action
	 */
	public void setHomeAction(Action action){
		// Hides the search box and clears every right action, so call this before addRightAction;
		// actions added earlier are lost.
		searchBar.setVisibility(View.GONE);
		if(action!=null){
			leftView.setVisibility(View.VISIBLE);
			leftView.setImageResource(action.getDrawable());
			leftView.setTag(action);
			leftView.setOnClickListener(this);
			// The title is replaced only when getTitleMsg is non-empty; otherwise the previous
			// title stays.
			if(!TextUtils.isEmpty(action.getTitleMsg())){
				setTitle(action.getTitleMsg());
			}
		}else{
			leftView.setVisibility(View.GONE);
		}
		rightBar.removeAllViews();
	}

	/**
	 * Sets the title of the bar.
	 *
	 * @param resid A string resource to display as the title
	 */
	public void setTitle(int resid) {
		mTitleView.setText(resid);
	}

	/**
	 * Sets the title of the bar.
	 *
	 * @param title The string to display as the title
	 */
	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	/**
	 * Click listener for {@link Action} item.
	 *
	 */
	@Override
	public void onClick(View view) {
		// The left view and each right item carry their Action as the tag, so this one listener
		// serves them all.
		Object tag = view.getTag();
		if (tag instanceof Action) {
			Action action = (Action) tag;
			action.performAction(view);
		}
	}

	/**
	 * Adds a right bar item.
	 *
	 * @param action The {@link Action} to add
	 */
	public void addRightAction(Action action) {
		View view = null;
		LinearLayout.LayoutParams params = null;
		// A non-zero drawable wins over the title. The action must have a drawable or a non-empty
		// title.
		if (action.getDrawable() != 0) {
			// Icon items are as wide as the bar is high.
			params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.actionbar_height), ViewGroup.LayoutParams.MATCH_PARENT);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(action.getDrawable());
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setBackgroundResource(R.drawable.actionbar_btn);
			view = imageView;
		} else if (!TextUtils.isEmpty(action.getTitle())) {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			TextView textView = (TextView) mInflater.inflate(R.layout.actionbar_item, null);
			textView.setText(action.getTitle());
			view = textView;
		}
		view.setOnClickListener(this);
		view.setTag(action);
		rightBar.addView(view, params);
	}
	
	/**
	 * 显示搜索框和搜索图标,默认的标题不显示
	 * @param action
	 * @return 搜索框
	 */
	public EditText setSearchAction(Action action){
		// Clears the title but does not touch leftView's visibility, so after setHomeAction(null)
		// the search icon stays hidden.
		searchBar.setVisibility(View.VISIBLE);
		setTitle("");
		leftView.setImageResource(action.getDrawable());
		leftView.setTag(action);
		leftView.setOnClickListener(this);
		final EditText editText = (EditText) searchBar.findViewById(R.id.search);
		editText.setHint(action.getTitle());
		ImageView deleteImg = (ImageView) searchBar.findViewById(R.id.search_delete);
		deleteImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears the text; no search action is triggered.
				editText.setText("");
			}
		});
		return editText;
	}

	/**
	 * Definition of action which can be placed in the bar.
	 */
	public static interface Action {

		/**
		 * 0 means no icon.
		 */
		int getDrawable();
		String getTitle();
		String getTitleMsg();
		void performAction(View view);
	}
}
