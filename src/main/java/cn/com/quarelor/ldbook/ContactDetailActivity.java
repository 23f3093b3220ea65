/*
 * Shows one contact's details: name, department, post, and a list of phone numbers, email, address
 * and QQ. Data comes from a serialized ContactModel in the launching intent and, where it matches,
 * a locally stored PersonPojo. onCreate chooses between a name-only view and the full view, which
 * wires the title bar buttons, then finds the views (getView) and fills them (setView). getLevel
 * decides whether the contact's phone list and map button appear, by comparing the contact's level
 * with the account's levels. Button clicks are routed through onClick, except the chat button,
 * which has its own listener.
 */
package cn.com.quarelor.ldbook;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.ContactDetailAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.model.ContactDetailItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录信息页面
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * nameTextView is looked up in onCreate; the other three are assigned only by getView, so they
     * are null until the full view is built.
     */
    private TextView nameTextView, secondgpnameTextView, postTextView, postTextView2;
    private ListView detailListView;
    private ListView emailListView;
    /**
     * Null when the intent has no "obj" extra; that case takes the name-only path in onCreate, and
     * setView, getLevel and the map click must not run.
     */
    private ContactModel contactPersonModel;
    private ContactDetailAdapter adapter;
    /**
     * Collects the detail rows in the order setView adds them, and that order is the order the
     * adapter shows them in.
     */
    private List<ContactDetailItem> list = new ArrayList<ContactDetailItem>();
    /**
     * Starts as the "pid" intent extra and is replaced by the matched PersonPojo's pid. CanOpen,
     * deleteChat and the map intent all use whichever value is current.
     */
    private String pid;
    /**
     * Read from the "back" extra only in the full view. When true, the chat button just closes
     * this screen instead of starting a new conversation.
     */
    private boolean backFlag;
    /**
     * Shared by onCreate, the chat button listener and the avatar click. Those listeners are only
     * attached when this is non-null, so they can dereference it directly.
     */
    PersonPojo personPojo = null;

    /**
     * Reads the photo of the system contact whose numeric id is uid and returns null when there is
     * none. Any failure also returns null, including a uid that does not parse as a long or
     * running out of memory while decoding, because every Throwable is caught.
     */
    private Bitmap getBitmap(String uid) {
        // 从系统通讯录读取联系人头像
        Bitmap bm = null;
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(uid));
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
            bm = BitmapFactory.decodeStream(input);
            if (null != bm) {
                return bm;
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
            if (ex instanceof OutOfMemoryError) {
                return null;
            }
        }
        return null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail_activity);
        TextView subTitle = (TextView) findViewById(android.support.v4.R.id.title);
        subTitle.setText(getString(R.string.contact_person));
        // getExtras() must be non-null here; a launching intent with no extras at all fails on
        // this line.
        contactPersonModel = (ContactModel) getIntent().getExtras().getSerializable("obj");
        pid = getIntent().getExtras().getString("pid");
        nameTextView = (TextView) findViewById(R.id.bca_text_name);
        // Name-only path: the detail list is hidden and only the name is filled, looked up by pid
        // within the current account's cid and vid. The title bar buttons and setView are not set
        // up on this path.
        if (contactPersonModel == null) {
            findViewById(R.id.detail_listview).setVisibility(View.GONE);
            personPojo =
                    new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", pid,
                            MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                            .executeSingle();
            if (personPojo != null) {
                nameTextView.setText(personPojo.getName());
            } else {
                // Placeholder name shown when no stored person matches the pid.
                nameTextView.setText("游客");
            }
        } else {
            backFlag = getIntent().getExtras().getBoolean("back");
            // Always true, so the chat button becomes visible whenever a stored person matches.
            boolean showChatBotton = true;
            String uname = contactPersonModel.getUname();
            if (uname != null) {
                // Matches the stored person by the contact's uname, scoped to the account's cid
                // and vid. A null uname skips the lookup and leaves personPojo null.
                personPojo =
                        new Select().from(PersonPojo.class).where("uname=? and cid=? and vid=?", uname,
                                MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                                .executeSingle();
            }
            ImageView imageView = (ImageView) findViewById(android.support.v4.R.id.icon);
            if (personPojo != null) {
                pid = personPojo.getPid();
                // Only an avatar with an icon URL gets a click listener, so the icon case in
                // onClick always has a non-empty icon to pass on.
                if (TextUtils.isEmpty(personPojo.getIcon())) {
                    AvatarUtil.displayContactDetailLocalIcon(imageView);
                } else {
                    AvatarUtil.displayContactIcon(personPojo.getIcon(), imageView);
                    imageView.setOnClickListener(this);
                }

                Button button = (Button) findViewById(com.dalong.recordlib.R.id.button1);

                if (showChatBotton) {
                    button.setVisibility(View.VISIBLE);
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the person's pid with the current user id as a string. Tapping
                        // the button on your own card does nothing.
                        if (!personPojo.getPid().equals(MyApp.getInstance().getAccount().getUserid() + "")) {
                            if(backFlag){
                               finish();
                            }else {
                                // Builds a chat target from the stored person. The event tells
                                // subscribers to open that chat, and the "finish" broadcast asks
                                // receivers of im_receive_msg to close, before this screen also
                                // finishes.
                                TalkerRow talkerRow = new TalkerRow();
                                talkerRow.setName(personPojo.getName());
                                talkerRow.setUname(personPojo.getUname());
                                talkerRow.setIcon(personPojo.getIcon());
                                talkerRow.setPid(personPojo.getPid());
                                talkerRow.setRowType(0);
                                EventBus.getDefault().post(new ActionUserEvent(talkerRow, ""));
                                Intent i = new Intent("im_receive_msg");
                                i.putExtra("finish", true);
                                sendBroadcast(i);
                                finish();
                            }
                        }

                    }
                });

            } else {

                // With no stored person, a 250-size avatar is drawn from the contact's name text
                // on the title background colour.
                Bitmap bmp =
                        BitmapUtils.textAsBitmap(this, R.color.title_bg, contactPersonModel.getPname(), 250);

                imageView.setImageBitmap(bmp);

            }

            // 设置标题栏名称
            setTitleBar();
            // 设置返回按钮
            setLeftButton();
            // 设置导航按钮
            setMapButton();
            // 设置添加至本地按钮
            setAddLocalButton();
            // 获取控件
            getView();
            // 设置控件属性值
            setView();
        }
    }

    // 点击返回按钮的处理方法
    public void setLeftButton() {
        ImageView left_btn = (ImageView) findViewById(cn.com.quarelor.word.R.id.btn_left);
        left_btn.setImageResource(cn.com.quarelor.word.R.drawable.back);
        left_btn.setOnClickListener(this);
    }

    // 设置导航按钮
    public void setMapButton() {
        // The map button is only configured for a visible contact (level 0). It keeps its layout
        // defaults otherwise, and even at level 0 it is hidden unless CanOpen finds the pid.
        if (getLevel() == 0) {
            Button map_btn = (Button) findViewById(R.id.btn_more);
            if (CanOpen()) {
                map_btn.setBackgroundResource(R.drawable.mappoline);
                map_btn.setOnClickListener(this);
            } else {
                map_btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 可以查看
     */
    private boolean CanOpen() {
        // Returns true if any employee that the account's levels allow it to look at has a uuid
        // equal to pid. The loop keeps scanning after a match, but the result is the same.
        boolean cc = false;
        List<EmployeePojo> employeePojos =
                DepartPojo.getLookOther(MyApp.getInstance().getAccount().getLevels());

        for (EmployeePojo employeePojo : employeePojos) {
            if (employeePojo.getUuid().equals(pid)) {
                cc = true;
            }
        }

        return cc;
    }

    // 设置添加至本地
    public void setAddLocalButton() {
        // The add-to-local button is always shown; whether tapping it does anything is decided in
        // onClick.
        Button right_btn = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
        right_btn.setBackgroundResource(R.drawable.ic_add_local_contact70x70);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setOnClickListener(this);
    }

    public void setTitleBar() {
        TextView subTitle = (TextView) findViewById(R.id.subTitle);
        // A non-empty "msg" extra puts the screen in pick-a-number mode: the subtitle asks the
        // user to choose one number, and setView passes the same extra to the adapter.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("msg"))) {
            subTitle.setText("请选择一个号码");
        } else {
            subTitle.setText(getString(R.string.contact_person));
        }
    }

    // 插入通讯录
    private void insertContact() {
        // This local list hides the field of the same name; it wraps the single contact because
        // saveToContact takes a list.
        List<ContactModel> list = new ArrayList<ContactModel>();
        list.add(contactPersonModel);
        ContactModel.saveToContact(list, this);
        Toast.makeText(ContactDetailActivity.this, getString(R.string.tolocal_finish), Toast.LENGTH_SHORT).show();
    }

    // 删除聊天记录
    private void deleteChat() {
        // All database and file work runs in doInBackground; only the toast and the broadcast run
        // in onPostExecute.
        ExpandAsyncTask<Object, Void, Object> deleteTask = new ExpandAsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // The content, file path and type of this user's messages to pid with types 1 or 2
                // are read first, so deleteChatContent can remove the files under the base path
                // plus pid before the rows holding those paths are gone.
                List<MessagePojo> chatContent =
                        new Select("content", "file_path", "msg_type")
                                .from(MessagePojo.class)
                                .where("sender =? and talker = ? and msg_type in (?,?) ",
                                        MyApp.getInstance().getAccount().getUserid(), pid, 1, 2).execute();
                DateUtil.deleteChatContent(chatContent, FileUtil.getBasePath() + File.separator + pid);
                // Deletes every message this user sent to pid, whatever its type; messages with
                // pid as sender are not matched.
                new Delete().from(MessagePojo.class).where("sender =? and talker = ? ",
                        MyApp.getInstance().getAccount().getUserid(), pid).execute();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Toast.makeText(ContactDetailActivity.this, getString(R.string.cleareds), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("im_receive_msg");
                // Tells im_receive_msg receivers that this conversation was cleared so they can
                // refresh.
                intent.putExtra("isClear", true);
                sendBroadcast(intent);
            }
        };
        deleteTask.executeExpand();
    }

    // 获取控件
    private void getView() {
        secondgpnameTextView = (TextView) findViewById(R.id.bca_text_secondgroupname);
        postTextView = (TextView) findViewById(R.id.bca_text_post);
        postTextView2 = (TextView) findViewById(R.id.bca_text_post2);
        detailListView = (ListView) findViewById(R.id.detail_listview);
        emailListView = (ListView) findViewById(R.id.email_listview);
        if (!TextUtils.isEmpty(pid)) {

        }
    }

    // 设置控件属性值
    private void setView() {
        // Throughout setView a field counts as empty when it is null, "" or the literal string
        // "null", which is how absent values can arrive in the model.
        if (contactPersonModel.getPname() == null || "".equals(contactPersonModel.getPname())
                || "null".equals(contactPersonModel.getPname())) {
            nameTextView.setText("");
        } else {
            nameTextView.setText(contactPersonModel.getPname());
        }

        // The secondary group name holds a department id (did). It is resolved to a department
        // name, and if no department matches, the text view keeps its layout text. Without it, the
        // primary group name is shown, and the view is hidden if that is empty too.
        if (contactPersonModel.getPsecgroupname() == null || "".equals(contactPersonModel.getPsecgroupname())
                || "null".equals(contactPersonModel.getPsecgroupname())) {

            if (!TextUtils.isEmpty(contactPersonModel.getPgroupname())) {
                secondgpnameTextView.setText(contactPersonModel.getPgroupname());
            } else {
                secondgpnameTextView.setText("");
                secondgpnameTextView.setVisibility(View.GONE);
            }
        } else {
            DepartPojo pojo =
                    new Select().from(DepartPojo.class).where("did=?", contactPersonModel.getPsecgroupname())
                            .executeSingle();
            if (pojo != null) {
                secondgpnameTextView.setText(pojo.getDepartName());
            }

        }

        if (contactPersonModel.getPpost() == null || "".equals(contactPersonModel.getPpost())
                || "null".equals(contactPersonModel.getPpost())) {
            postTextView.setText("");
            postTextView2.setText("");
            postTextView.setVisibility(View.GONE);
            postTextView2.setVisibility(View.GONE);
        } else {
            // The same post is written to both post views, and both are hidden together when it is
            // empty.
            postTextView.setText(contactPersonModel.getPpost());
            postTextView2.setText(contactPersonModel.getPpost());
        }

        // Phone, email, address and QQ rows are built only for a visible contact. At other levels
        // the list stays empty and gets no adapter.
        if (getLevel() == 0) {
            // 设置办公电话
            if (contactPersonModel.getPofficenumber() != null
                    && !"".equals(contactPersonModel.getPofficenumber())
                    && !"null".equals(contactPersonModel.getPofficenumber())) {

                // Row type 0 is used for office, office-other and home numbers; type 1 for mobile
                // and short numbers; type 3 for email; type 2 for address and QQ. The adapter
                // receives these codes together with a label and a value.
                ContactDetailItem contactDetailItem = new ContactDetailItem(0, getString(R.string.office),

                contactPersonModel.getPofficenumber());
                list.add(contactDetailItem);
            }
            // 办公电话
            if (contactPersonModel.getEmployeeofficeshort() != null
                    && !"".equals(contactPersonModel.getEmployeeofficeshort())
                    && !"null".equals(contactPersonModel.getEmployeeofficeshort())) {

                ContactDetailItem contactDetailItem = new ContactDetailItem(0, getString(R.string.office),

                contactPersonModel.getEmployeeofficeshort());
                list.add(contactDetailItem);
            }
            // 办公室
            if (contactPersonModel.getEmployeeofficeother() != null
                    && !"".equals(contactPersonModel.getEmployeeofficeother())
                    && !"null".equals(contactPersonModel.getEmployeeofficeother())) {

                ContactDetailItem contactDetailItem = new ContactDetailItem(0, "办公室",

                contactPersonModel.getEmployeeofficeother());
                list.add(contactDetailItem);
            }
            // 办公电话短号
            if (contactPersonModel.getEmployeeofficeshortother() != null
                    && !"".equals(contactPersonModel.getEmployeeofficeshortother())
                    && !"null".equals(contactPersonModel.getEmployeeofficeshortother())) {

                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(0, getString(R.string.office), contactPersonModel
                                .getEmployeeofficeshortother());
                list.add(contactDetailItem);

            }
            // 家庭电话
            if (contactPersonModel.getEmployeehomephone() != null
                    && !"".equals(contactPersonModel.getEmployeehomephone())
                    && !"null".equals(contactPersonModel.getEmployeehomephone())) {
                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(0, getString(R.string.home), contactPersonModel.getEmployeehomephone());
                list.add(contactDetailItem);
            }
            if (contactPersonModel.getPphonenumber_1() != null
                    && !"".equals(contactPersonModel.getPphonenumber_1())
                    && !"null".equals(contactPersonModel.getPphonenumber_1())) {
                String number = contactPersonModel.getPphonenumber_1();
                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(1, ContactModel.getOperatorName(number),

                        number);
                list.add(contactDetailItem);
            }

            if (contactPersonModel.getPphonenumber_2() != null
                    && !"".equals(contactPersonModel.getPphonenumber_2())
                    && !"null".equals(contactPersonModel.getPphonenumber_2())) {
                // The second number is labelled with the short form of the first number's operator
                // name, not its own. For example, if number 1 is on one operator and number 2 on
                // another, row 2 still shows number 1's operator.
                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(1, DateUtil.getShort(ContactModel
                                .getOperatorName(contactPersonModel.getPphonenumber_1())),

                        contactPersonModel.getPphonenumber_2());
                list.add(contactDetailItem);
            }
            // 联通
            if (contactPersonModel.getLiantong() != null && !"".equals(contactPersonModel.getLiantong())
                    && !"null".equals(contactPersonModel.getLiantong())) {
                String number = contactPersonModel.getLiantong();
                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(1, ContactModel.getOperatorName(number),

                        number);
                list.add(contactDetailItem);
            }
            // 联通短号
            if (contactPersonModel.getLiantongshort() != null
                    && !"".equals(contactPersonModel.getLiantongshort())
                    && !"null".equals(contactPersonModel.getLiantongshort())) {
                // Each short number is labelled with the short form of the operator of its
                // matching full number (liantong here, telecom below), so an empty full number
                // still yields some label from getOperatorName.
                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(1, DateUtil.getShort(ContactModel
                                .getOperatorName(contactPersonModel.getLiantong())),

                        contactPersonModel.getLiantongshort());
                list.add(contactDetailItem);
            }
            // 电信
            if (contactPersonModel.getEmployeetelecomphone() != null
                    && !"".equals(contactPersonModel.getEmployeetelecomphone())
                    && !"null".equals(contactPersonModel.getEmployeetelecomphone())) {

                String number = contactPersonModel.getEmployeetelecomphone();
                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(1, ContactModel.getOperatorName(number),

                        number);
                list.add(contactDetailItem);
            }
            // 电信短号
            if (contactPersonModel.getEmployeetelecomphoneshort() != null
                    && !"".equals(contactPersonModel.getEmployeetelecomphoneshort())
                    && !"null".equals(contactPersonModel.getEmployeetelecomphoneshort())) {

                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(1, DateUtil.getShort(ContactModel
                                .getOperatorName(contactPersonModel.getEmployeetelecomphone())),

                        contactPersonModel.getEmployeetelecomphoneshort());
                list.add(contactDetailItem);
            }
            // 加载email列表
            if (contactPersonModel.getEmail() != null && !"".equals(contactPersonModel.getEmail())
                    && !"null".equals(contactPersonModel.getEmail())) {
                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(3, getString(R.string.email), contactPersonModel.getEmail());
                list.add(contactDetailItem);
            }
            // 加载地址列表
            if (contactPersonModel.getOfficelocation() != null &&
                    !"".equals(contactPersonModel.getOfficelocation())
                    && !"null".equals(contactPersonModel.getOfficelocation())) {
                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(2, getString(R.string.address), contactPersonModel.getOfficelocation());
                list.add(contactDetailItem);
            }
            if (contactPersonModel.getQq() != null && !"".equals(contactPersonModel.getQq())
                    && !"null".equals(contactPersonModel.getQq())) {
                ContactDetailItem contactDetailItem =
                        new ContactDetailItem(2, "QQ", contactPersonModel.getQq());
                list.add(contactDetailItem);
            }

            // When no row qualified, the list view is hidden rather than given an empty adapter.
            if (list == null || list.size() == 0) {
                detailListView.setVisibility(View.GONE);
            } else {
                adapter = new ContactDetailAdapter(this, list);
                adapter.setMsgDetail(getIntent().getStringExtra("msg"));
                detailListView.setAdapter(adapter);
            }


        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case cn.com.quarelor.word.R.id.btn_left:
                finish();
                break;
            case cn.com.quarelor.word.R.id.btn_right:
                // Only the full view has a model. Private contacts (isPrivateContact extra) are
                // never offered for export, and others need a confirmation before insertContact
                // runs.
                if (contactPersonModel != null) {
                    boolean isPrivateContact = getIntent().getBooleanExtra("isPrivateContact", false);
                    if (!isPrivateContact) {
                        new TwDialogBuilder(this).setTitle(R.string.attention)
                                .setMessage(getString(R.string.contact_save_tolocal))
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ContactDetailActivity.this.insertContact();
                                    }
                                }).create().show();

                    }
                }
                break;
            case R.id.btn_more:
                Intent intent_map = new Intent(ContactDetailActivity.this, MyRouteActivity.class);
                // The route screen receives the contact's name, or "No one" when it is empty,
                // together with the current pid as "mmid".
                if (contactPersonModel.getPname() != null && !"".equals(contactPersonModel.getPname())
                        && !"null".equals(contactPersonModel.getPname())) {
                    intent_map.putExtra("name", contactPersonModel.getPname());
                } else {
                    intent_map.putExtra("name", "No one");
                }
                intent_map.putExtra("mmid", pid);
                startActivity(intent_map);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Reached only through the listener set in onCreate, which is attached only when
            // personPojo has an icon.
            case android.support.v4.R.id.icon:
                Intent intent = new Intent(this, ImageViewActivity.class);
                intent.putExtra("avatar", personPojo.getIcon());
                startActivity(intent);
                break;
        }
    }

    /**
     * Static helper: on API levels below 19 it does nothing, and otherwise it turns the
     * translucent status bar on for the given activity.
     */
    public static void iniySystemBar(Activity activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        setTranslucentStatus(activity, true);

    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were, then reapplies the attributes.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Returns 0 (visible) or 1 (restricted). The result is 0 when the account has no levels, when
     * the contact's level is 0, or when the contact's level string equals one of the account's
     * comma-separated levels. For example, levels "2,5" with contact level 5 give 0, and with
     * level 3 give 1. Entries are not trimmed, so "2, 5" does not match 5. This dereferences
     * contactPersonModel, so it is only valid in the full view.
     */
    public int getLevel() {

        if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
            return 0;
        } else {
            if (contactPersonModel.getLevel() == 0) {
                return 0;
            } else {
                if (MyApp.getInstance().getAccount().getLevels().indexOf(",") != -1) {
                    String[] levels = MyApp.getInstance().getAccount().getLevels().split(",");
                    for (int i = 0; i < levels.length; i++) {
                        if (levels[i].equals(contactPersonModel.getLevel() + "")) {
                            return 0;
                        }
                    }
                    // 仅由逗号组成时没有可比较的级别，视为可查看
                    return levels.length > 0 ? 1 : 0;
                } else {
                    // With no comma, the whole levels string must equal the contact's level. For
                    // example, "4" matches only a contact level of 4.
                    if (MyApp.getInstance().getAccount().getLevels().equals(contactPersonModel.getLevel() + "")) {
                        return 0;
                    } else {
                        return 1;
                    }

                }
            }

        }

    }

}
