/*
 * One-method callback with no arguments, so the cause of the failure is not passed on.
 */
package cn.com.quarelor.ldbook.listener;

/**
 * 摄像头打开或录像失败的回调
 */
public interface CameraListener {

	void fail();
}
