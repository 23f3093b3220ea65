/*
 * One-method callback, taken by the loader constructors in this package.
 */
package cn.com.quarelor.ldbook.loader;

/**
 * 界面销毁时释放加载器、监听等资源
 */
public interface DestoryListeren {

	void onDestory();
}
