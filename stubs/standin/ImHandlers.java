/*
 * Registers the IM request handlers on ImStandIn by request id and name, and seeds one system
 * notice for LoginRoutes.UID. Each handler reads its arguments from In in a fixed order,
 * discarding some, and works on ImStandIn's shared in-memory users, groups, meetings and message
 * list. It answers the sending session with reply, or a user or member list with send and sendAll.
 * Stored messages get their time in store and go onto each recipient's pending list until
 * MsgHasRecved acknowledges them; Login resends whatever is still pending. Deleted ids are kept
 * per user, and chat, page and recent filter them out when building history pages and the
 * recent-chat list.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ImStandIn.Group;
import standin.ImStandIn.In;
import standin.ImStandIn.Meeting;
import standin.ImStandIn.Msg;
import standin.ImStandIn.Session;
import standin.ImStandIn.User;

/**
 * Part of the IM server stand-in (not the real server): the requests of the IM connection, chats,
 * groups, meetings, notices, calls and push settings. The request ids are those of
 * web/SendRequest; the answers are the IReceiveCallback methods named in each handler.
 */
final class ImHandlers {

    private ImHandlers() {
    }

    static void install(ImStandIn s) {
        // seed: a system notification for the seeded account (the OA system's to-do reminder)
        s.user(LoginRoutes.UID).systemNotices.add(new Object[]{"s0", "oa", "办公系统", LoginRoutes.UID,
                "{\"text\":\"您有一条待审批的请假单\",\"name\":\"待办提醒\",\"imageUrl\":\"\",\"type\":2,\"processId\":\"p0\",\"action\":\"\"}",
                now() - 3600000L});
        // ---- connection ----
        Login login = new Login();
        s.on(-979849910, "UserLogin3", login);
        s.on(-979849911, "UserLogin2", login);
        s.on(123600583, "HeartBeat", (x, from, r) -> x.reply(from, "OnHeartBeat", r.str(), r.str()));
        s.on(376404209, "UserOnlineList", (x, from, r) -> {
            r.str();
            List<Object[]> online = new ArrayList<>();
            for (User u : x.users.values()) {
                if (u.online()) {
                    online.add(new Object[]{u.id, u.sessions.get(0).terminal});
                }
            }
            x.reply(from, "OnUserOnlineList", online);
        });
        s.on(-1189530524, "GetServTime", (x, from, r) -> x.reply(from, "OnGetServTimeSuccess", r.str(), now()));
        s.on(699348096, "UserLastLoginTime", (x, from, r) -> {
            User u = x.user(r.str());
            x.reply(from, "OnUserLastLoginTimeSuccess", u.id, u.lastLogin[ImStandIn.TERMINAL_ANDROID],
                    u.lastLogin[ImStandIn.TERMINAL_IPHONE], u.lastLogin[ImStandIn.TERMINAL_PC]);
        });
        s.on(551176354, "UserExitForIos", (x, from, r) -> {
            String uid = r.str();
            int terminal = r.i32();
            User u = x.user(uid);
            u.sessions.removeIf(old -> old.terminal == terminal);
            x.reply(from, "OnUserExitForIosSuccess", uid);
            if (!u.online()) {
                for (User other : x.users.values()) {
                    if (other != u) {
                        x.send(other.id, "OnUserOfflineNotify", uid);
                    }
                }
            }
        });
        s.on(-1258498930, "GetLicenseInfo", (x, from, r) -> {
            // refused: a licence is never granted, so nothing is answered
        });
        s.on(-853597608, "SetAndoridDeviceType", (x, from, r) -> {
            User u = x.user(r.str());
            u.pushToken = r.str();
            u.androidType = r.i32();
            x.reply(from, "OnSetAndoridDeviceTypeSuccess", u.id, u.pushToken, u.androidType);
        });
        s.on(-529072645, "ChangeUserName", (x, from, r) -> {
            User u = x.user(r.str());
            u.name = r.str();
            x.send(u.id, "OnChangeUserNameSuccess", u.id, u.name);
        });

        // ---- user chats ----
        s.on(772233323, "UserMessage2", (x, from, r) -> {
            Msg m = new Msg();
            m.chatType = ImStandIn.CHAT_USER;
            m.dst = r.str();
            m.src = r.str();
            m.srcName = r.str();
            m.type = r.i32();
            m.text = r.str();
            m.font = r.font();
            m.id = r.str();
            deliverUserMsg(x, from, m, "OnServHasRecvMsg");
        });
        s.on(252133422, "MultipleUsersMessage2", (x, from, r) -> {
            String src = r.str(), srcName = r.str();
            int type = r.i32();
            String text = r.str();
            Object[] font = r.font();
            List<String> to = r.strList();
            String id = r.str();
            long time = now();
            for (String dst : to) {
                Msg m = new Msg();
                m.chatType = ImStandIn.CHAT_USER;
                m.src = src;
                m.srcName = srcName;
                m.dst = dst;
                m.type = type;
                m.text = text;
                m.font = font;
                m.id = to.size() == 1 ? id : id + "_" + dst;
                m.time = time;
                store(x, m);
                x.user(dst).pending.add(m);
                x.send(dst, "OnUserMessage", dst, src, type, time, text, font, m.id);
            }
            x.reply(from, "OnServHasRecvMultiMsg", src, id, time);
        });
        s.on(-245558927, "UserDeviceMessage", (x, from, r) -> {
            Msg m = new Msg();
            m.chatType = ImStandIn.CHAT_USER;
            m.src = r.str();
            m.fromDevice = r.i32();
            m.toDevice = r.i32();
            m.dst = m.src;
            m.srcName = r.str();
            m.type = r.i32();
            m.text = r.str();
            m.font = r.font();
            m.id = r.str();
            store(x, m);
            x.reply(from, "OnServHasRecvDeviceMsg", m.src, m.id, m.time);
            // reaches the user's sessions on the device it was sent to ("my computer" and back)
            for (Session other : new ArrayList<>(x.user(m.src).sessions)) {
                if (other != from && other.terminal == m.toDevice) {
                    x.reply(other, "OnUserMessage", m.src, m.src, m.type, m.time, m.text, m.font, m.id);
                }
            }
        });
        s.on(1324188723, "MsgHasRecved", (x, from, r) -> {
            User u = x.user(r.str());
            String id = r.str();
            for (Msg m : new ArrayList<>(u.pending)) {
                if (m.id.equals(id)) {
                    u.pending.remove(m);
                }
            }
        });
        s.on(481982659, "RevoCationUserMsg", (x, from, r) -> {
            String src = r.str(), dst = r.str(), id = r.str();
            int chatType = r.i32();
            Msg m = find(x, id);
            if (m == null || !m.src.equals(src)) {
                return;
            }
            boolean wasLast = last(x, chatType, src, dst, null) == m;
            x.messages.remove(m);
            for (User u : x.users.values()) {
                u.pending.remove(m);
            }
            List<String> to = chatType == ImStandIn.CHAT_USER ? list(src, dst) : members(x, chatType, dst);
            Msg l = last(x, chatType, src, dst, null);
            int count = count(x, chatType, src, dst);
            x.sendAll(to, "OnRevoCationUserMsgSuccess", src, dst, id, chatType, count,
                    l == null ? "" : l.text, l == null ? "" : l.src, l == null ? ImStandIn.MSG_TEXT : l.type,
                    l != null && l.hasCall, wasLast, l == null ? "" : l.id, l == null ? 0L : l.time);
        });
        s.on(1588487094, "DeleteUserMsg", (x, from, r) -> {
            String uid = r.str(), chat = r.str();
            List<String> ids = r.strList();
            int chatType = r.i32();
            boolean lastMsg = r.bool();
            User u = x.user(uid);
            u.deleted.addAll(ids);
            Msg l = last(x, chatType, uid, chat, u);
            x.reply(from, "OnDeleteUserMsgSuccess", uid, chat, ids, chatType, lastMsg,
                    l == null ? "" : l.text, l == null ? "" : l.id, l == null ? "" : l.src, l == null ? 0L : l.time);
        });
        s.on(-1788652876, "UserRoamMessage2", (x, from, r) -> {
            String src = r.str(), peer = r.str();
            long time = r.i64();
            int num = r.i32(), dir = r.i32();
            List<Msg> all = chat(x, ImStandIn.CHAT_USER, src, peer, x.user(src));
            List<Msg> page = page(all, time, num, dir);
            List<Object[]> out = new ArrayList<>();
            for (Msg m : page) {
                out.add(x.userMsgInfo(m));
            }
            x.reply(from, "OnUserRoamMessage2Success", src, peer, all.size(), out.size(), dir, out);
        });
        s.on(-1507937019, "UserFileMsg", (x, from, r) -> {
            String src = r.str(), peer = r.str();
            r.i64();
            int count = r.i32(), pageNo = r.i32();
            List<Object[]> out = new ArrayList<>();
            List<Msg> files = new ArrayList<>();
            for (Msg m : chat(x, ImStandIn.CHAT_USER, src, peer, x.user(src))) {
                if (m.type == FILE_TYPE) {
                    files.add(m);
                }
            }
            for (int i = Math.max(pageNo, 0) * count; i < files.size() && i < (Math.max(pageNo, 0) + 1) * count; i++) {
                out.add(x.userMsgInfo(files.get(i)));
            }
            x.reply(from, "OnUserFileMsgSuccess", src, peer, files.size(), pageNo, out.size(), out);
        });
        s.on(1712328550, "GetRecentChatMsg3", (x, from, r) -> {
            String uid = r.str();
            x.reply(from, "OnGetRecentChatMsgSuccess3", uid, recent(x, uid));
        });
        s.on(-557928459, "RemoveRecentChatMsg", (x, from, r) -> {
            String src = r.str(), dst = r.str();
            x.user(src).recentRemoved.put(dst, now());
            x.reply(from, "OnRemoveRecentChatMsgSuccess", src, dst);
        });
        s.on(700296950, "SetClientUserChatState", (x, from, r) -> {
            String src = r.str(), dst = r.str();
            int state = r.i32();
            x.send(dst, "OnSetClientUserChatStateSuccess", src, dst, state);
        });
        s.on(-780282700, "GetMergerTransMsg", (x, from, r) -> {
            String src = r.str(), dst = r.str();
            List<String> ids = r.strList();
            int chatType = r.i32();
            List<Object[]> users = new ArrayList<>();
            List<Object[]> groups = new ArrayList<>();
            for (String id : ids) {
                Msg m = find(x, id);
                if (m != null) {
                    if (m.chatType == ImStandIn.CHAT_USER) {
                        users.add(x.userMsgInfo(m));
                    } else {
                        groups.add(x.groupMsgInfo(m));
                    }
                }
            }
            x.reply(from, "OnGetMergerTransMsgSuccess", src, dst, chatType, users, groups);
        });

        // ---- groups ----
        s.on(1486874418, "GroupDataList", (x, from, r) -> groupList(x, from, r.str(), "OnGroupDataList", false));
        s.on(-1151533248, "GroupDataList2", (x, from, r) -> groupList(x, from, r.str(), "OnGroupDataList2", true));
        s.on(-866845234, "CreateGroup", (x, from, r) -> {
            String creator = r.str(), name = r.str();
            List<String> members = r.strList();
            r.i32();
            if (name == null || name.trim().isEmpty()) {
                x.reply(from, "OnCreateGroupFailed", creator, "group name is empty");
                return;
            }
            Group g = new Group(x.newId("g"));
            g.name = name;
            g.creator = creator;
            g.members.add(creator);
            g.members.addAll(members);
            x.groups.put(g.id, g);
            x.sendAll(g.members, "OnCreateGroupSuccess", creator, g.id, g.name, new ArrayList<>(g.members));
        });
        s.on(-901726715, "AddGroupMember2", (x, from, r) -> addGroupMember(x, from, r, true));
        s.on(1217838029, "AddGroupMember", (x, from, r) -> addGroupMember(x, from, r, false));
        s.on(440420899, "DelGroupMember", (x, from, r) -> {
            String src = r.str(), gid = r.str();
            List<String> del = r.strList();
            Group g = x.groups.get(gid);
            if (g == null || !(g.creator.equals(src) || g.admins.contains(src) || del.equals(list(src)))) {
                x.reply(from, "OnDelGroupMemberFailed", src, "not allowed");
                return;
            }
            List<String> before = new ArrayList<>(g.members);
            g.members.removeAll(del);
            g.admins.removeAll(del);
            x.sendAll(before, "OnDelGroupMemberSuccess", src, gid, del);
        });
        s.on(2058469853, "SetGroupName", (x, from, r) -> {
            String src = r.str(), gid = r.str(), name = r.str(), pic = r.str();
            Group g = x.groups.get(gid);
            if (g == null || !g.members.contains(src)) {
                x.reply(from, "OnSetGroupNameFailed", gid, "not a member");
                return;
            }
            g.name = name;
            g.headPic = pic;
            x.sendAll(g.members, "OnSetGroupNameSuccess", gid, name, pic);
        });
        s.on(-1882301302, "DismissGroup", (x, from, r) -> {
            String creator = r.str(), gid = r.str();
            Group g = x.groups.get(gid);
            if (g == null || !g.creator.equals(creator)) {
                x.reply(from, "OnDismissGroupFailed", creator, "only the creator can dismiss");
                return;
            }
            x.groups.remove(gid);
            x.sendAll(g.members, "OnDismissGroupSuccess", creator, gid);
        });
        s.on(431093473, "UserGetGroupMemberInfo2", (x, from, r) -> {
            String uid = r.str(), gid = r.str();
            Group g = x.groups.get(gid);
            if (g == null) {
                x.reply(from, "OnGroupInfoWithMobileFailed", uid, "no such group");
            } else {
                x.reply(from, "OnGroupInfoWithMobileSuccess2", (Object) x.groupInfo2(g, uid));
            }
        });
        s.on(1676474225, "UserGetGroupMemberInfo", (x, from, r) -> {
            String uid = r.str(), gid = r.str();
            Group g = x.groups.get(gid);
            if (g == null) {
                x.reply(from, "OnGroupInfoWithMobileFailed", uid, "no such group");
            } else {
                x.reply(from, "OnGroupInfoWithMobileSuccess", (Object) x.groupInfo(g, uid));
            }
        });
        s.on(-522138491, "MobileGetRoleInGroup", (x, from, r) -> {
            String uid = r.str(), gid = r.str();
            Group g = x.groups.get(gid);
            if (g == null || !g.members.contains(uid)) {
                x.reply(from, "OnMobileGetRoleInGroupFailed", uid, "not a member");
                return;
            }
            int role = g.creator.equals(uid) ? ImStandIn.ROLE_CREATER
                    : g.admins.contains(uid) ? ImStandIn.ROLE_ADMIN : ImStandIn.ROLE_MEMBER;
            x.reply(from, "OnMobileGetRoleInGroupSuccess", uid, gid, role);
        });
        s.on(-623860163, "SetGroupAdmin", (x, from, r) -> groupAdmin(x, from, r, true));
        s.on(-1234299991, "RemoveGroupAdmin", (x, from, r) -> groupAdmin(x, from, r, false));
        s.on(1222083364, "SetGroupDisturbState", (x, from, r) -> {
            String uid = r.str(), gid = r.str();
            int state = r.i32();
            Group g = x.groups.get(gid);
            if (g != null) {
                g.disturb.put(uid, state);
                x.reply(from, "OnSetGroupDisturbStateSuccess", uid, gid, state);
            }
        });
        s.on(-764036907, "GroupMessage2", (x, from, r) -> groupMessage(x, from, r, false));
        s.on(-764036906, "GroupMessage3", (x, from, r) -> groupMessage(x, from, r, true));
        s.on(-1586008543, "GroupRoamMessage5", (x, from, r) -> {
            String src = r.str(), gid = r.str();
            long time = r.i64();
            int num = r.i32(), dir = r.i32();
            List<Msg> all = chat(x, ImStandIn.CHAT_GROUP, src, gid, x.user(src));
            List<Object[]> out = new ArrayList<>();
            for (Msg m : page(all, time, num, dir)) {
                out.add(x.groupMsgInfo(m));
            }
            x.reply(from, "OnGroupRoamMessage5Success", src, gid, all.size(), out.size(), dir, out);
        });
        s.on(-1600790663, "GetUserSignedMsg", (x, from, r) -> {
            String uid = r.str(), gid = r.str();
            r.str();
            List<Object[]> out = new ArrayList<>();
            for (Msg m : chat(x, ImStandIn.CHAT_GROUP, uid, gid, null)) {
                if (m.type == SIGNED_TYPE) {
                    out.add(x.groupMsgInfo(m));
                }
            }
            x.reply(from, "OnGetUserSignedMsgSuccess", uid, gid, out);
        });

        // ---- group notices ----
        s.on(-567449030, "NoticeMessage", (x, from, r) -> {
            String gid = r.str();
            r.str();
            String src = r.str();
            r.str();
            int type = r.i32();
            String title = r.str(), text = r.str(), img = r.str();
            Object[] font = r.font();
            Group g = x.groups.get(gid);
            if (g == null || !g.members.contains(src)) {
                x.reply(from, "OnNoticeMessageFailed", src, gid, 1, "not a member");
                return;
            }
            String id = x.newId("n");
            g.notices.add(0, new Object[]{id, src, title, text, img,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
            x.reply(from, "OnNoticeMessageSuccess", gid, src, type, title, text, img, font, id);
            for (String member : g.members) {
                if (!member.equals(src)) {
                    x.send(member, "OnNewNoticeMessageSuccess", gid, src, type, title, text, img, font, id);
                }
            }
        });
        s.on(-438704939, "GetNoticeMessageByGroupID", (x, from, r) -> {
            String src = r.str(), gid = r.str();
            int pageNo = r.i32();
            Group g = x.groups.get(gid);
            if (g == null) {
                x.reply(from, "OnGetNoticeMessageByGroupIDFailed", src, "no such group");
                return;
            }
            List<Object[]> out = new ArrayList<>();
            for (int i = pageNo * NOTICE_PAGE; i < g.notices.size() && i < (pageNo + 1) * NOTICE_PAGE; i++) {
                out.add(g.notices.get(i));
            }
            x.reply(from, "OnGetNoticeMessageByGroupIDSuccess", src, gid, pageNo, g.notices.size(), out);
        });
        s.on(806973443, "DelNoticeMessageByNoticeID", (x, from, r) -> {
            String src = r.str(), gid = r.str(), id = r.str();
            Group g = x.groups.get(gid);
            if (g == null) {
                x.reply(from, "OnDelNoticeMessageByNoticeIDFailed", src, gid, 1, "no such group");
                return;
            }
            g.notices.removeIf(n -> n[0].equals(id));
            x.sendAll(g.members, "OnDelNoticeMessageByNoticeIDSuccess", gid, id);
        });

        // ---- meetings ----
        s.on(1061249070, "MeetingDataList", (x, from, r) -> {
            String uid = r.str();
            List<Object[]> out = new ArrayList<>();
            for (Meeting m : x.meetings.values()) {
                if (m.members.contains(uid)) {
                    out.add(x.meetingInfo(m));
                }
            }
            x.reply(from, "OnMeetingDataList", out);
        });
        s.on(833993162, "CreateMeeting", (x, from, r) -> {
            String creator = r.str(), title = r.str();
            List<String> members = r.strList();
            String startText = r.str();
            if (title == null || title.trim().isEmpty()) {
                x.reply(from, "OnCreateMeetingFailed", creator, "title is empty");
                return;
            }
            long start;
            try {
                // the app sends "yyyy-MM-dd HH:mm:ss" and reads start times in seconds
                start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startText).getTime() / 1000;
            } catch (Exception e) {
                x.reply(from, "OnCreateMeetingFailed", creator, "bad start time");
                return;
            }
            Meeting m = new Meeting(x.newId("m"));
            m.title = title;
            m.creator = creator;
            m.startText = startText;
            m.start = start;
            m.members.add(creator);
            m.members.addAll(members);
            x.meetings.put(m.id, m);
            x.sendAll(m.members, "OnCreateMeetingSuccess", creator, m.id, title, new ArrayList<>(m.members),
                    m.start, startText);
        });
        s.on(1966222729, "AddMeetingMember", (x, from, r) -> {
            String src = r.str(), mid = r.str();
            List<String> add = r.strList();
            Meeting m = x.meetings.get(mid);
            if (m == null || m.state == ImStandIn.MEETING_END) {
                x.reply(from, "OnAddMeetingMemberFailed", src, "no such meeting");
                return;
            }
            m.members.addAll(add);
            x.sendAll(m.members, "OnAddMeetingMemberSuccess", src, x.meetingInfo(m), add);
        });
        s.on(-2102296993, "DelMeetingMember", (x, from, r) -> {
            String src = r.str(), mid = r.str();
            List<String> del = r.strList();
            Meeting m = x.meetings.get(mid);
            if (m == null || !(m.creator.equals(src) || del.equals(list(src)))) {
                x.reply(from, "OnDelMeetingMemberFailed", src, "not allowed");
                return;
            }
            List<String> before = new ArrayList<>(m.members);
            m.members.removeAll(del);
            x.sendAll(before, "OnDelMeetingMemberSuccess", src, mid, del);
        });
        s.on(-1197090667, "EndMeeting", (x, from, r) -> {
            String creator = r.str(), mid = r.str(), conclusion = r.str();
            Meeting m = x.meetings.get(mid);
            if (m == null || !m.creator.equals(creator)) {
                x.reply(from, "OnEndMeetingFailed", creator, "only the creator can end");
                return;
            }
            m.state = ImStandIn.MEETING_END;
            m.end = now() / 1000;
            m.conclusion = conclusion;
            x.sendAll(m.members, "OnEndMeetingSuccess", creator, mid, conclusion, m.end);
        });
        s.on(-61711994, "DismissMeeting", (x, from, r) -> {
            String creator = r.str(), mid = r.str();
            Meeting m = x.meetings.get(mid);
            if (m == null || !m.creator.equals(creator)) {
                x.reply(from, "OnDismissMeetingFailed", creator, "only the creator can dismiss");
                return;
            }
            // an ended meeting is kept: its minutes are posted afterwards (EndMeeting)
            m.state = ImStandIn.MEETING_END;
            m.end = now() / 1000;
            x.sendAll(m.members, "OnDismissMeetingSuccess", creator, mid);
        });
        s.on(-1530888711, "GetMeetingDetailInfo", (x, from, r) -> {
            String src = r.str(), mid = r.str();
            Meeting m = x.meetings.get(mid);
            if (m == null) {
                x.reply(from, "OnGetMeetingDetailInfoFailed", src, "no such meeting");
                return;
            }
            x.reply(from, "OnGetMeetingDetailInfo", src, mid, new ArrayList<>(m.files), m.state, m.start, m.end,
                    m.title, m.conclusion);
        });
        s.on(983383179, "UpFileFinishInMeet", (x, from, r) -> {
            String src = r.str(), mid = r.str();
            Object[] file = r.attachFile();
            Meeting m = x.meetings.get(mid);
            if (m == null) {
                x.reply(from, "OnUpFileFinishInMeetFailed", src, "no such meeting");
                return;
            }
            m.files.add(file);
            x.sendAll(m.members, "OnUpFileFinishInMeetSuccess", mid, file);
        });
        s.on(1227336254, "DelFileInMeet", (x, from, r) -> {
            String src = r.str(), mid = r.str(), fileId = r.str();
            Meeting m = x.meetings.get(mid);
            if (m == null || !m.files.removeIf(f -> f[0].equals(fileId))) {
                x.reply(from, "OnDelFileInMeetFailed", src, "no such file");
                return;
            }
            x.sendAll(m.members, "OnDelFileInMeetSuccess", src, mid, fileId);
        });
        s.on(-560410453, "MeetMessage", (x, from, r) -> {
            Msg m = new Msg();
            m.chatType = ImStandIn.CHAT_MEET;
            m.dst = r.str();
            r.str();
            m.src = r.str();
            m.srcName = r.str();
            m.type = r.i32();
            m.text = r.str();
            m.font = r.font();
            m.id = r.str();
            Meeting meeting = x.meetings.get(m.dst);
            if (meeting == null || !meeting.members.contains(m.src)) {
                x.reply(from, "OnMeetMsgFailed", m.src, "not a member");
                return;
            }
            store(x, m);
            x.reply(from, "OnServHasRecvGroupMsg", m.src, m.id, m.time);
            for (String member : meeting.members) {
                if (!member.equals(m.src)) {
                    x.user(member).pending.add(m);
                    x.send(member, "OnMeetMessage", m.dst, m.src, m.type, m.time, m.text, m.font, m.id);
                }
            }
        });

        // ---- calls: signalling relayed between the two users ----
        s.on(617589935, "RequestAV", (x, from, r) -> {
            String src = r.str(), dst = r.str();
            int flag = r.i32();
            if (!x.send(dst, "OnRequestAVSuccess", src, dst, flag)) {
                x.reply(from, "OnRequestAVFailed", src, "user offline");
            }
        });
        s.on(-1681552462, "RefuseVideo", (x, from, r) -> {
            String src = r.str(), dst = r.str(), reserved = r.str();
            if (!x.send(dst, "OnRefuseVideoSuccess", src, dst, reserved)) {
                x.reply(from, "OnRefuseVideoFailed", src, "user offline");
            }
        });
        s.on(594322610, "SendLocalSdpToRemote", (x, from, r) -> {
            String src = r.str(), dst = r.str(), sdp = r.str();
            if (!x.send(dst, "OnSendLocalSdpToRemoteSuccess", src, dst, sdp)) {
                x.reply(from, "OnSendLocalSdpToRemoteFailed", src, "user offline");
            }
        });
        s.on(-58454104, "ICEProcessMsg", (x, from, r) -> {
            String src = r.str(), dst = r.str();
            int state = r.i32();
            if (!x.send(dst, "OnICEProcessMsgSuccess", src, dst, state)) {
                x.reply(from, "OnICEProcessMsgFailed", src, "user offline");
            }
        });
        s.on(-1434211623, "SendAVConnectState", (x, from, r) -> {
            String src = r.str(), dst = r.str();
            int flag = r.i32(), state = r.i32();
            x.send(dst, "OnRecvAVConnectState", src, dst, flag, state);
        });
        s.on(1091421820, "SendVideoGroupID", (x, from, r) -> {
            String src = r.str(), dst = r.str(), room = r.str();
            int flag = r.i32();
            if (!x.send(dst, "OnSendVideoGroupIDSuccess", src, dst, room, flag)) {
                x.reply(from, "OnSendVideoGroupIDFailed", src, "user offline");
            }
        });
        s.on(845589158, "H264EncodeNeedReset", (x, from, r) -> {
            String src = r.str(), dst = r.str();
            x.send(dst, "OnH264EncodeNeedResetSuccess", src, dst);
        });

        // ---- push settings, system notices, red-packet balance ----
        s.on(252136563, "AddPushProject", (x, from, r) -> {
            String uid = r.str(), name = r.str();
            if (!uid.equals(from.userId)) {
                return; // a user adds projects for himself only
            }
            String id = x.newId("p");
            x.pushProjects.put(id, name);
            x.user(uid).pushStates.put(id, 1);
            x.reply(from, "AddPushProjectSuccess", uid, id, name);
        });
        s.on(-525280567, "DelPushProject", (x, from, r) -> {
            String uid = r.str(), id = r.str();
            if (x.pushProjects.remove(id) != null) {
                x.reply(from, "DelPushProjectSuccess", uid, id);
            }
        });
        s.on(-1009294690, "GetPushProject", (x, from, r) -> {
            User u = x.user(r.str());
            List<Object[]> out = new ArrayList<>();
            for (Map.Entry<String, String> p : x.pushProjects.entrySet()) {
                Integer state = u.pushStates.get(p.getKey());
                out.add(new Object[]{p.getKey(), p.getValue(), state == null ? 1 : state});
            }
            x.reply(from, "GetPushProjectList", u.id, out);
        });
        s.on(-69731937, "SetPushProjectState", (x, from, r) -> {
            User u = x.user(r.str());
            String id = r.str();
            int state = r.i32(), terminal = r.i32();
            if (x.pushProjects.containsKey(id)) {
                u.pushStates.put(id, state);
                x.reply(from, "SetPushProjectStateSuccess", u.id, id, state, terminal);
            }
        });
        s.on(-562396536, "GetSystemNotifyMsg", (x, from, r) -> {
            User u = x.user(r.str());
            long time = r.i64();
            int num = r.i32();
            List<Object[]> out = new ArrayList<>();
            for (Object[] n : u.systemNotices) {
                if ((time == 0 || (Long) n[5] < time) && out.size() < num) {
                    out.add(n);
                }
            }
            x.reply(from, "OnGetSystemNotifyMsgSuccess", u.id, 0, out.size(), out);
        });
        s.on(-548613623, "DeleteSystemNotifyMsg", (x, from, r) -> {
            User u = x.user(r.str());
            String id = r.str();
            u.systemNotices.removeIf(n -> n[0].equals(id));
            x.reply(from, "OnDeleteSystemNotifyMsgSuccess", u.id, id);
        });
        s.on(2100321781, "CleanSystemNotifyMsg", (x, from, r) -> {
            User u = x.user(r.str());
            u.systemNotices.clear();
            x.reply(from, "OnCleanSystemNotifyMsgSuccess", u.id);
        });
        s.on(-1906425712, "SetSystemNoticeHasOpen", (x, from, r) -> {
            r.str();
            String uid = r.str(), noticeId = r.str();
            int type = r.i32();
            User u = x.user(uid);
            if (u.systemNotices.stream().anyMatch(n -> n[0].equals(noticeId))) {
                u.openedNotices.add(noticeId);
                x.reply(from, "OnSetSystemNoticeHasOpen", uid, type, noticeId);
            }
        });
        s.on(-1164057516, "GetUserPacket", (x, from, r) -> {
            User u = x.user(r.str());
            x.reply(from, "OnGetUserPacketSuccess", u.id, u.packetMoney);
        });
    }

    static final int FILE_TYPE = 4;
    static final int SIGNED_TYPE = 8;
    static final int NOTICE_PAGE = 10;

    static long now() {
        return System.currentTimeMillis();
    }

    static List<String> list(String... ids) {
        List<String> l = new ArrayList<>();
        Collections.addAll(l, ids);
        return l;
    }

    /**
     * Login (any user id is accepted): it replaces the user's other connections of the same
     * terminal type (they get OnUserKickNotify), is announced to the other online users and gets
     * the messages it has not acknowledged yet.
     */
    static final class Login implements ImStandIn.Handler {
        @Override
        public void handle(ImStandIn x, Session from, In r) throws Exception {
            String uid = r.str();
            int terminal = r.i32();
            String device = r.str();
            User u = x.user(uid);
            for (Session old : new ArrayList<>(u.sessions)) {
                if (old.terminal == terminal) {
                    x.reply(old, "OnUserKickNotify");
                    u.sessions.remove(old);
                    old.close();
                }
            }
            boolean wasOnline = u.online();
            x.loggedIn(from, uid, terminal, device);
            if (terminal >= 0 && terminal < u.lastLogin.length) {
                u.lastLogin[terminal] = now();
            }
            x.reply(from, "OnUserLoginSuccess", true);
            if (!wasOnline) {
                for (User other : x.users.values()) {
                    if (other != u) {
                        x.send(other.id, "OnUserOnlineNotify", uid, terminal);
                    }
                }
            }
            for (Msg m : new ArrayList<>(u.pending)) {
                resend(x, from, uid, m);
            }
        }
    }

    static void resend(ImStandIn x, Session to, String uid, Msg m) {
        if (m.chatType == ImStandIn.CHAT_USER) {
            x.reply(to, "OnUserMessage", uid, m.src, m.type, m.time, m.text, m.font, m.id);
        } else if (m.chatType == ImStandIn.CHAT_GROUP) {
            x.reply(to, "OnGroupMessage3", m.dst, m.src, m.type, m.time, m.text, m.font, m.id, m.hasCall);
        } else {
            x.reply(to, "OnMeetMessage", m.dst, m.src, m.type, m.time, m.text, m.font, m.id);
        }
    }

    static void store(ImStandIn x, Msg m) {
        if (m.time == 0) {
            m.time = now();
        }
        x.messages.add(m);
    }

    static void deliverUserMsg(ImStandIn x, Session from, Msg m, String ack) {
        store(x, m);
        x.user(m.dst).pending.add(m);
        x.reply(from, ack, m.src, m.id, m.time);
        x.send(m.dst, "OnUserMessage", m.dst, m.src, m.type, m.time, m.text, m.font, m.id);
    }

    static void groupMessage(ImStandIn x, Session from, In r, boolean withCalls) throws Exception {
        Msg m = new Msg();
        m.chatType = ImStandIn.CHAT_GROUP;
        m.dst = r.str();
        r.str();
        m.src = r.str();
        m.srcName = r.str();
        m.type = r.i32();
        m.text = r.str();
        m.font = r.font();
        m.id = r.str();
        List<String> calls = withCalls ? r.strList() : new ArrayList<String>();
        Group g = x.groups.get(m.dst);
        if (g == null || !g.members.contains(m.src)) {
            x.reply(from, "OnGroupMessageFailed", m.src, "not a member");
            return;
        }
        m.hasCall = !calls.isEmpty();
        store(x, m);
        x.reply(from, "OnServHasRecvGroupMsg", m.src, m.id, m.time);
        for (String member : g.members) {
            if (member.equals(m.src)) {
                continue;
            }
            x.user(member).pending.add(m);
            if (withCalls) {
                x.send(member, "OnGroupMessage3", m.dst, m.src, m.type, m.time, m.text, m.font, m.id,
                        calls.contains(member));
            } else {
                x.send(member, "OnGroupMessage", m.dst, m.src, m.type, m.time, m.text, m.font, m.id);
            }
        }
    }

    static void groupList(ImStandIn x, Session from, String uid, String callback, boolean withAdmins) {
        List<Object[]> out = new ArrayList<>();
        for (Group g : x.groups.values()) {
            if (g.members.contains(uid)) {
                out.add(withAdmins ? x.groupInfo2(g, uid) : x.groupInfo(g, uid));
            }
        }
        x.reply(from, callback, out);
    }

    static void addGroupMember(ImStandIn x, Session from, In r, boolean two) throws Exception {
        String src = r.str(), gid = r.str();
        List<String> add = r.strList();
        Group g = x.groups.get(gid);
        if (g == null || !g.members.contains(src)) {
            x.reply(from, "OnAddGroupMemberFailed", src, "not a member");
            return;
        }
        g.members.addAll(add);
        for (String member : g.members) {
            if (two) {
                x.send(member, "OnAddGroupMemberSuccess2", src, x.groupInfo2(g, member));
            } else {
                x.send(member, "OnAddGroupMemberSuccess", src, x.groupInfo(g, member));
            }
        }
    }

    static void groupAdmin(ImStandIn x, Session from, In r, boolean set) throws Exception {
        String creator = r.str(), gid = r.str(), admin = r.str();
        Group g = x.groups.get(gid);
        if (g == null || !g.creator.equals(creator) || !g.members.contains(admin)) {
            x.reply(from, set ? "OnSetGroupAdminFailed" : "OnRemoveGroupAdminFailed", creator, "not allowed");
            return;
        }
        if (set) {
            g.admins.add(admin);
        } else {
            g.admins.remove(admin);
        }
        x.sendAll(g.members, set ? "OnSetGroupAdminSuccess" : "OnRemoveGroupAdminSuccess", creator, gid, admin);
    }

    static Msg find(ImStandIn x, String id) {
        for (Msg m : x.messages) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    static List<String> members(ImStandIn x, int chatType, String id) {
        if (chatType == ImStandIn.CHAT_GROUP && x.groups.containsKey(id)) {
            return new ArrayList<>(x.groups.get(id).members);
        }
        if (chatType == ImStandIn.CHAT_MEET && x.meetings.containsKey(id)) {
            return new ArrayList<>(x.meetings.get(id).members);
        }
        return new ArrayList<>();
    }

    /** The messages of one chat, oldest first, without those the viewer deleted. */
    static List<Msg> chat(ImStandIn x, int chatType, String me, String peer, User viewer) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : x.messages) {
            if (m.chatType != chatType || (viewer != null && viewer.deleted.contains(m.id))) {
                continue;
            }
            boolean in = chatType == ImStandIn.CHAT_USER
                    ? (m.src.equals(me) && m.dst.equals(peer)) || (m.src.equals(peer) && m.dst.equals(me))
                    : m.dst.equals(peer);
            if (in) {
                out.add(m);
            }
        }
        return out;
    }

    static Msg last(ImStandIn x, int chatType, String me, String peer, User viewer) {
        List<Msg> c = chat(x, chatType, me, peer, viewer);
        return c.isEmpty() ? null : c.get(c.size() - 1);
    }

    static int count(ImStandIn x, int chatType, String me, String peer) {
        return chat(x, chatType, me, peer, null).size();
    }

    /**
     * Up to num messages before (dir 0) or after (dir 1) the time, oldest first; time 0 with dir 0
     * means the newest.
     */
    static List<Msg> page(List<Msg> all, long time, int num, int dir) {
        List<Msg> sel = new ArrayList<>();
        for (Msg m : all) {
            if (dir == 0 ? (time == 0 || m.time < time) : m.time > time) {
                sel.add(m);
            }
        }
        if (dir == 0) {
            return new ArrayList<>(sel.subList(Math.max(0, sel.size() - num), sel.size()));
        }
        return new ArrayList<>(sel.subList(0, Math.min(num, sel.size())));
    }

    /**
     * UserRecentChatInfo3 of each chat of the user (peer user, group or meeting), newest first:
     * user, chat id, chat type, last text, last time, unread count, whether an unread message calls
     * the user.
     */
    static List<Object[]> recent(ImStandIn x, String uid) {
        User u = x.user(uid);
        Map<String, Msg> lastByChat = new LinkedHashMap<>();
        Map<String, Integer> types = new HashMap<>();
        for (Msg m : x.messages) {
            if (u.deleted.contains(m.id)) {
                continue;
            }
            String chatId = null;
            if (m.chatType == ImStandIn.CHAT_USER) {
                chatId = m.src.equals(uid) ? m.dst : m.dst.equals(uid) ? m.src : null;
            } else if (members(x, m.chatType, m.dst).contains(uid)) {
                chatId = m.dst;
            }
            Long removed = chatId == null ? null : u.recentRemoved.get(chatId);
            if (chatId != null && (removed == null || m.time > removed)) {
                lastByChat.put(chatId, m);
                types.put(chatId, m.chatType);
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (Map.Entry<String, Msg> e : lastByChat.entrySet()) {
            int unread = 0;
            boolean call = false;
            for (Msg p : u.pending) {
                if (p.chatType == types.get(e.getKey())
                        && (p.chatType == ImStandIn.CHAT_USER ? p.src.equals(e.getKey()) : p.dst.equals(e.getKey()))) {
                    unread++;
                    call |= p.hasCall;
                }
            }
            Msg m = e.getValue();
            out.add(new Object[]{uid, e.getKey(), types.get(e.getKey()), m.text, m.time, unread, call});
        }
        out.sort((a, b) -> Long.compare((Long) b[4], (Long) a[4]));
        return out;
    }
}
