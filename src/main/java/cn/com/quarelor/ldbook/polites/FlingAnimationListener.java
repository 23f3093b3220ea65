/*
 * Implementers receive per-frame offsets through onMove and an end signal through onComplete.
 */
package cn.com.quarelor.ldbook.polites;

/**
 * 惯性滑动的回调：每帧的位移，以及结束
 */
public interface FlingAnimationListener {

	void onMove(float x, float y);

	void onComplete();
}
