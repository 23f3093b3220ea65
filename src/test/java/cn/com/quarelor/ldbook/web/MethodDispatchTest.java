/*
 * Checks the message layer in both directions: Method.Dispatch reads a server frame's id and calls
 * the matching IReceiveCallback method with decoded, typed arguments, and SendRequest builds
 * request bytes in a fixed field order. A dynamic proxy records the name and argument array of
 * every callback call into two lists that each test reads afterwards. JUnit makes a new instance
 * for each test, so both lists start empty every time.
 */
package cn.com.quarelor.ldbook.web;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ImStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How a server frame becomes an IReceiveCallback call, and how a request is laid out. */
public class MethodDispatchTest {

    private final List<Object[]> calls = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Records each call in order, so names and calls stay index-aligned: calls.get(i) holds the
     * arguments of the method named in names.get(i).
     */
    private final IReceiveCallback recorder = (IReceiveCallback) Proxy.newProxyInstance(
            IReceiveCallback.class.getClassLoader(), new Class[]{IReceiveCallback.class},
            (proxy, m, args) -> {
                names.add(m.getName());
                calls.add(args);
                return null;
            });

    @Test
    public void frameCallsTheCallbackOfItsIdWithTypedArguments() throws Exception {
        // The integer 1 for the message type must come back as MessageType_Image. The nested array
        // must become a FontInfo holding font name, size and colour in that order.
        byte[] frame = ImStandIn.frame("OnUserMessage", "1001", "1002", 1, 1234567890123L, "看图",
                new Object[]{"宋体", 9, 0x6E6E6E}, "m7");

        // Dispatch returns true when the frame id matched a callback.
        assertTrue(Method.Dispatch(frame, recorder));

        assertEquals(Arrays.asList("OnUserMessage"), names);
        Object[] a = calls.get(0);
        assertEquals("1001", a[0]);
        assertEquals("1002", a[1]);
        assertEquals(Method.MessageType.MessageType_Image, a[2]);
        assertEquals(1234567890123L, a[3]);
        assertEquals("看图", a[4]);
        Method.FontInfo font = (Method.FontInfo) a[5];
        assertEquals("宋体", font.szFontType);
        assertEquals(9, font.fontSize);
        assertEquals(0x6E6E6E, font.fontColor);
        assertEquals("m7", a[6]);
    }

    @Test
    public void numberedCallbacksAreSeparateAndListsKeepTheirOrder() throws Exception {
        List<Object[]> groups = new ArrayList<>();
        groups.add(new Object[]{"g1", "组一", "1001", "", 0, 0, 1, Arrays.asList("1001", "1002"),
                Arrays.asList("1002")});
        // The assertions map the row's first, second, seventh, eighth and ninth fields to group
        // id, name, disturb state, member list and admin list. The whole list arrives as one
        // argument, a GroupInfoList2.
        assertTrue(Method.Dispatch(ImStandIn.frame("OnGroupDataList2", groups), recorder));

        assertEquals(Arrays.asList("OnGroupDataList2"), names);
        Method.GroupInfoList2 list = (Method.GroupInfoList2) calls.get(0)[0];
        assertEquals(1, list.size());
        Method.GroupInfo2 g = list.get(0);
        assertEquals("g1", g.szGroupID);
        assertEquals("组一", g.szGroupName);
        assertEquals(1, g.iGroupDisturbState);
        assertEquals(Arrays.asList("1001", "1002"), g.szGroupUserList);
        assertEquals(Arrays.asList("1002"), g.szAdminList);
    }

    @Test
    public void unknownFrameIdCallsNothing() throws Exception {
        // A frame is an int id followed by its fields. 12345 is an id no callback answers, so
        // Dispatch must return false and the proxy must see no call.
        InStream ins = new InStream();
        ins.Write(12345);
        ins.Write("x");

        assertFalse(Method.Dispatch(ins.GetByteStream(), recorder));
        assertTrue(names.isEmpty());
    }

    @Test
    public void userMessageWritesDestinationBeforeSource() {
        // The request begins with an int id, then the destination before the source, the display
        // name, the message type as its ordinal, and the text. The fields after the text are not
        // checked here.
        InStream in = new InStream(SendRequest.UserMessage2("to", "from", "名", Method.MessageType.MessageType_Text,
                "hi", new Method.FontInfo(), "m1"));

        assertEquals(772233323, in.ReadInt());
        assertEquals("to", in.ReadString());
        assertEquals("from", in.ReadString());
        assertEquals("名", in.ReadString());
        assertEquals(Method.MessageType.MessageType_Text.ordinal(), in.ReadInt());
        assertEquals("hi", in.ReadString());
    }
}
