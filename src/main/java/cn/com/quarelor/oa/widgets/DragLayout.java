package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Side menu layout: open shows the menu, close hides it again. */
public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	private Status status = Status.Close;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Status getStatus() {
		return status;
	}

	public void open() {
		status = Status.Open;
	}

	public void close() {
		status = Status.Close;
	}
}
