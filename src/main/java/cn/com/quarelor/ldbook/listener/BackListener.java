/*
 * One-method callback; the host's addBaclListener takes an implementation of it.
 */
package cn.com.quarelor.ldbook.listener;

/**
 * 宿主界面处理返回键后通知片段
 */
public interface BackListener {

    void onBackListener();
}
