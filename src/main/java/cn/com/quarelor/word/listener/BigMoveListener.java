/*
 * Callbacks carrying top and left offsets as the enlarged edit bar is shown, moved and released.
 */
package cn.com.quarelor.word.listener;

/**
 * 放大编辑条随阅读器移动
 */
public interface BigMoveListener {
	void show(int topDely);

	void readyMove();

	void move(int currentTopDely, int currentLeftDely);

	void endMove(int currentTopDely, int currentLeftDely);

	void changeScreenHeight(int top);

	void scrollY(int bottom);
}
