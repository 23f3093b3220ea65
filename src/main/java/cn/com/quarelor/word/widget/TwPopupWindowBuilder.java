/*
 * Builds and configures a PopupWindow: the constructor makes a focusable, outside-touchable window
 * with a transparent background, and setContentView inflates a layout and fixes the width. The
 * other setters look up views inside that content and wire adapters and listeners into them. Each
 * of them reads window.getContentView(), so setContentView must be called first. setPenWindow
 * fills a horizontal color list and a width SeekBar from per-tool preferences read through
 * DisplayUtil, and pushes the user's picks into the shared ToolBox singleton. create() returns
 * this same window, so builder calls made after create() still change it.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.ColorAdapter;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.word.model.ColorModel;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import java.math.BigDecimal;

/**
 * <p>
 * popupwindow builder
 * </p>
 */
public class TwPopupWindowBuilder {

    private Context mContext;
    private LayoutInflater mInflater;
    private final PopupWindow window;

    public TwPopupWindowBuilder(Context context) {
        mContext = context;
        window = new PopupWindow(context);
        mInflater = LayoutInflater.from(context);

        // 0x0000 has alpha 0, so this drawable draws nothing but still gives the window a
        // background for handling touches outside it.
        window.setBackgroundDrawable(new ColorDrawable(0x0000));
        window.setOutsideTouchable(true);
        window.setFocusable(true);

    }

    public TwPopupWindowBuilder setContentView(int resId, int width) {
        // Inflated with no parent, so the layout attributes on the root view are dropped and the
        // window's own size applies: the given width and a wrap-content height.
        View menuView = mInflater.inflate(resId, null, false);

        window.setHeight(LayoutParams.WRAP_CONTENT);
        window.setWidth(width);
        window.setContentView(menuView);
        return this;
    }

    public TwPopupWindowBuilder setCenterItems(
            EnhancedAdapter<?> enhancedAdapter,
            AdapterView.OnItemClickListener onItemClickListener) {

        // The content layout must hold a ListView with id android.R.id.list; a different view type
        // there throws ClassCastException, and a missing view throws NullPointerException.
        ListView listview = (ListView) window.getContentView().findViewById(
                android.R.id.list);
        listview.setOnItemClickListener(onItemClickListener);
        listview.setAdapter(enhancedAdapter);

        return this;
    }

    public TwPopupWindowBuilder setHorizontalItems(
            EnhancedAdapter<?> enhancedAdapter,
            AdapterView.OnItemClickListener onItemClickListener) {
        // Same lookup as setCenterItems, but here the view at android.R.id.list must be a
        // HorizontalListView.
        HorizontalListView listview = (HorizontalListView) window
                .getContentView().findViewById(android.R.id.list);
        listview.setOnItemClickListener(onItemClickListener);
        listview.setAdapter(enhancedAdapter);

        return this;
    }

    public PopupWindow create() {
        return window;
    }

    /**
     * Expects a content layout with a HorizontalListView at android.R.id.list, a TextView R.id.num
     * and a SeekBar R.id.brush; it loads the color and the normal pen width for the current
     * ToolBox tool.
     */
    public TwPopupWindowBuilder setPenWindow() {
        setColorList();
        setWidth(false);
        return this;
    }

    private void setColorList() {
        HorizontalListView colorListView = (HorizontalListView) window
                .getContentView().findViewById(android.R.id.list);
        TypedArray colorArray = mContext.getResources().obtainTypedArray(
                R.array.word_brush_color);
        final ColorAdapter adapter = new ColorAdapter(mContext);

        int temp = 0;
        int color = 0;
        // Preferences are keyed per tool as the tool name plus "_color", so each tool keeps its
        // own color; with nothing stored, black is preselected.
        if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance()
                .getCurrentTool().getName()
                + "_color"))) {
            color = MyApplication.getContext().getResources()
                    .getColor(android.R.color.black);
        } else {
            // The stored value must be a decimal int string; anything else throws
            // NumberFormatException.
            color = Integer.parseInt(DisplayUtil.getPrefs(ToolBox.getInstance()
                    .getCurrentTool().getName()
                    + "_color"));
        }

        // temp ends on the last index whose color equals the stored one; if none match it stays 0,
        // so the first color is checked.
        for (int i = 0; i < colorArray.length(); i++) {
            adapter.addItem(new ColorModel(colorArray.getColor(i, 0)));

            if (color == colorArray.getColor(i, 0)) {
                temp = i;
            }
        }
        // The colors are already copied into ColorModel objects, and the TypedArray must not be
        // read after recycle.
        colorArray.recycle();
        adapter.getItem(temp).setChecked(true);
        colorListView.setAdapter(adapter);
        adapter.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cleanAll runs before the tapped item, carried in the view's tag, is checked; its
                // color then becomes ToolBox's stroke color.
                adapter.cleanAll();
                ColorModel cm = (ColorModel) v.getTag();
                cm.setChecked(true);
                adapter.notifyDataSetChanged();
                ToolBox.getInstance().setStrokeColor(cm.getColor());
            }
        });
    }

    private void setWidth(final boolean isBigger) {
        final TextView numText = (TextView) window.getContentView()
                .findViewById(R.id.num);
        final SeekBar seekBar = (SeekBar) window.getContentView().findViewById(
                R.id.brush);
        if (isBigger) {// 明显笔迹
            float temp = 3;
            if (!TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance()
                    .getCurrentTool().getName()
                    + "_BigSuperPenWidth"))) {
                temp = Float.parseFloat(DisplayUtil.getPrefs(ToolBox
                        .getInstance().getCurrentTool().getName()
                        + "_BigSuperPenWidth"));
            }

        } else { // 普通笔迹

            // The normal pen width defaults to 3 unless the tool has a stored "_SuperPenWidth"
            // value, which must parse as a float.
            float temp = 3;
            if (!TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance()
                    .getCurrentTool().getName()
                    + "_SuperPenWidth"))) {
                temp = Float.parseFloat(DisplayUtil.getPrefs(ToolBox
                        .getInstance().getCurrentTool().getName()
                        + "_SuperPenWidth"));
            }

            // For the normal pen the SeekBar position is temp - 1, truncated: a stored 3.0 gives
            // progress 2, which onProgressChanged maps back to 1 + 2 = 3, and a stored 3.5 also
            // lands on 2.
            int width = isBigger ? (int) ((temp - 1) * 10) : (int) (temp - 1);

            if (isBigger) {
                seekBar.setMax(30);
                BigDecimal b = new BigDecimal(temp);
                // Rounds half up to one decimal place for the label, e.g. 2.25 shows as 2.3, while
                // ToolBox still gets the unrounded temp.
                float f = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                numText.setText("" + f);
                ToolBox.getInstance().setStrokeWidth(temp);
                ToolBox.getInstance().setBigSuperPenWidth(temp);
            } else {
                // A max of 14 gives normal widths from 1 to 15 through the 1 + progress mapping.
                seekBar.setMax(14);
                // The first label shows the float form, such as "3.0", while later labels from the
                // listener are integers such as "3".
                numText.setText("" + temp);
                ToolBox.getInstance().setStrokeWidth(temp);
                ToolBox.getInstance().setSuperPenWidth(temp);
            }

            // The listener is attached only after this call, so setting the start position cannot
            // trigger it and overwrite the label or the ToolBox widths just set.
            seekBar.setProgress(width);

        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int o, boolean b) {
                // The bigger pen maps progress to 1 + o / 20, e.g. 30 gives 2.5, and the normal
                // pen maps it to 1 + o, e.g. 4 gives 5; each change updates the label, the live
                // stroke width and the pen-specific width in ToolBox.
                if (isBigger) {
                    numText.setText(1 + o / 20.00f + "");
                    ToolBox.getInstance().setStrokeWidth(1 + o / 20.00f);
                    ToolBox.getInstance().setBigSuperPenWidth(1 + o / 20.00f);
                } else {
                    numText.setText(1 + o + "");
                    ToolBox.getInstance().setStrokeWidth(1 + o);
                    ToolBox.getInstance().setSuperPenWidth(1 + o);
                }
            }
        });

    }
}
