/*
 * Tracks whether any activity of the app is started by counting onActivityStarted against
 * onActivityStopped, and tells the listeners on each switch between foreground and background.
 * init must run with the Application before get, which throws otherwise. init also registers the
 * instance for lifecycle callbacks.
 */
package cn.com.quarelor.ldbook.gesturelogin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听程序切换到前台 / 后台：有界面开始时为前台，最后一个界面停止时为后台
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundCallbacks instance;

    private Application application;

    /**
     * Copy-on-write, so a listener can add or remove itself during a notification without breaking
     * the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int started;
    private boolean foreground;

    public static ForegroundCallbacks init(Application application) {
        // Calling init again with the same Application returns the existing instance without
        // registering it twice.
        if (instance == null || instance.application != application) {
            instance = new ForegroundCallbacks();
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        if (instance == null) {
            throw new IllegalStateException("ForegroundCallbacks is not initialised");
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        // Only the first start after a stay in the background notifies. Opening a second screen
        // raises started from 1 to 2 silently.
        if (!foreground) {
            foreground = true;
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // Clamping keeps extra stops from pushing the count below zero.
        if (started <= 0) {
            started = 0;
            // A stop caused by a configuration change leaves foreground true. The restart that
            // follows brings started back to 1 without a foreground call.
            if (foreground && !activity.isChangingConfigurations()) {
                foreground = false;
                for (Listener l : listeners) {
                    l.onBecameBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
