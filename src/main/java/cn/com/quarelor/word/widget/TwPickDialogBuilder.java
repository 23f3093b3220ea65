/*
 * Builds tool-settings dialogs for drawing (eraser, pen, larger-step pen, text) from one layout by
 * hiding and showing its sections. Each create method restores the last values from preferences,
 * keyed by the current tool's name plus a suffix, into a seek bar and a colour list. Changes are
 * applied live, either to the ToolBox singleton or to a CombineListener, and the preview is
 * redrawn. The OK button only dismisses. Each create method sets visibility on the same views, so
 * one builder serves one dialog type.
 */
package cn.com.quarelor.word.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.ColorAdapter;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.model.ColorModel;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.tools.ToolBox.ToolName;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.view.PreView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TwPickDialogBuilder {

	public static DecimalFormat decimalFormat = new DecimalFormat("#.0");

	/**
	 * Offset between font size and slider position: fontSize = progress * 2 + 10.
	 */
	private static final int SCALE = 10;

	private final Dialog dialog;
	private Context mContext;

	public TwPickDialogBuilder(Context context) {
		this.mContext = context;
		this.dialog = new Dialog(context, R.style.word_IgDialog);
		this.dialog.setContentView(R.layout.word_pick_dialog);
	}

	/**
	 * The listener gets which before the dialog is dismissed; a null listener only dismisses. The
	 * create methods pass null here because settings are already applied while sliding.
	 */
	private void bindButton(int resId, final DialogInterface.OnClickListener listener, int viewId, final int which) {
		View localView = this.dialog.findViewById(viewId);
		((Button) localView).setText(resId);
		localView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (listener != null)
					listener.onClick(dialog, which);
				dialog.dismiss();
			}
		});
		localView.setVisibility(View.VISIBLE);
	}

	public Dialog create() {
		return dialog;
	}

	public TwPickDialogBuilder setCancelable(boolean flag) {
		this.dialog.setCancelable(flag);
		return this;
	}

	public TwPickDialogBuilder setSeekTitle(int resId) {
		View viewItem = this.dialog.findViewById(R.id.seek_title);
		((TextView) viewItem).setText(resId);
		viewItem.setVisibility(View.VISIBLE);
		return this;
	}

	public TwPickDialogBuilder setSeekTitle(String str) {
		View viewItem = this.dialog.findViewById(R.id.seek_title);
		((TextView) viewItem).setText(str);
		viewItem.setVisibility(View.VISIBLE);
		return this;
	}

	public TwPickDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		bindButton(resId, listener, R.id.button2, DialogInterface.BUTTON_NEGATIVE);
		return this;
	}

	public TwPickDialogBuilder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
		bindButton(resId, listener, R.id.button3, DialogInterface.BUTTON_NEUTRAL);
		return this;
	}

	public TwPickDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		bindButton(resId, listener, R.id.button1, DialogInterface.BUTTON_POSITIVE);
		return this;
	}

	public TwPickDialogBuilder setTitle(int resId) {
		View viewItem = this.dialog.findViewById(R.id.alertTitle);
		((TextView) viewItem).setText(resId);
		viewItem.setVisibility(View.VISIBLE);
		return this;
	}

	public TwPickDialogBuilder setTitle(String str) {
		View viewItem = this.dialog.findViewById(R.id.alertTitle);
		((TextView) viewItem).setText(str);
		viewItem.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Eraser width is the slider position times 3.5, e.g. progress 10 gives stroke width 35. The
	 * width (not the position) is saved under the current tool's name + "_width".
	 */
	public Dialog createEarseDialog() {
		setTitle(R.string.word_eraser_setting);
		this.dialog.findViewById(R.id.color_pick).setVisibility(View.GONE);
		this.dialog.findViewById(R.id.paint).setVisibility(View.GONE);
		this.dialog.findViewById(R.id.earse).setVisibility(View.VISIBLE);
		this.setSeekTitle(R.string.word_paint_width);
		final TextView numText = (TextView) dialog.findViewById(R.id.earse_num);
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.earse_brush);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				ToolBox.getInstance().getEraserPaint().setStrokeWidth(progress * 3.5f);
				numText.setText(String.valueOf(progress));
				DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width", progress * 3.5f + "");
			}
		});
		// Turns the saved width back into a slider position: no saved value gives 35 / 3.5 = 10,
		// and a saved "17.5" gives 5.
		int temps1 = (int) ((TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width")) ? 35f : Float
				.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"))) / 3.5f);
		// The listener is already attached, so if this changes the bar's value it also resets the
		// eraser paint and rewrites the saved width.
		seekBar.setProgress(temps1);
		numText.setText(String.valueOf(temps1));
		setPositiveButton(R.string.word_ok, null);
		return create();
	}

	/**
	 * Passing a null listener sends colour and width changes to ToolBox rather than to a text
	 * listener.
	 */
	public Dialog createPaintDialog() {
		setTitle(R.string.word_paint_setting);
		setSeekTitle(R.string.word_paint_width);
		this.dialog.findViewById(R.id.paint).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.earse).setVisibility(View.GONE);
		setColorList(null);
		setWidth(null, false);
		setPositiveButton(R.string.word_ok, null);
		return create();
	}

	/**
	 * Same as the pen dialog, except the width slider moves in 0.05 steps from 1.0 instead of
	 * whole units.
	 */
	public Dialog createBiggerPaintDialog() {
		setTitle(R.string.word_paint_setting);
		setSeekTitle(R.string.word_paint_width);
		this.dialog.findViewById(R.id.paint).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.earse).setVisibility(View.GONE);
		setColorList(null);
		setWidth(null, true);
		setPositiveButton(R.string.word_ok, null);
		return create();
	}

	/**
	 * A non-null listener makes setColorList and setWidth route colour and size to it, and the
	 * bold switch uses it too.
	 */
	public Dialog createTextDialog(final CombineListener listener) {
		this.dialog.findViewById(R.id.paint).setVisibility(View.VISIBLE);
		this.dialog.findViewById(R.id.earse).setVisibility(View.GONE);
		setTitle(R.string.word_font_setting);
		setSeekTitle(R.string.word_font_size);
		setColorList(listener);
		PreView preView = (PreView) dialog.findViewById(R.id.pre);
		preView.setType(ToolName.TEXT);
		setWidth(listener, false);
		dialog.findViewById(R.id.font_size).setVisibility(View.VISIBLE);
		final ImageView switchButton = (ImageView) dialog.findViewById(R.id.btn_switch);
		// Restores the bold state from the TEXT tool's "_bold" preference; a missing value counts
		// as not bold.
		switchButton.setSelected(Boolean.parseBoolean(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolName.TEXT + "_bold")) ? "false" : DisplayUtil
				.getPrefs(ToolName.TEXT + "_bold")));
		switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the switch and reports the new state; nothing is written to preferences
				// here.
				if (v.isSelected()) {
					listener.setTextBold(false);
					v.setSelected(false);
				} else {
					listener.setTextBold(true);
					v.setSelected(true);
				}
			}
		});
		setPositiveButton(R.string.word_ok, null);
		return create();
	}

	/**
	 * Fills the colour strip from the word_brush_color array and pre-checks the entry equal to the
	 * saved colour, or black when none is saved. If no entry matches, entry 0 is checked.
	 */
	private void setColorList(final CombineListener listener) {
		HorizontalListView listView = (HorizontalListView) dialog.findViewById(android.R.id.list);
		TypedArray colorArry = mContext.getResources().obtainTypedArray(R.array.word_brush_color);

		final PreView preView = (PreView) dialog.findViewById(R.id.pre);

		final ColorAdapter adapter = new ColorAdapter(mContext);
		int color = 0;
		int checktPos = 0;
		if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_color"))) {
			color = MyApplication.getContext().getResources().getColor(android.R.color.black);
		} else {
			color = Integer.parseInt(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_color"));
		}
		for (int i = 0; i < colorArry.length(); i++) {
			adapter.addItem(new ColorModel(colorArry.getColor(i, 0)));
			if (color == colorArry.getColor(i, 0)) {
				checktPos = i;
			}
		}

		// Every colour has been copied into the adapter by this point; the array must not be read
		// after recycle.
		colorArry.recycle();

		adapter.getItem(checktPos).setChecked(true);

		listView.setAdapter(adapter);

		adapter.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears all checks before checking the tapped colour, so at most one stays
				// selected.
				adapter.cleanAll();
				ColorModel info = (ColorModel) v.getTag();
				info.setChecked(true);
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.setTextColor(info.getColor());
					preView.invalidate();
				} else {
					ToolBox.getInstance().setStrokeColor(info.getColor());
					preView.invalidate();
				}
			}
		});
	}

	/**
	 * Maps a stored width to a slider position, then maps slider moves back to a value. Text:
	 * default 18, position (p - 10) / 2 with max 16, so 18 gives position 4 and label 8. Larger
	 * pen: default 1.8, position round((p - 1) * 20) with max 30, so 1.8 gives 16. Pen: default 3,
	 * position (int)(p - 1) with max 14, so 3 gives 2 and 3.7 also gives 2.
	 */
	private void setWidth(final CombineListener listener, final boolean isBigger) {
		final TextView numText = (TextView) dialog.findViewById(R.id.num);
		final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.brush);
		final PreView preView = (PreView) dialog.findViewById(R.id.pre);
		float p = 0f;
		int temps = 0;
		int res = 0;

		if (listener != null) {
			if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"))) {
				p = 18.0f;
			} else {
				p = Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"));
			}
			final float pf = p - SCALE;
			temps = (int) (pf / 2);
			preView.setType(ToolName.TEXT);

			seekBar.setMax(16);
			seekBar.setProgress(temps);

			numText.setText(String.valueOf(temps * 2));
		} else {
			if (isBigger) {
				if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_BigSuperPenWidth"))) {
					p = 1.8f;
				} else {
					p = Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_BigSuperPenWidth"));
				}
			} else {
				if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_SuperPenWidth"))) {
					p = 3f;
				} else {
					p = Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_SuperPenWidth"));
				}
			}
			preView.setType(ToolName.LINE);

			if (isBigger) {
				res = Math.round((p - 1) * 20);
				seekBar.setMax(30);
				// The label is rounded half-up to one decimal, so a float near 1.8 shows as 1.8.
				BigDecimal bigDecimal = new BigDecimal(p).setScale(1, BigDecimal.ROUND_HALF_UP);
				float resss = bigDecimal.floatValue();
				numText.setText(resss + "");
				// The listener is attached only after setProgress, so the restored width is
				// applied to ToolBox directly here.
				ToolBox.getInstance().setStrokeWidth(p);
				ToolBox.getInstance().setBigSuperPenWidth(p);
				seekBar.setProgress(res);
			} else {
				res = (int) (p - 1);
				seekBar.setMax(14);
				numText.setText(p + "");
				ToolBox.getInstance().setStrokeWidth(p);
				ToolBox.getInstance().setSuperPenWidth(p);
				seekBar.setProgress(res);
			}
		}

		// Attached after the initial setProgress calls, so restoring a value does not fire these
		// callbacks.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				if (listener == null) {
					if (isBigger) {
						// Inverse of the larger-pen mapping: position 16 gives 16 / 20 + 1 = 1.8.
						numText.setText(progress / 20f + 1 + "");
						ToolBox.getInstance().setStrokeWidth(progress / 20f + 1);
						ToolBox.getInstance().setBigSuperPenWidth(progress / 20f + 1);
					} else {
						numText.setText(progress + 1 + "");
						ToolBox.getInstance().setStrokeWidth(progress + 1);
						ToolBox.getInstance().setSuperPenWidth(progress + 1);
					}
					preView.invalidate();
				} else {
					// Position 4 gives font size 18, and the label shows 18 - 10 = 8, i.e. twice
					// the position.
					int fontSize = progress * 2 + SCALE;
					listener.setTextSize(fontSize);
					numText.setText((fontSize - SCALE) + "");
					preView.invalidate();
				}
			}
		});
	}
}
