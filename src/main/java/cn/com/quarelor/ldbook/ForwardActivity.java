/*
 * Lets the user pick contacts, groups or recent conversations, then acts on that choice according
 * to a mode string chosen in onCreate. It can forward one, several or a merged set of chat
 * messages, send a file shared in from another app, hand ids back to the caller, or create a group
 * and add, remove or mention its members. In forward mode a recent-conversation list is shown, and
 * each target goes through toForward: it stores a MessagePojo, builds a request with SendRequest,
 * hands the bytes to PushSDK on the app executor, and toSend closes the screen. Other modes load
 * contacts in loadPerson into a MyForwardAdapter, and the getIdList family reads the checked rows
 * back from sourcePojo. Each group request posts a 15-second timeout runnable on mHandler; the
 * matching EventBus subscriber removes it on success, and backClick and onDestroy clear any still
 * pending.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.MyForwardAdapter;
import cn.com.quarelor.ldbook.adapter.RecentAdapter;
import cn.com.quarelor.ldbook.adapter.SimpleDepartExpandableListAdapter;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.DelGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.event.GroupHeadImageEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleDepartItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity supplies its own title-bar items and handles taps on the contact ListView. Most
 * behaviour branches on the model field, so a new mode string needs matching cases in onCreate,
 * getLeft, getRight, the finish-button handler and onItemClick.
 */
public class ForwardActivity extends BaseActivity implements ConfigureTitleBar,
        AdapterView.OnItemClickListener
{

    /**
     * Used as a set of person ids; every value stored is true. It is filled from the "ids" extra
     * or from a group-info event. In "delete", "atperson" and "transfer" modes loadPerson keeps
     * only contacts found here. In the other checkable modes it drops them, so people passed in as
     * existing members cannot be picked again.
     */
    private Map<String, Boolean> idsMap = new HashMap<String, Boolean>();
    /**
     * Maps pid to display name. loadPerson fills it only when check is set, so it is empty for
     * single-choice lists. getPersonName and the notice-mode finish button read it to build the
     * comma-joined summary of the chosen people.
     */
    private Map<String, String> nameMaps = new HashMap<String, String>();
    /**
     * Set when a non-empty "pid" extra arrives with the "ids" array, or when a group-info event
     * arrives while that extra is present. The finish-button handler tests "delete", "pick" and
     * "atperson" first, so the add-members path is reached only outside those modes.
     */
    private boolean isAddModel;
    private ListSideBar listSideBar;
    private TextView fastPosition;
    /**
     * Path of a file to send, taken from an ACTION_SEND or ACTION_VIEW intent or from the
     * "imgPath" extra. Any non-empty value forces forward mode and sends a logged-out user to
     * login first. It also makes toForward open the send-file confirmation instead of building a
     * chat message.
     */
    private String imagePath = "";
    /**
     * When non-empty, forces forward mode and makes every selection go out through sendOAbroadcast
     * rather than as a chat message. The "my computer" entry is also left out of the recent list
     * in this case.
     */
    private String sendType = "";
    /**
     * An empty list passed as the last argument of every GroupMessage3 call here; nothing in this
     * class adds ids to it.
     */
    private Method.StrList userIds = new Method.StrList();
    /**
     * Ids of the messages being merged. They are joined with ";" at the end of the merged body.
     * The merged send paths in toForward only send when this list has at least one id.
     */
    private ArrayList<String> mergeMsgIds = new ArrayList<String>();
    /**
     * Set from the "multiforward" extra: each message in msgItems is sent separately. While it is
     * true, toSend skips its own success toast, so the caller shows a single toast after the loop.
     */
    private boolean isMultiForward;
    /**
     * Set when msgItems should be folded into one MergeMsgItem of type 11 that lists mergeMsgIds.
     * The confirmation handlers test isMultiForward first, so when both extras are set the multi
     * path runs.
     */
    private boolean mergeForward;
    private String mergedsender;
    private String mergedtalker;
    /**
     * Chat type of the merged source. With 0 the merged title is built from the names of the first
     * message's speaker and recipient. Any other value uses mergedtitle, or a fixed placeholder
     * when that is null. The number itself is also placed between "||" separators in the merged
     * body.
     */
    private int mergedtype;
    private String mergedtitle;
    /**
     * Messages for multi or merged forwarding. They are sorted in place by SortByTime before use.
     * Each multi-forward pass copies one of them into msgItem, because toForward reads only that
     * field.
     */
    private ArrayList<SimpleMsgItem> msgItems;
    /**
     * Created in onCreate with a 30-second timeout. It is used only for the "uploadGroup" post
     * that comes before a shared-file message to a group.
     */
    private AsyncHttpClient httpClient;
    /**
     * Row passed in the "user" extra. request() sends its pid as the group whose members are
     * fetched, so "atperson" mode launched without "ids" depends on this extra being present.
     */
    private TalkerRow target;
    private SimpleDepartExpandableListAdapter simpeDepartListAdapter;
    /**
     * Progress dialog for add, delete and transfer requests. Each retry replaces it with a new
     * instance, and the timeouts and success subscribers dismiss whichever instance the field
     * holds at that moment.
     */
    private Dialog waitDialog;
    /**
     * Progress dialog for group creation. It is dismissed by timeOut, by the create-success
     * subscriber on the UI thread, or by the create-failed subscriber.
     */
    private Dialog waitCreateDialog;
    /**
     * Main-thread handler created in onCreate; all four timeout runnables are posted on it. It
     * must exist before request(), addMembers or deleteMumbers run, and removeCallbacks on it is
     * what cancels a pending timeout.
     */
    private Handler mHandler;
    /**
     * Select-all toggle in the title bar. getRight's listener reads its current label to decide
     * whether the next click selects everyone or inverts the selection.
     */
    private Button rightBtn;
    /**
     * Future of the multipart upload started by FileManagerLoad. When it is cancelled, the
     * callback receives a CancellationException and shows the cancelled-upload toast instead of
     * the failure toast.
     */
    Future<String> uploading = null;

    /**
     * 创建群组超时
     */
    private Runnable timeOut = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs 15 seconds after a create-group request unless CreateGroupSuccessEvent or
            // CreateGroupFailedEvent has already removed it. It closes the progress dialog and
            // offers a retry through showloadfaileddialog.
            if (waitCreateDialog != null)
            {
                waitCreateDialog.dismiss();
            }
            showloadfaileddialog();

        }
    };

    /**
     * Shown when the group member fetch times out. Retrying calls request() again, which reposts
     * requestmembertimeOut, so the dialog can reappear after every failed attempt. Cancelling
     * returns RESULT_CANCELED to the caller and closes the screen.
     */
    private void showloadpersonfaileddialog()
    {
        new TwDialogBuilder(ForwardActivity.this)
                .setTitle("提示")
                .setMessage("加载失败，是否重试？")
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                request();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).create().show();
    }

    /**
     * Retry path for removing members after deletetimeOut fires. The ids are recomputed from the
     * rows checked now, a new DelGroupMember request is sent, and the timeout is re-armed, so each
     * retry restarts the full 15-second wait. Cancelling just finishes without setting a result.
     */
    private void showdeleteloadfaileddialog()
    {
        new TwDialogBuilder(ForwardActivity.this)
                .setTitle("提示")
                .setMessage("请求失败，是否重试？")
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                // A fresh dialog is stored in waitDialog so the next deletetimeOut
                                // or DelGroupMumberSuccessEvent dismisses this one, not the
                                // instance that was already closed.
                                waitDialog = new TwDialogBuilder(ForwardActivity.this)
                                        .setTitle("提示")
                                        .setMessage("正在提交中，请稍后！")
                                        .setRotate()
                                        .create();
                                waitDialog.show();
                                // Ids are read at retry time, so any checks changed since the
                                // first attempt are included in the resent request.
                                Method.StrList persons = getIdList();
                                byte[] bodyMsg = SendRequest.DelGroupMember(
                                        MyApp.getInstance()
                                                .getAccount()
                                                .getUserid(), groupId,
                                        persons);
                                PushSDK.getInstance().sendData(getApplication(),
                                        bodyMsg);
                                mHandler.postDelayed(deletetimeOut, 15 * 1000);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                finish();
                            }
                        }).create().show();
    }

    /**
     * 添加群成员超时
    */
    private Runnable addtimeOut = new Runnable()
    {
        @Override
        public void run()
        {
            // Fires 15 seconds after an add-members request unless the add success subscriber
            // removed it. The retry dialog it opens resends AddGroupMember2 with the current
            // selection.
            if (waitDialog != null)
            {
                waitDialog.dismiss();
            }
            showaddloadfaileddialog();

        }
    };
    /**
     * Fires 15 seconds after a remove-members request unless DelGroupMumberSuccessEvent removed
     * it. It dismisses the wait dialog and opens the delete retry dialog.
     */
    private Runnable deletetimeOut = new Runnable()
    {
        @Override
        public void run()
        {
            if (waitDialog != null)
            {
                waitDialog.dismiss();
            }
            showdeleteloadfaileddialog();

        }
    };
    /**
     * Armed by request() and removed by GetGroupInfoSuccessEvent. When it fires, it closes the
     * BaseActivity progress dialog and shows the reload prompt.
     */
    private Runnable requestmembertimeOut = new Runnable()
    {
        @Override
        public void run()
        {
            dismissProgressDialog();
            showloadpersonfaileddialog();
        }
    };
    /**
     * Retry path for adding members, mirroring the delete version. Ids come fresh from getIdList,
     * AddGroupMember2 is resent and addtimeOut is posted again. Cancelling finishes without
     * setting a result.
     */
    private void showaddloadfaileddialog()
    {
        new TwDialogBuilder(ForwardActivity.this)
                .setTitle("提示")
                .setMessage("请求失败，是否重试？")
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                waitDialog = new TwDialogBuilder(ForwardActivity.this)
                                        .setTitle("提示")
                                        .setMessage("正在提交中，请稍后！")
                                        .setRotate()
                                        .create();
                                waitDialog.show();
                                Method.StrList persons = getIdList();
                                byte[] bodyMsg = SendRequest.AddGroupMember2(
                                        MyApp.getInstance()
                                                .getAccount()
                                                .getUserid(), groupId,
                                        persons);
                                PushSDK.getInstance().sendData(getApplication(),
                                        bodyMsg);
                                mHandler.postDelayed(addtimeOut, 15 * 1000);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                finish();
                            }
                        }).create().show();
    }

    /**
     * Retry path for group creation. It reuses the name still held in inputView from the earlier
     * prompt, appends the current user to the member list and re-arms timeOut before sending.
     */
    private void showloadfaileddialog()
    {
        new TwDialogBuilder(ForwardActivity.this)
                .setTitle("提示")
                .setMessage("请求失败，是否重试？")
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                waitCreateDialog = new TwDialogBuilder(ForwardActivity.this)
                                        .setTitle("提示")
                                        .setMessage("正在提交中，请稍后！")
                                        .setRotate()
                                        .create();
                                waitCreateDialog.show();

                                Method.StrList persons = getIdList();
                                // The creator is appended because getIdList reads sourcePojo, and
                                // that query excludes the current user's pid. Without this line
                                // the new group would not list its creator.
                                persons.add(MyApp.getInstance()
                                        .getAccount()
                                        .getUserid());
                                // The timer starts before the request is handed to PushSDK, so the
                                // 15-second window covers the send itself as well as the server's
                                // answer.
                                mHandler.postDelayed(timeOut, 15 * 1000);
                                System.out.println("sendmsg.CreateGroup===");
                                byte[] groupBytes = SendRequest.CreateGroup(
                                        MyApp.getInstance()
                                                .getAccount()
                                                .getUserid(),
                                        inputView.getText().toString(),
                                        persons,
                                        Integer.parseInt(MyApp.getInstance()
                                                .getAccount()
                                                .getCid()));
                                PushSDK.getInstance().sendData(getApplication(),
                                        groupBytes);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                finish();
                            }
                        }).create().show();
    }

    /**
     * Back is intercepted only to cancel pending timeouts through backClick. The key event still
     * goes to the superclass afterwards, so normal back handling continues.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            backClick();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * All four timeout runnables are removed before finishing, so none of them can open a retry
     * dialog on a closing screen. removeCallbacks does nothing for a runnable that is not queued,
     * so calling it for all four is harmless.
     */
    private void backClick()
    {
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(addtimeOut);
        mHandler.removeCallbacks(deletetimeOut);
        mHandler.removeCallbacks(requestmembertimeOut);
        finish();
    }

    /**
     * Forward mode gets no back icon, because onResume shows a text cancel button in that mode.
     * Every other mode gets the back drawable.
     */
    @Override
    public BarItem getLeft()
    {
        if ("forward".equals(model))
        {
            return null;
        } else
        {
            BarItem barItem = new BarItem();
            barItem.drawable = R.drawable.back;
            return barItem;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The cancel text button is bound again on every resume in forward mode. It closes the
        // screen without setting a result and stands in for the back icon that getLeft leaves out.
        if ("forward".equals(model))
        {
            TextView cancelBtn = (TextView) findViewById(R.id.but_cancel);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(R.string.cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finish();
                }
            });
        }

    }

    @Override
    public String getBarTitle()
    {
        return "请选择联系人";
    }

    /**
     * The select-all button appears in every mode except "forward" and "messagesearch"; the latter
     * is single-choice. Its label drives the action: "全选" checks everyone and relabels the button,
     * and any other label calls checkNotCheckedPerson. The label goes back to "全选" only when that
     * leaves nothing checked. The finish button is then visible exactly when the checked count is
     * above zero.
     */
    @Override
    public BarItem getRight()
    {
        if (!"forward".equals(model) && !"messagesearch".equals(model))
        {
            BarItem barItem = new BarItem();
            barItem.drawable = -1;
            barItem.title = "全选";
            barItem.listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // adapter is assigned only when loadPerson's background query completes, so
                    // taps before then do nothing.
                    if (adapter != null)
                    {
                        if ("全选".equals(rightBtn.getText().toString()))
                        {
                            adapter.checkAllPerson();
                            rightBtn.setText("反选");
                        } else
                        {
                            adapter.checkNotCheckedPerson();
                            if (adapter.getCheckNum() == 0)
                            {
                                rightBtn.setText("全选");
                            }
                        }
                        if (adapter.getCheckNum() == 0)
                        {
                            finishButton.setVisibility(View.INVISIBLE);
                        } else
                        {
                            finishButton.setVisibility(View.VISIBLE);
                        }
                        // The info line always shows the adapter's checked count after the toggle,
                        // formatted through the has_check_contacts string.
                        hasText.setText(getString(R.string.has_check_contacts,
                                adapter.getCheckNum()));
                    }

                }
            };
            return barItem;
        }
        return null;
    }

    /**
     * Orders contacts by the upper-case first pinyin letter, then by Chinese collation of the full
     * name. For example, first letters "L" and "W" put the L contact first, while two "W" contacts
     * are ordered by cmp. Every item needs a non-null first letter beforehand, which loadPerson
     * sets before calling this.
     */
    public void sort(List<PersonPojo> items)
    {
        Comparator<PersonPojo> cp = new Comparator<PersonPojo>()
        {
            @Override
            public int compare(PersonPojo m1, PersonPojo m2)
            {

                // String compareTo compares UTF-16 code units, so a digit first letter sorts
                // before "A" and a letter above "Z" sorts after all Latin capitals.
                int flag = m1.getFirstLatter().compareTo(m2.getFirstLatter());
                if (flag == 0)
                {
                    // cmp is a Collator for Locale.CHINA, so names with the same initial follow
                    // Chinese collation rather than raw code-point order.
                    flag = cmp.compare(m1.getName(), m2.getName());
                }
                return flag;
            }
        };
        Collections.sort(items, cp);
    }

    /**
     * Loads the pickable contacts off the main thread and installs a new MyForwardAdapter when
     * done. Both branches query local PersonPojo rows for the current company and version,
     * excluding the user's own pid. Checkable mode then filters through idsMap, fills the pinyin
     * fields and nameMaps, sorts, and stores the result in sourcePojo. Single-choice mode only
     * sets first letters and sorts, and in forward mode prepends the user's groups.
     */
    private void loadPerson()
    {
        ExpandAsyncTask<Object, Void, List<PersonPojo>> queryTask = new ExpandAsyncTask<Object, Void, List<PersonPojo>>()
        {

            @Override
            protected List<PersonPojo> doInBackground(Object... objects)
            {
                List<PersonPojo> persons;
                if (check)
                {
                    persons = new Select().from(PersonPojo.class)
                            .where("pid!=? and cid=? and vid=? ",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid())
                            .orderBy("nick_name")
                            .execute();
                    // Iterating from the end lets remove(i) drop a row without shifting the rows
                    // still to be visited. In these modes only people found in idsMap, the group's
                    // current members, stay in the list for removal or mention.
                    if ("delete".equals(model) || "atperson".equals(model))
                    {
                        for (int i = persons.size() - 1; i >= 0; i--)
                        {
                            PersonPojo pojo = persons.get(i);
                            if (idsMap.containsKey(pojo.getPid()))
                            {
                                // 添加拼音的信息
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
                                // The index letter is the first character of the full pinyin,
                                // upper-cased. A name whose pinyin comes back empty makes
                                // substring(0, 1) throw StringIndexOutOfBoundsException.
                                pojo.setFirstLatter(pojo.getAllLatter()
                                        .substring(0, 1)
                                        .toUpperCase());
                                nameMaps.put(pojo.getPid(), pojo.getName());
                            } else
                            {
                                persons.remove(i);
                            }
                        }
                    } else if ("transfer".equals(model))
                    {
                        // Ownership transfer uses the same rule and keeps only current members.
                        // The new owner is then chosen by a single tap in onItemClick, not with
                        // the finish button.
                        for (int i = persons.size() - 1; i >= 0; i--)
                        {
                            PersonPojo pojo = persons.get(i);
                            if (idsMap.containsKey(pojo.getPid()))
                            {
                                // 添加拼音的信息
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
                                pojo.setFirstLatter(pojo.getAllLatter()
                                        .substring(0, 1)
                                        .toUpperCase());
                                nameMaps.put(pojo.getPid(), pojo.getName());
                            } else
                            {
                                persons.remove(i);
                            }
                        }
                    } else
                    {
                        // Other checkable modes, such as creating a group, adding members or
                        // picking, list everyone not already in idsMap. People passed in as
                        // existing members therefore cannot be chosen twice.
                        for (int i = persons.size() - 1; i >= 0; i--)
                        {
                            PersonPojo pojo = persons.get(i);
                            if (idsMap.containsKey(pojo.getPid()))
                            {
                                persons.remove(i);
                            } else
                            {
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
                                pojo.setFirstLatter(pojo.getAllLatter()
                                        .substring(0, 1)
                                        .toUpperCase());
                            }
                            // This put runs for every queried contact, including those just
                            // removed from the list, so nameMaps also covers people who are not
                            // shown.
                            nameMaps.put(pojo.getPid(), pojo.getName());
                        }
                    }
                    // sourcePojo holds the filtered list. The getIdList family and
                    // searchCheckPerson read from it, and search results are always subsets of it.
                    sort(persons);
                    sourcePojo = persons;
                } else
                {
                    // Single-choice branch: no idsMap filtering, and only the first letter is set
                    // here, not the full pinyin. sourcePojo is not assigned in this branch, so it
                    // keeps whatever value it already had.
                    persons = new Select().from(PersonPojo.class)
                            .where("(pid!=?) and cid=? and vid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid())
                            .orderBy("nick_name")
                            .execute();
                    for (PersonPojo pojo : persons)
                    {
                        pojo.setFirstLatter(UtilsHelper.getFullSpell(pojo.getName())
                                .substring(0, 1)
                                .toUpperCase());
                    }
                    sort(persons);

                    // In forward mode the user's groups (channels whose mid is the user id) become
                    // pseudo-contacts flagged as channels, with "群" as their index letter. Each is
                    // inserted at index 0 after sorting, so they sit above all people in reverse
                    // cname order: groups A, B, C end up as C, B, A.
                    if ("forward".equals(model))
                    {
                        List<ChannelPojo> channles = new Select().from(
                                ChannelPojo.class)
                                .where("mid=?",
                                        MyApp.getInstance().getAccount().getUserid())
                                .orderBy("cname")
                                .execute();
                        for (ChannelPojo channel : channles)
                        {
                            PersonPojo personPojo = new PersonPojo();
                            personPojo.setFirstLatter("群");
                            personPojo.setAllLatter(UtilsHelper.getFullSpell(channel.getChannelName()));
                            personPojo.setName(channel.getChannelName());
                            personPojo.setPid(channel.getChannelId());
                            personPojo.setChannel(true);
                            personPojo.setIcon(channel.getIcon());
                            persons.add(0, personPojo);
                        }
                    }
                }

                return persons;
            }

            @Override
            protected void onPostExecute(List<PersonPojo> personPojos)
            {
                // A new adapter is built on every load, so reloading after a group-info event
                // discards earlier check marks along with the adapter's checked count.
                adapter = new MyForwardAdapter(ForwardActivity.this, check);
                adapter.addAll(personPojos);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };
        queryTask.executeExpand();
    }

    /**
     * Builds the group-name prompt without showing it. It replaces inputView with the dialog's
     * edit field, which the create listener and showloadfaileddialog later read. The field starts
     * empty with the cursor at its end, and the negative button only hides the soft keyboard.
     */
    public Dialog modifyNameDialog(Context context, String title, String name,
            DialogInterface.OnClickListener listener)
    {
        TwDialogBuilder dialog = new TwDialogBuilder(context).setTitle(title)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                // 隐藏键盘
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(inputView.getWindowToken(),
                                        0);
                            }
                        })
                .setPositiveButton(R.string.create, listener);
        // inputView is reassigned here, so the bare EditText made in onCreate is no longer
        // referenced once the prompt has been built.
        inputView = dialog.setEditView("");
        inputView.setSelection(inputView.getText().length());
        return dialog.create();
    }

    private ListView listView;
    private TextView hasText;
    private Button finishButton;
    private EditText searchText;
    private ImageView iv_clear;
    private List<PersonPojo> sourcePojo, recentPojo;
    private String groupId;
    private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
    private MyForwardAdapter adapter;
    private RecentAdapter recentAdapter;
    private EditText inputView;
    private boolean check;
    private String model;
    private SimpleMsgItem msgItem;

    /**
     * Click handler for views tagged with a SimpleDepartItem. In forward mode it asks for
     * confirmation and forwards to that item's pid as a person, never as a channel. Otherwise it
     * toggles the item's check through simpeDepartListAdapter and updates the finish button,
     * counter text and select-all label, as onItemClick does for contacts.
     */
    private View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            final SimpleDepartItem simpleItem = (SimpleDepartItem) view.getTag();
            if ("forward".equals(model))
            {
                new TwDialogBuilder(ForwardActivity.this).setTitle(R.string.attention)
                        .setMessage("是否转发？")
                        .setPositiveButton(R.string.forward,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i)
                                    {
                                        // Connectivity is tested when the forward button is
                                        // pressed, so a connection lost while the dialog was open
                                        // is reported instead of attempting the send.
                                        if (!UtilsHelper.haveInternet())
                                        {
                                            ToastUtil.showMessage(ForwardActivity.this,
                                                    R.string.network_not_available);
                                        } else
                                        {
                                            toForward(simpleItem.getPid(),
                                                    true, false, "");
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, null).create().show();
            } else
            {
                if (simpleItem.isChecked())
                {
                    simpleItem.setChecked(false);
                    simpeDepartListAdapter.reduceCheckNum();
                } else
                {
                    simpleItem.setChecked(true);
                    simpeDepartListAdapter.addCheckNum();
                }
                simpeDepartListAdapter.notifyDataSetChanged();
                if (simpeDepartListAdapter.getCheckNum() == 0)
                {
                    finishButton.setVisibility(View.INVISIBLE);
                    hasText.setText(R.string.check_contacts);
                    rightBtn.setText("全选");
                } else
                {
                    if (finishButton.getVisibility() != View.VISIBLE)
                    {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    hasText.setText(getString(R.string.has_check_contacts,
                            simpeDepartListAdapter.getCheckNum()));
                    rightBtn.setText("反选");
                }
            }
        }
    };

    /**
     * Unregistering stops the subscriber methods from running against a destroyed screen. The
     * pending timeouts are removed for the same reason.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timeOut != null || addtimeOut != null || deletetimeOut != null || requestmembertimeOut!= null)
        {
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(addtimeOut);
            mHandler.removeCallbacks(deletetimeOut);
            mHandler.removeCallbacks(requestmembertimeOut);
        }
    }

    /**
     * Broadcasts the chosen ids to the OA handler and closes; used when sendType is set and the
     * targets come back from ChoosePersonActivity.
     */
    private void goToOAForward(boolean isGroup, ArrayList<String> ids,
            String groupname)
    {
        sendOAbroadcast(ids, isGroup, groupname);
        finish();
    }

    /**
     * Clears cached contacts and other IM data, then opens LoginActivity with the pending file
     * path so the share can continue after login. On API 16 and later, finishAffinity closes this
     * task's activities; older versions use the NEW_TASK and CLEAR_TASK flags instead.
     */
    private void goToLogin()
    {
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);// 创建Intent对象;
        if (Build.VERSION.SDK_INT >= 16)
        {
            finishAffinity();
        } else
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);// 跳转后关闭所有activity;
            finish();
        }
        intent.putExtra("imgPath", imagePath);
        startActivity(intent);
    }

    /**
     * Setup runs in a fixed order: register on EventBus, resolve any shared file, check login,
     * choose the mode, then build the views for that mode. The mode must be known before the view
     * branches below. Every early return leaves the screen finishing, and onDestroy still
     * unregisters from EventBus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registering first means group events that arrive while the member list is being fetched
        // are delivered to this instance.
        EventBus.getDefault().register(this);
        setContentView(R.layout.forward);
        Intent intent = getIntent();
        mHandler = new Handler();
        // Read for every launch. It is null when the screen is reached from another app without
        // this extra, and request() then has no group to ask about.
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        // 其他app 跳转过来时
        if (intent != null && intent.getAction() != null
                && (intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction()
                        .equals(Intent.ACTION_VIEW)))
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null)
                {
                    if (uri.toString().startsWith("content://"))
                    {
                        imagePath = DateUtil.getPath(this, uri);
                    } else
                    {
                        imagePath = uri.toString().replaceFirst("file:///", "");
                    }
                }
            }
            // Intents that carry the file as data rather than as EXTRA_STREAM are handled here
            // with the same prefix stripping.
            if (TextUtils.isEmpty(imagePath))
            {
                if (intent.getData() != null)
                {
                    imagePath = intent.getData()
                            .toString()
                            .replaceFirst("file:///", "");
                }
            }
            // A share intent that yields no path at all closes the screen at once, with a
            // not-found toast.
            if (TextUtils.isEmpty(imagePath))
            {
                Toast.makeText(this, "对不起，未找到该资源文件!", Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }
        }
        // An explicit "imgPath" extra wins over anything read from the share intent. goToLogin and
        // the logged-out branch below send the path under this same key.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("imgPath")))
        {
            imagePath = getIntent().getStringExtra("imgPath");
        }
        // Paths that resolve inside the app's own data directory are refused with the same
        // not-found toast, and the screen closes before any send can start.
        if (!TextUtils.isEmpty(imagePath) && isAppPrivateFile(imagePath))
        {
            Toast.makeText(this, "对不起，未找到该资源文件!", Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("sendType")))
        {
            sendType = getIntent().getStringExtra("sendType");
        }

        // Login state is checked only on the file-sharing path; other launches come from inside
        // the app while logged in.
        if (!TextUtils.isEmpty(imagePath))
        {
            SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE",
                    Context.MODE_PRIVATE);
            // 已退出登录
            if (MyApp.getInstance().isLoginOut())
            {
                // 异地登陆
                if (sharedPreferences.getBoolean("isKick", false))
                {
                    // Kicked by a login elsewhere: the stored account keys are removed and isKick
                    // is reset before the dialog appears. commit writes synchronously, so the
                    // notice does not show again on the next launch. The dialog cannot be
                    // cancelled and leads to goToLogin.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("uid");
                    editor.remove("urealname");
                    editor.remove("csid");
                    editor.remove("version_id");
                    editor.putBoolean("isKick", false);
                    editor.commit();

                    MyApp.getInstance().setLoginOut(true);

                    new TwDialogBuilder(this).setTitle(R.string.attention)
                            .setMessage(R.string.kicked)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which)
                                        {
                                            goToLogin();
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                    return;
                } else
                {
                    // Plain logged-out case: go straight to LoginActivity carrying the file path,
                    // then finish this screen with the slide-left transition.
                    Intent intentlogin = new Intent(this, LoginActivity.class);
                    intentlogin.putExtra("imgPath", imagePath);
                    startActivity(intentlogin);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    return;
                }
            }
            if (TextUtils.isEmpty(getIntent().getStringExtra("imgPath")))
            {
                Log.e("ForwardActivity", "1111");
            }
        }

        if (!TextUtils.isEmpty(imagePath))
        {
            model = "forward";
        }
        // A non-empty sendType or shared file path selects forward mode; otherwise the mode comes
        // from the "model" extra.
        if (!TextUtils.isEmpty(sendType))
        {
            model = "forward";
        } else if (TextUtils.isEmpty(imagePath))
        {
            // Without a "model" extra, model is null. Every mode test compares a literal against
            // it, so a null model takes the generic picker branch and returns ids through the
            // final else of the finish button.
            model = getIntent().getStringExtra("model");
        }
        // With no network the screen finishes before any view is bound. The rest of setup sits
        // inside the else, so nothing below runs.
        if (!UtilsHelper.haveInternet())
        {
            ToastUtil.showMessage(this, R.string.network_not_available);
            finish();
        } else
        {
            // "ids" carries people to include or exclude (see idsMap). In "atperson" mode without
            // it, the group's members are fetched. Meanwhile loadPerson runs below with an empty
            // idsMap and shows nothing until GetGroupInfoSuccessEvent refills the map and reloads.
            String[] ids = getIntent().getStringArrayExtra("ids");
            if (ids != null)
            {
                groupId = getIntent().getStringExtra("pid");
                if (!TextUtils.isEmpty(groupId))
                {
                    isAddModel = true;
                }
                for (int i = 0; i < ids.length; i++)
                {
                    idsMap.put(ids[i], true);
                }
            } else if ("atperson".equals(model) && ids == null)
            {
                // 获取群成员
                request();
            }

            httpClient = new AsyncHttpClient();
            // Group file uploads give up after 30 seconds, and the failure callback then shows its
            // retry toast.
            httpClient.setTimeout(30 * 1000);
            listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
            listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
            fastPosition = (TextView) findViewById(R.id.fast_position);
            // The contact list uses the platform list id; taps on its rows reach onItemClick.
            listView = (ListView) findViewById(android.R.id.list);
            listView.setOnItemClickListener(this);
            // False时，值允许单选
            check = getIntent().getBooleanExtra("checked", true);
            // The multi and merge flags and the merged-source details are read in every mode, but
            // only the forward paths act on them.
            isMultiForward = getIntent().getBooleanExtra("multiforward", false);

            mergeForward = getIntent().getBooleanExtra("mergeforward", false);
            mergedsender = getIntent().getStringExtra("messagessender");
            mergedtalker = getIntent().getStringExtra("messagestalker");
            mergedtype = getIntent().getIntExtra("messagechattype", 0);
            mergedtitle = getIntent().getStringExtra("messagetitle");

            hasText = (TextView) findViewById(R.id.text_info);
            rightBtn = (Button) findViewById(R.id.btn_right);
            // Forward mode takes its payload from one of three extras: "messages" for
            // multi-forward, "messagesid" plus "messages" for a merge, otherwise a single "msg".
            // That single item may be a SimpleMsgItem or a NoticeMsg. The contact frame is hidden
            // because forward mode uses the pager list built further down.
            if ("forward".equals(model))
            {
                if (isMultiForward)
                {
                    msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
                } else if (mergeForward)
                {
                    mergeMsgIds = (ArrayList<String>) getIntent().getSerializableExtra("messagesid");
                    msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
                } else
                {
                    Serializable msg = getIntent().getSerializableExtra("msg");
                    if (msg != null)
                    {
                        if (msg instanceof SimpleMsgItem)
                        {
                            msgItem = (SimpleMsgItem) msg;
                        } else
                        {
                            // Anything other than a SimpleMsgItem is cast to NoticeMsg, so any
                            // other Serializable type in "msg" throws ClassCastException here.
                            msgItem = notice2Simple((NoticeMsg) msg);
                        }
                    }
                }
                findViewById(R.id.frame).setVisibility(View.GONE);
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);
            } else if ("notice".equals(model))
            {
                // Notice mode: search is hidden, and the finish button opens PublicNoticeActivity
                // with the chosen people packed into a NoticeList.
                findViewById(R.id.rela_search).setVisibility(View.GONE);
                msgItem = (SimpleMsgItem) getIntent().getSerializableExtra("msg");
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);
                // Builds the notice target list from the checked contacts: all ids go into a JSON
                // array, and names are shown for the first four with "..." once there are more
                // than four.
                finishButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Method.StrList targets = getIdList();
                        NoticeList noticeList = new NoticeList();
                        Intent intent = new Intent(ForwardActivity.this,
                                PublicNoticeActivity.class);
                        String names = "";
                        JSONArray jsonArray = new JSONArray();
                        try
                        {
                            for (int i = 0; i < targets.size(); i++)
                            {
                                jsonArray.put(i, targets.get(i));
                                if (i < 4)
                                {
                                    if (names.length() == 0)
                                    {
                                        names = nameMaps.get(targets.get(i));
                                    } else
                                    {
                                        names += "," + nameMaps.get(targets.get(i));
                                    }
                                }
                            }
                            if (targets.size() > 4)
                            {
                                names += "...";
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                        // The ids go out as a JSON array string; for example, ids 12 and 34 give
                        // ["12","34"]. The list's owner pid is the current user.
                        noticeList.setTids(jsonArray.toString());
                        noticeList.setPid(MyApp.getInstance()
                                .getAccount()
                                .getUserid());
                        noticeList.setPersonNames(names);
                        intent.putExtra("tid", noticeList);
                        startActivity(intent);
                        ForwardActivity.this.finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });
            } else if ("messagesearch".equals(model))
            {
                // Message-search mode is single-choice, because onItemClick clears earlier picks.
                // getPid returns the one checked pid as the "targets" result with RESULT_OK.
                findViewById(R.id.rela_search).setVisibility(View.GONE);
                msgItem = (SimpleMsgItem) getIntent().getSerializableExtra("msg");
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);
                finishButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("targets", getPid());
                        setResult(RESULT_OK, intent);
                        ForwardActivity.this.finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });
            } else
            {
                // Generic mode, covering delete, pick, atperson, add, createGroup and plain id
                // selection. A bare EditText is created so inputView is non-null, which
                // CreateGroupSuccessEvent tests, until modifyNameDialog replaces it.
                findViewById(R.id.rela_search).setVisibility(View.GONE);
                inputView = new EditText(this);
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);
                finishButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {

                        // Cases are tested in this order, so a "delete", "pick" or "atperson"
                        // launch never reaches addMembers, even when isAddModel is set.
                        if ("delete".equals(model))
                        {
                            new TwDialogBuilder(ForwardActivity.this).setTitle(R.string.attention)
                                    .setMessage("确认删除吗？")
                                    .setNegativeButton(R.string.cancel,
                                            null)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    deleteMumbers();
                                                }
                                            })
                                    .create()
                                    .show();
                        } else if ("pick".equals(model))
                        {
                            // Pick mode returns pids as integers. A pid that is not a decimal
                            // number makes findCheckedPersons throw NumberFormatException.
                            ArrayList<Integer> persons = findCheckedPersons();
                            Intent intnet = new Intent();
                            intnet.putIntegerArrayListExtra("ids", persons);
                            setResult(RESULT_FIRST_USER, intnet);
                            finish();
                        } else if ("atperson".equals(model))
                        {
                            // Ids and names come from two separate passes over sourcePojo in the
                            // same order, so index n of "personids" matches index n of "names".
                            ArrayList<String> personsid = getPersonsList();
                            ArrayList<String> names = findCheckPersonsName();
                            Intent intnet = new Intent();
                            intnet.putStringArrayListExtra("personids",
                                    personsid);
                            intnet.putStringArrayListExtra("names", names);
                            setResult(RESULT_FIRST_USER, intnet);
                            finish();
                        } else if (isAddModel)
                        {
                            addMembers();
                        } else if ("createGroup".equals(model))
                        {
                            // Group name rules: a name that is blank after trimming is refused,
                            // and so is one longer than 10 characters, counted before trimming. A
                            // lost connection is reported as well. Only when all three checks pass
                            // is the wait dialog shown and the request sent.
                            modifyNameDialog(ForwardActivity.this,
                                    "请输入群组的名称",
                                    "",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i)
                                        {
                                            if (TextUtils.isEmpty(inputView.getText()
                                                    .toString()
                                                    .trim()))
                                            {
                                                Toast.makeText(ForwardActivity.this,
                                                        "请输入组名", Toast.LENGTH_SHORT)
                                                        .show();
                                            } else if (inputView.getText()
                                                    .toString()
                                                    .length() > 10)
                                            {
                                                Toast.makeText(ForwardActivity.this,
                                                        "群组名不能超过10个字符!",
                                                        Toast.LENGTH_SHORT).show();
                                            } else if (!UtilsHelper.haveInternet())
                                            {
                                                ToastUtil.showMessage(ForwardActivity.this,
                                                        R.string.network_not_available);
                                            } else
                                            {
                                                waitCreateDialog = new TwDialogBuilder(ForwardActivity.this).setTitle("提示")
                                                        .setMessage("正在提交中，请稍后！")
                                                        .setRotate()
                                                        .create();
                                                waitCreateDialog.show();
                                                // The creator is appended to the member list, as in
                                                // the retry path, since sourcePojo never contains
                                                // the user's own pid.
                                                Method.StrList persons = getIdList();
                                                persons.add(MyApp.getInstance()
                                                        .getAccount()
                                                        .getUserid());
                                                // The 15-second timeout is posted before the request
                                                // is sent; the create-success or create-failed
                                                // subscriber removes it.
                                                mHandler.postDelayed(timeOut,
                                                        15 * 1000);

                                                System.out.println("sendmsg.CreateGroup===111");
                                                byte[] groupBytes = SendRequest.CreateGroup(
                                                        MyApp.getInstance()
                                                                .getAccount()
                                                                .getUserid(),
                                                        inputView.getText()
                                                                .toString(),
                                                        persons,
                                                        Integer.parseInt(MyApp.getInstance()
                                                                .getAccount()
                                                                .getCid()));
                                                PushSDK.getInstance()
                                                        .sendData(getApplication(),
                                                                groupBytes);
                                            }
                                        }
                                    }).show();
                        } else
                        {
                            // Any other mode returns the checked pids under "ids" with
                            // RESULT_FIRST_USER.
                            Intent intent2 = new Intent();
                            ArrayList<String> persons = getPersonsList();
                            intent2.putStringArrayListExtra("ids", persons);
                            setResult(RESULT_FIRST_USER, intent2);
                            finish();
                        }

                    }
                });
            }
            // Non-forward modes load contacts, and the search row is shown only for multi-select
            // lists.
            if (!"forward".equals(model))
            {
                if (check)
                {
                    findViewById(R.id.rela_search).setVisibility(View.VISIBLE);
                }
                loadPerson();
            } else
            {
                // Forward mode hides the contact list and shows a pager that holds recent
                // conversations instead.
                findViewById(R.id.main).setVisibility(View.GONE);
                ListView lv = (ListView) findViewById(R.id.listview);
                // 添加最近联系人
                findViewById(R.id.pager).setVisibility(View.VISIBLE);
                // The more-contacts button opens ChoosePersonActivity in multi-select mode. Its
                // result arrives in onActivityResult, which ignores the request code and checks
                // only the result code.
                findViewById(R.id.button3).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // 选择联系人转发
                        Intent intent = new Intent(ForwardActivity.this,
                                ChoosePersonActivity.class);
                        intent.putExtra("checked", true);
                        startActivityForResult(intent, 3039);
                    }
                });
                // initPerson runs synchronously on the main thread, so sourcePojo holds every
                // contact with full pinyin before the search box can filter it.
                initPerson();

                // Recent conversations are listed without the user's own conversation. Iteration
                // runs backwards so that each remove(i) does not disturb rows still to be checked.
                List<PersonPojo> rows = ConversationPojo.queryLastChatMsg(String.valueOf(MyApp.getInstance()
                        .getAccount()
                        .getUserid()));
                for (int i = rows.size() - 1; i >= 0; i--)
                {
                    if (rows.get(i)
                            .getPid()
                            .equals(MyApp.getInstance().getAccount().getUserid()))
                    {
                        rows.remove(i);
                    }
                }

                if (TextUtils.isEmpty(sendType))
                {
                    // 我的电脑
                    PersonPojo MydevicepersonPojo = new PersonPojo();
                    // A "my computer" entry carrying the user's own pid is placed first. toForward
                    // recognises that pid and sends a device message from the Android terminal to
                    // the PC terminal instead of a user message.
                    MydevicepersonPojo.setFirstLatter(getResources().getString(R.string.mydevice));
                    MydevicepersonPojo.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.mycomputer)));
                    MydevicepersonPojo.setName(getResources().getString(R.string.mycomputer));
                    MydevicepersonPojo.setChannel(false);
                    MydevicepersonPojo.setOnlineFlag(true);
                    MydevicepersonPojo.setPid(MyApp.getInstance()
                            .getAccount()
                            .getUserid());
                    rows.add(0, MydevicepersonPojo);
                }

                // recentPojo keeps the full recent list so that clearing the search box can
                // restore it.
                recentPojo = rows;
                recentAdapter = new RecentAdapter(this);
                recentAdapter.addAll(rows);
                lv.setAdapter(recentAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id)
                    {
                        final PersonPojo pojo = (PersonPojo) parent.getItemAtPosition(position);
                        // With a shared file or an OA sendType, the tap goes straight to
                        // toForward, which shows its own confirmation for files. Only chat-message
                        // forwarding gets the dialog below.
                        if (!TextUtils.isEmpty(imagePath))
                        {
                            toForward(pojo.getPid(), true, pojo.isChannel(),
                                    pojo.getName());
                        } else if (!TextUtils.isEmpty(sendType))
                        {
                            toForward(pojo.getPid(), true, pojo.isChannel(),
                                    pojo.getName());
                        } else
                        {
                            new TwDialogBuilder(ForwardActivity.this).setTitle("转发")
                                    .setMessage(getMessageContent(pojo))
                                    .setPositiveButton(R.string.forward,
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialogInterface,
                                                        int i)
                                                {
                                                    // Multi-forward sends each message separately, in
                                                    // ascending id order. msgItem is overwritten on each
                                                    // pass because toForward reads that field. Each
                                                    // toForward ends in toSend, which finishes the
                                                    // screen; one toast is shown here since toSend skips
                                                    // it while isMultiForward is true.
                                                    if (isMultiForward)
                                                    {
                                                        if (msgItems != null
                                                                && msgItems.size() > 0)
                                                        {
                                                            Collections.sort(msgItems,
                                                                    new SortByTime());

                                                            for (int i1 = 0; i1 < msgItems.size(); i1++)
                                                            {
                                                                msgItem = msgItems.get(i1);
                                                                toForward(pojo.getPid(),
                                                                        true,
                                                                        pojo.isChannel(),
                                                                        pojo.getName());
                                                            }

                                                            if (isMultiForward)
                                                            {
                                                                Toast.makeText(ForwardActivity.this,
                                                                        "转发成功",
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    } else if (mergeForward)
                                                    {
                                                        // A merge builds one body of the form
                                                        // "title||type||ids". For example, mergedtype 1 with
                                                        // title "T" and ids a, b gives "[T]聊天记录||1||a;b".
                                                        // With type 0 the title comes from the cached names
                                                        // of the first message's speaker and recipient;
                                                        // either name is empty when not in IMCache.
                                                        if (msgItems != null
                                                                && msgItems.size() > 0)
                                                        {
                                                            Collections.sort(msgItems,
                                                                    new SortByTime());
                                                            String msgcontent = null;
                                                            String msgids = null;
                                                            System.out.println("msgItems.size() ===: "
                                                                    + msgItems.size());
                                                            if (mergedtype == 0)
                                                            {
                                                                if (msgItems != null
                                                                        && msgItems.size() > 0)
                                                                {
                                                                    String name0 = "";
                                                                    String name1 = "";
                                                                    if (IMCache.getInstance()
                                                                            .getPersonsCache()
                                                                            .containsKey(msgItems.get(0)
                                                                                    .getSpeckId()))
                                                                    {
                                                                        name0 = IMCache.getInstance()
                                                                                .getPersonsCache()
                                                                                .get(msgItems.get(0)
                                                                                        .getSpeckId())
                                                                                .getName();
                                                                    }
                                                                    if (IMCache.getInstance()
                                                                            .getPersonsCache()
                                                                            .containsKey(msgItems.get(0)
                                                                                    .getSendTo()))
                                                                    {
                                                                        name1 = IMCache.getInstance()
                                                                                .getPersonsCache()
                                                                                .get(msgItems.get(0)
                                                                                        .getSendTo())
                                                                                .getName();
                                                                    }
                                                                    msgcontent = name0
                                                                            + "和"
                                                                            + name1
                                                                            + "聊天记录"
                                                                            + "||"
                                                                            + mergedtype
                                                                            + "||";
                                                                }

                                                            } else
                                                            {
                                                                if (mergedtitle != null)
                                                                {
                                                                    msgcontent = "["
                                                                            + mergedtitle
                                                                            + "]"
                                                                            + "聊天记录"
                                                                            + "||"
                                                                            + mergedtype
                                                                            + "||";
                                                                } else
                                                                {
                                                                    msgcontent = "["
                                                                            + "未知"
                                                                            + "]"
                                                                            + "聊天记录"
                                                                            + "||"
                                                                            + mergedtype
                                                                            + "||";
                                                                }

                                                            }
                                                            if (mergeMsgIds != null
                                                                    && mergeMsgIds.size() > 0)
                                                            {
                                                                // Ids are joined with ";" in list order, with the
                                                                // first id starting the string.
                                                                for (int i2 = 0; i2 < mergeMsgIds.size(); i2++)
                                                                {
                                                                    if (i2 == 0)
                                                                    {
                                                                        msgids = mergeMsgIds.get(0)
                                                                                .toString();
                                                                    } else
                                                                    {
                                                                        msgids += ";"
                                                                                + mergeMsgIds.get(i2)
                                                                                        .toString();
                                                                    }
                                                                }
                                                            }
                                                            msgcontent += msgids;

                                                            // Type 11 is what sends this item into the merge
                                                            // branch of toForward.
                                                            MergeMsgItem mergeMsgItem = new MergeMsgItem();
                                                            mergeMsgItem.setType(11);
                                                            mergeMsgItem.setMsg(msgcontent);
                                                            msgItem = mergeMsgItem;
                                                            toForward(pojo.getPid(),
                                                                    true,
                                                                    pojo.isChannel(),
                                                                    pojo.getName());
                                                            if (isMultiForward)
                                                            {
                                                                Toast.makeText(ForwardActivity.this,
                                                                        "转发成功",
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                    } else
                                                    {
                                                        toForward(pojo.getPid(),
                                                                true,
                                                                pojo.isChannel(),
                                                                pojo.getName());
                                                    }

                                                }
                                            })
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener()
                                            {
                                                // Cancelling this confirmation closes the whole
                                                // screen, not just the dialog.
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialogInterface,
                                                        int i)
                                                {
                                                    finish();
                                                }
                                            })
                                    .create()
                                    .show();
                        }
                    }
                });
            }
            // The search box is wired in every mode. Forward mode filters the recent list,
            // checkable modes filter the contact list, and single-choice non-forward modes ignore
            // typing.
            searchText = (EditText) findViewById(R.id.cit_search);
            searchText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence charSequence, int i,
                        int i1, int i2)
                {

                }

                @Override
                public void beforeTextChanged(CharSequence charSequence,
                        int i, int i1, int i2)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // 最近通讯录搜索
                    if ("forward".equals(model))
                    {
                        // The forward search matches against sourcePojo, all contacts from
                        // initPerson, so results can include people with no recent conversation.
                        // An empty box puts recentPojo back.
                        if (!TextUtils.isEmpty(searchText.getText()))
                        {
                            searchPerson(searchText.getText().toString());
                            iv_clear.setVisibility(View.VISIBLE);
                        } else
                        {
                            iv_clear.setVisibility(View.GONE);
                            recentAdapter.addAll(recentPojo);
                            recentAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // sourcePojo is null until loadPerson's query finishes, so typing before then
                    // only toggles the clear icon.
                    if (check)
                    {
                        if (!TextUtils.isEmpty(searchText.getText()))
                        {
                            if (sourcePojo != null)
                            {
                                searchCheckPerson(searchText.getText().toString());
                            }
                            iv_clear.setVisibility(View.VISIBLE);
                        } else
                        {
                            iv_clear.setVisibility(View.GONE);
                            if (sourcePojo != null)
                            {
                                // Clearing the text restores the full filtered list. The same
                                // PersonPojo objects are reused, so check marks made during a
                                // search survive.
                                adapter.addAll(sourcePojo);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return;
                }
            });
            // The empty catch covers the case where no view has focus, when getCurrentFocus
            // returns null.
            iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
            iv_clear.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    searchText.setText("");
                    try
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
                    } catch (Exception e)
                    {

                    }

                }
            });
            iv_clear.setVisibility(View.GONE);
        }
    }

    /**
     * Filters sourcePojo off the main thread. A contact matches when its name contains the text,
     * or when its full pinyin starts with the text, ignoring case; for example, "ab" matches a
     * contact whose pinyin is "abcd". The results replace the recent adapter's content, and every
     * contact needs allLatter set, which initPerson does.
     */
    private void searchPerson(final String name)
    {
        ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>()
        {
            @Override
            protected List<PersonPojo> doInBackground(Object... objects)
            {
                List<PersonPojo> persons = new ArrayList<>();
                for (PersonPojo pojo : sourcePojo)
                {
                    if (pojo.getName().contains(name))
                    {
                        persons.add(pojo);
                    } else if (pojo.getAllLatter()
                            .toLowerCase()
                            .startsWith(name.toLowerCase()))
                    {
                        persons.add(pojo);
                    }
                }
                return persons;
            }

            @Override
            protected void onPostExecute(List personPojos)
            {
                recentAdapter.addAll(personPojos);
                recentAdapter.notifyDataSetChanged();
            }
        };
        queryTask.executeExpand();
    }

    /**
     * Same matching against sourcePojo, for checkable lists. Any exception ends the loop and
     * returns the matches found so far instead of failing the task. Results replace the contact
     * adapter's content and keep each row's check flag, since the same objects are reused.
     */
    private void searchCheckPerson(final String name)
    {
        ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>()
        {
            @Override
            protected List<PersonPojo> doInBackground(Object... objects)
            {
                List<PersonPojo> persons = new ArrayList<>();
                try
                {
                    for (PersonPojo pojo : sourcePojo)
                    {
                        if (pojo.getName().contains(name))
                        {
                            persons.add(pojo);
                        } else if (pojo.getAllLatter()
                                .toLowerCase()
                                .startsWith(name.toLowerCase()))
                        {
                            persons.add(pojo);
                        }
                    }
                } catch (Exception e)
                {

                }

                return persons;
            }

            @Override
            protected void onPostExecute(List personPojos)
            {
                adapter.addAll(personPojos);
                adapter.notifyDataSetChanged();
            }
        };
        queryTask.executeExpand();
    }
    /**
     * Loads every contact except the user for the current company and version, and fills their
     * full pinyin. It runs on the calling thread.
     */
    private void initPerson()
    {
        sourcePojo = new Select().from(PersonPojo.class)
                .where("(pid!=?) and cid=? and vid=?",
                        MyApp.getInstance().getAccount().getUserid(),
                        MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid())
                .orderBy("nick_name")
                .execute();
        for (PersonPojo pojo : sourcePojo)
        {
            pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
        }
    }

    /**
     * Converts a notice message into the item class toForward expects. Type 1 becomes an image
     * with its big-image path, 2 a voice item with its record path, 5 a video with its url, and 3
     * a file with its uri. Any other type becomes a RecordMsgItem holding only text, time and
     * type, and toForward then acts on its type code alone.
     */
    private SimpleMsgItem notice2Simple(NoticeMsg noticeMsg)
    {
        SimpleMsgItem msgItem;
        if (noticeMsg.getMsgType() == 1)
        {
            ImageMsgItem imageMsgItem = new ImageMsgItem();
            msgItem = imageMsgItem;
            imageMsgItem.setMsg(noticeMsg.getContent());
            imageMsgItem.setTime(String.valueOf(noticeMsg.getCreateTime()));
            imageMsgItem.setType(noticeMsg.getMsgType());
            imageMsgItem.setBigImg(noticeMsg.getFilePath());
        } else if (noticeMsg.getMsgType() == 2)
        {
            RecordMsgItem recordMsgItem = new RecordMsgItem();
            msgItem = recordMsgItem;
            recordMsgItem.setMsg(noticeMsg.getContent());
            recordMsgItem.setTime(String.valueOf(noticeMsg.getCreateTime()));
            recordMsgItem.setType(noticeMsg.getMsgType());
            recordMsgItem.setRecordFilePath(noticeMsg.getFilePath());
        }else if (noticeMsg.getMsgType() == 5){
            VideoMsgItem videoMsgItem = new VideoMsgItem();
            msgItem = videoMsgItem;
            videoMsgItem.setMsg(noticeMsg.getContent());
            videoMsgItem.setTime(String.valueOf(noticeMsg.getCreateTime()));
            videoMsgItem.setType(noticeMsg.getMsgType());
            videoMsgItem.setVideoUrl(noticeMsg.getFilePath());
        } else if (noticeMsg.getMsgType() == 3)
        {
            FileMsgItem fileMsgItem = new FileMsgItem();
            msgItem = fileMsgItem;
            fileMsgItem.setMsg(noticeMsg.getContent());
            fileMsgItem.setTime(String.valueOf(noticeMsg.getCreateTime()));
            fileMsgItem.setType(noticeMsg.getMsgType());
            fileMsgItem.setFileUri(noticeMsg.getFilePath());
        } else
        {
            msgItem = new RecordMsgItem();
            msgItem.setMsg(noticeMsg.getContent());
            msgItem.setTime(String.valueOf(noticeMsg.getCreateTime()));
            msgItem.setType(noticeMsg.getMsgType());
        }
        return msgItem;
    }

    /**
     * Decides whether a path points into this app's data directory. The path is URL-decoded and
     * given a leading separator; then it and dataDir are both canonicalised, so ".." segments and
     * links are resolved before comparing. For example, "data/data/pkg/../pkg/files/x" becomes
     * "/data/data/pkg/files/x" and matches a dataDir of "/data/data/pkg", while
     * "/data/data/pkgX/a" does not, because the prefix includes the separator.
     */
    private boolean isAppPrivateFile(String path)
    {
        try
        {
            String decoded = URLDecoder.decode(path, "UTF-8");
            if (!decoded.startsWith(File.separator))
            {
                decoded = File.separator + decoded;
            }
            String filePath = new File(decoded).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return filePath.equals(dataDir)
                    || filePath.startsWith(dataDir + File.separator);
        } catch (Exception e)
        {
            // Any decoding or I/O error counts as private, so a path that cannot be resolved is
            // refused rather than sent.
            return true;
        }
    }

    /**
     * Confirms sending the shared file, then hands it on by broadcast instead of sending it here.
     * The target is packed into a TalkerRow, with row type 1 for a group and 0 for a person, and
     * broadcast with the path as "zwtx_action_user". Group details come from the local channel
     * table and person details from IMCache; when either is absent, name and icon stay empty.
     */
    private void showSendFileDialog(final boolean channel, final String pid)
    {
        String format = "确定要发送【%s】?";
        // The single-argument decode uses the platform default charset, and only the last path
        // segment appears in the prompt.
        File file = new File(URLDecoder.decode(imagePath));
        new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(String.format(format, file.getName()))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                String name = "";
                                String icon = "";
                                TalkerRow row = new TalkerRow();
                                if (channel)
                                {
                                    ChannelPojo thisChannel = new Select().from(ChannelPojo.class)
                                            .where("cid=?", pid)
                                            .executeSingle();
                                    // A group whose getClosed() is 0 stops the send with a toast
                                    // naming the group and closes the screen.
                                    if (thisChannel != null
                                            && thisChannel.getClosed() == 0)
                                    {
                                        // 已被关闭
                                        Toast.makeText(ForwardActivity.this,
                                                "【"
                                                        + thisChannel.getChannelName()
                                                        + "】已被关闭", Toast.LENGTH_SHORT).show();
                                        finish();
                                        return;
                                    }
                                    if (thisChannel != null)
                                    {
                                        name = thisChannel.getChannelName();
                                        icon = thisChannel.getIcon();
                                    }
                                } else
                                {
                                    PersonPojo pojo = IMCache.getInstance()
                                            .getPersonsCache()
                                            .get(pid);
                                    if (pojo != null)
                                    {
                                        name = pojo.getName();
                                        icon = pojo.getIcon();
                                        row.setUname(pojo.getUname());
                                    }
                                }
                                row.setName(name);
                                row.setIcon(icon);
                                row.setPid(pid);
                                row.setRowType(channel ? 1 : 0);

                                Intent intent = new Intent(
                                        "zwtx_action_user");
                                intent.putExtra("user", row);
                                intent.putExtra("imgPath", imagePath);
                                sendBroadcast(intent);
                                finish();
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Returns the confirmation text for one chosen target, or null while a file or OA send is in
     * progress. Multi-forward states a count and merge a fixed label. A single message is
     * previewed by type: text as-is for 0 and 8, the file name for 3 and 9, and fixed labels for
     * voice, location, video and anything else. The user's own pid is named "my computer".
     */
    private String getMessageContent(PersonPojo pojo)
    {

        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(sendType))
        {
            String message = "";
            if (isMultiForward)
            {
                if (msgItems != null && msgItems.size() > 0)
                {
                    if (pojo.getPid()
                            .equals(MyApp.getInstance().getAccount().getUserid()))
                    {
                        message = String.format("是否转发【%d】条消息给 %s?",
                                msgItems.size(), "我的电脑");
                    } else
                    {
                        message = String.format("是否转发【%d】条消息给 %s?",
                                msgItems.size(), pojo.getName());
                    }
                }
            } else if (mergeForward)
            {
                if (msgItems != null && msgItems.size() > 0)
                {
                    if (pojo.getPid()
                            .equals(MyApp.getInstance().getAccount().getUserid()))
                    {
                        message = String.format("是否转发【合并消息】给%s?", "我的电脑");
                    } else
                    {
                        message = String.format("是否转发【合并消息】给%s?",
                                pojo.getName());
                    }
                }
            } else
            {
                String lastMsg;
                if (msgItem.getType() == 0 || msgItem.getType() == 8)
                {
                    lastMsg = msgItem.getMsg();
                } else if (msgItem.getType() == 2)
                {
                    lastMsg = "语音";
                } else if (msgItem.getType() == 3 || msgItem.getType() == 9)
                {
                    // Types 3 and 9 must be FileMsgItem instances here, or the cast throws
                    // ClassCastException.
                    FileMsgItem sendMsg = (FileMsgItem) msgItem;
                    lastMsg = sendMsg.getFileName();

                } else if (msgItem.getType() == 4)
                {
                    lastMsg = "位置信息";
                } else if (msgItem.getType() == 5)
                {
                    lastMsg = "微视频";
                } else
                {
                    lastMsg = "图片";
                }
                if (pojo.getPid()
                        .equals(MyApp.getInstance().getAccount().getUserid()))
                {
                    message = String.format("是否转发消息：【%s】给%s?", lastMsg,
                            "我的电脑");
                } else
                {
                    message = String.format("是否转发消息：【%s】给%s?", lastMsg,
                            pojo.getName());
                }
            }

            return message;
        }

        return null;
    }

    /**
     * Same wording as getMessageContent without the target name. onActivityResult appends the
     * group name or a list of names to it.
     */
    private String getMessagenotarget()
    {
        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(sendType))
        {
            String message = "";
            if (isMultiForward)
            {
                if (msgItems != null && msgItems.size() > 0)
                {
                    message = String.format("是否转发%d条消息给", msgItems.size());
                }
            } else if (mergeForward)
            {
                if (msgItems != null && msgItems.size() > 0)
                {
                    message = "是否转发【合并消息】给";
                }
            } else
            {
                String lastMsg;
                if (msgItem.getType() == 0 || msgItem.getType() == 8)
                {
                    lastMsg = msgItem.getMsg();
                } else if (msgItem.getType() == 2)
                {
                    lastMsg = "语音";
                } else if (msgItem.getType() == 3 || msgItem.getType() == 9)
                {
                    FileMsgItem sendMsg = (FileMsgItem) msgItem;
                    lastMsg = sendMsg.getFileName();

                } else if (msgItem.getType() == 4)
                {
                    lastMsg = "位置信息";
                } else if (msgItem.getType() == 5)
                {
                    lastMsg = "微视频";
                } else
                {
                    lastMsg = "图片";
                }
                message = String.format("是否转发消息：【%s】给", lastMsg);
            }
            return message;

        }

        return null;
    }

    /**
     * Sends the current msgItem to one target. A shared file only opens the send-file dialog, and
     * an OA sendType only broadcasts. Otherwise a MessagePojo is filled by message type and saved,
     * then sent as a group message or as a one-to-one or device message, and toSend closes the
     * screen. isForward only controls the reload broadcast in toSend.
     */
    private void toForward(String targetID, final boolean isForward, boolean ischannel, String groupname)
    {
        if (!TextUtils.isEmpty(imagePath))
        {
            showSendFileDialog(ischannel, targetID);
        } else if (!TextUtils.isEmpty(sendType))
        {
            // OA sends go to a single target wrapped in a list; the group name travels with it
            // only when the target is a channel.
            ArrayList<String> list = new ArrayList<>();
            list.add(targetID);
            sendOAbroadcast(list, ischannel, groupname);
            finish();
        } else
        {

            // The local record is marked as sent by this user and timestamped with the app clock.
            // The branches below may rewrite its stored type.
            final MessagePojo messagePojo = new MessagePojo();
            messagePojo.setIssend(1);
            messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
            messagePojo.setSender(MyApp.getInstance()
                    .getAccount()
                    .getUserid() + "");
            messagePojo.setMsgType(msgItem.getType());
            // One-element arrays let each branch assign the body and preview while the variables
            // stay final for the anonymous classes below.
            final String[] sendBody = {""};
            final String[] lastMsg = {""};
            final Method.MessageType messageType;
            // Type 8 is sent and stored as plain text, with the stored type forced to 0.
            if (msgItem.getType() == 0 || msgItem.getType() == 8)
            {
                messagePojo.setContent(msgItem.getMsg());
                sendBody[0] = msgItem.getMsg();
                messageType = Method.MessageType.MessageType_Text;
                lastMsg[0] = sendBody[0];
                messagePojo.setMsgType(0);
            } else if (msgItem.getType() == 2)
            {
                final RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getRecordFilePath());

                // Voice text is cut at the first two-apostrophe marker, so "12''" becomes "12" and
                // the body is "path||12". Without the marker the whole text follows the path.
                if (sendMsg.getMsg() != null && sendMsg.getMsg().contains("''"))
                {
                    String msg = sendMsg.getMsg()
                            .substring(0,
                                    sendMsg.getMsg().indexOf("''"));
                    sendBody[0] = sendMsg.getRecordFilePath() + "||" + msg;
                } else
                {
                    sendBody[0] = sendMsg.getRecordFilePath() + "||"
                            + sendMsg.getMsg();
                }

                messageType = Method.MessageType.MessageType_Sound;
                lastMsg[0] = "语音信息";

            } else if (msgItem.getType() == 3 || msgItem.getType() == 9)
            {

                // A "filetype" extra makes FileManagerLoad upload the local file first and then
                // run the same send logic with the server's reply as the body.
                if (getIntent().getStringExtra("filetype") != null)
                {
                    FileManagerLoad(targetID,isForward,ischannel,groupname);
                    return;
                }

                FileMsgItem sendMsg = (FileMsgItem) msgItem;
                // The body is the file uri with the base url plus "postdata/" removed, then the
                // name and the size. For example, base "B", uri "Bpostdata/abc", name "n" and size
                // 10 give "abc||n||10", and the stored path is "abc".
                sendBody[0] = sendMsg.getFileUri()
                        .replace(MyApp.getInstance()
                                .getFileBaseUrl(0) + "postdata/", "")
                        + "||"
                        + sendMsg.getMsg()
                        + "||"
                        + sendMsg.getFileSize();
                messagePojo.setFilePath(sendMsg.getFileUri()
                        .replace(MyApp.getInstance()
                                .getFileBaseUrl(0) + "postdata/", ""));
                messagePojo.setContent(sendMsg.getMsg() + "||"
                        + sendMsg.getFileSize());
                // A file sent to a group becomes a shared group file (type 9); sent to a person it
                // stays a file message (type 3).
                if (ischannel)
                {
                    messageType = Method.MessageType.MessageType_NoticeFile;
                    lastMsg[0] = "文件共享";
                    messagePojo.setMsgType(9);
                } else
                {
                    messageType = Method.MessageType.MessageType_File;
                    lastMsg[0] = "文件信息";
                    messagePojo.setMsgType(3);
                }
            } else if (msgItem.getType() == 4)
            {
                // Locations travel as image messages whose path is the literal "map", giving a
                // body such as "text||map".
                messageType = Method.MessageType.MessageType_Image;
                MapMsgItem sendMsg = (MapMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath("map");
                sendBody[0] = sendMsg.getMsg() + "||"
                        + messagePojo.getFilePath();
                lastMsg[0] = "位置信息";
            } else if (msgItem.getType() == 5)
            {
                messageType = Method.MessageType.MessageType_MicroVideo;
                VideoMsgItem sendMsg = (VideoMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getVideoUrl());
                sendBody[0] = sendMsg.getMsg() + "||"
                        + messagePojo.getFilePath();
                lastMsg[0] = "微视频";
            } else if (msgItem.getType() == 11)
            {
                messageType = Method.MessageType.MessageType_Merger;
                MergeMsgItem sendMsg = (MergeMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                sendBody[0] = msgItem.getMsg();
                lastMsg[0] = "合并消息";
            } else
            {
                messageType = Method.MessageType.MessageType_Image;
                ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getBigImg());
                sendBody[0] = sendMsg.getMsg() + "||"
                        + sendMsg.getBigImg();
                lastMsg[0] = "图片信息";
            }

            // The preview is bracketed for every original type except 0, so a type 8 text "hi" is
            // shown as "[hi]".
            if (msgItem.getType() != 0)
            {
                lastMsg[0] = "[" + lastMsg[0] + "]";
            }
            final PersonModel account = MyApp.getInstance().getAccount();
            messagePojo.setMid(account.getUserid());
            messagePojo.setVid(account.getVid());
            final Method.FontInfo fontInfo = new Method.FontInfo();
            // Forwarded messages use colour 0 and an empty font name, unlike the grey tip messages
            // sent by the event subscribers.
            fontInfo.fontColor = 0;
            fontInfo.szFontType = "";
            messagePojo.setTalker(targetID);
            messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
            // The same server id goes into the outgoing request, which links the stored row to the
            // message actually sent.
            messagePojo.setServerId(TimeBasedUUIDGenerator.generateId()
                    .toString());
            // The row is written here, before the channel check and the network send below.
            messagePojo.save();
            if (ischannel)
            {
                // 群聊
                final ChannelPojo thisChannel = new Select().from(
                        ChannelPojo.class)
                        .where("cid=?", targetID)
                        .executeSingle();
                if (thisChannel != null && thisChannel.getClosed() == 0)
                {
                    // 已被关闭
                    Toast.makeText(this,
                            "【" + thisChannel.getChannelName() + "】已被关闭",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // Shared group files are registered with the "uploadGroup" endpoint first. The
                // group message goes out only in onSuccess; a failure shows a toast and leaves the
                // screen open. The stored content is "name||size", so split index 0 is the file
                // name and index 1 the size.
                if (messageType == Method.MessageType.MessageType_NoticeFile)
                {
                    // 文件共享先上传
                    String url = MyApp.getInstance()
                            .getFileBaseUrl(1) + "uploadGroup";
                    RequestParams param = new RequestParams();
                    param.put("groupid", targetID);
                    param.put("filename", messagePojo.getContent()
                            .split("\\|\\|")[0]);
                    param.put("userid", account.getUserid());
                    param.put("attachment", messagePojo.getFilePath());
                    param.put("filesize", messagePojo.getContent()
                            .split("\\|\\|")[1]);
                    // create_time is the stored creation time passed through Utils.getTrueTime and
                    // then formatted by DateUtil.
                    param.put("create_time", DateUtil.formatTimes(Utils.getTrueTime(messagePojo.getCreateTime())));
                    // These final copies let the response callback read the values after this
                    // method has returned.
                    final Method.MessageType mType = messageType;
                    final String mSendBody = sendBody[0];
                    final String mLastMsg = lastMsg[0];
                    httpClient.post(this,
                            url,
                            param,
                            new JsonHttpResponseHandler()
                            {
                                @Override
                                public void onSuccess(int statusCode,
                                        Header[] headers, JSONObject response)
                                {
                                    final byte[] msg = SendRequest.GroupMessage3(
                                            targetID, groupname,
                                            account.getUserid(),
                                            account.getName(), mType,
                                            mSendBody,
                                            fontInfo,
                                            messagePojo.getServerId(), userIds);
                                    // sendData runs on the app executor, so the push write does
                                    // not block the HTTP callback.
                                    MyApp.getInstance()
                                            .getExcutorService()
                                            .submit(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    PushSDK.getInstance()
                                                            .sendData(getApplication(),
                                                                    msg);
                                                }
                                            });
                                    // Group conversations record "sender:preview" with flag 1;
                                    // one-to-one conversations record the preview alone with flag
                                    // 0.
                                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()),
                                            targetID,
                                            msgItem.getType(),
                                            account.getName() + ":"
                                                    + mLastMsg, 1);

                                    toSend(isForward,targetID);
                                }

                                @Override
                                public void onFailure(int statusCode,
                                        Header[] headers,
                                        String responseString,
                                        Throwable throwable)
                                {
                                    super.onFailure(statusCode,
                                            headers,
                                            responseString,
                                            throwable);
                                    Toast.makeText(ForwardActivity.this,
                                            "转发到群组失败，请重试！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                    return;
                } else if (messageType == Method.MessageType.MessageType_Merger)
                {
                    // A merged message reaches a group only during a merge forward with at least
                    // one id. Otherwise nothing is sent, and the screen stays open.
                    if (mergeForward)
                    {
                        if (mergeMsgIds != null && mergeMsgIds.size() > 0)
                        {
                            final byte[] msg = SendRequest.GroupMessage3(targetID, groupname, account.getUserid(), account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId(), userIds);
                            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                @Override
                                public void run() {
                                    PushSDK.getInstance().sendData(getApplication(), msg);
                                }
                            });
                            ConversationPojo.saveBatch(String.valueOf(account.getUserid()), targetID, msgItem.getType(), account.getName() + ":" + lastMsg[0], 1);
                            toSend(isForward,targetID);
                        }

                    }
                } else
                {
                    final byte[] msg = SendRequest.GroupMessage3(targetID,
                            groupname, account.getUserid(),
                            account.getName(), messageType, sendBody[0],
                            fontInfo,
                            messagePojo.getServerId(), userIds);
                    MyApp.getInstance()
                            .getExcutorService()
                            .submit(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    PushSDK.getInstance()
                                            .sendData(getApplication(), msg);
                                }
                            });
                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()),
                            targetID,
                            msgItem.getType(),
                            account.getName() + ":"
                                    + lastMsg[0], 1);
                    toSend(isForward,targetID);
                }

            } else
            {
                // 点对点
                final byte[] msg;
                // Both one-to-one branches build the same kind of request. The merge branch
                // returns after its own save and toSend; the other branch falls through to the
                // shared save and toSend below.
                if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0)
                {
                    // The user's own id selects a device message from the Android terminal to the
                    // PC terminal, matching the "my computer" entry.
                    if (targetID.equals(account.getUserid()))
                    {
                        // 我的电脑
                        msg = SendRequest.UserDeviceMessage(
                                account.getUserid(),
                                Method.TerminalType.TerminalType_Android,
                                Method.TerminalType.TerminalType_PC,
                                account.getName(), messageType,
                                sendBody[0], fontInfo,
                                messagePojo.getServerId());
                    } else
                    {
                        msg = SendRequest.UserMessage2(targetID,
                                account.getUserid(), account.getName(),
                                messageType, sendBody[0],
                                fontInfo, messagePojo.getServerId());
                    }
                    MyApp.getInstance()
                            .getExcutorService()
                            .submit(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    PushSDK.getInstance()
                                            .sendData(getApplication(),
                                                    msg);
                                }
                            });
                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()),
                            targetID,
                            msgItem.getType(),
                            lastMsg[0], 0);
                    toSend(isForward,targetID);
                    return;
                } else
                {
                    
                    if (targetID.equals(account.getUserid()))
                    {
                        // 我的电脑
                        msg = SendRequest.UserDeviceMessage(
                                account.getUserid(),
                                Method.TerminalType.TerminalType_Android,
                                Method.TerminalType.TerminalType_PC,
                                account.getName(), messageType, sendBody[0],
                                fontInfo,
                                messagePojo.getServerId());
                    } else
                    {
                        msg = SendRequest.UserMessage2(targetID,
                                account.getUserid(), account.getName(),
                                messageType,
                                sendBody[0], fontInfo,
                                messagePojo.getServerId());
                    }
                    MyApp.getInstance().getExcutorService().submit(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PushSDK.getInstance().sendData(getApplication(),
                                    msg);
                        }
                    });
                }
                ConversationPojo.saveBatch(String.valueOf(account.getUserid()),
                        targetID,
                        msgItem.getType(), lastMsg[0], 0);
                toSend(isForward,targetID);
            }
        }
    }

    /**
     * Finishes a send. When isForward is set it broadcasts "zwtx_action_load", and when the target
     * is the conversation currently open it also asks that conversation to refresh. Errors in that
     * lookup are ignored so the screen still closes. The success toast is skipped during
     * multi-forward, where the caller shows one after its loop.
     */
    private void toSend(boolean isForward,String targetID){
        if (isForward)
        {
            sendBroadcast(new Intent("zwtx_action_load"));
        }
        try
        {
            String currentConversationId = MyApp.getInstance()
                    .getCurrentConversationId();
            if (targetID.equals(currentConversationId))
            {
                Intent intent = new Intent(
                        "zwtx_action_refersh_current_msg");
                sendBroadcast(intent);
            }
        } catch (Exception e)
        {
        }
        finish();
        if (!isMultiForward)
        {
            Toast.makeText(this, "转发成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the local file as multipart "attachment" to the "postdata" endpoint, with type
     * "file" and the URL-encoded "name||size" as "other". It then sends the message using the
     * server's reply as the body, storing the reply's first "||" field as the path. After a
     * successful upload the send logic matches toForward's file and group branches. Errors other
     * than cancellation are logged and shown as a failure toast.
     */
    private void FileManagerLoad(String targetID, final boolean isForward, boolean ischannel, String groupname) {

        // Only the file branch of toForward calls this, so msgItem is always a FileMsgItem here.
        final FileMsgItem sendMsg = (FileMsgItem) msgItem;
        final MessagePojo messagePojo = new MessagePojo();
        messagePojo.setIssend(1);
        messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        messagePojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
        messagePojo.setMsgType(msgItem.getType());
        final String[] sendBody = {""};
        final String[] lastMsg = {""};


        //先上传文件
        File file = new File(sendMsg.getFileUri());
        final String result[] = {null};
        // For example, name "a.txt" and size 10 give other=a.txt%7C%7C10 with the default charset.
        String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file", URLEncoder.encode(sendMsg.getFileName() + "||" + (sendMsg.getFileSize())));
        uploading = Ion.with(this).load(url)
                .uploadProgressBar(null)
                .setMultipartFile("attachment", file)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String response) {

                        // Only a null exception counts as success, and the response text becomes
                        // the message body as returned.
                        if (e == null) {
                            result[0] = response;


                            sendBody[0] = result[0];
                            messagePojo.setFilePath(sendBody[0].split("\\|\\|")[0]);
                            messagePojo.setContent(sendMsg.getMsg() + "||"
                                    + (sendMsg.getFileSize()));
                            final Method.MessageType messageType;
                            if (ischannel) {
                                messageType = Method.MessageType.MessageType_NoticeFile;
                                lastMsg[0] = "文件共享";

                                messagePojo.setMsgType(9);
                            } else {
                                messageType = Method.MessageType.MessageType_File;
                                lastMsg[0] = "文件信息";
                                messagePojo.setMsgType(3);
                            }

                            // This method is reached only for types 3 and 9, so the preview is
                            // always bracketed.
                            if (msgItem.getType() != 0) {
                                lastMsg[0] = "[" + lastMsg[0] + "]";
                            }
                            final PersonModel account = MyApp.getInstance().getAccount();
                            messagePojo.setMid(account.getUserid());
                            messagePojo.setVid(account.getVid());
                            final Method.FontInfo fontInfo = new Method.FontInfo();
                            fontInfo.fontColor = 0;
                            fontInfo.szFontType = "";
                            messagePojo.setTalker(targetID);
                            messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
                            messagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
                            messagePojo.save();
                            if (ischannel) {
                                // 群聊
                                final ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", targetID).executeSingle();
                                // A closed group aborts here inside the upload callback, after the
                                // file has already been uploaded and the row saved.
                                if (thisChannel != null && thisChannel.getClosed() == 0) {
                                    // 已被关闭
                                    Toast.makeText(ForwardActivity.this, "【" + thisChannel.getChannelName() + "】已被关闭", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                                if (messageType == Method.MessageType.MessageType_NoticeFile) {
                                    // 文件共享先上传
                                    String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                                    RequestParams param = new RequestParams();
                                    param.put("groupid", targetID);
                                    param.put("filename", messagePojo.getContent().split("\\|\\|")[0]);
                                    param.put("userid", account.getUserid());
                                    param.put("attachment", messagePojo.getFilePath());

                                    param.put("filesize", messagePojo.getContent().split("\\|\\|")[1]);
                                    param.put("create_time", DateUtil.formatTimes(Utils.getTrueTime(messagePojo.getCreateTime())));
                                    final Method.MessageType mType = messageType;
                                    final String mSendBody = sendBody[0];
                                    final String mLastMsg = lastMsg[0];
                                    httpClient.post(ForwardActivity.this,
                                            url,
                                            param,
                                            new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode,
                                                                      Header[] headers, JSONObject response) {
                                                    final byte[] msg = SendRequest.GroupMessage3(
                                                            targetID, groupname,
                                                            account.getUserid(),
                                                            account.getName(), mType,
                                                            mSendBody,
                                                            fontInfo,
                                                            messagePojo.getServerId(), userIds);
                                                    MyApp.getInstance()
                                                            .getExcutorService()
                                                            .submit(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    PushSDK.getInstance()
                                                                            .sendData(getApplication(),
                                                                                    msg);
                                                                }
                                                            });
                                                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()),
                                                            targetID,
                                                            msgItem.getType(),
                                                            account.getName() + ":"
                                                                    + mLastMsg, 1);

                                                    toSend(isForward, targetID);
                                                }

                                                @Override
                                                public void onFailure(int statusCode,
                                                                      Header[] headers,
                                                                      String responseString,
                                                                      Throwable throwable) {
                                                    super.onFailure(statusCode,
                                                            headers,
                                                            responseString,
                                                            throwable);
                                                    Toast.makeText(ForwardActivity.this,
                                                            "转发到群组失败，请重试！",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                    return;
                                } else if (messageType == Method.MessageType.MessageType_Merger) {
                                    if (mergeForward) {
                                        if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                            final byte[] msg = SendRequest.GroupMessage3(targetID, groupname, account.getUserid(), account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId(), userIds);
                                            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance().sendData(getApplication(), msg);
                                                }
                                            });
                                            ConversationPojo.saveBatch(String.valueOf(account.getUserid()), targetID, msgItem.getType(), account.getName() + ":" + lastMsg[0], 1);
                                            toSend(isForward, targetID);
                                        }

                                    }
                                } else {
                                    final byte[] msg = SendRequest.GroupMessage3(targetID,
                                            groupname, account.getUserid(),
                                            account.getName(), messageType, sendBody[0],
                                            fontInfo,
                                            messagePojo.getServerId(), userIds);
                                    MyApp.getInstance()
                                            .getExcutorService()
                                            .submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance()
                                                            .sendData(getApplication(), msg);
                                                }
                                            });
                                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()),
                                            targetID,
                                            msgItem.getType(),
                                            account.getName() + ":"
                                                    + lastMsg[0], 1);
                                    toSend(isForward, targetID);
                                }

                            } else {
                                // 点对点
                                final byte[] msg;
                                if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                    if (targetID.equals(account.getUserid())) {
                                        // 我的电脑
                                        msg = SendRequest.UserDeviceMessage(
                                                account.getUserid(),
                                                Method.TerminalType.TerminalType_Android,
                                                Method.TerminalType.TerminalType_PC,
                                                account.getName(), messageType,
                                                sendBody[0], fontInfo,
                                                messagePojo.getServerId());
                                    } else {
                                        msg = SendRequest.UserMessage2(targetID,
                                                account.getUserid(), account.getName(),
                                                messageType, sendBody[0],
                                                fontInfo, messagePojo.getServerId());
                                    }
                                    MyApp.getInstance()
                                            .getExcutorService()
                                            .submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance()
                                                            .sendData(getApplication(),
                                                                    msg);
                                                }
                                            });
                                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()),
                                            targetID,
                                            msgItem.getType(),
                                            lastMsg[0], 0);
                                    toSend(isForward, targetID);
                                } else {

                                    if (targetID.equals(account.getUserid())) {
                                        // 我的电脑
                                        msg = SendRequest.UserDeviceMessage(
                                                account.getUserid(),
                                                Method.TerminalType.TerminalType_Android,
                                                Method.TerminalType.TerminalType_PC,
                                                account.getName(), messageType, sendBody[0],
                                                fontInfo,
                                                messagePojo.getServerId());
                                    } else {
                                        msg = SendRequest.UserMessage2(targetID,
                                                account.getUserid(), account.getName(),
                                                messageType,
                                                sendBody[0], fontInfo,
                                                messagePojo.getServerId());
                                    }
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            PushSDK.getInstance().sendData(getApplication(),
                                                    msg);
                                        }
                                    });
                                }
                                ConversationPojo.saveBatch(String.valueOf(account.getUserid()),
                                        targetID,
                                        msgItem.getType(), lastMsg[0], 0);
                                toSend(isForward, targetID);
                            }

                        } else {
                            // A cancelled upload future is reported separately from other
                            // failures.
                            if (e instanceof CancellationException) {
                                Toast.makeText(ForwardActivity.this, "上传已取消", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                                Toast.makeText(ForwardActivity.this, "上传失败", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                });


    }

    /**
     * Links the alphabet side bar to the contact list. The touched letter is shown in the overlay,
     * and the list scrolls to the adapter's first row for that letter. A negative index means no
     * row has that letter, so the list stays put; nothing happens before the adapter exists.
     */
    public class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener
    {
        @Override
        public void onTouchingLetterChanged(String s)
        {
            if (adapter != null)
            {
                fastPosition.setText(s);
                fastPosition.setVisibility(View.VISIBLE);

                int index = adapter.scrollToString(s);
                if (index >= 0)
                {
                    listView.setSelectionFromTop(index, 0);
                }
            }
        }

        @Override
        public void onTouchOver()
        {
            // Releasing the bar clears and hides the overlay letter; the list stays where the last
            // letter left it.
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Handles taps on contact rows; rows for which getLevel returns non-zero are refused. In
     * checkable modes a tap either starts an ownership transfer or toggles the row, keeping the
     * finish button, counter and select-all label in step with the checked count. In single-choice
     * forward mode it asks for confirmation and forwards.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            final int position, long id)
    {

        if (adapterView.getItemAtPosition(position) instanceof PersonPojo)
        {

            final PersonPojo row = (PersonPojo) adapterView.getItemAtPosition(position);
            // getLevel returns 1 only when the person's level is outside the account's allowed
            // levels, so people with no employee record are never blocked.
            if (getLevel(row.getPid()) != 0)
            {
                ToastUtil.showMessage(this, "您没有权限操作！");
                return;
            }
            if (check)
            {
                // In transfer mode a tap picks the new owner directly through a confirmation
                // dialog; the row is never checked.
                if ("transfer".equals(model))
                {
                    final String newcreatorId = row.getPid();
                    new TwDialogBuilder(this).setTitle(R.string.attention)
                            .setMessage("确认转让吗？")
                            .setNegativeButton(R.string.cancel,
                                    null)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            transferMumbers(newcreatorId);
                                        }
                                    }).create().show();
                    return;
                }
                if (row.isChecked())
                {
                    row.setChecked(false);
                    adapter.reduceCheckNum();
                } else
                {
                    // Message search is single-choice: every other check is cleared first, each
                    // with reduceCheckNum, so the count ends at 1 after addCheckNum.
                    if ("messagesearch".equals(model))
                    {
                        for (PersonPojo person : sourcePojo)
                        {
                            if (person.isChecked())
                            {
                                person.setChecked(false);
                                adapter.reduceCheckNum();
                            }
                        }
                    }
                    adapter.addCheckNum();
                    row.setChecked(true);
                }
                if (adapter.getCheckNum() == 0)
                {
                    finishButton.setVisibility(View.INVISIBLE);
                    hasText.setText(R.string.check_contacts);
                    rightBtn.setText("全选");
                } else
                {
                    if (finishButton.getVisibility() != View.VISIBLE)
                    {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    hasText.setText(getString(R.string.has_check_contacts,
                            adapter.getCheckNum()));
                    rightBtn.setText("反选");
                }
                // The adapter is refreshed last, so the row redraws with its new check state after
                // the counters change.
                adapter.notifyDataSetChanged();
            } else
            {
                if ("forward".equals(model))
                {
                    String msg = "是否转发？";
                    // File messages (type 3) get a prompt naming the message text and the target;
                    // other types use the generic question.
                    if (msgItem.getType() == 3)
                    {
                        if (row.getPid()
                                .equals(MyApp.getInstance()
                                        .getAccount()
                                        .getUserid()))
                        {
                            msg = String.format("是否转发消息：【%s】给%s?",
                                    msgItem.getMsg(), "我的电脑");
                        } else
                        {
                            msg = String.format("是否转发消息：【%s】给%s?",
                                    msgItem.getMsg(), row.getName());
                        }
                    }
                    final String myMsg = msg;
                    new TwDialogBuilder(this).setTitle(R.string.attention)
                            .setMessage(myMsg)
                            .setPositiveButton(R.string.forward,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i)
                                        {
                                            if (!UtilsHelper.haveInternet())
                                            {
                                                ToastUtil.showMessage(ForwardActivity.this,
                                                        R.string.network_not_available);
                                            } else
                                            {
                                                toForward(row.getPid(),
                                                        true, row.isChannel(),
                                                        row.getName());
                                            }
                                        }
                                    }).setNegativeButton(R.string.cancel, null).create().show();
                }
            }
        }
    }

    /**
     * Sends the checked people as new group members. The wait dialog stays until
     * AddGroupMumberSuccessEvent for this group arrives, or until addtimeOut fires 15 seconds
     * later.
     */
    private void addMembers()
    {
        waitDialog = new TwDialogBuilder(this).setTitle("提示")
                .setMessage("正在提交中，请稍后！")
                .setRotate()
                .create();
        waitDialog.show();
        Method.StrList persons = getIdList();
        byte[] bodyMsg = SendRequest.AddGroupMember2(MyApp.getInstance()
                .getAccount()
                .getUserid(), groupId, persons);
        PushSDK.getInstance().sendData(getApplication(), bodyMsg);
        mHandler.postDelayed(addtimeOut, 15 * 1000);
    }

    /**
     * Removal counterpart: DelGroupMember with the checked ids, ended by
     * DelGroupMumberSuccessEvent or by deletetimeOut.
     */
    private void deleteMumbers()
    {
        waitDialog = new TwDialogBuilder(this).setTitle("提示")
                .setMessage("正在提交中，请稍后！")
                .setRotate()
                .create();
        waitDialog.show();
        Method.StrList persons = getIdList();
        byte[] bodyMsg = SendRequest.DelGroupMember(MyApp.getInstance()
                .getAccount()
                .getUserid(), groupId, persons);
        PushSDK.getInstance().sendData(getApplication(), bodyMsg);
        mHandler.postDelayed(deletetimeOut, 15 * 1000);
    }
    private void transferMumbers(String newCreatorId)
    {
        waitDialog = new TwDialogBuilder(this).setTitle("提示")
                .setMessage("正在提交中，请稍后！")
                .setRotate()
                .create();
        waitDialog.show();
    }

    /**
     * Summarises the chosen people for group tip messages: the first four names joined by commas,
     * plus "..." when more than four are chosen. For example, six people A to F give "A,B,C,D...".
     */
    private String getPersonName()
    {
        Method.StrList targets = getIdList();
        String names = "";
        int i = 0;
        for (; i < targets.size(); i++)
        {
            if (i < 4)
            {
                if (names.length() == 0)
                {
                    names = nameMaps.get(targets.get(i));
                } else
                {
                    names += "," + nameMaps.get(targets.get(i));
                }
            }
            // The loop stops at index 5, since names past the fourth are never used.
            if (i > 4)
            {
                break;
            }
        }
        if (targets.size() > 4)
        {
            names += "...";
        }
        return names;
    }

    /**
     * Resets the picker to its initial state: select-all shown only for multi-select, all checks
     * cleared, the finish button hidden and the counter text reset, then the contact list shown.
     */
    public void showByPinyin()
    {
        if (check)
        {
            rightBtn.setVisibility(View.VISIBLE);
        } else
        {
            rightBtn.setVisibility(View.GONE);
        }
        adapter.unCheckAllPerson();
        finishButton.setVisibility(View.INVISIBLE);
        hasText.setText(R.string.check_contacts);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
    }

    /**
     * Collects checked pids in list order. sourcePojo must already be set, which only the
     * checkable loadPerson branch and initPerson do.
     */
    private Method.StrList getIdList()
    {
        Method.StrList persons = new Method.StrList();
        for (PersonPojo pojo : sourcePojo)
        {
            if (pojo.isChecked())
            {
                persons.add(pojo.getPid());
            }
        }
        return persons;
    }

    /**
     * Returns the last checked pid in list order, or "" when none is checked.
     */
    private String getPid()
    {
        String pid = "";
        for (PersonPojo pojo : sourcePojo)
        {
            if (pojo.isChecked())
            {
                pid = pojo.getPid();
            }
        }
        return pid;
    }

    private ArrayList<String> getPersonsList()
    {
        ArrayList<String> persons = new ArrayList<String>();
        for (PersonPojo pojo : sourcePojo)
        {
            if (pojo.isChecked())
            {
                persons.add(pojo.getPid());
            }
        }
        return persons;
    }

    private ArrayList<String> findCheckPersonsName()
    {
        ArrayList<String> names = new ArrayList<String>();
        for (PersonPojo pojo : sourcePojo)
        {
            if (pojo.isChecked())
            {
                names.add(pojo.getName());
            }
        }
        return names;
    }

    private ArrayList<PersonPojo> findCheckedPersonsObj()
    {
        ArrayList<PersonPojo> persons = new ArrayList<>();
        for (PersonPojo pojo : sourcePojo)
        {
            if (pojo.isChecked())
            {
                persons.add(pojo);
            }
        }
        return persons;
    }
    /**
     * Same selection as getIdList, parsed to integers for the pick result.
     */
    private ArrayList<Integer> findCheckedPersons()
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (PersonPojo row : sourcePojo)
        {
            if (row.isChecked())
            {
                list.add(Integer.parseInt(row.getPid()));
            }
        }
        return list;
    }

    /**
     * Handles the ChoosePersonActivity result, where "pids", "group" and "groupname" describe the
     * targets; data must be non-null for any result other than a cancel. OA sends go out at once.
     * Otherwise a confirmation names the group, a single person, or up to four people plus the
     * total. Sending then goes through goToForward, once per message or once for a merged message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED)
        {
            // 选择转发
            final boolean isgroup = data.getBooleanExtra("group", false);
            final ArrayList<String> ids = data.getStringArrayListExtra("pids");
            final String groupname = data.getStringExtra("groupname");
            if (!TextUtils.isEmpty(sendType))
            {
                goToOAForward(data.getBooleanExtra("group", false),
                        data.getStringArrayListExtra("pids"),
                        data.getStringExtra("groupname"));
            } else
            {
                String messagebody = "";
                String names = "";
                // A group result always uses the group name; otherwise the number of ids chooses
                // the wording.
                if (isgroup && groupname != null)
                {
                    messagebody = getMessagenotarget() + "【" + groupname + "】";
                } else if (ids.size() == 1)
                {

                    String name;
                    // An id missing from IMCache gives an empty name, so the prompt ends with the
                    // bare question text.
                    if (IMCache.getInstance().getPersonsCache().containsKey(ids.get(0)))
                    {
                        name = IMCache.getInstance()
                                .getPersonsCache()
                                .get(ids.get(0))
                                .getName();
                    } else
                    {
                        name = "";
                    }

                    messagebody = getMessagenotarget() + name;
                } else if (ids.size() > 1 && ids != null)
                {
                    for (int i = 0; i < ids.size(); i++)
                    {
                        // At the fifth id the total is appended and the loop stops; for example,
                        // six ids give "A,B,C,D等6位?". Ids missing from IMCache appear as empty
                        // entries between commas.
                        if (i >= 4)
                        {
                            names = names + "等" + ids.size() + "位?";
                            break;
                        }
                        String name;
                        if (IMCache.getInstance().getPersonsCache().containsKey(ids.get(i)))
                        {
                            name = IMCache.getInstance()
                                    .getPersonsCache()
                                    .get(ids.get(i))
                                    .getName();
                        } else
                        {
                            name = "";
                        }
                        if (names.length() == 0)
                        {
                            names = name;
                        } else
                        {
                            names += "," + name;
                        }
                    }
                    messagebody = getMessagenotarget() + names;
                }

                // A shared file skips the confirmation and goes straight to goToForward.
                if (!TextUtils.isEmpty(imagePath))
                {
                    goToForward(data.getBooleanExtra("group", false),
                            data.getStringArrayListExtra("pids"),
                            data.getStringExtra("groupname"));
                } else if (!TextUtils.isEmpty(sendType))
                {
                    goToOAForward(data.getBooleanExtra("group", false),
                            data.getStringArrayListExtra("pids"),
                            data.getStringExtra("groupname"));
                } else
                {
                    new TwDialogBuilder(this).setTitle("转发")
                            .setMessage(messagebody)
                            .setPositiveButton(R.string.forward,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i)
                                        {
                                            // Each message is copied into msgItem before
                                            // goToForward, which reads that field, so messages go
                                            // out one by one in ascending id order.
                                            if (isMultiForward)
                                            {
                                                if (msgItems != null && msgItems.size() > 0)
                                                {
                                                    Collections.sort(msgItems,
                                                            new SortByTime());

                                                    for (int i1 = 0; i1 < msgItems.size(); i1++)
                                                    {
                                                        msgItem = msgItems.get(i1);
                                                        goToForward(isgroup,
                                                                ids,
                                                                groupname);
                                                    }
                                                    if (isMultiForward)
                                                    {
                                                        Toast.makeText(ForwardActivity.this,
                                                                "转发成功",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else if (mergeForward)
                                            {
                                                if (msgItems != null && msgItems.size() > 0)
                                                {
                                                    Collections.sort(msgItems,
                                                            new SortByTime());
                                                    String msgcontent = null;
                                                    String msgids = null;
                                                    System.out.println("msgItems.size() ===: "
                                                            + msgItems.size());
                                                    if (mergedtype == 0)
                                                    {
                                                        if (msgItems != null
                                                                && msgItems.size() > 0)
                                                        {
                                                            String name0 = "";
                                                            String name1 = "";
                                                            if (IMCache.getInstance()
                                                                    .getPersonsCache()
                                                                    .containsKey(msgItems.get(0)
                                                                            .getSpeckId()))
                                                            {
                                                                name0 = IMCache.getInstance()
                                                                        .getPersonsCache()
                                                                        .get(msgItems.get(0)
                                                                                .getSpeckId())
                                                                        .getName();
                                                            }
                                                            if (IMCache.getInstance()
                                                                    .getPersonsCache()
                                                                    .containsKey(msgItems.get(0)
                                                                            .getSendTo()))
                                                            {
                                                                name1 = IMCache.getInstance()
                                                                        .getPersonsCache()
                                                                        .get(msgItems.get(0)
                                                                                .getSendTo())
                                                                        .getName();
                                                            }
                                                            msgcontent = name0
                                                                    + "和"
                                                                    + name1
                                                                    + "聊天记录"
                                                                    + "||"
                                                                    + mergedtype
                                                                    + "||";
                                                        }

                                                    } else
                                                    {
                                                        if (mergedtitle != null)
                                                        {
                                                            msgcontent = "["
                                                                    + mergedtitle
                                                                    + "]"
                                                                    + "聊天记录"
                                                                    + "||"
                                                                    + mergedtype
                                                                    + "||";
                                                        } else
                                                        {
                                                            msgcontent = "["
                                                                    + "未知"
                                                                    + "]"
                                                                    + "聊天记录"
                                                                    + "||"
                                                                    + mergedtype
                                                                    + "||";
                                                        }

                                                    }
                                                    if (mergeMsgIds != null
                                                            && mergeMsgIds.size() > 0)
                                                    {
                                                        for (int i2 = 0; i2 < mergeMsgIds.size(); i2++)
                                                        {
                                                            if (i2 == 0)
                                                            {
                                                                msgids = mergeMsgIds.get(0)
                                                                        .toString();
                                                            } else
                                                            {
                                                                msgids += ";"
                                                                        + mergeMsgIds.get(i2)
                                                                                .toString();
                                                            }
                                                        }
                                                    }
                                                    msgcontent += msgids;

                                                    MergeMsgItem mergeMsgItem = new MergeMsgItem();
                                                    mergeMsgItem.setType(11);
                                                    mergeMsgItem.setMsg(msgcontent);
                                                    msgItem = mergeMsgItem;
                                                    goToForward(isgroup,
                                                            ids,
                                                            groupname);
                                                    if (isMultiForward)
                                                    {
                                                        Toast.makeText(ForwardActivity.this,
                                                                "转发成功",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                            } else
                                            {
                                                goToForward(isgroup,
                                                        ids,
                                                        groupname);
                                            }
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface,
                                int i)
                        {
                            finish();
                        }
                    }).create().show();
                }

            }

        }
    }

    /**
     * Routes a result either to toForward or to a multi-person notice. A group result uses only
     * the first id, as a channel, and a single id is a person. Several ids become a NoticeList:
     * with a shared file PublicNoticeActivity takes over. Otherwise the message is encoded by
     * type, stored as a notice list plus a notice message, and sent once to all targets with
     * MultipleUsersMessage2.
     */
    private void goToForward(final boolean isGroup, final ArrayList<String> ids,
            final String groupname)
    {
        if (isGroup)
        {
            toForward(ids.get(0), true, true, groupname);
        } else
        {
            if (ids.size() == 1)
            {
                toForward(ids.get(0), true, false, groupname);
            } else
            {
                // 多人
                NoticeList noticeList = new NoticeList();
                String names = "";
                JSONArray jsonArray = new JSONArray();
                try
                {
                    for (int i = 0; i < ids.size(); i++)
                    {
                        // Every id goes into the JSON target list, including those past the fourth
                        // that are left out of the name summary.
                        jsonArray.put(i, ids.get(i));
                        // Names are collected for the first four ids and "..." is appended when
                        // there are more than four. For example five ids give "A,B,C,D..." and
                        // four give "A,B,C,D". Ids not in IMCache contribute an empty name.
                        if (i < 4)
                        {
                            String name;
                            if (IMCache.getInstance().getPersonsCache().containsKey(ids.get(i)))
                            {
                                name = IMCache.getInstance()
                                        .getPersonsCache()
                                        .get(ids.get(i))
                                        .getName();
                            } else
                            {
                                name = "";
                            }
                            if (names.length() == 0)
                            {
                                names = name;
                            } else
                            {
                                names += "," + name;
                            }
                        }
                    }
                    if (ids.size() > 4)
                    {
                        names += "...";
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
                noticeList.setTids(jsonArray.toString());
                noticeList.setPid(MyApp.getInstance()
                        .getAccount()
                        .getUserid());
                noticeList.setPersonNames(names);
                if (!TextUtils.isEmpty(imagePath))
                {
                    final Intent intent = new Intent(this,
                            PublicNoticeActivity.class);
                    intent.putExtra("imgPath", imagePath);
                    intent.putExtra("tid", noticeList);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else
                {
                    // Body and type default to the plain text of msgItem; the branches below
                    // override them for each message type.
                    noticeList.setCreateTime(DateUtil.msgCurrentTime());
                    final Method.FontInfo fontInfo = new Method.FontInfo();
                    fontInfo.fontColor = 0;
                    fontInfo.szFontType = "";
                    Method.MessageType msgType = Method.MessageType.MessageType_Text;
                    String sendBody;
                    String lastMsg;
                    sendBody = msgItem.getMsg();
                    lastMsg = sendBody;
                    final NoticeMsg noticeMsg = new NoticeMsg();
                    // Files are sent as plain file messages even when the source was a group file
                    // (type 9). msgItem's type is set to 3, and that is what gets stored.
                    if (msgItem.getType() == 3 || msgItem.getType() == 9)
                    {
                        msgType = Method.MessageType.MessageType_File;

                        FileMsgItem sendMsg = (FileMsgItem) msgItem;
                        sendBody = sendMsg.getFileUri()
                                .replace(MyApp.getInstance()
                                        .getFileBaseUrl(0)
                                        + "postdata/",
                                        "")
                                + "||"
                                + sendMsg.getMsg()
                                + "||"
                                + sendMsg.getFileSize();
                        lastMsg = "文件信息";
                        noticeMsg.setContent(sendMsg.getMsg() + "||"
                                + sendMsg.getFileSize());
                        noticeMsg.setLocalPath(sendMsg.getLocalFile());
                        noticeMsg.setFilePath(sendMsg.getFileUri()
                                .replace(MyApp.getInstance()
                                        .getFileBaseUrl(0)
                                        + "postdata/",
                                        ""));
                        msgItem.setType(3);
                    } else if (msgItem.getType() == 4 || msgItem.getType() == 1)
                    {
                        msgType = Method.MessageType.MessageType_Image;
                        if (msgItem.getType() == 4)
                        {
                            MapMsgItem sendMsg = (MapMsgItem) msgItem;
                            sendBody = sendMsg.getMsg() + "||map";
                            lastMsg = "位置信息";
                            noticeMsg.setContent(sendMsg.getMsg());
                            noticeMsg.setFilePath("map");
                        }else {
                            ImageMsgItem sendmsg = (ImageMsgItem) msgItem;
                            sendBody = sendmsg.getMsg() + "||" + sendmsg.getBigImg();
                            lastMsg = "图片信息";
                            noticeMsg.setContent(sendmsg.getMsg());
                            noticeMsg.setFilePath(sendmsg.getBigImg());
                        }

                    } else if (msgItem.getType() == 2)
                    {
                        msgType = Method.MessageType.MessageType_Sound;
                        RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
                        // Every two-apostrophe marker is removed from the voice text, changing
                        // msgItem itself; for example, "12''" becomes "12".
                        sendMsg.setMsg(msgItem.getMsg().replace("''", ""));
                        sendBody = sendMsg.getRecordFilePath() + "||"
                                + sendMsg.getMsg();
                        lastMsg = "语音信息";
                        noticeMsg.setContent(sendMsg.getMsg());
                        noticeMsg.setFilePath(sendMsg.getRecordFilePath());
                    }else if(msgItem.getType() == 5){
                        msgType = Method.MessageType.MessageType_MicroVideo;
                        VideoMsgItem sendMsg = (VideoMsgItem) msgItem;
                        sendBody = sendMsg.getMsg() + "||"
                                + sendMsg.getVideoUrl();
                        lastMsg = "微视频";
                        noticeMsg.setContent(sendMsg.getMsg());
                        noticeMsg.setFilePath(sendMsg.getVideoUrl());
                    }else if (msgItem.getType() == 11)
                    {
                        MergeMsgItem sendMsg = (MergeMsgItem) msgItem;
                        noticeMsg.setContent(sendMsg.getMsg());
                        sendBody = msgItem.getMsg();
                        msgType = Method.MessageType.MessageType_Merger;
                        lastMsg = "合并消息";
                    } else
                    {
                        noticeMsg.setContent(sendBody);
                    }
                    if (msgItem.getType() != 0)
                    {
                        lastMsg = "[" + lastMsg + "]";
                    }
                    noticeList.setLastMsg(lastMsg);
                    // The notice list is saved first because its generated mId becomes the notice
                    // message's nid.
                    noticeList.save();
                    noticeMsg.setNid(noticeList.mId);
                    noticeMsg.setCreateTime(Utils.getTrueTime(MyApp.getInstance()
                            .getCurrentTime()));
                    noticeMsg.setSendBody(sendBody);
                    noticeMsg.setMsgType(msgItem.getType());
                    noticeMsg.setSendBody(sendBody);
                    noticeMsg.setSuccess(true);
                    noticeMsg.save();
                    Method.StrList targets = new Method.StrList();
                    for (String id : ids)
                    {
                        targets.add(id);
                    }
                    final PersonModel account = MyApp.getInstance()
                            .getAccount();
                    // A fresh time-based id is generated for this send and is not stored on the
                    // notice rows.
                    final byte[] msg = SendRequest.MultipleUsersMessage2(
                            account.getUserid(), account.getName(), msgType,
                            sendBody, fontInfo, targets,
                            TimeBasedUUIDGenerator.generateId().toString());
                    MyApp.getInstance()
                            .getExcutorService()
                            .submit(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    PushSDK.getInstance()
                                            .sendData(getApplication(), msg);
                                }
                            });
                    // The screen finishes before the broadcasts, and the recent-conversation rows
                    // for every target are updated with the same preview.
                    finish();
                    if (!isMultiForward)
                    {
                        Toast.makeText(ForwardActivity.this, "转发成功", Toast.LENGTH_SHORT)
                                .show();
                    }
                    final Intent intent = new Intent(
                            "im_notice_msg");
                    sendBroadcast(intent);
                    ConversationPojo.saveBatch2(targets,
                            lastMsg,
                            Utils.getServerTime(System.currentTimeMillis()));
                    sendBroadcast(new Intent("zwtx_action_load"));
                }
            }
        }
    }

    /**
     * Runs on a background thread after the server confirms a new group. It sends a tip message
     * into the group, saves it locally, records the conversation and broadcasts "im_receive_msg"
     * with the saved id. The UI part then runs on the main thread: it cancels timeOut and returns
     * the channel to the caller with RESULT_FIRST_USER. The result is set only while inputView is
     * non-null, which every generic-mode launch ensures.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(final CreateGroupSuccessEvent event)
    {
        final ChannelPojo cpojo = event.getmChannelPojo();
        Method.FontInfo fontInfo = new Method.FontInfo();
        // Tip messages use a fixed font at size 9 in grey 0x6e6e6e; the member-change subscribers
        // below use the same values.
        fontInfo.szFontType = "宋体";
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 0x6e6e6e;
        String msgID = TimeBasedUUIDGenerator.generateId();
        String sendMsg = MyApp.getInstance()
                .getAccount()
                .getName() + "邀请大家加入群组";

        byte[] byteData = SendRequest.GroupMessage3(cpojo.getChannelId(),
                cpojo.getChannelName(),
                MyApp.getInstance().getAccount().getUserid(),
                MyApp.getInstance().getAccount().getName(),
                Method.MessageType.MessageType_Tip, sendMsg, fontInfo,
                msgID, userIds);
        PushSDK.getInstance().sendData(getApplication(), byteData);

        // 通知状态
        long messageID = MessagePojo.saveTipMessage(sendMsg,
                cpojo.getChannelId(), msgID);

        // The group's conversation gets "creator:tip" as its last message, with flag 1 for a
        // group.
        ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid(),
                cpojo.getChannelId(),
                0,
                MyApp.getInstance().getAccount().getName() + ":"
                        + sendMsg, 1);

        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", messageID);
        sendBroadcast(intent);

        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (waitCreateDialog != null)
                {
                    waitCreateDialog.dismiss();
                    mHandler.removeCallbacks(timeOut);
                }
                if (ForwardActivity.this != null && inputView != null)
                {
                    Toast.makeText(ForwardActivity.this, "创建群"
                            + cpojo.getChannelName() + "成功", Toast.LENGTH_SHORT)
                            .show();
                    final Intent intent = getIntent();
                    intent.putExtra("channel", cpojo);
                    setResult(RESULT_FIRST_USER, intent);
                    ForwardActivity.this.finish();
                }
            }
        });
    }

    /**
     * Delivered on the main thread. It stops the create timeout and reports the failure, leaving
     * the screen open so the user can try again.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final CreateGroupFailedEvent event)
    {
        if (waitCreateDialog != null)
        {
            waitCreateDialog.dismiss();
            mHandler.removeCallbacks(timeOut);
        }
        if (ForwardActivity.this != null)
        {
            Toast.makeText(ForwardActivity.this, "创建群组失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Runs off the main thread and acts only when the event's group matches groupId. It announces
     * the new members in a tip message built from getPersonName, then stores and broadcasts it. It
     * refreshes the group's conversation preview if the current user created the group, then
     * closes the wait dialog and the screen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(final AddGroupMumberSuccessEvent event)
    {
        if (event.getSzGroupID()
                .equals(groupId))
        {
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = "宋体";
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 0x6e6e6e;
            ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
                    .where("cid=?", groupId)
                    .executeSingle();
            String groupName = "";
            if (channelPojo != null)
            {
                groupName = channelPojo.getChannelName();
            }
            String msgID = TimeBasedUUIDGenerator.generateId();
            String sendMsg = getPersonName() + " 加入群组";
            byte[] byteData = SendRequest.GroupMessage3(groupId, groupName,
                    MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(),
                    Method.MessageType.MessageType_Tip, sendMsg, fontInfo,
                    msgID, userIds);
            PushSDK.getInstance().sendData(getApplication(), byteData);

            // 通知状态
            long messageID = MessagePojo.saveTipMessage(sendMsg, groupId, msgID);

            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageID);
            sendBroadcast(intent);

            // Only the creator's conversation row is rewritten, with a "name:tip" preview,
            // followed by a refresh broadcast.
            if (channelPojo != null && channelPojo.getCreateId()
                    .equals(MyApp.getInstance().getAccount().getUserid()))
            {
                ConversationPojo conversation = new Select().from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid = ?",
                                MyApp.getInstance()
                                        .getAccount()
                                        .getUserid(),
                                channelPojo.getChannelId(),
                                MyApp.getInstance()
                                        .getAccount()
                                        .getCid())
                        .executeSingle();
                if (conversation != null)
                {
                    System.out.println("刷新最近消息列表");
                    conversation.setLastMsg(MyApp.getInstance()
                            .getAccount()
                            .getName()
                            + ":"
                            + sendMsg);
                    conversation.save();
                    conversation.update(true, conversation.getTid());

                    Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                    sendBroadcast(intent2);
                }
            }

            ForwardActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (waitDialog != null)
                    {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(addtimeOut);
                    }
                    if (ForwardActivity.this != null)
                    {
                        Toast.makeText(ForwardActivity.this, "添加群成员成功", Toast.LENGTH_SHORT)
                                .show();
                    }
                    ForwardActivity.this.finish();
                }
            });
        }
    }


    /**
     * Builds a group avatar label from the last character of up to the first four members' names,
     * skipping names shorter than two characters. It posts that label with the group's file id to
     * the group icon service. For example, names "Ab", "Cd" and "E" give "b,d".
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GroupHeadImageEvent event)
    {
        Method.StrList persons = event.getList();
        String textall = "";
        event.getList().size();
        // 取前四位成员名字的最后一个字，用于生成群头像
        for (int i = 0; i < event.getList().size(); i++)
        {
            PersonPojo personPojo = new Select().from(PersonPojo.class)
                    .where("pid = ?", persons.get(i))
                    .executeSingle();
            if (personPojo != null && !TextUtils.isEmpty(personPojo.getName())
                    && personPojo.getName().length() >= 2)
            {
                String text = personPojo.getName()
                        .substring(
                                personPojo.getName().length() - 1);
                textall = textall + text + ",";
            }

            // Setting i to the list size ends the loop after the fourth member.
            if (i == 3)
            {
                i = event.getList().size();
            }
        }

        if (event.getList().size() > 9)
        {

        }
        // The trailing comma added after each character is dropped; an empty label is sent
        // unchanged.
        if (!TextUtils.isEmpty(textall))
        {
            textall = textall.substring(0, textall.length() - 1);
        }

        String url = "http://api.example:10001/api/groupIcon";

        RequestParams params = new RequestParams();
        params.put("name", textall);
        params.put("gid",event.getArgetFile());
        MyApp.getInstance().getHttpClient().post(this, url, params, new JsonHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // The list is redrawn on either success callback so rows can pick up the
                // regenerated icon.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }
        });

        // The image caches are cleared right after posting, without waiting for the response, so
        // the icon is fetched again the next time it is shown.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();



    }
    /**
     * Fetches the members of the group in target. A progress dialog is shown on the UI thread,
     * requestmembertimeOut is posted for 15 seconds, and the request is sent on the app executor.
     * The answer arrives as GetGroupInfoSuccessEvent.
     */
    public void request()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showProgressDialog(R.string.geting_groupmember_tip);

            }
        });
        mHandler.postDelayed(requestmembertimeOut,
                15 * 1000);
        MyApp.getInstance().getExcutorService().submit(new Runnable()
        {
            @Override
            public void run()
            {
                byte[] msgBytes = SendRequest.UserGetGroupMemberInfo2(MyApp.getInstance().getAccount().getUserid(),
                        target.getPid());
                PushSDK.getInstance().sendData(ForwardActivity.this ,
                        msgBytes);
            }
        });
    }
    /**
     * Rebuilds idsMap from the returned member list, sets groupId and isAddModel from the "pid"
     * extra, and reloads contacts, so "atperson" mode shows exactly these members.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetGroupInfoSuccessEvent event)
    {
        Method.GroupInfo2 groupInfo = event.getGroupInfo();
        if(requestmembertimeOut!=null){
            mHandler.removeCallbacks(requestmembertimeOut);
        }
        dismissProgressDialog();
        int length = groupInfo.szGroupUserList.size();
        // The map is cleared first so members removed since the last fetch disappear from the
        // list.
        idsMap.clear();
        groupId = getIntent().getStringExtra("pid");
        if (!TextUtils.isEmpty(groupId))
        {
            isAddModel = true;
        }
        for (int i = 0; i < length; i++)
        {
            idsMap.put(groupInfo.szGroupUserList.get(i), true);
        }
        loadPerson();

    }
    /**
     * Removal counterpart of the add-members subscriber: the same group check, a tip built from
     * getPersonName, the creator's conversation refresh, then the wait dialog closed and the
     * screen finished on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(final DelGroupMumberSuccessEvent event)
    {
        if (event.getSzGroupID()
                .equals(groupId))
        {
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = "宋体";
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 0x6e6e6e;
            ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
                    .where("cid=?", groupId)
                    .executeSingle();
            String groupName = "";
            if (channelPojo != null)
            {
                groupName = channelPojo.getChannelName();
            }
            final String msgID = TimeBasedUUIDGenerator.generateId();
            String sendMsg = getPersonName() + " 退出群组";
            byte[] byteData = SendRequest.GroupMessage3(groupId, groupName,
                    MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(),
                    Method.MessageType.MessageType_Tip, sendMsg, fontInfo,
                    msgID, userIds);
            PushSDK.getInstance().sendData(getApplication(), byteData);

            // 通知状态
            long messageID = MessagePojo.saveTipMessage(sendMsg,
                    groupId, msgID);

            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageID);
            sendBroadcast(intent);

            if (channelPojo != null && channelPojo.getCreateId()
                    .equals(MyApp.getInstance().getAccount().getUserid()))
            {
                ConversationPojo conversation = new Select().from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid = ?",
                                MyApp.getInstance()
                                        .getAccount()
                                        .getUserid(),
                                channelPojo.getChannelId(),
                                MyApp.getInstance()
                                        .getAccount()
                                        .getCid())
                        .executeSingle();
                if (conversation != null)
                {
                    System.out.println("刷新最近消息列表");
                    conversation.setLastMsg(MyApp.getInstance()
                            .getAccount()
                            .getName()
                            + ":"
                            + sendMsg);
                    conversation.save();
                    conversation.update(true, conversation.getTid());

                    Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                    sendBroadcast(intent2);
                }
            }

            ForwardActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (waitDialog != null)
                    {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(deletetimeOut);
                    }
                    if (ForwardActivity.this != null)
                    {
                        Toast.makeText(ForwardActivity.this, "删除群成员成功", Toast.LENGTH_SHORT)
                                .show();
                    }
                    ForwardActivity.this.finish();
                }
            });

        }
    }

    /**
     * Orders messages by ascending getId. Every item needs a non-null id, or compareTo throws
     * NullPointerException.
     */
    class SortByTime implements Comparator
    {
        @Override
        public int compare(Object arg0, Object arg1)
        {
            SimpleMsgItem s0 = (SimpleMsgItem) arg0;
            SimpleMsgItem s1 = (SimpleMsgItem) arg1;
            Long id1 = s0.getId();
            Long id2 = s1.getId();
            return id1.compareTo(id2);
        }
    }

    /**
     * Passes targets to another component through the "cn.com.quarelor.word.handle_forward"
     * broadcast. A group sends chat_type 1 with the group name appended to the caller's own ids
     * list. People send chat_type 0 with the ids joined by commas and split back into a new list;
     * an empty list, for example, becomes a list holding one empty string.
     */
    public void sendOAbroadcast(ArrayList<String> ids, boolean isGroup,
            String groupname)
    {
        Intent intent = new Intent("cn.com.quarelor.word.handle_forward");
        if (isGroup)
        {
            intent.putExtra("chat_type", 1);
            ids.add(groupname);
            intent.putStringArrayListExtra("ids", ids);
        } else
        {
            String ids_list = "";
            for (int i = 0; i < ids.size(); i++)
            {
                ids_list = ids_list + ids.get(i) + ",";
            }
            String idsing = "";
            if (!TextUtils.isEmpty(ids_list))
            {
                // Dropping the last character removes the trailing comma; for ids a and b, "a,b,"
                // becomes "a,b".
                idsing = ids_list.substring(0, ids_list.length() - 1);
            }
            ArrayList<String> list_phone = new ArrayList<>();
            list_phone.addAll(Arrays.asList(idsing.split(",")));
            intent.putStringArrayListExtra("ids", list_phone);
            intent.putExtra("chat_type", 0);
        }
        sendBroadcast(intent);
    }

    /**
     * Returns 1 when the person has an employee record in the current company and version, the
     * account's levels string is non-empty, and the person's level is not among those
     * comma-separated levels. In every other case it returns 0. For example, with levels "1,3",
     * level 2 gives 1 and level 3 gives 0. A levels string without a comma is compared as a whole.
     */
    public int getLevel(String uuid)
    {
        EmployeePojo personPojo = new Select().from(EmployeePojo.class)
                .where("uuid=? and cid=? and vid=?",
                        uuid,
                        MyApp.getInstance()
                                .getAccount()
                                .getCid(),
                        MyApp.getInstance()
                                .getAccount()
                                .getVid())
                .executeSingle();
        int isleave = 0;
        if (personPojo != null)
        {
            if (!TextUtils.isEmpty(MyApp.getInstance()
                    .getAccount()
                    .getLevels()))
            {

                if (MyApp.getInstance()
                        .getAccount()
                        .getLevels()
                        .indexOf(",") != -1)
                {
                    String[] levels = MyApp.getInstance()
                            .getAccount()
                            .getLevels()
                            .split(",");

                    // isleave is set to 1 after each mismatch and reset to 0 with a break on the
                    // first match, so the loop result depends only on whether any entry matched.
                    for (int a = 0; a < levels.length; a++)
                    {
                        String lee = personPojo.getLevel() + "";
                        if (levels[a].equals(lee))
                        {
                            isleave = 0;
                            break;
                        }
                        isleave = 1;
                    }
                } else
                {

                    if (MyApp.getInstance()
                            .getAccount()
                            .getLevels()
                            .equals(personPojo.getLevel() + ""))
                    {
                        isleave = 0;
                    } else
                    {
                        isleave = 1;
                    }
                }
            } else
            {
                isleave = 0;
            }

        }

        return isleave;
    }
}
