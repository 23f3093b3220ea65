/*
 * Implemented by the screen hosting form components: it gives the parent view and scale, and
 * receives components to format, verify or edit.
 */
package cn.com.quarelor.word.listener;

import android.view.View;

import cn.com.quarelor.word.shapes.NativeComponent;

/**
 * 承载表单控件的界面
 */
public interface NativeComponentAddInterf {
	View getParentView();

	void showFormEditButton();

	void formatUrl(NativeComponent component);

	void formatVerify(NativeComponent component);

	void valueFormat(NativeComponent component);

	float getScale();

	void showEditDialog(NativeComponent component);
}
