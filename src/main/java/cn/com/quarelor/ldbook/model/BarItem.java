package cn.com.quarelor.ldbook.model;

import android.view.View;

/**
 * A title-bar button or a tool-grid entry: its image, its text and what a tap does.
 * drawable -1 keeps the image the layout already has; a null title keeps the text; a null
 * listener on the left button means "back".
 */
public class BarItem {

    public int drawable = -1;

    public String title;

    public View.OnClickListener listener;
}
