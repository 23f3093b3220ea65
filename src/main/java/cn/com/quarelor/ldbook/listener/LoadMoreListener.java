/*
 * Callbacks a list uses to check scroll position, load more data and hand it on.
 */
package cn.com.quarelor.ldbook.listener;

public interface LoadMoreListener {

	void doesshowTip(int firstVisibleItem, int totalItemCount);

	Object beginLoad();// 开始加载时要做的事情

	void endLoad(Object o);// 传递数据对象到上端

}
