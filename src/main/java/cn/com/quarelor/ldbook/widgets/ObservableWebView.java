/*
 * A Cordova web view that reports how far each scroll moved to a callback, if one is set.
 */
package cn.com.quarelor.ldbook.widgets;

import android.content.Context;
import android.util.AttributeSet;

import org.apache.cordova.CordovaWebView;

/**
 * 可监听滚动的 Cordova WebView
 */
public class ObservableWebView extends CordovaWebView {

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    private OnScrollChangedCallback callback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callback != null) {
            // Reports the change, not the position. A scroll from top 250 to 300 reports 50.
            callback.onScroll(l - oldl, t - oldt);
        }
    }
}
