/*
 * Wraps a ReentrantLock; unlock and clear act only for the thread holding it.
 */
package cn.com.quarelor.word.tools;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 可重入锁: 同一线程可多次 lock, 需同样次数 unlock
 */
public class SpinLock {
	private ReentrantLock lock = new ReentrantLock();

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		// Skipping when not held avoids IllegalMonitorStateException.
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/** 释放当前线程持有的全部锁 */
	public void clear() {
		while (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}
