/*
 * Two calls a dial-pad host implements: showOrHideKeyBoard toggles the pad, and canBack answers a
 * yes-or-no back query.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 拨号键盘的显示/隐藏
 */
public interface KeyBoardOperation {

	void showOrHideKeyBoard();

	boolean canBack();
}
