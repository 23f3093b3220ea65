/*
 * Builds the buttons of a segmented tab bar from stringArray, which comes from the SegmentBar
 * parent, by overriding its resolveStringArray step.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.quarelor.oa.R;

public class ContactsTabBar extends SegmentBar implements View.OnClickListener {

	public ContactsTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ContactsTabBar(Context context) {
		super(context);
	}

	@Override
	protected void resolveStringArray(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        // tab栏总宽度取屏幕宽度除以1.6
		int w = (int) (wm.getDefaultDisplay().getWidth()/1.6);
		int length = stringArray.length;
		for (int i=0;i<length;i++) {
			Button button = new Button(context);
			button.setText(stringArray[i]);
			button.setTextSize(16);
			button.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w/length, LinearLayout.LayoutParams.MATCH_PARENT);
			button.setLayoutParams(params);
			// The tag holds the button's position so a click handler can tell which tab was
			// pressed.
			button.setTag(i);
			button.setTextColor(getResources().getColor(R.color.white));
			button.setOnClickListener(this);
			// The first button gets the left background, the last the right one and the rest the
			// middle one; with a single label only the left background is used.
			if (i==0) {
				button.setBackgroundResource(cn.com.quarelor.spbook.R.drawable.tab_left);
			}else if(i==length-1){
				button.setBackgroundResource(cn.com.quarelor.spbook.R.drawable.tab_right);
			}else {
				button.setBackgroundResource(cn.com.quarelor.spbook.R.drawable.tab_center);
			}
			addView(button);
		}
	}

}
