/*
 * Single callback receiving the page number the reader changed to.
 */
package cn.com.quarelor.word.listener;

/**
 * 阅读器翻页
 */
public interface PageChangeListener {
	void change(int pageNum);
}
