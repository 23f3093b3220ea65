/*
 * Process-wide cache that maps each online user id to its terminal type, plus a set of meeting
 * ids. The online map is a ConcurrentHashMap, so its methods need no lock. The meeting set is a
 * plain HashSet and is guarded by synchronized methods instead.
 */
package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.web.Method;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在线状态缓存：在线用户及其终端类型，进行中的会议
 */
public class OnlineCache {

    private static final OnlineCache INSTANCE = new OnlineCache();
    private final Map<String, Method.TerminalType> online = new ConcurrentHashMap<String, Method.TerminalType>();
    private final Set<String> meetings = new HashSet<String>();

    public static OnlineCache getInstance() {
        return INSTANCE;
    }

    /** 用 IM 服务器给出的在线列表重建缓存 */
    public void initCache(Method.UserLogInfoList list) {
        online.clear();
        if (list != null) {
            for (Method.UserLogInfo info : list) {
                online.put(info.szUserID, info.eTerminalType);
            }
        }
    }

    /** 用户在线时返回其终端类型，否则 null */
    public Method.TerminalType getCache(String userId) {
        // Null is checked here because ConcurrentHashMap.get throws on a null key.
        return userId == null ? null : online.get(userId);
    }

    public void putCache(String userId, Method.TerminalType type) {
        // ConcurrentHashMap rejects null keys and values, so a null user id or type throws here.
        online.put(userId, type);
    }

    public void removeCache(String userId) {
        online.remove(userId);
    }

    public void clearOnLineCache() {
        online.clear();
    }

    public synchronized void putMeeting(String meetingId) {
        meetings.add(meetingId);
    }

    public synchronized void removeMeeting(String meetingId) {
        meetings.remove(meetingId);
    }

    public synchronized void clearMeeting() {
        meetings.clear();
    }
}
