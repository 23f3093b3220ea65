/*
 * Callback through which a brush picker reports a new stroke width or colour.
 */
package cn.com.quarelor.oa.write.activity;

import cn.com.quarelor.word.model.ColorModel;

public interface PickBrushListener {

	public void changeBrushWidth(int textSize);

	public void changeBrushColor(ColorModel color);
}
