/*
 * A callback for text committed by the input method, used by InputView.
 */
package cn.com.quarelor.ldbook.widget;

/**
 * 输入法提交了一段文字
 */
public interface TextCommitListener {

	void onCommit(CharSequence text);
}
