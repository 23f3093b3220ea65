/*
 * Shows the list of messages bundled in one merged message, whose title, chat type and message ids
 * come packed in the "mergedcontent" intent extra. onCreate parses that extra and registers the
 * activity as AutostartServer's static mergedMsgListener, then checks the network and sends a
 * request for those ids through PushSDK on the app's executor. The reply comes back through
 * getMergedMsgSuccess, which turns each server record into a MessagePojo and posts an adapter
 * refresh to the UI thread. The listener registration is cleared again in onDestroy, and the title
 * bar calls getBarTitle, which parses the same extra a second time.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.BaseChatAdapter;
import cn.com.quarelor.ldbook.adapter.MergedDetailAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.listener.MergedMsgListener;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.WaterMarkWidget;
import cn.com.quarelor.word.R;

import java.util.ArrayList;

/**
 * Supplies the title bar's left button, title and empty right slot through ConfigureTitleBar, and
 * receives the server's reply through MergedMsgListener.
 */
public class MergedDetailsActivity extends BaseActivity implements
        ConfigureTitleBar, MergedMsgListener {
    private String title;

    /**
     * Ids parsed from the third field of the extra; sent as the message list in the request.
     */
    private Method.StrList msgIDList = new Method.StrList();

    private ArrayList<MessagePojo> mergedMsgPojo = new ArrayList<MessagePojo>();

    /**
     * Stays null when the numeric chat type is anything other than 0, 1 or 2, and is passed as
     * such to the request.
     */
    private Method.ChatType mChatType;

    private String sender, talker;

    private String mergedMsgContent;

    private int chatType;

    private MergedDetailAdapter mMergedDetailAdapter;

    /**
     * A back icon whose click finishes the activity.
     */
    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.back;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackClick();
            }
        };
        return barItem;
    }

    /**
     * Re-reads and re-parses the extra so the title is ready whenever the bar asks for it; the
     * parser empties msgIDList before refilling it, so running it twice does not double the ids.
     * Returns null when the extra has no "||" or fewer than three fields.
     */
    @Override
    public String getBarTitle() {
        mergedMsgContent = getIntent().getStringExtra("mergedcontent");
        getTitleandMsgIDList(mergedMsgContent);
        return title;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    private void onBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.quarelor.spbook.R.layout.merged_list);
        // initresource must run before initdata, since request() reads sender, msgIDList and
        // mChatType and the listener has to be registered before any reply can arrive.
        initresource();
        initdata();
        setlistener();
    }

    private void setlistener() {

    }

    /**
     * With no connection a toast is shown and the activity closes without sending anything.
     */
    private void initdata() {
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, cn.com.quarelor.spbook.R.string.network_not_available);
            finish();
        } else {
            request();
        }
    }

    /**
     * The progress dialog is shown on the UI thread and the request is built and sent on the
     * executor, so the caller never blocks. Nothing is returned here; the dialog is dismissed when
     * getMergedMsgSuccess is called.
     */
    public void request() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(cn.com.quarelor.spbook.R.string.geting_mergedmsg_tip);
            }
        });
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                byte[] buf = SendRequest.GetMergerTransMsg(MyApp.getInstance()
                        .getAccount().getUserid(), sender, msgIDList, mChatType);
                PushSDK.getInstance().sendData(MergedDetailsActivity.this, buf);
            }
        });
    }

    /**
     * The adapter starts empty with the talker id and is only attached to the list view once
     * results arrive.
     */
    private void initresource() {
        mergedMsgContent = getIntent().getStringExtra("mergedcontent");
        AutostartServer.mergedMsgListener = this;

        getTitleandMsgIDList(mergedMsgContent);
        sender = getIntent().getStringExtra("mergedsender");
        talker = getIntent().getStringExtra("mergedspeakid");

        WaterMarkWidget mark = (WaterMarkWidget) findViewById(cn.com.quarelor.spbook.R.id.mark);
        // The watermark with the user name is shown only when the mark type is 1; otherwise its
        // visibility is left as the layout sets it.
        if (MyApp.getInstance().getMarkType() == 1) {
            mark.setVisibility(View.VISIBLE);
            mark.setMark(MyApp.getInstance().getAccount().getUsername());
        }

        listView = (ListView) findViewById(cn.com.quarelor.spbook.R.id.merged_list);
        adapter = new MergedDetailAdapter(MergedDetailsActivity.this,
                new ArrayList<MessagePojo>(), talker);
    }

    /**
     * Expects "title||type||id;id;...". For "Notes||1||a;b" this sets title "Notes", chatType 1,
     * mChatType Group_Chat and ids [a, b]. With fewer than three fields all state is left
     * unchanged, and a non-numeric second field makes Integer.valueOf throw NumberFormatException.
     */
    private void getTitleandMsgIDList(String mergedMsgContent) {
        if (mergedMsgContent != null && mergedMsgContent.contains("||")) {
            String[] content = mergedMsgContent.split("\\|\\|");
            if (content != null && content.length > 2) {
                this.title = content[0];
                this.chatType = Integer.valueOf(content[1]);

                // Any other number keeps the previous mChatType, which is null on the first parse.
                if (this.chatType == 0) {
                    mChatType = Method.ChatType.User_Chat;
                } else if (this.chatType == 1) {
                    mChatType = Method.ChatType.Group_Chat;
                } else if (this.chatType == 2) {
                    mChatType = Method.ChatType.Meet_Chat;
                }

                // The ids are taken when there is at least one, so "Notes||0||a" gives [a]. Java's
                // split drops trailing empty strings, so "a;" also counts as one id.
                String[] strList = content[2].split(";");
                if (strList != null && strList.length > 0) {

                    // Replacing rather than appending keeps repeated parses from duplicating ids.
                    if (msgIDList != null && msgIDList.size() > 0) {
                        msgIDList.clear();
                    }

                    for (int i = 0; i < strList.length; i++) {
                        msgIDList.add(strList[i]);
                    }

                }
            }
        }
    }

    private ListView listView;

    private BaseChatAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * User_Chat replies are read from the user list; every other chat type, Meet_Chat included, is
     * read from the group list. Each branch walks its list from last to first, so the display
     * order is the reverse of the server order.
     */
    @Override
    public void getMergedMsgSuccess(String szSrcUserID, String szDstUserID,
                                    Method.ChatType eChatType, Method.UserMsgInfoList2 vUserMsgInfoList,
                                    Method.GroupMsgInfoList4 vGroupMsgInfoList4) {
        // Dismissed before the lists are checked, so an empty reply still closes the dialog but
        // leaves the list view without an adapter.
        dismissProgressDialog();

        if (eChatType == Method.ChatType.User_Chat) {
            if (vUserMsgInfoList != null && vUserMsgInfoList.size() > 0) {
                // Local ids count down from 0; for three records the last server record gets 0 and
                // the first gets -2.
                long id = 0;
                // Clearing first means a second reply replaces the shown messages instead of
                // adding to them.
                if (mergedMsgPojo != null && mergedMsgPojo.size() > 0) {
                    mergedMsgPojo.clear();
                }
                for (int i = vUserMsgInfoList.size() - 1; i >= 0; i--) {
                    Method.UserMsgInfo2 userMsgInfo = vUserMsgInfoList.get(i);

                    MessagePojo messagePojo = new MessagePojo();
                    messagePojo.setSender(userMsgInfo.szSrcUserID);
                    messagePojo.setTalker(userMsgInfo.szDstUserID);
                    messagePojo.setMsgType(getIntMsgType(userMsgInfo.typeMsg));
                    messagePojo.setServerTime(userMsgInfo.ulMsgTime);
                    messagePojo.setCreateTime(userMsgInfo.ulMsgTime);
                    messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
                    messagePojo.setServerId(userMsgInfo.szMsgID);
                    messagePojo.setMsg(userMsgInfo.szText);

                    // For image and face messages the part before the first "||" becomes the
                    // content. Text containing "||map" is switched to type 4, so "abc||map" yields
                    // type 4 and content "abc". Text without "||" leaves the content unset, though
                    // the raw text is still stored by setMsg.
                    if (userMsgInfo.typeMsg == Method.MessageType.MessageType_Image || userMsgInfo.typeMsg == Method.MessageType.MessageType_Face) {
                        // 判断是否是位置信息
                        if (userMsgInfo.szText.contains("||") && !userMsgInfo.szText.contains("||map")) {
                            String[] szSubText = userMsgInfo.szText.split("\\|\\|");
                            if (szSubText != null && szSubText.length > 1) {
                                messagePojo.setContent(szSubText[0]);
                            }
                        } else if (userMsgInfo.szText.contains("||")
                                && userMsgInfo.szText.contains("||map")) {
                            String[] szSubText = userMsgInfo.szText.split("\\|\\|");
                            if (szSubText != null && szSubText.length > 1) {
                                messagePojo.setMsgType(4);
                                messagePojo.setContent(szSubText[0]);
                            }
                        }
                    } else if (userMsgInfo.typeMsg == Method.MessageType.MessageType_File || userMsgInfo.typeMsg == Method.MessageType.MessageType_NoticeFile) {
                        if (userMsgInfo.szText.contains("||")) {
                            String[] szSubText = userMsgInfo.szText.split("\\|\\|");
                            if (szSubText != null && szSubText.length > 1) {
                                // 文件信息单独处理
                                messagePojo.setFilePath(szSubText[0]);
                                messagePojo.setUploadflag(true);
                                messagePojo.setContent(userMsgInfo.szText.substring(userMsgInfo.szText.indexOf("||")
                                        + "||".length()));
                            }
                        }
                    } else if (userMsgInfo.typeMsg == Method.MessageType.MessageType_MicroVideo) {
                        String[] szSubText = userMsgInfo.szText.split("\\|\\|");
                        if (szSubText != null && szSubText.length > 1) {
                            messagePojo.setMsgType(5);
                            messagePojo.setContent(szSubText[0]);
                        }
                    } else if (userMsgInfo.typeMsg == Method.MessageType.MessageType_Sound) {
                        String[] szSubText = userMsgInfo.szText.split("\\|\\|");
                        if (szSubText != null && szSubText.length > 1) {
                            messagePojo.setMsgType(2);
                            messagePojo.setFilePath(szSubText[0]);
                            messagePojo.setContent(szSubText[1]);
                        }
                    } else {
                        messagePojo.setContent(userMsgInfo.szText);
                    }
                    // 设置发送状态
                    messagePojo.setIssend(1);
                    messagePojo.setSuccess(true);
                    messagePojo.setId(id);
                    mergedMsgPojo.add(messagePojo);
                    id--;
                }
                if (mergedMsgPojo != null && mergedMsgPojo.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adapter changes run on the UI thread; the adapter is cleared,
                            // refilled from mergedMsgPojo and attached to the list on every reply.
                            adapter.clear();
                            adapter.addLoadContents(mergedMsgPojo);
                            ArrayList<ItemRow> items = (ArrayList<ItemRow>) adapter
                                    .getdatalist();
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        } else {
            // The group branch mirrors the user branch, except that the talker is the destination
            // group id.
            if (vGroupMsgInfoList4 != null && vGroupMsgInfoList4.size() > 0) {
                long id = 0;
                if (mergedMsgPojo != null && mergedMsgPojo.size() > 0) {
                    mergedMsgPojo.clear();
                }
                // Same reverse walk and countdown ids as in the user branch.
                for (int i = vGroupMsgInfoList4.size() - 1; i >= 0; i--) {
                    Method.GroupMsgInfo4 groupMsgInfo = vGroupMsgInfoList4.get(i);

                    MessagePojo messagePojo = new MessagePojo();
                    messagePojo.setSender(groupMsgInfo.szSrcUserID);
                    messagePojo.setTalker(groupMsgInfo.szDstGroupID);
                    messagePojo.setMsgType(getIntMsgType(groupMsgInfo.typeMsg));
                    messagePojo.setServerTime(groupMsgInfo.ulMsgTime);
                    messagePojo.setCreateTime(groupMsgInfo.ulMsgTime);
                    messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
                    messagePojo.setServerId(groupMsgInfo.szMsgID);
                    messagePojo.setMsg(groupMsgInfo.szText);

                    // Same image/face rules as above: "||map" text becomes type 4, other split
                    // text keeps type 1 or 99.
                    if (groupMsgInfo.typeMsg == Method.MessageType.MessageType_Image || groupMsgInfo.typeMsg == Method.MessageType.MessageType_Face) {
                        // 判断是否是位置信息
                        if (groupMsgInfo.szText.contains("||")
                                && !groupMsgInfo.szText.contains("||map")) {
                            String[] szSubText = groupMsgInfo.szText
                                    .split("\\|\\|");
                            if (szSubText != null && szSubText.length > 1) {
                                messagePojo.setContent(szSubText[0]);
                            }
                        } else if (groupMsgInfo.szText.contains("||")
                                && groupMsgInfo.szText.contains("||map")) {
                            String[] szSubText = groupMsgInfo.szText.split("\\|\\|");
                            if (szSubText != null && szSubText.length > 1) {
                                messagePojo.setMsgType(4);
                                messagePojo.setContent(szSubText[0]);
                            }
                        }
                    } else if (groupMsgInfo.typeMsg == Method.MessageType.MessageType_File || groupMsgInfo.typeMsg == Method.MessageType.MessageType_NoticeFile) {
                        if (groupMsgInfo.szText.contains("||")) {
                            String[] szSubText = groupMsgInfo.szText
                                    .split("\\|\\|");
                            if (szSubText != null && szSubText.length > 1) {
                                // 文件信息单独处理
                                messagePojo.setFilePath(szSubText[0]);
                                messagePojo.setUploadflag(true);
                                messagePojo
                                        .setContent(groupMsgInfo.szText.substring(groupMsgInfo.szText
                                                .indexOf("||") + "||".length()));
                            }
                        }
                    } else if (groupMsgInfo.typeMsg == Method.MessageType.MessageType_MicroVideo) {
                        String[] szSubText = groupMsgInfo.szText
                                .split("\\|\\|");
                        if (szSubText != null && szSubText.length > 1) {
                            messagePojo.setMsgType(5);
                            messagePojo.setContent(szSubText[0]);
                        }
                    } else if (groupMsgInfo.typeMsg == Method.MessageType.MessageType_Sound) {
                        String[] szSubText = groupMsgInfo.szText
                                .split("\\|\\|");
                        if (szSubText != null && szSubText.length > 1) {
                            messagePojo.setMsgType(2);
                            messagePojo.setFilePath(szSubText[0]);
                            messagePojo.setContent(szSubText[1]);
                        }
                    } else {
                        messagePojo.setContent(groupMsgInfo.szText);
                    }
                    // 设置发送状态
                    messagePojo.setIssend(1);
                    messagePojo.setSuccess(true);
                    messagePojo.setId(id);
                    mergedMsgPojo.add(messagePojo);
                    id--;
                }
                // The list view is refreshed on the UI thread in the same way as for user
                // messages.
                if (mergedMsgPojo != null && mergedMsgPojo.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addLoadContents(mergedMsgPojo);
                            ArrayList<ItemRow> items = (ArrayList<ItemRow>) adapter
                                    .getdatalist();
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Clearing the static listener stops later replies from being sent to a finished activity and
     * drops the static reference to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutostartServer.mergedMsgListener = null;
    }

    /**
     * Maps the server's message type enum to the int codes stored in MessagePojo, for example Face
     * to 99 and File to 3. Mixed and NoticeMixed both map to 6, and any unlisted type, null
     * included, gives -1.
     */
    private int getIntMsgType(Method.MessageType msgType) {
        int newType = -1;
        if (msgType == Method.MessageType.MessageType_Text) {
            newType = 0;
        } else if (msgType == Method.MessageType.MessageType_Image) {
            newType = 1;
        } else if (msgType == Method.MessageType.MessageType_Face) {// 表情
            newType = 99;
        } else if (msgType == Method.MessageType.MessageType_Sound) {
            newType = 2;
        } else if (msgType == Method.MessageType.MessageType_Mixed) {
            newType = 6;
        } else if (msgType == Method.MessageType.MessageType_File) {
            newType = 3;
        } else if (msgType == Method.MessageType.MessageType_NoticeText) {
            newType = 8;
        } else if (msgType == Method.MessageType.MessageType_NoticeMixed) {
            newType = 6;
        } else if (msgType == Method.MessageType.MessageType_MicroVideo) {
            newType = 5;
        } else if (msgType == Method.MessageType.MessageType_Tip) {
            newType = 7;
        } else if (msgType == Method.MessageType.MessageType_NoticeFile) {
            newType = 9;
        } else if (msgType == Method.MessageType.MessageType_ThirdText) {
            newType = 10;
        } else if (msgType == Method.MessageType.MessageType_Merger) {
            newType = 11;
        } else if (msgType == Method.MessageType.MessageType_Signed) {
            newType = 59;
        }
        return newType;
    }
}
