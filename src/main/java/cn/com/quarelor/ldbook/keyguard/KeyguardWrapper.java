/*
 * Turns the system keyguard off on unlock and back on at lock through one KeyguardLock tagged with
 * the package name. The unlocked flag makes repeated unlock or lock calls do nothing, so the calls
 * need not be strictly paired.
 */
package cn.com.quarelor.ldbook.keyguard;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * 锁屏控制：界面显示时解除锁屏，离开时恢复
 */
public class KeyguardWrapper {

    private final KeyguardManager.KeyguardLock keyguardLock;
    private boolean unlocked;

    private KeyguardWrapper(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock(context.getPackageName());
    }

    /**
     * Each call builds a new wrapper with its own lock, so lock must be called on the same
     * instance that called unlock.
     */
    public static KeyguardWrapper getKeyguardManager(Context context) {
        return new KeyguardWrapper(context);
    }

    public void unlock() {
        if (!unlocked) {
            keyguardLock.disableKeyguard();
            unlocked = true;
        }
    }

    public void lock() {
        if (unlocked) {
            keyguardLock.reenableKeyguard();
            unlocked = false;
        }
    }
}
