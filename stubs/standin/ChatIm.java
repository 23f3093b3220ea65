package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IM stand-in handlers (not the real server) for the chat screens: group red packets (sending one
 * takes the amount from the sender's change, User.packetMoney, and posts a packet message
 * "packet id#!@$#text" to the group; the packet's details report what its members took) and the
 * files a user sent between his own devices (UserDeviceFileMsg, newest first, by page).
 */
public final class ChatIm {

    /** Message type ordinal of a red packet (web.Method.MessageType_Packet). */
    static final int PACKET_TYPE = 14;
    static final String SEP = "#!@$#";

    public static final class Packet {
        public final String id, sender, groupId, text;
        public final int money, count;
        /** Shares taken: user id, time, amount. */
        public final List<Object[]> taken = new ArrayList<>();

        Packet(String id, String sender, String groupId, String text, int money, int count) {
            this.id = id;
            this.sender = sender;
            this.groupId = groupId;
            this.text = text;
            this.money = money;
            this.count = count;
        }
    }

    public static final Map<String, Packet> PACKETS = new LinkedHashMap<>();

    private ChatIm() {
    }

    public static void install(ImStandIn s) {
        s.on(-1169549828, "SendRedPacket", (x, from, r) -> {
            r.i32();
            String uid = r.str(), gid = r.str();
            r.str();
            String srcName = r.str();
            int money = r.i32(), count = r.i32();
            String text = r.str();
            ImStandIn.User u = x.user(uid);
            ImStandIn.Group g = x.groups.get(gid);
            if (g == null || !g.members.contains(uid) || count <= 0 || count > g.members.size() || money <= 0
                    || money > u.packetMoney) {
                x.reply(from, "OnSendRedPacketFailed", uid, money, u.packetMoney);
                return;
            }
            u.packetMoney -= money;
            Packet p = new Packet(x.newId("p"), uid, gid, text, money, count);
            PACKETS.put(p.id, p);
            x.reply(from, "OnSendRedPacketSuccess", uid, money, u.packetMoney);
            ImStandIn.Msg m = new ImStandIn.Msg();
            m.chatType = ImStandIn.CHAT_GROUP;
            m.dst = gid;
            m.src = uid;
            m.srcName = srcName;
            m.type = PACKET_TYPE;
            m.text = p.id + SEP + text;
            m.font = new Object[]{"", 9, 0};
            m.id = x.newId("m");
            ImHandlers.store(x, m);
            for (String member : g.members) {
                if (!member.equals(uid)) {
                    x.user(member).pending.add(m); // kept for members offline, as other group messages
                }
                x.send(member, "OnGroupMessage3", m.dst, m.src, m.type, m.time, m.text, m.font, m.id, false);
            }
        });
        s.on(-2055501361, "UserDeviceFileMsg", (x, from, r) -> {
            String uid = r.str();
            r.i64();
            int count = r.i32(), page = Math.max(r.i32(), 0);
            List<ImStandIn.Msg> files = new ArrayList<>();
            for (ImStandIn.Msg m : x.messages) {
                if (m.chatType == ImStandIn.CHAT_USER && uid.equals(m.src) && uid.equals(m.dst)
                        && m.type == ImHandlers.FILE_TYPE) {
                    files.add(0, m);
                }
            }
            List<Object[]> out = new ArrayList<>();
            for (int i = page * count; i < files.size() && i < (page + 1) * count; i++) {
                ImStandIn.Msg m = files.get(i);
                out.add(new Object[]{m.src, m.dst, m.srcName, m.type, m.text, m.font, m.id, m.time,
                        m.fromDevice, m.toDevice});
            }
            x.reply(from, "OnUserDeviceFileMsgSuccess", uid, files.size(), page, out.size(), out);
        });
        s.on(2030053032, "GetPacketDetailInfo", (x, from, r) -> {
            String uid = r.str(), pid = r.str();
            r.str();
            Packet p = PACKETS.get(pid);
            if (p == null) {
                return;
            }
            int mine = 0, left = p.money;
            List<Object[]> list = new ArrayList<>();
            for (Object[] t : p.taken) {
                list.add(t);
                left -= (Integer) t[2];
                if (uid.equals(t[0])) {
                    mine = (Integer) t[2];
                }
            }
            x.reply(from, "OnGetPacketDetailInfoSuccess", uid, p.sender, p.id, p.text, mine, p.count, 0,
                    x.user(uid).packetMoney, left, list);
        });
    }
}
