package cn.com.quarelor.oa.listener;

/** Told after the host screen handled the back key. */
public interface BackListener {

	void onBackListener();
}
