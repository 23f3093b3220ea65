/*
 * Builds a focusable PopupWindow from a layout resource, an optional size and one text, and shows
 * it below an anchor view. The Builder collects the settings, then build inflates the layout, puts
 * the text into the first TextView it finds and wraps the view. showAsDown needs the popupWindow
 * that only build sets.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 通用弹出窗：布局、大小、显示的文字，在锚点下方弹出
 */
public class CommonPopWindow {

    private PopupWindow popupWindow;

    /**
     * The constructor is private so every instance comes from Builder.build, which fills
     * popupWindow before returning it.
     */
    private CommonPopWindow() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void showAsDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public static class Builder {
        private int layoutId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private String value;

        public Builder setView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** 弹窗中显示的文字（布局里的第一个 TextView） */
        public Builder setVlue(String value) {
            this.value = value;
            return this;
        }

        public CommonPopWindow build(Context context) {
            // setView must be called first, because the default layoutId of 0 is not a layout.
            // With a null parent, the root's layout width and height are not applied; the size
            // comes from setSize or wraps the content.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView text = firstText(view);
            if (text != null) {
                text.setText(value);
            }
            CommonPopWindow pop = new CommonPopWindow();
            pop.popupWindow = new PopupWindow(view, width, height, true);
            // A background, even a transparent one, together with outside touch lets a tap outside
            // the window dismiss it. The last constructor argument makes the window focusable.
            pop.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            pop.popupWindow.setOutsideTouchable(true);
            return pop;
        }

        private static TextView firstText(View v) {
            // The search is depth-first, children in index order. For a layout holding an
            // ImageView and then a FrameLayout with a TextView, the FrameLayout's TextView is
            // returned. A Button also matches, since it extends TextView.
            if (v instanceof TextView) {
                return (TextView) v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    TextView t = firstText(g.getChildAt(i));
                    if (t != null) {
                        return t;
                    }
                }
            }
            return null;
        }
    }
}
