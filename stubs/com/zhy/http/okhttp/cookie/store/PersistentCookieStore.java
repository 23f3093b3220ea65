/* Stand-in for zhy okhttputils (not the real library): the session's cookies per host, kept in memory. */
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore {

    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    /**
     * The context is ignored, so cookies live only in memory and are lost with the process, unlike
     * the library, which saves them to SharedPreferences.
     */
    public PersistentCookieStore(Context context) {
    }

    public synchronized void add(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> host = cookies.get(url.host());
        if (host == null) {
            host = new HashMap<>();
            cookies.put(url.host(), host);
        }
        for (Cookie c : list) {
            host.put(c.name(), c);
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> host = cookies.get(url.host());
        if (host != null) {
            for (Cookie c : host.values()) {
                if (c.expiresAt() > System.currentTimeMillis()) {
                    result.add(c);
                }
            }
        }
        return result;
    }
}
