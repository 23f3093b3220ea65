/*
 * A custom title bar that inflates its own layout holding a left button, a title, a row for
 * right-hand actions and a search bar. Callers pass Action objects, and each action is stored as
 * the tag of the view that shows it. The bar registers itself as every click listener, so onClick
 * reads the tag back and calls performAction. setHomeAction switches to plain title mode and
 * clears the right-hand row, so call it before addRightAction. setSearchAction switches to search
 * mode and returns the search field.
 */
package cn.com.quarelor.ldbook.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.spbook.R;

/**
 * 自定义的ActionBar
 */
public class ActionBar extends LinearLayout implements View.OnClickListener {

    private LayoutInflater mInflater;

    // 返回按钮
    private ImageView leftView;

    // 右边功能按钮
    private LinearLayout rightBar;
    // 右边功能按钮
    private TextView rightView, rightView2, rightView3;

    // title
    private TextView mTitleView;

    //搜索
    private LinearLayout searchBar;

    // actionBar视图
    private LinearLayout mBarView;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //引入R.layout.actionbar视图
        mBarView = (LinearLayout) mInflater.inflate(R.layout.actionbar, null);
        // The inflate call has no parent, so the root's XML layout params are dropped and
        // MATCH_PARENT is applied here instead.
        addView(mBarView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 初始化actionbar视图
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
        leftView = (ImageView) mBarView.findViewById(R.id.actionbar_left);
        rightBar = (LinearLayout) mBarView.findViewById(R.id.actionbar_more);

        searchBar = (LinearLayout) mBarView.findViewById(cn.com.quarelor.word.R.id.search_bar);
    }

    /**
     * 删除右边功能按钮ImageView
     */
    public void removeRightActions() {
        rightBar.removeAllViews();
    }

    /**
     * 设置左边返回键
     */
    public void setHomeAction(Action action) {
        searchBar.setVisibility(View.GONE);
        if (action != null) {
            leftView.setVisibility(View.VISIBLE);
            leftView.setImageResource(action.getDrawable());
            leftView.setTag(action);
            leftView.setOnClickListener(this);
            // The title changes only when the action gives a non-empty message; otherwise the
            // previous title stays.
            if (!TextUtils.isEmpty(action.getTitleMsg())) {
                setTitle(action.getTitleMsg());
            }
        } else {
            leftView.setVisibility(View.GONE);
        }
        // This clears any right-hand items, so addRightAction calls made before this one are lost.
        rightBar.removeAllViews();
    }

    /**
     * 设置标题
     */
    public void setTitle(int resid) {
        mTitleView.setText(resid);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View view){
        Object tag = view.getTag();

        // Views whose tag is not an Action are ignored, so a click does nothing rather than
        // failing.
        if (tag instanceof Action) {
            Action action = (Action) tag;
            action.performAction(view);
        }
    }

    /**
     * 添加右边图标
     */
    public void addRightAction(Action action) {

        View itemView = null;
        LayoutParams params = null;

        // An icon wins over text: a non-zero drawable gives an image as wide as the bar is tall,
        // and only a zero drawable falls back to the title. An action with neither leaves itemView
        // null, so every action must supply one of the two.
        if (action.getDrawable() != 0) {

            params = new LayoutParams(getResources()
                    .getDimensionPixelSize(R.dimen.actionbar_height), LayoutParams.MATCH_PARENT);

            ImageView imgView = new ImageView(getContext());
            imgView.setImageResource(action.getDrawable());
            imgView.setScaleType(ImageView.ScaleType.CENTER);
            imgView.setBackgroundResource(R.drawable.actionbar_btn);
            itemView = imgView;

        } else if (!TextUtils.isEmpty(action.getTitle())) {

            params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            TextView textView = (TextView) mInflater.inflate(R.layout.actionbar_item, null);
            textView.setText(action.getTitle());
            itemView = textView;
        }

        itemView.setOnClickListener(this);
        itemView.setTag(action);

        rightBar.addView(itemView, params);
    }

    public EditText setSearchAction(Action action) {
        searchBar.setVisibility(View.VISIBLE);
        // The title is cleared so the search field takes its place; the left view gets the action
        // but is not made visible here.
        setTitle("");
        leftView.setImageResource(action.getDrawable());
        leftView.setTag(action);
        leftView.setOnClickListener(this);
        final EditText editText = (EditText) searchBar.findViewById(R.id.search);
        editText.setHint(action.getTitle());
        ImageView deleteImg = searchBar.findViewById(R.id.search_delete);
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        // The field is returned so the caller can read or watch the typed text; the delete icon
        // only empties it.
        return editText;
    }


    /**
     * getTitle gives the right-hand label and the search hint, getTitleMsg the title shown by
     * setHomeAction, and getDrawable returns 0 for no icon.
     */
    public interface Action {
        String getTitle();
        int getDrawable();
        void performAction(View view);
        String getTitleMsg();
    }

}
