/*
 * Inflates a title bar layout into itself, with a left button, a title, a strip of right-hand
 * buttons and a search box, each driven by an Action. Every clickable view it builds stores its
 * Action as the view tag and uses this bar as its click listener, so onClick reads the tag back
 * and calls performAction. setHomeAction resets the bar to plain title mode: it shows the bar,
 * hides the search box and clears the right strip. For that reason addRightAction calls must come
 * after it. setSearchAction switches the bar into search mode instead.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;

public class ActionBar extends LinearLayout implements View.OnClickListener {

	private TextView mTitleView;
	private ImageView leftView;
	private LinearLayout rightBar;
	private LayoutInflater mInflater;
	private View mBarView;
	private TextView rightView;
	private TextView rightView2;
	private TextView rightView3;
	private LinearLayout searchBar;
	
	/**
	 * Item contract: getDrawable is a resource id, where 0 means no icon. getTitle gives the text
	 * label or search hint. getTitleMsg is the title that setHomeAction shows.
	 */
	public interface Action {
		
		int getDrawable();

		String getTitle();

		String getTitleMsg();
		
		void performAction(View view);
		
	}
	
	public ImageView getLeftView() {
		return leftView;
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mInflater = LayoutInflater.from(context);
		// The layout is inflated without a parent and then added with MATCH_PARENT params, so it
		// fills this bar.
		mBarView = mInflater.inflate(R.layout.oa_actionbar, null);
		addView(mBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		leftView = (ImageView) mBarView.findViewById(R.id.actionbar_left);
		rightBar = (LinearLayout) mBarView.findViewById(R.id.actionbar_more);
		searchBar = (LinearLayout) mBarView.findViewById(R.id.search_bar);
	}
	
	public void removeRightActions() {
		rightBar.removeAllViews();
	}
	
	public void hideActionBar() {
		this.setVisibility(View.GONE);
	}
	
	/**
	 * This also makes the bar visible again after hideActionBar. The title changes only when
	 * getTitleMsg is non-empty; otherwise the previous title stays.
	 */
	public void setHomeAction(Action action) {
		this.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.GONE);
		leftView.setImageResource(action.getDrawable());
		leftView.setTag(action);
		leftView.setOnClickListener(this);
		if(!TextUtils.isEmpty(action.getTitleMsg())) {
			setTitle(action.getTitleMsg());
		}
		// Right items added before this call are removed, so add right actions after setting the
		// home action.
		rightBar.removeAllViews();
		
	}

	public void setTitle(int resid) {
		mTitleView.setText(resid);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}


	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if (tag instanceof Action) {
			Action action = (Action) tag;
			action.performAction(view);
		}
	}
	
	/**
	 * An icon wins over text. A non-zero drawable gives a square button whose width equals the bar
	 * height dimension. Otherwise a non-empty title gives a text item that wraps its label.
	 */
	public View addRightAction(Action action) {
		View itemView = null;
		LayoutParams params = null;
		if (action.getDrawable() != 0) { 
			params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.oa_actionbar_height), LayoutParams.MATCH_PARENT);
			ImageView imgView = new ImageView(getContext());
			imgView.setImageResource(action.getDrawable());
			imgView.setScaleType(ImageView.ScaleType.CENTER);
			imgView.setBackgroundResource(R.drawable.oa_actionbar_btn);
			itemView = imgView;
		}else if (!TextUtils.isEmpty(action.getTitle())) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			TextView textView = (TextView) mInflater.inflate(R.layout.oa_actionbar_item, null);
			textView.setText(action.getTitle());
			itemView = textView;
		}
		itemView.setOnClickListener(this);
		itemView.setTag(action);
		rightBar.addView(itemView, params);
		return itemView;
	}

	/**
	 * Search mode clears the title and reuses the left button for this action. The search hint
	 * comes from getTitle. The EditText is returned so the caller can read or watch the query.
	 */
	public EditText setSearchAction(Action action) {
		searchBar.setVisibility(View.VISIBLE);
		setTitle("");
		leftView.setImageResource(action.getDrawable());
		leftView.setTag(action);
		leftView.setOnClickListener(this);
		final EditText editText = (EditText) searchBar.findViewById(R.id.search);
		editText.setHint(action.getTitle());
		ImageView deleteImg = (ImageView) searchBar.findViewById(R.id.search_delete);
		deleteImg.setVisibility(View.VISIBLE);
		// The delete icon clears the query text but leaves the search mode on.
		deleteImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText("");
				
			}
		});
		return editText;
	}
	
	

}
