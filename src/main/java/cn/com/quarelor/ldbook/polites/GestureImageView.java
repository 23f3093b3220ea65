/*
 * ImageView subclass that only forwards its two constructors; Animation.update receives it as the
 * view to change.
 */
package cn.com.quarelor.ldbook.polites;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 支持手势动画（Animation）的图片视图
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
